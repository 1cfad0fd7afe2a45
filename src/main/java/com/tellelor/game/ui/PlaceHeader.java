/*
 * Builds the header strip of a place screen: background images, mail and trophy buttons, a
 * headline with a speaker icon, and either the current player's avatar, name and chip balance or a
 * pair of login and register buttons. The constructor creates everything once from
 * GU.getCPlayer(). layoutUI must then place it all against the current client size, finding the
 * player widgets by the names set in the constructor. pushHeadLine passes new lines on to the
 * headline.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.IMCallback;
import com.tellelor.game.callback.RegisterCallback;
import com.tellelor.game.callback.ShowLoginCallback;
import com.tellelor.game.callback.ShowProfileCallback;
import com.tellelor.game.callback.ShowRechargeCallback;
import com.tellelor.game.callback.ShowTopPlayerCallback;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTextButton;

/**
 * {@code PlaceHeader} consists of headline and player balance info
 */
public class PlaceHeader extends Group {
    private Image bgHeader;
    private Image bgHeaderLeft;
    private Image bgHeaderRight;
    private Image bgHeaderSlash;
    private Button imButton;
    private Button topPlayerButton;
    private Image speakerImage;
    private Table anonymousTable;
    private HeadLineImpl headLine;

    public PlaceHeader(String title) {
        bgHeader = new VisImage("bg_header");
        bgHeader.setTouchable(Touchable.disabled);
        bgHeaderLeft = new VisImage("bg_header_left");
        bgHeaderLeft.setTouchable(Touchable.disabled);
        bgHeaderRight = new VisImage("bg_header_right");
        bgHeaderRight.setTouchable(Touchable.disabled);
        bgHeaderSlash = new VisImage("bg_header_slash");
        bgHeaderSlash.setTouchable(Touchable.disabled);


        speakerImage = new VisImage("ic_speaker");
        speakerImage.setTouchable(Touchable.disabled);

    	imButton = UI.createImageButton("ic_mail", new IMCallback(null));
        topPlayerButton = UI.createImageButton("ic_trophy", new ShowTopPlayerCallback());

        CPlayer cplayer = GU.getCPlayer();

        int cplayerMailUnreadCount = cplayer.getMailUnreadCount();
        // The unread-mail badge is set once here and is visible only when the count is above zero.
        UI.addButtonTip(imButton, "cplayerMailUnreadCount",
                String.valueOf(cplayerMailUnreadCount)).setVisible(cplayerMailUnreadCount > 0);

        // Each insert goes to index 0, so the final draw order from the bottom is left, header,
        // right, slash, all beneath the buttons and labels.
        addActorAt(0, bgHeaderSlash);
		addActorAt(0, bgHeaderRight);
		addActorAt(0, bgHeader);
		addActorAt(0, bgHeaderLeft);

		addActor(imButton);
		addActor(topPlayerButton);

        headLine = new HeadLineImpl(title);
        addActor(headLine);
        addActor(speakerImage);

		// The signed-in widgets are built when anonymous play is allowed or the player is not an
		// anonymous login; otherwise anonymousTable is created, and layoutUI branches on whether
		// it is null.
		if (App.allowAnonymousPlay || !((App) GU.getApp()).isLoggedInAnonymous()) {
            Button cplayerAvatar = UI.createImageButton(
                    UI.createAvatarDrawable(cplayer.getAvatarId()),
                    new ShowProfileCallback(cplayer.getId(), null));
			cplayerAvatar.setSize(100, 100);
            // These names are how layoutUI finds the widgets with findActor, so they must match
            // there.
            cplayerAvatar.setName("cplayerAvatar");


            VisLabel cplayerFullNameLabel = new VisLabel(cplayer.getFullName(), "b-large");
            cplayerFullNameLabel.setSize(180, 52);
            cplayerFullNameLabel.setEllipsis(true);
            cplayerFullNameLabel.setName("cplayerFullName");
            addActor(cplayerFullNameLabel);
			
			addActor(cplayerAvatar);

            VisTextButton cplayerChipBalanceButton = UI.createTextButton(
                    StringUtil.formatMoney(cplayer.getChipBalance()),
                    "btn_balance_0", new ShowRechargeCallback(null));
            cplayerChipBalanceButton.setName("cplayerChipBalance");
            cplayerChipBalanceButton.setWidth(300);
            addActor(cplayerChipBalanceButton);
		} else {
            // anonymous table
            anonymousTable = new Table();
            addActor(anonymousTable);
            anonymousTable.add(UI.createTextButton(GU.getString("LOGIN"), "btn_yellow", new ShowLoginCallback()))
                    .uniformX().growX();
            anonymousTable.add(UI.createTextButton(GU.getString("REGISTER"), "btn_cyan", new RegisterCallback()))
                .uniformX().growX();
        }

	}

    public void layoutUI() {
        // The group's origin is the header's top edge: everything is placed at y 0 or below, using
        // top alignments and negative y. The main strip runs from x 415 to the right edge.
        bgHeader.setSize(GU.clientWidth() - 415, bgHeader.getDrawable().getMinHeight());
        bgHeader.setPosition(415, 0, Align.topLeft);

        // Its right edge at 435 overlaps the main strip's start at 415 by 20 pixels.
        bgHeaderLeft.setPosition(435, 0, Align.topRight);

        bgHeaderRight.setWidth(GU.clientWidth() - 180);
        bgHeaderRight.setPosition(GU.clientHW() + 180, 0, Align.topLeft);

        bgHeaderSlash.setPosition(GU.clientHW() + 180, - 2, Align.topLeft);

        // Buttons are 96 apart, counted from the right edge: at a client width of 1280, mail is
        // centred at 1136 and the trophy at 1040.
        imButton.setPosition(GU.clientWidth() - 48 - 96, -48, Align.center);
        topPlayerButton.setPosition(GU.clientWidth() - 48 - 96 - 96, -48, Align.center);

        if (anonymousTable != null) {
            // The login and register buttons stand where the balance would.
            anonymousTable.pack();
            anonymousTable.setPosition(GU.clientHW(), - 48, Align.center);
        } else {
            findActor("cplayerChipBalance").setPosition(GU.clientHW(), - 48, Align.center);
            Actor cplayerAvatar = findActor("cplayerAvatar");
            cplayerAvatar.setPosition(176, -56, Align.center);

            // The avatar is 100 wide and centred at x 176, so it starts at 126 and the name starts
            // at 126 + 100 + 16 = 242.
            findActor("cplayerFullName").setPosition(cplayerAvatar.getX() + cplayerAvatar.getWidth() + 16, -48, Align.left);
        }
        
        headLine.setSize(GU.clientWidth() - 136, 30);
        headLine.setPosition(GU.clientHW(), - 120, Align.top);
        // Must follow the headline's placement: the speaker's right edge meets the headline's left
        // edge at its vertical middle.
        speakerImage.setPosition(headLine.getX(), headLine.getY() + headLine.getHeight() / 2, Align.right);
    }

	public void pushHeadLine(String title, String text) {
		headLine.pushLine(title, text);
	}

}
