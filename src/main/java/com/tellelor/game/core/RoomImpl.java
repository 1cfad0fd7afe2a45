package com.tellelor.game.core;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.Map;

/**
 * A room of a zone: the list of its tables, each opening the zone's table dialog, and the form that
 * creates a table. Entering the room sets the current player's currency to the room's.
 */
public class RoomImpl extends Place {
	private Label titleLabel;
	private Table tableList;
	private ScrollPane scrollPane;
	private Actor createButton;

	public RoomImpl(String id, Place parent) {
		super(id, parent);
	}

	@Override
	public byte getChatChannel() {
		return 2;
	}

	@Override
	public Place createChildPlace(String id) {
		return findZone().tb.createTable(id, this);
	}

	@Override
	public void createUI() throws Exception {
		super.createUI();
		Zone zone = findZone();
		int room = zone.roomIds.indexOf(getId());
		if (room >= 0) GU.getCPlayer().setCurrency(zone.roomCurrencies.get(room));
		String title = GU.getString("ZONENAME." + zone.getCurrentGameId());
		titleLabel = new VisLabel(room >= 0 ? title + " - " + zone.roomNames.get(room) : title, "large-sr-yellow");
		tableList = new VisTable();
		tableList.defaults().space(16).size(260, 120);
		scrollPane = new VisScrollPane(tableList);
		createButton = UI.createTextButton(GU.getString("CREATE_TABLE"), "btn_yellow", new Callback() {
			@Override
			public void call() {
				showCreateDialog();
			}
		});
		ui.addActor(titleLabel);
		ui.addActor(scrollPane);
		ui.addActor(createButton);
	}

	/**
	 * A layout that is not the first one follows a table closing (or a resize): the list is fetched
	 * again since it may have changed.
	 */
	@Override
	protected void layoutUI(boolean initial) throws Exception {
		titleLabel.setPosition(GU.clientHW(), GU.clientHeight() - 48, Align.center);
		scrollPane.setBounds(32, 112, GU.clientWidth() - 64, GU.clientHeight() - 224);
		createButton.setSize(240, 66);
		createButton.setPosition(GU.clientHW(), 56, Align.center);
		if (!initial) load();
	}

	/**
	 * LIST_TABLE {ascii roomPath} answers {byte n, n × (short index, string name, byte betAmtId,
	 * byte players, byte capacity, byte locked (1/0))}.
	 */
	@Override
	protected void load() throws Exception {
		OutboundMessage req = new OutboundMessage("LIST_TABLE");
		req.writeAscii(getPathAsString(0));
		GU.send(req, new ResponseProcessor() {
			@Override
			public void process(InboundMessage in) throws Exception {
				if (ui == null) return;
				tableList.clearChildren();
				byte n = in.readByte();
				for (int i = 0; i < n; i++) {
					if (i > 0 && i % 4 == 0) tableList.row();
					addTableButton(in.readShort(), in.readString(), in.readByte(), in.readByte(), in.readByte(), in.readByte() == 1);
				}
				tableList.top().left();
			}
		}, true, false);
	}

	private void addTableButton(final short index, final String name, byte betAmtId, byte players, byte capacity, final boolean locked) {
		Zone zone = findZone();
		String bet = betAmtId >= 0 && betAmtId < zone.betAmounts.size() ? StringUtil.formatMoney(zone.betAmounts.get(betAmtId)) : "";
		VisTextButton button = new VisTextButton(name + "\n" + bet + "   " + players + "/" + capacity, "btn_blue");
		if (locked) button.add(new VisImage("ic_lock")).padRight(12);
		GU.addClickCallback(button, new Callback() {
			@Override
			public void call() throws Exception {
				findZone().showTableDialog(getId(), index, locked, name, name);
			}
		});
		tableList.add(button);
	}

	private void showCreateDialog() {
		final AbstractTableBuilder tb = findZone().tb;
		final Map<String, Actor> elements = tb.fillFormElements(null, false);
		GU.showDialog(new AppDialog(GU.getString("CREATE_TABLE"), true) {
			@Override
			protected void createUI(Table container) {
				container.defaults().space(12);
				tb.layoutFormElements(container, elements);
				addButton("CREATE_TABLE", 1, new Callback() {
					@Override
					public void call() throws Exception {
						createTable(tb.getFormValues(elements));
					}
				});
				addButton("CANCEL", 0, null);
			}
		});
	}

	/**
	 * CREATE_TABLE {ascii roomPath, byte n, n × (ascii attr, string value)} answers {short index,
	 * byte type, byte betAmtId}; the creator then enters the new table as a player.
	 */
	private void createTable(final Map<String, String> attrs) throws Exception {
		OutboundMessage req = new OutboundMessage("CREATE_TABLE");
		req.writeAscii(getPathAsString(0));
		req.writeByte((byte) attrs.size());
		for (Map.Entry<String, String> attr : attrs.entrySet()) {
			req.writeAscii(attr.getKey());
			req.writeString(attr.getValue());
		}
		GU.send(req, new ResponseProcessor() {
			@Override
			public void process(InboundMessage in) throws Exception {
				short index = in.readShort();
				CPlayer cPlayer = GU.getCPlayer();
				cPlayer.setTableAttrs(attrs);
				cPlayer.setTableType(in.readByte());
				cPlayer.setTableBetAmtId(in.readByte());
				String password = attrs.get("password");
				findZone().openTable(false, getId() + "." + index, password == null ? "" : password);
			}
		}, true, true);
	}
}
