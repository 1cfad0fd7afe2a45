package com.tellelor.stub;

import com.tellelor.game.network.InboundMessage;
import com.tellelor.stub.Tables.Seat;
import com.tellelor.stub.Tables.Table;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Phom: 9 cards a seat, 10 to the one who starts (seats take turns to start); the rest is the pile,
 * face down in the centre. Lines of a seat: 0 the hand, 1 the dropped bands, 3 the discards. A turn:
 * state "take" (TAKE from the pile, or EAT the last discard when it makes a band with two cards of
 * the hand; HIGHLIGHT {id, 1} shows it), then "remove" (REMOVE + one card). On his fourth turn a
 * player first drops his bands, state "drop" (DROP_AVAILABLE_BAND: all the bands found,
 * DROP_BAND + a band's cards, IGNORE), then sends cards onto others' dropped bands, state "send"
 * (SEND_CARD + cards, HIGHLIGHT shows one that fits) before his last REMOVE. A band is three or more
 * of a value, or a run of three or more of a suit (ace low). The lowest points left in hand win, a
 * player with no band last. A bot never eats, drops and sends all it can and discards its highest
 * card outside a band.
 */
class PhomGame extends CardTables.CardGame {
	Byte lastDiscard;
	Seat lastDiscarder;

	PhomGame(Table table, CardTables ct, int seats) {
		super(table, ct, seats);
	}

	@Override
	void deal() {
		Seat starter = players.get(table.matchNo % players.size());
		for (Seat s : players) {
			h(s).line(0).addAll(draw(s == starter ? 10 : 9));
			h(s).line(3);
		}
		centre.add(deck);
		lastDiscard = null;
		lastDiscarder = null;
	}

	@Override
	void play() {
		turn(players.get(table.matchNo % players.size()), "remove", "REMOVE+");
	}

	static boolean isBand(List<Byte> ids) {
		if (ids.size() < 3) return false;
		boolean set = true, run = true;
		List<Byte> sorted = new ArrayList<>(ids);
		sorted.sort(Comparator.comparing(CardTables::value));
		for (int i = 1; i < sorted.size(); i++) {
			set &= CardTables.value(sorted.get(i)) == CardTables.value(sorted.get(0));
			run &= CardTables.suit(sorted.get(i)) == CardTables.suit(sorted.get(0)) && CardTables.value(sorted.get(i)) == CardTables.value(sorted.get(0)) + i;
		}
		return set || run;
	}

	/** The bands of a hand: runs first, then sets of the cards left. */
	static List<List<Byte>> findBands(List<Byte> hand) {
		List<List<Byte>> bands = new ArrayList<>();
		List<Byte> rest = new ArrayList<>(hand);
		for (byte suit = 0; suit < 4; suit++) {
			List<Byte> run = new ArrayList<>();
			for (byte v = 1; v <= 14; v++) {
				byte id = (byte) ((v - 1) * 4 + suit);
				if (v <= 13 && rest.contains(id)) {
					run.add(id);
					continue;
				}
				if (run.size() >= 3) bands.add(run);
				run = new ArrayList<>();
			}
		}
		for (List<Byte> b : bands) rest.removeAll(b);
		for (byte v = 1; v <= 13; v++) {
			List<Byte> set = new ArrayList<>();
			for (byte id : rest) if (CardTables.value(id) == v) set.add(id);
			if (set.size() >= 3) bands.add(set);
		}
		return bands;
	}

	static boolean fits(byte id, List<Byte> band) {
		List<Byte> with = new ArrayList<>(band);
		with.add(id);
		return isBand(with);
	}

	boolean canEat(Seat s) {
		if (lastDiscard == null || after(lastDiscarder) != s) return false;
		List<Byte> with = new ArrayList<>(h(s).line(0));
		with.add(lastDiscard);
		for (List<Byte> b : findBands(with)) if (b.contains(lastDiscard)) return true;
		return false;
	}

	/** The seat whose dropped band the card fits, or null. */
	List<Byte> target(Seat seat, byte id) {
		for (Seat s : players) {
			if (s == seat) continue;
			for (List<Byte> b : h(s).bands) if (fits(id, b)) return b;
		}
		return null;
	}

	Seat owner(List<Byte> band) {
		for (Seat s : players) if (h(s).bands.contains(band)) return s;
		return null;
	}

	void highlight(Seat s, byte id, boolean on) {
		s.push("HIGHLIGHT", out -> {
			out.writeByte(id);
			out.writeByte((byte) (on ? 1 : 0));
		});
	}

	@Override
	public void command(Session session, Seat seat, InboundMessage in) throws Exception {
		String code = in.getCommandCode(), state = seat.state;
		List<Byte> ids = code.endsWith("CARD") || code.equals("REMOVE") || code.equals("DROP_BAND") ? CardTables.list(in.readBytes()) : List.of();
		String err = seat != turn || !table.playing ? "It is not your turn" : null;
		if (err == null) {
			switch (code) {
				case "TAKE":
				case "EAT":
					if (!state.equals("take")) err = "You have taken a card";
					else if (code.equals("EAT") && !canEat(seat)) err = "This card makes no band with your cards";
					break;
				case "REMOVE":
					if (!state.equals("remove") && !state.equals("send")) err = "Take a card first";
					else if (ids.size() != 1 || !h(seat).line(0).containsAll(ids)) err = "Select one card to remove";
					break;
				case "DROP_AVAILABLE_BAND":
				case "IGNORE":
					if (!state.equals("drop")) err = "You cannot drop bands now";
					break;
				case "DROP_BAND":
					if (!state.equals("drop")) err = "You cannot drop bands now";
					else if (!h(seat).line(0).containsAll(ids) || !isBand(ids)) err = "These cards make no band";
					break;
				case "SEND_CARD":
					if (!state.equals("send")) err = "You cannot send cards now";
					else if (ids.isEmpty() || !h(seat).line(0).containsAll(ids)) err = "Select the cards to send";
					else for (byte id : ids) if (target(seat, id) == null) err = "This card fits no dropped band";
					break;
				default:
					err = "Not supported: " + code;
			}
		}
		if (err != null) {
			session.fail(in, err);
			return;
		}
		session.reply(in, out -> {});
		switch (code) {
			case "TAKE": take(seat); break;
			case "EAT": eat(seat); break;
			case "REMOVE": remove(seat, ids.get(0)); break;
			case "DROP_AVAILABLE_BAND": dropAll(seat); break;
			case "IGNORE": toSend(seat); break;
			case "DROP_BAND": drop(seat, ids); turn(seat, "drop", "DROP_AVAILABLE_BAND", "DROP_BAND+", "IGNORE"); break;
			case "SEND_CARD": for (byte id : ids) send(seat, id); toSend(seat); break;
		}
	}

	void take(Seat s) {
		if (lastDiscard != null) highlight(s, lastDiscard, false);
		move(null, 0, s, 0, List.of(centre.get(0).get(0)), s);
		taken(s);
	}

	void eat(Seat s) {
		highlight(s, lastDiscard, false);
		move(lastDiscarder, 3, s, 0, List.of(lastDiscard), null);
		table.push("PLAYER_ATTR", out -> {
			out.writeByte(s.slot);
			out.writeAscii("eat_card");
			out.writeString("");
			out.writeByte((byte) 1);
		});
		lastDiscard = null;
		taken(s);
	}

	void taken(Seat s) {
		if (h(s).discards == 3) turn(s, "drop", "DROP_AVAILABLE_BAND", "DROP_BAND+", "IGNORE");
		else turn(s, "remove", "REMOVE+");
	}

	void drop(Seat s, List<Byte> band) {
		h(s).bands.add(new ArrayList<>(band));
		move(s, 0, s, 1, band, null);
	}

	void dropAll(Seat s) {
		for (List<Byte> b : findBands(h(s).line(0))) drop(s, b);
		toSend(s);
	}

	void send(Seat s, byte id) {
		List<Byte> band = target(s, id);
		Seat to = owner(band);
		band.add(id);
		move(s, 0, to, 1, List.of(id), null);
	}

	/** A player who has dropped or sent every card ends the match. */
	void toSend(Seat s) {
		if (h(s).line(0).isEmpty()) {
			score();
			return;
		}
		turn(s, "send", "SEND_CARD+", "REMOVE+");
		for (byte id : h(s).line(0)) {
			if (target(s, id) == null) continue;
			highlight(s, id, true);
			break;
		}
	}

	void remove(Seat s, byte id) {
		move(s, 0, s, 3, List.of(id), null);
		lastDiscard = id;
		lastDiscarder = s;
		h(s).discards++;
		Seat next = after(s);
		if (h(next).discards >= 4) {
			score();
			return;
		}
		if (canEat(next)) {
			turn(next, "take", "TAKE", "EAT");
			highlight(next, id, true);
		} else {
			turn(next, "take", "TAKE");
		}
	}

	int points(Seat s) {
		int p = h(s).bands.isEmpty() ? 1000 : 0;
		for (byte id : h(s).line(0)) p += CardTables.value(id);
		return p;
	}

	void score() {
		List<Seat> ranking = new ArrayList<>(players);
		ranking.sort(Comparator.comparingInt(this::points));
		end(ranking, winnerTakes(ranking));
	}

	@Override
	void auto(Seat s) {
		if (s.state.equals("take")) take(s);
		if (s.state.equals("drop")) dropAll(s);
		if (s.state.equals("send")) {
			for (byte id : new ArrayList<>(h(s).line(0))) if (target(s, id) != null) send(s, id);
			if (h(s).line(0).isEmpty()) score();
		}
		if (turn != s) return;
		List<Byte> loose = new ArrayList<>(h(s).line(0));
		for (List<Byte> b : findBands(loose)) loose.removeAll(b);
		if (loose.isEmpty()) loose = h(s).line(0);
		remove(s, loose.stream().max(Comparator.comparing(CardTables::value)).get());
	}
}
