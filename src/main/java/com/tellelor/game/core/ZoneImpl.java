/*
 * Game-zone lobby screen: opening it picks a game-specific table builder, and its UI shows a chat
 * panel, a grid of bet-amount buttons and a top-score ranking, with a room selector underneath.
 * The checked room button is the shared state, since its index chooses the room id and currency
 * that drive bet-button enabling, quick play and the leaderboard request. Clicking a table asks
 * the server for its players and attributes and opens a dialog to play or watch. createUI must run
 * before layoutUI, which sizes and attaches the body table that createUI builds.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.Artist;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ShowProfileCallback;
import com.tellelor.game.callback.ShowRechargeCallback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.ChatBox;
import com.tellelor.game.ui.ClipPane;
import com.tellelor.game.ui.PlaceHeader;
import com.tellelor.game.ui.PlayerImpl;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.LinkedHashMap;
import java.util.Map;

public class ZoneImpl extends Zone {
	private PlaceHeader placeHeader;
	private ButtonGroup<VisTextButton> roomButtonGroup;
	private Table betAmtContainer, topScorePlayerContainer;
	private Table body;
	/**
	 * Number of table-detail dialogs counted as open; incremented before each request and
	 * decremented when a dialog is removed.
	 */
	private int tableCount;

	public ZoneImpl(String id, Place prevPlace) {
		super(id, prevPlace);
		skipRoomSelection = false;
	}

	@Override
	protected void doOpen(String transition, final Callback callback, boolean firstTime) throws Exception {
		// The builder is chosen only inside the callback handed to fillBetAmt, so the superclass
		// open runs with tb already set; an id matching no case leaves tb as it was.
		fillBetAmt(new Callback() {
			@Override
			public void call() throws Exception {
				switch(getId()) {
				case "klaklouk": tb = new com.tellelor.game.core.klaklouk.TableBuilder(ZoneImpl.this); break;
				case "0": case "0_solo": tb = new com.tellelor.game.core.playingcard.phom.TableBuilder(ZoneImpl.this); break;
				case "1": case "1_solo": tb = new com.tellelor.game.core.playingcard.tienlen.TableBuilder(ZoneImpl.this); break;
				case "lieng": tb = new com.tellelor.game.core.playingcard.lieng.TableBuilder(ZoneImpl.this); break;
				case "sam": tb = new com.tellelor.game.core.playingcard.sam.TableBuilder(ZoneImpl.this); break;
				case "sesku": tb = new com.tellelor.game.core.sesku.TableBuilder(ZoneImpl.this); break;
				case "maubinh": tb = new com.tellelor.game.core.playingcard.maubinh.TableBuilder(ZoneImpl.this); break;
				case "poker": tb = new com.tellelor.game.core.playingcard.poker.TableBuilder(ZoneImpl.this); break;
				case "chuong": tb = new com.tellelor.game.core.playingcard.chuong.TableBuilder(ZoneImpl.this); break;
				}
				ZoneImpl.super.doOpen(transition, callback, firstTime);
			}
		});
	}

	@Override
	public void showTableDialog(final String id, final short index, final boolean needPassword, final String passwordTitle, final String dialogTitle) throws Exception {
		// at most 5 table dialogs may be open at the same time
		if (tableCount >= 5) return;
		// Counted before the server replies, so rapid repeated clicks still stop at the limit.
		tableCount++;
		OutboundMessage request = new OutboundMessage("GET_TABLE_DATA");
		// Request key has the form "Lobby.<zoneId>.<tableId>.<index>".
		request.writeAscii("Lobby." + getId() + "." + id + "." + index);
		GU.send(request, new ResponseProcessor() {
			@Override
			public void process(InboundMessage response) throws Exception {
				VisTable playerTable = new VisTable();
				playerTable.defaults().space(8);
				// Fields are read in the exact order the server writes them; currPlayerUid is
				// compared to each uid to flag the current player's entry.
				long currPlayerUid = response.readLong();
				byte nPlayers = response.readByte();
				// j counts buttons in the current row; with 7 players the rows hold 3, 3 and 1.
				int j = 0;
				for (int i = 0; i < nPlayers; i++) {
					long uid = response.readLong();
					String name = response.readString();
					response.readAscii();
					short level = response.readShort();
					long chips = response.readLong();
					long stars = response.readLong();
					long bet = response.readLong();
					byte avatar = response.readByte();
					PlayerImpl player = new PlayerImpl(uid, name, true, level, bet, avatar, chips, stars, currPlayerUid == uid);
					VisButton button = new VisButton("btn_player");
					GU.addClickCallback(button, new ShowProfileCallback(uid, getId()));
					button.add(player);
					if (j >= 3) {
						playerTable.row(); j = 0;
					}
					// Top padding is lowered and bottom padding raised by the same textHeight, so
					// vertical padding still totals 24 while the content shifts upward.
					button.pad(-PlayerImpl.textHeight + 12, 24, PlayerImpl.textHeight + 12, 24);
					playerTable.add(button); j++;
				}
				playerTable.pack();

				// Attributes keep server order through the LinkedHashMap, which fixes the order
				// their icons appear in.
				int nAttrs = response.readByte();
				final Map<String, String> attrs = new LinkedHashMap<String, String>();
				for (int i = 0; i < nAttrs; i++) {
					String key = response.readAscii();
					String value = response.readString();
					attrs.put(key, value);
				}
				byte type = response.readByte();
				byte betId = response.readByte();
				VisTable attrTable = new VisTable();
				attrTable.pad(12, 4, 12, 4);
				attrTable.defaults().space(12);
				attrTable.add().growX();
				// Bet amount comes from the zone's betAmounts list by the byte id the server sent,
				// not from the attribute map.
				addAttr(attrTable, "betAmt", StringUtil.formatMoney(betAmounts.get(betId).intValue()));
				for (Map.Entry<String, String> attr : attrs.entrySet()) {
					String key = attr.getKey();
					// These two keys are skipped for display, though they still go to enterTable
					// inside attrs.
					if (key.equals("entranceValue") || key.equals("formattedName")) continue;
					String value = attr.getValue();
					// The game-specific builder turns each attribute into text; a null or empty
					// description hides that attribute.
					String desc = tb.getAttrDesc(key, value);
					if (desc != null && !desc.isEmpty()) {
						addAttr(attrTable, key, desc);
					}
				}
				// Type 2 adds an extra public-table marker after the other attributes.
				if (type == 2) {
					addAttr(attrTable, "boxing", GU.getString("PUBLIC_TABLE"));
				}
				attrTable.add().growX();
				AppDialog dialog = new AppDialog(dialogTitle, true) {
					@Override
					protected void result(Object object) {
						// Handles button results delivered by object, entering as viewer only for
						// "ENTER_VIEW".
						if ("ENTER_PLAY".equals(object) || "ENTER_VIEW".equals(object)) {
							try {
								enterTable("ENTER_VIEW".equals(object), id, index, needPassword, passwordTitle, betId, type, attrs);
							} catch (Exception e) {
								GU.handleException(e);
							}
						}
					}
					@Override
					protected void createUI(Table container) {
						// Entry needs balance of at least rate times bet, in the player's own
						// currency: with rate 2 and bet 500 the play button appears only when 1000
						// or more is available.
						double rate = GU.getCPlayer().getEntranceRate();
						long balance;
						if (GU.getCPlayer().getCurrency() == 0) {
							balance = GU.getCPlayer().getChipAvailableBalance();
						} else {
							balance = GU.getCPlayer().getStarAvailableBalance();
						}
						if (balance >= rate * betAmounts.get(betId).intValue()) {
							addButton("ENTER_PLAY", 1, new Callback() {
								@Override
								public void call() throws Exception {
									enterTable(false, id, index, needPassword, passwordTitle, betId, type, attrs);
								}
							});
						}
						addButton("ENTER_VIEW", 1, new Callback() {
							@Override
							public void call() throws Exception {
								enterTable(true, id, index, needPassword, passwordTitle, betId, type, attrs);
							}
						});
						addButton("CANCEL", 0, null);
						container.add(attrTable).pad(-18).padBottom(12).growX().row();
						// Up to three players fit one row; more rows go into a scroll pane 208
						// high, as wide as the packed player grid.
						if (nPlayers <= 3) {
							container.add(playerTable);
						} else {
							container.add(new VisScrollPane(playerTable)).width(playerTable.getWidth()).height(208).align(Align.left);
						}
					}
					@Override
					public boolean remove() {
						boolean b = super.remove();
						// Frees a dialog slot whenever this dialog leaves the stage, whatever way
						// it was closed.
						tableCount--;
						return b;
					}
				};
				GU.showDialog(dialog);
			}
		}, true, true);
	}

	private Cell addAttr(Table table, String ic, String text) {
		// Any cell already present gets an empty cell added first, so entries are separated by a
		// spacing cell.
		if (table.getChildren().size > 0) table.add();
		return UI.addIconLabel(table, "ic_" + ic, text, -1);
	}

	@Override
	public Place createChildPlace(String id) {
		return new RoomImpl(id, this);
	}

	@Override
	public void pushHeadLine(String type, String s) {
		if (placeHeader != null) {
			placeHeader.pushHeadLine(type, s);
		}
	}

	@Override
	public void quickPlay(String roomId, byte betAmtId) throws Exception {
		// Currency is taken from the checked room button rather than from roomId.
		int roomIdx = roomButtonGroup.getCheckedIndex();
		byte currency = roomCurrencies.get(roomIdx).byteValue();
		long balance;
		CPlayer cPlayer = GU.getCPlayer();
		if (currency == 0) {
			balance = cPlayer.getChipAvailableBalance();
		} else {
			balance = cPlayer.getStarAvailableBalance();
		}
		// A negative betAmtId, as sent by the quick-play button, skips the balance check entirely.
		if (betAmtId >= 0) {
			// Required balance is truncated to a long: entranceRate 1.5 on a bet of 1001 gives
			// 1501, and a balance of 1200 shows the recharge alert and returns without playing.
			long bal = (long)(entranceRate * betAmounts.get(betAmtId).intValue());
			if (balance < bal) {
				GU.showDialog(new AppDialog(GU.getString("ALERT"), true) {
					@Override
					protected void createUI(Table container) {
						addButton("RECHARGE", 1, new ShowRechargeCallback(null));
						// Fills the $amount$ and $currency$ placeholders of the localized alert
						// text.
						String s = StringUtil.replaceAll(GU.getString("OUT_OF_MONEY_ALERT"), "$amount$", StringUtil.formatMoney(bal));
						s = StringUtil.replaceAll(s, "$currency$", GU.getString("MONEY_UNIT." + currency));
						Artist.addDialogMessage(container, s, "default");
					}
				});
				return;
			}
		} 
		super.quickPlay(roomId, betAmtId);
	}

	@Override
	public void createUI() throws Exception {
		super.createUI();
		// Header is inserted at child index 0 so it draws beneath later UI actors.
		placeHeader = new PlaceHeader("*,Zone,Lobby." + getId());
		ui.addActorAt(0, placeHeader);
		chatBox = new ChatBox(getChatChannel());
		((ChatBox)chatBox).setBackground((Drawable)null);
		betAmtContainer = new VisTable();
		topScorePlayerContainer = new Table().pad(8);
		// One toggle button per room name; ButtonGroup keeps exactly one checked by default, which
		// getCheckedIndex relies on.
		VisTextButton[] buttons = new VisTextButton[roomNames.size()];
		roomButtonGroup = new ButtonGroup<>();
		Callback updateBetAmounts = new Callback() {
			@Override
			public void call() throws Exception {
				// Runs on every room click and once at startup, rebuilding the bet grid and
				// leaderboard for the newly checked room.
				int roomIdx = roomButtonGroup.getCheckedIndex();
				{ 
					// Saving the index lets the same room be preselected next time createUI runs.
					Preferences prefs = Gdx.app.getPreferences("zone");
					prefs.putInteger("roomIndex", roomIdx);
					prefs.flush();
				}
				String roomId = roomIds.get(roomIdx);
				byte currency = roomCurrencies.get(roomIdx).byteValue();
				VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
				style.up = GU.getDrawable("btn_zone_bet_amt");
				style.font = GU.getFont("b-large");
				betAmtContainer.clear();
				betAmtContainer.pad(12, 12, 12, 12);
				CPlayer cPlayer = GU.getCPlayer();
				double rate = cPlayer.getEntranceRate();
				// Currency 0 means chips; any other value uses stars.
				long balance = currency == 0 ? cPlayer.getChipAvailableBalance() : cPlayer.getStarAvailableBalance();
				for (byte index = 0; index < betAmounts.size(); index++) {
					// Starts a new row every three buttons: index 3 and index 6 each begin a row.
					if (index > 0 && index % 3 == 0) betAmtContainer.row();
					VisTextButton button = new VisTextButton(StringUtil.formatShortMoney(betAmounts.get(index).intValue()), style);
					button.getLabel().setColor(new Color(0xfdff33ff));
					// Copied to a final byte so each button's callback keeps its own index.
					final byte betAmtId = index;
					GU.addClickCallback(button, new Callback() {
						@Override
						public void call() throws Exception {
					    	quickPlay(roomId, betAmtId);
						}
					});
					Image coin = new VisImage("ic_currency_" + cPlayer.getCurrency());
					// Coin icon sits 32 px from the left edge, vertically centered, and the left
					// padding reserves its width plus 32 so the label does not overlap it.
					coin.setPosition(32, style.up.getMinHeight() / 2, Align.left);
					button.padLeft(coin.getDrawable().getMinWidth() + 32).padRight(32);
					button.addActor(coin);
					// Unaffordable amounts are both styled disabled and made untouchable, so
					// clicks never reach quickPlay.
					if (balance < (rate * betAmounts.get(index).intValue())) {
						button.setDisabled(true);
						button.setTouchable(Touchable.disabled);
					}
					betAmtContainer.add(button).expand();
				}
				loadTopScorePlayers(currency);
			}
		};
		for (int i = 0; i < roomNames.size(); i++) {
			buttons[i] = new VisTextButton(roomNames.get(i).toUpperCase(), "btn_yellow");
			roomButtonGroup.add(buttons[i]);
			GU.addClickCallback(buttons[i], updateBetAmounts);
		}
		if (roomNames.size() > 0) {
			// A stored index past the current room count, such as 5 when there are 3 rooms, falls
			// back to the first room.
			int roomIdx = Gdx.app.getPreferences("zone").getInteger("roomIndex", 0);
			if (roomIdx >= roomNames.size()) roomIdx = 0;
			buttons[roomIdx].setChecked(true);
		}
		// Called directly because setChecked does not fire the click callback, and the grid must
		// be filled before the panels wrap it.
		updateBetAmounts.call();
		Drawable background = GU.getDrawable("zone_side_bg");
		Table chatPanel = createContainer(background, new VisImage("ic_chat"), null, "CHAT", "medium-sr", 52, 4, (Actor) chatBox);
		chatPanel.pad(8);
		Table betPanel = createContainer(null, null, null, "ZONENAME." + getCurrentGameId(), "large-sr-yellow", 52, 4, betAmtContainer);
		betPanel.pad(8);
		Table rankPanel = createContainer(background, new VisImage("ic_rank"), null, "RANK", "medium-sr", 52, 4, new ScrollPane(topScorePlayerContainer.top()));
		rankPanel.pad(8);
		
		body = new VisTable().pad(32);
		body.defaults().space(16);
		// uniformX gives the chat and right columns equal widths between 300 and 440, while the
		// bet panel in the middle grows up to 800.
		body.add(chatPanel).uniformX().minWidth(300).maxWidth(440).grow();
		body.add(betPanel).growX().maxWidth(800);
		Table rightBar = new Table();
		rightBar.add(rankPanel).grow().row();
		for (VisTextButton b : buttons) rightBar.add(b).padTop(8).growX().row();
		body.add(rightBar).uniformX().minWidth(300).maxWidth(440).grow();
		body.pack();
		Actor quickPlayButton = UI.createTextButton(GU.getString("QUICK_PLAY"), "btn_yellow_big", new Callback() {
			@Override
			public void call() throws Exception {
				int roomIdx = roomButtonGroup.getCheckedIndex();
				String roomId = roomIds.get(roomIdx);
				quickPlay(roomId, (byte) -1);
			}
		});
		// Added after body.pack, so the button is laid out on the next layout pass.
		rightBar.add(quickPlayButton).padTop(16);
	}

	@Override
	protected void layoutUI(boolean initial) {
		if (placeHeader != null) {
			placeHeader.setPosition(0, GU.clientHeight());
			placeHeader.layoutUI();
		}
	
		// 150 px of height is left for the header above the body.
		float height = GU.clientHeight() - 150;
		body.setSize(GU.clientWidth(), height);
		body.setPosition(0, 0);
		// Adding the body again on each layout moves it to the end of the children, drawing it on
		// top.
		getUI().addActor(body);
		// The chat box is shown inside the side panel, so the separate chat button is taken off
		// the screen.
		chatButton.remove();
	}

	/**
	 * Builds a panel with a three-cell header (left icon, centered label, right icon) above
	 * content that fills the rest.
	 */
	private Table createContainer(Drawable background, Image leftIcon, Image rightIcon, String key, String labelStyle, float headerHeight, float headerPadTop, Actor content) {
		Table table = new Table().background(background);
		Table header = new Table(); 
		table.add(header).growX().height(headerHeight).padTop(headerPadTop).row();
		Cell leftCell = header.add();
		Cell centerCell = header.add().expandX();
		Cell rightCell = header.add();
		if (leftIcon != null) {
			Drawable icon = leftIcon.getDrawable();
			leftCell.setActor(leftIcon).padLeft(12).size(icon.getMinWidth(), icon.getMinHeight());
			// With only a left icon, the right cell is given the same size so the label stays
			// centered.
			rightCell.padRight(12).size(icon.getMinWidth(), icon.getMinHeight());
		}
		if (rightIcon != null) {
			Drawable icon = rightIcon.getDrawable();
			rightCell.setActor(rightIcon).padRight(12).size(icon.getMinWidth(), icon.getMinHeight());
		}
		// A null or empty key leaves the header without a label.
		if (key != null && !key.isEmpty()) {
			VisLabel label = new VisLabel(GU.getString(key), labelStyle);
			centerCell.setActor(label);
		}
		table.add(content).grow();
		return table;
	}

	public void loadTopScorePlayers(byte currency) throws Exception {
		OutboundMessage msg = new OutboundMessage("TOP_SCORE_PLAYER");
		msg.writeAscii(getId());
		msg.writeByte(currency);
		GU.send(msg, new ResponseProcessor() {
			@Override
			public void process(InboundMessage response) throws Exception {
				// Cleared only when the reply arrives, so switching rooms replaces rather than
				// appends ranks.
				topScorePlayerContainer.clear();
				byte count = response.readByte();
				for (int i = 0; i < count; i++) {
					long uid = response.readLong();
					String name = response.readString();
					short avatar = response.readShort();
					long chips = response.readLong();
					addTopScorePlayer(topScorePlayerContainer, i + 1, uid, name, avatar, chips);
				}
				// A final growing cell pushes the rows to the top of the scroll pane.
				topScorePlayerContainer.add().growY();
			}
		}, true, true);
	}

	private void addTopScorePlayer(Table parent, int rank, long uid, String name, int avatar, long chips) {
		VisTable table = new VisTable();
		VisLabel playerNameLabel = new VisLabel(name, "b-medium");
		table.add(new ClipPane(playerNameLabel)).growX().row();
		table.add(new VisLabel(StringUtil.formatMoney(chips), "b-medium", new Color(0xff9900ff))).growX();
		Actor rankCell;
		// Ranks 1 to 3 use medal images; later ranks show a text label.
		if (rank < 4) {
			rankCell = new Image(GU.getDrawable("rank_" + rank));
		} else {
			// Ranks below 10 are zero-padded: rank 7 shows "07." and rank 12 shows "12.".
			VisLabel rankLabel = new VisLabel((rank < 10 ? "0" : "") + rank + ".", "small"); rankLabel.setAlignment(Align.center);
			rankCell = rankLabel;
		}
		parent.add(rankCell);
		parent.add(UI.createAvatarImage(avatar)).size(48).pad(8);
		parent.add(table).growX().row();
	}

}
