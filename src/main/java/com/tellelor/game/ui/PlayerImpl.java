/*
 * Lays out one player's seat as fixed children in a 140 by 160 box and fills them from the Player
 * fields through update hooks. The constructor places the children, adds them in drawing order,
 * then runs the hooks once; later changes to the Player reach the view through the same hooks.
 * Only children take touches. Chip and star changes both redraw one balance label.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.util.StringUtil;

/**
 * The seat view: the name, the avatar with owner, level, gender and score marks, and the balance of
 * the current currency, top to bottom. Its bounds start at 0,0 and measure expectedHW * 2 by
 * expectedH, with the avatar in the middle.
 */
public class PlayerImpl extends Player {
    /**
     * Half the avatar's side; the avatar is 120 by 120.
     */
    public static final int avatarHSize = 60;
    public static final int textHeight = 20;
    public static final int expectedHW = 70;
    /**
     * 60 * 2 + 20 * 2 = 160: the balance row, the avatar and the name row, bottom to top.
     */
    public static final int expectedH = avatarHSize * 2 + textHeight * 2;
    public static final int expectedHH = expectedH / 2;

    private final Image avatarImage = new Image();
    private final Image genderImage = new VisImage();
    private final Image ownerImage = new VisImage("ic_owner");
    private final Label levelLabel = new VisLabel("", "small");
    private final Label scoreLabel = new VisLabel("", "small");
    private final Label fullNameLabel = new VisLabel("", "small");
    private final Label balanceLabel = new VisLabel("", "small");

    /** The argument order differs from Player's: level comes before score and avatar after it. */
    public PlayerImpl(long playerId, String fullName, boolean isMale, short level, long score, byte avatarId, long chipBalance, long starBalance, boolean isOwner) {
        // level narrows from short to byte; values above 127 do not keep their value, e.g. 200
        // becomes -56.
        super(playerId, fullName, isMale, avatarId, score, (byte) level, chipBalance, starBalance, isOwner);
        setSize(expectedHW * 2, expectedH);
        setTouchable(Touchable.childrenOnly);
        // avatarX = 70 - 60 = 10 centres the 120 px avatar in the 140 px width; avatarY = 20
        // leaves the bottom row to the balance label.
        float avatarX = expectedHW - avatarHSize, avatarY = textHeight;
        avatarImage.setBounds(avatarX, avatarY, avatarHSize * 2, avatarHSize * 2);
        // The owner icon's top-left corner sits on the avatar's top-left corner, at 10,140.
        ownerImage.setPosition(avatarX, avatarY + avatarHSize * 2, Align.topLeft);
        genderImage.setPosition(avatarX, avatarY);
        scoreLabel.setAlignment(Align.right);
        // The score lies across the avatar's bottom 20 px, right-aligned.
        scoreLabel.setBounds(avatarX, avatarY, avatarHSize * 2, textHeight);
        // Name and balance span the full 140 px and end with an ellipsis when too long; balance
        // stays at y 0, the name goes to 160 - 20 = 140.
        for (Label label : new Label[] {fullNameLabel, balanceLabel}) {
            label.setAlignment(Align.center);
            label.setEllipsis(true);
            label.setWidth(expectedHW * 2);
            label.setHeight(textHeight);
        }
        fullNameLabel.setY(expectedH - textHeight);
        // Add order is drawing order: the avatar first, its marks over it.
        addActor(avatarImage);
        addActor(ownerImage);
        addActor(levelLabel);
        addActor(genderImage);
        addActor(scoreLabel);
        addActor(fullNameLabel);
        addActor(balanceLabel);
        // Fills each child once; updateChipBalanceLabel already shows the current currency, so the
        // star hook is not run here.
        updateAvatarImage();
        updateOwnerImage();
        updateLevelImage();
        updateGenderImage();
        updateScoreLabel();
        updateFullNameLabel();
        updateChipBalanceLabel();
    }

    @Override
    protected void updateGenderImage() {
        genderImage.setDrawable(GU.getDrawable(isMale ? "ic_male" : "ic_female"));
        // Resized to the new icon, since male and female drawables may differ in size.
        genderImage.setSize(genderImage.getPrefWidth(), genderImage.getPrefHeight());
    }

    @Override
    protected void updateAvatarImage() {
        avatarImage.setDrawable(UI.createAvatarDrawable(avatarId));
    }

    @Override
    protected void updateFullNameLabel() {
        fullNameLabel.setText(fullName);
    }

    @Override
    protected void updateLevelImage() {
        levelLabel.setText(String.valueOf(level));
        // Packed first because topRight alignment uses the label's size; its corner lands on the
        // avatar's top-right, at 130,140.
        levelLabel.pack();
        levelLabel.setPosition(avatarImage.getRight(), avatarImage.getTop(), Align.topRight);
    }

    @Override
    protected void updateScoreLabel() {
        scoreLabel.setText(String.valueOf(score));
    }

    @Override
    protected void updateChipBalanceLabel() {
        // Shows whichever balance getCurrentCurrencyBalance returns, whatever changed.
        balanceLabel.setText(StringUtil.formatMoney(getCurrentCurrencyBalance()));
    }

    @Override
    protected void updateStarBalanceLabel() {
        updateChipBalanceLabel();
    }

    @Override
    protected void updateOwnerImage() {
        // Hidden rather than removed, so the icon keeps its place for later.
        ownerImage.setVisible(isOwner);
    }
}
