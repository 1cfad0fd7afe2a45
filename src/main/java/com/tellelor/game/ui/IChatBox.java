package com.tellelor.game.ui;

/**
 * A place's chat box (implementations are actors).
 */
public interface IChatBox {
    /**
     * system lines are drawn apart from player lines; filter masks black-listed words.
     */
    void addLine(long time, String name, String message, boolean system, boolean filter);

    void closeChannel();
}
