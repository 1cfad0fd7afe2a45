/*
 * Builds a full-screen loading view from a background, a logo and a nine-patch progress bar. The
 * bar fills by widening a clipping group that holds a full-width foreground image. Callers report
 * real progress through updateLoadingProgress, and each frame act sends the last value again, so
 * the bar keeps creeping forward with elapsed time between reports. dispose releases the four
 * textures and also stops further bar updates.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.tellelor.game.App;
import com.tellelor.game.ui.ClipGroup;
import com.kotcrab.vis.ui.widget.VisImage;

public class LoadingScreen extends Group implements Disposable {
	/**
	 * Milliseconds the time-based creep takes to add a full bar; 3 seconds without a new report
	 * adds 0.5.
	 */
	private static final float EXPECTED_DURATION = 6000;
	private float loadingBarWidth = 796;
	private Texture loadingBgTexture;
	private Texture logoTexture;
	private Texture loadingBarBgTexture;
	private Texture loadingBarFgTexture;
	
	private VisImage loadingBarBg;
	private ClipGroup loadingBarFgClipGroup;
	
	private float currentProgress;
	private long currentProgressUpdateTime;

	public LoadingScreen() {
		loadingBgTexture = App.loadInternalTexture("bg", "jpg");
		logoTexture = App.loadInternalTexture("logo");
		loadingBarBgTexture = App.loadInternalTexture("loading_bar_bg.9");
		loadingBarFgTexture = App.loadInternalTexture("loading_bar_fg.9");
		
		// Only the left and right 16 pixels stay fixed, so stretching the bar to 796 pixels widens
		// just the middle.
		NinePatch loadingBarBgPatch = new NinePatch(loadingBarBgTexture, 16, 16, 0, 0);
		NinePatch loadingBarFgPatch = new NinePatch(loadingBarFgTexture, 16, 16, 0, 0);
		
		VisImage logo = new VisImage(logoTexture);
		VisImage loadingBg = new VisImage(loadingBgTexture);
		loadingBarBg = new VisImage(loadingBarBgPatch);
		VisImage loadingBarFg = new VisImage(loadingBarFgPatch);
		loadingBarFgClipGroup = new ClipGroup();
		loadingBarFgClipGroup.addActor(loadingBarFg);
		
		loadingBarBg.setWidth(loadingBarWidth);
		loadingBarFg.setWidth(loadingBarWidth);

		logo.setPosition(0, 40, Align.center);
		loadingBg.setPosition(0, 0, Align.center);
		loadingBarBg.setPosition(0, -222, Align.center);
		// The clip starts at zero width and so hides the whole foreground. It is placed after the
		// background so it copies the background's final corner.
		loadingBarFgClipGroup.setSize(0, loadingBarFgTexture.getHeight());
		loadingBarFgClipGroup.setPosition(loadingBarBg.getX(), loadingBarBg.getY());
		
		addActor(loadingBg);
		addActor(logo);
		addActor(loadingBarBg);
		addActor(loadingBarFgClipGroup);
		updateLoadingProgress(0f);
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		updateLoadingProgress(currentProgress);
	}
	
	public void updateLoadingProgress(float progress) {
		// This texture is null once dispose has run, which turns later calls, including those from
		// act, into no-ops.
		if (loadingBarBgTexture == null)
			return;

		long now = System.currentTimeMillis();
		// The timestamp resets only when a new value arrives or on the first call, so act's
		// repeated calls with the same value keep measuring from the last real report.
		if (progress != currentProgress || currentProgressUpdateTime == 0) {
			currentProgress = progress;
			currentProgressUpdateTime = now;
		}

		progress += (now - currentProgressUpdateTime) / EXPECTED_DURATION;
		progress = Math.min(progress, 1f);
		// One pixel is kept at each end: 0 gives 1 px, 0.5 gives 0.5 * 794 + 1 = 398 px, and 1
		// gives 795 px.
		float progressWidth = progress * (loadingBarWidth - 2) + 1;
		loadingBarFgClipGroup.setWidth(progressWidth);
	}

	@Override
	public void dispose() {
		if (loadingBarBgTexture != null) {
			loadingBarBgTexture.dispose();
			loadingBarBgTexture = null;
		}
		
		if (loadingBarFgTexture != null) {
			loadingBarFgTexture.dispose();
			loadingBarFgTexture = null;
		}
		
		if (logoTexture != null) {
			logoTexture.dispose();
			logoTexture = null;
		}

		if (loadingBgTexture != null) {
			loadingBgTexture.dispose();
			loadingBgTexture = null;
		}		
	}
}
