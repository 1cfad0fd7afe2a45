package com.tellelor.stub;

import com.tellelor.dic.Dic;
import com.tellelor.game.network.InboundMessage;

import java.io.StringReader;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for the server's chat and notices: CHAT, relayed as CHAT.MSG to the players of the
 * channel, the keep-alive PING, the game guides, the daily gift, and the senders of the pushes the
 * client's App handles (alert, ribbon, broadcast, headline, balance, navigation, local storage),
 * which the other modules, the tests and the stand-in's console (see CONSOLE) call. The daily gift is
 * offered at each login until the day's gift is claimed.
 */
public class Chat {
	/** ALERT types: 17 offers a recharge, 18 asks to log in again, 51 offers a reload. */
	public static final byte ALERT_OK = 0, ALERT_RECHARGE = 17, ALERT_LOGIN = 18, ALERT_OUT_OF_SYNC = 51;
	public static final byte CHANNEL_TABLE = 3;
	static final long[] DAILY_GIFTS = {1000, 2000, 3000, 5000, 8000, 13000, 21000};
	/** The commands the stand-in reads on its console, one a line, and their words. */
	public static final String[] CONSOLE = {"ribbon <text>", "headline <text>", "broadcast <nick> <text>", "alert <nick> <text>",
			"explode <nick> <amount>", "enter <nick> <path>", "reload <nick>", "navigate <nick> <uri>", "confirm <nick> <uri> <message>",
			"gift <nick>", "put <nick> <pref> <key> <value>", "get <nick> <pref> <key>"};

	private final StandInServer server;
	private final Map<Session, LinkedList<Consumer<String>>> storageReads = new HashMap<>();
	/** Chat lines relayed, as "nick@channel: text". */
	public final List<String> log = Collections.synchronizedList(new ArrayList<>());
	public volatile int pings;
	/** Job tests turn the gift at login off, but for the test of it. */
	public boolean dailyGiftAtLogin = true;

	Chat(StandInServer server) {
		this.server = server;
	}

	void registerCommands() {
		server.register("PING", (s, in) -> {
			pings++;
			s.push("PONG", out -> {});
		});
		server.register("CHAT", this::chat);
		server.register("GET_GAME_GUIDE", (s, in) -> {
			String code = in.readAscii(), guide = new Dic(new StringReader(StandInServer.resource("stub/guides.txt"))).getString(code);
			if(guide == null) s.fail(in, "No guide for " + code);
			else s.reply(in, out -> out.writeString(guide));
		});
		server.register("CLAIM_DAILY_GIFT", this::claimDailyGift);
		// the client's answer to a GET_LOCAL_STORAGE push: status 0, ascii value
		server.register("GET_LOCAL_STORAGE", (s, in) -> {
			LinkedList<Consumer<String>> reads = storageReads.get(s);
			if(in.readByte() == 0 && reads != null && !reads.isEmpty()) reads.poll().accept(in.readAscii());
		});
	}

	private void chat(Session s, InboundMessage in) throws Exception {
		byte channel = in.readByte();
		String text = in.readString();
		Account from = s.account;
		if(from == null) {
			s.fail(in, "Not logged in");
			return;
		}
		s.reply(in, out -> {});
		say(from, channel, text);
	}

	/** A chat line of the player to everyone on the channel: the same table, or everyone off tables. */
	public void say(Account from, byte channel, String text) {
		log.add(from.nickName + "@" + channel + ": " + text);
		Tables.Table table = channel == CHANNEL_TABLE ? server.tables.tableOf(from) : null;
		long time = System.currentTimeMillis();
		for(Session s : loggedIn()) {
			if(table != server.tables.tableOf(s.account)) continue;
			s.push("CHAT.MSG", out -> {
				out.writeByte(channel);
				out.writeString(from.nickName);
				out.writeString(text);
				out.writeAscii(from.vipLevelCode);
				out.writeByte(from.vipLevelId);
				out.writeLong(time);
			});
		}
	}

	List<Session> loggedIn() {
		List<Session> list = new ArrayList<>();
		for(Session s : server.sessions) if(s.account != null) list.add(s);
		return list;
	}

	public void alert(Account to, String text, byte type) {
		if(to.session != null) alert(to.session, text, type);
	}

	public void alert(Session to, String text, byte type) {
		to.push("ALERT", out -> {
			out.writeString(text);
			out.writeByte(type);
		});
	}

	/** The player logged in on another connection: the old one is told to log in again. */
	public void loggedInElsewhere(Session old) {
		old.account = null;
		alert(old, "Your account has logged in on another device.", ALERT_LOGIN);
	}

	/** A line crossing the top of the screen, for every player. */
	public void ribbon(String text) {
		for(Session s : loggedIn()) s.push("RIBBON_MESSAGE", out -> out.writeString(text));
	}

	/** A system line in every player's chat. */
	public void broadcast(String nickName, String text) {
		long time = System.currentTimeMillis();
		for(Session s : loggedIn()) {
			s.push("BROADCAST", out -> {
				out.writeString(nickName);
				out.writeString(text);
				out.writeAscii("");
				out.writeByte((byte) 0);
				out.writeLong(time);
			});
		}
	}

	/** A line of the headers' news ticker; owner is a player's nick name or a link. */
	public void headline(String text, String owner) {
		for(Session s : loggedIn()) {
			s.push("HEADLINE.CREATE", out -> {
				out.writeString(text);
				out.writeAscii(owner);
			});
		}
	}

	/** The balances of the account to its own player (tag -1). */
	public void balanceChanged(Account a) {
		if(a.session != null) a.session.push("BALANCE_CHANGED", balance((byte) -1, a));
	}

	/** BALANCE_CHANGED's payload; at a table the tag is the seat's slot. */
	static StandInServer.Payload balance(byte tag, Account a) {
		return out -> {
			out.writeByte(tag);
			out.writeLong(a.chip);
			out.writeLong(a.star);
			out.writeLong(a.chipHold);
			out.writeLong(a.starHold);
		};
	}

	public void chipExplosion(Account to, long amount) {
		if(to.session != null) to.session.push("ANIMATE_CHIP_EXPLOSION", out -> out.writeLong(amount));
	}

	/** Sends the player to a place: key "table", "zone" or "room" and the path from the lobby. */
	public void enterPlace(Account to, String key, String path) {
		if(to.session != null) to.session.push("ENTER_PLACE", out -> {
			out.writeAscii(key);
			out.writeAscii(path);
		});
	}

	public void reload(Account to) {
		if(to.session != null) to.session.push("RELOAD", out -> {});
	}

	public void navigate(Account to, String uri) {
		if(to.session != null) to.session.push("NAVIGATE", out -> out.writeAscii(uri));
	}

	public void confirmNavigate(Account to, String uri, String message) {
		if(to.session != null) to.session.push("CONFIRM_NAVIGATE", out -> {
			out.writeAscii(uri);
			out.writeString(message);
		});
	}

	/** Offers the day's gift once a day; the streak of days runs through DAILY_GIFTS. */
	public void dailyGift(Account to) {
		long today = LocalDate.now().toEpochDay();
		if(to.session == null || to.dailyGiftDay == today) return;
		if(to.dailyGiftDay < today - 1) to.dailyGifts = 0;
		to.session.push("SHOW_DAILY_GIFT", out -> {
			out.writeByte((byte) (to.dailyGifts % DAILY_GIFTS.length));
			out.writeByte((byte) DAILY_GIFTS.length);
			for(long gift : DAILY_GIFTS) out.writeLong(gift);
		});
	}

	private void claimDailyGift(Session s, InboundMessage in) {
		Account a = s.account;
		long today = LocalDate.now().toEpochDay();
		if(a == null || a.dailyGiftDay == today) {
			s.fail(in, "The gift of the day was already taken");
			return;
		}
		if(a.dailyGiftDay < today - 1) a.dailyGifts = 0;
		a.chip += DAILY_GIFTS[a.dailyGifts++ % DAILY_GIFTS.length];
		a.dailyGiftDay = today;
		s.reply(in, out -> {});
		balanceChanged(a);
	}

	/**
	 * Runs a line of the console through the sender of its command, for the logged-in player whose
	 * nick name it gives; returns the line to print (get prints the client's answer when it comes).
	 */
	public String console(String line) {
		String[] command = line.trim().split("\\s+", 2);
		String usage = null;
		for(String c : CONSOLE) if(c.startsWith(command[0] + " ")) usage = c;
		if(usage == null) return "Unknown command: " + command[0] + "; the commands: " + String.join(", ", CONSOLE);
		int words = usage.split(" ").length - 1;
		String[] w = command.length < 2 ? new String[0] : command[1].split("\\s+", words);
		if(w.length < words) return "Usage: " + usage;
		Account to = usage.contains("<nick>") ? server.accounts.find(w[0]) : null;
		if(usage.contains("<nick>") && (to == null || to.session == null)) return "No player " + w[0] + " is logged in";
		switch(command[0]) {
			case "ribbon" -> ribbon(w[0]);
			case "headline" -> headline(w[0], "");
			case "broadcast" -> broadcast(to.nickName, w[1]);
			case "alert" -> alert(to, w[1], ALERT_OK);
			case "explode" -> chipExplosion(to, Long.parseLong(w[1]));
			case "enter" -> enterPlace(to, new String[] {"zone", "room", "table"}[Math.min(2, w[1].split("\\.").length - 1)], w[1]);
			case "reload" -> reload(to);
			case "navigate" -> navigate(to, w[1]);
			case "confirm" -> confirmNavigate(to, w[1], w[2]);
			case "gift" -> dailyGift(to);
			case "put" -> writeLocalStorage(to, w[1], w[2], w[3]);
			default -> readLocalStorage(to, w[1], w[2], value -> System.out.println(w[0] + " " + w[1] + " " + w[2] + " = " + value));
		}
		return "Sent: " + line.trim();
	}

	/** Asks the client for a value it keeps; the answer arrives as its GET_LOCAL_STORAGE reply. */
	public void readLocalStorage(Account from, String prefName, String key, Consumer<String> answer) {
		if(from.session == null) return;
		storageReads.computeIfAbsent(from.session, k -> new LinkedList<>()).add(answer);
		from.session.push("GET_LOCAL_STORAGE", out -> {
			out.writeAscii(prefName);
			out.writeAscii(key);
		});
	}

	public void writeLocalStorage(Account to, String prefName, String key, String value) {
		if(to.session != null) to.session.push("PUT_LOCAL_STORAGE", out -> {
			out.writeAscii(prefName);
			out.writeAscii(key);
			out.writeAscii(value);
		});
	}
}
