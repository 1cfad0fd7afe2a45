package com.tellelor.game.core;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisTextField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A game's zone: its rooms (one per currency), bet levels and entrance rate, and the way into its
 * tables. A table's path below the zone is "roomId.tableIndex".
 */
public abstract class Zone extends Place {
	/** When set, leaving a table goes back to the zone rather than to the table's room. */
	protected boolean skipRoomSelection = true;
	protected AbstractTableBuilder tb;
	public List<Integer> betAmounts = new ArrayList<>();
	protected List<String> roomNames = new ArrayList<>();
	protected List<String> roomIds = new ArrayList<>();
	protected List<Byte> roomCurrencies = new ArrayList<>();
	protected double entranceRate;
	/** Set only while enterTable opens a table, which reads it to enter as a viewer. */
	boolean viewTable;

	public Zone(String id, Place prevPlace) {
		super(id, prevPlace);
	}

	@Override
	public byte getChatChannel() {
		return 2;
	}

	public String getCurrentGameId() {
		return getId();
	}

	/**
	 * GET_ZONE_DATA {ascii zoneId} answers {int entranceRate × 100, byte n, n × int betAmount, byte m,
	 * m × (ascii roomId, string roomName, byte currency)}; cb runs once they are stored.
	 */
	protected void fillBetAmt(final Callback cb) throws Exception {
		OutboundMessage req = new OutboundMessage("GET_ZONE_DATA");
		req.writeAscii(getId());
		GU.send(req, new ResponseProcessor() {
			@Override
			public void process(InboundMessage in) throws Exception {
				entranceRate = in.readInt() / 100d;
				GU.getCPlayer().setEntranceRate(entranceRate);
				betAmounts.clear();
				roomIds.clear();
				roomNames.clear();
				roomCurrencies.clear();
				byte n = in.readByte();
				for (int i = 0; i < n; i++) betAmounts.add(in.readInt());
				n = in.readByte();
				for (int i = 0; i < n; i++) {
					roomIds.add(in.readAscii());
					roomNames.add(in.readString());
					roomCurrencies.add(in.readByte());
				}
				cb.call();
			}
		}, true, true);
	}

	public abstract void showTableDialog(String id, short index, boolean needPassword, String passwordTitle, String dialogTitle) throws Exception;

	/**
	 * QUICK_PLAY {ascii zoneId, ascii roomId ("" = any), byte betAmtId (-1 = any)} answers the seat
	 * the server chose, {ascii roomId, short tableIndex}, which is then entered as a player.
	 */
	public void quickPlay(String roomId, byte betAmtId) throws Exception {
		OutboundMessage req = new OutboundMessage("QUICK_PLAY");
		req.writeAscii(getId());
		req.writeAscii(roomId);
		req.writeByte(betAmtId);
		GU.send(req, new ResponseProcessor() {
			@Override
			public void process(InboundMessage in) throws Exception {
				findLobby().navigate("table", getId() + "." + in.readAscii() + "." + in.readShort(), "", (byte) 0);
			}
		}, true, true);
	}

	/**
	 * Enters table index of room id, as a viewer if view; a table that needs a password asks for it
	 * first. The table's bet id, type and attributes are kept on the current player for the table.
	 */
	public void enterTable(final boolean view, final String id, final short index, boolean needPassword, String title, byte betAmtId, byte type, Map<String, String> attrs) throws Exception {
		CPlayer cPlayer = GU.getCPlayer();
		cPlayer.setTableAttrs(attrs);
		cPlayer.setTableType(type);
		cPlayer.setTableBetAmtId(betAmtId);
		if (!needPassword) {
			openTable(view, id + "." + index, "");
			return;
		}
		final VisTextField field = new VisTextField();
		field.setPasswordMode(true);
		field.setPasswordCharacter('*');
		GU.showDialog(new AppDialog(title, true) {
			@Override
			protected void createUI(Table container) {
				container.add(field).width(400);
				addButton("OK", 1, new Callback() {
					@Override
					public void call() throws Exception {
						openTable(view, id + "." + index, field.getText());
					}
				});
				addButton("CANCEL", 0, null);
			}
		});
	}

	/**
	 * Opens the table at path (below this zone). The places open on the path synchronously, so the
	 * view flag is cleared again before any other table is built.
	 */
	protected void openTable(boolean view, String path, String password) throws Exception {
		viewTable = view;
		try {
			gotoPlace(path, password, (byte) 0, null);
		} finally {
			viewTable = false;
		}
	}
}
