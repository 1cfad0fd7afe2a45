package com.tellelor.game.ui;

/** One row of a player list. Level and balances are null when the list does not carry them. */
public interface PlayerData {
    boolean isOnline();

    String getFullName();

    boolean isMale();

    Byte getLevel();

    Long getChipBalance();

    Long getStarBalance();

    long getScore();

    int getAvatarId();
}
