/*
 * Loads short sound effects on first use and keeps one instance per name, preferring a locally
 * persisted copy over the bundled asset. playSound goes through the same cache, so a name that was
 * not preloaded is loaded on its first play. The enabled flag starts true, is read from the
 * "setting" preferences under soundEnabled, and is written back when changed.
 */
package com.tellelor.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;
import com.tellelor.util.Crypto;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Yönetilen tüm sesleri yönetir {@link Sound}
 */
public class SoundManager implements Disposable {
	private boolean enabled;
	private final Map<String, Sound> sounds;

	public SoundManager() {
		enabled = true;
		sounds = new LinkedHashMap<String, Sound>();

		// Settings
		Preferences settings = Gdx.app.getPreferences("setting");
		if (settings.contains("soundEnabled")) {
			enabled = settings.getBoolean("soundEnabled");
		}
	}

	/**
	 * Loads each listed effect into the cache ahead of time, so the first playSound of these names
	 * finds it already loaded.
	 */
	public void preload() {
		getSound("beep");
		getSound("card_drop");
		getSound("card_open");
		getSound("card_take");
		getSound("chip_take");
		getSound("chip_throw");
		getSound("clock_hurry");
		getSound("clock_tick");
		getSound("completed");
		getSound("dice_open");
		getSound("dice_shake");
		getSound("door_close");
		getSound("draw");
		getSound("eat_lost");
		getSound("eat_win");
		getSound("lost");
		getSound("mini_poker_jackpot");
		getSound("mini_poker_reel@1");
		getSound("mini_poker_reel@2");
		getSound("mini_poker_reel@3");
		getSound("mini_poker_reel@4");
		getSound("mini_poker_reel@5");
		getSound("ready");
		getSound("slot_win");
		getSound("spinning");
		getSound("start_match");
		getSound("step");
		getSound("talk");
		getSound("throw_item_01");
		getSound("throw_item_02");
		getSound("throw_item_03");
		getSound("throw_item_04");
		getSound("throw_item_05");
		getSound("throw_item_06");
		getSound("update_level");
		getSound("win");
		getSound("chip_moving");
	}

	public void playSound(String name) {
		// Checked before getSound, so while sound is disabled nothing is loaded or played.
		if (!enabled)
			return;

		// Plays at full volume, 1.
		getSound(name).play(1);
	}

	public Sound getSound(String name) {
		synchronized (sounds) {
			Sound sound = sounds.get(name);
			if (sound != null) {
				return sound;
			}

			String soundFile = "sound/" + name + ".mp3";

			// A missing Crypto, a missing local file or any exception while loading it leaves
			// sound null, and the code falls through to the bundled asset. Only a failure loading
			// the bundled asset reaches the caller.
			try {
				// Try to get from local persisted files
				Crypto crypto = GU.getCrypto();
				if (crypto != null) {
					String soundFileL = crypto.md5(soundFile.replace('\\', '/')) + ".local";
					FileHandle file = Gdx.files.local("tmp/" + soundFileL);
					if (file.exists()) {
						sound = Gdx.audio.newSound(file);
					}
				}
			} catch (Exception ex) {
			}

			if (sound == null) {
				// Then use internal file
				sound = Gdx.audio.newSound(Gdx.files.internal(soundFile));
			}

			// The cache is keyed by the plain name, so later calls return this instance without
			// touching files.
			sounds.put(name, sound);
			return sound;
		}
	}

	@Override
	public void dispose() {
		synchronized (sounds) {
			for (Sound sound : sounds.values()) {
				sound.dispose();
			}
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		if (this.enabled == enabled) {
			return;
		}
		this.enabled = enabled;

		// Persist settings
		Preferences settings = Gdx.app.getPreferences("setting");
		// Writes and flushes only when the stored value is absent or differs.
		if (!settings.contains("soundEnabled") || this.enabled != settings.getBoolean("soundEnabled")) {
			settings.putBoolean("soundEnabled", this.enabled);
			settings.flush();
		}
	}
}
