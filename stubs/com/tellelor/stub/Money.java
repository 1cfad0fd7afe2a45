package com.tellelor.stub;

import com.tellelor.dic.Dic;
import com.tellelor.dic.DicNode;
import com.tellelor.game.network.InboundMessage;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Supplier;

/**
 * Stands in for the game server's money commands: recharge, withdraw and transfer. Card and
 * package payments go to a billing service, whose stand-in always answers unpaid. Gift codes come
 * from stub/gift_codes.txt, each usable once. A withdraw or a transfer is asked for (step 1), then
 * confirmed with the phone check's token (step 2) when the app data requires it.
 */
public class Money {
	public static final String UNPAID = "The payment service answered: unpaid. Nothing was credited.";
	static final String[] MERCHANTS = {"merchant_an", "merchant_binh"};
	static final short TRANSFER_RECEIVED_PCT = 98;
	static final int TRANSFER_MIN = 10000;
	/** Scratch card recharge rates: denomination, chips, promotion %. */
	static final int[][] SC_RATES = {{10000, 10000, 0}, {50000, 50000, 10}, {100000, 100000, 20}};
	/** Card types: code, name; pins of 12-15 digits, serials of 10-14, which the card type NO_SERIAL may leave out. */
	static final String[][] CARD_TYPES = {{"GTEL", "GreenTel"}, {"BTEL", "BlueTel"}, {"RTEL", "RedTel"}};
	static final String NO_SERIAL = "RTEL";
	static final long[] CARD_VALUES = {10000, 50000, 100000};
	/** URL packages: code, price, chips, promotion %. */
	static final Object[][] PACKAGES = {{"P20", 20000, 20000, 0}, {"P50", 50000, 50000, 10}, {"P100", 100000, 100000, 20}};
	/** Wallet channels: rate x1000 (chips per unit paid out), denominations. */
	static final Map<String, int[]> WALLET_RATES = Map.of("BANK", new int[] {1200, 50000, 100000, 200000}, "MOBILE", new int[] {1100, 10000, 20000, 50000});

	/** A recorded withdrawal; scratch cards withdrawn carry their cards. */
	public static class Withdrawal {
		public final Account account;
		public final String target, channel, detail;
		public final long amount, cost, time = System.currentTimeMillis();
		public final int id;
		/** Pin and serial of each card. */
		public final List<String[]> cards = new ArrayList<>();

		Withdrawal(int id, Account account, String target, String channel, String detail, long amount, long cost) {
			this.id = id;
			this.account = account;
			this.target = target;
			this.channel = channel;
			this.detail = detail;
			this.amount = amount;
			this.cost = cost;
		}
	}

	private final StandInServer server;
	private final Map<String, Long> giftCodes = new HashMap<>();
	/** Step 1 requests waiting for their step 2, by command and player. */
	private final Map<String, Supplier<String>> pending = new HashMap<>();
	public final List<Withdrawal> withdrawals = new ArrayList<>();
	private final Random random = new Random();
	private final boolean phoneCheck;

	Money(StandInServer server) {
		this.server = server;
		boolean check = false;
		try {
			for(DicNode code : new Dic(new StringReader(StandInServer.resource("stub/gift_codes.txt"))).getChildList())
				giftCodes.put(code.getNodeName(), Long.valueOf(code.getValue()));
			DicNode node = new Dic(new StringReader(StandInServer.resource("stub/app_data.txt"))).getChild("PhoneVerificationRequired");
			check = node != null && (node.getValue() == null || Boolean.parseBoolean(node.getValue()));
		}
		catch(IOException exc) {
			throw new IllegalStateException(exc);
		}
		phoneCheck = check;
	}

	void registerCommands() {
		server.register("GET_SC_RECHARGE_DATA", (s, in) -> s.reply(in, out -> {
			out.writeByte((byte) SC_RATES.length);
			for(int[] rate : SC_RATES) for(int v : rate) out.writeInt(v);
			out.writeByte((byte) CARD_TYPES.length);
			for(String[] type : CARD_TYPES) {
				out.writeAscii(type[0]);
				out.writeString(type[1]);
				boolean serial = !type[0].equals(NO_SERIAL);
				for(int v : new int[] {12, 15, serial ? 10 : 0, 14, serial ? 1 : 0}) out.writeByte((byte) v);
				out.writeByte((byte) CARD_VALUES.length);
				for(long v : CARD_VALUES) out.writeLong(v);
			}
		}));
		// The guide picture: a plain one of the stand-in's image route; the rectangles are x,y,w,h from its top.
		server.register("GET_SC_CARD_TYPE_GUIDE_DATA", (s, in) -> {
			String type = in.readAscii();
			s.reply(in, out -> {
				out.writeAscii("http://127.0.0.1:" + server.getPort() + Profiles.IMAGES + "banner/card_guide_" + type + ".png");
				for(String rect : new String[] {"20,300,150,40", "20,200,340,50", "20,120,240,40"}) out.writeAscii(rect);
			});
		});
		server.register("RECHARGE_BY_SC", this::rechargeBySC);
		server.register("RECHARGE_BY_GIFT_CODE", this::rechargeByGiftCode);
		server.register("GET_URL_RECHARGE_DATA", (s, in) -> s.reply(in, out -> {
			out.writeByte((byte) PACKAGES.length);
			for(Object[] p : PACKAGES) {
				out.writeAscii((String) p[0]);
				for(int i = 1; i < 4; i++) out.writeInt((Integer) p[i]);
			}
		}));
		server.register("RECHARGE_BY_URL", (s, in) -> {
			String code = in.readAscii();
			for(Object[] p : PACKAGES) if(p[0].equals(code)) {
				s.fail(in, UNPAID);
				return;
			}
			s.fail(in, "No such package: " + code);
		});
		server.register("WITHDRAW_BY_WALLET", this::withdrawByWallet);
		server.register("WITHDRAW_BY_SC", this::withdrawBySC);
		server.register("LIST_SCRATCH_CARD", this::listScratchCards);
		server.register("LIST_WITHDRAW_TRANS", this::listWithdrawals);
		server.register("LIST_MERCHANT", (s, in) -> {
			for(String nick : MERCHANTS) if(server.accounts.find(nick) == null) server.accounts.create(nick, Long.toString(random.nextLong(), 36));
			s.reply(in, out -> out.writeAsciiArray(MERCHANTS));
		});
		server.register("TRANSFER", this::transfer);
	}

	private void rechargeBySC(Session s, InboundMessage in) throws IOException {
		String type = in.readAscii(), pin = in.readAscii(), serial = in.readAscii();
		String captcha = in.readAscii();
		long captchaId = in.readLong(), value = in.readLong();
		String error = !captchaOk(captchaId, captcha) ? "Wrong captcha"
				: !pin.matches("\\d{12,15}") || !serial.matches(NO_SERIAL.equals(type) ? "(\\d{10,14})?" : "\\d{10,14}") ? "Wrong pin or serial"
				: cardName(type) == null || !isCardValue(value) ? "No such card" : UNPAID;
		s.fail(in, error);
	}

	private void rechargeByGiftCode(Session s, InboundMessage in) throws IOException {
		String code = in.readAscii(), captcha = in.readAscii();
		long captchaId = in.readLong();
		boolean human = captchaOk(captchaId, captcha);
		Long value = human ? giftCodes.remove(code) : null;
		if(value == null) {
			s.fail(in, human ? "Unknown or used gift code" : "Wrong captcha");
			return;
		}
		s.account.chip += value;
		server.profiles.log(s.account, "RECHARGE", "Gift code " + code, value);
		server.chat.balanceChanged(s.account);
		s.reply(in, out -> out.writeLong(value));
	}

	private void withdrawByWallet(Session s, InboundMessage in) throws IOException {
		String channel = in.readAscii();
		int[] rate = WALLET_RATES.get(channel);
		byte step = in.readByte();
		if(rate == null) s.fail(in, "No such channel: " + channel);
		else if(step == 3) s.reply(in, out -> {
			out.writeInt(rate[0]);
			out.writeByte((byte) (rate.length - 1));
			for(int i = 1; i < rate.length; i++) out.writeInt(rate[i]);
		});
		else if(step == 1) {
			String detail = in.readAscii();
			if(channel.equals("BANK")) detail += ", " + in.readAscii() + ", " + in.readAscii();
			long amount = in.readLong();
			ask(s, in, "WALLET", channel, detail, amount, amount * rate[0] / 1000, 0);
		}
		else confirm(s, in, "WALLET");
	}

	private void withdrawBySC(Session s, InboundMessage in) throws IOException {
		byte step = in.readByte();
		if(step == 3) s.reply(in, out -> {
			out.writeByte((byte) CARD_TYPES.length);
			for(String[] type : CARD_TYPES) {
				out.writeAscii(type[0]);
				out.writeString(type[1]);
				out.writeByte((byte) CARD_VALUES.length);
				for(long v : CARD_VALUES) {
					out.writeInt((int) v);
					out.writeInt(5);
				}
			}
			out.writeByte((byte) CARD_VALUES.length);
			for(long v : CARD_VALUES) {
				out.writeInt((int) v);
				out.writeAscii(String.format("%,d", v));
				out.writeInt((int) (v * 1100));
			}
		});
		else if(step == 1) {
			String type = in.readAscii();
			int value = in.readInt();
			short qty = in.readShort();
			String name = cardName(type);
			if(name == null || qty < 1 || qty > 5 || !isCardValue(value)) s.fail(in, "No such card");
			else ask(s, in, "CARD_STORE", name, qty + " x " + String.format("%,d", value), (long) value * qty, value * qty * 11L / 10, qty);
		}
		else confirm(s, in, "CARD_STORE");
	}

	/** Step 1: checks the amount and keeps the withdrawal until confirmed; replies the phone the check goes to. */
	private void ask(Session s, InboundMessage in, String target, String channel, String detail, long amount, long cost, int cards) throws IOException {
		Account a = s.account;
		if(amount <= 0) s.fail(in, "The amount must be above zero");
		else if(cost > a.chip - a.chipHold) s.fail(in, "Not enough chips: " + cost + " needed");
		else {
			pending.put("WITHDRAW/" + target + "/" + a.id, () -> {
				if(cost > a.chip - a.chipHold) return "Not enough chips: " + cost + " needed";
				Withdrawal w = new Withdrawal(withdrawals.size() + 1, a, target, channel, detail, amount, cost);
				for(int i = 0; i < cards; i++) w.cards.add(new String[] {server.accounts.digits(13), server.accounts.digits(11)});
				a.chip -= cost;
				withdrawals.add(w);
				server.profiles.log(a, "WITHDRAW", channel + " " + detail, -cost);
				return null;
			});
			s.reply(in, out -> out.writeAscii(a.phone == null ? "" : a.phone));
		}
	}

	private void confirm(Session s, InboundMessage in, String target) throws IOException {
		finish(s, in, "WITHDRAW/" + target + "/" + s.account.id, in.readLongAscii());
	}

	/** Step 2: checks the phone token, then runs the kept request; the new balance goes before the reply, which refreshes the panel. */
	private void finish(Session s, InboundMessage in, String key, String token) throws IOException {
		Supplier<String> request = pending.remove(key);
		String error = request == null ? "Nothing to confirm" : phoneCheck && !tokenOk(s.account, token) ? "Phone verification failed" : request.get();
		if(error != null) {
			s.fail(in, error);
			return;
		}
		server.chat.balanceChanged(s.account);
		s.reply(in, out -> {});
	}

	private void listScratchCards(Session s, InboundMessage in) throws IOException {
		List<Object[]> rows = new ArrayList<>();
		for(Withdrawal w : withdrawals) if(w.account == s.account) for(String[] card : w.cards)
			rows.add(0, new Object[] {Integer.toString(w.id), w.channel, w.amount / w.cards.size(), card[0], card[1], w.time});
		int quantity = in.readShort();
		Profiles.page(s, in, false, rows.subList(0, Math.min(quantity, rows.size())), 0, quantity, new Object[] {"TRANS_ID", "Trans id", 0,
				"CARD_TYPE", "Card type", 0, "VALUE", "Value", 3, "PIN", "Pin", 0, "SERIAL", "Serial", 0, "CREATED", "Created", 4});
	}

	private void listWithdrawals(Session s, InboundMessage in) throws IOException {
		String target = in.readAscii();
		in.readByte();
		List<Object[]> rows = new ArrayList<>();
		for(Withdrawal w : withdrawals) if(w.account == s.account && w.target.equals(target))
			rows.add(0, new Object[] {w.time, w.channel, w.detail, w.amount, w.cost, "Pending"});
		Profiles.page(s, in, false, rows, "CREATED", "Created", 4, "CHANNEL", "Channel", 0, "DETAIL", "Detail", 0,
				"AMOUNT", "Amount", 3, "COST", "Cost", 3, "STATUS", "Status", 0);
	}

	private void transfer(Session s, InboundMessage in) throws IOException {
		Account a = s.account;
		byte step = in.readByte();
		if(step == 3) s.reply(in, out -> {
			out.writeShort(TRANSFER_RECEIVED_PCT);
			out.writeString("The recipient gets " + TRANSFER_RECEIVED_PCT + "% of the amount. Pick a merchant or type a nick name.");
			out.writeAscii(a.phone == null ? "" : a.phone);
			out.writeInt(TRANSFER_MIN);
		});
		else if(step == 1) {
			Account to = server.accounts.find(in.readString());
			long amount = in.readLong();
			in.readByte();
			String purpose = in.readString();
			String error = to == null ? "No such player" : to == a ? "You cannot transfer to yourself"
					: amount < TRANSFER_MIN ? "The amount must be at least " + TRANSFER_MIN : amount > a.chip - a.chipHold ? "Not enough chips" : null;
			if(error != null) {
				s.fail(in, error);
				return;
			}
			pending.put("TRANSFER/" + a.id, () -> {
				if(amount > a.chip - a.chipHold) return "Not enough chips";
				a.chip -= amount;
				to.chip += amount * TRANSFER_RECEIVED_PCT / 100;
				server.profiles.log(a, "TRANSFER", "To " + to.nickName, -amount);
				server.profiles.log(to, "TRANSFER", "From " + a.nickName, amount * TRANSFER_RECEIVED_PCT / 100);
				server.chat.balanceChanged(to);
				System.out.println("Transfer " + a.nickName + " -> " + to.nickName + ": " + amount + " (" + purpose + ")");
				return null;
			});
			s.reply(in, out -> {});
		}
		else finish(s, in, "TRANSFER/" + a.id, in.readLongAscii());
	}

	private static String cardName(String type) {
		for(String[] t : CARD_TYPES) if(t[0].equals(type)) return t[1];
		return null;
	}

	private static boolean isCardValue(long value) {
		for(long v : CARD_VALUES) if(v == value) return true;
		return false;
	}

	private boolean captchaOk(long id, String answer) {
		return answer.trim().equals(server.accounts.captcha(id));
	}

	/** The token of the phone check proves the player's own phone. */
	private boolean tokenOk(Account a, String token) {
		return a.phone != null && a.phone.equals(server.accounts.phoneOf(token));
	}
}
