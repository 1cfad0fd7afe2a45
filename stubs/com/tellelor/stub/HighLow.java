package com.tellelor.stub;

import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Stands in for the game server's high-low (sum of three dice) betting game, type 0: one endless run
 * of sessions on the server's timer, started by the first HL_BET command. A session takes bets for
 * betTime seconds (a few stand-in players bet too); then the larger side is refunded, latest bets
 * first, down to the smaller one, three dice are rolled (at random, or nextDice) and after diceTime
 * the winners get their committed stake times (1 + WIN_RATE/1000); resultTime later the next one
 * starts. Bets, refunds and payouts change the balances at once.
 */
public class HighLow {
	public static final byte TYPE = 0, PHASE_BET = 1, PHASE_DICE = 3, PHASE_RESULT = 4, HIGH = 0, LOW = 1;
	static final short WIN_RATE = 980;
	static final int MIN_BET = 1000;
	static final String[] BOTS = {"Tiger", "Lotus", "Mekong", "Angkor"};

	/** Phase lengths in seconds; a test may shorten them. */
	public int betTime = 15, diceTime = 11, resultTime = 5;
	/** A test may fix the next roll. */
	public byte[] nextDice;
	/** Finished sessions, oldest first. */
	public final List<Round> rounds = new ArrayList<>();
	public Round current;

	private final StandInServer server;
	private final Random random = new Random();
	private final Set<Session> watchers = new HashSet<>();
	private int generation;

	HighLow(StandInServer server) {
		this.server = server;
	}

	public static class Bet {
		public final long playerId, time, amount;
		public final String name;
		public final byte side;
		public long refund, payout;

		Bet(long playerId, String name, byte side, long amount, long time) {
			this.playerId = playerId;
			this.name = name;
			this.side = side;
			this.amount = amount;
			this.time = time;
		}
	}

	public static class Round {
		public final long id, start;
		public final String code;
		public final List<Bet> bets = new ArrayList<>();
		public byte phase = PHASE_BET;
		public byte[] dice;
		long phaseEnd;

		Round(long id, long start) {
			this.id = id;
			this.start = start;
			code = String.valueOf(id);
		}

		public byte winner() {
			return dice[0] + dice[1] + dice[2] > 10 ? HIGH : LOW;
		}

		/** Sums over the bets of a side (or of both, side -1) by one player (or by all, id 0). */
		public long sum(byte side, long playerId, int what) {
			long sum = 0;
			for(Bet b : bets) {
				if((side < 0 || b.side == side) && (playerId == 0 || b.playerId == playerId))
					sum += what == 0 ? b.amount : what == 1 ? b.refund : what == 2 ? b.amount - b.refund : b.payout;
			}
			return sum;
		}

		int players(byte side) {
			Set<Long> ids = new HashSet<>();
			for(Bet b : bets) if(b.side == side) ids.add(b.playerId);
			return ids.size();
		}

		int count(byte side) {
			int n = 0;
			for(Bet b : bets) if(b.side == side) n++;
			return n;
		}
	}

	void registerCommands() {
		server.register("HL_BET.GET_DATA", (s, in) -> {
			type(in);
			watchers.add(s);
			getData(s, in);
		});
		server.register("HL_BET.BET", this::bet);
		server.register("HL_BET.GET_REMAIN_DURATION", (s, in) -> {
			ensureStarted();
			s.reply(in, out -> out.writeByte((byte) (current.phase == PHASE_BET ? remain(current.phaseEnd) : 0)));
		});
		server.register("HL_BET.GET_STATISTICS", (s, in) -> {
			type(in);
			List<Round> last = rounds.subList(Math.max(0, rounds.size() - 100), rounds.size());
			s.reply(in, out -> {
				out.writeByte((byte) last.size());
				for(Round r : last) {
					out.writeAscii(r.code);
					for(byte d : r.dice) out.writeByte(d);
				}
			});
		});
		server.register("HL_BET.GET_SESSION_DATA", (s, in) -> {
			type(in);
			Round r = find(in.readAscii());
			if(r == null) {
				s.fail(in, "No such session");
				return;
			}
			s.reply(in, out -> {
				out.writeLong(r.start);
				for(byte d : r.dice) out.writeByte(d);
				for(byte side = HIGH; side <= LOW; side++) {
					out.writeLong(r.sum(side, 0, 0));
					out.writeLong(r.sum(side, 0, 1));
					out.writeInt(r.players(side));
					out.writeInt(r.count(side));
				}
			});
		});
		server.register("HL_BET.LIST_SESSION_DETAIL", (s, in) -> {
			type(in);
			Round r = find(in.readAscii());
			byte side = in.readByte();
			List<Object[]> rows = new ArrayList<>();
			if(r != null) for(Bet b : r.bets) if(b.side == side) rows.add(new Object[] {b.time, b.name, b.refund, b.amount});
			// The right-hand list (LOW) mirrors the left one, as the totals under them do.
			Object[] columns = {"CREATED", "Time", 4, "PLAYER", "Player", 0, "REFUND", "Refund", 3, "BET", "Bet", 3};
			if(side == LOW) {
				columns = new Object[] {"BET", "Bet", 3, "REFUND", "Refund", 3, "PLAYER", "Player", 0, "CREATED", "Time", 4};
				for(Object[] row : rows) for(int i = 0; i < 2; i++) {
					Object o = row[i];
					row[i] = row[3 - i];
					row[3 - i] = o;
				}
			}
			Profiles.page(s, in, false, rows, columns);
		});
		server.register("HL_BET.LIST_HISTORY", (s, in) -> {
			type(in);
			long me = s.account.id;
			List<Object[]> rows = new ArrayList<>();
			for(int i = rounds.size() - 1; i >= 0; i--) {
				Round r = rounds.get(i);
				long amount = r.sum((byte) -1, me, 0);
				if(amount == 0) continue;
				byte side = r.bets.stream().filter(b -> b.playerId == me).findFirst().get().side;
				rows.add(new Object[] {r.start, "#" + r.code, side == HIGH ? "High" : "Low",
						r.dice[0] + "-" + r.dice[1] + "-" + r.dice[2], amount, r.sum(side, me, 1), r.sum(side, me, 3)});
			}
			Profiles.page(s, in, false, rows, "TIME", "Time", 4, "SESSION", "Session", 0, "SIDE", "Side", 0,
					"DICE", "Dice", 0, "BET", "Bet", 3, "REFUND", "Refund", 3, "WIN", "Win", 3);
		});
		server.register("HL_BET.LIST_RANK", (s, in) -> {
			type(in);
			Map<String, Long> profit = new LinkedHashMap<>();
			for(Round r : rounds) for(Bet b : r.bets) profit.merge(b.name, b.payout - b.amount + b.refund, Long::sum);
			List<Object[]> rows = new ArrayList<>();
			profit.forEach((name, amount) -> {
				if(amount > 0) rows.add(new Object[] {name, amount});
			});
			rows.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
			Profiles.page(s, in, true, rows, "PLAYER", "Player", 0, "WIN", "Win", 3);
		});
		server.register("HL_BET.TOP_CHAIN", (s, in) -> {
			type(in);
			boolean win = in.readByte() > 0;
			long[] range = period(in.readByte(), in.readByte());
			Map<Long, String> players = new LinkedHashMap<>();
			for(Round r : rounds) for(Bet b : r.bets) players.put(b.playerId, b.name);
			List<Object[]> rows = new ArrayList<>();
			players.forEach((id, name) -> {
				long[] chain = chain(id, win, range[0], range[1]);
				if(chain[0] > 0) rows.add(new Object[] {null, name, (int) chain[0], chain[1]});
			});
			rows.sort(Comparator.comparing((Object[] row) -> (Integer) row[2]).thenComparing(row -> (Long) row[3]).reversed());
			// Ranks count from 0: the client draws ranks below 3 as the images rank_0..rank_2.
			for(int i = 0; i < rows.size(); i++) rows.get(i)[0] = String.valueOf(i);
			Profiles.page(s, in, false, rows, "RANK", "Rank", 0, "PLAYER", "Player", 0, "CHAIN", "Chain", 1, "AMOUNT", "Amount", 3);
		});
		server.register("HL_BET.CURRENT_CHAIN", (s, in) -> {
			type(in);
			long[] chain = chain(s.account.id, in.readByte() > 0, 0, Long.MAX_VALUE);
			s.reply(in, out -> {
				out.writeShort((short) chain[2]);
				out.writeLong(chain[3]);
			});
		});
	}

	/** Reads the game type and currency of a request; only type 0 runs here. */
	private void type(InboundMessage in) throws IOException {
		if(in.readByte() != TYPE) throw new IOException("No such game");
		in.readByte();
		ensureStarted();
	}

	private Round find(String code) {
		for(Round r : rounds) if(r.code.equals(code)) return r;
		return current.code.equals(code) && current.dice != null ? current : null;
	}

	private static int remain(long end) {
		return (int) Math.max(0, (end - System.currentTimeMillis() + 999) / 1000);
	}

	private void getData(Session s, InboundMessage in) {
		Round r = current, last = r.dice != null ? r : rounds.get(rounds.size() - 1);
		long me = s.account == null ? -1 : s.account.id;
		boolean betting = r.phase == PHASE_BET;
		List<Round> history = rounds.subList(Math.max(0, rounds.size() - 15), rounds.size());
		s.reply(in, out -> {
			out.writeByte(r.phase);
			out.writeByte(betting ? -1 : r.winner());
			out.writeByte((byte) remain(r.phaseEnd));
			out.writeInt(MIN_BET);
			out.writeByte((byte) 2);
			for(byte side = HIGH; side <= LOW; side++) {
				out.writeLong(r.sum(side, 0, betting ? 0 : 2));
				out.writeLong(r.sum(side, me, betting ? 0 : 2));
				out.writeLong(betting ? 0 : r.sum(side, me, 1));
				out.writeInt(r.players(side));
			}
			out.writeByte((byte) history.size());
			for(Round h : history) {
				out.writeLong(h.id);
				out.writeAscii(h.code);
				out.writeByte((byte) (h.dice[0] + h.dice[1] + h.dice[2]));
			}
			for(byte d : last.dice) out.writeByte(d);
			out.writeLong(r.id);
			out.writeAscii(r.code);
			out.writeShort(WIN_RATE);
		});
	}

	private void bet(Session s, InboundMessage in) throws Exception {
		type(in);
		byte side = in.readByte();
		long amount = in.readLong();
		Account a = s.account;
		String refusal = current.phase != PHASE_BET || remain(current.phaseEnd) <= 0 ? "Bet time passed"
				: amount < MIN_BET ? "At least " + MIN_BET
				: amount > a.chip - a.chipHold ? "Not enough chips"
				: current.sum((byte) (1 - side), a.id, 0) > 0 ? "One side per session" : null;
		if(refusal != null) {
			s.fail(in, refusal);
			return;
		}
		watchers.add(s);
		s.reply(in, out -> {});
		a.chip -= amount;
		server.chat.balanceChanged(a);
		place(new Bet(a.id, Tables.name(a), side, amount, System.currentTimeMillis()));
	}

	private void place(Bet b) {
		Round r = current;
		r.bets.add(b);
		push(false, "HL_BET.CREATED", (s, out) -> {
			out.writeByte(TYPE);
			out.writeByte((byte) r.id);
			out.writeLong(b.playerId);
			out.writeByte(b.side);
			out.writeLong(b.amount);
			out.writeLong(r.sum(b.side, 0, 0));
			out.writeInt(r.players(b.side));
		});
	}

	private void ensureStarted() {
		if(current != null) return;
		for(int i = 0; i < 6; i++) {
			current = new Round(1000 + i, System.currentTimeMillis() - (6 - i) * 1000L * (betTime + diceTime + resultTime));
			for(int j = 0; j < BOTS.length; j++) current.bets.add(botBet(j, current.start + j * 1000));
			roll(false);
			finish(false);
		}
		start();
	}

	private Bet botBet(int i, long time) {
		return new Bet(i + 1, BOTS[i], (byte) ((i + current.id) % 2), 1000L * (5 + random.nextInt(100)), time);
	}

	/** Starts a new session now, dropping the timer of the one that runs (for tests). */
	public void restart() {
		synchronized(server) {
			if(current == null) ensureStarted();
			else start();
		}
	}

	/** Ends the betting of the current session now (for tests). */
	public void rollNow() {
		synchronized(server) {
			generation++;
			roll(true);
		}
	}

	private void start() {
		int gen = ++generation;
		long id = current.id + 1;
		current = new Round(id, System.currentTimeMillis());
		current.phaseEnd = current.start + betTime * 1000L;
		push(true, "HL_BET.START", (s, out) -> {
			out.writeByte(TYPE);
			out.writeByte((byte) id);
			out.writeByte((byte) betTime);
			out.writeLong(id);
			out.writeAscii(current.code);
			out.writeShort(WIN_RATE);
		});
		for(int i = 0; i < BOTS.length; i++) {
			final int bot = i;
			later(gen, 500 + random.nextInt(Math.max(1, betTime * 1000 - 6000)), () -> place(botBet(bot, System.currentTimeMillis())));
		}
		later(gen, betTime * 1000L, () -> roll(true));
	}

	/** Equalizes the sides, refunds and rolls the dice; live, it tells the players. */
	private void roll(boolean live) {
		Round r = current;
		byte big = r.sum(HIGH, 0, 0) > r.sum(LOW, 0, 0) ? HIGH : LOW;
		long excess = r.sum(big, 0, 0) - r.sum((byte) (1 - big), 0, 0);
		for(int i = r.bets.size() - 1; i >= 0 && excess > 0; i--) {
			Bet b = r.bets.get(i);
			if(b.side != big) continue;
			b.refund = Math.min(excess, b.amount);
			excess -= b.refund;
		}
		r.dice = live && nextDice != null ? nextDice : new byte[] {die(), die(), die()};
		if(live) nextDice = null;
		r.phase = PHASE_DICE;
		r.phaseEnd = System.currentTimeMillis() + diceTime * 1000L;
		if(!live) return;
		for(Bet b : r.bets) credit(b.playerId, b.refund);
		push(false, "HL_BET.COMMITTED", (s, out) -> {
			out.writeByte(TYPE);
			out.writeByte((byte) r.id);
			out.writeByte((byte) 2);
			for(byte side = HIGH; side <= LOW; side++) {
				out.writeLong(r.sum(side, s.account.id, 2));
				out.writeLong(r.sum(side, s.account.id, 1));
			}
		});
		push(false, "HL_BET.DICE", (s, out) -> {
			out.writeByte(TYPE);
			out.writeByte((byte) r.id);
			out.writeByte((byte) 0);
			out.writeByte((byte) 3);
			for(byte d : r.dice) out.writeByte(d);
			out.writeLong(r.id);
			out.writeAscii(r.code);
			out.writeByte((byte) (diceTime + resultTime));
		});
		later(generation, diceTime * 1000L, () -> finish(true));
	}

	private byte die() {
		return (byte) (1 + random.nextInt(6));
	}

	/** Pays the winners; live, it tells the players and schedules the next session. */
	private void finish(boolean live) {
		Round r = current;
		for(Bet b : r.bets) if(b.side == r.winner()) b.payout = (b.amount - b.refund) * (1000 + WIN_RATE) / 1000;
		r.phase = PHASE_RESULT;
		r.phaseEnd = System.currentTimeMillis() + resultTime * 1000L;
		rounds.add(r);
		if(rounds.size() > 500) rounds.remove(0);
		if(!live) return;
		for(Bet b : r.bets) credit(b.playerId, b.payout);
		push(false, "HL_BET.RESULT", (s, out) -> {
			out.writeByte(TYPE);
			out.writeByte((byte) r.id);
			out.writeByte((byte) resultTime);
		});
		later(generation, resultTime * 1000L, this::start);
	}

	private void credit(long playerId, long amount) {
		Account a = amount > 0 ? server.accounts.find(playerId) : null;
		if(a == null) return;
		a.chip += amount;
		server.chat.balanceChanged(a);
	}

	private interface SessionPayload {
		void write(Session s, OutboundMessage out) throws IOException;
	}

	/** Pushes to every logged-in player, or only to those who opened the game or bet. */
	private void push(boolean all, String code, SessionPayload payload) {
		watchers.retainAll(server.sessions);
		for(Session s : server.chat.loggedIn()) if(all || watchers.contains(s)) s.push(code, out -> payload.write(s, out));
	}

	private void later(int gen, long millis, Runnable task) {
		if(!server.timer.isShutdown()) server.later(millis, () -> {
			if(gen == generation) task.run();
		});
	}

	/** The longest chain (length, amount) of won or lost sessions of a player in [from, to), and the latest. */
	private long[] chain(long playerId, boolean win, long from, long to) {
		long[] chain = new long[4];
		for(Round r : rounds) {
			long committed = r.sum((byte) -1, playerId, 2), payout = r.sum((byte) -1, playerId, 3);
			if(r.start < from || r.start >= to || committed == 0) continue;
			if((payout > 0) == win) {
				chain[2]++;
				chain[3] += win ? payout - committed : committed;
				if(chain[2] > chain[0] || chain[2] == chain[0] && chain[3] > chain[1]) {
					chain[0] = chain[2];
					chain[1] = chain[3];
				}
			}
			else chain[2] = chain[3] = 0;
		}
		return chain;
	}

	/** The time range of a day (1), week (2) or month (3): period 2 is the one before, else the current one. */
	private static long[] period(byte periodType, byte period) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		int field = periodType == 1 ? Calendar.DAY_OF_MONTH : periodType == 2 ? Calendar.WEEK_OF_YEAR : Calendar.MONTH;
		if(periodType == 2) c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
		if(periodType == 3) c.set(Calendar.DAY_OF_MONTH, 1);
		if(period == 2) c.add(field, -1);
		long from = c.getTimeInMillis();
		c.add(field, 1);
		return new long[] {from, c.getTimeInMillis()};
	}
}
