package com.tellelor.stub;

import com.tellelor.game.network.InboundMessage;
import com.tellelor.stub.Tables.Seat;
import com.tellelor.stub.Tables.Table;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Chuong, the plain card table: three cards a seat; in state "open" (a turn of the whole table) each
 * player shows them with OPEN (SHOW_PLAYER_CARD, titled with the points: the values, faces counting
 * 10, modulo 10). The most points take the bet from each other seat; the top card breaks a tie. Bots
 * open at once.
 */
class ChuongGame extends CardTables.CardGame {

	ChuongGame(Table table, CardTables ct) {
		super(table, ct, 4);
	}

	@Override
	void deal() {
		for (Seat s : players) h(s).line(0).addAll(draw(3));
	}

	@Override
	void play() {
		for (Seat s : players) {
			if (bot(s)) open(s);
			else table.setState(s, "open", "OPEN");
		}
		tableTurn(this::result);
	}

	static int score(List<Byte> ids) {
		int points = 0, top = 0;
		for (byte id : ids) {
			points += Math.min(10, CardTables.value(id));
			top = Math.max(top, (CardTables.value(id) == 1 ? 14 : CardTables.value(id)) * 4 + CardTables.suit(id));
		}
		return points % 10 * 100 + top;
	}

	void open(Seat s) {
		h(s).done = true;
		show(s, 0, score(h(s).line(0)) / 100 + " points");
	}

	@Override
	public void command(Session session, Seat seat, InboundMessage in) throws Exception {
		if (!seat.state.equals("open")) {
			session.fail(in, "You cannot open now");
			return;
		}
		session.reply(in, out -> {});
		table.setState(seat, "");
		open(seat);
		for (Seat s : players) if (!h(s).done) return;
		result();
	}

	@Override
	void auto(Seat seat) {
	}

	void result() {
		for (Seat s : players) if (!h(s).done) open(s);
		List<Seat> ranking = new ArrayList<>(players);
		ranking.sort(Comparator.comparingInt(s -> -score(h(s).line(0))));
		end(ranking, winnerTakes(ranking));
	}
}
