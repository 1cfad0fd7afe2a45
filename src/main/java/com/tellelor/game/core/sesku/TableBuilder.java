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
    public AbstractGameTable createTable(String code, Place entryPlace) {
        // Sesku tables are always built with allowCloseCardBox set to false.
        AbstractGameTable t = new GameTable(code,
                false,
                entryPlace);
        return t;
    }

}
