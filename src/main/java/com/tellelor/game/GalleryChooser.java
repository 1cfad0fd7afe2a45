package com.tellelor.game;

public interface GalleryChooser {
	interface Callback {
		/** data is null when the user cancelled. */
		void call(byte[] data);
	}

	void showChooserDialog(String title, boolean fromCamera, Callback callback);
}
