package com.tellelor.stub;

import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Stands in for the game server's zones, rooms and tables: GET_ZONE_DATA, TOP_SCORE_PLAYER,
 * LIST_TABLE, CREATE_TABLE, QUICK_PLAY, GET_TABLE_DATA, ENTER_TABLE (the snapshot), LEAVE_TABLE,
 * INVITE_REQ, KICK_REQ, and a match life cycle (MATCH_COUNTDOWN, then the game's match, then
 * MATCH_FINISHED and BALANCE_CHANGED). Every zone the lobby lists has a chip room "0" and a star
 * room "1". A table's path is "Lobby.zone.room.index". Tables made by QUICK_PLAY (type 2) stay when
 * empty; those a player creates (type 1) go with their last player.
 *
 * A game module plugs in with game(zoneCode, table -> new MyGame(table)) and routes its state
 * commands with route("BET", ...); one Game object lives per table:
 * - capacity(), minPlayers(), countdownMs(): seats, players needed, wait before a match starts.
 * - writeBoard(out, viewer): the board data of the snapshot for viewer (null = a watcher).
 * - start(): a match begins; the game pushes MATCH_STARTED (table.pushEach) and then states, turns
 *   and timers (table.later), and ends it with table.finish(earn, data).
 * - command(session, seat, in): a routed command of a seated player; reply or fail through session.
 * - joined(seat), leaving(seat): a player sat down / is about to leave (also when kicked).
 * Table helpers: push/pushEach/setState/setTurn/later/hold/changeBalance/finish; a Seat has slot,
 * account, held (stakes taken with hold, paid back with earn at finish) and a free data field.
 */
public class Tables {
	/** Writes a payload for one recipient; viewer is null for a watcher. */
	public interface ViewerPayload {
		void write(OutboundMessage out, Seat viewer) throws IOException;
	}

	public abstract static class Game {
		public final Table table;

		protected Game(Table table) {
			this.table = table;
		}

		public int capacity() {
			return 4;
		}

		public int minPlayers() {
			return 2;
		}

		public long countdownMs() {
			return 5000;
		}

		public abstract void writeBoard(OutboundMessage out, Seat viewer) throws IOException;

		public abstract void start() throws Exception;

		public void command(Session session, Seat seat, InboundMessage in) throws Exception {
			session.fail(in, "Not supported: " + in.getCommandCode());
		}

		public void joined(Seat seat) throws Exception {
		}

		public void leaving(Seat seat) throws Exception {
		}
	}

	public static class Zone {
		public final String code;
		public int entranceRate100 = 1000;
		public int[] bets = {100, 500, 1000, 5000, 10000, 50000};
		public final List<Room> rooms = new ArrayList<>();
		public Function<Table, Game> factory;
		/** The players' winnings by currency. */
		final Map<Byte, Map<Long, Long>> scores = new HashMap<>();

		Zone(String code) {
			this.code = code;
			rooms.add(new Room(this, "0", "Chips", (byte) 0));
			rooms.add(new Room(this, "1", "Stars", (byte) 1));
		}

		public long entrance(int betAmtId) {
			return (long) bets[betAmtId] * entranceRate100 / 100;
		}
	}

	public static class Room {
		public final Zone zone;
		public final String id, name;
		public final byte currency;
		public final Map<Short, Table> tables = new LinkedHashMap<>();
		short nextIndex = 1;

		Room(Zone zone, String id, String name, byte currency) {
			this.zone = zone;
			this.id = id;
			this.name = name;
			this.currency = currency;
		}
	}

	public static class Seat {
		public final byte slot;
		public final Account account;
		public String state = "";
		public String[] commands = {};
		public long held;
		public Object data;

		Seat(byte slot, Account account) {
			this.slot = slot;
			this.account = account;
		}

		public void push(String code, StandInServer.Payload payload) {
			if (account.session != null) account.session.push(code, payload);
		}
	}

	public class Table {
		public final Room room;
		public final short index;
		public final byte betAmtId, type;
		public final String name, password;
		public final Map<String, String> attrs = new LinkedHashMap<>();
		public final Game game;
		public final Seat[] seats;
		public final List<Account> viewers = new ArrayList<>();
		public Account owner;
		public boolean playing;
		public int matchNo;
		byte turnSlot = -1;
		long turnDuration, turnTotal, turnAt, countdownAt;
		boolean removed;

		Table(Room room, byte betAmtId, byte type, String password) {
			this.room = room;
			this.index = room.nextIndex++;
			this.betAmtId = betAmtId;
			this.type = type;
			this.name = "Table " + index;
			this.password = password;
			game = room.zone.factory.apply(this);
			seats = new Seat[game.capacity()];
			room.tables.put(index, this);
		}

		public long bet() {
			return room.zone.bets[betAmtId];
		}

		public String path() {
			return "Lobby." + room.zone.code + "." + room.id + "." + index;
		}

		public List<Seat> seated() {
			List<Seat> list = new ArrayList<>();
			for (Seat s : seats) if (s != null) list.add(s);
			return list;
		}

		public Seat seat(Account a) {
			for (Seat s : seats) if (s != null && s.account == a) return s;
			return null;
		}

		public Seat seat(byte slot) {
			return slot >= 0 && slot < seats.length ? seats[slot] : null;
		}

		/** Everybody at the table: the seated players, then the watchers. */
		public List<Account> members() {
			List<Account> list = new ArrayList<>();
			for (Seat s : seated()) list.add(s.account);
			list.addAll(viewers);
			return list;
		}

		public void push(String code, StandInServer.Payload payload) {
			for (Account a : members()) if (a.session != null) a.session.push(code, payload);
		}

		public void pushEach(String code, ViewerPayload payload) {
			for (Account a : members()) {
				Seat viewer = seat(a);
				if (a.session != null) a.session.push(code, out -> payload.write(out, viewer));
			}
		}

		/**
		 * The seat's state {ascii code, byte n, n × (ascii command, byte payload)}; "" is none. A
		 * command written with a trailing '+' carries a payload (the client's fillBoardState).
		 */
		public void setState(Seat seat, String code, String... commands) {
			seat.state = code;
			seat.commands = commands;
			seat.push("STATE", out -> writeState(out, seat));
		}

		/** TURN {byte slot (-1 the whole table), long duration, long total} to everybody. */
		public void setTurn(byte slot, long durationMs, long totalMs) {
			turnSlot = slot;
			turnDuration = durationMs;
			turnTotal = totalMs;
			turnAt = System.currentTimeMillis();
			push("TURN", this::writeTurn);
		}

		/** Runs task after ms unless a new match has begun or the table is gone by then. */
		public void later(long ms, Runnable task) {
			int match = matchNo;
			server.later(ms, () -> {
				if (!removed && matchNo == match) task.run();
			});
		}

		/** Takes a stake from the seat's balance now; finish pays it back with the seat's earn. */
		public void hold(Seat seat, long amount) {
			seat.held += amount;
			changeBalance(seat.account, -amount);
		}

		/** Changes the balance of the room's currency; BALANCE_CHANGED tells the table (tag = seat). */
		public void changeBalance(Account a, long delta) {
			if (room.currency == 0) a.chip += delta;
			else a.star += delta;
			Seat seat = seat(a);
			StandInServer.Payload p = Chat.balance(seat == null ? -1 : seat.slot, a);
			if (seat != null) push("BALANCE_CHANGED", p);
			else if (a.session != null) a.session.push("BALANCE_CHANGED", p);
		}

		public long balance(Account a) {
			return room.currency == 0 ? a.chip - a.chipHold : a.star - a.starHold;
		}

		/**
		 * Ends the match: MATCH_FINISHED {ascii matchCode, long bet, byte n, n × (byte slot, long
		 * earn), data}, then each seat gets held + earn back, and the next countdown begins.
		 */
		public void finish(Map<Seat, Long> earn, ViewerPayload data) {
			String matchCode = room.zone.code + "-" + index + "-" + matchNo;
			pushEach("MATCH_FINISHED", (out, viewer) -> {
				out.writeAscii(matchCode);
				out.writeLong(bet());
				out.writeByte((byte) earn.size());
				for (Map.Entry<Seat, Long> e : earn.entrySet()) {
					out.writeByte(e.getKey().slot);
					out.writeLong(e.getValue());
				}
				if (data != null) data.write(out, viewer);
			});
			playing = false;
			turnSlot = -1;
			turnDuration = 0;
			matchNo++;
			for (Seat s : seated()) {
				long credit = s.held + earn.getOrDefault(s, 0L), stake = s.held > 0 ? s.held : bet();
				s.held = 0;
				if (earn.containsKey(s)) room.zone.scores.computeIfAbsent(room.currency, c -> new HashMap<>()).merge(s.account.id, earn.get(s), Long::sum);
				if (credit != 0) changeBalance(s.account, credit);
				if (earn.containsKey(s) && !server.cardTables.bots.contains(s.account)) server.profiles.played(s.account, room.zone.code, matchCode, stake, earn.get(s));
			}
			countdown();
		}

		void countdown() {
			sweep();
			if (removed || playing || countdownAt > 0 || seated().size() < game.minPlayers()) return;
			long ms = game.countdownMs();
			countdownAt = System.currentTimeMillis() + ms;
			push("MATCH_COUNTDOWN", out -> out.writeInt((int) ms));
			later(ms, () -> {
				countdownAt = 0;
				sweep();
				if (removed || playing) return;
				if (seated().size() < game.minPlayers()) {
					push("MATCH_COUNTDOWN", out -> out.writeInt(0));
					return;
				}
				playing = true;
				matchNo++;
				try {
					game.start();
				} catch (Exception exc) {
					throw new IllegalStateException(exc);
				}
			});
		}

		/** Seats whose player went offline are given up. */
		void sweep() {
			for (Seat s : seated()) if (s.account.session == null) leave(s.account);
		}

		void writeState(OutboundMessage out, Seat seat) throws IOException {
			out.writeAscii(seat == null ? "" : seat.state);
			String[] cmds = seat == null ? new String[0] : seat.commands;
			out.writeByte((byte) cmds.length);
			for (String c : cmds) {
				boolean payload = c.endsWith("+");
				out.writeAscii(payload ? c.substring(0, c.length() - 1) : c);
				out.writeByte((byte) (payload ? 1 : 0));
			}
		}

		void writeTurn(OutboundMessage out) throws IOException {
			out.writeByte(turnSlot);
			out.writeLong(turnDuration <= 0 ? 0 : Math.max(1, turnDuration - (System.currentTimeMillis() - turnAt)));
			out.writeLong(turnTotal);
		}

		/** PLAYER {byte slot, long uid, string name, byte male, short level, byte avatar, long chips, long stars, byte owner}. */
		void writePlayer(OutboundMessage out, Seat s) throws IOException {
			Account a = s.account;
			out.writeByte(s.slot);
			out.writeLong(a.id);
			out.writeString(name(a));
			out.writeByte((byte) (a.male ? 1 : 0));
			out.writeShort(a.vipLevelId);
			out.writeByte((byte) a.avatarId);
			out.writeLong(a.chip);
			out.writeLong(a.star);
			out.writeByte((byte) (a == owner ? 1 : 0));
		}

		void writeSnapshot(OutboundMessage out, Account a) throws IOException {
			Seat viewer = seat(a);
			out.writeString(name);
			out.writeLong(bet());
			out.writeByte((byte) (playing ? 1 : 0));
			List<Seat> list = seated();
			out.writeByte((byte) list.size());
			for (Seat s : list) writePlayer(out, s);
			writeState(out, viewer);
			writeTurn(out);
			game.writeBoard(out, viewer);
		}

		/** Sits a down in the first free seat; null when the table is full. */
		Seat sit(Account a) throws Exception {
			for (byte i = 0; i < seats.length; i++) {
				if (seats[i] != null) continue;
				Seat seat = seats[i] = new Seat(i, a);
				if (owner == null || seat(owner) == null) owner = a;
				for (Account m : members()) if (m != a && m.session != null) m.session.push("TABLE_JOIN", out -> writePlayer(out, seat));
				return seat;
			}
			return null;
		}

		void leave(Account a) {
			where.remove(a);
			viewers.remove(a);
			Seat seat = seat(a);
			if (seat != null) {
				try {
					game.leaving(seat);
				} catch (Exception exc) {
					throw new IllegalStateException(exc);
				}
				seats[seat.slot] = null;
				push("TABLE_LEAVE", out -> out.writeByte(seat.slot));
				// What the table gave back reaches the leaver, whose client no longer shows the seat.
				server.chat.balanceChanged(a);
				if (owner == a) owner = seated().isEmpty() ? null : seated().get(0).account;
			}
			if (members().isEmpty() && type != 2) {
				removed = true;
				room.tables.remove(index);
			}
		}
	}

	private final StandInServer server;
	public final Map<String, Zone> zones = new LinkedHashMap<>();
	/** The table each player is at. */
	final Map<Account, Table> where = new HashMap<>();

	Tables(StandInServer server) {
		this.server = server;
		for (String code : new String[]{"0", "1", "0_solo", "1_solo", "sam", "maubinh", "poker", "chuong", "lieng", "klaklouk", "sesku"}) {
			zones.put(code, new Zone(code));
		}
	}

	/** Plugs a game module into a zone. */
	public void game(String zoneCode, Function<Table, Game> factory) {
		zones.get(zoneCode).factory = factory;
	}

	/** The table the player is at, or null. */
	public Table tableOf(Account a) {
		return where.get(a);
	}

	/** Sends these command codes to the game of the sender's table. */
	public void route(String... codes) {
		for (String code : codes) {
			server.register(code, (s, in) -> {
				Table t = s.account == null ? null : where.get(s.account);
				Seat seat = t == null ? null : t.seat(s.account);
				if (seat == null) s.fail(in, "You are not playing at a table");
				else t.game.command(s, seat, in);
			});
		}
	}

	/** INVITE {string inviter, byte roomId, short tableIndex, string tableName}, which opens the table dialog. */
	public void invite(Account from, Table t, Account to) {
		to.session.push("INVITE", out -> {
			out.writeString(name(from));
			out.writeByte(Byte.parseByte(t.room.id));
			out.writeShort(t.index);
			out.writeString(t.name);
		});
	}

	static String name(Account a) {
		return a.fullName == null || a.fullName.isEmpty() ? a.nickName : a.fullName;
	}

	void registerCommands() {
		server.register("GET_ZONE_DATA", (s, in) -> {
			Zone z = zones.get(in.readAscii());
			if (z == null) {
				s.fail(in, "No such zone");
				return;
			}
			s.reply(in, out -> {
				out.writeInt(z.entranceRate100);
				out.writeByte((byte) z.bets.length);
				for (int b : z.bets) out.writeInt(b);
				out.writeByte((byte) z.rooms.size());
				for (Room r : z.rooms) {
					out.writeAscii(r.id);
					out.writeString(r.name);
					out.writeByte(r.currency);
				}
			});
		});
		server.register("TOP_SCORE_PLAYER", (s, in) -> {
			Zone z = zones.get(in.readAscii());
			byte currency = in.readByte();
			List<Map.Entry<Long, Long>> top = new ArrayList<>(z == null ? List.of() : z.scores.getOrDefault(currency, Map.of()).entrySet());
			top.sort((x, y) -> Long.compare(y.getValue(), x.getValue()));
			List<Map.Entry<Long, Long>> list = top.subList(0, Math.min(10, top.size()));
			s.reply(in, out -> {
				out.writeByte((byte) list.size());
				for (Map.Entry<Long, Long> e : list) {
					Account a = server.accounts.find(e.getKey());
					out.writeLong(a.id);
					out.writeString(name(a));
					out.writeShort(a.avatarId);
					out.writeLong(e.getValue());
				}
			});
		});
		server.register("LIST_TABLE", (s, in) -> {
			Room r = room(in.readAscii());
			if (r == null) {
				s.fail(in, "No such room");
				return;
			}
			s.reply(in, out -> {
				out.writeByte((byte) r.tables.size());
				for (Table t : r.tables.values()) {
					out.writeShort(t.index);
					out.writeString(t.name);
					out.writeByte(t.betAmtId);
					out.writeByte((byte) t.seated().size());
					out.writeByte((byte) t.seats.length);
					out.writeByte((byte) (t.password.isEmpty() ? 0 : 1));
				}
			});
		});
		server.register("CREATE_TABLE", (s, in) -> {
			Room r = room(in.readAscii());
			Map<String, String> attrs = new LinkedHashMap<>();
			byte n = in.readByte();
			for (int i = 0; i < n; i++) attrs.put(in.readAscii(), in.readString());
			byte betAmtId = -1;
			for (byte i = 0; r != null && i < r.zone.bets.length; i++) {
				if (String.valueOf(r.zone.bets[i]).equals(attrs.get("betAmt"))) betAmtId = i;
			}
			if (r == null || r.zone.factory == null || betAmtId < 0) {
				s.fail(in, "This table cannot be created");
				return;
			}
			if (r.currency == 0 ? s.account.chip < r.zone.entrance(betAmtId) : s.account.star < r.zone.entrance(betAmtId)) {
				s.fail(in, "Your balance does not cover this bet");
				return;
			}
			String password = attrs.remove("password");
			Table t = new Table(r, betAmtId, (byte) 1, password == null ? "" : password);
			t.attrs.putAll(attrs);
			t.owner = s.account;
			s.reply(in, out -> {
				out.writeShort(t.index);
				out.writeByte(t.type);
				out.writeByte(t.betAmtId);
			});
		});
		server.register("QUICK_PLAY", this::quickPlay);
		server.register("GET_TABLE_DATA", (s, in) -> {
			Table t = table(in.readAscii());
			if (t == null) {
				s.fail(in, "This table is closed");
				return;
			}
			s.reply(in, out -> {
				out.writeLong(t.owner == null ? -1 : t.owner.id);
				List<Seat> list = t.seated();
				out.writeByte((byte) list.size());
				for (Seat seat : list) {
					Account a = seat.account;
					out.writeLong(a.id);
					out.writeString(name(a));
					out.writeAscii("");
					out.writeShort(a.vipLevelId);
					out.writeLong(a.chip);
					out.writeLong(a.star);
					out.writeLong(seat.held);
					out.writeByte((byte) a.avatarId);
				}
				out.writeByte((byte) t.attrs.size());
				for (Map.Entry<String, String> e : t.attrs.entrySet()) {
					out.writeAscii(e.getKey());
					out.writeString(e.getValue());
				}
				out.writeByte(t.type);
				out.writeByte(t.betAmtId);
			});
		});
		server.register("ENTER_TABLE", this::enterTable);
		server.register("LEAVE_TABLE", (s, in) -> {
			Table t = s.account == null ? null : where.get(s.account);
			if (t != null) t.leave(s.account);
		});
		server.register("INVITE_REQ", (s, in) -> {
			Account a = server.accounts.find(in.readLong());
			Table t = where.get(s.account);
			if (t == null) s.fail(in, "You are not at a table");
			else if (a == null || a.session == null) s.fail(in, "This player is offline");
			else {
				invite(s.account, t, a);
				s.reply(in, out -> {});
			}
		});
		server.register("KICK_REQ", (s, in) -> {
			Account a = server.accounts.find(in.readLong());
			Table t = where.get(s.account);
			if (t == null || t.owner != s.account || a == null || t.seat(a) == null) {
				s.fail(in, "You cannot send this player away");
				return;
			}
			Seat seat = t.seat(a);
			seat.push("TABLE_LEAVE", out -> out.writeByte(seat.slot));
			t.leave(a);
			s.reply(in, out -> {});
		});
	}

	/** "Lobby.zone.room" or "zone.room". */
	Room room(String path) {
		String[] p = (path.startsWith("Lobby.") ? path.substring(6) : path).split("\\.");
		Zone z = p.length < 2 ? null : zones.get(p[0]);
		if (z == null) return null;
		for (Room r : z.rooms) if (r.id.equals(p[1])) return r;
		return null;
	}

	/** "Lobby.zone.room.index" or "zone.room.index". */
	Table table(String path) {
		int dot = path.lastIndexOf('.');
		Room r = dot < 0 ? null : room(path.substring(0, dot));
		try {
			return r == null ? null : r.tables.get(Short.parseShort(path.substring(dot + 1)));
		} catch (NumberFormatException exc) {
			return null;
		}
	}

	/**
	 * The fullest open table at that bet without a password and with a free seat, else a new one. Any
	 * bet (-1) means the highest the player's balance covers.
	 */
	private void quickPlay(Session s, InboundMessage in) throws Exception {
		String zone = in.readAscii(), roomId = in.readAscii();
		byte betAmtId = in.readByte();
		Room r = room(zone + "." + (roomId.isEmpty() ? "0" : roomId));
		if (r == null || r.zone.factory == null) {
			s.fail(in, "This game is not open");
			return;
		}
		Zone z = r.zone;
		long balance = r.currency == 0 ? s.account.chip : s.account.star;
		if (betAmtId < 0) for (byte i = 0; i < z.bets.length; i++) if (z.entrance(i) <= balance) betAmtId = i;
		if (betAmtId < 0 || betAmtId >= z.bets.length || z.entrance(betAmtId) > balance) {
			s.fail(in, "Your balance does not cover this bet");
			return;
		}
		Table best = where.get(s.account);
		if (best != null && (best.room != r || best.betAmtId != betAmtId)) best = null;
		boolean mine = best != null;
		for (Table t : r.tables.values()) {
			int n = t.seated().size();
			if (!mine && t.betAmtId == betAmtId && t.password.isEmpty() && n < t.seats.length && (best == null || n > best.seated().size())) best = t;
		}
		Table t = best != null ? best : new Table(r, betAmtId, (byte) 2, "");
		s.reply(in, out -> {
			out.writeAscii(t.room.id);
			out.writeShort(t.index);
		});
	}

	/** ENTER_TABLE {ascii path, byte view, string password}: the snapshot, seated unless view. */
	private void enterTable(Session s, InboundMessage in) throws Exception {
		Table t = table(in.readAscii());
		boolean view = in.readByte() == 1;
		String password = in.readString();
		Account a = s.account;
		if (t != null) t.sweep();
		if (t == null || t.removed) {
			s.fail(in, "This table is closed");
			return;
		}
		if (where.get(a) != t || (!view && t.seat(a) == null)) {
			if (!t.password.isEmpty() && !t.password.equals(password)) {
				s.fail(in, "Wrong password");
				return;
			}
			if (!view && t.balance(a) < t.room.zone.entrance(t.betAmtId)) {
				s.fail(in, "Your balance does not cover this table");
				return;
			}
			if (!view && t.seated().size() >= t.seats.length) {
				s.fail(in, "This table is full");
				return;
			}
			Table old = where.get(a);
			if (old != null && old != t) old.leave(a);
			t.viewers.remove(a);
			where.put(a, t);
			Seat seat = view ? null : t.sit(a);
			if (view) t.viewers.add(a);
			s.reply(in, out -> t.writeSnapshot(out, a));
			if (seat != null) t.game.joined(seat);
		} else {
			s.reply(in, out -> t.writeSnapshot(out, a));
		}
		if (t.countdownAt > 0) s.push("MATCH_COUNTDOWN", out -> out.writeInt((int) Math.max(1, t.countdownAt - System.currentTimeMillis())));
		t.countdown();
	}
}
