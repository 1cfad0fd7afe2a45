/*
 * Provides a 5-reel, 3-row slot panel whose look comes from a per-slot skin. The constructor loads
 * "<code>/ui.atlas" and "<code>/ui.json", and getDrawable, getFont and getSpineDrawable resolve
 * names against that skin or atlas first; drawables and spine fall back to the superclass. The
 * quick-spin checkbox shortens spin, win-line and ending animations. The bet-amount buttons form a
 * ring in which only the button after the checked one stays on screen. The class also styles popup
 * dialogs, builds the help panel's payout tables from getPayouts and symbols, and frees its atlas
 * and skin in dispose.
 */
package com.tellelor.game.core.slot;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ShowSlot5x3HelpCallback;
import com.tellelor.game.callback.ShowSlotRemoteDataCallback;
import com.tellelor.game.drawable.SpineDrawable;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.RemoteDataDialog;
import com.tellelor.game.ui.TabbedDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public abstract class SlotPanel5x3 extends SlotPanel implements Disposable {
    /**
     * Shared by the skin and by spine drawables built in getSpineDrawable.
     */
    private TextureAtlas atlas;
    private Skin skin;
    protected Button listTopPlayerButton;

    public SlotPanel5x3(String slotCode) {
        super(slotCode);
        atlas = new TextureAtlas(getCode() + "/ui.atlas");
        // The skin is built on the atlas, so drawable names in ui.json resolve to its regions; the
        // JSON must be loaded after this.
        skin = new Skin(atlas);
        skin.load(Gdx.files.internal(getCode() + "/ui.json"));
    }

    @Override
    public void init() {
        // Created and added to the root before super.init() runs, because updateButtonsState below
        // dereferences this field.
        listTopPlayerButton = createListTopPlayerButton();
        GU.addClickCallback(listTopPlayerButton, new ShowSlotRemoteDataCallback(this, "LIST_TOP_PLAYER"));
        addToRoot(listTopPlayerButton, true);
        super.init();
    }

    public Button createListTopPlayerButton() {
        return new VisTextButton(GU.getString("SLOT.LIST_TOP_PLAYER"), createBetAmountButtonStyle());
    }

    @Override
    public void updateButtonsState() {
        super.updateButtonsState();
        // The top-player list cannot be opened while auto spin is checked.
        setButtonEnabled(listTopPlayerButton, !autoSpinCheckBox.isChecked());
    }

    @Override
    public Skin getSkin() {
        return skin;
    }

    @Override
    public Drawable getDrawable(String name) {
        // libGDX Skin.getDrawable throws when the name is unknown; the catch turns that into a
        // lookup in the superclass.
        try {
            return skin.getDrawable(name);
        } catch (Exception e) {
            return super.getDrawable(name);
        }
    }

    @Override
    public SpineDrawable getSpineDrawable(String name) {
        // Code "x" and name "btn_spin" give "x/btn_spin.json", read from internal files.
        String spinePath = getCode() + "/" + name + ".json";
        FileHandle spineFile = Gdx.files.internal(spinePath);
        // Only an existing JSON file selects the slot's own spine animation; otherwise the
        // superclass decides.
        if (spineFile != null && spineFile.exists())
            return GU.createSpineDrawable(atlas, spinePath, Align.center, true);
        return super.getSpineDrawable(name);
    }

    @Override
    public BitmapFont getFont(String name) {
        // No fallback: a font missing from the slot skin makes Skin.getFont throw.
        return skin.getFont(name);
    }

    @Override
    public void dispose() {
        atlas.dispose();
        skin.dispose();
    }

    @Override
    protected void betAmountChanged() {
        super.betAmountChanged();
        // Each button i writes its own bet amount onto button i+1, wrapping from the last to the
        // first. With three buttons holding amounts A, B and C and button 0 checked, button 1
        // shows A and is the only one added, while buttons 2 and 0 are removed. The visible button
        // therefore displays the current bet while carrying the next amount as its own user
        // object.
        for (int i = 0; i < betAmountButtons.length; i++) {
            int nextIndex = i + 1;
            if (nextIndex >= betAmountButtons.length) nextIndex = 0;
            VisTextButton currentButton = (VisTextButton) betAmountButtons[i];
            VisTextButton nextButton = (VisTextButton) betAmountButtons[nextIndex];
            // User objects of bet buttons must be Integer, or this cast fails.
            Integer betAmount = (Integer) currentButton.getUserObject();
            nextButton.setText(GU.getString("SLOT.BET_AMT") + ": " + StringUtil.formatLongMoney(betAmount.intValue()));
            if (betAmountButtonGroup.getChecked() == currentButton) addToRoot(nextButton, true);
            else nextButton.remove();
        }
    }

    @Override
    protected Label.LabelStyle createRemainChestLabelStyle() {
        // An empty background name leaves the style without a background; see
        // createProperLabelStyle.
        return createProperLabelStyle("", "small");
    }

    @Override
    protected Label.LabelStyle createRemainSpinLabelStyle() {
        return createProperLabelStyle("bg_remain_spin", "small");
    }

    @Override
    protected Button.ButtonStyle createChestButtonStyle() {
        VisTextButton.VisTextButtonStyle chestButtonStyle = new VisTextButton.VisTextButtonStyle();
        chestButtonStyle.up = getDrawable("bg_remain_chest");
        return chestButtonStyle;
    }

    @Override
    public VisTextButton.VisTextButtonStyle createSpinModeButtonStyle() {
        return createProperTextButtonStyle("btn_spin_mode", "small");
    }

    @Override
    public VisTextButton.VisTextButtonStyle createBetAmountButtonStyle() {
        return createProperTextButtonStyle("btn_bet_amount", "small");
    }

    @Override
    public Label.LabelStyle createTotalBetLabelStyle() {
        return createProperLabelStyle("bg_total_bet", "small");
    }

    @Override
    public Label.LabelStyle createTotalWinLabelStyle() {
        return createProperLabelStyle("bg_total_win", "small");
    }

    @Override
    public Label.LabelStyle createPotAmountLabelStyle() {
        return createProperLabelStyle("bg_pot_amount", "small");
    }

    @Override
    protected VisTextButton.VisTextButtonStyle createSelectBetLineButtonStyle() {
        return createProperTextButtonStyle("btn_select_bet_line", "small");
    }

    @Override
    public Drawable getSpinButtonDrawable() {
        // Prefers a spine animation for the spin button and falls back to a static "btn_spin"
        // drawable only when getSpineDrawable returns null.
        Drawable drawable = getSpineDrawable("btn_spin");
        if (drawable != null) return drawable;
        return getDrawable("btn_spin");
    }

    public Drawable getChestDrawable() {
        return getDrawable("chest");
    }

    @Override
    public Button createSpinButton() {
        return UI.createImageButton(getSpinButtonDrawable());
    }

    @Override
    public Button createAutoSpinCheckBox() {
        VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
        style.checked = getDrawable("btn_auto_spin_ck");
        style.up = getDrawable("btn_auto_spin");
        style.font = getFont("small");
        return new VisTextButton(GU.getString("SLOT.AUTO_SPIN").toUpperCase(), style);
    }

    @Override
    public Button createQuickSpinCheckBox() {
        VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
        style.checked = getDrawable("btn_quick_spin_ck");
        style.up = getDrawable("btn_quick_spin");
        style.font = getFont("small");
        return new VisTextButton(GU.getString("SLOT.QUICK_SPIN").toUpperCase(), style);
    }

    @Override
    public int getNumOfSprite() {
        return 7;
    }

    @Override
    public int getReelCount() {
        return 5;
    }

    @Override
    public int getLineCount() {
        return 3;
    }

    @Override
    protected String formatSymbolName(int type) {
        // Symbol region names are "pc@" followed by the type formatted with pattern "00".
        return "pc@" + StringUtil.format(type, "00");
    }

    @Override
    public VisTextButton.VisTextButtonStyle createAvailableBalanceButtonStyle() {
        return createProperTextButtonStyle("btn_available", "small");
    }

    public VisTextButton.VisTextButtonStyle createProperTextButtonStyle(String buttonBackgroundName, String fontName) {
        VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
        // A null or empty name leaves up unset instead of looking up a drawable.
        if (buttonBackgroundName != null && !buttonBackgroundName.isEmpty())
            style.up = getDrawable(buttonBackgroundName);
        style.font = getFont(fontName);

        return style;
    }

    public Label.LabelStyle createProperLabelStyle(String background, String fontName) {
        Label.LabelStyle style = new Label.LabelStyle();
        if (background != null && !background.isEmpty())
            style.background = getDrawable(background);
        style.font = getFont(fontName);

        return style;
    }

    @Override
    public void addFunctionButtons() {
        addFunctionalButton("rank", new ShowSlotRemoteDataCallback(this, "LIST_JACKPOT"));
        addFunctionalButton("history", new ShowSlotRemoteDataCallback(this, "LIST_HISTORY"));
        addFunctionalButton("help", new ShowSlot5x3HelpCallback(this));
    }

    public void addFunctionalButton(String name, Callback onTapCallback) {
        VisImageButton button = UI.createImageButton(
                getDrawable(name),
                getDrawable("btn_function"),
                onTapCallback);

        button.setName("function_" + name);
        addToRoot(button, true);
    }

    @Override
    protected float animateSpin(byte[][] resultsMatrix) {
        // Quick spin passes 4 and 0.1 instead of 12 and 0.2, and returns 0.7 instead of 2.
        slotMachine.spin(
                quickSpinCheckBox.isChecked() ? 4 : 12,
                40,
                quickSpinCheckBox.isChecked() ? .1f : .2f,
                resultsMatrix);
        return quickSpinCheckBox.isChecked() ? .7f : 2f;
    }

    @Override
    public void animateWinLine(byte winLine) {
        // Quick spin halves the second argument, 2 instead of 4.
        animateWinLine(winLine, quickSpinCheckBox.isChecked() ? 2 : 4);
    }

    @Override
    public float getEndingDuration(long winAmount, byte numberOfBlueCoins, byte numberOfGoldenCoins, boolean increaseImmediately, boolean processPrize) {
        // The divisor is 2 only when quick spin is checked and both flags are false. A base of 3.0
        // becomes 1.5 under quick spin, but stays 3.0 if increaseImmediately or processPrize is
        // true.
        return super.getEndingDuration(winAmount, numberOfBlueCoins, numberOfGoldenCoins, increaseImmediately, processPrize)
                / ((increaseImmediately || processPrize || !quickSpinCheckBox.isChecked()) ? 1 : 2);
    }

    @Override
    public void formatPopupDialog(final AppDialog dialog) {
        dialog.getTitleLabel().setAlignment(Align.center);

        VisImageButton closeButton = new VisImageButton(getDrawable("popup_close"));
        closeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                dialog.fadeOut();
            }
        });
        // Cancelling the touchDown stops it from reaching listeners after this one, such as those
        // on the dialog. Returning true keeps the touch on the button so its change event can fire
        // the fade-out.
        closeButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                event.cancel();
                return true;
            }
        });

        addPopupCloseButton(dialog, closeButton);

        Table contentTable = dialog.getContentTable();
        Table buttonsTable = dialog.getButtonsTable();
        // Remote-data dialogs get 16 padding, all others 32; the content table never has bottom
        // padding and the buttons table never has top padding.
        if (dialog instanceof RemoteDataDialog) {
            contentTable.pad(16).padBottom(0).defaults().space(16);
            buttonsTable.pad(16).padTop(0);
        } else {
            contentTable.pad(32).padBottom(0).defaults().space(16);
            buttonsTable.pad(32).padTop(0);
        }

        // Tabbed dialogs then have their content top padding reset to 16.
        if (dialog instanceof TabbedDialog) contentTable.padTop(16);

        buttonsTable.defaults().padTop(8).space(16);
    }

    protected Cell addPopupCloseButton(AppDialog dialog, VisImageButton closeButton) {
        Drawable upImage = closeButton.getStyle().imageUp;
        Table titleTable = dialog.getTitleTable();

        Cell cell = titleTable.add(closeButton);
        // Left padding equal to the close icon's width offsets the button added on the right, so
        // the centred title stays centred.
        titleTable.padLeft(upImage.getMinWidth());
        return cell;
    }

    @Override
    public VisTextButton createPopupDialogButton(String key) {
        VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
        style.up = getDrawable("btn_popup");
        style.font = getFont("small");

        VisTextButton button = new VisTextButton(GU.getString(key).toUpperCase(), style);
        // The button is sized to its background's minimum size, so style.up must not be null.
        button.setSize(style.up.getMinWidth(), style.up.getMinHeight());
        return button;
    }

    public void addPrizeGroup(Table helpTable, int symbolIndex) {
        // Symbols 0 to 2 get a 208-wide group, 28-wide icons and medium fonts; the others get 160,
        // 24 and small.
        boolean bigPrize = symbolIndex < 3;
        float groupWidth = bigPrize ? 208f : 160f;
        float symbolImageWidth = bigPrize ? 28f : 24f;

        Table groupTable = new VisTable();
        helpTable.add(groupTable).width(groupWidth).padTop(44);
        groupTable.setBackground(getDrawable("bg_payout"));

        Drawable symbolDrawable = symbols[symbolIndex];
        // The negative top padding lifts the symbol out of the group's top edge; a symbol of min
        // height 100 gets padTop -66 and padBottom 4.
        groupTable.add(new VisImage(symbolDrawable)).colspan(3).padTop(-symbolDrawable.getMinHeight() / 2f - 16).padBottom(-symbolDrawable.getMinHeight() / 2f + 54).row();

        for (Payout payout : getPayouts()) {
            // The cast makes the key a Byte, matching the map's key type; null means this payout
            // does not involve the symbol.
            Byte count = payout.countByType.get((byte) symbolIndex);
            if (count != null) {
                // The rate is formatted with pattern "#,###" and prefixed with "x" only for
                // prizeType 0.
                String amount = payout.prizeType == 0 ? "x" : "";
                amount += StringUtil.format(payout.rate, "#,###");

                String font = bigPrize ? "medium" : "small";

                groupTable.add(new Label("x" + count, getSkin(), "payout_count_" + font)).expandX().left();

                // prize type 10: jackpot, 11: free spins, 12: chest
                if (payout.prizeType == 10) {
                    // A jackpot row has no rate or icon, so its label spans the two remaining
                    // columns.
                    groupTable.add(new Label(GU.getString("SLOT.JACKPOT"), getSkin(), "payout_count_medium")).colspan(2).right();
                } else {
                    groupTable.add(new Label(amount, getSkin(), "payout_rate_" + (bigPrize ? "medium" : "small"))).expandX().padRight(4).right();

                    Drawable imageDrawable;
                    if (payout.prizeType == 11) {
                        imageDrawable = getSpinButtonDrawable();
                    } else if (payout.prizeType == 12) {
                        imageDrawable = getChestDrawable();
                    } else {
                        imageDrawable = GU.getDrawable("ic_currency_" + getCurrency());
                    }

                    // The icon is scaled to symbolImageWidth with its aspect ratio kept: a 40 by
                    // 20 drawable at width 24 becomes 24 by 12.
                    groupTable.add(new VisImage(imageDrawable)).padTop(2).size(symbolImageWidth, imageDrawable.getMinHeight() * symbolImageWidth / imageDrawable.getMinWidth());
                }
                groupTable.row();
            }
        }
    }

    /**
     * Symbols 0 to 2 go in the first row and every later symbol in the second; with fewer than
     * three symbols, the first loop would index past symbols.
     */
    public void createHelpPanel(Table tabContent) {
        tabContent.defaults().space(32);

        Table leftGroups = new Table();
        leftGroups.defaults().space(32);

        for (int i = 0; i < 3; i++) {
            addPrizeGroup(leftGroups, i);
        }

        Table rightGroups = new Table();
        rightGroups.defaults().space(32);

        for (int i = 3; i < symbols.length; i++) {
            addPrizeGroup(rightGroups, i);
        }

        tabContent.add(leftGroups).row();
        tabContent.add(rightGroups).row();
    }
}
