package com.tellelor.game.ui;

/**
 * One row of a player list. Level and balances are null when the list does not carry them.
 */
public class PlayerData {
    private final boolean online;
    private final String fullName;
    private final boolean male;
    private final Byte level;
    private final Long chipBalance;
    private final Long starBalance;
    private final long score;
    private final int avatarId;

    public PlayerData(boolean online, String fullName, boolean male, Byte level, Long chipBalance, Long starBalance, long score, int avatarId) {
        this.online = online;
        this.fullName = fullName;
        this.male = male;
        this.level = level;
        this.chipBalance = chipBalance;
        this.starBalance = starBalance;
        this.score = score;
        this.avatarId = avatarId;
    }

    public boolean isOnline() {
        return online;
    }

    public String getFullName() {
        return fullName;
    }

    public boolean isMale() {
        return male;
    }

    public Byte getLevel() {
        return level;
    }

    public Long getChipBalance() {
        return chipBalance;
    }

    public Long getStarBalance() {
        return starBalance;
    }

    public long getScore() {
        return score;
    }

    public int getAvatarId() {
        return avatarId;
    }
}
