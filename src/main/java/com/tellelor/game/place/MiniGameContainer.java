/*
 * Floating, collapsible menu of mini games with a countdown badge whose time comes from the
 * server. FloatAccordion drives its lifecycle: createContent builds a circular panel with one
 * button per visible game plus the badge, and destroyContent removes the badge and frees the
 * background texture. updateState moves the container and the badge when the menu opens or closes.
 * updateCountdown may run before any content exists, because restartCountdown ignores a missing
 * badge.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ShowHighLowBetCallback;
import com.tellelor.game.callback.ShowHolySwordSlotCallback;
import com.tellelor.game.callback.ShowMiniPokerCallback;
import com.tellelor.game.core.DigitalCountdown;
import com.tellelor.game.drawable.SpineDrawable;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.FloatAccordion;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.LinkedList;
import java.util.List;

public class MiniGameContainer extends FloatAccordion {
	/**
	 * Background for the panel, owned here and disposed in destroyContent.
	 */
	private Texture texture;
	private List<Button> miniGameButtons;
	public DigitalCountdown countdown;
	
	public MiniGameContainer() {
		super("mini_game");
		// This asks the server for the remaining time before content exists. The reply handler
		// skips the countdown until the content has made it.
		updateCountdown();
		((SpineDrawable) ((VisImageButton) stateButton).getImage().getDrawable()).setAlign(Align.bottom);
	}

	@Override
	public void destroyContent() {
		// The next createContent adds a new countdown.
		if (countdown != null) countdown.remove();
		if (texture != null) {
			texture.dispose();
			texture = null;
		}
	}

	@Override
	public Group createContent() {
		texture = App.loadInternalTexture("bg_" + key);
		
		VisImage countdownBg = new VisImage("circle64");
		countdownBg.setColor(Color.BLACK);
		countdownBg.setSize(36, 36);
		VisLabel countdownLabel = new VisLabel("", "small");
		countdownLabel.setAlignment(Align.center);
		countdown = new DigitalCountdown(0, countdownBg, countdownLabel);
		countdown.setShowMinute(false);
		countdown.setPosition(48, 36, Align.center);
		// The badge is added to the container itself, not to the returned panel.
		addActor(countdown);
		
		VisImage bg = new VisImage(texture);
		bg.setOrigin(Align.center);
		bg.setPosition(0, 0, Align.center);
		
		miniGameButtons = new LinkedList<Button>();
		Group panel = new Group();
		panel.addActor(bg);
		panel.setScale(0, 0);
		panel.setRotation(360);
		
		List<String> visibleGames = GU.getApp().visibleGames;
		if (visibleGames.contains("hl_bet")) {
			addTaggedButton(panel, "HIGHLOW", "ic_highlow", new ShowHighLowBetCallback((byte) 0));
		}
		if (visibleGames.contains("mini_poker")) {
			addTaggedButton(panel, "MINI_POKER", "ic_mini_poker", new ShowMiniPokerCallback());
		}
		if (visibleGames.contains("holy_sword_slot")) {
			addTaggedButton(panel, "HOLY_SWORD_SLOT", "ic_holy_sword_slot", new ShowHolySwordSlotCallback());
		}
		
		float angle = 0;
		// Games are spread evenly round a circle; with three buttons the angles are 0, 120 and 240
		// degrees. With no visible games the step is not finite, but the loop below then does not
		// run.
		float angleStep = 360f / miniGameButtons.size();
		float radius = bg.getHeight() * 0.32f;
		for (Button button : miniGameButtons) {
			// Sine gives x and cosine gives y, so angle 0 sits straight above the center and later
			// buttons follow clockwise.
			button.setPosition(MathUtils.sinDeg(angle) * radius, MathUtils.cosDeg(angle) * radius, Align.center);
			angle += angleStep;
		}
		
		// Asked again now that the badge exists, so the reply can restart it.
		updateCountdown();
		
		return panel;
	}

	public void restartCountdown(long duration) {
		if (countdown != null) {
			countdown.restart(duration);
		}
	}
	
	public void updateCountdown() {
		GU.send(new OutboundMessage("HL_BET.GET_REMAIN_DURATION"), new ResponseProcessor() {
			@Override
			public void process(InboundMessage im) throws Exception {
				// The reply carries whole seconds in one byte, converted to milliseconds: 45
				// becomes 45000.
				int remainDuration = im.readByte() * 1000;
				restartCountdown(remainDuration);
			}
		}, true, false);
	}
	
	@Override
	public void updateState() {
		super.updateState();
		
		// Pending moves are cancelled so a new move replaces one still running.
		countdown.clearActions();
		// When open, the badge rises to y 184 and the container moves to the screen center,
		// shifted up by half the content height.
		if (state == 1) {
			countdown.addAction(Actions.moveTo(countdown.getX(), 184, .3f));
			addAction(Actions.moveTo(GU.clientHW(), GU.clientHH() + content.getHeight()/2, .3f));
		} else if (state == 0) {
			Preferences pref = getPreferences();
			try {
				if (pref.contains("x") && pref.contains("y")) {
					int x = pref.getInteger("x");
					int y = pref.getInteger("y");
					int w = GU.clientWidth();
					int h = GU.clientHeight();
					// A saved position is clamped into the client area, so -20 becomes 0 and a
					// value past the width becomes the width.
					x = Math.min(Math.max(x, 0), w);
					y = Math.min(Math.max(y, 0), h);
					countdown.addAction(Actions.moveTo(countdown.getX(), 36, .3f));
					addAction(Actions.moveTo(x, y, .3f));
				} else {
					countdown.addAction(Actions.moveTo(countdown.getX(), 36, 0));
					applyInitPosition();
				}
			} catch (Exception e) {
				countdown.addAction(Actions.moveTo(countdown.getX(), 36, 0));
				applyInitPosition();
			}
		}
	}

	@Override
	public void applyInitPosition() {
		setPosition(GU.clientWidth() - 150, GU.clientHeight() - 160, Align.center);
	}

	public Button addTaggedButton(Group panel, String name, String drawableName, final Callback onClick) {
		Drawable d = GU.getDrawable(drawableName);
		VisImageButton button = UI.createImageButton(d, new Callback() {
			@Override
			public void call() throws Exception {
				// Clicking a game first collapses the menu, then opens the game.
				state = 0;
				updateState();
				onClick.call();
			}
		});
		VisLabel label = new VisLabel(GU.getString("ZONENAME." + name).toUpperCase(), "small");
		// The caption's top edge sits 4 pixels above the icon's bottom, centered on the icon's
		// width.
		label.setPosition(d.getMinWidth() / 2, 4, Align.top);
		button.addActor(label);
		miniGameButtons.add(button);
		panel.addActor(button);
		// The drawable name doubles as the actor name, so the button can be looked up by it.
		button.setName(drawableName);
		return button;
	}

	/**
	 * Each create call yields a new container.
	 */
	public static FloatAccordionFactory getMiniGameFactory() {
		return new FloatAccordionFactory() {
			@Override
			public FloatAccordion create() {
				return new MiniGameContainer();
			}
		};
	}
}
