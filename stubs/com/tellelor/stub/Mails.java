/*
 * Keeps every private message in one list and rescans that list on each request to build the
 * partner list, the conversations and the unread counts. Pushes reach a recipient only while their
 * account has a session.
 */
package com.tellelor.stub;

import com.tellelor.game.network.InboundMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the server's private messages (PM.*): it keeps every message, tells the recipient
 * at once (PM.CREATE) and keeps each player's unread count up to date (PM.UNREAD).
 */
public class Mails {
	/** One private message. */
	public static class Mail {
		public final long from, to, time = System.currentTimeMillis();
		public final String text;
		public boolean read;

		Mail(long from, long to, String text) {
			this.from = from;
			this.to = to;
			this.text = text;
		}
	}

	private final StandInServer server;
	public final List<Mail> mails = new ArrayList<>();

	Mails(StandInServer server) {
		this.server = server;
	}

	void registerCommands() {
		server.register("PM.LIST", (s, in) -> {
			// Partners, the latest conversation first, with the messages from them not read yet.
			Map<Long, int[]> unread = new LinkedHashMap<>();
			for (int i = mails.size() - 1; i >= 0; i--) {
				Mail m = mails.get(i);
				if (m.to == s.account.id) unread.computeIfAbsent(m.from, k -> new int[1])[0] += m.read ? 0 : 1;
				else if (m.from == s.account.id) unread.computeIfAbsent(m.to, k -> new int[1]);
			}
			s.reply(in, out -> {
				out.writeByte((byte) unread.size());
				for (Map.Entry<Long, int[]> e : unread.entrySet()) {
					out.writeLong(e.getKey());
					out.writeString(server.accounts.find(e.getKey()).nickName);
					out.writeInt(e.getValue()[0]);
				}
			});
		});
		server.register("PM.HISTORY", (s, in) -> {
			long partner = in.readLong(), me = s.account.id;
			List<Mail> talk = new ArrayList<>();
			for (Mail m : mails) if (m.from == partner && m.to == me || m.from == me && m.to == partner) talk.add(m);
			s.reply(in, out -> {
				out.writeShort((short) talk.size());
				for (Mail m : talk) {
					out.writeLong(m.from);
					out.writeString(m.text);
					out.writeLong(m.time);
				}
			});
			for (Mail m : talk) if (m.to == me) m.read = true;
			pushUnread(s.account);
		});
		server.register("PM.SEND", this::send);
	}

	private void send(Session s, InboundMessage in) throws Exception {
		Account to = server.accounts.find(in.readString().trim());
		String text = in.readString();
		if (to == null) s.fail(in, "No such player");
		else if (to == s.account) s.fail(in, "You cannot write to yourself");
		else {
			Mail m = send(s.account, to, text);
			s.reply(in, out -> {
				out.writeLong(to.id);
				out.writeLong(m.time);
			});
		}
	}

	/** Stores a message and tells the recipient, if online (under the server's lock). */
	public Mail send(Account from, Account to, String text) {
		synchronized (server) {
			Mail m = new Mail(from.id, to.id, text);
			mails.add(m);
			if (to.session != null) {
				to.session.push("PM.CREATE", out -> {
					out.writeLong(from.id);
					out.writeString(from.nickName);
					out.writeString(text);
				});
				pushUnread(to);
			}
			return m;
		}
	}

	public void pushUnread(Account a) {
		int n = 0;
		for (Mail m : mails) if (m.to == a.id && !m.read) n++;
		final int unread = n;
		if (a.session != null) a.session.push("PM.UNREAD", out -> out.writeInt(unread));
	}
}
