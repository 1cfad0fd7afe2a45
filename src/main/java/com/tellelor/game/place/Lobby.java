/*
 * Base for lobby places. Leaving one shuts the shared web-socket connection, and navigate moves to
 * another lobby path, first fetching table data from the server when the target is a table.
 */
package com.tellelor.game.place;

import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Lobby extends Place {
	
	public Lobby(Place prev) {
		super("Lobby", prev);
	}
	
	public void enterZone(String path) throws Exception {
		enterChild(path, "", (byte) 0, null, false);
	}
	
	@Override
	public void close(Callback onClosed, final boolean includeCurrent) throws Exception {
		// The shared connection is paused and closed first, and the usual place shutdown runs
		// afterwards.
		AbstractWebSocketClient wsClient = GU.getWebSocketClient();
		if (wsClient != null) {
			wsClient.pause();
			wsClient.close();
		}
		
		doClose(onClosed, includeCurrent);
	}
	
	@Override
	public byte getChatChannel() {
		return 1;
	}
	
	public void navigate(String key, String path, final String params, final byte replacePlaceNumber) throws Exception {
		// Nothing happens when key or path is null or empty.
		if (key != null && !key.isEmpty() && path != null && !path.isEmpty()) {
			if (key.equals("table")) {
				// Server requests use the full name: "Poker.T1" becomes "Lobby.Poker.T1", while a
				// path already starting with "Lobby." is sent as is.
				final String fullQN = path.startsWith("Lobby.") ? path : "Lobby." + path;
				OutboundMessage message = new OutboundMessage("GET_TABLE_DATA");
				message.writeAscii(fullQN);
				GU.send(message, new ResponseProcessor() {
					@Override
					public void process(InboundMessage im) throws Exception {
						// These reads discard values but must stay in step with the reply's field
						// order: a leading long, then a byte-counted list whose entries are
						// skipped field by field.
						im.readLong();
						
						byte length = im.readByte();
						for (byte i = 0; i < length; i++) {
							im.readLong();
							im.readString();
							im.readAscii();
							im.readShort();
							im.readLong();
							im.readLong();
							im.readLong();
							im.readByte();
						}
						
						Map<String, String> tableAttrs = new LinkedHashMap<String, String>();
						length = im.readByte();
						for (byte i = 0; i < length; i++) {
							tableAttrs.put(im.readAscii(), im.readString());
						}
						
						byte tableType = im.readByte();
						byte betAmtId = im.readByte();
						
						// The table's attributes, type and bet-amount id are stored on the current
						// player before gotoPlace runs.
						GU.getCPlayer().setTableAttrs(tableAttrs);
						GU.getCPlayer().setTableType(tableType);
						GU.getCPlayer().setTableBetAmtId(betAmtId);
						
						String path = fullQN;
						// Strips the six-character "Lobby." prefix, so navigation gets the
						// relative path, for example "Poker.T1".
						if (path.indexOf("Lobby.") == 0) {
							path = path.substring(6);
						}
						
						Lobby lobby = GU.currentPlace.findLobby();
						if (lobby != null) {
							lobby.gotoPlace(path, params, replacePlaceNumber, null);
						}
					}
				}, true, true);
			} else {
				if (path.indexOf("Lobby.") == 0) {
					path = path.substring(6);
				}
				
				Lobby lobby = GU.currentPlace.findLobby();
				if (lobby != null) {
					lobby.gotoPlace(path, params, replacePlaceNumber, null);
				}
			}
		}
	}
}
