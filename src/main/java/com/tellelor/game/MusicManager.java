/*
 * Plays one looping background track at a time, fading it in and out, and caches loaded tracks by
 * name. play, stop and the setters record a pending command and then call startAnimating, which
 * runs at most one fade at a time. When a fade ends, its callback calls startAnimating again, so a
 * command issued mid-fade is acted on afterwards and only the latest one counts. A start while a
 * track is playing fades that track out and disposes it, then loads and fades in the active name
 * unless playback is paused, disabled or has no name. The enabled flag is kept in the "setting"
 * preferences.
 */
package com.tellelor.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.tellelor.util.Crypto;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Arka plan muziklerini yonetir {@link Music}
 */
public class MusicManager implements Disposable {
	private static final int COMMAND_NONE = 0;
	private static final int COMMAND_START = 1;
	private static final int COMMAND_STOP = -1;

	private static final float animationDuration = .5f;
	private static final float animationStep = 1f / 30f;

	private String activeMusicName;

	private final Map<String, Music> musics;

	private boolean paused, enabled;
	/**
	 * Pending request, one of the COMMAND_ constants; START stays set through a fade-out so the
	 * callback's startAnimating call goes on to fade in the new track.
	 */
	private int command;
	private Music animationMusic;
	/**
	 * animationRemain is the seconds left in the current fade; any value above zero means a fade
	 * is running, and startAnimating returns at once.
	 */
	private float animationRemain, animationStartVolume, animationEndVolume;
	private Runnable animationCallback;

	public MusicManager() {
		paused = false;
		enabled = true;
		command = COMMAND_NONE;
		animationRemain = 0;
		musics = new LinkedHashMap<String, Music>();

		// Settings
		Preferences settings = Gdx.app.getPreferences("setting");
		if (settings.contains("musicEnabled")) {
			enabled = settings.getBoolean("musicEnabled");
		}
	}

	public synchronized void startAnimating() {
		if (animationRemain > 0 || command == COMMAND_NONE)
			return;

		// A stop command with nothing playing needs no animation
		if (command == COMMAND_STOP) {
			command = COMMAND_NONE;
			if (animationMusic == null)
				return;
		}

		if (animationMusic != null) {
			// Fade out the current music first
			animationStartVolume = 1;
			animationEndVolume = 0;
			animationRemain = animationDuration;
			animationCallback = new Runnable() {
				@Override
				public void run() {
					animationMusic.stop();
					// A disposed track leaves the cache, so the next play of its name loads it anew.
					synchronized (musics) {
						musics.values().remove(animationMusic);
					}
					animationMusic.dispose();
					animationMusic = null;
					startAnimating();
				}
			};
			animate();
		} else {
			// Cleared before the checks below, so a start request while paused, disabled or
			// without a name ends in silence until a later call to play.
			command = COMMAND_NONE;

			if (paused || !enabled || activeMusicName == null || activeMusicName.isEmpty())
				return;

			try {
				animationMusic = getMusic(activeMusicName);
			} catch (Exception ex) {
				GU.handleException(ex);
				return;
			}

			animationMusic.setLooping(true);

			// Fade in the active music
			animationStartVolume = 0;
			animationEndVolume = 1;
			animationRemain = animationDuration;
			animationCallback = new Runnable() {
				@Override
				public void run() {
					startAnimating();
				}
			};
			// animate sets the volume to 0 synchronously, before playback begins, so the track
			// does not start loud.
			animate();

			animationMusic.play();
		}
	}

	private Music getMusic(String name) {
		synchronized (musics) {
			Music music = musics.get(name);
			if (music != null) {
				return music;
			}

			String musicFile = "music/" + name + ".mp3";
			// The local copy is looked up as tmp/ plus the MD5 of the asset path plus .local. A
			// missing Crypto, an absent file or a failed load falls back to the bundled asset, and
			// a failure there reaches the caller.
			try {
				// Try to get from local persisted files
				Crypto crypto = GU.getCrypto();
				if (crypto != null) {
					String musicFileL = crypto.md5(musicFile.replace('\\', '/')) + ".local";
					FileHandle file = Gdx.files.local("tmp/" + musicFileL);
					if (file.exists()) {
						music = Gdx.audio.newMusic(file);
					}
				}

				if (music == null) {
					throw new Exception("Could not find a local music file for " + musicFile);
				}
			} catch (Exception ex) {
				// Then use internal file
				music = Gdx.audio.newMusic(Gdx.files.internal(musicFile));
			}

			musics.put(name, music);
			return music;
		}
	}

	public void preload() {
		getMusic("bg_music");
		getMusic("ed_bg_music");
		getMusic("ingame_bg_music");
	}

	private void animate() {
		// Linear interpolation from start to end volume as animationRemain falls from
		// animationDuration to zero. For a fade-in, remain 0.5 gives volume 0, and the next tick,
		// at remain about 0.467, gives about 0.067, over about 15 ticks of 1/30 s.
		animationMusic.setVolume(animationEndVolume - (animationEndVolume - animationStartVolume) * animationRemain / animationDuration);
		animationRemain -= animationStep;

		if (animationRemain > 0) {
			Timer.schedule(new Timer.Task() {
				@Override
				public void run() {
					animate();
				}
			}, animationStep);
		} else {
			animationCallback.run();
		}
	}

	public void stop() {
		command = COMMAND_STOP;
		startAnimating();
	}

	public void play() {
		command = COMMAND_START;
		startAnimating();
	}

	@Override
	public void dispose() {
		// Requests a stop, whose fade-out runs on the Timer after this returns and disposes the
		// playing track; the other cached tracks are disposed here.
		stop();
		synchronized (musics) {
			for (Music music : musics.values()) {
				if (music != animationMusic) music.dispose();
			}
			musics.clear();
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		if (this.enabled == enabled)
			return;
		this.enabled = enabled;

		// Persist settings
		Preferences settings = Gdx.app.getPreferences("setting");
		// Writes and flushes only when the stored value is absent or differs.
		if (!settings.contains("musicEnabled") || this.enabled != settings.getBoolean("musicEnabled")) {
			settings.putBoolean("musicEnabled", this.enabled);
			settings.flush();
		}

		// play fades out the current track; with music now disabled the start branch stops there,
		// and re-enabling fades the active track back in.
		play();
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		if (paused == this.paused)
			return;
		this.paused = paused;

		// Pausing fades the current track out without restarting it; resuming fades the active
		// track back in.
		play();
	}

	public void setActiveMusicName(String activeMusicName) {
		// The reference check covers two nulls; an equal name leaves the playing track untouched.
		if (activeMusicName == this.activeMusicName || activeMusicName != null && activeMusicName.equals(this.activeMusicName))
			return;
		this.activeMusicName = activeMusicName;

		play();
	}
}
