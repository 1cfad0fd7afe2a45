/*
 * Compares the id with the current player's id first, and only another player's id sends a
 * PLAYER_PROFILE request. The reply is read in a fixed order: an ASCII nick name, the full name, a
 * short avatar id, a gender byte and a long chip balance. The dialog is titled with the full name.
 * Its button row is filled by Artist for the current place, and a report button is added after
 * those buttons.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.Artist;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisTable;

/**
 * The own profile opens the profile dialog. Another player's profile (PLAYER_PROFILE, detail 0,
 * within the zone if given) shows the avatar, name and chips with the place's context buttons and
 * a report button.
 */
public class ShowProfileCallback implements Callback {
	private final long playerId;
	private final String zoneId;

	public ShowProfileCallback(long playerId, String zoneId) {
		this.playerId = playerId;
		this.zoneId = zoneId;
	}

	@Override
	public void call() throws Exception {
		if (playerId == GU.getCPlayer().getId()) {
			new ShowCPlayerProfileCallback("PROFILE").call();
			return;
		}
		OutboundMessage out = new OutboundMessage("PLAYER_PROFILE");
		out.writeLong(playerId);
		out.writeByte((byte) 0);
		// A null zoneId is sent as an empty string, so the request always carries this field.
		out.writeAscii(zoneId == null ? "" : zoneId);
		GU.send(out, new ResponseProcessor() {
			@Override
			public void process(InboundMessage in) throws Exception {
				final String nickName = in.readAscii();
				final String fullName = in.readString();
				final short avatarId = in.readShort();
				// Only a byte of exactly 1 counts as male; any other value shows the female icon.
				final boolean male = in.readByte() == 1;
				final long chipBalance = in.readLong();
				GU.showDialog(new AppDialog(fullName, true) {
					@Override
					protected void createUI(Table box) {
						box.add(UI.createAvatarImage(avatarId)).size(160).row();
						Table info = new VisTable();
						info.defaults().space(8);
						UI.addIconLabel(info, male ? "ic_male" : "ic_female", nickName, 0xffffffff);
						UI.addIconLabel(info, "ic_coin", StringUtil.formatMoney(chipBalance), 0xffffffff);
						box.add(info).row();
						Table buttons = new VisTable();
						buttons.defaults().space(16);
						Artist.fillPlayerProfileContextButton(GU.currentPlace, buttons, playerId, nickName);
						// The report callback receives the full name, not the nick name.
						buttons.add(UI.createTextButton(GU.getString("REPORT_ABUSE"), "btn_blue", new ReportAbuseCallback(playerId, fullName))).height(UI.CONTROL_HEIGHT);
						box.add(buttons);
					}
				});
			}
		}, true, true);
	}
}
