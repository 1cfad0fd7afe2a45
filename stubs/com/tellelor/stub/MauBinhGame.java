package com.tellelor.stub;

import com.tellelor.game.core.playingcard.maubinh.MauBinhBand;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.stub.Tables.Seat;
import com.tellelor.stub.Tables.Table;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Mau binh: 13 cards a seat in three bands, lines 0 and 1 of five cards and line 2 of three, as
 * dealt. In state "arrange" (a turn of the whole table) each player sends ARRANGE + 3 × bytes ids,
 * line 0 first; then every band is shown (SHOW_PLAYER_CARD, titled with its hand) and each pair of
 * seats compares band by band, the bet a band. Bands out of order (line 0 >= line 1 >= line 2 by
 * MauBinhBand) lose all three. A bot puts its best five in line 0 and the best five of the rest in
 * line 1.
 */
class MauBinhGame extends CardTables.CardGame {

	MauBinhGame(Table table, CardTables ct) {
		super(table, ct, 4);
	}

	@Override
	void deal() {
		for (Seat s : players) {
			List<Byte> cards = draw(13);
			h(s).line(0).addAll(cards.subList(0, 5));
			h(s).line(1).addAll(cards.subList(5, 10));
			h(s).line(2).addAll(cards.subList(10, 13));
		}
	}

	@Override
	void play() {
		for (Seat s : players) {
			if (!bot(s)) {
				table.setState(s, "arrange", "ARRANGE+");
				continue;
			}
			List<Byte> all = new ArrayList<>();
			for (List<Byte> line : h(s).lines) all.addAll(line);
			List<Byte> first = CardTables.bestFive(all);
			all.removeAll(first);
			List<Byte> second = CardTables.bestFive(all);
			all.removeAll(second);
			arrange(s, first, second, all);
		}
		tableTurn(this::showdown);
	}

	void arrange(Seat s, List<Byte> l0, List<Byte> l1, List<Byte> l2) {
		List<List<Byte>> lines = h(s).lines;
		lines.set(0, l0);
		lines.set(1, l1);
		lines.set(2, l2);
		h(s).done = true;
	}

	@Override
	public void command(Session session, Seat seat, InboundMessage in) throws Exception {
		if (!seat.state.equals("arrange")) {
			session.fail(in, "You cannot arrange now");
			return;
		}
		List<Byte> l0 = CardTables.list(in.readBytes()), l1 = CardTables.list(in.readBytes()), l2 = CardTables.list(in.readBytes());
		List<Byte> all = new ArrayList<>(l0), mine = new ArrayList<>();
		all.addAll(l1);
		all.addAll(l2);
		for (List<Byte> line : h(seat).lines) mine.addAll(line);
		if (l0.size() != 5 || l1.size() != 5 || l2.size() != 3 || !all.containsAll(mine)) {
			session.fail(in, "Arrange your 13 cards into bands of 5, 5 and 3");
		} else {
			session.reply(in, out -> {});
			arrange(seat, l0, l1, l2);
			table.setState(seat, "");
			for (Seat s : players) if (!h(s).done) return;
			showdown();
		}
	}

	@Override
	void auto(Seat seat) {
	}

	MauBinhBand band(Seat s, int line) {
		return CardTables.band(h(s).line(line));
	}

	boolean fouled(Seat s) {
		return band(s, 0).compareTo(band(s, 1)) < 0 || band(s, 1).compareTo(band(s, 2)) < 0;
	}

	/** Bands a beats b by (negative: loses). */
	int compare(Seat a, Seat b) {
		if (fouled(a) || fouled(b)) return fouled(a) == fouled(b) ? 0 : fouled(a) ? -3 : 3;
		int d = 0;
		for (int i = 0; i < 3; i++) d += Integer.signum(band(a, i).compareTo(band(b, i)));
		return d;
	}

	void showdown() {
		Map<Seat, Long> earn = new LinkedHashMap<>();
		for (Seat s : players) {
			if (!s.state.isEmpty()) table.setState(s, "");
			for (int i = 0; i < 3; i++) show(s, i, band(s, i).toString());
			long e = 0;
			for (Seat o : players) if (o != s) e += compare(s, o) * table.bet();
			earn.put(s, e);
		}
		List<Seat> ranking = new ArrayList<>(players);
		ranking.sort(Comparator.comparingLong(s -> -earn.get(s)));
		end(ranking, earn);
	}
}
