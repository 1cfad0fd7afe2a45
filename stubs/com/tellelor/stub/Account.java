package com.tellelor.stub;

/**
 * A player of the stand-in server.
 */
public class Account {
	public final long id;
	public final String nickName;
	public String password, fullName = "", phone;
	public short avatarId;
	public boolean male = true, profileRefined;
	public long chip, star, chipHold, starHold, vipPoint, vipPointBonus;
	public String vipLevelCode = "VIP0";
	public byte vipLevelId, verifyLevel;
	public Session session;
	/** Chips locked in the safe box; the game records by game id: wins, losses, draws. */
	public long safeBox;
	public final long created = System.currentTimeMillis();
	public final java.util.Map<String, int[]> records = new java.util.LinkedHashMap<>();
	public int dailyGifts;
	public long dailyGiftDay;

	Account(long id, String nickName, String password, long chip) {
		this.id = id;
		this.nickName = nickName;
		this.password = password;
		this.chip = chip;
	}
}
