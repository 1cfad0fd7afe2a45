/*
 * Builder that creates this package's GameTable for a given id and place, always in non-replaying
 * mode.
 */
package com.tellelor.game.core.playingcard.phom;

import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.core.AbstractTableBuilder;
import com.tellelor.game.core.Zone;
import com.tellelor.game.place.Place;

public class TableBuilder extends AbstractTableBuilder {
	public TableBuilder(Zone zone) {
		super(zone);
	}

	public AbstractGameTable createTable(String id, Place place) {
    return new GameTable(id, false, place);
  }
}
