package com.tellelor.stub;

import com.tellelor.game.core.playingcard.maubinh.MauBinhBand;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.stub.Tables.Seat;
import com.tellelor.stub.Tables.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lieng (8 seats, three cards, a first bet of the table's firstBet × its bet (the bet where the table
 * has none), stakes up to its maxBet × bet, one betting round) and poker (5 seats, two cards,
 * blinds of half the bet and the bet, four betting rounds with the shared cards dealt by DEAL {bytes
 * ids}; stakes come from the player's buy-in, his hold balance). A betting turn, state "bet": FOLD,
 * CHECK (nothing to call) or CALL, RAISE + int amount above the highest bet; pushed as FOLD {byte
 * slot}, CHECK {byte slot}, RAISE {byte slot, ascii icon, int bet} (lieng: the seat's stake; poker:
 * its bet in the round, then int added). At the showdown (state "open", OPEN for the players, a turn of
 * the whole table) the hands are shown (SHOW_PLAYER_CARD) and the best takes the pot: DIVIDE_CHIP
 * lieng {byte n, n × (byte slot, int earn)}, poker {byte n, n × (byte from, byte to, long amount)},
 * -1 the pot. Poker asks a player who sits with no stack to buy in (REQUEST_BUY_IN); SET_BUY_IN_AMOUNT
 * {long amount up to maxBet × bet, byte auto} sets the stack, for the next match if he is in one; with
 * auto, the same amount again whenever the stack falls below the bet. Bots buy in the minimum, and
 * check or call. A bet's RAISE goes before the BALANCE_CHANGED of its stake: the client takes the bet
 * off the shown stack, then the absolute balances replace it.
 */
class BetGame extends CardTables.CardGame {
	final boolean poker;
	final Set<Seat> pending = new HashSet<>();
	final Map<Account, Long> buyIns = new HashMap<>(), autoBuyIns = new HashMap<>();
	Seat dealer;
	int round;

	BetGame(Table table, CardTables ct, boolean poker) {
		super(table, ct, poker ? 5 : 8);
		this.poker = poker;
		if (poker) table.attrs.putIfAbsent("maxBet", "100");
	}

	long stack(Account a) {
		return table.room.currency == 0 ? a.chipHold : a.starHold;
	}

	void addStack(Account a, long d) {
		if (table.room.currency == 0) a.chipHold += d;
		else a.starHold += d;
	}

	/** The table's attribute times its bet; 0 where the table has none. */
	long times(String attr) {
		String value = table.attrs.get(attr);
		return value == null ? 0 : Long.parseLong(value) * table.bet();
	}

	/** Lieng's first bet, which every player stakes at the deal. */
	long firstBet() {
		return Math.max(table.bet(), times("firstBet"));
	}

	/** What the seat can still stake. */
	long remaining(Seat s) {
		if (poker) return stack(s.account);
		long cap = times("maxBet");
		return cap > 0 ? Math.min(table.balance(s.account), cap - h(s).total) : table.balance(s.account);
	}

	/** The seat's bet that others must match: poker the round's, lieng the whole stake. */
	long rb(Seat s) {
		return poker ? h(s).bet : h(s).total;
	}

	long maxRb() {
		long max = 0;
		for (Seat s : players) max = Math.max(max, rb(s));
		return max;
	}

	List<Seat> active() {
		List<Seat> list = new ArrayList<>();
		for (Seat s : players) if (!h(s).out) list.add(s);
		return list;
	}

	@Override
	public void joined(Seat seat) throws Exception {
		super.joined(seat);
		if (poker && !bot(seat) && stack(seat.account) == 0) seat.push("REQUEST_BUY_IN", out -> {});
	}

	@Override
	public void leaving(Seat seat) {
		super.leaving(seat);
		if (poker) addStack(seat.account, -stack(seat.account));
		autoBuyIns.remove(seat.account);
	}

	void applyBuyIn(Seat s) {
		Long amount = buyIns.remove(s.account);
		long min = table.room.zone.entrance(table.betAmtId);
		if (amount == null && stack(s.account) < table.bet()) amount = bot(s) ? Long.valueOf(min) : autoBuyIns.get(s.account);
		if (amount == null || amount - stack(s.account) > table.balance(s.account)) return;
		addStack(s.account, amount - stack(s.account));
		table.changeBalance(s.account, 0);
	}

	@Override
	void deal() {
		if (poker) {
			for (Seat s : players) applyBuyIn(s);
			players.removeIf(s -> stack(s.account) < table.bet());
			centre.add(new ArrayList<>());
			centre.add(new ArrayList<>());
			if (players.size() < 2) return;
		}
		dealer = players.get(table.matchNo % players.size());
		for (Seat s : players) h(s).line(0).addAll(draw(poker ? 2 : 3));
		if (!poker) {
			for (Seat s : players) commit(s, firstBet());
		} else {
			commit(after(dealer), table.bet() / 2);
			commit(after(after(dealer)), table.bet());
		}
	}

	@Override
	void play() {
		if (players.size() < 2) {
			end(players, new LinkedHashMap<>());
			return;
		}
		round = 0;
		startRound(poker ? after(after(after(dealer))) : after(dealer));
	}

	void commit(Seat s, long amount) {
		h(s).bet += amount;
		h(s).total += amount;
		if (poker) addStack(s.account, -amount);
		table.hold(s, amount);
	}

	void startRound(Seat first) {
		pending.clear();
		for (Seat s : active()) if (remaining(s) > 0) pending.add(s);
		if (pending.isEmpty()) {
			endRound();
			return;
		}
		Seat s = first;
		while (!pending.contains(s)) s = after(s);
		ask(s);
	}

	void ask(Seat s) {
		if (maxRb() > rb(s)) turn(s, "bet", "FOLD", "CALL", "RAISE+");
		else turn(s, "bet", "FOLD", "CHECK", "RAISE+");
	}

	void acted(Seat s) {
		pending.remove(s);
		if (active().size() == 1) {
			settle(active().get(0));
			return;
		}
		Seat n = s;
		do n = after(n); while (n != s && !pending.contains(n));
		if (pending.contains(n)) ask(n);
		else endRound();
	}

	void fold(Seat s) {
		h(s).out = true;
		table.push("FOLD", out -> out.writeByte(s.slot));
		acted(s);
	}

	void check(Seat s) {
		table.push("CHECK", out -> out.writeByte(s.slot));
		acted(s);
	}

	void bet(Seat s, long added, String icon) {
		long rb = rb(s) + added;
		table.push("RAISE", out -> {
			out.writeByte(s.slot);
			out.writeAscii(icon);
			out.writeInt((int) rb);
			if (poker) out.writeInt((int) added);
		});
		commit(s, added);
		if (icon.equals("raise")) {
			pending.clear();
			for (Seat o : active()) if (o != s && remaining(o) > 0) pending.add(o);
		}
		acted(s);
	}

	@Override
	public void command(Session session, Seat seat, InboundMessage in) throws Exception {
		String code = in.getCommandCode();
		if (code.equals("SET_BUY_IN_AMOUNT")) {
			long amount = in.readLong();
			boolean auto = in.readByte() == 1;
			if (!poker || amount < table.room.zone.entrance(table.betAmtId) || amount > times("maxBet")
					|| amount > (table.room.currency == 0 ? seat.account.chip : seat.account.star)) {
				session.fail(in, "This buy-in is out of range");
				return;
			}
			session.reply(in, out -> {});
			buyIns.put(seat.account, amount);
			if (auto) autoBuyIns.put(seat.account, amount);
			else autoBuyIns.remove(seat.account);
			if (!table.playing || !players.contains(seat)) applyBuyIn(seat);
			return;
		}
		if (code.equals("OPEN_REQ") && seat.state.equals("open")) {
			session.reply(in, out -> {});
			h(seat).done = true;
			table.setState(seat, "");
			for (Seat s : active()) if (!h(s).done) return;
			reveal();
			return;
		}
		if (seat != turn || !seat.state.equals("bet")) {
			session.fail(in, "It is not your turn");
			return;
		}
		long toCall = maxRb() - rb(seat);
		switch (code) {
			case "FOLD_REQ":
				session.reply(in, out -> {});
				fold(seat);
				break;
			case "CHECK_REQ":
			case "CALL_REQ":
				if (code.equals("CHECK_REQ") != (toCall <= 0)) {
					session.fail(in, toCall > 0 ? "Call, raise or fold" : "There is nothing to call");
					return;
				}
				session.reply(in, out -> {});
				if (toCall > 0) bet(seat, Math.min(toCall, remaining(seat)), "call");
				else check(seat);
				break;
			case "RAISE_REQ":
				int amount = in.readInt();
				long added = maxRb() + amount - rb(seat);
				if (amount <= 0 || added > remaining(seat)) {
					session.fail(in, "You cannot bet this amount");
					return;
				}
				session.reply(in, out -> {});
				bet(seat, added, "raise");
				break;
			default:
				super.command(session, seat, in);
		}
	}

	@Override
	void auto(Seat s) {
		long toCall = maxRb() - rb(s);
		if (toCall <= 0) check(s);
		else if (bot(s)) bet(s, Math.min(toCall, remaining(s)), "call");
		else fold(s);
	}

	void endRound() {
		if (!poker || round == 3) {
			showdown();
			return;
		}
		collect();
		round++;
		List<Byte> cards = draw(round == 1 ? 3 : 1);
		centre.get(1).addAll(cards);
		table.push("DEAL", out -> out.write(CardTables.bytes(cards, true)));
		startRound(after(dealer));
	}

	/** Poker: the round's bets go to the pot. */
	void collect() {
		List<Seat> betting = new ArrayList<>();
		for (Seat s : players) if (h(s).bet > 0) betting.add(s);
		if (betting.isEmpty()) return;
		table.push("DIVIDE_CHIP", out -> {
			out.writeByte((byte) betting.size());
			for (Seat s : betting) {
				out.writeByte(s.slot);
				out.writeByte((byte) -1);
				out.writeLong(h(s).bet);
			}
		});
		for (Seat s : betting) h(s).bet = 0;
	}

	void showdown() {
		turnNo++;
		for (Seat s : players) if (!s.state.isEmpty()) table.setState(s, "");
		boolean wait = false;
		for (Seat s : active()) {
			h(s).done = bot(s);
			if (bot(s)) continue;
			table.setState(s, "open", "OPEN");
			wait = true;
		}
		if (wait) tableTurn(this::reveal);
		else reveal();
	}

	List<Byte> best(Seat s) {
		List<Byte> cards = new ArrayList<>(h(s).line(0));
		cards.addAll(centre.get(1));
		return CardTables.bestFive(cards);
	}

	/** Lieng: three of a kind, a run (A-2-3 and Q-K-A too), three faces, else points; the top card breaks ties. */
	static int liengScore(List<Byte> ids) {
		int sum = 0, values = 0, top = 0, min = 14, max = 0, faces = 0;
		for (byte id : ids) {
			int v = CardTables.value(id);
			sum += Math.min(10, v);
			values += v;
			top = Math.max(top, (v == 1 ? 14 : v) * 4 + CardTables.suit(id));
			min = Math.min(min, v);
			max = Math.max(max, v);
			if (v > 10) faces++;
		}
		boolean three = min == max, run = distinct(ids) && (max - min == 2 || min == 1 && max == 13 && values == 26);
		int rank = three ? 4 : run ? 3 : faces == 3 ? 2 : 1;
		return rank * 10000 + (rank == 1 ? sum % 10 * 100 : 0) + top;
	}

	static boolean distinct(List<Byte> ids) {
		Set<Byte> values = new HashSet<>();
		for (byte id : ids) values.add(CardTables.value(id));
		return values.size() == ids.size();
	}

	static String liengTitle(int score) {
		switch (score / 10000) {
			case 4: return "Three of a kind";
			case 3: return "Run";
			case 2: return "Faces";
			default: return score / 100 % 100 + " points";
		}
	}

	int compare(Seat a, Seat b) {
		if (poker) return CardTables.band(best(a)).compareTo(CardTables.band(best(b)));
		return Integer.compare(liengScore(h(a).line(0)), liengScore(h(b).line(0)));
	}

	/** The hands of the showdown are shown and the best one wins. */
	void reveal() {
		List<Seat> active = active();
		Seat winner = active.get(0);
		for (Seat s : active) if (compare(s, winner) > 0) winner = s;
		for (Seat s : active) {
			List<Byte> hand = h(s).line(0);
			boolean win = s == winner;
			if (poker) {
				List<Byte> five = best(s);
				MauBinhBand band = CardTables.band(five);
				table.push("SHOW_PLAYER_CARD", out -> {
					out.writeByte(s.slot);
					out.write(CardTables.bytes(hand, true));
					out.write(CardTables.bytes(five, true));
					out.writeString(band.toString());
					out.writeByte((byte) band.type);
					out.writeByte((byte) (win ? 1 : 0));
				});
			} else {
				table.push("SHOW_PLAYER_CARD", out -> {
					out.writeByte(s.slot);
					out.write(CardTables.bytes(hand, true));
					out.writeString(liengTitle(liengScore(hand)));
					out.writeByte((byte) 1);
				});
			}
		}
		settle(winner);
	}

	/** The winner takes every stake; each seat earns what it takes less what it staked. */
	void settle(Seat winner) {
		long pot = 0;
		for (Seat s : players) pot += h(s).total;
		Map<Seat, Long> earn = new LinkedHashMap<>();
		for (Seat s : players) earn.put(s, (s == winner ? pot : 0) - h(s).total);
		if (poker) {
			collect();
			long p = pot;
			table.push("DIVIDE_CHIP", out -> {
				out.writeByte((byte) 1);
				out.writeByte((byte) -1);
				out.writeByte(winner.slot);
				out.writeLong(p);
			});
			addStack(winner.account, pot);
		} else {
			table.push("DIVIDE_CHIP", out -> {
				out.writeByte((byte) earn.size());
				for (Map.Entry<Seat, Long> e : earn.entrySet()) {
					out.writeByte(e.getKey().slot);
					out.writeInt((int) (long) e.getValue());
				}
			});
		}
		List<Seat> ranking = new ArrayList<>(players);
		ranking.remove(winner);
		ranking.add(0, winner);
		end(ranking, earn);
	}

	@Override
	List<Byte> shown(Seat s) {
		return h(s).out ? List.of() : h(s).line(0);
	}

	@Override
	void writeHead(OutboundMessage out) throws IOException {
		out.writeInt((int) firstBet());
	}

	/** Lieng: int available (what the seat may stake in all), int stake. */
	@Override
	void writeTail(OutboundMessage out, Seat s) throws IOException {
		boolean in = s != null && s.data != null;
		out.writeInt(in ? (int) (remaining(s) + rb(s)) : 0);
		out.writeInt(in ? (int) h(s).total : 0);
	}

	/**
	 * Poker's board: int 0, byte n, n × (byte slot (-1 the shared cards), byte nLines, lines as on the
	 * other card tables, int available, int stake, int stake already in the pot), byte 0, byte 0,
	 * byte dealer slot.
	 */
	@Override
	public void writeBoard(OutboundMessage out, Seat viewer) throws IOException {
		if (!poker) {
			super.writeBoard(out, viewer);
			return;
		}
		out.writeInt(0);
		List<Seat> list = table.seated();
		out.writeByte((byte) (list.size() + 1));
		for (Seat s : list) {
			boolean in = s.data != null;
			out.writeByte(s.slot);
			writeLines(out, in ? h(s).lines : List.of(), s, viewer);
			out.writeInt(in ? (int) (remaining(s) + rb(s)) : 0);
			out.writeInt(in ? (int) h(s).total : 0);
			out.writeInt(in ? (int) (h(s).total - h(s).bet) : 0);
		}
		out.writeByte((byte) -1);
		writeLines(out, centre, null, viewer);
		for (int i = 0; i < 3; i++) out.writeInt(0);
		out.writeByte((byte) 0);
		out.writeByte((byte) 0);
		out.writeByte(slot(dealer));
	}
}
