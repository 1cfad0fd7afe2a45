/*
 * Places and sizes the card lines of a Tiến lên seat according to its placement code and the
 * screen orientation. Lines at placements "b" and "c" use the normal card scale and all others the
 * small scale. Outside "c", lines are wide only in replay mode and otherwise start collapsed, with
 * an expand size set so they can open later.
 */
package com.tellelor.game.core.playingcard.tienlen;

import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCCardSprite;
import com.tellelor.game.ui.PlayerImpl;

public class TienLenCardSlot extends PCCardSlot {
	
	public TienLenCardSlot(PCCardSprite cs, byte lineCount, boolean narrow, boolean replaying) {
		super(cs, lineCount, narrow, replaying);
	}
	
	@Override
	protected void applyPosition(byte lineIndex, PCCardLine handCardLine) {
		handCardLine.setScale(placement.equals("b") || placement.equals("c") ? cs.nScale : cs.sScale);
	    if (GU.landscapeMode()) {
	    	applyLandscapePosition(lineIndex, handCardLine);
	    } else {
	    	applyPortraitPosition(lineIndex, handCardLine);
	    }
	}
	
	protected void applyLandscapePosition(byte lineIndex, PCCardLine handCardLine) {
		addActorAt(lineIndex, handCardLine);
		
		// Seven half card widths are used both as the replay width and as the expand width.
		float expandSize = cs.hw * 7;
		switch (placement) {
		case "c":
			// Only the first centre line is positioned here; other centre lines are added but keep
			// their current layout.
			if (lineIndex != 0) {
				break;
			}
			handCardLine.setPosition(0, 0);
			handCardLine.update(false, 0, 0, 0, 0, Align.center, true);
	    	break;
		case "b":
			handCardLine.setPosition(PlayerImpl.expectedHW + cs.nHW + 8, -8);
			// The available width is the space from the line's left edge to the client's right
			// edge, less half a card, a margin and (clientWidth - 1200) / 6. It is divided by the
			// normal scale to convert it into the line's unscaled units.
			handCardLine.update(false, (GU.clientWidth() - getParent().getX() - (PlayerImpl.expectedHW + cs.nHW + 8) - cs.nHW - (GU.clientWidth() - 1200) / 6 - 8) / cs.nScale, 0, (int) (cs.w * 0.75f), 0, Align.left, false);
	    	break;
		case "t":
			handCardLine.setPosition(0, -(PlayerImpl.expectedHH + cs.sHH + 32));
			handCardLine.update(false, isReplaying() ? expandSize : 0, 0, (int) (cs.w * 0.75f), 0, Align.center, !isReplaying());
			handCardLine.initExpandAndCollapse().setExpandSize(expandSize, 0);
	    	break;
		case "l":
			handCardLine.setPosition(0, -(PlayerImpl.expectedHH + cs.sHH + 32));
			handCardLine.update(false, isReplaying() ? expandSize : 0, 0, (int) (cs.w * 0.75f), 0, Align.left, !isReplaying());
			handCardLine.initExpandAndCollapse().setExpandSize(expandSize, 0);
	    	break;
		case "r":
			handCardLine.setPosition(0, -(PlayerImpl.expectedHH + cs.sHH + 32));
			// The right seat passes true as the first argument and aligns right, unlike the top
			// and left seats.
			handCardLine.update(true, isReplaying() ? expandSize : 0, 0, (int) (cs.w * 0.75f), 0, Align.right, !isReplaying());
			handCardLine.initExpandAndCollapse().setExpandSize(expandSize, 0);
			break;
		default:
		}
	}
	
	protected void applyPortraitPosition(byte lineIndex, PCCardLine handCardLine) {
		// Bottom and right hand card lines are placed first
	    if (placement.equals("b") || placement.equals("r")) {
	    	// These use index 0 instead of lineIndex.
	    	addActorAt(0, handCardLine);
	    } else {
	    	addActorAt(lineIndex, handCardLine);
	    }
		
		switch (placement) {
		case "c":
			if (lineIndex != 0) {
				break;
			}
			handCardLine.setPosition(0, 0);
			handCardLine.update(false, 0, 0, 0, 0, Align.center, true);
	    	break;
		case "b":
			handCardLine.setPosition(0, PlayerImpl.expectedHH + cs.nHH + 8);
			// The bottom line spans the client width minus one card, again divided by the normal
			// scale.
			handCardLine.update(false, (GU.clientWidth() - cs.w) / cs.nScale, 0, cs.w, 0, Align.center, false);
	    	break;
		case "t":
			float expandSize = cs.hw * 5;
			handCardLine.setPosition(0, -(PlayerImpl.expectedHH + cs.sHH + 20));
			handCardLine.update(false, isReplaying() ? expandSize : 0, 0, cs.w, 0, Align.center, !isReplaying());
			handCardLine.initExpandAndCollapse().setExpandSize(expandSize, 0);
	    	break;
		case "l":
			handCardLine.setPosition(PlayerImpl.expectedHW + cs.sHW, 0);
			// Side seats in portrait stack cards vertically: height is seven half card heights in
			// replay mode and zero otherwise, and the expand size is eight half heights.
			handCardLine.update(false, 0, isReplaying() ? cs.hh * 7 : 0, 0, cs.h - 48, Align.center, !isReplaying());
			handCardLine.initExpandAndCollapse().setExpandSize(0, cs.hh * 8);
	    	break;
		case "r":
			handCardLine.setPosition(-(PlayerImpl.expectedHW + cs.sHW), 0);
			handCardLine.update(false, 0, isReplaying() ? cs.hh * 7 : 0, 0, cs.h - 48, Align.center, !isReplaying());
			handCardLine.initExpandAndCollapse().setExpandSize(0, cs.hh * 8);
			break;
		default:
		}
	}
}
