/*
 * Gives static access to the running AbstractApp and keeps shared state beside it: a texture
 * cache, a stack of progress blockers and one Spine skeleton renderer. setApp must be given an app
 * before any delegating member is used, and setApp(null) disposes the cache. Progress blockers
 * nest so that one spinner shows however many requests wait. Sending opens a socket on demand, and
 * the drawing helpers cover tinting, nine-patch guides, fitted remote images and shape drawing
 * between batch calls.
 */
package com.tellelor.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.Timer;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.tellelor.dic.DicNode;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.drawable.SpineDrawable;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseHandler;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.ExclusiveDialog;
import com.tellelor.game.ui.NakedDialog;
import com.tellelor.game.ui.SpineActor;
import com.tellelor.game.ui.TextureCache;
import com.tellelor.util.Crypto;
import com.kotcrab.vis.ui.widget.VisDialog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Static front of the running app: most members hand on to the AbstractApp of the same name.
 */
public final class GU {
	/**
	 * Linear filtering both ways is applied to every texture this class creates.
	 */
	public static final Texture.TextureFilter MIN_FILTER = Texture.TextureFilter.Linear;
	public static final Texture.TextureFilter MAG_FILTER = Texture.TextureFilter.Linear;

	/**
	 * Set by Place when a place opens.
	 */
	public static Place currentPlace;
	public static String cdn;
	public static String imageUrl;

	/**
	 * Every delegating member dereferences this, so it must be set first.
	 */
	private static AbstractApp app;
	/**
	 * Oldest first; only the first entry is visible, the rest wait hidden behind it.
	 */
	private static final LinkedList<Actor> progressBlockers = new LinkedList<>();
	/**
	 * Keys are "img/" plus a file name for bundled pictures and url#WxH with an optional r for
	 * remote ones; entries live until setApp(null).
	 */
	private static final Map<String, Texture> textures = new HashMap<>();
	/**
	 * One renderer used by every Spine actor and drawable made here.
	 */
	private static final SkeletonRenderer skeletonRenderer = new SkeletonRenderer();

	private GU() {
	}

	public static void setApp(AbstractApp app) {
		// Clearing disposes every cached texture, so drawables made from them must not be drawn
		// afterwards, and empties the blocker list.
		if (app == null) {
			for (Texture texture : textures.values()) texture.dispose();
			textures.clear();
			progressBlockers.clear();
		}
		GU.app = app;
	}

	public static AbstractApp getApp() {
		return app;
	}

	public static CPlayer getCPlayer() {
		return app.getCPlayer();
	}

	public static Stage getStage() {
		return app.getStage();
	}

	public static AbstractWebSocketClient getWebSocketClient() {
		return app.getWebSocketClient();
	}

	public static CommandTranslator getCommandTranslator() {
		return app.getCommandTranslator();
	}

	public static Crypto getCrypto() {
		return app.getCrypto();
	}

	public static String getPlatform() {
		return app.getPlatform();
	}

	public static String getProvider() {
		return app.getProvider();
	}

	public static String getImei() {
		// Returns an empty string instead of null when the app has no imei.
		return app.imei == null ? "" : app.imei;
	}

	public static boolean isInDevMode() {
		return app.isInDevMode();
	}

	public static String getServerHttpURL() {
		return app.getServerHttpURL();
	}

	public static ConnectivityHelper getConnectivityHelper() {
		return app.getConnectivityHelper();
	}

	public static TextInputHelper getTextInputHelper() {
		return app.getTextInputHelper();
	}

	public static SoundManager getSoundManager() {
		return app.sound;
	}

	public static MusicManager getMusicManager() {
		return app.music;
	}

	public static void playSound(String key) {
		app.playSound(key);
	}

	public static int clientWidth() {
		return app.clientWidth();
	}

	public static int clientHeight() {
		return app.clientHeight();
	}

	public static int clientHW() {
		return app.clientHW();
	}

	public static int clientHH() {
		return app.clientHH();
	}

	public static float clientScale() {
		return app.clientScale();
	}

	public static boolean landscapeMode() {
		return app.landscapeMode();
	}

	public static String getString(String key) {
		return app.getString(key);
	}

	public static String getString(String key, String p0) {
		return app.getString(key, p0);
	}

	public static String getString(String key, String p0, String p1) {
		return app.getString(key, p0, p1);
	}

	public static void handleException(Throwable exc) {
		app.handleException(exc);
	}

	public static void showDialog(VisDialog dialog) {
		dialog.show(getStage());
	}

	public static void showDialog(NakedDialog dialog) {
		// Unlike the other overloads, a failure while showing is passed to handleException instead
		// of thrown.
		try {
			dialog.show(getStage());
		} catch (Exception exc) {
			handleException(exc);
		}
	}

	public static void showDialog(ExclusiveDialog dialog) {
		dialog.show(getStage());
	}

	public static AppDialog alert(String text, int type) {
		return app.alert(text, type);
	}

	public static AppDialog confirm(String message, String yesKey, String noKey, Callback onYes) {
		return app.confirm(message, yesKey, noKey, onYes);
	}

	/**
	 * The top-most window, naked or full-screen dialog on the stage, or null.
	 */
	public static Actor lastWindow() {
		SnapshotArray<Actor> children = getStage().getRoot().getChildren();
		// Walking from the last child finds the one drawn on top; Window also covers VisDialog.
		for (int i = children.size - 1; i >= 0; i--) {
			Actor child = children.get(i);
			if (child instanceof Window || child instanceof NakedDialog || child instanceof ExclusiveDialog) return child;
		}
		return null;
	}

	/**
	 * Closes the top-most window, naked or full-screen dialog on the stage; false when there is none.
	 */
	public static boolean closeLastWindow() {
		Actor top = lastWindow();
		// Dialogs are closed through hide; any other match is removed from the stage at once.
		if (top instanceof VisDialog) ((VisDialog) top).hide();
		else if (top instanceof NakedDialog) ((NakedDialog) top).hide();
		else if (top != null) top.remove();
		return top != null;
	}

	/**
	 * Blocks the stage with the progress blocker until the matching hideProgressBar. Stacked calls
	 * show one spinner. After timeoutSeconds (0 = never) the app's onProgressTimeout runs.
	 */
	public static void showProgressBar(float timeoutSeconds) {
		final Actor blocker = Artist.createProgressBlocker();
		// Example: three calls add three blockers with only the first visible; hideProgressBar
		// then removes the newest, a hidden one, and the spinner stays.
		blocker.setVisible(progressBlockers.isEmpty());
		progressBlockers.add(blocker);
		getStage().addActor(blocker);
		if (timeoutSeconds > 0) {
			blocker.addAction(Actions.delay(timeoutSeconds, Actions.run(new Runnable() {
				@Override
				public void run() {
					// removeProgressBlocker returns false when hideProgressBar already took this
					// blocker, so onProgressTimeout runs only for a request still waiting.
					if (removeProgressBlocker(blocker)) app.onProgressTimeout();
				}
			})));
		}
	}

	private static boolean removeProgressBlocker(Actor blocker) {
		if (!progressBlockers.remove(blocker)) return false;
		blocker.remove();
		// If the visible first blocker was removed, the next oldest is shown so a spinner stays
		// while any remain.
		if (!progressBlockers.isEmpty()) progressBlockers.getFirst().setVisible(true);
		return true;
	}

	public static void hideProgressBar() {
		// Removes the newest blocker, pairing calls last in, first out; with none it does nothing.
		if (!progressBlockers.isEmpty()) removeProgressBlocker(progressBlockers.getLast());
	}

	public static void hideAllProgressBar() {
		// A timeout of a cleared blocker would find it gone from the list and not call
		// onProgressTimeout.
		for (Actor blocker : progressBlockers) blocker.remove();
		progressBlockers.clear();
	}

	public static void notifyNetworkUnreached() {
		alert(getString("NETWORK_UNREACHED"), 0);
	}

	public static Actor showAnimation(String id, Float duration, Callback done, TextureAtlas atlas) {
		return app.showAnimation(id, duration, done, atlas);
	}

	public static void send(OutboundMessage out, ResponseHandler handler, boolean showError, boolean showProgress) {
		// showProgress true passes PROGRESS_TIMEOUT as the timeout, false passes -1.
		send(out, handler, showError, showProgress ? AbstractWebSocketClient.PROGRESS_TIMEOUT : -1);
	}

	/**
	 * Sends on the app's socket. Before a login (at the gate: password reset) none is open, so
	 * one is opened for the request and kept as the app's socket.
	 */
	public static void send(final OutboundMessage out, final ResponseHandler handler, final boolean showError, final float progressTimeoutSeconds) {
		try {
			ArgCallback<AbstractWebSocketClient> sender = new ArgCallback<AbstractWebSocketClient>() {
				@Override
				public void call(AbstractWebSocketClient ws) throws Exception {
					ws.send(out, handler, showError, progressTimeoutSeconds);
				}
			};
			// An open socket sends at once; otherwise a new one is created, stored in app.ws by
			// the first callback and handed to sender by the second once open.
			if (app.ws != null && app.ws.isOpen()) sender.call(app.ws);
			else app.createWebSocketClient(new ArgCallback<AbstractWebSocketClient>() {
				@Override
				public void call(AbstractWebSocketClient ws) {
					app.ws = ws;
				}
			}, sender);
		} catch (Exception exc) {
			handleException(exc);
		}
	}

	public static void createWebSocketClient(ArgCallback<AbstractWebSocketClient> onCreated, ArgCallback<AbstractWebSocketClient> onOpened) throws Exception {
		app.createWebSocketClient(onCreated, onOpened);
	}

	public static void openWebView(String url) {
		app.openWebView(url);
	}

	public static void openCustomizedURI(String uri) throws Exception {
		app.openCustomizedURI(uri);
	}

	public static Actor createDynamicPanel(DicNode def, String[] slotIds, int slotIndex) throws Exception {
		return app.createDynamicPanel(def, slotIds, slotIndex);
	}

	/**
	 * Runs the task on the render thread after delaySeconds.
	 */
	public static void schedule(final Runnable task, float delaySeconds) {
		Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
				task.run();
			}
		}, delaySeconds);
	}

	public static void schedule(final Callback task, float delaySeconds) {
		// Exceptions from the callback go to handleException; the Runnable overload does not catch
		// them.
		schedule(new Runnable() {
			@Override
			public void run() {
				try {
					task.call();
				} catch (Exception exc) {
					handleException(exc);
				}
			}
		}, delaySeconds);
	}

	/**
	 * A null callback adds nothing.
	 */
	public static void addClickCallback(Actor actor, final Callback callback) {
		if (callback == null) return;
		// Exceptions from the callback are reported through handleException rather than thrown
		// into the input handling.
		actor.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				try {
					callback.call();
				} catch (Exception exc) {
					handleException(exc);
				}
			}
		});
	}

	/**
	 * Moves its target by the pointer's movement in stage coordinates, recorded at drag start and
	 * after each step.
	 */
	private static class DragHandler extends DragListener {
		private final Actor target;
		private final Runnable onStart, onMove;
		private float lastX, lastY;

		DragHandler(Actor target, Runnable onStart, Runnable onMove) {
			this.target = target;
			this.onStart = onStart;
			this.onMove = onMove;
		}

		@Override
		public void dragStart(InputEvent event, float x, float y, int pointer) {
			lastX = event.getStageX();
			lastY = event.getStageY();
			if (onStart != null) onStart.run();
		}

		@Override
		public void drag(InputEvent event, float x, float y, int pointer) {
			// Stage coordinates are used because the listener's local x and y shift when the
			// handle moves along with its target.
			target.moveBy(event.getStageX() - lastX, event.getStageY() - lastY);
			lastX = event.getStageX();
			lastY = event.getStageY();
			if (onMove != null) onMove.run();
		}
	}

	/**
	 * Dragging handle moves target. A handle keeps one drag handler, so calling this again (on
	 * each layout) replaces it.
	 */
	public static void applyDragHandler(Actor handle, Actor target, Runnable onStart, Runnable onMove) {
		// Only the first DragHandler is removed, which is enough while each call leaves just one.
		for (EventListener listener : handle.getListeners()) {
			if (listener instanceof DragHandler) {
				handle.removeListener(listener);
				break;
			}
		}
		handle.addListener(new DragHandler(target, onStart, onMove));
	}

	public static Drawable getDrawable(String name) {
		return app.getDrawable(name);
	}

	public static BitmapFont getFont(String name) {
		return app.getFont(name);
	}

	public static TextureAtlas getAtlas() {
		return app.getAtlas();
	}

	/**
	 * A tinted copy. It needs no loaded skin, since VHSkin tints while it is set up.
	 */
	public static Drawable tint(Drawable drawable, Color color) {
		// Each supported type returns a new tinted drawable; any other type, such as a
		// BaseDrawable, throws.
		if (drawable instanceof TextureRegionDrawable) return ((TextureRegionDrawable) drawable).tint(color);
		if (drawable instanceof NinePatchDrawable) return ((NinePatchDrawable) drawable).tint(color);
		if (drawable instanceof SpriteDrawable) return ((SpriteDrawable) drawable).tint(color);
		throw new GdxRuntimeException("Unable to tint drawable: " + drawable);
	}

	/**
	 * rgba8888 as in Color.
	 */
	public static Drawable tint(Drawable drawable, int rgba8888) {
		// For example 0xff0000ff is opaque red.
		return tint(drawable, new Color(rgba8888));
	}

	public static Drawable tint(String name, Color color) {
		return tint(getDrawable(name), color);
	}

	public static Drawable tint(String name, int rgba8888) {
		return tint(getDrawable(name), new Color(rgba8888));
	}

	private static Skeleton loadSkeleton(TextureAtlas atlas, String jsonPath) {
		// The JSON is parsed again on every call; nothing here caches skeleton data.
		SkeletonData data = new SkeletonJson(atlas).readSkeletonData(Gdx.files.internal(jsonPath));
		return new Skeleton(data);
	}

	public static SpineActor createSpineActor(TextureAtlas atlas, String jsonPath) {
		return createSpineActor(atlas, jsonPath, Align.center);
	}

	/**
	 * align: the point of the skeleton's bounds placed at the actor's position.
	 */
	public static SpineActor createSpineActor(TextureAtlas atlas, String jsonPath, int align) {
		Skeleton skeleton = loadSkeleton(atlas, jsonPath);
		// Each actor gets its own skeleton and animation state, while the renderer is shared.
		return new SpineActor(skeletonRenderer, skeleton, new AnimationState(new AnimationStateData(skeleton.getData())), align);
	}

	public static SpineDrawable createSpineDrawable(TextureAtlas atlas, String jsonPath, int align) {
		return createSpineDrawable(atlas, jsonPath, align, false);
	}

	public static SpineDrawable createSpineDrawable(TextureAtlas atlas, String jsonPath, int align, boolean fit) {
		Skeleton skeleton = loadSkeleton(atlas, jsonPath);
		return new SpineDrawable(skeletonRenderer, skeleton, new AnimationState(new AnimationStateData(skeleton.getData())), align, fit);
	}

	/**
	 * A picture under img/; its texture is kept for the app's life.
	 */
	public static Drawable getInternalDrawable(String fileName) {
		String key = "img/" + fileName;
		// Loaded on first use; later calls wrap the same texture in a new drawable.
		Texture texture = textures.get(key);
		if (texture == null) {
			texture = new Texture(Gdx.files.internal(key));
			texture.setFilter(MIN_FILTER, MAG_FILTER);
			textures.put(key, texture);
		}
		return new TextureRegionDrawable(texture);
	}

	/**
	 * Loads a picture from url, fitted to width x height when both are > 0 (keeping its aspect
	 * ratio if keepRatio), and hands it to callback on the render thread. Failed loads are dropped.
	 */
	public static void getExternalDrawable(String url, final TextureCache.TextureCallback callback, final int width, final int height, final boolean keepRatio) {
		// Example: a.png at 64 by 64 with keepRatio gives the key a.png#64x64r, so each fit of one
		// url is cached apart.
		final String key = url + "#" + width + "x" + height + (keepRatio ? "r" : "");
		Texture texture = textures.get(key);
		if (texture != null) {
			callback.done(new TextureRegion(texture));
			return;
		}
		app.tc.loadExternalImage(url, new ArgCallback<Pixmap>() {
			@Override
			public void call(Pixmap pixmap) throws Exception {
				// A failed load gives null and the callback is never called.
				if (pixmap == null) return;
				// Checked again because another request for the same key may have finished while
				// this one loaded.
				Texture texture = textures.get(key);
				if (texture == null) {
					Pixmap fitted = fit(pixmap, width, height, keepRatio);
					texture = new Texture(fitted);
					texture.setFilter(MIN_FILTER, MAG_FILTER);
					textures.put(key, texture);
					// The fitted copy is dropped once uploaded; the source pixmap is disposed on
					// both paths.
					if (fitted != pixmap) fitted.dispose();
				}
				pixmap.dispose();
				callback.done(new TextureRegion(texture));
			}
		});
	}

	static Pixmap fit(Pixmap pixmap, int width, int height, boolean keepRatio) {
		// Returns the same pixmap when no fit is needed; callers compare by identity to avoid
		// disposing it twice.
		if (width <= 0 || height <= 0 || (pixmap.getWidth() == width && pixmap.getHeight() == height)) return pixmap;
		if (keepRatio) {
			// Example: 200x100 into 64x64 with keepRatio gives scale min(0.32, 0.64) = 0.32 and
			// 64x32; without it the picture is stretched to 64x64.
			float scale = Math.min(width / (float) pixmap.getWidth(), height / (float) pixmap.getHeight());
			width = Math.round(pixmap.getWidth() * scale);
			height = Math.round(pixmap.getHeight() * scale);
		}
		Pixmap result = new Pixmap(width, height, pixmap.getFormat());
		result.setFilter(Pixmap.Filter.BiLinear);
		result.drawPixmap(pixmap, 0, 0, pixmap.getWidth(), pixmap.getHeight(), 0, 0, width, height);
		return result;
	}

	/**
	 * Reads an Android .9.png: black pixels in the 1-px border mark the stretched area (top and
	 * left edge) and the content area (bottom and right edge, optional).
	 */
	public static NinePatch loadImageAsNinePatch(Texture texture) {
		TextureData data = texture.getTextureData();
		// The pixels are needed to read the guides, so the data is prepared first if the texture
		// has not done so.
		if (!data.isPrepared()) data.prepare();
		Pixmap pixmap = data.consumePixmap();
		int[] guides = readNinePatchGuides(pixmap);
		// Disposes the pixmap only when the texture data says the caller owns it.
		if (data.disposePixmap()) pixmap.dispose();
		// The region skips the 1-pixel border, so the guides never show when drawn.
		TextureRegion region = new TextureRegion(texture, 1, 1, texture.getWidth() - 2, texture.getHeight() - 2);
		NinePatch ninePatch = new NinePatch(region, guides[0], guides[1], guides[2], guides[3]);
		// Padding is set only when a content guide was found.
		if (guides[4] >= 0) ninePatch.setPadding(guides[4], guides[5], guides[6], guides[7]);
		return ninePatch;
	}

	/**
	 * Split left, right, top, bottom, then padding left, right, top, bottom (-1, i.e. as the
	 * splits, when no content guide is drawn), in pixels of the picture inside the border.
	 */
	static int[] readNinePatchGuides(Pixmap pixmap) {
		// w and h are the picture inside the border; the top row and left column hold the split
		// guides, the bottom row and right column the padding guides.
		int w = pixmap.getWidth() - 2, h = pixmap.getHeight() - 2;
		int[] splitX = guideRange(pixmap, 1, 0, 1, 0, w), splitY = guideRange(pixmap, 0, 1, 0, 1, h);
		int[] padX = guideRange(pixmap, 1, h + 1, 1, 0, w), padY = guideRange(pixmap, w + 1, 1, 0, 1, h);
		// With no guide on an edge, the split covers the whole picture and both sides are 0.
		if (splitX == null) splitX = new int[]{0, w};
		if (splitY == null) splitY = new int[]{0, h};
		// Example: w = 10 with black top pixels at 3 to 5 gives splitX {3, 6}, so left 3 and right
		// 10 - 6 = 4.
		int[] result = {splitX[0], w - splitX[1], splitY[0], h - splitY[1], -1, -1, -1, -1};
		if (padX != null || padY != null) {
			// When only one content guide is drawn, the other axis takes its range from the
			// splits.
			if (padX == null) padX = splitX;
			if (padY == null) padY = splitY;
			result[4] = padX[0];
			result[5] = w - padX[1];
			result[6] = padY[0];
			result[7] = h - padY[1];
		}
		return result;
	}

	/**
	 * First and past-the-last index (0-based inside the border) of the black guide pixels along
	 * one edge; null when there are none.
	 */
	private static int[] guideRange(Pixmap pixmap, int x, int y, int dx, int dy, int length) {
		int start = -1, end = 0;
		for (int i = 0; i < length; i++) {
			int pixel = pixmap.getPixel(x + dx * i, y + dy * i);
			// In an RGBA8888 pixel, a nonzero low alpha byte with zero red, green and blue counts
			// as a guide.
			if ((pixel & 0xff) != 0 && (pixel >>> 8) == 0) {
				if (start < 0) start = i;
				end = i + 1;
			}
		}
		// Gaps between black pixels are inside the range, which runs from the first to just past
		// the last.
		return start < 0 ? null : new int[]{start, end};
	}

	/**
	 * The avatar picture (from imageUrl) inset by inset pixels over the frame, with an optional
	 * background under both. It is drawn once loaded.
	 */
	public static Drawable createAvatarDrawable(int avatarId, final Drawable frame, final Drawable bg, final int inset) {
		// A one-slot array lets the load callback store the picture the draw method reads; until
		// it arrives only the background and frame are drawn.
		final TextureRegion[] avatar = new TextureRegion[1];
		BaseDrawable drawable = new BaseDrawable() {
			@Override
			public void draw(Batch batch, float x, float y, float width, float height) {
				if (bg != null) bg.draw(batch, x, y, width, height);
				frame.draw(batch, x, y, width, height);
				// The avatar is drawn last, on top of the frame.
				if (avatar[0] != null) batch.draw(avatar[0], x + inset, y + inset, width - 2 * inset, height - 2 * inset);
			}
		};
		// Minimum size follows the frame, not the picture, so layout does not change when it
		// loads.
		drawable.setMinWidth(frame.getMinWidth());
		drawable.setMinHeight(frame.getMinHeight());
		// With no imageUrl nothing is loaded and only the background and frame show.
		if (imageUrl != null) {
			// Width and height 0 skip fitting, so the picture is kept at its loaded size under a
			// key ending #0x0.
			getExternalDrawable(imageUrl + "/avatar/" + avatarId + ".png", new TextureCache.TextureCallback() {
				@Override
				public void done(TextureRegion region) {
					avatar[0] = region;
				}
			}, 0, 0, false);
		}
		return drawable;
	}

	/**
	 * Pauses the batch and begins the app's shape renderer with the batch's matrices; pair it with
	 * endShape.
	 */
	public static ShapeRenderer beginShape(Batch batch, ShapeRenderer.ShapeType type) {
		// Ending the batch flushes its drawing so shapes land over it; blending is turned on so
		// shape colors with alpha blend.
		batch.end();
		ShapeRenderer sr = app.getShapeRenderer();
		sr.setProjectionMatrix(batch.getProjectionMatrix());
		sr.setTransformMatrix(batch.getTransformMatrix());
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		sr.begin(type);
		return sr;
	}

	public static void endShape(Batch batch) {
		// Ends the shapes and restarts the batch so later batch drawing works.
		app.getShapeRenderer().end();
		batch.begin();
	}

	/**
	 * The outline of the rectangle, thickness wide inside its bounds.
	 */
	public static void drawThickRect(ShapeRenderer sr, float x, float y, float width, float height, float thickness) {
		// Example: 100 by 50 with thickness 2 gives full-width strips at the bottom and top and
		// 46-high side strips between them, so corners are not drawn twice.
		sr.rect(x, y, width, thickness);
		sr.rect(x, y + height - thickness, width, thickness);
		sr.rect(x, y + thickness, thickness, height - 2 * thickness);
		sr.rect(x + width - thickness, y + thickness, thickness, height - 2 * thickness);
	}
}
