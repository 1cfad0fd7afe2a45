package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextField;

import java.util.Date;

/**
 * Private messages: the conversations on the left, the chosen one on the right, and a field to
 * write to any nick name. At most one is open, so that new messages can reach it.
 */
public class IM extends AppDialog implements Callback {

	public static IM instance;

	private final VisTable partnerTable = new VisTable(), lineTable = new VisTable();
	private final VisScrollPane lineScroll = new VisScrollPane(lineTable);
	private final VisTextField nickField = new VisTextField(""), messageField = new VisTextField("");
	// The player whose conversation is shown, -1 for none.
	private long partnerId = -1;

	/**
	 * nickName, when not null, fills the recipient field.
	 */
	public static void show(String nickName) {
		if (instance == null) GU.showDialog(new IM());
		if (nickName != null) instance.nickField.setText(nickName);
	}

	private IM() {
		super(GU.getString("IM"), true);
		instance = this;
		nickField.setMessageText(GU.getString("IM.RECIPIENT"));
		messageField.setMessageText(GU.getString("IM.MESSAGE"));
		partnerTable.top().defaults().growX().space(8);
		lineTable.top().left().defaults().left().growX();
	}

	@Override
	protected void createUI(Table content) {
		Table right = new VisTable();
		right.defaults().space(8);
		right.add(nickField).colspan(2).growX().row();
		right.add(lineScroll).colspan(2).grow().row();
		right.add(messageField).growX();
		right.add(UI.createTextButton(GU.getString("SEND"), "btn_yellow", this));
		content.add(new VisScrollPane(partnerTable)).width(320).growY();
		content.add(right).size(720, 480).padLeft(16);
		loadPartners();
	}

	/**
	 * PM.LIST: byte n, n x (long playerId, string nickName, int unreadCount).
	 */
	private void loadPartners() {
		try {
			GU.send(new OutboundMessage("PM.LIST"), new ResponseProcessor() {
				@Override
				public void process(InboundMessage in) throws Exception {
					partnerTable.clearChildren();
					byte n = in.readByte();
					for (int i = 0; i < n; i++) {
						final long id = in.readLong();
						final String nick = in.readString();
						int unread = in.readInt();
						partnerTable.add(UI.createTextButton(unread > 0 ? nick + " (" + unread + ")" : nick, "btn_blue", new Callback() {
							@Override
							public void call() throws Exception {
								openConversation(id, nick);
							}
						})).row();
					}
				}
			}, true, false);
		} catch (Exception ex) {
			GU.handleException(ex);
		}
	}

	/**
	 * PM.HISTORY (long playerId): short n, n x (long senderId, string message, long time), oldest
	 * first. The server marks them read.
	 */
	private void openConversation(final long id, final String nick) throws Exception {
		partnerId = id;
		nickField.setText(nick);
		OutboundMessage out = new OutboundMessage("PM.HISTORY");
		out.writeLong(id);
		GU.send(out, new ResponseProcessor() {
			@Override
			public void process(InboundMessage in) throws Exception {
				lineTable.clearChildren();
				short n = in.readShort();
				for (int i = 0; i < n; i++) {
					long senderId = in.readLong();
					String message = in.readString();
					addLine(in.readLong(), senderId == id ? nick : GU.getCPlayer().getNickName(), message);
				}
				loadPartners();
			}
		}, true, true);
	}

	private void addLine(long time, String nick, String message) {
		VisLabel label = new VisLabel(StringUtil.formatDate(new Date(time), "dd/MM HH:mm") + "  " + nick + ": " + message);
		label.setWrap(true);
		lineTable.add(label).row();
		lineScroll.layout();
		lineScroll.setScrollPercentY(1);
	}

	/**
	 * SEND: PM.SEND (string nickName, string message) -> long receiverId, long time.
	 */
	@Override
	public void call() throws Exception {
		final String nick = nickField.getText().trim();
		final String message = messageField.getText();
		if (nick.isEmpty() || message.trim().isEmpty()) return;
		OutboundMessage out = new OutboundMessage("PM.SEND");
		out.writeString(nick);
		out.writeString(message);
		GU.send(out, new ResponseProcessor() {
			@Override
			public void process(InboundMessage in) throws Exception {
				long receiverId = in.readLong();
				long time = in.readLong();
				messageField.setText("");
				if (receiverId == partnerId) {
					addLine(time, GU.getCPlayer().getNickName(), message);
				} else {
					openConversation(receiverId, nick);
				}
			}
		}, true, true);
	}

	/**
	 * A message pushed by PM.CREATE: the open conversation is fetched again (which marks it read),
	 * otherwise the unread counts are.
	 */
	public void messageReceived(long playerId, String playerNickName, String message) throws Exception {
		if (playerId == partnerId) {
			openConversation(playerId, playerNickName);
		} else {
			loadPartners();
		}
	}

	@Override
	public boolean remove() {
		instance = null;
		return super.remove();
	}
}
