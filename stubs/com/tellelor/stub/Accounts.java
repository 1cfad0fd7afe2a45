package com.tellelor.stub;

import com.tellelor.game.network.InboundMessage;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Accounts of the stand-in server, and the commands that log in, register, write the basic profile and
 * reset a password; also the captchas and the phone OTPs, which the stand-in "sends" by printing
 * them (a test reads lastOtp). A verified phone is proved by a token, see phoneOf.
 */
public class Accounts {
	public static final long START_CHIPS = 100000;
	static final String[] VISIBLE_GAMES = {"aladdin_slot", "oracle_slot", "hl_bet", "mini_poker", "holy_sword_slot",
			"klaklouk", "sesku", "0", "1", "0_solo", "1_solo", "sam", "maubinh", "poker", "chuong", "lieng"};
	static final String[] PROFILE_TABS = {"PROFILE", "SECURITY", "SAFE_BOX", "HISTORY"};

	private final StandInServer server;
	private final Map<String, Account> byNickName = new LinkedHashMap<>();
	private long nextId = 1000, nextCaptchaId = 1;
	private final Random random = new Random();
	private final Map<Long, String> captchas = new HashMap<>();
	private final Map<Integer, Otp> otps = new HashMap<>();
	private final Map<String, String> phoneByToken = new HashMap<>();
	/** The last OTP the stand-in sent. */
	public volatile String lastOtp;

	private record Otp(String phone, String code, long time) {}

	Accounts(StandInServer server) {
		this.server = server;
	}

	public synchronized Account create(String nickName, String password) {
		Account account = new Account(nextId++, nickName, password, START_CHIPS);
		byNickName.put(nickName.toLowerCase(), account);
		return account;
	}

	public synchronized Account find(String nickName) {
		return byNickName.get(nickName.toLowerCase());
	}

	public synchronized Account find(long id) {
		for(Account account : byNickName.values()) if(account.id == id) return account;
		return null;
	}

	/** Every account, in the order they were made. */
	public synchronized java.util.List<Account> all() {
		return new java.util.ArrayList<>(byNickName.values());
	}

	void registerCommands() {
		server.register("LOGIN_EX", this::login);
		server.register("REGISTER", this::register);
		server.register("RESET_PASSWORD", this::resetPassword);
		server.register("GET_CAPTCHA", (s, in) -> {
			long id = nextCaptchaId++;
			String code = digits(5);
			captchas.put(id, code);
			byte[] png = picture(code);
			s.reply(in, out -> {
				out.writeLong(id);
				out.write(png);
			});
		});
		server.register("SMS_PHONE_VERIFY.REQUEST", (s, in) -> {
			byte method = in.readByte();
			Otp otp = new Otp(in.readAscii(), digits(6), System.currentTimeMillis());
			int salt = random.nextInt();
			otps.put(salt, otp);
			lastOtp = otp.code;
			System.out.println("OTP " + otp.code + " sent to " + otp.phone + (method == 0 ? " by a call" : method == 1 ? " by Telegram" : " by SMS"));
			s.reply(in, out -> {
				out.writeLong(otp.time);
				out.writeInt(salt);
				out.writeString("");
			});
		});
		server.register("SMS_PHONE_VERIFY.VERIFY", (s, in) -> {
			String code = in.readAscii();
			long time = in.readLong();
			Otp otp = otps.get(in.readInt());
			if(otp == null || otp.time != time || !otp.code.equals(code) || System.currentTimeMillis() - time > 300000) {
				refuse(s, in, "Wrong or expired code");
				return;
			}
			otps.values().remove(otp);
			String token = Long.toHexString(random.nextLong());
			phoneByToken.put(token, otp.phone);
			s.reply(in, out -> out.writeAscii(token));
		});
		server.register("ACTIVATE", (s, in) -> {
			boolean activated = in.readByte() == 1;
			s.reply(in, out -> {
				if(!activated) out.writeLong(s.account.id);
			});
		});
	}

	private void login(Session s, InboundMessage in) throws Exception {
		in.readAscii();
		in.readAscii();
		byte type = in.readByte();
		Account account;
		if(type == 0) {
			String nickName = in.readAscii(), password = in.readString();
			account = find(nickName);
			if(account == null || !account.password.equals(password)) {
				refuse(s, in, "Wrong login name or password");
				return;
			}
		}
		else if(type == 12) {
			String token = in.readLongAscii();
			if(!token.startsWith(FacebookStandIn.TOKEN_PREFIX)) {
				refuse(s, in, "Facebook sign-in refused");
				return;
			}
			account = findOrCreate("fb_" + token.substring(FacebookStandIn.TOKEN_PREFIX.length()));
		}
		else {
			if(type == 21) in.readByte();
			String provider = in.readAscii(), imei = in.readAscii();
			account = findOrCreate((type == 21 ? "device_" : "guest_") + (imei.isEmpty() ? provider : imei));
		}
		if(account.session != null && account.session != s) server.chat.loggedInElsewhere(account.session);
		account.session = s;
		s.account = account;
		final Account a = account;
		s.reply(in, out -> {
			out.writeLong(a.id);
			out.writeAscii("");
			out.writeString("");
			out.writeString("");
			out.writeByte((byte) (a.profileRefined ? 0 : 1));
			out.writeByte(a.verifyLevel);
			out.writeAsciiArray(VISIBLE_GAMES);
			out.writeAsciiArray(PROFILE_TABS);
			out.writeString(StandInServer.resource("stub/market_config.txt"));
			out.writeString(StandInServer.resource("stub/lobby_config.txt"));
		});
		if(server.chat.dailyGiftAtLogin) server.chat.dailyGift(a);
	}

	/** The client sends LOGIN_EX and SMS_PHONE_VERIFY.VERIFY without showing errors: the reason comes as an ALERT. */
	private void refuse(Session s, InboundMessage in, String message) {
		server.chat.alert(s, message, Chat.ALERT_OK);
		s.fail(in, message);
	}

	private void register(Session s, InboundMessage in) throws Exception {
		in.readAscii();
		String nickName = in.readAscii(), password = in.readString(), answer = in.readAscii();
		String code = captchas.remove(in.readLong());
		if(code == null || !code.equals(answer.trim())) s.fail(in, "Wrong captcha");
		else if(!nickName.matches("[a-z0-9_]{3,30}")) s.fail(in, "A login name has 3 to 30 letters, digits or _");
		else if(password.length() < 6) s.fail(in, "The password is too short");
		else if(find(nickName) != null) s.fail(in, "The login name " + nickName + " is taken");
		else {
			create(nickName, password);
			s.reply(in, out -> {});
		}
	}

	/** Step 1 names the account's phone; step 2 takes a token of that phone verified and sets a new password. */
	private void resetPassword(Session s, InboundMessage in) throws Exception {
		byte step = in.readByte();
		Account a = find(in.readAscii());
		if(a == null || a.phone == null) s.fail(in, a == null ? "No such player" : "No phone is linked to this account");
		else if(step == 1) s.reply(in, out -> out.writeAscii(a.phone));
		else if(!a.phone.equals(phoneOf(in.readLongAscii()))) s.fail(in, "The phone is not verified");
		else {
			a.password = Long.toString(random.nextLong() & Long.MAX_VALUE, 36).substring(0, 8);
			s.reply(in, out -> out.writeAscii(a.password));
		}
	}

	/** The phone that a token of SMS_PHONE_VERIFY.VERIFY proves (the client passes it on as "SMS|token"), or null. */
	public String phoneOf(String token) {
		synchronized(server) {
			return token == null ? null : phoneByToken.get(token.startsWith("SMS|") ? token.substring(4) : token);
		}
	}

	/** The answer to a captcha the stand-in drew. */
	public String captcha(long clientId) {
		synchronized(server) {
			return captchas.get(clientId);
		}
	}

	String digits(int count) {
		StringBuilder sb = new StringBuilder();
		while(sb.length() < count) sb.append(random.nextInt(10));
		return sb.toString();
	}

	/** 3x5 pixel digits, the top left pixel in bit 14. */
	private static final int[] GLYPHS = {31599, 11415, 29671, 29647, 23497, 31183, 31215, 29257, 31727, 31695};

	/** The code drawn as a 160x60 PNG, in large square pixels on a light ground with some noise. */
	private byte[] picture(String code) throws Exception {
		BufferedImage image = new BufferedImage(160, 60, BufferedImage.TYPE_INT_RGB);
		for(int x = 0; x < 160; x++) for(int y = 0; y < 60; y++) image.setRGB(x, y, random.nextInt(8) == 0 ? 0x9999aa : 0xeeeeee);
		for(int i = 0; i < code.length(); i++) {
			int glyph = GLYPHS[code.charAt(i) - '0'], left = 12 + i * 30, top = 8 + random.nextInt(9);
			for(int p = 0; p < 15; p++) {
				if((glyph >> (14 - p) & 1) == 0) continue;
				for(int x = 0; x < 7; x++) for(int y = 0; y < 7; y++) image.setRGB(left + p % 3 * 7 + x, top + p / 3 * 7 + y, 0x223366);
			}
		}
		return Profiles.png(image);
	}

	private Account findOrCreate(String nickName) {
		Account account = find(nickName);
		return account != null ? account : create(nickName, "");
	}

	/** PLAYER_PROFILE's basic detail (0), which Profiles answers with. */
	void profile(Session s, InboundMessage in, Account a) {
		if(a == null) {
			s.fail(in, "No such player");
			return;
		}
		s.reply(in, out -> {
			out.writeAscii(a.nickName);
			out.writeString(a.fullName);
			out.writeShort(a.avatarId);
			out.writeByte((byte) (a.male ? 1 : 0));
			out.writeLong(a.chip);
			out.writeLong(a.star);
			out.writeLong(a.chipHold);
			out.writeLong(a.starHold);
			out.writeLong(a.vipPoint);
			out.writeAscii(a.vipLevelCode);
			out.writeLong(a.vipPointBonus);
			out.writeByte(a.vipLevelId);
		});
	}
}
