/*
 * Builds and runs the game lobby screen: a header, category tabs that filter a grid of game zone
 * buttons, an optional rotating side banner, and a footer of buttons driven by the app's lobby
 * config. createUI sorts the visible games into category lists, builds all widgets from a lobby
 * atlas and skin, then starts two async flows: the banner images load and rotate, and pot and
 * promotion figures refresh every 30 seconds. Zone buttons are cached in each GameZone, and pot
 * labels are found again by actor name. destroyUI releases the banner textures, atlas and skin.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.utils.SkeletonActor;
import com.tellelor.dic.DicNode;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.OpenCustomizedUriCallback;
import com.tellelor.game.callback.ShowAladdinSlotCallback;
import com.tellelor.game.callback.ShowEventCallback;
import com.tellelor.game.callback.ShowHighLowBetCallback;
import com.tellelor.game.callback.ShowHolySwordSlotCallback;
import com.tellelor.game.callback.ShowLoginCallback;
import com.tellelor.game.callback.ShowMiniPokerCallback;
import com.tellelor.game.callback.ShowOracleSlotCallback;
import com.tellelor.game.core.ZoneImpl;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AnimatedNumberLabel;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.ClipGroup;
import com.tellelor.game.ui.FloatAccordion;
import com.tellelor.game.ui.PlaceHeader;
import com.tellelor.game.ui.SideBanner;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class LobbyImpl extends Lobby {
	private TextureAtlas lobbyAtlas;
	private Skin lobbySkin;
	private PlaceHeader placeHeader;
	private Table footerTable;
	private VisTable mainTable;
	private ButtonGroup<VisTextButton> gameCategoryButtonGroup;
	/**
	 * Holds the zone buttons of the checked category; it is emptied and refilled on every tab
	 * change, inside a ScrollPane.
	 */
	private Table zoneGroup = new Table();
	/**
	 * True while the shown category has no zone with a pot; it then stops updatePotData from
	 * sending requests.
	 */
	private boolean noGameContainsPot = true;
	/**
	 * Null when the config turns banners off; every banner method checks it or runs only after it
	 * was set.
	 */
	private Group sideBannerContainer;
	/**
	 * The banner list in use; also the identity key that async image callbacks compare against to
	 * tell whether they are stale.
	 */
	public LinkedList<SideBanner> sideBanners;
	/**
	 * Promotion rate label per zone code; only zones with a pot get one, and the label's parent
	 * group is what is shown or hidden.
	 */
	private Map<String, Label> promotionRateLabelByGameCode;

	public LobbyImpl(Place parent) {
		super(parent);
	}

	/**
	 * Atlas and skin must exist before any zone, tab or footer button is built, because all of
	 * them read drawables from lobbySkin.
	 */
	@Override
	public void createUI() throws Exception {
		super.createUI();

		// Header
		placeHeader = new PlaceHeader("*,Lobby");
		ui.addActorAt(0, placeHeader);

		lobbyAtlas = new TextureAtlas("lobby.atlas");
		lobbySkin = new Skin(lobbyAtlas);

		promotionRateLabelByGameCode = new HashMap<>();

		// Init game zones
		LinkedList<GameZone> allZones = new LinkedList<GameZone>();
		// A zone goes into its own category list and into allZones, so the same GameZone object,
		// and its cached button, is shared by two tabs.
		List<GameZone> cardZones = new LinkedList<GameZone>();
		List<GameZone> slotZones = new LinkedList<GameZone>();
		List<GameZone> miniZones = new LinkedList<GameZone>();

		// Slot and mini games
		addZone(slotZones, allZones, "aladdin_slot", true, true, new ShowAladdinSlotCallback());
		addZone(slotZones, allZones, "oracle_slot", true, true, new ShowOracleSlotCallback());

		addZone(miniZones, allZones, "hl_bet", true, false, new ShowHighLowBetCallback(null));
		addZone(miniZones, allZones, "mini_poker", true, true, new ShowMiniPokerCallback());
		addZone(miniZones, allZones, "holy_sword_slot", true, true, new ShowHolySwordSlotCallback());
		// These two games have no shown callback class, so clicking starts quick play by game code
		// directly.
		addZone(miniZones, allZones, "klaklouk", true, false, new Callback() {
			@Override
			public void call() throws Exception {
				GU.currentPlace.quickPlay("", (byte) -1, "klaklouk");
			}
		});
		addZone(miniZones, allZones, "sesku", true, false, new Callback() {
			@Override
			public void call() throws Exception {
				GU.currentPlace.quickPlay("", (byte) -1, "sesku");
			}
		});

		// Card games
		addZone(cardZones, allZones, "1", true, false, null);
		// A null callback makes addZone fall back to entering the zone as a child place.
		addZone(cardZones, allZones, "1_solo", true, false, null);
		addZone(cardZones, allZones, "0", true, false, null);
		addZone(cardZones, allZones, "0_solo", true, false, null);
		addZone(cardZones, allZones, "sam", true, false, null);
		addZone(cardZones, allZones, "maubinh", true, false, null);
		addZone(cardZones, allZones, "poker", true, false, null);
		addZone(cardZones, allZones, "chuong", true, false, null);
		addZone(cardZones, allZones, "lieng", true, false, null);

		// Create category buttons
		gameCategoryButtonGroup = new ButtonGroup<VisTextButton>();
		// With min and max both 1 the group always keeps exactly one tab checked; if the stored
		// index matches no tab, the first added tab (ALL_GAME) stays checked.
		gameCategoryButtonGroup.setMinCheckCount(1);
		gameCategoryButtonGroup.setMaxCheckCount(1);
		Table categoryTable = new VisTable();
		categoryTable.defaults().space(16f);
		// The stored value is the checked index among the tabs actually added, so index only grows
		// for categories that are present; with no slot games, MINI_GAME gets index 2, not 3.
		int categoryIndex = Gdx.app.getPreferences("lobby").getInteger("categoryIndex", 0);
		int index = 0;
		addGameCategory(categoryTable, "ALL_GAME", allZones, categoryIndex == index++);
		if (!cardZones.isEmpty()) {
			addGameCategory(categoryTable, "CARD_GAME", cardZones, categoryIndex == index++);
		}
		if (!slotZones.isEmpty()) {
			addGameCategory(categoryTable, "SLOT_GAME", slotZones, categoryIndex == index++);
		}
		if (!miniZones.isEmpty()) {
			addGameCategory(categoryTable, "MINI_GAME", miniZones, categoryIndex == index++);
		}
		// Runs after all tabs are in the group, so getChecked inside it always returns a tab.
		updateGameList();

		DicNode lobbyConfig = GU.getApp().lobbyConfig;

		// Game Table
		mainTable = new VisTable();
		mainTable.defaults().space(8f);
		mainTable.add(categoryTable).colspan(2).row();
		// With banners on, a fixed 260 by 420 clip area sits left of the zone list; otherwise the
		// list takes the whole width with padding on both sides.
		if (lobbyConfig.getString("ShowBanner").equalsIgnoreCase("true")) {
			sideBannerContainer = new ClipGroup();
			mainTable.add(sideBannerContainer).size(260, 420f).padLeft(32f).padRight(16f).growY();
			mainTable.add(new ScrollPane(zoneGroup)).padRight(32f).grow();
		} else {
			sideBannerContainer = null;
			mainTable.add(new ScrollPane(zoneGroup)).padRight(32f).padLeft(32f).grow();
		}
		ui.addActor(mainTable);

		// Footer Table
		VisTable leftTable = new VisTable();
		// Each child of these config nodes becomes one footer button; the node's name is the label
		// key, its Icon entry the image and its value the URI opened on click.
		DicNode controlButtons = lobbyConfig.getChild("LeftButton");
		for (DicNode node : controlButtons.getChildList()) {
			addFooterButton(leftTable, node);
		}

		VisTable centerTable = new VisTable();
		controlButtons = lobbyConfig.getChild("CenterButton");
		for (DicNode node : controlButtons.getChildList()) {
			addFooterButton(centerTable, node);
		}

		VisTable rightTable = new VisTable();
		controlButtons = lobbyConfig.getChild("RightButton");
		for (DicNode node : controlButtons.getChildList()) {
			addFooterButton(rightTable, node);
		}

		// Adds a button that opens the module list dialog, in dev mode only.
		if (GU.getApp().isInDevMode()) {
			addTaggedButton(rightTable, "LIST_TEST_MODULE", "ic_gift_code", new Callback() {
				@Override
				public void call() {
					(new ListModuleDialog()).show(GU.getStage());
				}
			});
		}

		Drawable footerBK = lobbySkin.getDrawable("bg_footer");
		footerTable = new VisTable().background(footerBK);
		footerTable.setHeight(footerBK.getMinHeight());
		footerTable.add(leftTable).right().expandX().uniformX();
		// The negative top pad lifts the center buttons above the footer's top edge.
		footerTable.add(centerTable).pad(-24, 24f, 0, 24f);
		footerTable.add(rightTable).left().expandX().uniformX();
		ui.addActor(footerTable);

		// The lobby shows no chat button, so the inherited one is taken off its parent here.
		chatButton.remove();

		if (sideBannerContainer != null) {
			loadSideBanner(new ArgCallback<LinkedList<SideBanner>>() {
				@Override
				public void call(LinkedList<SideBanner> dataList) throws Exception {
					// Old textures are disposed and the list reference changes before new loads
					// start, so callbacks of an earlier list see themselves as stale.
					destroySideBanners();

					// Init sided banner
					sideBanners = dataList;
					// Images load one by one and in no fixed order; each callback builds its own
					// banner's actor.
					for (final SideBanner banner : sideBanners) {
						GU.getApp().tc.loadExternalImage(banner.image, new ArgCallback<Pixmap>() {
							@Override
							public void call(Pixmap pm) {
								// The lobby was left or reloaded meanwhile: nothing is built for a list
								// whose textures were already released.
								if (sideBanners != dataList) {
									if (pm != null) pm.dispose();
									return;
								}
								if (pm == null) {
									banner.actor = UI.createImageButton(GU.getDrawable("error"));
								} else {
									banner.texture = new Texture(pm);
									banner.texture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);
									pm.dispose();

									banner.actor = UI.createImageButton(new TextureRegionDrawable(banner.texture));
								}

								Callback clickAction;
								String directLink = banner.directLink;
								// A banner with a direct link opens that URI; otherwise it opens
								// the event view, which also gets the whole list.
								if (directLink != null && !directLink.isEmpty()) {
									clickAction = new OpenCustomizedUriCallback(directLink);
								} else {
									clickAction = new ShowEventCallback(banner, sideBanners);
								}
								GU.addClickCallback(banner.actor, clickAction);

								// Only the callback that completes the set reaches the schedule
								// below, so rotation starts once per list.
								for (SideBanner b : dataList) {
									// Don't start if not all banner's
									// actor is created
									if (b.actor == null) return;
								}

								GU.schedule(new Runnable() {
									@Override
									public void run() {
										// A reload may have replaced the list meanwhile; the new list starts its own rotation.
										if (sideBanners == dataList) changeNextSideBanner();
									}
								}, 0.5f);
							}
						});
					}
				}
			});
		}

		// Repeats on the ui group for its whole life: every 30 seconds the pot figures refresh
		// with animation.
		ui.addAction(forever(sequence(delay(30f), run(new Runnable() {
			@Override
			public void run() {
				updatePotData(true);
			}
		}))));
	}

	/**
	 * Uses an animated spine icon when anim/<Icon>.json exists in internal files; otherwise a
	 * static skin drawable with a text label.
	 */
	private void addFooterButton(Table table, DicNode node) {
		String buttonIcon = node.getString("Icon");
		Callback click = new OpenCustomizedUriCallback(node.getValue());
		if (Gdx.files.internal("anim/" + buttonIcon + ".json").exists()) {
			Drawable icon = GU.createSpineDrawable(lobbyAtlas, "anim/" + buttonIcon + ".json", Align.bottom);
			Button button = UI.createImageButton(icon, click);
			table.add(button);
		} else {
			addTaggedButton(table, node.getNodeName(), buttonIcon, click);
		}
	}

	/**
	 * Banner textures go first, then the atlas and skin that all lobby drawables come from; fields
	 * are nulled so a second call does nothing.
	 */
	@Override
	public void destroyUI() {
		super.destroyUI();

		destroySideBanners();

		if (lobbyAtlas != null) {
			lobbyAtlas.dispose();
			lobbyAtlas = null;
		}

		if (lobbySkin != null) {
			lobbySkin.dispose();
			lobbySkin = null;
		}
	}

	/**
	 * The zone list rides on the tab as its user object, which is how updateGameList knows what to
	 * show.
	 */
	private void addGameCategory(Table categoryTable, String key, final List<GameZone> zones, boolean checked) {
		VisTextButton.VisTextButtonStyle btnStyle = new VisTextButton.VisTextButtonStyle();
		Drawable tabDrawable = lobbySkin.getDrawable("btn_tab");
		btnStyle.up = GU.tint(tabDrawable, new Color(1, 1, 1, 0.5f));
		// Unchecked tabs are drawn with the tab image at half alpha; the checked tab uses the full
		// image and white text.
		btnStyle.fontColor = new Color(-120);
		btnStyle.checked = tabDrawable;
		btnStyle.checkedFontColor = new Color(Color.WHITE);
		btnStyle.font = VisUI.getSkin().getFont("b-small");

		VisTextButton categoryButton = new VisTextButton(GU.getString(key), btnStyle);
		categoryTable.add(categoryButton);
		GU.addClickCallback(categoryButton, new Callback() {
			@Override
			public void call() {
				updateGameList();

				// Store category index
				Preferences prefs = Gdx.app.getPreferences("lobby");
				// Saves the index that createUI reads back on the next start; flush writes it out
				// at once.
				prefs.putInteger("categoryIndex", gameCategoryButtonGroup.getCheckedIndex());
				prefs.flush();
			}
		});
		categoryButton.setUserObject(zones);
		// The button is checked before it joins the group; when added, the group keeps that state
		// and unchecks the earlier tab.
		categoryButton.setChecked(checked);
		gameCategoryButtonGroup.add(categoryButton);
	}

	public Button addTaggedButton(Table table, String tag, String drawableName, Callback click) {
		Button button = createTaggedButton(tag, drawableName, click);

		table.add(button).size(120f, 100f).padTop(-8f);
		return button;
	}

	/**
	 * The image sits in the first cell and expands to fill the space, the label goes on a new row
	 * below it, pulled up by 16.
	 */
	public Button createTaggedButton(String tag, String drawableName, Callback click) {
		Drawable drawable = null;
		try {
			// A drawable missing from the skin throws; the exception is swallowed and the button
			// is built with a null drawable.
			drawable = lobbySkin.getDrawable(drawableName);
		} catch (Exception ex) {
		}
		Label label = new VisLabel(GU.getString(tag), "b-small", new Color(-1313754625));

		Button button = UI.createImageButton(drawable, click);
		button.getCells().get(0).expand();
		button.row();
		button.add(label).padTop(-16f);
		return button;
	}

	/**
	 * The header is anchored at the top edge; the main table (440 plus 52 for the tabs) is
	 * centered 10 units below the middle of the client area.
	 */
	@Override
	public void layoutUI(boolean initialize) throws Exception {
		if (placeHeader != null) {
			placeHeader.setPosition(0, GU.clientHeight());
			placeHeader.layoutUI();
		}

		footerTable.setSize(GU.clientWidth(), 106f);
		mainTable.setSize(GU.clientWidth(), 440f + 52f);
		mainTable.setPosition(GU.clientHW(), GU.clientHH() - 10, Align.center);

		// Shows the floating mini game and jackpot panels each time the lobby lays out.
		FloatAccordion.show(MiniGameContainer.class, MiniGameContainer.getMiniGameFactory());
		FloatAccordion.show(JackpotContainer.class, JackpotContainer.getJackpotFactory());

		// Re-centers the banner on screen, since the container's size can change with layout.
		if (sideBannerContainer != null && activeSideBanner != null) {
			float parentWidth = sideBannerContainer.getWidth();
			float parentHeight = sideBannerContainer.getHeight();

			float sideWidth = activeSideBanner.actor.getWidth();
			float sideHeight = activeSideBanner.actor.getHeight();

			activeSideBanner.actor.setPosition((parentWidth - sideWidth) / 2f, (parentHeight - sideHeight) / 2f);
		}
	}

	/**
	 * The enabled flag is stored in the zone but not read anywhere else in this class.
	 */
	private void addZone(List<GameZone> zoneGroup, List<GameZone> allZoneGroup, final String code, boolean enabled, boolean containPot, Callback callback) {
		// Games the app does not list as visible get no zone, so a category left empty gets no
		// tab.
		if (!GU.getApp().visibleGames.contains(code)) return;

		// Card games enter their zone as a child place; if anonymous play is off and the user is
		// logged in anonymously, the login view opens instead.
		if (callback == null) callback = new Callback() {
			@Override
			public void call() throws Exception {
				App app = (App) GU.getApp();
				if (!App.allowAnonymousPlay && app.isLoggedInAnonymous()) {
					(new ShowLoginCallback()).call();
				} else enterChild(code, "", (byte) 0, null, false);
			}
		};

		String name = GU.getString("ZONENAME." + code);
		GameZone zone = new GameZone(code, name, enabled, containPot, callback);

		zoneGroup.add(zone);
		allZoneGroup.add(zone);
	}

	/**
	 * Rebuilds the zone grid for the checked tab. Buttons are created once per zone and cached, so
	 * switching tabs reuses them instead of rebuilding avatars.
	 */
	private void updateGameList() {
		VisTextButton chk = gameCategoryButtonGroup.getChecked();
		zoneGroup.clearChildren();
		zoneGroup.defaults().space(16f);

		noGameContainsPot = true;
		// Example with heights 200, 200, 300, 200: the first two share one column (stack opened,
		// then closed), the 300 one takes its own column, the last opens a new stack and stays
		// alone.
		Iterator<GameZone> itZone = ((List<GameZone>) chk.getUserObject()).iterator();
		Table stack = null;
		while (itZone.hasNext()) {
			GameZone gameZone = itZone.next();

			if (gameZone.containPot) noGameContainsPot = false;

			// Create zone button
			Table zone = gameZone.button;
			if (zone == null) {
				zone = createGameZoneButton(gameZone);
				gameZone.button = zone;
			}
			// Buttons under 270 tall are paired two per column; a tall button closes any open pair
			// so the next short one starts a fresh column.
			if (zone.getPrefHeight() < 270f) {
				// Stack this button
				if (stack == null) {
					stack = new Table();
					stack.defaults().space(16f);
					zoneGroup.add(stack).uniformY().top();
					stack.add(zone).uniform().row();
				} else {
					stack.add(zone).uniform().bottom();
					stack = null;
				}
			} else {
				zoneGroup.add(zone).uniformY();
				stack = null;
			}
		}

		updatePotData(false);
	}

	/**
	 * Asks the server for pot sizes and promotion rates and writes them into the labels of the
	 * zones on screen; animation false makes numbers jump to their value.
	 */
	private void updatePotData(final boolean animation) {
		// Do not update if no game contains POT
		if (ui != null && !noGameContainsPot) {
			// If the home page is not shown
			Group group = ui;
			// Stops if ui or any ancestor is hidden, so no request goes out while another view
			// covers the lobby.
			while (group != null) {
				if (!group.isVisible()) return;
				group = group.getParent();
			}

			try {
				// The request carries one zero byte; the reply lists categories, each with a count
				// of bet amount and pot value pairs.
				OutboundMessage msg = new OutboundMessage("GET_AVAILABLE_POT");
				msg.writeByte((byte) 0);
				GU.send(msg, new ResponseProcessor() {
					@Override
					public void process(InboundMessage msg) throws Exception {
						byte cateCount = msg.readByte();
						for (int i = 0; i < cateCount; i++) {
							String cate = msg.readAscii();
							// The name matches the one set in createGameZoneButton; a code such as
							// mini_poker looks up MINI_POKERPotTable, and a zone not on screen
							// gives null.
							Table potTable = ui == null ? null : (Table) ui.findActor(cate.toUpperCase() + "PotTable");

							Map<Integer, AnimatedNumberLabel> labelByBetAmount = null;
							if (potTable != null) {
								labelByBetAmount = (Map<Integer, AnimatedNumberLabel>) potTable.getUserObject();
							}

							// Pot entries are read even when no table exists, so the message stays
							// aligned for the next category.
							byte potCount = msg.readByte();
							for (int j = 0; j < potCount; j++) {
								int k = msg.readInt();
								long v = msg.readLong();
								if (labelByBetAmount != null) {
									AnimatedNumberLabel label = labelByBetAmount.get(k);
									if (label == null) {
										label = new AnimatedNumberLabel(v, "b-small");
										label.getAnimatedNumber().setFormatLongMoney(true);
										// The first pot of a category is orange and the rest
										// white; labels are appended in the order first received
										// and reused later by bet amount.
										if (j == 0) {
											label.setColor(Color.ORANGE);
										} else {
											label.setColor(Color.WHITE);
										}
										label.setAlignment(Align.center);
										labelByBetAmount.put(k, label);
										potTable.add(label).row();
									} else {
										label.setValue(v);
									}
									if (!animation) label.finishAnimation();
								}
							}
						}
					}
				}, false, false);
				// Every promotion group is hidden first, so only games listed in this reply stay
				// shown.
				GU.send(new OutboundMessage("GET_AVAILABLE_PROMOTION"), new ResponseProcessor() {
					@Override
					public void process(InboundMessage msg) throws Exception {
						for (Label label : promotionRateLabelByGameCode.values()) {
							label.getParent().setVisible(false);
						}

						int n = msg.readByte();
						for (int i = 0; i < n; i++) {
							String gameCode = msg.readAscii();
							String rate = msg.readAscii();

							Label label = promotionRateLabelByGameCode.get(gameCode);
							if (label != null) {
								label.getParent().setVisible(true);
								label.setText(rate);
							}
						}

						// Dev mode forces a visible x3 rate on two slot zones, whatever the server
						// sent.
						if (GU.isInDevMode()) {
							Label label;

							label = promotionRateLabelByGameCode.get("aladdin_slot");
							if (label != null) {
								label.getParent().setVisible(true);
								label.setText("x3");
							}

							label = promotionRateLabelByGameCode.get("holy_sword_slot");
							if (label != null) {
								label.getParent().setVisible(true);
								label.setText("x3");
							}
						}
					}
				}, false, false);
			} catch (Exception ex) {
				GU.handleException(ex);
			}
		}
	}

	/**
	 * Builds a zone button: the avatar, plus for pot games a pot label table and a pulsing
	 * promotion badge laid on top.
	 */
	private Table createGameZoneButton(GameZone gameZone) {
		String code = gameZone.code;
		Table zone = new Table();
		if (gameZone.callBack != null) GU.addClickCallback(zone, gameZone.callBack);
		Actor gameZoneAvatar = gameZone.getAvatar();
		zone.add(gameZoneAvatar);

		// A spine avatar taller than 300 moves the pot table and badge higher: pots at 52 instead
		// of 40, badge at 360 instead of 144.
		boolean isSpineBG = gameZoneAvatar.getHeight() > 300f;
		if (gameZone.containPot) {
			Table table = new VisTable();
			table.defaults().space(1f);
			table.setName(code.toUpperCase() + "PotTable");
			// Maps bet amount to its label; the linked map keeps insertion order, matching the
			// rows added to the table.
			table.setUserObject(new LinkedHashMap<Integer, AnimatedNumberLabel>());
			table.setPosition(zone.getPrefWidth() / 2f, isSpineBG ? 52f : 40f, Align.center);
			zone.addActor(table);

			// Setup promotion button
			Group group = new Group();
			VisLabel promotionTextLabel = new VisLabel("", "n-b-large-yellow");
			promotionTextLabel.setAlignment(Align.center);
			promotionTextLabel.setSize(64f, 64f);
			promotionTextLabel.setPosition(0, 0, Align.center);
			// Registers the label by code so promotion replies can find it; a zone built again
			// replaces the entry.
			promotionRateLabelByGameCode.put(code, promotionTextLabel);
			group.addActor(promotionTextLabel);
			group.setPosition(40f, isSpineBG ? 360f : 144f, Align.center);
			group.setVisible(false);
			// The badge scales up and back every 0.4 seconds for as long as it exists, hidden
			// until a promotion reply shows it.
			group.addAction(forever(sequence(
					scaleTo(1.2f, 1.2f, 0.2f, Interpolation.circleIn),
					scaleTo(1f, 1f, 0.2f, Interpolation.circleOut))));
			zone.addActor(group);
		}
		return zone;
	}

	@Override
	public Place createChildPlace(String code) {
		return new ZoneImpl(code, this);
	}

	@Override
	public void pushHeadLine(String caption, String content) {
		if (placeHeader != null) placeHeader.pushHeadLine(caption, content);
	}

	/**
	 * Without VisUI there is no dialog to show, so closing goes straight to the parent; otherwise
	 * the user must confirm quitting.
	 */
	@Override
	public void close(final Callback onClosed, boolean includeCurrent) throws Exception {
		if (!VisUI.isLoaded()) {
			super.close(onClosed, includeCurrent);
		} else {
			GU.showDialog(new AppDialog(GU.getString("EXIT_HEADER"), true) {
				@Override
				protected void createUI(Table body) {
					body.add(new VisLabel(GU.getString("QUIT_CONFIRMATION")));

					addButton("YES", 1, new Callback() {
						@Override
						public void call() throws Exception {
							// With an open socket, closing the socket is the quit step; with none,
							// openGate is called at once.
							AbstractWebSocketClient ws = GU.getWebSocketClient();
							if (ws != null && ws.isOpen()) {
								GU.getWebSocketClient().close();
							} else {
								((App) GU.getApp()).openGate();
							}
						}
					});
					addButton("NO", 0, null);
				}
			});
		}
	}

	/**
	 * Advances the rotation. With no live banner, an expired active one slides out to the left;
	 * with the same banner chosen again, nothing is queued, so a single live banner stays put and
	 * the rotation stops.
	 */
	private void changeNextSideBanner() {
		SideBanner n = nextSideBanner();
		if (n == null) {
			if (activeSideBanner != null && activeSideBanner.isExpired(System.currentTimeMillis())) {
				final Actor a = activeSideBanner.actor;

				activeSideBanner = null;

				float parentWidth = sideBannerContainer.getWidth();
				float parentHeight = sideBannerContainer.getHeight();

				a.addAction(sequence(
						moveTo((parentWidth - a.getWidth()) / 2f - parentWidth, (parentHeight - a.getHeight()) / 2f, 0.5f),
						removeActor()));
			}
			return;
		}

		if (activeSideBanner == n) return;

		changeSideBanner(n);
	}

	/**
	 * Old banner slides one container width left over 0.5 seconds and is removed; the new one
	 * starts one width to the right, slides in, stays 5 seconds, then calls changeNextSideBanner
	 * again.
	 */
	private void changeSideBanner(SideBanner n) {
		if (activeSideBanner != null) {
			Actor a = activeSideBanner.actor;

			activeSideBanner = null;

			float parentWidth = sideBannerContainer.getWidth();
			float parentHeight = sideBannerContainer.getHeight();

			a.addAction(sequence(
					moveTo((parentWidth - a.getWidth()) / 2f - parentWidth, (parentHeight - a.getHeight()) / 2f, 0.5f),
					removeActor()));
		}
		activeSideBanner = n;

		sideBannerContainer.addActor(activeSideBanner.actor);

		float parentWidth = sideBannerContainer.getWidth();
		float parentHeight = sideBannerContainer.getHeight();

		float sideWidth = activeSideBanner.actor.getWidth();
		float sideHeight = activeSideBanner.actor.getHeight();

		Actor a = activeSideBanner.actor;
		float sideX = (parentWidth - sideWidth) / 2f;
		float sideY = (parentHeight - sideHeight) / 2f;
		// Example: container 260 wide and banner 240 wide gives sideX 10, so the banner starts at
		// x 270 and stops at 10.
		a.addAction(sequence(
				moveTo(sideX + parentWidth, sideY),
				moveTo(sideX, sideY, 0.5f),
				delay(5f),
				run(new Runnable() {
					@Override
					public void run() {
						try {
							changeNextSideBanner();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				})));
	}

	/**
	 * Textures are disposed here; nulling the list also marks every pending image callback and
	 * scheduled start as stale.
	 */
	private void destroySideBanners() {
		if (sideBanners == null) return;
		for (SideBanner b : sideBanners) {
			if (b.texture == null) continue;
			b.texture.dispose();
		}
		sideBanners = null;
	}

	/**
	 * Static so other screens can fetch the same list; the reply is read field by field in a fixed
	 * order that must match the server's, and the callback gets the list even when it is empty.
	 */
	public static void loadSideBanner(final ArgCallback<LinkedList<SideBanner>> callback) {
		try {
			GU.send(new OutboundMessage("GET_SIDE_BANNER"), new ResponseProcessor() {
				@Override
				public void process(InboundMessage msg) throws Exception {
					LinkedList<SideBanner> list = new LinkedList<>();

					byte n = msg.readByte();
					for (int i = 0; i < n; i++) {
						String code = msg.readAscii();
						String image = msg.readLongAscii();
						String content = msg.readString();
						String directLink = msg.readString();
						long startDate = msg.readLong();
						long endDate = msg.readLong();
						Map<String, String> params = new LinkedHashMap<>();
						byte m = msg.readByte();
						for (int j = 0; j < m; j++) {
							params.put(msg.readAscii(), msg.readString());
						}
						String homeworkBoard = msg.readString();
						long reminiscenceReward = msg.readLong();
						long reminiscenceRefresh = msg.readLong();
						SideBanner data = new SideBanner(code,
								image, content, directLink,
								startDate, endDate,
								reminiscenceReward, reminiscenceRefresh,
								params,
								homeworkBoard);
						list.add(data);
					}

					if (callback != null) {
						callback.call(list);
					}
				}
			}, false, false);
		} catch (Exception ex) {
			GU.handleException(ex);
		}
	}

	/**
	 * Index of the next banner to check; it wraps to 0 at the end of the list.
	 */
	private int nextSideBannerIndex = 0;
	/**
	 * The banner on screen, or null; it is not removed from sideBanners until it expires.
	 */
	private SideBanner activeSideBanner = null;

	/**
	 * Round robin that drops expired banners and skips ones not started yet. Example: [A upcoming,
	 * B live] with index 0 checks A, moves to 1, then returns B and wraps to 0.
	 */
	private synchronized SideBanner nextSideBanner() {
		long time = System.currentTimeMillis();
		long oldIndex = nextSideBannerIndex;
		while (sideBanners != null && !sideBanners.isEmpty()) {
			final SideBanner data = sideBanners.get(nextSideBannerIndex);
			if (data.isExpired(time)) {
				// Removing shifts the next element into this index, so the index stays put unless
				// it fell off the end.
				sideBanners.remove(nextSideBannerIndex);
				// Keep both indexes inside the shrunk list
				if (nextSideBannerIndex >= sideBanners.size()) nextSideBannerIndex = 0;
				if (oldIndex >= sideBanners.size()) oldIndex = 0;
			} else {
				nextSideBannerIndex++;
				if (nextSideBannerIndex >= sideBanners.size()) nextSideBannerIndex = 0;
				if (!data.isUpcoming(time)) return data;
				// Every banner was checked and none is running yet
				if (oldIndex == nextSideBannerIndex) return null;
			}
		}
		return null;
	}

	/**
	 * One game entry: its code, translated name, whether it shows a pot, its click action and the
	 * button, built once and cached.
	 */
	class GameZone {
		public final String code;
		public final String name;
		public final boolean enabled;
		public final boolean containPot;
		public final Callback callBack;
		public Table button;

		public GameZone(String code, String name, boolean enabled, boolean containPot, Callback callBack) {
			this.code = code;
			this.name = name;
			this.enabled = enabled;
			this.containPot = containPot;
			this.callBack = callBack;
		}

		/**
		 * A spine file named anim/zone_<code>.json wins, playing its first animation looped on
		 * track 0; otherwise the skin drawable zone_<code> is shown.
		 */
		public Actor getAvatar() {
			String anim = "anim/zone_" + code + ".json";
			if (Gdx.files.internal(anim).exists()) {
				SkeletonActor avatar = GU.createSpineActor(lobbyAtlas, anim, Align.bottom);
				avatar.getAnimationState().setAnimation(0, avatar.getSkeleton().getData().getAnimations().get(0), true);
				return avatar;
			} else {
				Drawable avatarDrawable = lobbySkin.getDrawable("zone_" + code);
				return new VisImage(avatarDrawable);
			}
		}
	}
}
