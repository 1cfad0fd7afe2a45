package com.tellelor.stub;

import com.tellelor.dic.Dic;
import com.tellelor.dic.DicNode;
import com.tellelor.game.network.InboundMessage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * Stands in for the server's account screens: profile details, password, phone, safe box, account
 * history, avatars (and their pictures over HTTP), top players, events (side banners), feedback and
 * abuse reports. A finished match at a card or dice table counts for each human who took part in it:
 * a win, loss or draw in his game stats by the sign of what he earned, one VIP point for each 100 of
 * his stake (what he put down in the match, or the table's bet where the game takes nothing
 * beforehand) and a GAME row in his history. The money commands, slot spins and the safe box add
 * their rows too, under the types the client's filter asks for.
 */
public class Profiles {
	static final String IMAGES = "/com/tellelor/game/images/";
	static final int AVATARS = 30, UPLOAD_COST = 250;
	/** The lowest VIP points of each VIP level. */
	static final long[] VIP_LEVELS = {0, 1000, 5000, 20000, 100000, 500000, Long.MAX_VALUE};

	private final StandInServer server;
	private final Map<Long, List<Object[]>> history = new HashMap<>();
	private final Map<Integer, byte[]> uploads = new HashMap<>();
	private final Dic names;
	/** The feedback players sent, "nick: text". */
	public final List<String> feedbacks = new ArrayList<>();
	/** The abuse reports players sent, "nick reports full name (id): text". */
	public final List<String> reports = new ArrayList<>();

	Profiles(StandInServer server) throws IOException {
		this.server = server;
		names = new Dic(new StringReader(StandInServer.resource("locales/vi.txt")));
	}

	void registerCommands() {
		server.register("PLAYER_PROFILE", this::profile);
		server.register("CHANGE_PASSWORD", (s, in) -> {
			String old = in.readString(), password = in.readString();
			if (!s.account.password.equals(old)) s.fail(in, "The old password is wrong");
			else if (password.length() < 6) s.fail(in, "The new password is too short");
			else {
				s.account.password = password;
				s.reply(in, out -> {});
			}
		});
		server.register("REFINE_PROFILE", (s, in) -> {
			String fullName = in.readAscii();
			in.readLong();
			for (Account a : server.accounts.all()) {
				if (a != s.account && a.fullName.equalsIgnoreCase(fullName)) {
					s.fail(in, "The name " + fullName + " is taken");
					return;
				}
			}
			s.account.fullName = fullName;
			s.account.profileRefined = true;
			s.reply(in, out -> {});
		});
		server.register("ACTIVATE_PHONE", (s, in) -> {
			String phone = server.accounts.phoneOf(in.readLongAscii());
			if (phone == null) s.fail(in, "The phone is not verified");
			else {
				s.account.phone = phone;
				s.account.verifyLevel = (byte) Math.max(1, s.account.verifyLevel);
				s.reply(in, out -> {});
			}
		});
		server.register("CHANGE_PHONE", (s, in) -> {
			String current = server.accounts.phoneOf(in.readLongAscii()), phone = server.accounts.phoneOf(in.readLongAscii());
			if (current == null || !current.equals(s.account.phone)) s.fail(in, "The current phone is not verified");
			else if (phone == null) s.fail(in, "The new phone is not verified");
			else {
				s.account.phone = phone;
				s.reply(in, out -> {});
			}
		});
		server.register("LOCK_CHIP_BAL", (s, in) -> moveSafeBox(s, in, in.readLong(), null));
		server.register("UNLOCK_CHIP_BAL", (s, in) -> moveSafeBox(s, in, in.readLong(), in.readLongAscii()));
		server.register("LIST_TRANS", (s, in) -> {
			in.readLong();
			String type = in.readAscii();
			in.readByte();
			List<Object[]> rows = new ArrayList<>();
			for (Object[] row : history.getOrDefault(s.account.id, new ArrayList<>())) {
				if (type.isEmpty() || type.equals(row[1])) rows.add(0, row);
			}
			page(s, in, false, rows, "TIME", "Time", 4, "TYPE", "Type", 0, "DESC", "Description", 0,
					"AMOUNT", "Amount", 3, "BALANCE", "Balance", 3);
		});
		server.register("LIST_AVATAR", (s, in) -> {
			in.readAscii();
			short start = (short) Math.max(1, in.readShort());
			int count = Math.min(in.readByte(), AVATARS + 1 - start);
			s.reply(in, out -> {
				out.writeByte((byte) Math.max(0, count));
				for (int id = start; id < start + count; id++) {
					out.writeShort((short) id);
					out.writeAscii("avatar" + id);
					out.writeShort((short) avatarCost(id));
				}
				out.writeShort((short) (start > 1 ? Math.max(1, start - count) : -1));
				out.writeShort((short) (start + count <= AVATARS ? start + count : -1));
			});
		});
		server.register("BUY_AVATAR", this::buyAvatar);
		server.register("TOP_RICH_PLAYER", (s, in) -> {
			in.readByte();
			List<Object[]> rows = new ArrayList<>();
			for (Account a : richest()) rows.add(new Object[] {Tables.name(a), a.chip + a.safeBox});
			page(s, in, true, rows, "PLAYER", "Player", 0, "CHIP", "Chips", 3);
		});
		server.register("TOP_VIP_PLAYER", (s, in) -> {
			in.readByte();
			byte period = in.readByte();
			List<Object[]> rows = new ArrayList<>();
			// The stand-in counts VIP points from its start, all in this period (0 or 1).
			if (period <= 1) {
				for (Account a : server.accounts.all()) if (a.vipPoint > 0) rows.add(new Object[] {Tables.name(a), a.vipPoint});
				rows.sort(Comparator.comparing(row -> -(Long) row[1]));
			}
			page(s, in, true, rows, "PLAYER", "Player", 0, "VIP_POINT", "VIP points", 2);
		});
		server.register("GET_SIDE_BANNER", this::sideBanners);
		server.register("FEEDBACK", (s, in) -> {
			String text = in.readString().trim();
			if (text.isEmpty()) s.fail(in, "Please write your feedback first");
			else {
				feedbacks.add(s.account.nickName + ": " + text);
				s.reply(in, out -> {});
			}
		});
		server.register("REPORT_ABUSE", (s, in) -> {
			long playerId = in.readLong();
			String report = s.account.nickName + " reports " + in.readString() + " (" + playerId + "): " + in.readString();
			reports.add(report);
			System.out.println("Report abuse: " + report);
			s.reply(in, out -> {});
		});
	}

	/** Details -2 (own records), -3 (phone), -5 (safe box); detail 0 is Accounts'. */
	private void profile(Session s, InboundMessage in) throws Exception {
		Account a = server.accounts.find(in.readLong());
		byte detail = in.readByte();
		in.readAscii();
		if (detail == 0 || a == null) {
			server.accounts.profile(s, in, a);
			// Reading one's own profile after the login also brings the unread mail count.
			if (a == s.account) server.mails.pushUnread(a);
		}
		else if (detail == -2) {
			int level = vipLevel(a.vipPoint);
			s.reply(in, out -> {
				out.writeLong(a.created);
				out.writeLong(a.vipPoint);
				out.writeAscii("VIP" + level);
				out.writeLong(a.vipPointBonus);
				out.writeLong(VIP_LEVELS[level]);
				out.writeLong(VIP_LEVELS[level + 1]);
				out.writeAscii("127.0.0.1");
				out.writeByte((byte) a.records.size());
				for (Map.Entry<String, int[]> e : a.records.entrySet()) {
					out.writeAscii(e.getKey());
					out.writeString(gameName(e.getKey()));
					for (int n : e.getValue()) out.writeInt(n);
				}
			});
		}
		else if (detail == -3) {
			s.reply(in, out -> {
				out.writeAscii(a.phone == null ? "" : a.phone);
				out.writeByte((byte) (a.verifyLevel > 0 ? 1 : 0));
			});
		}
		else if (detail == -5) {
			in.readAscii();
			s.reply(in, out -> {
				out.writeLong(a.chip - a.chipHold);
				out.writeLong(a.safeBox);
				out.writeAscii(a.phone == null ? "" : a.phone);
			});
		}
		else s.fail(in, "Unknown profile detail " + detail);
	}

	public static int vipLevel(long vipPoint) {
		int level = 0;
		while (vipPoint >= VIP_LEVELS[level + 1]) level++;
		return level;
	}

	/** A game's result for the player's record: 1 won, -1 lost, 0 drawn. */
	public void record(Account a, String gameId, int result) {
		a.records.computeIfAbsent(gameId, k -> new int[3])[result > 0 ? 0 : result < 0 ? 1 : 2]++;
	}

	String gameName(String gameId) {
		String name = names.getString("ZONENAME." + gameId);
		return name == null ? gameId : name;
	}

	/** A finished match of a human player at a card or dice table, by the rule of the header. */
	public void played(Account a, String gameId, String matchCode, long stake, long earn) {
		record(a, gameId, Long.signum(earn));
		a.vipPoint += stake / 100;
		a.vipLevelId = (byte) vipLevel(a.vipPoint);
		a.vipLevelCode = "VIP" + a.vipLevelId;
		log(a, "GAME", gameName(gameId) + " match " + matchCode, earn);
	}

	/** Adds a line to the player's account history (types: GAME, RECHARGE, TRANSFER, WITHDRAW, ...). */
	public void log(Account a, String type, String text, long amount) {
		history.computeIfAbsent(a.id, k -> new ArrayList<>())
				.add(new Object[] {System.currentTimeMillis(), type, text, amount, a.chip});
	}

	private void moveSafeBox(Session s, InboundMessage in, long amount, String token) {
		Account a = s.account;
		boolean lock = token == null;
		if (amount < 1) s.fail(in, "The amount must be at least 1");
		else if (a.verifyLevel < 1 || a.phone == null) s.fail(in, "Verify your phone first");
		else if (!lock && !a.phone.equals(server.accounts.phoneOf(token))) s.fail(in, "The phone is not verified");
		else if (amount > (lock ? a.chip - a.chipHold : a.safeBox)) s.fail(in, "Not enough chips");
		else {
			a.chip -= lock ? amount : -amount;
			a.safeBox += lock ? amount : -amount;
			log(a, "TRANSFER", lock ? "Locked in the safe box" : "Unlocked from the safe box", lock ? -amount : amount);
			s.reply(in, out -> {});
			server.chat.balanceChanged(a);
		}
	}

	static int avatarCost(int id) {
		return 100 * (1 + id % 5);
	}

	/** Id >= 0 buys from the list; -1 uploads the picture that follows (PNG) for UPLOAD_COST. */
	private void buyAvatar(Session s, InboundMessage in) throws IOException {
		Account a = s.account;
		short id = in.readShort();
		byte[] image = id < 0 ? in.readBytes() : null;
		int cost = id < 0 ? UPLOAD_COST : avatarCost(id);
		if (id == 0 || id > AVATARS) s.fail(in, "No such avatar");
		else if (a.chip - a.chipHold < cost) s.fail(in, "Not enough chips");
		else if (image != null && ImageIO.read(new java.io.ByteArrayInputStream(image)) == null) s.fail(in, "Not a picture");
		else {
			if (image != null) {
				id = (short) (1000 + uploads.size());
				uploads.put((int) id, image);
			}
			final short avatarId = id;
			a.avatarId = avatarId;
			a.chip -= cost;
			log(a, "AVATAR", "Avatar " + avatarId, -cost);
			s.reply(in, out -> {
				if (avatarId >= 1000) out.writeShort(avatarId);
			});
			server.chat.balanceChanged(a);
		}
	}

	private List<Account> richest() {
		List<Account> list = server.accounts.all();
		list.sort(Comparator.comparing(a -> -(a.chip + a.safeBox)));
		return list;
	}

	/**
	 * Replies with one page of a RemoteDataPanel list: the request ends with short start, byte
	 * size; columns are given as code, title, type triples.
	 */
	static void page(Session s, InboundMessage in, boolean indexed, List<Object[]> rows, Object... columns) throws IOException {
		page(s, in, indexed, rows, in.readShort(), in.readByte(), columns);
	}

	static void page(Session s, InboundMessage in, boolean indexed, List<Object[]> rows, int from, int size, Object[] columns) {
		int start = Math.max(0, from), end = Math.min(rows.size(), start + size);
		s.reply(in, out -> {
			out.writeByte((byte) (indexed ? 1 : 0));
			out.writeByte((byte) (columns.length / 3));
			for (int i = 0; i < columns.length; i += 3) {
				out.writeAscii((String) columns[i]);
				out.writeString((String) columns[i + 1]);
				out.writeByte((byte) (int) (Integer) columns[i + 2]);
			}
			out.writeShort((short) Math.max(0, end - start));
			for (int r = start; r < end; r++) {
				for (int i = 0; i < columns.length; i += 3) {
					Object v = rows.get(r)[i / 3];
					int type = (Integer) columns[i + 2];
					if (type == 0) out.writeString(String.valueOf(v));
					else if (type == 1) out.writeInt(((Number) v).intValue());
					else out.writeLong(((Number) v).longValue());
				}
			}
			out.writeShort((short) (end < rows.size() ? end : -1));
		});
	}

	private void sideBanners(Session s, InboundMessage in) throws IOException {
		DicNode events = new Dic(new StringReader(StandInServer.resource("stub/events.txt")));
		long day = 24 * 3600 * 1000L, now = System.currentTimeMillis();
		s.reply(in, out -> {
			out.writeByte((byte) events.getChildList().size());
			for (DicNode e : events.getChildList()) {
				out.writeAscii(e.getNodeName());
				out.writeLongAscii("http://127.0.0.1:" + server.getPort() + IMAGES + "banner/" + e.getNodeName() + ".png");
				out.writeString(e.getString("Content"));
				String link = e.getString("Link");
				out.writeString(link == null ? "" : link);
				out.writeLong(now + Long.parseLong(e.getString("Start")) * day);
				out.writeLong(now + Long.parseLong(e.getString("End")) * day);
				DicNode actions = e.getChild("Actions");
				List<DicNode> list = actions == null ? new ArrayList<>() : actions.getChildList();
				out.writeByte((byte) list.size());
				for (DicNode action : list) {
					out.writeAscii(action.getValue());
					out.writeString(action.getString("Label"));
				}
				out.writeString("");
				out.writeLong(0);
				out.writeLong(0);
			}
		});
	}

	/** HTTP: avatar/<id>.png (uploaded, or one of the list) and banner/<code>.png. */
	MockResponse image(String name) {
		byte[] png = null;
		try {
			if (name.startsWith("avatar/") && name.endsWith(".png")) {
				int id = Integer.parseInt(name.substring(7, name.length() - 4));
				synchronized (server) {
					png = uploads.get(id);
				}
				if (png == null && id >= 0 && id <= AVATARS) png = picture(96, 96, java.awt.Color.HSBtoRGB(id / (float) AVATARS, 0.6f, 0.9f));
			}
			else if (name.startsWith("banner/")) png = picture(240, 400, 0xff000000 | name.hashCode());
		}
		catch (NumberFormatException | IOException exc) {
			png = null;
		}
		return png == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(png));
	}

	/** A plain picture: a square of the colour on a darker ground. */
	private static byte[] picture(int width, int height, int rgb) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				boolean inner = x > width / 6 && x < width * 5 / 6 && y > height / 6 && y < height * 5 / 6;
				image.setRGB(x, y, inner ? rgb : (rgb >> 1) & 0x7f7f7f);
			}
		}
		return png(image);
	}

	static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
