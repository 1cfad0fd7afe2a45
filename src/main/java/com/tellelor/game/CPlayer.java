/*
 * Holds the signed-in player's state as plain fields with getters and setters, which subclasses
 * can override to react to changes. Available balances and the balance of the active currency are
 * computed from the stored totals on each call rather than stored.
 */
package com.tellelor.game;

import java.util.Map;

/** The signed-in player: profile, balances and the table being entered. */
public abstract class CPlayer {
	/** A deep link opened once the lobby is shown. */
	public static String targetUrl;

	private long id;
	private String nickName;
	private String fullName;
	private short avatarId;
	private boolean male;
	/**
	 * Totals as last set; the hold values are subtracted from them to get what the player can
	 * still spend.
	 */
	private long chipBalance, starBalance, chipHoldBalance, starHoldBalance;
	private int currency;
	/**
	 * Starts at 1, a stake equal to the bet amount, until setEntranceRate is called.
	 */
	private double entranceRate = 1;
	private Map<String, String> tableAttrs;
	private byte tableType;
	private byte tableBetAmtId;
	private int mailUnreadCount;
	private boolean verified, telegramVerified;
	private long vipPoint, vipPointBonus;
	private String vipLevelCode;
	private byte vipLevelId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public short getAvatarId() {
		return avatarId;
	}

	public void setAvatarId(short avatarId) {
		this.avatarId = avatarId;
	}

	public void setMale(boolean male) {
		this.male = male;
	}

	public long getChipBalance() {
		return chipBalance;
	}

	public void setChipBalance(long chipBalance) {
		this.chipBalance = chipBalance;
	}

	public void setStarBalance(long starBalance) {
		this.starBalance = starBalance;
	}

	/** Chips held at a table. */
	public void setChipHoldBalance(long chipHoldBalance) {
		this.chipHoldBalance = chipHoldBalance;
	}

	public void setStarHoldBalance(long starHoldBalance) {
		this.starHoldBalance = starHoldBalance;
	}

	/**
	 * Computed on each call, e.g. 1000 chips with 300 held gives 700; it goes negative if more is
	 * held than the total.
	 */
	public long getChipAvailableBalance() {
		return chipBalance - chipHoldBalance;
	}

	public long getStarAvailableBalance() {
		return starBalance - starHoldBalance;
	}

	/** 0 = chips, anything else = stars. */
	public int getCurrency() {
		return currency;
	}

	public void setCurrency(int currency) {
		this.currency = currency;
	}

	/**
	 * Currency 0 picks the chip total; any other value, e.g. 1 or -1, picks the star total.
	 */
	public long getCurrencyBalance() {
		return currency == 0 ? chipBalance : starBalance;
	}

	/**
	 * Same choice as getCurrencyBalance, but over the balances minus their holds.
	 */
	public long getCurrencyAvailableBalance() {
		return currency == 0 ? getChipAvailableBalance() : getStarAvailableBalance();
	}

	/** The minimum stake to sit down, as a multiple of the bet amount. */
	public double getEntranceRate() {
		return entranceRate;
	}

	public void setEntranceRate(double entranceRate) {
		this.entranceRate = entranceRate;
	}

	/**
	 * Returns the very map given to setTableAttrs, not a copy, so changes through either reference
	 * are seen by both; null until set.
	 */
	public Map<String, String> getTableAttrs() {
		return tableAttrs;
	}

	public void setTableAttrs(Map<String, String> tableAttrs) {
		this.tableAttrs = tableAttrs;
	}

	public void setTableType(byte tableType) {
		this.tableType = tableType;
	}

	public byte getTableBetAmtId() {
		return tableBetAmtId;
	}

	public void setTableBetAmtId(byte tableBetAmtId) {
		this.tableBetAmtId = tableBetAmtId;
	}

	public int getMailUnreadCount() {
		return mailUnreadCount;
	}

	public void setMailUnreadCount(int mailUnreadCount) {
		this.mailUnreadCount = mailUnreadCount;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public boolean isTelegramVerified() {
		return telegramVerified;
	}

	public void setTelegramVerified(boolean telegramVerified) {
		this.telegramVerified = telegramVerified;
	}

	public void setVipPoint(long vipPoint) {
		this.vipPoint = vipPoint;
	}

	public void setVipLevelCode(String vipLevelCode) {
		this.vipLevelCode = vipLevelCode;
	}

	public void setVipPointBonus(long vipPointBonus) {
		this.vipPointBonus = vipPointBonus;
	}

	public void setVipLevelId(byte vipLevelId) {
		this.vipLevelId = vipLevelId;
	}
}
