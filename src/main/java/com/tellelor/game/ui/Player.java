/*
 * Abstract base for a player widget holding identity, score, level and both currency balances.
 * Each setter returns early when the value is unchanged; otherwise it stores the value and calls
 * one abstract update hook, so a subclass redraws only the affected part. The currency helpers
 * choose chips or stars from the current player's currency setting.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.tellelor.game.GU;

public abstract class Player extends Group {

    protected long playerId;
    protected String fullName;
    protected boolean isMale;
    protected int avatarId;
    protected long score;
    protected byte level;
    protected long chipBalance;
    protected long starBalance;
    protected boolean isOwner;

    /**
     * Stores the values directly, without calling any update hook.
     */
    public Player(long playerId, String fullName, boolean isMale, int avatarId, long score, byte level, long chipBalance, long starBalance, boolean isOwner) {
        this.playerId = playerId;
        this.fullName = fullName;
        this.isMale = isMale;
        this.avatarId = avatarId;
        this.score = score;
        this.level = level;
        this.chipBalance = chipBalance;
        this.starBalance = starBalance;
        this.isOwner = isOwner;
    }

    public long getPlayerId() {
        return playerId;
    }

    public void setPlayerId(long playerId) {
        // Unlike the other setters, a new id triggers no update hook.
        if (this.playerId == playerId) return;
        this.playerId = playerId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        // Compared with equals, so a name with the same content triggers no label update.
        if (this.fullName.equals(fullName)) return;
        this.fullName = fullName;
        updateFullNameLabel();
    }

    public boolean isMale() {
        return isMale;
    }

    public void setMale(boolean male) {
        if (isMale == male) return;
        isMale = male;
        updateGenderImage();
    }

    public int getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(int avatarId) {
        if (this.avatarId == avatarId) return;
        this.avatarId = avatarId;
        updateAvatarImage();
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        if (this.score == score) return;
        this.score = score;
        updateScoreLabel();
    }

    public byte getLevel() {
        return level;
    }

    public void setLevel(byte level) {
        if (this.level == level) return;
        this.level = level;
        updateLevelImage();
    }

    public long getChipBalance() {
        return chipBalance;
    }

    public void setChipBalance(long chipBalance) {
        if (this.chipBalance == chipBalance) return;
        this.chipBalance = chipBalance;
        updateChipBalanceLabel();
    }

    public long getStarBalance() {
        return starBalance;
    }

    public void setStarBalance(long starBalance) {
        if (this.starBalance  == starBalance) return;
        this.starBalance = starBalance;
        updateStarBalanceLabel();
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean owner) {
        if (isOwner == owner) return;
        isOwner = owner;
        updateOwnerImage();
    }

    /**
     * Each hook is called only after its matching field has actually changed.
     */
    protected abstract void updateGenderImage();

    protected abstract void updateAvatarImage();

    protected abstract void updateFullNameLabel();

    protected abstract void updateLevelImage();

    protected abstract void updateScoreLabel();

    protected abstract void updateChipBalanceLabel();

    protected abstract void updateStarBalanceLabel();

    public long getCurrentCurrencyBalance() {
        // Currency 0 means chips; any other value means stars.
        return GU.getCPlayer().getCurrency() == 0 ? chipBalance : starBalance;
    }

    /**
     * Goes through the setters so the matching label refreshes: with currency 0, a chip balance of
     * 1000 and an addition of 250, setChipBalance(1250) runs and then updateChipBalanceLabel. A
     * negative amount lowers the balance, and zero changes nothing and calls no hook.
     */
    public void increaseCurrentCurrencyBalance(long additionAmount) {
        if (GU.getCPlayer().getCurrency() == 0)
            setChipBalance(getChipBalance() + additionAmount);
        else
            setStarBalance(getStarBalance() + additionAmount);
    }

    protected abstract void updateOwnerImage();
}
