/*
 * Poker card line that adds nothing to PCCardLine and only passes the card sprite on to the parent
 * constructor.
 */
package com.tellelor.game.core.playingcard.poker;

import com.tellelor.game.core.pc.PCCard;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSprite;

public class PokerCardLine extends PCCardLine {

	public PokerCardLine(PCCardSprite<PCCard> cs) {
		super(cs);
	}
}
