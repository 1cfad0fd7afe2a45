/*
 * Serves as the shared core of a libGDX game client: it sizes a virtual stage to the window, finds
 * a reachable server domain, logs the player in over a WebSocket, and decodes server push commands
 * for the current place and dialogs. Loading URLs, dialogs, crypto, sign-in helpers and similar
 * pieces are abstract for subclasses. The expected order is create, then resize (whose first real
 * call builds the stage and frame buffer), then a login method. Each login opens a fresh socket,
 * stores it in ws and sends LOGIN_EX; on success it chains onLoginSuccess, a profile request,
 * device activation and openLobby.
 */
package com.tellelor.game;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.tellelor.dic.Dic;
import com.tellelor.dic.DicNode;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.OpenCustomizedUriCallback;
import com.tellelor.game.callback.ShowDailyGiftCallback;
import com.tellelor.game.core.Zone;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.DefaultResponseHandler;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.RequestHandler;
import com.tellelor.game.network.ResponseHandler;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.place.Lobby;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.AppResizeAware;
import com.tellelor.game.ui.NakedDialog;
import com.tellelor.game.ui.ParticleEffectActor;
import com.tellelor.game.ui.PerspectiveGroup;
import com.tellelor.game.ui.TextureCache;
import com.tellelor.util.Crypto;
import com.tellelor.util.StreamUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisTextField;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Also acts as the RequestHandler: onWebSocketOpened registers this object for a fixed list of
 * push commands, and handle() decodes each one.
 */
public abstract class AbstractApp implements ApplicationListener, RequestHandler {
	/**
	 * Shared by all instances and sent as ASCII after the device identifier in every LOGIN_EX; it
	 * is not assigned anywhere in this class.
	 */
	public static String buildNumber;

    public TextureCache tc;
    public MusicManager music;
    public SoundManager sound;
    
	/**
	 * Set false in create and true at the end of dispose; resize ignores size changes while it is
	 * true.
	 */
	public boolean disposed = false;
	public Stage stage;
	protected Screen screen;
	public CPlayer cPlayer;
	/**
	 * Replaced on each login by the onCreated callback, before the socket opens; closeWsClient
	 * closes it but leaves the reference in place.
	 */
	public AbstractWebSocketClient ws;
	public CommandTranslator commandTranslator;
	public ShapeRenderer sr;
	public Dic dic;
	public String locale;
	/**
	 * Window size in pixels that resize last acted on. Equal sizes skip the rebuild, and dispose
	 * zeroes both so the first resize after a new create runs in full.
	 */
	public int lastStageWidth, lastStageHeight;
	/**
	 * Offscreen buffer sized to the window, plus a flipped region over its color texture; both are
	 * rebuilt on every real resize.
	 */
	public TextureRegion fboRegion;
	public FrameBuffer fbo;
	public AssetManager am;
	/**
	 * Only setOrientation changes this value; create passes the saved orientation to the helper
	 * but does not copy it here.
	 */
	private int orientation = 0;
	public LinkedList<String> visibleProfileTabs, visibleGames;
	/**
	 * Parsed from the last two strings of the login reply in onLoginSuccess.
	 */
	public DicNode lobbyConfig, marketConfig;
	/**
	 * May stay null; the LOGIN_EX and ACTIVATE senders write an empty string in its place.
	 */
	public String imei;
	
	/**
	 * Recomputed on every real resize, which compares the old and new values to tell places and
	 * resize-aware actors whether the orientation flipped.
	 */
	public boolean landscapeMode = true;
	/**
	 * Virtual stage size in world units, chosen by resize from the min and max bounds and the
	 * window's aspect ratio.
	 */
	public int clientWidth, clientHeight;//client size
	public int clientHW, clientHH;//client half size
	/**
	 * World units per window pixel along the width, e.g. 720 units over a 1080-pixel-wide window
	 * gives about 0.667.
	 */
	public float clientScale;
	
	/**
	 * Path and start time of the place shown now; both stay null until logPlaceChange first runs.
	 */
	private String lastPlacePath;
	private Long lastPlaceTime;
	
	/**
	 * The first call only records; each later call reports how long the previous path was shown.
	 * Example: entering path A at 1000 ms and path B at 6000 ms logs pathStay for A with 5000,
	 * passed both as the event value and as the duration parameter.
	 */
	public void logPlaceChange(String placePath) {
		long nowTime = System.currentTimeMillis();
		if(lastPlacePath != null) {
			long lastDuration = nowTime - lastPlaceTime;
			Map<String, String> stringParams = new HashMap<>();
			stringParams.put("path", lastPlacePath);
			Map<String, Long> numberParams = new HashMap<>();
			numberParams.put("duration", lastDuration);
			
			logAppEvent("pathStay", lastDuration, stringParams, numberParams);
		}
		
		lastPlacePath = placePath;
		lastPlaceTime = nowTime;
	}

	/**
	 * Only clears the found flag: activeDomain keeps its old value, so getServerDomain still
	 * returns it, while the next determineActiveDomain call starts a new probe.
	 */
	protected void resetActiveDomain() {
		activeDomainFound = false;
	}

	/**
	 * Probe state: the chosen domain, whether a probe succeeded, and the callbacks waiting on a
	 * probe in flight (null when none is running).
	 */
	private String activeDomain = null;
	private boolean activeDomainFound = false;
	private LinkedList<Runnable> activeDomainCallbacks = null;
	/**
	 * Coalesces concurrent requests into one probe. If a domain was already found the callback
	 * runs at once; if a probe is running it is queued; otherwise this caller starts a probe at
	 * candidate 0. Every queued callback runs when the probe ends, whether or not a domain
	 * answered, so callers check getServerDomain for the result.
	 */
	protected synchronized void determineActiveDomain(final Runnable callback) {
		if(activeDomainFound) {
			if(callback != null) callback.run();
			return;
		}
		
		if(activeDomainCallbacks != null) {
			activeDomainCallbacks.add(callback);
			return;
		}
		
		activeDomainCallbacks = new LinkedList<>();
		activeDomainCallbacks.add(callback);
		determineActiveDomain(getServerDomainCandidates(), 0, 0, new Runnable() {
			@Override
			public void run() {
				// The list is detached before the callbacks run, so a callback that calls
				// determineActiveDomain again either runs at once or starts a fresh probe instead
				// of adding to the list being iterated.
				LinkedList<Runnable> callbacks = activeDomainCallbacks;
				activeDomainCallbacks = null;
				for(Runnable localCallback : callbacks) {
					if(localCallback != null) localCallback.run();
				}
			}
		});
	}
	
	/**
	 * Probes candidates one at a time through the asynchronous loadUrl, starting at candidateIndex
	 * and wrapping to 0 until it is back at beginCandidateIndex. Example with three candidates and
	 * begin 0: it tries 0, 1 and 2; if 2 fails the next index wraps to 0, equal to begin, so
	 * callback runs with no domain chosen. A null or empty list runs callback at once.
	 */
	protected void determineActiveDomain(final String[] candidates, final int candidateIndex, final int beginCandidateIndex, final Runnable callback) {
		if(candidates == null || candidates.length <= 0) {
			callback.run();
			return;
		}

		final String candidate = candidates[candidateIndex];
		// A candidate counts as alive only if its status page answers ALIVE, ignoring case and
		// surrounding whitespace.
		String statusUrl = (isServerUseSSL() ? "https" : "http") + "://" + candidate + "/status.jsp";
		try {
			loadUrl(statusUrl, new ArgCallback<String>() {
				@Override
				public void call(String response) throws Exception {
					if(response == null || response.isEmpty() || !"ALIVE".equalsIgnoreCase(response.trim())) {
						int nextCandidateIndex = candidateIndex + 1;
						if(nextCandidateIndex >= candidates.length) nextCandidateIndex = 0;
						if(nextCandidateIndex == beginCandidateIndex) callback.run();
						else determineActiveDomain(candidates, nextCandidateIndex, beginCandidateIndex, callback);
					}
					else {
						// Success stops the probe; later candidates are not tried.
						System.out.println("Using domain: " + candidate);
						activeDomain = candidate;
						activeDomainFound = true;
						callback.run();
					}
				}
			});
		}
		catch(Exception exc) {
			// A failure to start the request moves on to the next candidate exactly as a bad
			// answer does.
			exc.printStackTrace();
			int nextCandidateIndex = candidateIndex + 1;
			if(nextCandidateIndex >= candidates.length) nextCandidateIndex = 0;
			if(nextCandidateIndex == beginCandidateIndex) callback.run();
			else determineActiveDomain(candidates, nextCandidateIndex, beginCandidateIndex, callback);
		}
	}

	/**
	 * Null until a probe has succeeded; the URL builders below concatenate it directly.
	 */
	public String getServerDomain() {
		return activeDomain;
	}

	public String getServerURL() {
		return (isServerUseSSL() ? "wss" : "ws") + "://" + getServerHost() + "/ws/gameServer";
	}

	public String getServerHttpURL() {
		return (isServerUseSSL() ? "https" : "http") + "://" + getServerDomain();
	}

	public String getServerHost() {
		return getServerDomain();
	}
	
	/**
	 * The release code, the fixed text and the platform name, joined by spaces.
	 */
	public String getUserAgent() {
		return getReleaseCode() + " gdx websocket " + getPlatform();
	}

	/**
	 * Insertion-ordered, so create queues the assets in the listed order; subclasses can override
	 * to add entries.
	 */
	public Map<String, Class> listPreloadAssets() {
		Map<String, Class> assets = new LinkedHashMap<>();
		assets.put("skin/ui.atlas", TextureAtlas.class);
		return assets;
	}

	/**
	 * Both loaders report through callbacks: determineActiveDomain treats a null or empty string
	 * as a dead candidate, and loadRemoteLocale ignores a null byte array.
	 */
	public abstract void loadUrl(String url, ArgCallback<String> callback) throws Exception;
	public abstract void loadUrlToByteArray(String url, ArgCallback<byte[]> callback) throws Exception;
	public abstract void submit(Runnable runnable);
	public abstract String getPlatform();
    public abstract void openWebView(String url);
    public abstract Crypto getCrypto();
	public abstract ConnectivityHelper getConnectivityHelper();
	public abstract TextField.OnscreenKeyboard getOnScreenKeyboard(VisTextField textField);
	public abstract void prompt(String title, String currentText, boolean passwordMode, ArgCallback<String> callback);
	public abstract AppDialog alert(String text, int type);
	public abstract AppDialog confirm(String message, String yesText, String noText, Callback callback);
	public abstract int getMinW();
	public abstract int getMinH();
	public abstract int getMaxW();
	public abstract int getMaxH();
	public abstract String getCode();
	public abstract String getReleaseCode();
	public abstract String getVersion();//version of app
	public abstract String getProvider();
	public abstract String getCarrierName();
	public abstract String[] getSupportedLocales();//list of supported locales of this app
	/**
	 * Tried in array order by determineActiveDomain, starting at index 0.
	 */
	public abstract String[] getServerDomainCandidates();
	public abstract boolean isInDevMode();
	public abstract void logAppEvent(String id);
	public abstract void logAppEvent(String id, double value);
	public abstract void logAppEvent(String id, double value, Map<String, String> sparams, Map<String, Long> nparams);
	public abstract void openLobby(final String placePath, final String placePassword, final boolean shouldRefineProfile);
	public abstract void notifyIMReceived(long playerId, String playerName, String msg) throws Exception;
	public abstract void uploadAvatar(final boolean camera, final Callback callback);
	public abstract GalleryChooser getGalleryChooser();
	public abstract Actor createDynamicPanel(final DicNode def, final String[] slotIds, final int slotIndex) throws Exception;
	public abstract void logExceptionToServer(Throwable exc);
	/**
	 * onCreated receives the client before it opens, and the login methods store it in ws there;
	 * onOpened is where they send LOGIN_EX.
	 */
	public abstract void createWebSocketClient(final ArgCallback<AbstractWebSocketClient> onCreated, final ArgCallback<AbstractWebSocketClient> onOpened) throws Exception;
	public abstract void shareScreen() throws Exception;
	public abstract Actor showAnimation(final String id, final Callback callback, TextureAtlas usedAtlas);
	public abstract Actor showAnimation(final String id, final Float duration, final Callback callback, TextureAtlas usedAtlas);
	public abstract Actor showAnimation(final String id, final Callback callback);
	public abstract Actor showAnimation(final String id, final Float duration, final Callback callback);
	public abstract Actor createAnimation(final String id, final Float duration, final Callback callback, TextureAtlas usedAtlas);
	public abstract FacebookAuthenticator getFacebookAuthenticator();
	public abstract OrientationHelper getOrientationHelper();
	public abstract TextInputHelper getTextInputHelper();
	public abstract void onWebSocketClosed();
	public abstract void openCustomizedURI(String uri) throws Exception;
	
	/**
	 * Built from the active domain, so it is meaningful only after determineActiveDomain has found
	 * one.
	 */
	public String getAssetUrl() {
		return getServerHttpURL() + "/assets.zip";
	}
	
	/**
	 * In resize, 0 follows the window shape, 2 always uses landscape sizing, and any other value
	 * always uses portrait sizing.
	 */
	public int getAllowedOrientation() {
		return 0;
	}
	
    /**
     * Selects https and wss for every URL built here and for the cdn fallback in onLoginSuccess.
     */
    public boolean isServerUseSSL() {
        return true;
    }

	/**
	 * Returns null by default; subclasses may supply a verifier.
	 */
	public PhoneVerifier getPhoneVerifier() {
		return null;
	}
	
    /**
     * Sets am to null after disposing it; dispose calls this unconditionally, so am has to come
     * from create first.
     */
    public void disposeAsset() {
		am.dispose();
		am = null;
	}
	
    /**
     * Registers this app with GU first, then queues the preload assets; AssetManager.load only
     * enqueues them, so loading happens later as the manager is updated.
     */
    public void create() {
    	disposed = false;
		GU.setApp(this);
        am = new AssetManager();
        for(Map.Entry<String, Class> e : listPreloadAssets().entrySet()) {
            am.load(e.getKey(), e.getValue());
        }

        // The shape renderer and audio managers made here are released in dispose.
        sr = new ShapeRenderer();
        sound = createSoundManager();
        music = createMusicManager();
        
		// Restores the saved orientation (default 0) to the helper only; the orientation field
		// keeps 0 until setOrientation runs.
		if(getOrientationHelper() != null) getOrientationHelper().setOrientation(Gdx.app.getPreferences("setting").getInteger("orientation", 0));
    }
    
    /**
     * Overridable factory; the manager preloads before create receives it.
     */
    public MusicManager createMusicManager() {
    	MusicManager result = new MusicManager();
    	result.preload();
    	return result;
    }
    
    public SoundManager createSoundManager() {
    	SoundManager result = new SoundManager();
    	result.preload();
    	return result;
    }
    
    /**
     * Releases resources roughly in reverse order of creation; the stage's own dispose override
     * also frees its sprite batch. lastStageWidth and lastStageHeight are zeroed so a resize after
     * a new create is not skipped as a same-size call, and GU is cleared last.
     */
    public void dispose () {
        if(screen != null) screen.hide();
        if(fbo != null) fbo.dispose();
        if(stage != null) {
            stage.dispose();
            stage = null;
        }
        closeWsClient();
        if(tc != null) tc.dispose();
        lastStageWidth = 0;
        lastStageHeight = 0;

        if(sound != null) sound.dispose();
        if(music != null) music.dispose();
        if(sr != null) sr.dispose();
        
        disposeAsset();
        
        disposed = true;
        
    	GU.setApp(null);
    }
    
    /**
     * Hides every progress bar even when there is no client; the client is paused before being
     * closed.
     */
    public void closeWsClient() {
    	GU.hideAllProgressBar();
        
        if(ws != null) {
    		ws.pause();
	        ws.close();
        }
    }
    
    /**
     * Does nothing before the stage exists.
     */
    public void hideKeyboard() {
    	if(stage == null) return;
    	Gdx.input.setOnscreenKeyboardVisible(false);
    }

    /**
     * Visible layout height in window pixels from onViewLayoutChange; resize resets it to the full
     * height. A value below lastStageHeight means part of the window is covered, such as by an
     * on-screen keyboard.
     */
    private float lastLayoutHeight = 0f;
    /**
     * Needs the stage to exist. When the visible layout is shorter than the stage and a text field
     * has focus, it moves the camera on the render thread so the field sits above the covered
     * area; otherwise it recenters the camera at clientHH. The target is clamped so the camera
     * never rises above clientHH.
     */
    public synchronized void updateKeyboardFocusPosition() {
    	final Actor actor = stage.getKeyboardFocus();
    	if((lastLayoutHeight != lastStageHeight) && (actor instanceof VisTextField || actor instanceof TextField)) {
	    	Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					// Example in portrait with clientHeight 1560, clientHH 780 and a layout height
					// of 900: a field at stage y 200 gives 200 - 660 + 780 - 160 = 160, inside the
					// clamp range when the lower bound is 780 - 660 = 120.
					float y = actor.localToStageCoordinates(new Vector2(0, 0)).y - (clientHeight - lastLayoutHeight);
					y = y + (clientHH - (landscapeMode ? 128 : 160));//keep keyboard close as possible to text field
			        int minY = (int) (GU.clientHeight() - lastLayoutHeight);
			        y = Math.min(Math.max(y, clientHH - minY), clientHH);
			        stage.getViewport().getCamera().position.y = y;
					stage.getViewport().getCamera().update();
				}
	    	});
    	}
    	else {
	        stage.getViewport().getCamera().position.y = clientHH;
	        stage.getViewport().getCamera().update();
    	}
    }


    /**
     * Records the visible height reported by the platform and repositions the camera; before the
     * stage exists only the height is stored.
     */
    public void onViewLayoutChange(final int width, final int height){
        lastLayoutHeight = height;
        if(stage == null) return;
        updateKeyboardFocusPosition();
    }
	
	/**
	 * Forwards every call to the screen, but rebuilds only when the size differs from the last one
	 * and the app is not disposed.
	 */
	@Override
	public void resize(final int width, final int height) {
		if (screen != null) screen.resize(width, height);

		if(width == lastStageWidth && height == lastStageHeight) return;
		if(disposed) return;
		
		// Kept to tell places and actors below whether the orientation flipped.
		final boolean oldLandscapeMode = landscapeMode;
		
		// The frame buffer matches the window in pixels; its region is flipped vertically because
		// frame buffer textures have their origin at the bottom.
		if(fbo != null) fbo.dispose();
        fbo = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);
        fbo.getColorBufferTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        fboRegion = new TextureRegion(fbo.getColorBufferTexture(), 0, 0, width, height);
        fboRegion.flip(false, true);
        // An existing stage is recentered and the keyboard hidden, dropping any offset set by
        // updateKeyboardFocusPosition.
        if(stage != null) {
    		stage.getViewport().getCamera().position.y = clientHH;
    		stage.getViewport().getCamera().update();
    		hideKeyboard();
        }

        lastStageWidth = width;
		lastStageHeight = height;
        lastLayoutHeight = height;

        // Both modes fix the short side first, derive the long side from the window aspect, then
        // clamp it. With getMinW() 1280 and getMinH() 720 the ratio is about 1.778; a 1080x2340
        // portrait window gives 2340/1080 = 2.17, so clientWidth is 720 and clientHeight
        // 720*2340/1080 = 1560, kept if it lies within getMinW() and getMaxW().
        float minPhoneRatio = getMinW() * 1f / getMinH();
        // allowed orientation 2 forces landscape, 0 follows the screen shape
        if (getAllowedOrientation() != 2 && (width <= height || getAllowedOrientation() != 0)) { // Portrait mode
        	if(height * 1f / width >= minPhoneRatio) {
        		clientWidth = getMinH();
        		clientHeight = clientWidth * height / width;
        		if(clientHeight < getMinW()) {
        			clientHeight = getMinW();
        		}
        		else if(clientHeight > getMaxW()) {
        			clientHeight = getMaxW();
        		}
        	}
        	else if(height > 0) {
        		clientHeight = getMinW();
        		clientWidth = clientHeight * width / height;
        		if(clientWidth < getMinH()) {
        			clientWidth = getMinH();
        		}
        		else if(clientWidth > getMaxH()) {
        			clientWidth = getMaxH();
        		}
        	}
            landscapeMode = false;
        }
        else { // Landscape mode
        	// Example: a 2048x1536 landscape window has ratio 1.333, below 1.778, so clientWidth
        	// is 1280 and clientHeight 1280*1536/2048 = 960, then clamped to getMinH() and
        	// getMaxH(). A 2340x1080 window instead fixes clientHeight at 720 and gives
        	// clientWidth 1560.
        	float phoneRatio = width * 1f / height;
        	if(phoneRatio >= minPhoneRatio) {
        		clientHeight = getMinH();
        		clientWidth = clientHeight * width / height;
        		if(clientWidth < getMinW()) {
        			clientWidth = getMinW();
        		}
        		else if(clientWidth > getMaxW()) {
        			clientWidth = getMaxW();
        		}
        	}
        	else {
        		clientWidth = getMinW();
        		clientHeight = clientWidth * height / width;
        		if(clientHeight < getMinH()) {
        			clientHeight = getMinH();
        		}
        		else if(clientHeight > getMaxH()) {
        			clientHeight = getMaxH();
        		}
        	}
            landscapeMode = true;
        }
        
        // Rounded halves; an odd width of 1561 gives 781.
        clientHW = Math.round(clientWidth/2f);
        clientHH = Math.round(clientHeight/2f);
		clientScale = 1.0f * clientWidth / width;
        // The first real resize builds the stage with a fit viewport of the client size; later
        // ones update that viewport instead.
        if (stage == null) {
            // The stage owns this batch: its dispose override below frees the batch together with
            // the stage.
            final Batch batch = new PolygonSpriteBatch();
            stage = new Stage(new FitViewport(clientWidth, clientHeight), batch) {
            	// Actor hit at the last touch down, compared in touchUp to decide whether the
            	// keyboard stays open.
            	private Actor downActor;
            	
    			@Override
    			public void dispose() {
    				super.dispose();
    				batch.dispose();
    			}
    
            	@Override
            	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
            		// Hit tests touchable actors at the stage point and lets handleTouchDown
            		// inactivate dialogs before the event is passed on as usual.
            		Vector2 loc = screenToStageCoordinates(new Vector2(screenX, screenY));
            		downActor = stage.hit(loc.x, loc.y, true);
            		
            		handleTouchDown(loc, downActor);
            		
            		return super.touchDown(screenX, screenY, pointer, button);
            	}
            	
            	@Override
            	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
					// Any touch release counts as activity on the socket.
					if(ws != null) ws.keepAlive();

					// Checked 0.1 later, after the release has been processed: the keyboard stays
					// only if focus is a text field and is the same actor that was pressed.
					GU.schedule(new Runnable() {
						@Override
						public void run() {
							final Actor keyboardFocus = stage.getKeyboardFocus();
							if(keyboardFocus == null || downActor != keyboardFocus || !(keyboardFocus instanceof VisTextField || keyboardFocus instanceof TextField)) {
								hideKeyboard();//being dragging so hide the keyboard
							}

							downActor = null;
						}
					}, 0.1f);

					return super.touchUp(screenX, screenY, pointer, button);
				}

            	@Override
            	public boolean keyDown(int keyCode) {
            		try {
	                    // Back closes the topmost window; only when none was closed is the current
	                    // place closed. The key still reaches the stage after an error.
	                    if(keyCode == Input.Keys.BACK) {
	                    	if(!GU.closeLastWindow() && GU.currentPlace != null) GU.currentPlace.close(null, false);
	                    }
            		}
            		catch(Exception exc) {
            			handleException(exc);
            		}
            		return super.keyDown(keyCode);
            	}
            };
            
            // Shows the progress bar at zero; input and the back key are captured only once, when
            // the stage is made.
            showLoadingScreen();
            
            Gdx.input.setInputProcessor(stage);
			Gdx.input.setCatchKey(Input.Keys.BACK, true);
        }
        else {
        	// Passing true recenters the camera on the new world size.
        	stage.getViewport().setWorldSize(clientWidth, clientHeight);
        	stage.getViewport().update(width, height, true);
        	
        	// Perspective groups recompute their cameras for the new viewport.
        	for(PerspectiveGroup pgrp : PerspectiveGroup.activePerspectiveGroups) {
        		pgrp.updateCamera();
        	}
        	
        	try {
        		// Each top-level actor is told whether the orientation flipped if it is
        		// resize-aware, and otherwise is recentered at GU.clientHW(), GU.clientHH(). A
        		// failure is reported and the remaining actors are skipped.
        		if(GU.currentPlace != null) GU.currentPlace.resizeUI(oldLandscapeMode != landscapeMode);
        		for (Actor child : stage.getRoot().getChildren()) {
        			if(child instanceof AppResizeAware) {
        				((AppResizeAware) child).resize(oldLandscapeMode != landscapeMode);
        			}
        			else {
        				child.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
        			}
        		}
        	}
        	catch(Exception exc) {
        		handleException(exc);
        	}
        }
    }
	
	/**
	 * Walks up from the touched actor; a touch inside any Window or inside an actor named blocker
	 * leaves dialogs alone. Otherwise each NakedDialog that does not contain the touched actor is
	 * inactivated, so a touch on empty space (null actor) inactivates all of them.
	 */
	protected void handleTouchDown(Vector2 loc, Actor actor) {
        boolean passModal = false;
        Actor topParent = actor;
        while(topParent != null) {
            if(topParent instanceof Window || "blocker".equals(topParent.getName())) {
                passModal = true;
                break;
            }

            topParent = topParent.getParent();
        }
        
        if(!passModal) {
        	for(NakedDialog dialog : NakedDialog.instanceByClass.values()) {
        		if(actor == null || !actor.isDescendantOf(dialog)) {
        			dialog.inactivate();
        		}
        	}
        }
	}

	public void showLoadingScreen() {
		GU.showProgressBar(0f);
    }
    
    /**
     * True only when a locale was saved and appears in getSupportedLocales(); an empty list makes
     * it false.
     */
    public boolean isLocaleSet() {
        String savedLocale = Gdx.app.getPreferences("setting").getString("locale", null);
        if(savedLocale == null) {
        	return false;
        }

        boolean locale_supported = false;
        final String[] supported_locales = getSupportedLocales();
        for(String locale : supported_locales) {
            if(savedLocale.equals(locale)) {
                locale_supported = true;
                break;
            }
        }
    	
        return locale_supported;
    }
    
    /**
     * Returns false without change when the locale is already active. Otherwise it loads the
     * bundled dictionary, switches locale and, when saveLocale is set, persists it and tells the
     * server. The server's copy later replaces the bundled dictionary once a domain is known, so
     * true only means the bundled file loaded and the lookup started.
     */
    public boolean changeLocale(final String locale, boolean saveLocale) {
        if (locale.equals(this.locale)) {
            return false;
        }
        
        InputStream fis = null;
        try {
            // If reading or parsing the bundled file fails, locale and dic are left as they were
            // and false is returned.
            fis = Gdx.files.internal("locales/" + locale + ".txt").read();
            dic = new Dic(fis);
            this.locale = locale;
            
            if(saveLocale) {
	            final Preferences setting = Gdx.app.getPreferences("setting");
	            // The preference is written and flushed only when it differs; the server message
	            // is sent either way, which needs ws to be set.
	            if(!setting.contains("locale") || !locale.equals(setting.getString("locale"))) {
		            setting.putString("locale", locale);
		            setting.flush();
	            }
                
				OutboundMessage out = new OutboundMessage("CHANGE_LOCALE");
				out.writeAscii(locale);
				ws.send(out, new DefaultResponseHandler(), true, true);
            }
        }
        catch(Exception exc) {
        	StreamUtil.safeClose(fis);
	        exc.printStackTrace();
	        return false;
        }
        
        try {
        	// This is the success path's close; the catch above closes the stream on failure.
        	StreamUtil.safeClose(fis);
        	determineActiveDomain(new Runnable() {
				@Override
				public void run() {
					loadRemoteLocale(locale);
				}
        	});
        	return true;
        }
        catch(Exception exc) {
        	exc.printStackTrace();
        }
        
        return false;
    }
    
    /**
     * A null result keeps the current dictionary; a result replaces it with a whole new Dic rather
     * than merging.
     */
    protected void loadRemoteLocale(final String locale) {
    	try {
			loadUrlToByteArray(getServerHttpURL() + "/locales/" + locale + ".txt", new ArgCallback<byte[]>() {
				@Override
				public void call(byte[] raw) throws Exception {
					if(raw == null) return;
					dic = new Dic(new ByteArrayInputStream(raw));
				}
			});
		}
		catch(Exception exc) {
			exc.printStackTrace();
		}
    }
    
    /**
     * The first id stored wins: later calls never overwrite deviceId.
     */
    public void markActivated(long playerId) {
    	final Preferences setting = Gdx.app.getPreferences("setting");
        if(!setting.contains("deviceId")) {
	        setting.putLong("deviceId", playerId);
	        setting.flush();
        }
    }
	
    /**
     * Send times per player, capped at 100 entries: adding a 101st player evicts the one inserted
     * earliest. Updating an existing player does not move it, since the map keeps insertion order.
     */
    private LinkedHashMap<Long, Long> invitationTimeByPlayerId = new LinkedHashMap<Long, Long>() {
		protected boolean removeEldestEntry(Map.Entry<Long, Long> eldest) {
			return size() > 100;
		}
	};
	/**
	 * Cooldown used by getInvitationRemainSeconds.
	 */
	private int inviteWaitDuration = 30;//seconds
	
	/**
	 * Reads the login reply in a fixed order: player id, cdn, place path and parameter, activation
	 * flag, verify level, visible games, profile tabs, market and lobby config. It then requests
	 * the profile; only that reply fills in balances, activates the device and opens the lobby.
	 * With no cPlayer it returns before reading anything.
	 */
	public void onLoginSuccess(InboundMessage in) throws Exception {
		if(cPlayer == null) return;
		
        cPlayer.setId(in.readLong());
        GU.cdn = in.readAscii();
        // An empty cdn falls back to the server host with the current scheme; a cdn starting with
        // // gets the scheme prepended, and image URLs are then built under it.
        if(GU.cdn == null || GU.cdn.isEmpty()) {
            GU.cdn = (isServerUseSSL() ? "https" : "http") + "://" + getServerHost();
        }
        else if(GU.cdn.substring(0, 2).equals("//")) {
            GU.cdn = (isServerUseSSL() ? "https:" : "http:") + GU.cdn;
        }
        GU.imageUrl = GU.cdn + "/com/tellelor/game/images";
        final String placePath = in.readString();
        final String placeParam = in.readString();
        final boolean activation = in.readByte() == 1;
        // Level 0 sets neither flag, 1 sets only verified, and 2 or more sets both.
        final byte verifyLevel = in.readByte();
        cPlayer.setVerified(verifyLevel > 0);
        cPlayer.setTelegramVerified(verifyLevel > 1);
        visibleGames = new LinkedList<>(Arrays.asList(in.readAsciiArray()));
		visibleProfileTabs = new LinkedList<>(Arrays.asList(in.readAsciiArray()));
		marketConfig = new Dic(new StringReader(in.readString()));
		lobbyConfig = new Dic(new StringReader(in.readString()));
        
        // Profile request for the player's own id with a zero byte and an empty string; the reply
        // fields are read in the order the server writes them.
        OutboundMessage out = new OutboundMessage("PLAYER_PROFILE");
        out.writeLong(cPlayer.getId());
        out.writeByte((byte) 0);
        out.writeAscii("");
        ws.send(out, new ResponseProcessor() {

			@Override
            public void process(InboundMessage in) throws Exception {
                cPlayer.setNickName(in.readAscii());
                cPlayer.setFullName(in.readString());
                cPlayer.setAvatarId(in.readShort());
                cPlayer.setMale(in.readByte() == 1);
                cPlayer.setChipBalance(in.readLong());
                cPlayer.setStarBalance(in.readLong());
                cPlayer.setChipHoldBalance(in.readLong());
                cPlayer.setStarHoldBalance(in.readLong());
                cPlayer.setVipPoint(in.readLong());
                cPlayer.setVipLevelCode(in.readAscii());
                cPlayer.setVipPointBonus(in.readLong());
                cPlayer.setVipLevelId(in.readByte());
                // Runs after the profile fields are set; the login activation flag is passed as
                // openLobby's shouldRefineProfile.
                activateDevice();
                openLobby(placePath, placeParam, activation);
            }
        }, false, true);
    }
	
	/**
	 * A device with a stored deviceId sends 1 and that id; otherwise it sends 0, the provider, the
	 * imei and an encrypted string of the imei followed by the player id. For a new device a
	 * successful reply carries the id stored by markActivated. For a known device a failure
	 * removes the stored id and retries after a delay of 1, so the retry registers as a new
	 * device.
	 */
	public void activateDevice() throws Exception {
        OutboundMessage out = new OutboundMessage("ACTIVATE");
        final Preferences setting = Gdx.app.getPreferences("setting");
        final boolean activated = setting.contains("deviceId");
        if(activated) {
            out.writeByte((byte) 1);
            out.writeLong(setting.getLong("deviceId"));
        }
        else {
            out.writeByte((byte) 0);
            out.writeAscii(getProvider());
            out.writeAscii(imei == null ? "" : imei);
            out.writeAscii(getCrypto().encrypt(imei + getCPlayer().getId()));
        }
        
        ws.send(out, new ResponseHandler() {
			@Override
			public boolean handle(InboundMessage in, boolean success, String errorCode) throws Exception {
				if(!activated) {
					if(success) markActivated(in.readLong());
				}
				else if(!success) {
					//clear device id
			        setting.remove("deviceId");
			        setting.flush();

			        GU.schedule(new Callback() {
						@Override
						public void call() throws Exception {
							activateDevice();
						}
			        }, 1);
				}
				return success;
			}
		}, false, true);
    }
    
    /**
     * Drops any existing socket, opens a new one, and once it is open sends LOGIN_EX with
     * credential type 0, the nick name and the password. On rejection the socket is closed and
     * failCallback runs if given; on success onLoginSuccess takes over.
     */
    public void loginByNickName(final String nickName, final String password, final Callback failCallback) throws Exception {
    	closeWsClient();
    	createWebSocketClient(new ArgCallback<AbstractWebSocketClient>() {
			@Override
			public void call(AbstractWebSocketClient client) throws Exception {
                ws = client;
			}
		}, new ArgCallback<AbstractWebSocketClient>() {
			@Override
			public void call(AbstractWebSocketClient client) throws Exception {
		        OutboundMessage out = new OutboundMessage("LOGIN_EX");
		        out.writeAscii(getReleaseCode());
		        out.writeAscii(locale);
		        out.writeByte((byte) 0);//nick name type
		        out.writeAscii(nickName);
		        out.writeString(password);
		        out.writeByte((byte) 1);
		        out.writeAscii(getProvider());
		        out.writeAscii(imei == null ? "" : imei);
		        out.writeAscii(buildNumber);
		        out.writeAscii(getCarrierName());

		        client.send(out, new ResponseHandler() {
		        	@Override
		            public boolean handle(InboundMessage in, boolean success, String errorCode) throws Exception {
		        		if(!success) {
		                    closeWsClient();
		        			if(failCallback != null) failCallback.call();
		        			return false;
		        		}
		        		onLoginSuccess(in);
		        		return true;
		        	}
		        }, false, true);
			}
    	});
    }
    
    /**
     * Same flow as loginByNickName, but with credential type 21 and no credential after it.
     */
    public void loginByDeviceId(final Callback failCallback) throws Exception {
    	closeWsClient();
    	createWebSocketClient(new ArgCallback<AbstractWebSocketClient>() {
			@Override
			public void call(AbstractWebSocketClient client) throws Exception {
                ws = client;
			}
		}, new ArgCallback<AbstractWebSocketClient>() {
			@Override
			public void call(AbstractWebSocketClient client) throws Exception {
		        OutboundMessage out = new OutboundMessage("LOGIN_EX");
		        out.writeAscii(getReleaseCode());
		        out.writeAscii(locale);
		        out.writeByte((byte) 21);//device id
		        out.writeByte((byte) 1);
		        out.writeAscii(getProvider());
		        out.writeAscii(imei == null ? "" : imei);
		        out.writeAscii(buildNumber);
		        out.writeAscii(getCarrierName());

		        client.send(out, new ResponseHandler() {
		        	@Override
		            public boolean handle(InboundMessage in, boolean success, String errorCode) throws Exception {
		        		if(!success) {
		                    closeWsClient();
		        			if(failCallback != null) failCallback.call();
		        			return false;
		        		}

		        		onLoginSuccess(in);
		        		return true;
		        	}
		        }, false, true);
			}
		});
    }
    
	/**
	 * Without a network connection the fail callback runs and a network notice appears; without an
	 * authenticator only the fail callback runs. Otherwise the progress bar stays up until
	 * completeFacebookLogin hides it.
	 */
	public void loginByFacebook(final Callback failCallback) {
		if(getConnectivityHelper() != null && !getConnectivityHelper().isNetworkConnected()) {//mean no internet
			if(failCallback != null) try {failCallback.call();}catch(Exception exc){GU.handleException(exc);}
			GU.notifyNetworkUnreached();
			return;
		}
		
		if(getFacebookAuthenticator() == null) {
			if(failCallback != null) try {failCallback.call();}catch(Exception exc){GU.handleException(exc);}
			return;
		}
	
		GU.showProgressBar(0);
		
		FacebookAuthenticatorCallback fbAuthenticatorCallback = new FacebookAuthenticatorCallback() {
			@Override
			public void onSuccess(String facebookToken) {
				try {
					// completeFacebookLogin already logs out on an empty token, and the fail
					// callback then runs here. Any exception, such as one from opening the socket,
					// ends in an alert instead of the fail callback.
					completeFacebookLogin(facebookToken);
					if(facebookToken == null || facebookToken.isEmpty()) {
						try { if(failCallback != null) failCallback.call(); } catch(Exception exc){GU.handleException(exc);}
					}
				}
				catch(Exception exc) {
					GU.alert(dic.getString("CONNECT_FAIL") + ": " + exc, 0);
				}
			}
		};
		
		if(getFacebookAuthenticator() != null) {
			getFacebookAuthenticator().login(fbAuthenticatorCallback);
		}
	}
	
	/**
	 * Hides the progress bar first so it is hidden on every path, then sends the token with type
	 * 12 on a fresh socket.
	 */
	private void completeFacebookLogin(final String fbToken) throws Exception {
        GU.hideProgressBar();
		
		if(fbToken == null || fbToken.isEmpty()) {
			if(getFacebookAuthenticator() != null) {
                getFacebookAuthenticator().logout();
            }
			return;
		}

		closeWsClient();
		
		createWebSocketClient(new ArgCallback<AbstractWebSocketClient>() {
			@Override
			public void call(AbstractWebSocketClient client) throws Exception {
                ws = client;
			}
		}, new ArgCallback<AbstractWebSocketClient>() {
			@Override
			public void call(AbstractWebSocketClient client) throws Exception {
				OutboundMessage out = new OutboundMessage("LOGIN_EX");
		        out.writeAscii(getReleaseCode());
		        out.writeAscii(locale);
		        out.writeByte((byte) 12);//fb token type
		        // The token goes through writeLongAscii, unlike the other ASCII fields.
		        out.writeLongAscii(fbToken);
		        out.writeByte((byte) 1);
		        out.writeAscii(getProvider());
		        out.writeAscii(imei == null ? "" : imei);
		        out.writeAscii(buildNumber);
		        out.writeAscii(getCarrierName());
		        
		        client.send(out, new ResponseHandler() {
					@Override
					public boolean handle(InboundMessage in, boolean success, String errorCode) throws Exception {
						return handleFbLoginResponse(in, success);
					}
		        }, false, true);
			}
		});
	}
	
	/**
	 * Rejection closes the socket and logs out of Facebook; acceptance continues through
	 * onLoginSuccess. Subclasses may override.
	 */
	protected boolean handleFbLoginResponse(InboundMessage in, boolean success) throws Exception {
		if(!success) {
            closeWsClient();
			if(getFacebookAuthenticator() != null) getFacebookAuthenticator().logout();
			return false;
		}
		else {
			onLoginSuccess(in);
			return true;
		}
	}
	
    public int getOrientation() {
		return orientation;
	}

	/**
	 * No-op when unchanged; otherwise updates the helper and saves the value, flushing only if it
	 * differs from the stored one.
	 */
	public void setOrientation(int orientation) {
		if(this.orientation == orientation) return;
		this.orientation = orientation;
		if(getOrientationHelper() != null) getOrientationHelper().setOrientation(this.orientation);

		final Preferences setting = Gdx.app.getPreferences("setting");
        if(!setting.contains("orientation") || setting.getInteger("orientation") != this.orientation) {
	        setting.putInteger("orientation", this.orientation);
	        setting.flush();
        }
	}

	/**
	 * Returns the seconds left of the cooldown, or -1 if the player was never invited or the
	 * cooldown has passed. Elapsed time is truncated: an invitation 12.5 s ago counts as 12, so 18
	 * is returned; at 30 s or more the result is -1.
	 */
	public int getInvitationRemainSeconds(final long playerId) {
    	long now = System.currentTimeMillis();
    	Long foundInvitationTime = invitationTimeByPlayerId.get(playerId);
    	if(foundInvitationTime != null) {
    		int elapsedSeconds = (int) ((now - foundInvitationTime)/1000L);
    		if(elapsedSeconds < inviteWaitDuration) {
        		return inviteWaitDuration - elapsedSeconds;
        	}
    	}
    	
    	return -1;
    }
    
    /**
     * Blocked while the cooldown runs, with an alert giving the elapsed and remaining seconds. The
     * send time is stored only when the server's reply is processed, so repeated calls before that
     * reply are not blocked.
     */
    public void sendInvitation(final long playerId) throws Exception {
    	final int remainTime = getInvitationRemainSeconds(playerId);
    	if(remainTime > 0) {
    		GU.alert("Bạn đã gửi lời mời người này cách đây " + (inviteWaitDuration - remainTime) + " giây. Bạn phải đợi " + remainTime + " giây nữa mới có thể gửi lời mời tiếp theo.", 0);
    		return;
    	}
    	
    	OutboundMessage out = new OutboundMessage("INVITE_REQ");
    	out.writeLong(playerId);
    	
    	ws.send(out, new ResponseProcessor() {
			@Override
			public void process(InboundMessage response) {
				invitationTimeByPlayerId.put(playerId, System.currentTimeMillis());
				GU.alert(dic.getString("INVITATION_SENT"), 0);
			}
    	}, true, true);
    }
    
    /**
     * Plain accessors for the values resize computed.
     */
    public boolean landscapeMode() {
    	return landscapeMode;
    }
    
    public float clientScale() {
    	return clientScale;
    }
    
    public int clientWidth() {
    	return clientWidth;
    }
    
    public int clientHeight() {
    	return clientHeight;
    }
    
    public int clientHW() {
    	return clientHW;
    }
    
    public int clientHH() {
    	return clientHH;
    }
    
    /**
     * Looks up text in the current dic, which changeLocale and loadRemoteLocale may replace.
     */
    public String getString(String key) {
    	return dic.getString(key);
    }
    
    public String getString(String key, String p0) {
    	return dic.getString(key, p0);
    }
    
    public String getString(String key, String p0, String p1) {
    	return dic.getString(key, p0, p1);
    }
    
    /**
     * Prints, alerts the message and logs to the server; an error while alerting is only printed,
     * so the server log still happens.
     */
    public void handleException(Throwable exc) {
		exc.printStackTrace();
    	
    	try {
    		GU.alert(exc.getMessage(), 0);
    	}
    	catch(Exception exc2) {
    		exc2.printStackTrace();
    	}
    	
    	logExceptionToServer(exc);
    }
    
    /**
     * Closes the socket directly, without the pause that closeWsClient does first.
     */
    public void onProgressTimeout() {
    	Gdx.app.log("APP", "Progress timedout => Close ws connection");
    	if(ws != null) ws.close();
    }
    
    /**
     * Routes each listed push command to handle() on this object.
     */
    public void onWebSocketOpened(AbstractWebSocketClient client) {
        client.registerHandler("PONG", this);
        client.registerHandler("ALERT", this);
		client.registerHandler("PM.UNREAD", this);
		client.registerHandler("PM.CREATE", this);
        client.registerHandler("RIBBON_MESSAGE", this);
        client.registerHandler("BALANCE_CHANGED", this);
        client.registerHandler("BROADCAST", this);
        client.registerHandler("CHAT.MSG", this);
        client.registerHandler("INVITE", this);
		client.registerHandler("ENTER_PLACE", this);
		client.registerHandler("RELOAD", this);
		client.registerHandler("NAVIGATE", this);
		client.registerHandler("CONFIRM_NAVIGATE", this);
		client.registerHandler("SHOW_DAILY_GIFT", this);
		client.registerHandler("ACHM_ACHIEVED", this);
		client.registerHandler("UPDATE_LEVEL", this);
        client.registerHandler("HEADLINE.CREATE", this);
        client.registerHandler("ANIMATE_CHIP_EXPLOSION", this);
        client.registerHandler("GET_LOCAL_STORAGE", this);
        client.registerHandler("PUT_LOCAL_STORAGE", this);
    }
    
    /**
     * Each case reads its fields in the exact order the server writes them; skipping a read would
     * misalign the rest of the message. Commands without a case are ignored.
     */
    @Override
    public void handle(final String cmd, final InboundMessage in) throws Exception {
        switch (cmd) {
            case "PONG":
                break;
            case "ALERT":
            	final String message = in.readString();
            	final byte type = in.readByte();

				// The alert appears 0.1 later through GU.schedule, while the log line prints at
				// once.
				GU.schedule(new Runnable() {
					@Override
					public void run() {
						GU.alert(message, type);
					}
				}, 0.1f);
            	System.out.println("ALERT: " + message);
                break;
                    
			case "PM.UNREAD":
				GU.getCPlayer().setMailUnreadCount(in.readInt());
				break;

			case "PM.CREATE":
				final long senderId = in.readLong();
				final String senderNickName = in.readString();
				final String mailText = in.readString();
				notifyIMReceived(senderId, senderNickName, mailText);
				break;

            case "RIBBON_MESSAGE":
                final String msg = in.readString();
                Place currentPlace = GU.currentPlace;
                if(currentPlace != null) {
                    currentPlace.showRibbonMessage(msg);
                }
                break;
                    
            case "BALANCE_CHANGED":
                final byte tag = in.readByte();
                final long chipBalance = in.readLong();
                final long starBalance = in.readLong();
                final long chipHoldBalance = in.readLong();
                final long starHoldBalance = in.readLong();
                // A negative tag updates the player's balances directly; any other tag hands all
                // four values to the current place and is dropped when there is no place.
                if(tag < 0) {
                    GU.getCPlayer().setChipBalance(chipBalance);
                    GU.getCPlayer().setStarBalance(starBalance);
                    GU.getCPlayer().setChipHoldBalance(chipHoldBalance);
                    GU.getCPlayer().setStarHoldBalance(starHoldBalance);
                }
                else {
	                currentPlace = GU.currentPlace;
	                if(currentPlace != null) {
	                    currentPlace.handleBalanceChange(tag, chipBalance, starBalance, chipHoldBalance, starHoldBalance);
	                }
                }
                break;
                    
            case "BROADCAST":
                String nickName = in.readString();
                String text = in.readString();
                // A string and a byte between the text and the time are read and discarded;
                // broadcasts pass chat type -1, while CHAT.MSG passes the type it read.
                in.readAscii();
                in.readByte();
                broadcastMessage(nickName, text, in.readLong(), -1);
                break;
                    
            case "CHAT.MSG":
                byte chatType = in.readByte();
                nickName = in.readString();
                text = in.readString();
                in.readAscii();
                in.readByte();
                broadcastMessage(nickName, text, in.readLong(), chatType);
                break;
                    
            case "INVITE":
            	// The sound plays even when no zone can show the table dialog; the table number
            	// arrives as a byte and is shown as its decimal text.
            	GU.playSound("ready");
                nickName = in.readString();
                String tableNumber = String.valueOf(in.readByte());
                final short gameId = in.readShort();
                String capacity = in.readString();
                currentPlace = GU.currentPlace;
                final Zone zone;
                if(currentPlace == null) zone = null;
                else zone = currentPlace.findZone();
                if(zone != null) {
                    zone.showTableDialog(tableNumber, gameId, false, capacity, nickName + " " + GU.getString("INVITE_YOU"));
                }
                break;

			case "ENTER_PLACE":
				final String placePath = in.readAscii();
				final String placeParameter = in.readAscii();

				// Navigation happens only if the current place has a lobby; otherwise the request
				// is dropped.
				Place place = GU.currentPlace;
				if(place != null) {
					Lobby lobby = place.findLobby();
					if(lobby != null) {
						lobby.navigate(placePath, placeParameter, "", (byte) 1);
					}
				}
				break;

			case "RELOAD":
				place = GU.currentPlace;
				if(place != null) place.reload();
				break;

			case "NAVIGATE":
				GU.openCustomizedURI(in.readAscii());
				break;

			case "CONFIRM_NAVIGATE":
				final String navUri = in.readAscii();
				// The server supplies the question text; YES and NO are passed as button labels
				// and the uri goes to OpenCustomizedUriCallback.
				GU.confirm(in.readString(), "YES", "NO", new OpenCustomizedUriCallback(navUri));
				break;

			case "SHOW_DAILY_GIFT":
				// The reward count is a signed byte that sizes the array, each reward is a long,
				// and the gift is scheduled with a delay of 1.
				byte giftTypeId = in.readByte();
				byte rewardCount = in.readByte();
				long[] goldRewards = new long[rewardCount];
				for(int i = 0; i < rewardCount; i++) {
					goldRewards[i] = in.readLong();
				}
				GU.schedule(new ShowDailyGiftCallback(giftTypeId, goldRewards), 1);
				break;
            
            case "HEADLINE.CREATE":
                final String headline = in.readString();
                final String headlineOwner = in.readAscii();
                // Returns without a place, after the fields are already read.
                if(GU.currentPlace == null) return;
                GU.currentPlace.pushHeadLine(headline, headlineOwner);
                break;
            
            case "ANIMATE_CHIP_EXPLOSION":
            	// The long is read and ignored; the effect bursts at GU.clientHW(), GU.clientHH().
            	in.readLong();
            	playSound("chip_moving");
            	{//particle effect
					final ParticleEffectActor effectActor = new ParticleEffectActor("effects/spray_chip.p", GU.getAtlas());
					effectActor.getEffect().setPosition(GU.clientHW(), GU.clientHH());
					GU.getStage().addActor(effectActor);
            	}
            	break;
            	
            case "GET_LOCAL_STORAGE":
            	final String storageName = in.readAscii();
            	final String storageKey = in.readAscii();
            	final String value = getPref(storageName, storageKey);
            	// The reply is built from the request message, followed by a zero byte and the
            	// stored value, and written raw with sendData so no response handler is attached.
            	OutboundMessage out = new OutboundMessage(in);
            	out.writeByte((byte) 0);
            	out.writeAscii(value);
            	ws.sendData(out.toByteArray(GU.getCommandTranslator()));
            	break;
            	
            case "PUT_LOCAL_STORAGE":
            	// Java evaluates arguments left to right, so the three strings are read as
            	// preference name, key and value.
            	savePref(in.readAscii(), in.readAscii(), in.readAscii());
            	break;
        }
    }
    
    /**
     * Dropped when no place is shown.
     */
    public void broadcastMessage(String nickName, String message, long time, int chatType) throws Exception {
        Place currentPlace = GU.currentPlace;
        if(currentPlace != null) {
            currentPlace.showBroadcastMessage(time, nickName, message, chatType);
        }
    }
    
    /**
     * Uses the managers built in create.
     */
    public void playSound(final String key) {
    	sound.playSound(key);
    }
    
    public void playMusic(final String key) {
    	music.setActiveMusicName(key);
    }
    
    public Stage getStage() {
    	return stage;
    }

    public String getLocale() {
        return locale;
    }
    
    /**
     * Atlas, drawables and fonts come from the VisUI skin, which has to be loaded before these are
     * called.
     */
    public TextureAtlas getAtlas() {
        return VisUI.getSkin().getAtlas();
    }
    
    public CPlayer getCPlayer() {
        return cPlayer;
    }
    
    public CommandTranslator getCommandTranslator() {
        return commandTranslator;
    }
    
    public AbstractWebSocketClient getWebSocketClient() {
        return ws;
    }
    
    public ShapeRenderer getShapeRenderer() {
        return sr;
    }
    
    public Drawable getDrawable(String id) {
        return VisUI.getSkin().getDrawable(id);
    }
        
    public BitmapFont getFont(String id) {
        return VisUI.getSkin().getFont(id);
    }
    
    /**
     * Hook that returns the stream unchanged; path is not used here.
     */
    public InputStream createInternalInputStream(InputStream fis, String path) {
    	return fis;
    }
    
    public static Texture loadInternalTexture(String path) {
    	return loadInternalTexture(path, "png");
    }
    
    /**
     * Loads img/<path>.<ext> from internal files with the filters from GU; the caller owns the
     * texture and disposes it.
     */
    public static Texture loadInternalTexture(String path, String ext) {
		final Texture texture = new Texture(Gdx.files.internal("img/" + path + "." + ext));
    	texture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);
    	return texture;
    }

	/**
	 * Forwards to the screen, socket and current place; the socket is inactivated, not closed.
	 */
	@Override
	public void pause() {
		if (screen != null) screen.pause();
		if(ws != null) ws.inactivate();
		if(GU.currentPlace != null) GU.currentPlace.inactivate();
	}

	/**
	 * After reactivating, every open dialog that can reload its data does so.
	 */
	@Override
	public void resume() {
		if (screen != null) screen.resume();
		if(ws != null) ws.reactivate();
		if(GU.currentPlace != null) GU.currentPlace.reactivate();
        try {
			// The dialogs are copied into a list first, so reloading may change the dialog map
			// without breaking the loop; a failure stops the remaining reloads.
			for(NakedDialog d : new ArrayList<>(NakedDialog.instanceByClass.values())) {
				if(d instanceof DataReloadable) {
					((DataReloadable) d).reloadData();
				}
			}
		}
		catch(Exception exc) {
			handleException(exc);
		}
	}
	
	/**
	 * Flushes on every write.
	 */
	public static void savePref(String prefName, String key, String value) {
		final Preferences setting = Gdx.app.getPreferences(prefName);
        setting.putString(key, value);
        setting.flush();
	}
	
	public static String getPref(String prefName, String key) {
		return getPref(prefName, key, null);
	}
	
	/**
	 * Returns the stored string only when the key exists, otherwise the default, which is null in
	 * the two-argument form.
	 */
	public static String getPref(String prefName, String key, String defaultValue) {
		final Preferences setting = Gdx.app.getPreferences(prefName);
        if(setting.contains(key)) {
        	return setting.getString(key);
        }
        else {
        	return defaultValue;
        }
	}

	/**
	 * Returns false for every command by default.
	 */
	public boolean processDebugCommand(String command) {
		return false;//default do nothing
	}
	
	/**
	 * No-op by default; the callback is not called here.
	 */
	public void updateLocalAssets(String path, Callback callback) throws Exception {
	}
	
	/**
	 * Hides the previous screen, then shows the new one and sizes it to the current window at
	 * once; passing null only hides the old one.
	 */
	public void setScreen (Screen screen) {
		if (this.screen != null) this.screen.hide();
		this.screen = screen;
		if (this.screen != null) {
			this.screen.show();
			this.screen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		}
	}
	
	public Screen getScreen () {
		return screen;
	}
}
