package com.tellelor.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

public class RemoteContentUtil {
	/**
	 * Deletes the downloaded asset archive that an interrupted update (JavaExApp.updateLocalAssets)
	 * leaves behind; a finished update deletes it itself.
	 */
	public static void removeOldContent() throws Exception {
		FileHandle zip = Gdx.files.local("assets.zip");
		if (zip.exists()) zip.delete();
	}
}
