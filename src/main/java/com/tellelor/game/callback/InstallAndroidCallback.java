/*
 * Opens the App.linkAndroid address by passing it to OpenUrlCallback.
 */
package com.tellelor.game.callback;

import com.tellelor.game.App;

public class InstallAndroidCallback implements Callback {
	@Override
	public void call() throws Exception {
		new OpenUrlCallback(App.linkAndroid).call();
	}
}
