/*
 * Sets up a four-seat card table: seat indexes map to the placements b, r, t and l, and each
 * placement becomes a screen position for its seat.
 */
package com.tellelor.game.core.playingcard;

import com.tellelor.game.GU;
import com.tellelor.game.core.pc.PCTable;
import com.tellelor.game.core.pc.PCTableSlot;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.PlayerImpl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The card table of the card games: by default four seats, bottom, right, top and left.
 */
public abstract class GameTable extends PCTable {

    public GameTable(String id, boolean replaying, Place parent) {
        super(id, replaying, parent);
    }

    @Override
    public byte getNumberOfSlot() {
        return 4;
    }

    @Override
    public Map<Byte, String> getSlotPlacementByIndex() {
        // The LinkedHashMap keeps the indexes in order 0..3 when the placements are iterated.
        Map<Byte, String> map = new LinkedHashMap<>();
        map.put((byte) 0, "b");
        map.put((byte) 1, "r");
        map.put((byte) 2, "t");
        map.put((byte) 3, "l");
        return map;
    }

    @Override
    public void applySlotPosition(PCTableSlot slot, String placement, boolean animate) {
        // Both coordinates start 40 above the client centre, and each placement then moves one
        // axis to 16 past half a player box from its edge: "l" gives x = expectedHW + 16 with y
        // unchanged. An unknown placement stays at the centre.
        float x = GU.clientHW(), y = GU.clientHH() + 40;
        switch (placement) {
            case "b":
                y = PlayerImpl.expectedHH + 16;
                break;
            case "t":
                y = GU.clientHeight() - PlayerImpl.expectedHH - 16;
                break;
            case "l":
                x = PlayerImpl.expectedHW + 16;
                break;
            case "r":
                x = GU.clientWidth() - PlayerImpl.expectedHW - 16;
                break;
        }
        slot.setPosition(x, y, animate);
    }
}
