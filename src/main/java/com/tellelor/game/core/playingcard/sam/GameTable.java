/*
 * A tien len table whose hints come from SamAdvisor, created on the first getAdvisor call and then
 * kept in the inherited advisor field.
 */
package com.tellelor.game.core.playingcard.sam;

import com.tellelor.game.core.pc.PCAdvisor;
import com.tellelor.game.core.playingcard.sam.ai.SamAdvisor;
import com.tellelor.game.place.Place;

/**
 * Sam: the tien len table with the sam hints (SamAdvisor).
 */
public class GameTable extends com.tellelor.game.core.playingcard.tienlen.GameTable {

	public GameTable(String id, boolean replaying, Place parent) {
		super(id, replaying, parent);
	}

	@Override
	public PCAdvisor getAdvisor() {
		if (advisor == null) advisor = new SamAdvisor();
		return advisor;
	}
}
