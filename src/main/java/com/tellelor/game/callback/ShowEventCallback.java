/*
 * Opens the event dialog for a list of side banners. If the list was given, or the current place
 * is the lobby, the dialog opens at once. Elsewhere the list is loaded, each banner image is
 * turned into a button, and call runs again once all are ready. The two fields hold this state
 * across the asynchronous callbacks, so one instance may run call several times.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.place.EventDialog;
import com.tellelor.game.place.LobbyImpl;
import com.tellelor.game.ui.SideBanner;

import java.util.LinkedList;

public class ShowEventCallback implements Callback {
	/**
	 * Banner the dialog starts on; set to the first in the list whenever the list is filled here.
	 */
	private SideBanner activeSideBanner;
	private LinkedList<SideBanner> sideBanners;

	public ShowEventCallback(SideBanner activeSideBanner, LinkedList<SideBanner> sideBanners) {
		this.activeSideBanner = activeSideBanner;
		this.sideBanners = sideBanners;
	}

	@Override
	public void call() throws Exception {
		if (sideBanners == null) {
			if (GU.currentPlace instanceof LobbyImpl) {
				// The lobby's own list is reused; if it is null, the final check below shows no
				// dialog.
				sideBanners = ((LobbyImpl)GU.currentPlace).sideBanners;
				if (sideBanners != null && !sideBanners.isEmpty()) {
					activeSideBanner = sideBanners.get(0);
				}
			} else {
				// Elsewhere the banners are loaded and each image is fetched. Because sideBanners
				// is set before the retry, the retry goes straight to the dialog.
				LobbyImpl.loadSideBanner(new ArgCallback<LinkedList<SideBanner>>() {
					@Override
					public void call(final LinkedList<SideBanner> arg) throws Exception {
						sideBanners = arg;

						for (final SideBanner sideBanner : sideBanners) {
							GU.getApp().tc.loadExternalImage(sideBanner.image, new ArgCallback<Pixmap>() {
								@Override
								public void call(Pixmap pixmap) throws Exception {
									// A failed image becomes an error button, so the banner still
									// counts as loaded and the dialog can still open.
									if (pixmap == null) {
										sideBanner.actor = UI.createImageButton(GU.getDrawable("error"));
									} else {
										// The texture stays on the banner; the pixmap is disposed
										// once uploaded because it is no longer needed.
										sideBanner.texture = new Texture(pixmap);
										sideBanner.texture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);
										pixmap.dispose();
										sideBanner.actor = UI.createImageButton(new TextureRegionDrawable(sideBanner.texture));
									}
									final String link = sideBanner.directLink;
									if (link != null && !link.isEmpty()) {
										GU.addClickCallback(sideBanner.actor, new OpenCustomizedUriCallback(link));
									}

									// Loading is finished only when every banner has an actor;
									// e.g. with three banners arriving in any order, the third
									// arrival completes it.
									boolean finished = true;
									for (SideBanner item : sideBanners) {
										if (item.actor == null) {
											finished = false;
											break;
										}
									}
									// The last image to arrive opens the dialog.
									if (finished) {
										ShowEventCallback.this.call();
									}
								}
							});
						}

						// Sets the first banner as active for the dialog that the retry opens.
						if (sideBanners != null && !sideBanners.isEmpty()) {
							activeSideBanner = sideBanners.get(0);
						}
						// Without banners no image loads, so the retry is scheduled after 0.1 s.
						if (sideBanners.isEmpty()) GU.schedule(new Callback() {
							@Override
							public void call() throws Exception {
								ShowEventCallback.this.call();
							}
						}, 0.1F);
					}
				});
				return;
			}
		}

		// The list is null here only when the lobby had none, and then nothing is shown.
		if (sideBanners != null) {
			GU.showDialog(new EventDialog(activeSideBanner, sideBanners));
		}
	}
}
