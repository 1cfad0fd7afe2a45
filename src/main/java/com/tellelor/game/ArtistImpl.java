/*
 * Concrete scene2d/VisUI implementation of the artist contract, wiring dialogs, place screens,
 * game-table replay controls and side-bet message handlers. Places get a background image,
 * exit/chat/menu buttons and, for game tables, name/bet/status labels in createPlaceUI.
 * layoutPlace then positions these against the client size, so it requires createPlaceUI and a
 * background image first. Transient table actors such as the match countdown and replay buttons
 * are kept in the table's data map under string keys. Later calls look them up there to move,
 * update or remove them. Textures loaded for backgrounds are disposed by the matching destroy
 * methods.
 */
package com.tellelor.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ExitCallback;
import com.tellelor.game.callback.InviteCallback;
import com.tellelor.game.callback.KickCallback;
import com.tellelor.game.callback.MenuCallback;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.core.MatchStartCountdown;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.RequestHandler;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.ChatBox;
import com.tellelor.game.ui.ExclusiveDialog;
import com.tellelor.game.ui.IChatBox;
import com.tellelor.game.ui.NakedDialog;
import com.tellelor.game.ui.TableChatBox;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class ArtistImpl implements Artist.IArtist {
	@Override
	public void processAppDialog(AppDialog target, boolean canExit, boolean modal) {
		UI.applyDialog(target, false, canExit, modal);
	}
	
	/**
	 * Adds a button to the dialog's button row and registers it under its name key. A type of 1
	 * gives the positive style, 2 the blue style, and any other value, including 0 or negatives,
	 * the negative style. A positive minWidth fixes the cell width exactly, while 0 or less only
	 * enforces UI.CONTROL_WIDTH as a minimum. The callback is stored under the same name key as
	 * the button; with a null callback, only the button is registered.
	 */
	@Override
	public void addAppDialogButton(AppDialog dialog, String name, int type, int minWidth,
			Callback callback) {
		String buttonStyle;
		switch (type) {
		case 1:
			buttonStyle = "btn_positive";
			break;
		case 2:
			buttonStyle = "btn_blue";
			break;
		default:
			buttonStyle = "btn_negative";
			break;
		}
		VisTextButton button = new VisTextButton(GU.getString(name), buttonStyle);
		Cell<VisTextButton> cell = dialog.getButtonsTable().add(button).height(UI.CONTROL_HEIGHT);
		if (minWidth > 0) {
			cell.width(minWidth);
		} else {
			cell.minWidth(UI.CONTROL_WIDTH);
		}
		dialog.setObject(button, name);
		if (callback != null) {
			dialog.addCallback(name, callback);
		}
		// Applied on every call, so repeated calls leave the same 16-pixel top padding rather than
		// accumulating it.
		dialog.getButtonsTable().padTop(16);
	}
	
	@Override
	public Image createExclusiveDialogBgImage(ExclusiveDialog dialog) {
		// Loads a fresh texture on each call; it stays in use until destroyExclusiveDialogBgImage
		// disposes it, so every create must be matched by a destroy.
		Texture texture = App.loadInternalTexture("bg", "jpg");
		Image image = new Image(texture);
		image.setOrigin(Align.center);
		return image;
	}
	
	@Override
	public void destroyExclusiveDialogBgImage(ExclusiveDialog dialog) {
		// The null check lets destroy run twice, or before any image was made, without error;
		// clearing the field afterward keeps a second call from disposing again.
		if (dialog.bgImage == null) {
			return;
		}
		// Image(Texture) wraps the texture in a TextureRegionDrawable, which is why this cast
		// holds for images made by the create method.
		TextureRegionDrawable drawable = (TextureRegionDrawable) dialog.bgImage.getDrawable();
		drawable.getRegion().getTexture().dispose();
		dialog.bgImage = null;
	}

	@Override
	public Button createExclusiveDialogExitButton(ExclusiveDialog dialog) {
		return new VisImageButton(GU.getDrawable("ic_back"));
	}
	
	@Override
	public void layoutExclusiveDialog(ExclusiveDialog dialog) {
		// In portrait mode the background is turned -90 degrees about its centred origin, which is
		// why the origin was set to Align.center at creation. It is then centred on the client
		// area.
		dialog.bgImage.setRotation(GU.landscapeMode() ? 0 : -90);
		dialog.bgImage.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
		// Puts the exit button's centre 48 pixels from the left and top edges.
		dialog.exitButton.setPosition(48, GU.clientHeight() - 48, Align.center);

	}
	
	@Override
	public void finishLayoutExclusiveDialog(ExclusiveDialog dialog) {
	}

	@Override
	public void layoutNakedDialog(NakedDialog dialog) {
	}
	
	@Override
	public void finishLayoutNakedDialog(NakedDialog dialog) {
	}

	/**
	 * Same loading as the exclusive dialog background: a new texture per place that only
	 * destroyPlaceBgImage releases.
	 */
	@Override
	public Image createPlaceBgImage(Place place) {
		Texture texture = App.loadInternalTexture("bg", "jpg");
		Image image = new Image(texture);
		image.setOrigin(Align.center);
		return image;
	}

	@Override
	public void destroyPlaceBgImage(Place place) {
		if (place.bgImage == null) {
			return;
		}
		// Disposes the underlying texture, not just the actor. Any other image sharing this
		// texture would lose it too.
		TextureRegionDrawable drawable = (TextureRegionDrawable) place.bgImage.getDrawable();
		drawable.getRegion().getTexture().dispose();
		place.bgImage = null;
	}

	@Override
	public IChatBox createPlaceChatBox(final Place place, byte channel) throws Exception {
		// Game tables get the table-specific chat box; every other place gets the plain one. Both
		// receive the same channel.
		if (place instanceof AbstractGameTable) {
			return new TableChatBox(channel);
		} else {
			return new ChatBox(channel);
		}
	}
	
	@Override
	public void createPlaceUI(final Place place) {
		place.exitButton = UI.createImageButton("ic_back", new ExitCallback());

		place.menuButton = UI.createImageButton("ic_menu", new MenuCallback());
		
		// Opening chat clears the unread counter before refreshing its display, so the tip
		// reflects zero once the box is shown.
		place.chatButton = UI.createImageButton("ic_chat", new Callback() {			
			@Override
			public void call() throws Exception {
				place.showChatBox();
				place.chatUnreadCount = 0;
				place.updateChatUnreadCount();
			}
		});

		// The tip starts hidden, and later count updates decide when it appears.
		UI.addButtonTip(place.chatButton, "chatUnreadCount", "").setVisible(false);
		place.ui = new Group();
		// Game tables keep references to their three labels so layoutPlace and other table code
		// can position and fill them. The labels are added before the buttons, so the buttons draw
		// on top of them.
		if (place instanceof AbstractGameTable) {
			VisLabel statusLabel = new VisLabel("", "small");
			statusLabel.setSize(360, 32);
			statusLabel.setTouchable(Touchable.disabled);
			
			VisLabel nameLabel = new VisLabel("", "b-medium");
			VisLabel betLabel = new VisLabel("", "b-medium");
			betLabel.setColor(new Color(0xFF9900FF));
			
			AbstractGameTable gameTable = (AbstractGameTable) place;
			gameTable.tableStatusLabel = statusLabel;
			gameTable.tableNameLabel = nameLabel;
			gameTable.tableBetAmountLabel = betLabel;

			place.ui.addActor(statusLabel);
			place.ui.addActor(nameLabel);
			place.ui.addActor(betLabel);
			place.ui.addActor(place.exitButton);
			place.ui.addActor(place.chatButton);
			place.ui.addActor(place.menuButton);
		} else {
			place.ui.addActor(place.exitButton);
			place.ui.addActor(place.chatButton);
			place.ui.addActor(place.menuButton);
		}
	}

	@Override
	public void layoutPlace(Place place) {
		// Needs bgImage, exitButton, menuButton and chatButton to be set already (by createPlaceUI
		// and the background creator); otherwise this throws. The buttons are laid out right to
		// left along the top edge: the menu is 48 pixels in, and the chat button is 96 pixels
		// further left.
		place.bgImage.setRotation(GU.landscapeMode() ? 0 : -90);
		place.bgImage.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
		place.exitButton.setPosition(48, GU.clientHeight() - 48, Align.center);
		place.menuButton.setPosition(GU.clientWidth() - 48, GU.clientHeight() - 48, Align.center);
		place.chatButton.setPosition(GU.clientWidth() - 48 - 96, GU.clientHeight() - 48, Align.center);
		if (place instanceof AbstractGameTable) {
			AbstractGameTable gameTable = (AbstractGameTable) place;
			// The countdown sits 32 pixels above the centre here, while showMatchCountdown first
			// places it exactly at the centre. A later layout moves it up.
			Actor matchCountdown = (Actor) gameTable.data.get("matchCountdown");
			if (matchCountdown != null) {
				matchCountdown.setPosition(GU.clientHW(), GU.clientHH() + 32, Align.center);
			}

			// The name and bet labels start 16 pixels right of the exit button. The name's bottom
			// edge is 12 above the button's vertical middle, and the bet's top edge is 12 below
			// it, so the two stack around that middle. For example, with a 64-pixel button centred
			// at x = 48, X is 16, and both labels start at x = 96.
			gameTable.tableNameLabel.setPosition(gameTable.exitButton.getX() + gameTable.exitButton.getWidth() + 16, gameTable.exitButton.getY() + gameTable.exitButton.getHeight() / 2 + 12, Align.bottomLeft);
			gameTable.tableBetAmountLabel.setPosition(gameTable.exitButton.getX() + gameTable.exitButton.getWidth() + 16, gameTable.exitButton.getY() + gameTable.exitButton.getHeight() / 2 - 12, Align.topLeft);
			// The status label hangs below the exit button, 8 pixels in from its left edge and 8
			// pixels under its bottom.
			gameTable.tableStatusLabel.setPosition(gameTable.exitButton.getX() + 8, gameTable.exitButton.getY() - 8, Align.topLeft);
		}			
	}
	
	@Override
	public void finishLayoutPlace(final Place place) {
	
	}

	@Override
	public void showPlaceMenu(final Place place) {
		// The dialog body is built lazily through createUI, which spaces rows 16 pixels apart and
		// fills in the sound and music switches.
		AppDialog dialog = new AppDialog(GU.getString("SETTING")) {
			@Override
			protected void createUI(Table container) {
				container.defaults().space(16);
				fillMenuItem(container);
			}
		};
		UI.applyDialog(dialog, true, true, true);
		GU.showDialog(dialog);
	}
	
	@Override
	public void fillPlayerProfileContextButton(final Place place, Table buttonContainer, final long playerId, final String nick) {
		if (place instanceof AbstractGameTable) {
			final AbstractGameTable gameTable = (AbstractGameTable) place;
			if (GU.getCPlayer().getId() != playerId) {
				if (!gameTable.getTablePlayers().containsKey(playerId)) {
					buttonContainer.add(UI.createTextButton(GU.getString("INVITE"), "btn_blue", new InviteCallback(playerId))).height(UI.CONTROL_HEIGHT);
				} else if (gameTable.currentPlayerIsTableOwner()) {
					buttonContainer.add(UI.createTextButton(GU.getString("KICK"), "btn_blue", new KickCallback(playerId))).height(UI.CONTROL_HEIGHT);
				}
			}
		} else {
			if (place.findZone() != null && GU.getCPlayer().getId() != playerId) {
				buttonContainer.add(UI.createTextButton(GU.getString("INVITE"), "btn_blue", new InviteCallback(playerId))).height(UI.CONTROL_HEIGHT);
			}
		}
	}
	
	/**
	 * Builds one labelled switch row: the caption comes from the key itself, and the two state
	 * texts from the key with ".0" and ".1" appended, e.g. "SETTING_SOUND.0" and
	 * "SETTING_SOUND.1". The switch's label cell is fixed at 108 pixels so both state texts occupy
	 * the same width.
	 */
	private VisTextButton addSwitch(Table container, String text, Callback callback) {
		VisTextButton button = UI.createSwitch(GU.getString(text + ".0"), GU.getString(text + ".1"), callback);
		button.getLabelCell().width(108);
		container.add(new VisLabel(GU.getString(text), "large")).left();
		container.add(button).pad(8).right().row();
		return button;
	}

	private void fillMenuItem(Table container) {
		final SoundManager sm = GU.getSoundManager();
		VisTextButton soundBt = addSwitch(container, "SETTING_SOUND", new Callback() {					
			@Override
			public void call() {
				// Each press flips the manager's current state rather than reading the button, so
				// the manager stays the source of truth.
				sm.setEnabled(!sm.isEnabled());
			}
		});
		// The initial checked state mirrors the manager. Label alignment is left when checked and
		// right when unchecked; the music row below computes the same rule with the condition
		// inverted.
		soundBt.setChecked(sm.isEnabled());
		soundBt.getLabel().setAlignment(soundBt.isChecked() ? Align.left : Align.right);

		final MusicManager mm = GU.getMusicManager();
		final VisTextButton musicBt = addSwitch(container, "SETTING_MUSIC", new Callback() {
			@Override
			public void call() {
				mm.setEnabled(!mm.isEnabled());
			}
		});
		musicBt.setChecked(mm.isEnabled());
		musicBt.getLabel().setAlignment(!musicBt.isChecked() ? Align.right : Align.left);
	}

	@Override
	public WidgetGroup createBlocker() {
		HorizontalGroup blocker = new HorizontalGroup();
		blocker.setSize(GU.clientWidth(), GU.clientHeight());
		blocker.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
		blocker.align(Align.center);
		blocker.setTouchable(Touchable.enabled);
		return blocker;
	}

	@Override
	public Actor createProgressBlocker() {
		WidgetGroup blocker = createBlocker();
		Image progress = new Image(GU.getInternalDrawable("loading.png"));
		progress.setOrigin(Align.center);
		// Each cycle snaps rotation back to 0 and then turns to -360 over 2 seconds, giving one
		// clockwise turn every 2 seconds with no jump, since 0 and -360 look the same.
		progress.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.rotateTo(0), Actions.rotateTo(-360, 2))));
		blocker.addActor(progress);
		// Named so the blocker can later be found by name among its parent's children.
		blocker.setName("blocker");
		return blocker;
	}

	@Override
	public void addDialogMessage(Table target, String text, String varText) {
		VisLabel label = new VisLabel();
		label.setWrap(true);
		label.setText(text);
		// pack() lays out the text so its glyph layout reports the natural unwrapped width used
		// below.
		label.pack();
		// Clamps the label width to [320, 600] in landscape mode and to [240, 520] in portrait
		// mode. For example, in landscape an 800-pixel line becomes 600 and wraps, while a
		// 100-pixel line is widened to 320.
		int labelWidth = Math.max(Math.min((int) label.getGlyphLayout().width, GU.landscapeMode() ? 600 : 520), GU.landscapeMode() ? 320 : 240);
		target.add(label).width(labelWidth);
	}

	@Override
	public void hideMatchCountdown(AbstractGameTable table) {
		// A table without UI has nothing displayed, so the countdown entry is left alone.
		if (table.ui == null) {
			return;
		}
		// Removes the entry from the data map and the actor from the stage together, so a later
		// show starts clean.
		Actor matchCountdown = (Actor) table.data.remove("matchCountdown");
		if (matchCountdown != null) {
			matchCountdown.remove();
		}
	}

	@Override
	public void showMatchCountdown(AbstractGameTable table, long startAt, String startNow) {
		Group tableUI = table.ui;
		if (tableUI == null) {
			return;
		}
		// Clearing any existing countdown first keeps at most one on the table at a time.
		hideMatchCountdown(table);
		MatchStartCountdown matchCountdown = new MatchStartCountdown(startAt, startNow);
		table.data.put("matchCountdown", matchCountdown);
		matchCountdown.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
		tableUI.addActor(matchCountdown);		
	}
	
	@Override
	public void updateTablePlayerCount(AbstractGameTable table, int playerCount) {
		// Does nothing until some other code has stored the player-list button under this key.
		Button button = (Button) table.data.get("listTablePlayerButton");
		if (button == null) {
			return;
		}
		VisLabel label = (VisLabel) button.findActor("tablePlayerCount");
		label.setText(String.valueOf(playerCount));
		// A zero count hides the badge. The button then blinks three times, fading to 25% alpha
		// and back at 0.3 seconds per step, 1.8 seconds in all.
		label.setVisible(playerCount > 0);
		button.addAction(Actions.repeat(3, Actions.sequence(Actions.alpha(0.25f, 0.3f), Actions.alpha(1, 0.3f))));		
	}
	
	/**
	 * The button is created and returned even when the table has no UI; it is only attached when a
	 * UI group exists.
	 */
	private Button addReplayButton(AbstractGameTable table, String textureName, Callback callback) {		
		VisImageButton button = UI.createCircleFrameButton(textureName, callback);
		Group ui = table.ui;
		if (ui != null) {
			ui.addActor(button);
		}
		return button;
	}
	
	/**
	 * Swaps the play button's icon to stop while continuous replay runs and back to play
	 * otherwise. It changes the shared style object in place.
	 */
	private void updatePlayButton(AbstractGameTable table) {
		Actor button = (Actor) table.data.get("buttonPlay");
		if (button == null) {
			return;
		}
		((VisImageButton) button).getStyle().imageUp = GU.getDrawable(table.isContinuousReplaying() ? "ic_stop" : "ic_play");
	}
	
	@Override
	public void prepareReplaying(final AbstractGameTable table) {
		// Without table UI no controls are built, so none of the button keys are put into the data
		// map.
		if (table.ui == null) {
			return;
		}
		// The step buttons all stop continuous replay before stepping, so a manual step never
		// races the automatic one. The fast variants pass true, the single steps false. Each then
		// refreshes the play icon.
		table.data.put("buttonFBW", addReplayButton(table, "ic_fbw", new Callback() {
			@Override
			public void call() throws Exception {
				table.stopContinuousReplaying();		
				table.replayBackward(true);
				updatePlayButton(table);
			}
		}));
		
		table.data.put("buttonBW", addReplayButton(table, "ic_bw", new Callback() {
			@Override
			public void call() throws Exception {
				table.stopContinuousReplaying();				
				table.replayBackward(false);	
				updatePlayButton(table);				
			}
		}));
		
		// Toggles continuous replay. When a run finishes on its own, the completion callback shows
		// the ending and resets the icon. The icon is also refreshed immediately after the toggle.
		table.data.put("buttonPlay", addReplayButton(table, "ic_play", new Callback() {
			@Override
			public void call() throws Exception {
				if (table.isContinuousReplaying()) {
					table.stopContinuousReplaying();					
				} else {
					table.startContinuousReplaying(new Callback() {
						@Override
						public void call() {
							table.replayShowEnding();		
							updatePlayButton(table);
						}
					});
				}
				updatePlayButton(table);
			}
		}));
		
		table.data.put("buttonFW", addReplayButton(table, "ic_fw", new Callback() {
			@Override
			public void call() throws Exception {
				table.stopContinuousReplaying();
				table.replayForward(false);
				updatePlayButton(table);				
			}
		}));

		table.data.put("buttonFFW", addReplayButton(table, "ic_ffw", new Callback() {
			@Override
			public void call() throws Exception {
				table.stopContinuousReplaying();				
				table.replayForward(true);
				updatePlayButton(table);				
			}
		}));
		
		table.data.put("buttonMatchInfo", addReplayButton(table, "ic_info",  new Callback() {
			@Override
			public void call() throws Exception {
				table.stopContinuousReplaying();
				table.replayShowMatchInfo();
				updatePlayButton(table);
			}
		}));

	}
	
	@Override
	public void createPlaceHandlers(final Place place) {
		// Handlers are registered only for game tables, and nothing happens when there is no web
		// socket client. destroyPlaceHandlers must unregister these same three keys.
		if (place instanceof AbstractGameTable) {
			AbstractWebSocketClient wsc = GU.getWebSocketClient();
			if (wsc == null) {
				return;
			}			
			wsc.registerHandler("SIDE_BET.STARTED", new RequestHandler() {
				@Override
				public void handle(String prefix, InboundMessage message) {
				}
			});
			wsc.registerHandler("SIDE_BET.COMMITTED", new RequestHandler() {
				@Override
				public void handle(String prefix, InboundMessage message) {
				}
			});
			wsc.registerHandler("SIDE_BET.RESULT", new RequestHandler() {
				@Override
				public void handle(String prefix, InboundMessage message) throws Exception {
					// The payload is read as a long result followed by the winner's nick, in that
					// order. The values are captured as finals for the scheduled dialog.
					final long value = message.readLong();					
					final String winner = message.readString();					
					// The dialog is built through GU.schedule with a delay argument of 1, not
					// directly inside the message handler.
					GU.schedule(new Runnable() {						
						@Override
						public void run() {
							GU.showDialog(new AppDialog(GU.getString("SIDE_BET.RESULT"), true) {
								
								@Override
								protected void createUI(Table container) {
									String text;
									// The sign of value picks the text: zero is a draw, positive a
									// win, negative a loss. Every text has "$winnerNick$" replaced
									// by the winner. An amount line is added only for non-zero
									// values, with an explicit "+" prefix for wins.
									if (value == 0) {
										text = GU.getString("SIDE_BET.DRAW");
									} else if (value > 0) {
										text = GU.getString("SIDE_BET.WIN");
									} else {
										text = GU.getString("SIDE_BET.LOST");
									}
									text = StringUtil.replaceAll(text, "$winnerNick$", winner);
									container.add(new VisLabel(text)).row();
									if (value > 0) {
										container.add(new VisLabel("+" + StringUtil.formatMoney(value) + " " + GU.getString("MONEY_UNIT"), 
												"xx-large", new Color(0xFFCCFF)));
									} else if (value < 0) {
										container.add(new VisLabel(StringUtil.formatMoney(value) + " " + GU.getString("MONEY_UNIT"), 
												"xx-large", new Color(0xFFCC00FF)));
									}
								}
							});
						}
					}, 1);					
				}
			});
		}
	}
	
	@Override
	public void destroyPlaceHandlers(Place place) {
		// Mirrors createPlaceHandlers: it does nothing for non-table places or when no web socket
		// client exists.
		if (place instanceof AbstractGameTable) {
			AbstractWebSocketClient wsc = GU.getWebSocketClient();
			if (wsc == null) {
				return;
			}
			wsc.unregisterHandler("SIDE_BET.STARTED");
			wsc.unregisterHandler("SIDE_BET.COMMITTED");
			wsc.unregisterHandler("SIDE_BET.RESULT");
		}
	}
}
