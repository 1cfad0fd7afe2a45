package com.tellelor.game.core.playingcard.chuong;

import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.playingcard.lieng.LiengCardSlot;
import com.tellelor.game.place.Place;

/**
 * Chuong: the plain card table, one row of cards a seat.
 */
public class GameTable extends com.tellelor.game.core.playingcard.GameTable {

    public GameTable(String id, boolean replaying, Place parent) {
        super(id, replaying, parent);
    }

    @Override
    public PCCardSlot createCardSlot(byte lineCount) {
        return new LiengCardSlot(cs, lineCount, false, isReplaying());
    }
}
