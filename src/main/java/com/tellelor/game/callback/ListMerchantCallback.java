/*
 * Sends LIST_MERCHANT and, when the reply arrives, reads it as an ASCII array of nick names. It
 * then shows an AppDialog titled with the caption, which holds one cyan button per name, stacked
 * in a scroll pane. The dialog is built only inside the response processor, so the list appears
 * only after a reply has been processed.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisTable;

/**
 * Lists the merchants' nick names from LIST_MERCHANT; a click closes the list and hands the nick
 * name to onPick.
 */
public class ListMerchantCallback implements Callback {
	private final String caption;
	private final ArgCallback<String> onPick;

	public ListMerchantCallback(String caption, ArgCallback<String> onPick) {
		this.caption = caption;
		this.onPick = onPick;
	}

	@Override
	public void call() throws Exception {
		GU.send(new OutboundMessage("LIST_MERCHANT"), new ResponseProcessor() {
			@Override
			public void process(InboundMessage in) throws Exception {
				final String[] nickNames = in.readAsciiArray();
				GU.showDialog(new AppDialog(caption, true) {
					@Override
					protected void createUI(Table box) {
						Table list = new VisTable();
						list.defaults().space(8);
						for (final String nickName : nickNames) {
							list.add(UI.createTextButton(nickName, "btn_cyan", new Callback() {
								@Override
								public void call() throws Exception {
									// hide() runs before onPick, so the list is already closed
									// even if onPick throws.
									hide();
									onPick.call(nickName);
								}
							})).size(UI.CONTROL_WIDTH * 2, UI.CONTROL_HEIGHT).row();
						}
						// maxHeight caps the scroll pane, so a long merchant list scrolls instead
						// of making the dialog taller.
						box.add(new ScrollPane(list)).maxHeight(UI.DIALOG_CONTENT_HEIGHT);
					}
				});
			}
		}, true, true);
	}
}
