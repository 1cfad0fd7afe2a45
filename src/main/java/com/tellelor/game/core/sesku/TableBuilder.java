/*
 * Builds tables for a zone: createTable always returns a new GameTable from this package for the
 * given id and place, with replaying off.
 */
package com.tellelor.game.core.sesku;

import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.core.AbstractTableBuilder;
import com.tellelor.game.core.Zone;
import com.tellelor.game.place.Place;

public class TableBuilder extends AbstractTableBuilder {

    public TableBuilder(Zone owner) {
        super(owner);
    }

    @Override
    public AbstractGameTable createTable(String id, Place place) {
        return new GameTable(id, false, place);
    }

}
