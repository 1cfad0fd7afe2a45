/*
 * Plugs the tien len GameTable into the generic zone table builder; every table it creates starts
 * in live mode, not replaying.
 */
package com.tellelor.game.core.playingcard.tienlen;

import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.core.AbstractTableBuilder;
import com.tellelor.game.core.Zone;
import com.tellelor.game.place.Place;

/**
 * Builds Tien len tables for a zone.
 */
public class TableBuilder extends AbstractTableBuilder {
    public TableBuilder(Zone zone) {
        super(zone);
    }

    @Override
    public AbstractGameTable createTable(String id, Place place) {
        return new GameTable(id, false, place);
    }
}
