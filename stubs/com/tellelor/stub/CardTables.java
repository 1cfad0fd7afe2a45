package com.tellelor.stub;

import com.tellelor.game.core.playingcard.CardUtil;
import com.tellelor.game.core.playingcard.maubinh.MauBinhBand;
import com.tellelor.game.core.playingcard.maubinh.MauBinhCard;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.stub.Tables.Seat;
import com.tellelor.stub.Tables.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the card tables: phom ("0"), tien len ("1"), sam, mau binh, lieng, poker and chuong.
 * A player alone at a table gets a bot beside him; bots, and a player whose turn runs out, play
 * plainly. Cards are server ids, (value - 1) * 4 + suit (-1 face down), dealt from a shuffled deck.
 * Board data (snapshot and MATCH_STARTED): byte n, n × (byte slot (-1 the centre), byte nLines,
 * nLines × (byte line, byte count, count < 0: bytes ids, else count face-down cards)); a player sees
 * his own hand. Card moves are pushed as MOVE_CARD {byte fromSlot, byte fromLine, byte toSlot, byte
 * toLine (-1 a new line), bytes ids}; MATCH_FINISHED ends with byte n, n × (byte slot, byte grade,
 * bytes ids of the hand). State commands with a payload carry the raised cards (bytes ids).
 */
public class CardTables {
	/** Wait before a match, a player's turn, a bot's think; job tests shorten them. */
	public static long countdownMs = 3000, turnMs = 20000, botMs = 600;
	/** The next deck starts with these ids (a job test sets them), the rest shuffled. */
	public List<Byte> deckTop;
	final StandInServer server;
	final Random random = new Random();
	final Set<Account> bots = new HashSet<>();
	private int botNo;

	CardTables(StandInServer server) {
		this.server = server;
	}

	void registerCommands() {
		Tables t = server.tables;
		t.game("0", tb -> new PhomGame(tb, this, 4));
		t.game("0_solo", tb -> new PhomGame(tb, this, 2));
		t.game("1", tb -> new TienLenGame(tb, this, 4, false));
		t.game("1_solo", tb -> new TienLenGame(tb, this, 2, false));
		t.game("sam", tb -> new TienLenGame(tb, this, 4, true));
		t.game("maubinh", tb -> new MauBinhGame(tb, this));
		t.game("chuong", tb -> new ChuongGame(tb, this));
		t.game("lieng", tb -> new BetGame(tb, this, false));
		t.game("poker", tb -> new BetGame(tb, this, true));
		t.route("TAKE", "EAT", "REMOVE", "DROP_AVAILABLE_BAND", "DROP_BAND", "SEND_CARD", "IGNORE", "FIRE_CARD", "PASS_TURN",
				"ARRANGE", "OPEN", "FOLD_REQ", "CHECK_REQ", "CALL_REQ", "RAISE_REQ", "OPEN_REQ", "SET_BUY_IN_AMOUNT");
	}

	List<Byte> deck() {
		List<Byte> deck = new ArrayList<>();
		for (byte id = 0; id < 52; id++) deck.add(id);
		Collections.shuffle(deck, random);
		if (deckTop != null) {
			deck.removeAll(deckTop);
			deck.addAll(0, deckTop);
			deckTop = null;
		}
		return deck;
	}

	/** A bot takes a free seat; it has no connection, so nothing is pushed to it. */
	public void sitBot(Table t) throws Exception {
		Account a = server.accounts.create("Bot" + ++botNo, UUID.randomUUID().toString());
		a.chip = a.star = 10000000;
		a.session = new Session(server);
		bots.add(a);
		server.tables.where.put(a, t);
		t.sit(a);
	}

	static byte value(byte id) {
		return (byte) (id / 4 + 1);
	}

	static byte suit(byte id) {
		return (byte) (id % 4);
	}

	static List<Byte> list(byte[] ids) {
		List<Byte> list = new ArrayList<>();
		for (byte id : ids) list.add(id);
		return list;
	}

	static byte[] bytes(List<Byte> ids, boolean open) {
		byte[] b = new byte[ids.size()];
		for (int i = 0; i < b.length; i++) b[i] = open ? ids.get(i) : -1;
		return b;
	}

	/** The mau binh (poker) hand of up to five cards. */
	static MauBinhBand band(List<Byte> ids) {
		List<MauBinhCard> cards = new ArrayList<>();
		for (byte id : ids) cards.add(MauBinhCard.cardsByEncodedValue.get(CardUtil.idBySvrId.get(id)));
		return MauBinhBand.getBand(cards);
	}

	/** The best five of the cards (all of them when five or fewer). */
	static List<Byte> bestFive(List<Byte> ids) {
		List<Byte> best = null;
		MauBinhBand bestBand = null;
		for (int m = 0; m < 1 << ids.size(); m++) {
			if (Integer.bitCount(m) != Math.min(5, ids.size())) continue;
			List<Byte> five = new ArrayList<>();
			for (int i = 0; i < ids.size(); i++) if ((m & 1 << i) != 0) five.add(ids.get(i));
			MauBinhBand b = band(five);
			if (bestBand == null || b.compareTo(bestBand) > 0) {
				best = five;
				bestBand = b;
			}
		}
		return best;
	}

	/** A seat's cards in a match: its lines (line 0 the hand) and what the games keep of it. */
	static class Hand {
		final List<List<Byte>> lines = new ArrayList<>();
		final List<List<Byte>> bands = new ArrayList<>();
		boolean out, done;
		long bet, total;
		int discards;

		List<Byte> line(int i) {
			while (lines.size() <= i) lines.add(new ArrayList<>());
			return lines.get(i);
		}
	}

	/**
	 * A card game of one table: the hands of the seats in the match, the centre's lines (line 0 and
	 * then the plays), the deck and whose turn it is. A turn runs out into auto(seat), which is also how
	 * a bot plays.
	 */
	abstract static class CardGame extends Tables.Game {
		final CardTables ct;
		final int seatCount;
		List<Seat> players = new ArrayList<>();
		final List<List<Byte>> centre = new ArrayList<>();
		List<Byte> deck = new ArrayList<>();
		Seat turn;
		int turnNo;

		CardGame(Table table, CardTables ct, int seatCount) {
			super(table);
			this.ct = ct;
			this.seatCount = seatCount;
		}

		@Override
		public int capacity() {
			return seatCount;
		}

		@Override
		public long countdownMs() {
			return countdownMs;
		}

		/** A lone player gets a bot beside him. */
		@Override
		public void joined(Seat seat) throws Exception {
			seat.data = null;
			if (!bot(seat)) while (table.seated().size() < 2) ct.sitBot(table);
		}

		/** The match (with nothing won or lost) and the bots go with the last player. */
		@Override
		public void leaving(Seat seat) {
			if (bot(seat)) return;
			for (Seat s : table.seated()) if (s != seat && !bot(s)) return;
			if (table.playing) end(players, new LinkedHashMap<>());
			for (Seat s : table.seated()) {
				if (s == seat) continue;
				table.leave(s.account);
				ct.bots.remove(s.account);
			}
		}

		@Override
		public void start() throws Exception {
			players = table.seated();
			deck = ct.deck();
			centre.clear();
			turn = null;
			for (Seat s : players) s.data = new Hand();
			deal();
			table.pushEach("MATCH_STARTED", this::writeBoard);
			play();
		}

		/** Deals the hands (the board of MATCH_STARTED follows). */
		abstract void deal();

		/** The match after the deal. */
		abstract void play();

		/** A bot's move, or the move of a player whose turn ran out. */
		abstract void auto(Seat seat);

		boolean bot(Seat s) {
			return ct.bots.contains(s.account);
		}

		Hand h(Seat s) {
			return (Hand) s.data;
		}

		List<List<Byte>> lines(Seat s) {
			return s == null ? centre : h(s).lines;
		}

		static byte slot(Seat s) {
			return s == null ? -1 : s.slot;
		}

		Seat after(Seat s) {
			return players.get((players.indexOf(s) + 1) % players.size());
		}

		List<Byte> draw(int n) {
			List<Byte> top = deck.subList(0, n);
			List<Byte> cards = new ArrayList<>(top);
			top.clear();
			return cards;
		}

		@Override
		public void writeBoard(OutboundMessage out, Seat viewer) throws IOException {
			writeHead(out);
			List<Seat> list = table.seated();
			out.writeByte((byte) (list.size() + 1));
			for (Seat s : list) {
				out.writeByte(s.slot);
				writeLines(out, s.data == null ? List.of() : h(s).lines, s, viewer);
				writeTail(out, s);
			}
			out.writeByte((byte) -1);
			writeLines(out, centre, null, viewer);
			writeTail(out, null);
		}

		void writeLines(OutboundMessage out, List<List<Byte>> lines, Seat owner, Seat viewer) throws IOException {
			out.writeByte((byte) lines.size());
			for (int i = 0; i < lines.size(); i++) {
				out.writeByte((byte) i);
				if (owner == null ? i > 0 : owner == viewer || i > 0 || !table.playing) {
					out.writeByte((byte) -1);
					out.write(bytes(lines.get(i), true));
				} else {
					out.writeByte((byte) lines.get(i).size());
				}
			}
		}

		void writeHead(OutboundMessage out) throws IOException {
		}

		void writeTail(OutboundMessage out, Seat s) throws IOException {
		}

		/** Moves cards between lines (null: the centre); only onlyFor sees them when it is set. */
		void move(Seat from, int fromLine, Seat to, int toLine, List<Byte> ids, Seat onlyFor) {
			List<Byte> cards = new ArrayList<>(ids);
			lines(from).get(fromLine).removeAll(cards);
			List<List<Byte>> dst = lines(to);
			if (toLine < 0) dst.add(new ArrayList<>());
			dst.get(toLine < 0 ? dst.size() - 1 : toLine).addAll(cards);
			table.pushEach("MOVE_CARD", (out, v) -> {
				out.writeByte(slot(from));
				out.writeByte((byte) fromLine);
				out.writeByte(slot(to));
				out.writeByte((byte) toLine);
				out.write(bytes(cards, onlyFor == null || v == onlyFor));
			});
		}

		/** SHOW_PLAYER_CARD {byte slot, byte line, bytes ids, string title}. */
		void show(Seat s, int line, String title) {
			List<Byte> ids = h(s).line(line);
			table.push("SHOW_PLAYER_CARD", out -> {
				out.writeByte(s.slot);
				out.writeByte((byte) line);
				out.write(bytes(ids, true));
				out.writeString(title);
			});
		}

		/** The seat's turn in a state; the previous seat's state ends. */
		void turn(Seat s, String state, String... commands) {
			if (turn != null && turn != s && !turn.state.isEmpty()) table.setState(turn, "");
			turn = s;
			int no = ++turnNo;
			table.setState(s, state, commands);
			table.setTurn(s.slot, turnMs, 0);
			table.later(bot(s) ? botMs : turnMs, () -> {
				if (turnNo == no) auto(s);
			});
		}

		/** A turn of the whole table; when it runs out, timeUp runs. */
		void tableTurn(Runnable timeUp) {
			int no = ++turnNo;
			table.setTurn((byte) -1, turnMs, 0);
			table.later(turnMs, () -> {
				if (turnNo == no) timeUp.run();
			});
		}

		/** The first of the ranking takes the bet from each of the others. */
		Map<Seat, Long> winnerTakes(List<Seat> ranking) {
			Map<Seat, Long> earn = new LinkedHashMap<>();
			for (Seat s : ranking) earn.put(s, s == ranking.get(0) ? table.bet() * (ranking.size() - 1) : -table.bet());
			return earn;
		}

		/** Ends the match with the seats in rank order (grade 1 first); every hand is shown. */
		void end(List<Seat> ranking, Map<Seat, Long> earn) {
			turnNo++;
			turn = null;
			for (Seat s : table.seated()) if (!s.state.isEmpty()) table.setState(s, "");
			table.finish(earn, (out, v) -> {
				out.writeByte((byte) ranking.size());
				for (int i = 0; i < ranking.size(); i++) {
					out.writeByte(ranking.get(i).slot);
					out.writeByte((byte) (i + 1));
					out.write(bytes(shown(ranking.get(i)), true));
				}
			});
		}

		/** The cards of the seat shown at match end. */
		List<Byte> shown(Seat s) {
			return h(s).line(0);
		}
	}
}
