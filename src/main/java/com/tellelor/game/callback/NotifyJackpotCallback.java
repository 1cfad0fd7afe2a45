/*
 * Announces a jackpot win from a localized template filled with the player name, game name (plus
 * bet) and formatted win amount. For type 0 it shows a fading Spine banner with three fireworks
 * that opens the game's link when clicked. Any other type pushes the text as a headline in the
 * current place instead. showFirework only adds one particle actor to the banner group that call
 * builds.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.tellelor.game.GU;
import com.tellelor.game.ui.ParticleEffectActor;
import com.tellelor.game.ui.SpineActor;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;

public class NotifyJackpotCallback implements Callback {
	private final String gameCode;
	private final byte currency;
	private final int betAmount;
	private final String playerName;
	private final long winAmount;
	private final byte type;

	public NotifyJackpotCallback(String gameCode, byte currency, int betAmount, String playerName, long winAmount, byte type) {
		this.gameCode = gameCode;
		this.currency = currency;
		this.betAmount = betAmount;
		this.playerName = playerName;
		this.winAmount = winAmount;
		this.type = type;
	}

	/**
	 * Adds one firework effect fixed at exactly 40 particles; the first emitter's tint gets two
	 * random colors, given as six floats read as RGB triples.
	 */
	private void showFirework(Group group) {
		ParticleEffectActor particleEffectActor = new ParticleEffectActor("effects/firework.p", GU.getAtlas());

		ParticleEmitter emitter = particleEffectActor.getEffect().getEmitters().get(0);
		emitter.setMaxParticleCount(40);
		emitter.setMinParticleCount(40);
		emitter.getTint().setColors(new float[] {
				(float) Math.random(), (float) Math.random(), (float) Math.random(),
				(float) Math.random(), (float) Math.random(), (float) Math.random()
		});
		group.addActor(particleEffectActor);
	}

	@Override
	public void call() throws Exception {
		String gameName = GU.getString("ZONENAME." + gameCode);
		// A positive bet is appended to the name, e.g. name "X" and bet 500 give "X 500"; zero or
		// a negative bet leaves the name alone.
		if (betAmount > 0) {
			gameName = gameName + " " + betAmount;
		}

		// The template is chosen by type, so each type needs its own NOTIFY_JACKPOT key.
		String msg = GU.getString("NOTIFY_JACKPOT." + type);
		msg = StringUtil.replaceAll(msg, "$player$", playerName);
		msg = StringUtil.replaceAll(msg, "$gameName$", gameName);
		msg = StringUtil.replaceAll(msg, "$winAmount$", StringUtil.formatLongMoney(winAmount));

		String clickUrl = GU.getString("ZONEURL." + gameCode);
		if (type == 0) {
			VisLabel lbl = new VisLabel(msg, "m-small");
			lbl.setFontScale(0.8F);
			lbl.setPosition(-8, -38, Align.left);

			Group g = new Group();
			// A new atlas is loaded for each banner and is disposed by the action sequence below,
			// just before the group is removed.
			final TextureAtlas atlas = new TextureAtlas("anim/jackpot_notify.atlas");
			SpineActor spineActor = GU.createSpineActor(atlas, "anim/jackpot_notify.json", Align.topLeft);
			AnimationState animationState = spineActor.getAnimationState();
			Array<Animation> animations = spineActor.getSkeleton().getData().getAnimations();
			animationState.setAnimation(0, animations.get(0), true);
			spineActor.setPosition(0, 0, Align.center);
			g.addActor(spineActor);

			// Start transparent, fade in over 0.5 s, hold 5 s, fade out over 0.5 s, dispose the
			// atlas, then remove the group: about 6 s on screen.
			g.addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(1, 0.5F), Actions.delay(5), Actions.alpha(0, 0.5F), Actions.run(new Runnable() {
				@Override
				public void run() {
					atlas.dispose();
				}
			}), Actions.removeActor()));

			g.addActor(lbl);
			// Label and animation are placed relative to the group origin, and the group itself is
			// centered at (128, 128) on the stage.
			g.setPosition(128, 128, Align.center);

			for (int i = 0; i < 3; i++) {
				showFirework(g);
			}
			GU.addClickCallback(g, new OpenCustomizedUriCallback(clickUrl));
			GU.getStage().addActor(g);
		} else {
			// Without a current place the headline has nowhere to go, so the notification is
			// dropped.
			if (GU.currentPlace == null) {
				return;
			}
			GU.currentPlace.pushHeadLine(msg, clickUrl);
		}
	}
}
