/*
 * Shows a floating jackpot panel that, when expanded, lists bet-amount tabs and one row per game
 * with its current pot and an optional promotion badge. Expanding (state 1) sends
 * GET_AVAILABLE_POT, and the reply both builds the list and fills the pot values;
 * GET_AVAILABLE_PROMOTION then shows or hides each game's badge. The selected bet amount is shared
 * state: a tab click stores it in preferences, and fillPotValue reads it to pick which level's
 * pots to show. A repeating action on the list re-requests pots and promotions while the list is
 * visible, throttled by the time of the last pot request.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ShowAladdinSlotCallback;
import com.tellelor.game.callback.ShowHolySwordSlotCallback;
import com.tellelor.game.callback.ShowMiniPokerCallback;
import com.tellelor.game.callback.ShowOracleSlotCallback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AnimatedNumberLabel;
import com.tellelor.game.ui.FloatAccordion;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class JackpotContainer extends FloatAccordion {
    /**
     * Filled by addJackpot and keyed by game code. Each label sits inside a rotated badge group,
     * so retrievePromotion toggles the label's parent to show or hide the badge.
     */
    private Map<String, Label> promotionRateLabelByGameCode;
    /**
     * Set when a pot request is sent, not when its reply arrives. The periodic refresh skips while
     * fewer than 10000 ms have passed since then.
     */
    private long lastRetrievePotAmountTime;
    /**
     * Bet level whose pots are displayed, and the key fillPotValue uses to pick one level out of
     * the pot map.
     */
    private int currentAmount;

    public JackpotContainer() {
        super("jackpot");
    }

    public int getCurrency() {
        return 0;
    }

    @Override
    public Group createContent() {
        return new Group();
    }

    /**
     * Builds the expanded list from pot data keyed by bet level, then by game code. data must hold
     * at least one level: if the saved level is absent, the first key is used, and next() on an
     * empty key set throws NoSuchElementException.
     */
    public Table createGameList(final Map<Integer, Map<String, Long>> data) {
        final Table gameListTable = new VisTable()
                .background("bg_" + key)
                .pad(32, 18, 18, 18);

        // add bet amount tabs
        ButtonGroup group = new ButtonGroup();
        // Restores the last chosen bet level, defaulting to 100 when none has been saved.
        currentAmount = getPreferences().getInteger("betAmount", 100);
        if (!data.containsKey(currentAmount)) {
            currentAmount = data.keySet().iterator().next();
        }
        // A scene2d Table is childrenOnly by default; enabling it lets touches on the table's
        // background hit the table itself.
        gameListTable.setTouchable(Touchable.enabled);
        gameListTable.defaults().space(6);
        for (final Integer amount : data.keySet()) {
            // Captions below 1000 are shown as they are; from 1000 up, integer division drops the
            // remainder, e.g. 1000 gives 1K and 2500 gives 2K. Tab order follows data's key order,
            // which is arrival order when the map comes from retrievePotAmount.
            addBetAmountButton(amount, amount < 1000 ? String.valueOf(amount) : (amount / 1000) + "K", currentAmount, gameListTable, group);
        }
        gameListTable.row();

        // slot jackpot
        Table jackpotTable = new VisTable();
        // Recreated before the four addJackpot calls, so badge labels from a previously built list
        // are not kept.
        promotionRateLabelByGameCode = new HashMap<String, Label>();
        addJackpot(jackpotTable, "oracle_slot", new ShowOracleSlotCallback());
        addJackpot(jackpotTable, "aladdin_slot", new ShowAladdinSlotCallback());
        addJackpot(jackpotTable, "mini_poker", new ShowMiniPokerCallback());
        addJackpot(jackpotTable, "holy_sword_slot", new ShowHolySwordSlotCallback());

        // add jackpot table
        gameListTable.add(jackpotTable).padTop(8).colspan(3);

        // apply timer to refresh
        gameListTable.pack();
        gameListTable.setTransform(true);
        gameListTable.setOrigin(Align.top);
        gameListTable.setPosition(0, -50, Align.top);
        // Fires every 30 s but does nothing within 10 s of the last pot request. It asks for the
        // pots and animates to them, and asks for promotion rates.
        gameListTable.addAction(Actions.forever(
                Actions.sequence(
                        Actions.delay(30),
                        Actions.run(new Runnable() {
                            public void run() {
                                // limit refresh rate
                                if (System.currentTimeMillis() - lastRetrievePotAmountTime < 10000) {
                                    return;
                                }

                                // check visible
                                Group group = gameListTable;
                                // Walks from the list up through every ancestor to the root. If
                                // any of them is hidden, the list is not on screen and both
                                // requests are skipped.
                                do {
                                    if (!group.isVisible()) {
                                        return;
                                    }
                                    group = group.getParent();
                                } while (group != null);

                                retrievePotAmount(new ArgCallback<Map<Integer, Map<String, Long>>>() {
                                    public void call(Map<Integer, Map<String, Long>> pots) {
                                        // smooth = true lets the labels animate toward the new pot
                                        // values instead of jumping.
                                        fillPotValue(pots, true);
                                    }
                                });
                                retrievePromotion();
                            }
                        })
                )
        ));

        return gameListTable;
    }

    /**
     * Adds one tab for a bet level; the ButtonGroup keeps a single tab checked. The currentAmount
     * parameter shadows the field, which is why the click handler writes through
     * JackpotContainer.this.
     */
    private void addBetAmountButton(final int amount, String caption, int currentAmount, Table container, ButtonGroup<Button> group) {
        VisTextButton button = new VisTextButton(caption, "btn_tab_small");
        GU.addClickCallback(button, new Callback() {
            public void call() {
                JackpotContainer.this.currentAmount = amount;

                // save preference
                Preferences preferences = getPreferences();
                preferences.putInteger("betAmount", JackpotContainer.this.currentAmount);
                // flush() writes the preference out, so the next createGameList restores this
                // choice.
                preferences.flush();

                // retrieve pot amount and promotion rate
                retrievePotAmount(new ArgCallback<Map<Integer, Map<String, Long>>>() {
                    public void call(Map<Integer, Map<String, Long>> data) {
                        // finishAnimation makes the new level's pots appear at once, rather than
                        // counting from the previous level's values.
                        fillPotValue(data, false);
                    }
                });
                retrievePromotion();
            }
        });

        // Pre-checks the tab matching the restored or fallback level.
        if (currentAmount == amount) {
            button.setChecked(true);
        }

        container.add(button).uniformX().growX();
        group.add(button);
    }

    /**
     * Adds one game row: an icon, the localized name from the ZONENAME.<gameCode> string key, an
     * animated pot label and a hidden promotion badge. Clicking the row collapses the panel first,
     * then runs the game's callback.
     */
    private void addJackpot(Table table, final String gameCode, final Callback callback) {
        final Table jackpotTable = new Table();
        GU.addClickCallback(jackpotTable, new Callback() {
            public void call() throws Exception {
                // 0 is the collapsed state handled by updateState.
                state = 0;
                updateState();
                callback.call();
            }
        });

        VisImage image = new VisImage("ic_" + gameCode);
        // Starts at 0; fillPotValue sets the real value once the list is built.
        AnimatedNumberLabel value = new AnimatedNumberLabel(0l, "n-b-medium-yellow");
        value.getAnimatedNumber().setFormatLongMoney(true);
        VisLabel label = new VisLabel(GU.getString("ZONENAME." + gameCode), "medium");

        Table info = new Table();
        info.add(label).expandX().left().row();
        info.add(value).padTop(-4).expandX().left();

        jackpotTable.add(image).padRight(12).expandX();
        jackpotTable.add(info).width(164).row();

        // Badge: a half-scaled group rotated 45 degrees near the row's corner. It stays hidden
        // until retrievePromotion reports a rate for this game.
        Group group = new Group();
        group.setRotation(45);
        VisLabel promotionRateLabel = new VisLabel("", "n-b-x-large-yellow");
        promotionRateLabel.setAlignment(Align.center);
        promotionRateLabel.setSize(64, 32);
        promotionRateLabel.setPosition(-4, 26, Align.center);
        promotionRateLabelByGameCode.put(gameCode, promotionRateLabel);
        group.addActor(promotionRateLabel);
        group.setScale(.5f);
        group.setPosition(20, 50, Align.center);
        group.setVisible(false);
        jackpotTable.addActor(group);
        // fillPotValue finds this label by exactly this name, e.g. mini_poker becomes
        // MINI_POKER_POT_VALUE. Changing either side breaks the lookup.
        value.setName(gameCode.toUpperCase() + "_POT_VALUE");

        table.add(jackpotTable).pad(8).growX().row();
    }

    /**
     * Sends GET_AVAILABLE_POT. On reply, it regroups the per-game pot lists into a map keyed by
     * bet level and then game code, keeping arrival order through LinkedHashMap. Send errors go to
     * GU.handleException.
     */
    private synchronized void retrievePotAmount(final ArgCallback<Map<Integer, Map<String, Long>>> callback) {
        try {
            OutboundMessage request = new OutboundMessage("GET_AVAILABLE_POT");
            request.writeByte((byte) 0);
            GU.send(request, new ResponseProcessor() {
                public void process(InboundMessage response) throws Exception {
                    Map<Integer, Map<String, Long>> data = new LinkedHashMap<Integer, Map<String, Long>>();
                    // Reply layout: a game count byte, then per game an ASCII code and a level
                    // count byte, then per level an int bet level and a long pot.
                    int gameCount = response.readByte();
                    for (int i = 0; i < gameCount; i++) {
                        String gameCode = response.readAscii();
                        int potLevelCount = response.readByte();
                        for (int j = 0; j < potLevelCount; j++) {
                            int amountLevel = response.readInt();
                            long potAmount = response.readLong();
                            // Example: mini_poker with levels 100→5000 and 1000→50000 gives {100:
                            // {mini_poker: 5000}, 1000: {mini_poker: 50000}}. Later games are
                            // added into the same inner maps.
                            Map<String, Long> potAmountByGameCode = data.get(amountLevel);
                            if (potAmountByGameCode == null) {
                                potAmountByGameCode = new LinkedHashMap<String, Long>();
                                data.put(amountLevel, potAmountByGameCode);
                            }
                            potAmountByGameCode.put(gameCode, potAmount);
                        }
                    }
                    if (callback != null) {
                        callback.call(data);
                    }
                }
            }, false, false);
            // The timestamp is taken right after the send call, before any reply.
            lastRetrievePotAmountTime = System.currentTimeMillis();
        } catch (Exception e) {
            GU.handleException(e);
        }
    }

    /**
     * Writes the pots of the selected bet level into the matching labels and does nothing if that
     * level is missing. Game codes with no label under content are skipped.
     */
    private synchronized void fillPotValue(Map<Integer, Map<String, Long>> data, boolean smooth) {
        Map<String, Long> potAmountByGameCode = data.get(currentAmount);
        if (potAmountByGameCode == null) {
            return;
        }
        for (Map.Entry<String, Long> entry : potAmountByGameCode.entrySet()) {
            String gameCode = entry.getKey();
            AnimatedNumberLabel label = content.findActor(gameCode.toUpperCase() + "_POT_VALUE");
            long potAmount = entry.getValue();
            if (label != null) {
                label.setValue(potAmount);

                // no animation
                if (!smooth) {
                    // Jumps straight to the target instead of animating.
                    label.finishAnimation();
                }
            }
        }
    }

    /**
     * Sends GET_AVAILABLE_PROMOTION; the reply lists pairs of game code and rate text.
     */
    private synchronized void retrievePromotion() {
        try {
            OutboundMessage request = new OutboundMessage("GET_AVAILABLE_PROMOTION");
            GU.send(request, new ResponseProcessor() {
                public void process(InboundMessage response) throws Exception {
                    for (Label label : promotionRateLabelByGameCode.values()) {
                        // Hides every badge first, so games missing from this reply lose their
                        // badge and only games listed in it are shown again.
                        label.getParent().setVisible(false);
                    }
                    int count = response.readByte();
                    for (int i = 0; i < count; i++) {
                        String gameCode = response.readAscii();
                        String promotionRate = response.readAscii();
                        Label label = promotionRateLabelByGameCode.get(gameCode);
                        // Game codes with no row in this panel are ignored.
                        if (label != null) {
                            label.getParent().setVisible(true);
                            label.setText(promotionRate);
                        }
                    }

                    // only for devmode
                    if (GU.isInDevMode()) {
                        // Overrides any server value for aladdin_slot with a fixed x3 badge.
                        Label label = promotionRateLabelByGameCode.get("aladdin_slot");
                        if (label != null) {
                            label.getParent().setVisible(true);
                            label.setText("x3");
                        }
                    }
                }
            }, false, false);
        } catch (Exception e) {
            GU.handleException(e);
        }
    }

    @Override
    public void updateState() {
        // Handles the two accordion states: 1 expands and 0 collapses. Pending actions on content
        // are cleared first, so an unfinished collapse sequence cannot remove content after it has
        // been re-added.
        content.clearActions();
        if (state == 1) {
            // request game list
            content.clear();
            content.setScale(1f);
            // The list is built only when the pot reply arrives, so the content stays empty until
            // then.
            retrievePotAmount(new ArgCallback<Map<Integer, Map<String, Long>>>() {
                public void call(final Map<Integer, Map<String, Long>> data) {
                    Table gameListTable = createGameList(data);
                    gameListTable.setPosition(0, -52, Align.top);
                    gameListTable.setTransform(true);
                    gameListTable.setScale(0f);
                    gameListTable.addAction(Actions.scaleTo(1f, 1f, .25f));
                    content.addActor(gameListTable);

                    // apply data
                    fillPotValue(data, false);
                    retrievePromotion();
                }
            });

            // show content
            addActorAt(0, content);
            // Moves the expanded panel over 0.3 s to x = GU.clientHW() and 140 px below the client
            // height.
            addAction(Actions.moveTo(GU.clientHW(), GU.clientHeight() - 140, .3f));
        } else if (state == 0) {
            // Shrinks the content to nothing in 0.25 s, then detaches it from the accordion.
            content.addAction(Actions.sequence(
                    Actions.scaleTo(0, 0, .25f),
                    Actions.removeActor()
            ));

            Preferences preferences = getPreferences();
            try {
                // Restores the saved position clamped to the client area, e.g. x = -20 becomes 0
                // and a y above clientHeight becomes clientHeight. With no saved position, or if
                // reading it fails, applyInitPosition is used.
                if (preferences.contains("x") && preferences.contains("y")) {
                    int x = preferences.getInteger("x");
                    int y = preferences.getInteger("y");
                    addAction(Actions.moveTo(Math.min(Math.max(x, 0), GU.clientWidth()), Math.min(Math.max(y, 0), GU.clientHeight()), .3f));
                } else {
                    applyInitPosition();
                }
            } catch (Exception e) {
                applyInitPosition();
            }
        }
    }

    @Override
    public void applyInitPosition() {
        // Centres the collapsed panel at x 150, 160 px below the top of the client area.
        setPosition(150, GU.clientHeight() - 160, Align.center);
    }

    /**
     * Factory that returns a new JackpotContainer on each create() call.
     */
    public static FloatAccordionFactory getJackpotFactory() {
        return new FloatAccordionFactory() {
            public FloatAccordion create() {
                return new JackpotContainer();
            }
        };
    }
}
