package com.tellelor.stub;

import com.tellelor.game.core.pc.PCAdvisor;
import com.tellelor.game.core.playingcard.CardUtil;
import com.tellelor.game.core.playingcard.sam.ai.SamAdvisor;
import com.tellelor.game.core.playingcard.tienlen.ai.TienLenCard;
import com.tellelor.game.core.playingcard.tienlen.ai.TlmnAdvisor;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.stub.Tables.Seat;
import com.tellelor.stub.Tables.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tien len (13 cards) and sam (10 cards): the holder of the lowest card leads; in state "turn" a
 * player fires cards that beat the last play (FIRE_CARD + the cards) or passes (PASS_TURN, not when
 * leading). When all the others have passed, CLEAR_CARD {-1} empties the centre and the last to play
 * leads. The first to empty his hand wins the bet from each other seat. A bot plays the lowest move
 * the client's advisor finds, or leads its lowest card.
 */
class TienLenGame extends CardTables.CardGame {
	final boolean sam;
	final PCAdvisor advisor;
	List<Byte> last = new ArrayList<>();
	Seat lastSeat;
	final Set<Seat> passed = new HashSet<>();

	TienLenGame(Table table, CardTables ct, int seats, boolean sam) {
		super(table, ct, seats);
		this.sam = sam;
		advisor = sam ? new SamAdvisor() : new TlmnAdvisor();
	}

	static TienLenCard card(byte id) {
		return TienLenCard.get(CardUtil.idBySvrId.get(id));
	}

	static List<TienLenCard> cards(List<Byte> ids) {
		List<TienLenCard> cards = new ArrayList<>();
		for (byte id : ids) cards.add(card(id));
		return cards;
	}

	static List<Byte> sorted(List<Byte> ids) {
		List<Byte> list = new ArrayList<>(ids);
		list.sort(Comparator.comparing(TienLenGame::card));
		return list;
	}

	@Override
	void deal() {
		centre.add(new ArrayList<>());
		for (Seat s : players) h(s).line(0).addAll(sorted(draw(sam ? 10 : 13)));
	}

	@Override
	void play() {
		Seat first = players.get(0);
		for (Seat s : players) if (card(h(s).line(0).get(0)).compareTo(card(h(first).line(0).get(0))) < 0) first = s;
		last = new ArrayList<>();
		lastSeat = null;
		passed.clear();
		next(first);
	}

	void next(Seat s) {
		if (last.isEmpty()) turn(s, "turn", "FIRE_CARD+");
		else turn(s, "turn", "FIRE_CARD+", "PASS_TURN");
	}

	@Override
	public void command(Session session, Seat seat, InboundMessage in) throws Exception {
		String code = in.getCommandCode();
		if (seat != turn || !table.playing) {
			session.fail(in, "It is not your turn");
		} else if (code.equals("PASS_TURN")) {
			if (last.isEmpty()) {
				session.fail(in, "You lead this round");
				return;
			}
			session.reply(in, out -> {});
			pass(seat);
		} else if (code.equals("FIRE_CARD")) {
			List<Byte> ids = CardTables.list(in.readBytes());
			if (ids.isEmpty()) session.fail(in, "Select the cards to fire");
			else if (!h(seat).line(0).containsAll(ids) || !beats(ids)) session.fail(in, "These cards cannot be fired now");
			else {
				session.reply(in, out -> {});
				fire(seat, ids);
			}
		} else super.command(session, seat, in);
	}

	/**
	 * A play of a kind the advisor knows, beating the last play: the same kind and size with a higher
	 * top card, or a chop of twos as TlmnAdvisor tells (sam: four of a kind chops a single two).
	 */
	boolean beats(List<Byte> ids) {
		List<TienLenCard> play = cards(ids), prev = cards(last);
		int t = TlmnAdvisor.Util.determineFireType(play, false, false), n = play.size();
		if (t == 0 || sam && t == 5) return false;
		if (prev.isEmpty()) return true;
		int pt = TlmnAdvisor.Util.determineFireType(prev, false, false), pn = prev.size();
		TienLenCard top = Collections.max(play), prevTop = Collections.max(prev);
		if (t == pt && n == pn && top.compareTo(prevTop) > 0) return true;
		boolean pig = prevTop.getEvaluateValue() == 15;
		if (sam) return pig && pt == 1 && t == 6;
		if (pig && pt == 1) return t == 6 || t == 5 && n >= 6;
		if (pig && pt == 2 || pt == 5 && pn == 6) return t == 6 || t == 5 && n >= 8;
		return pt == 6 && t == 5 && n >= 8;
	}

	void fire(Seat seat, List<Byte> ids) {
		ids = sorted(ids);
		move(seat, 0, null, -1, ids, null);
		last = ids;
		lastSeat = seat;
		if (h(seat).line(0).isEmpty()) {
			List<Seat> ranking = new ArrayList<>(players);
			ranking.sort(Comparator.comparingInt(s -> s == seat ? -1 : h(s).line(0).size()));
			end(ranking, winnerTakes(ranking));
		} else {
			advance();
		}
	}

	void pass(Seat seat) {
		passed.add(seat);
		advance();
	}

	void advance() {
		Seat n = turn;
		do n = after(n); while (passed.contains(n));
		if (n == lastSeat) {
			passed.clear();
			last = new ArrayList<>();
			centre.subList(1, centre.size()).clear();
			table.push("CLEAR_CARD", out -> out.writeByte((byte) -1));
		}
		next(n);
	}

	@Override
	void auto(Seat s) {
		List<Byte> hand = h(s).line(0);
		if (last.isEmpty()) {
			fire(s, List.of(hand.get(0)));
			return;
		}
		List<Byte> handIds = new ArrayList<>(), lastIds = new ArrayList<>();
		for (byte id : hand) handIds.add(CardUtil.idBySvrId.get(id));
		for (byte id : last) lastIds.add(CardUtil.idBySvrId.get(id));
		List<Byte> advice = advisor.advise(lastIds, handIds, new ArrayList<>());
		List<Byte> ids = new ArrayList<>();
		if (advice != null) for (byte id : advice) ids.add(CardUtil.toSvrId(id));
		if (!ids.isEmpty() && beats(ids)) fire(s, ids);
		else pass(s);
	}
}
