package com.tellelor.stub;

import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.stub.Tables.Seat;
import com.tellelor.stub.Tables.Table;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;

/**
 * Stands in for the klaklouk and sesku tables: the house is the banker. A match shakes the bowl, opens
 * the betting (state "bet" and a table turn), takes BET {byte betSlot, long amount} and tells every
 * bet (RAISE), rolls the dice at random (OPEN), pays winning bet slots by the table's payout rates
 * (DIVIDE_CHIP) and finishes. HINT {} answers the table's last rolls and its payout rates.
 */
public class DiceTables {
	/** Phase lengths; job tests shorten them. */
	public static long countdownMs = 3000, shakeMs = 3000, betMs = 10000, openMs = 3000;

	private final StandInServer server;
	private final Random random = new Random();

	DiceTables(StandInServer server) {
		this.server = server;
	}

	void registerCommands() {
		server.tables.game("klaklouk", t -> new DiceGame(t, 3, new short[]{0, 100, 100, 100, 100, 100, 100}));
		server.tables.game("sesku", t -> new DiceGame(t, 4, new short[]{100, 100, 250, 250, 1200, 1200}));
		server.tables.route("BET");
		server.register("HINT", (s, in) -> {
			Table t = s.account == null ? null : server.tables.tableOf(s.account);
			if (t == null || !(t.game instanceof DiceGame)) {
				s.fail(in, "You are not at a dice table");
				return;
			}
			DiceGame g = (DiceGame) t.game;
			s.reply(in, out -> {
				out.writeByte((byte) g.history.size());
				for (byte[] dice : g.history) out.write(dice);
				out.writeByte((byte) g.betSlots());
				for (byte i = 0; i < g.rates.length; i++) {
					if (g.rates[i] == 0) continue;
					out.writeByte(i);
					out.writeShort(g.rates[i]);
				}
			});
		});
	}

	/**
	 * Klaklouk (3 dice, faces 1-6, bet slot = face, paid rate × the number of dice showing it) or sesku
	 * (4 coins, 0 white and 1 red; slots EVEN, ODD, ONE_WHITE, ONE_RED, ALL_WHITE, ALL_RED).
	 */
	class DiceGame extends Tables.Game {
		final int diceCount;
		/** Payout rate × 100 by bet slot id; 0 = no such slot. */
		final short[] rates;
		final LinkedList<byte[]> history = new LinkedList<>();
		final Map<Seat, Map<Byte, Long>> bets = new LinkedHashMap<>();
		String phase = "";
		byte[] dice = {};
		Map<Byte, Byte> factors = new HashMap<>();

		DiceGame(Table table, int diceCount, short[] rates) {
			super(table);
			this.diceCount = diceCount;
			this.rates = rates;
		}

		int betSlots() {
			int n = 0;
			for (short r : rates) if (r > 0) n++;
			return n;
		}

		@Override
		public int capacity() {
			return 6;
		}

		@Override
		public int minPlayers() {
			return 1;
		}

		@Override
		public long countdownMs() {
			return countdownMs;
		}

		long total(byte betSlot) {
			long sum = 0;
			for (Map<Byte, Long> m : bets.values()) sum += m.getOrDefault(betSlot, 0L);
			return sum;
		}

		/** {int shakeMs, int openMs, bytes dice, byte n, n × (slot, factor), byte n, n × (slot, total), byte n, n × (slot, own), byte showResult}. */
		@Override
		public void writeBoard(OutboundMessage out, Seat viewer) throws IOException {
			boolean open = phase.equals("open") || phase.isEmpty();
			out.writeInt((int) shakeMs);
			out.writeInt((int) openMs);
			out.write(open ? dice : new byte[0]);
			writeFactors(out, open ? factors : Map.of());
			Map<Byte, Long> totals = new LinkedHashMap<>();
			for (byte i = 0; i < rates.length; i++) if (total(i) > 0) totals.put(i, total(i));
			writeAmounts(out, totals);
			writeAmounts(out, viewer == null ? Map.of() : bets.getOrDefault(viewer, Map.of()));
			out.writeByte((byte) (open ? 1 : 0));
		}

		void writeFactors(OutboundMessage out, Map<Byte, Byte> f) throws IOException {
			out.writeByte((byte) f.size());
			for (Map.Entry<Byte, Byte> e : f.entrySet()) {
				out.writeByte(e.getKey());
				out.writeByte(e.getValue());
			}
		}

		void writeAmounts(OutboundMessage out, Map<Byte, Long> amounts) throws IOException {
			out.writeByte((byte) amounts.size());
			for (Map.Entry<Byte, Long> e : amounts.entrySet()) {
				out.writeByte(e.getKey());
				out.writeLong(e.getValue());
			}
		}

		@Override
		public void start() {
			bets.clear();
			factors = new HashMap<>();
			dice = new byte[diceCount];
			phase = "shake";
			table.push("MATCH_STARTED", out -> {});
			table.later(shakeMs, () -> {
				phase = "bet";
				for (Seat s : table.seated()) table.setState(s, "bet");
				table.setTurn((byte) -1, betMs, betMs);
				table.later(betMs, this::open);
			});
		}

		@Override
		public void joined(Seat seat) {
			if (phase.equals("bet")) table.setState(seat, "bet");
		}

		@Override
		public void command(Session session, Seat seat, InboundMessage in) throws Exception {
			byte betSlot = in.readByte();
			long amount = in.readLong();
			if (!phase.equals("bet")) session.fail(in, "Betting is closed");
			else if (betSlot < 0 || betSlot >= rates.length || rates[betSlot] == 0 || amount <= 0) session.fail(in, "No such bet");
			else if (amount > table.balance(seat.account)) session.fail(in, "Your balance does not cover this bet");
			else {
				session.reply(in, out -> {});
				table.hold(seat, amount);
				bets.computeIfAbsent(seat, k -> new HashMap<>()).merge(betSlot, amount, Long::sum);
				table.push("RAISE", out -> {
					out.writeByte(seat.slot);
					out.writeByte(betSlot);
					out.writeLong(amount);
				});
			}
		}

		/** Betting closes; the dice are rolled and shown: OPEN {bytes dice, byte n, n × (slot, factor)}. */
		void open() {
			phase = "open";
			for (Seat s : table.seated()) table.setState(s, "");
			table.setTurn((byte) -1, 0, 0);
			int reds = 0;
			for (int i = 0; i < diceCount; i++) {
				dice[i] = (byte) (diceCount == 3 ? 1 + random.nextInt(6) : random.nextInt(2));
				if (diceCount == 3) factors.merge(dice[i], (byte) 1, (a, b) -> (byte) (a + b));
				reds += dice[i];
			}
			if (diceCount == 4) {
				factors.put((byte) (reds % 2 == 0 ? 0 : 1), (byte) 1);
				if (reds == 3) factors.put((byte) 2, (byte) 1);
				if (reds == 1) factors.put((byte) 3, (byte) 1);
				if (reds == 0) factors.put((byte) 4, (byte) 1);
				if (reds == 4) factors.put((byte) 5, (byte) 1);
			}
			table.push("OPEN", out -> {
				out.write(dice);
				writeFactors(out, factors);
			});
			history.addLast(dice.clone());
			while (history.size() > 20) history.removeFirst();
			table.later(openMs, this::settle);
		}

		/**
		 * DIVIDE_CHIP {losing slots to the banker; the banker's payout per winning slot; per winning
		 * slot, each seat's stake and win}; then the match finishes with each seat's earn.
		 */
		void settle() {
			Map<Byte, Long> toBanker = new LinkedHashMap<>(), fromBanker = new LinkedHashMap<>();
			Map<Byte, Map<Byte, Long>> collect = new LinkedHashMap<>();
			Map<Seat, Long> earn = new LinkedHashMap<>();
			for (Map.Entry<Seat, Map<Byte, Long>> e : bets.entrySet()) {
				Seat seat = e.getKey();
				if (table.seat(seat.slot) != seat) continue;
				for (Map.Entry<Byte, Long> b : e.getValue().entrySet()) {
					byte slot = b.getKey();
					long amount = b.getValue();
					Byte f = factors.get(slot);
					if (f == null) {
						toBanker.merge(slot, amount, Long::sum);
						earn.merge(seat, -amount, Long::sum);
						continue;
					}
					long win = amount * rates[slot] * f / 100;
					fromBanker.merge(slot, win, Long::sum);
					collect.computeIfAbsent(slot, k -> new LinkedHashMap<>()).merge(seat.slot, amount + win, Long::sum);
					earn.merge(seat, win, Long::sum);
				}
			}
			table.push("DIVIDE_CHIP", out -> {
				writeAmounts(out, toBanker);
				writeAmounts(out, fromBanker);
				out.writeByte((byte) collect.size());
				for (Map.Entry<Byte, Map<Byte, Long>> c : collect.entrySet()) {
					out.writeByte(c.getKey());
					writeAmounts(out, c.getValue());
				}
			});
			phase = "";
			bets.clear();
			table.finish(earn, null);
		}
	}
}
