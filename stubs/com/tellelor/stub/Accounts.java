package com.tellelor.stub;

import com.tellelor.game.network.InboundMessage;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Accounts of the stand-in server, and the commands that log in and read a profile.
 */
public class Accounts {
	public static final long START_CHIPS = 100000;
	static final String[] VISIBLE_GAMES = {"aladdin_slot", "oracle_slot", "hl_bet", "mini_poker", "holy_sword_slot",
			"klaklouk", "sesku", "0", "1", "sam", "maubinh", "poker", "chuong", "lieng"};
	static final String[] PROFILE_TABS = {"PROFILE", "SECURITY", "SAFE_BOX", "HISTORY"};

	private final StandInServer server;
	private final Map<String, Account> byNickName = new LinkedHashMap<>();
	private long nextId = 1000;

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

	void registerCommands() {
		server.register("LOGIN_EX", this::login);
		server.register("PLAYER_PROFILE", this::profile);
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
				s.fail(in, "Wrong login name or password");
				return;
			}
		}
		else if(type == 12) {
			String token = in.readLongAscii();
			if(!token.startsWith(FacebookStandIn.TOKEN_PREFIX)) {
				s.fail(in, "Facebook sign-in refused");
				return;
			}
			account = findOrCreate("fb_" + token.substring(FacebookStandIn.TOKEN_PREFIX.length()));
		}
		else {
			if(type == 21) in.readByte();
			in.readAscii();
			account = findOrCreate((type == 21 ? "device_" : "guest_") + in.readAscii());
		}
		if(account.session != null && account.session != s) account.session.close();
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
	}

	private Account findOrCreate(String nickName) {
		Account account = find(nickName);
		return account != null ? account : create(nickName, "");
	}

	private void profile(Session s, InboundMessage in) throws Exception {
		Account a = find(in.readLong());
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
