package com.tellelor.stub;

import com.tellelor.game.network.InboundMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Stands in for the server's slot games (Aladdin and Oracle 5x3, Holy Sword 3x3) and mini poker,
 * all under SLOT_GAME.* with the game code first. It draws reels and cards at random, pays by the
 * game's own lines and payouts, keeps one pot per game and bet amount that grows with every stake
 * and pays the jackpot, runs timed promotions that multiply the jackpot, and lists each game's
 * jackpots, history and top wins. A test may set nextDraw to fix the next spin's symbols or cards.
 * The 5x3 games drop coins: a blue coin for each line that pays chips, a golden coin for each line
 * that wins free spins or the pot. Each coin goes into the player's chest of that game and bet
 * amount, a blue coin worth the bet and a golden one ten bets; a spin's reply tells its coins and
 * the chest's total. Nothing pays the chest out: the client asks for no such payout.
 */
public class Slots {
	static final int[] BETS = {100, 1000, 10000};
	/** Share of every stake that goes into the pot. */
	static final double POT_RATE = 0.02;
	static final int PAID = 0, POT = 10, FREE_SPINS = 11;
	/** Row (0 top) on each reel of every line; line ids count from 1. */
	static final byte[][] LINES_5X3 = {{1, 1, 1, 1, 1}, {0, 0, 0, 0, 0}, {2, 2, 2, 2, 2}, {0, 1, 2, 1, 0}, {2, 1, 0, 1, 2},
			{0, 0, 1, 2, 2}, {2, 2, 1, 0, 0}, {1, 0, 1, 2, 1}, {1, 2, 1, 0, 1}, {0, 1, 1, 1, 0}, {2, 1, 1, 1, 2},
			{1, 0, 0, 0, 1}, {1, 2, 2, 2, 1}, {0, 1, 0, 1, 0}, {2, 1, 2, 1, 2}, {1, 1, 0, 1, 1}, {1, 1, 2, 1, 1},
			{0, 0, 2, 0, 0}, {2, 2, 0, 2, 2}, {0, 2, 0, 2, 0}};
	static final byte[][] LINES_3X3 = {{1, 1, 1}, {0, 0, 0}, {2, 2, 2}, {0, 1, 2}, {2, 1, 0}, {0, 1, 0}, {2, 1, 2}, {1, 0, 1}};
	/** Payouts: symbol, count from the first reel, prize type, rate. */
	static final int[][] PAYOUTS_5X3 = {{0, 5, POT, 0}, {0, 4, PAID, 100}, {0, 3, PAID, 20}, {1, 5, PAID, 150}, {1, 4, PAID, 40},
			{1, 3, PAID, 10}, {2, 5, PAID, 80}, {2, 4, PAID, 20}, {2, 3, PAID, 5}, {3, 5, PAID, 40}, {3, 4, PAID, 10}, {3, 3, PAID, 3},
			{4, 5, PAID, 20}, {4, 4, PAID, 6}, {4, 3, PAID, 2}, {5, 5, PAID, 10}, {5, 4, PAID, 4}, {5, 3, PAID, 1},
			{6, 5, FREE_SPINS, 10}, {6, 4, FREE_SPINS, 5}, {6, 3, FREE_SPINS, 3}};
	static final int[][] PAYOUTS_3X3 = {{0, 3, POT, 0}, {1, 3, PAID, 50}, {2, 3, PAID, 20}, {3, 3, PAID, 10}, {4, 3, PAID, 5},
			{5, 3, PAID, 3}, {5, 2, PAID, 1}};
	/** Mini poker bands, best first: an example hand (server card ids) and the multiple of the bet (0 = the pot). */
	static final byte[][] BAND_HANDS = {{39, 43, 47, 51, 3}, {16, 20, 24, 28, 32}, {32, 33, 34, 35, 48}, {28, 29, 30, 8, 9},
			{6, 18, 26, 34, 42}, {12, 17, 22, 27, 28}, {44, 45, 46, 4, 25}, {0, 1, 20, 21, 41}};
	static final int[] BAND_RATES = {0, 1000, 150, 50, 20, 13, 8, 5};
	static final String MINI_POKER = "mini_poker";

	/** One slot game: its grid, symbol weights, lines, payouts and the pot's seed as a multiple of the bet. */
	static class Game {
		final String code;
		final int reels, rows, seed;
		final int[] weights;
		final byte[][] lines;
		final int[][] payouts;

		Game(String code, int reels, int rows, int seed, int[] weights, byte[][] lines, int[][] payouts) {
			this.code = code;
			this.reels = reels;
			this.rows = rows;
			this.seed = seed;
			this.weights = weights;
			this.lines = lines;
			this.payouts = payouts;
		}
	}

	public static class Promotion {
		public final String code, title;
		public final long start, duration;

		Promotion(String code, long start, long duration, String title) {
			this.code = code;
			this.start = start;
			this.duration = duration;
			this.title = title;
		}

		boolean active(long now) {
			return start <= now && now < start + duration;
		}
	}

	/** One spin, kept for the lists. */
	public static class Spin {
		public final long id, time = System.currentTimeMillis();
		public final Account account;
		public final String code;
		public final int bet;
		public final long stake, win;
		public final boolean jackpot;

		Spin(long id, Account account, String code, int bet, long stake, long win, boolean jackpot) {
			this.id = id;
			this.account = account;
			this.code = code;
			this.bet = bet;
			this.stake = stake;
			this.win = win;
			this.jackpot = jackpot;
		}
	}

	private final StandInServer server;
	final Map<String, Game> games = new LinkedHashMap<>();
	/** Pots by "code/bet"; a test may set one. */
	public final Map<String, Long> pots = new HashMap<>();
	private final Map<String, Integer> freeSpins = new HashMap<>();
	private final Map<String, Long> chests = new HashMap<>();
	public final List<Promotion> promotions = new ArrayList<>();
	public final List<Spin> spins = new ArrayList<>();
	/** Symbols (reel by reel, top row first) or server card ids of the next spin; drawn at random when null. */
	public byte[] nextDraw;
	private final Random random = new Random();

	Slots(StandInServer server) {
		this.server = server;
		int[] weights5x3 = {1, 3, 4, 5, 6, 7, 2};
		games.put("aladdin_slot", new Game("aladdin_slot", 5, 3, 5000, weights5x3, LINES_5X3, PAYOUTS_5X3));
		games.put("oracle_slot", new Game("oracle_slot", 5, 3, 5000, weights5x3, LINES_5X3, PAYOUTS_5X3));
		games.put("holy_sword_slot", new Game("holy_sword_slot", 3, 3, 1000, new int[] {1, 2, 3, 4, 5, 6}, LINES_3X3, PAYOUTS_3X3));
		games.put(MINI_POKER, new Game(MINI_POKER, 5, 1, 2000, null, new byte[0][], null));
		long now = System.currentTimeMillis(), minute = 60000;
		promotions.add(new Promotion("aladdin_slot", now - 10 * minute, 180 * minute, "x2"));
		promotions.add(new Promotion("oracle_slot", now + 60 * minute, 120 * minute, "x2"));
		promotions.add(new Promotion("holy_sword_slot", now - 5 * minute, 60 * minute, "x3"));
		promotions.add(new Promotion(MINI_POKER, now - minute, 120 * minute, "x2"));
	}

	void registerCommands() {
		server.register("SLOT_GAME.GET_CONFIG", (s, in) -> config(s, in, game(in)));
		server.register("SLOT_GAME.SPIN", this::spin);
		server.register("SLOT_GAME.GET_POT_AMOUNT", (s, in) -> {
			Game game = game(in);
			long pot = pot(game, in.readInt());
			s.reply(in, out -> out.writeLong(pot));
		});
		server.register("SLOT_GAME.GET_PROMOTION", (s, in) -> {
			String code = game(in).code;
			long now = System.currentTimeMillis();
			List<Promotion> list = new ArrayList<>();
			for (Promotion p : promotions) if (p.code.equals(code) && now < p.start + p.duration) list.add(p);
			s.reply(in, out -> {
				out.writeLong(now);
				out.writeByte((byte) list.size());
				for (Promotion p : list) {
					out.writeLong(p.start);
					out.writeLong(p.duration);
					out.writeAscii(p.title);
				}
			});
		});
		server.register("GET_AVAILABLE_POT", (s, in) -> s.reply(in, out -> {
			out.writeByte((byte) games.size());
			for (Game game : games.values()) {
				out.writeAscii(game.code);
				out.writeByte((byte) BETS.length);
				for (int bet : BETS) {
					out.writeInt(bet);
					out.writeLong(pot(game, bet));
				}
			}
		}));
		server.register("GET_AVAILABLE_PROMOTION", (s, in) -> {
			long now = System.currentTimeMillis();
			List<Promotion> list = new ArrayList<>();
			for (Promotion p : promotions) if (p.active(now)) list.add(p);
			s.reply(in, out -> {
				out.writeByte((byte) list.size());
				for (Promotion p : list) {
					out.writeAscii(p.code);
					out.writeAscii(p.title);
				}
			});
		});
		server.register("SLOT_GAME.LIST_JACKPOT", (s, in) -> {
			String code = game(in).code;
			Profiles.page(s, in, false, rows(sp -> sp.code.equals(code) && sp.jackpot, sp -> new Object[] {sp.time, sp.account.nickName, sp.bet, sp.win}),
					"TIME", "Time", 4, "PLAYER", "Player", 0, "BET", "Bet", 3, "WIN", "Win", 3);
		});
		server.register("SLOT_GAME.LIST_HISTORY", (s, in) -> {
			String code = game(in).code;
			Profiles.page(s, in, false, rows(sp -> sp.code.equals(code) && sp.account == s.account, sp -> new Object[] {"#" + sp.id, sp.time, sp.stake, sp.win}),
					"SESSION", "Session", 0, "TIME", "Time", 4, "BET", "Bet", 3, "WIN", "Win", 3);
		});
		server.register("SLOT_GAME.LIST_TOP_PLAYER", (s, in) -> {
			String code = game(in).code;
			List<Object[]> rows = rows(sp -> sp.code.equals(code) && sp.win > 0, sp -> new Object[] {sp.account.nickName, sp.win, sp.time});
			rows.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
			Profiles.page(s, in, true, rows, "PLAYER", "Player", 0, "WIN", "Win", 3, "TIME", "Time", 4);
		});
	}

	private Game game(InboundMessage in) throws IOException {
		String code = in.readAscii();
		Game game = games.get(code);
		if (game == null) throw new IOException("No such game: " + code);
		return game;
	}

	public long pot(Game game, int bet) {
		return pots.computeIfAbsent(game.code + "/" + bet, k -> (long) game.seed * bet);
	}

	public long pot(String code, int bet) {
		return pot(games.get(code), bet);
	}

	private void config(Session s, InboundMessage in, Game game) {
		s.reply(in, out -> {
			out.writeByte((byte) BETS.length);
			for (int bet : BETS) out.writeInt(bet);
			out.writeByte((byte) game.lines.length);
			for (int i = 0; i < game.lines.length; i++) {
				out.writeByte((byte) (i + 1));
				out.write(game.lines[i]);
			}
			if (game.payouts == null) {
				out.writeByte((byte) BAND_HANDS.length);
				for (int band = 0; band < BAND_HANDS.length; band++) {
					out.writeByte((byte) BAND_HANDS[band].length);
					for (byte card : BAND_HANDS[band]) {
						out.writeByte(card);
						out.writeByte((byte) 1);
					}
					out.writeByte((byte) band);
					out.writeInt(BAND_RATES[band]);
				}
				return;
			}
			out.writeByte((byte) game.payouts.length);
			for (int[] p : game.payouts) {
				out.writeByte((byte) 1);
				out.writeByte((byte) p[0]);
				out.writeByte((byte) p[1]);
				out.writeByte((byte) p[2]);
				out.writeInt(p[3]);
			}
		});
	}

	private void spin(Session s, InboundMessage in) throws IOException {
		Game game = game(in);
		in.readByte();
		int bet = in.readInt();
		boolean poker = game.payouts == null;
		byte mode = poker ? 0 : in.readByte();
		byte[] lineIds = poker ? null : in.readBytes();
		Account a = s.account;
		String freeKey = a == null ? "" : a.id + "/" + game.code;
		String error = a == null ? "Please log in" : Arrays.binarySearch(BETS, bet) < 0 ? "No such bet amount"
				: !poker && (lineIds.length == 0 || !validLines(game, lineIds)) ? "Choose at least one line"
				: mode == 1 && freeSpins.getOrDefault(freeKey, 0) == 0 ? "No free spins left" : null;
		long stake = poker ? bet : mode == 1 ? 0 : (long) bet * (lineIds == null ? 0 : lineIds.length);
		if (error == null && a.chip - a.chipHold < stake) error = "Not enough chips";
		if (error != null) {
			s.fail(in, error);
			if (a != null) server.chat.balanceChanged(a);
			return;
		}
		if (mode == 1) freeSpins.merge(freeKey, -1, Integer::sum);
		String potKey = game.code + "/" + bet;
		pots.put(potKey, pot(game, bet) + Math.round(stake * POT_RATE));
		byte[] draw = nextDraw != null ? nextDraw : poker ? deal() : draw(game);
		nextDraw = null;
		long win = 0;
		boolean jackpot = false, prize = false;
		byte band = -1, blue = 0, golden = 0;
		List<Byte> winLines = new ArrayList<>();
		if (poker) {
			band = band(draw);
			if (band >= 0 && BAND_RATES[band] == 0) jackpot = true;
			else if (band >= 0) win = (long) BAND_RATES[band] * bet;
		}
		else {
			for (byte id : lineIds) {
				int[] p = linePayout(game, draw, game.lines[id - 1]);
				if (p == null) continue;
				winLines.add(id);
				if (p[2] == POT) {
					jackpot = true;
					golden++;
				}
				else if (p[2] == PAID) {
					win += (long) p[3] * bet;
					blue++;
				}
				else if (p[2] == FREE_SPINS) {
					freeSpins.merge(freeKey, p[3], Integer::sum);
					prize = true;
					golden++;
				}
				else win += p[3];
			}
		}
		if (jackpot) {
			win += pot(game, bet) * promotionRate(game.code);
			pots.put(potKey, (long) game.seed * bet);
		}
		a.chip += win - stake;
		server.profiles.log(a, "GAME", server.profiles.gameName(game.code) + " spin", win - stake);
		spins.add(new Spin(spins.size() + 1, a, game.code, bet, stake, win, jackpot));
		final long w = win, pot = pot(game, bet);
		final boolean jp = jackpot, pz = prize;
		final byte b = band, blueCoins = blue, goldenCoins = golden;
		final long chest = chests.merge(freeKey + "/" + bet, (blue + 10L * golden) * bet, Long::sum);
		final short free = (short) (int) freeSpins.getOrDefault(freeKey, 0);
		s.reply(in, out -> {
			out.write(draw);
			if (poker) {
				out.writeByte(b);
				out.writeInt(b < 0 ? 0 : BAND_RATES[b]);
			}
			else {
				byte[] ids = new byte[winLines.size()];
				for (int i = 0; i < ids.length; i++) ids[i] = winLines.get(i);
				out.write(ids);
			}
			out.writeLong(w);
			out.writeLong(pot);
			out.writeByte((byte) (jp ? 1 : 0));
			if (poker) return;
			out.writeShort(free);
			out.writeLong(chest);
			out.writeByte(blueCoins);
			out.writeByte(goldenCoins);
			out.writeByte((byte) (pz ? 1 : 0));
		});
		server.chat.balanceChanged(a);
		if (jackpot) {
			for (Session other : server.chat.loggedIn()) {
				other.push("NOTIFY_JACKPOT", out -> {
					// Read by the client as code, currency, bet amount, player, amount, notice type (0 = popup).
					out.writeAscii(game.code);
					out.writeByte((byte) 0);
					out.writeInt(bet);
					out.writeString(a.nickName);
					out.writeLong(w);
					out.writeByte((byte) 0);
				});
			}
		}
	}

	private static boolean validLines(Game game, byte[] lineIds) {
		for (byte id : lineIds) if (id < 1 || id > game.lines.length) return false;
		return true;
	}

	/** The multiple of an active promotion ("x2") of the game, else 1. */
	long promotionRate(String code) {
		long now = System.currentTimeMillis();
		for (Promotion p : promotions) if (p.code.equals(code) && p.active(now)) return Long.parseLong(p.title.substring(1));
		return 1;
	}

	private byte[] draw(Game game) {
		int total = 0;
		for (int w : game.weights) total += w;
		byte[] symbols = new byte[game.reels * game.rows];
		for (int i = 0; i < symbols.length; i++) {
			int r = random.nextInt(total);
			byte symbol = 0;
			while (r >= game.weights[symbol]) r -= game.weights[symbol++];
			symbols[i] = symbol;
		}
		return symbols;
	}

	/** The payout of the longest run of the first reel's symbol along the line, or null. */
	static int[] linePayout(Game game, byte[] symbols, byte[] line) {
		byte first = symbols[line[0]];
		int run = 1;
		while (run < game.reels && symbols[run * game.rows + line[run]] == first) run++;
		int[] best = null;
		for (int[] p : game.payouts) if (p[0] == first && p[1] <= run && (best == null || p[1] > best[1])) best = p;
		return best;
	}

	private byte[] deal() {
		List<Byte> deck = new ArrayList<>();
		for (byte id = 0; id < 52; id++) deck.add(id);
		byte[] cards = new byte[5];
		for (int i = 0; i < 5; i++) cards[i] = deck.remove(random.nextInt(deck.size()));
		return cards;
	}

	/** The band of five server card ids ((value - 1) * 4 + suit, ace = 1), best 0; -1 pays nothing. */
	static byte band(byte[] cards) {
		int[] count = new int[14];
		boolean flush = true;
		for (byte c : cards) {
			count[c / 4 + 1]++;
			flush &= c % 4 == cards[0] % 4;
		}
		int pairs = 0, max = 0, low = 0;
		for (int v = 13; v >= 1; v--) {
			if (count[v] == 2) pairs++;
			max = Math.max(max, count[v]);
			if (count[v] > 0) low = v;
		}
		boolean royal = count[1] == 1 && count[10] == 1 && count[11] == 1 && count[12] == 1 && count[13] == 1;
		boolean straight = royal || max == 1 && low + 4 <= 13 && count[low + 4] == 1 && count[low + 1] + count[low + 2] + count[low + 3] == 3;
		if (straight && flush) return (byte) (royal ? 0 : 1);
		if (max == 4) return 2;
		if (max == 3 && pairs == 1) return 3;
		if (flush) return 4;
		if (straight) return 5;
		if (max == 3) return 6;
		return (byte) (pairs == 2 ? 7 : -1);
	}

	/** The cells of the spins that pass the test, the latest first. */
	private List<Object[]> rows(Predicate<Spin> test, Function<Spin, Object[]> cells) {
		List<Object[]> list = new ArrayList<>();
		for (int i = spins.size() - 1; i >= 0; i--) if (test.test(spins.get(i))) list.add(cells.apply(spins.get(i)));
		return list;
	}
}
