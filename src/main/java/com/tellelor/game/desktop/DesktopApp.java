package com.tellelor.game.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.tellelor.game.ConnectivityHelper;
import com.tellelor.game.FacebookAuthenticator;
import com.tellelor.game.GU;
import com.tellelor.game.GalleryChooser;
import com.tellelor.game.JavaExApp;
import com.tellelor.game.OrientationHelper;
import com.tellelor.game.TextInputHelper;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.place.RefineProfileDialog;
import com.tellelor.stub.FacebookStandIn;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * The desktop platform: the server address comes from the launcher, links open in the desktop's
 * browser, text is asked for with the app's own prompt dialog.
 */
public class DesktopApp extends JavaExApp {
	private final String serverAddress;
	private final FacebookAuthenticator facebookAuthenticator = new FacebookStandIn();

	public DesktopApp(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	/**
	 * The desktop has no Back key: Escape goes to the stage as Back (one window closed, or the place
	 * left) and never as Escape, so that a dialog's own Escape listener closes no second window. The
	 * refine-profile dialog, made with no way out on purpose, stays so.
	 */
	@Override
	public void resize(int width, int height) {
		boolean first = getStage() == null;
		super.resize(width, height);
		if (first) Gdx.input.setInputProcessor(new InputMultiplexer(new InputAdapter() {
			@Override
			public boolean keyDown(int keycode) {
				if (keycode != Input.Keys.ESCAPE) return false;
				if (!(GU.lastWindow() instanceof RefineProfileDialog)) getStage().keyDown(Input.Keys.BACK);
				return true;
			}
		}, getStage()));
	}

	@Override
	public String[] getServerDomainCandidates() {
		return new String[] {serverAddress};
	}

	@Override
	public boolean isServerUseSSL() {
		return false;
	}

	@Override
	public String getPlatform() {
		return "desktop";
	}

	@Override
	public void openWebView(String url) {
		Gdx.net.openURI(url);
	}

	@Override
	public ConnectivityHelper getConnectivityHelper() {
		return null;
	}

	@Override
	public TextField.OnscreenKeyboard getOnScreenKeyboard(VisTextField textField) {
		return new TextField.DefaultOnscreenKeyboard();
	}

	@Override
	public String getCarrierName() {
		return "";
	}

	@Override
	public void logAppEvent(String id) {
		Gdx.app.log("EVENT", id);
	}

	@Override
	public void logAppEvent(String id, double value) {
		Gdx.app.log("EVENT", id + " " + value);
	}

	@Override
	public void logAppEvent(String id, double value, Map<String, String> sparams, Map<String, Long> nparams) {
		Gdx.app.log("EVENT", id + " " + value + " " + sparams + " " + nparams);
	}

	/**
	 * Asks for the path of an image file and hands on its bytes.
	 */
	@Override
	public GalleryChooser getGalleryChooser() {
		return new GalleryChooser() {
			@Override
			public void showChooserDialog(String title, boolean fromCamera, final Callback callback) {
				prompt(title, "", false, new ArgCallback<String>() {
					@Override
					public void call(String path) throws Exception {
						callback.call(path.isEmpty() ? null : Files.readAllBytes(Paths.get(path)));
					}
				});
			}
		};
	}

	@Override
	public FacebookAuthenticator getFacebookAuthenticator() {
		return facebookAuthenticator;
	}

	@Override
	public OrientationHelper getOrientationHelper() {
		return null;
	}

	@Override
	public TextInputHelper getTextInputHelper() {
		return this::prompt;
	}
}
