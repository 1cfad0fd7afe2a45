/*
 * Positions each card line of a seat according to the seat's placement code and deck id. The
 * bottom seat spreads its lines across the screen beside the player, side and top seats stack
 * lines below the avatar, and the centre slot positions only deck 0. Scale, draw order, line
 * geometry and expand/collapse setup are all chosen here.
 */
package com.tellelor.game.core.playingcard.phom;

import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCCardSprite;
import com.tellelor.game.ui.PlayerImpl;

public class PhomCardSlot extends PCCardSlot {

	public PhomCardSlot(PCCardSprite cardSprite, byte lineCount, boolean narrow, boolean replaying) {
		super(cardSprite, lineCount, narrow, replaying);
	}

  protected void applyPosition(byte deckId, PCCardLine cardLine) {
    // Only deck 0 of the bottom seat uses the normal scale; every other line gets the small scale.
    cardLine.setScale((placement != null && placement.equals("b") && deckId == 0) ? cs.nScale : cs.sScale);

    switch (placement) {
      case "b":
        // Bottom lines are inserted at index 0, so each later deck draws beneath the earlier ones.
        addActorAt(0, cardLine);

        // Extra width over the app minimum, split in thirds like the table's seat spacing.
        float hspace = (GU.clientWidth() - GU.getApp().getMinW()) / 3;

        if (deckId == 3) {
          cardLine.update(false, cs.hw * 5, 0, cs.hw + 16, 0, Align.center);
        } else {
          cardLine.update(false, hspace * 2 + GU.getApp().getMinW() * .72f, 0, (deckId == 0 ? cs.w : cs.hw + 16), 0, Align.left);
        }

        cardLine.initExpandAndCollapse();

        float bx;
        // Decks other than 3 start just right of the player avatar; deck 3 is offset by half the
        // minimum width plus hspace, less the player half width and 8.
        if (deckId != 3) {
          bx = PlayerImpl.expectedHW + cs.hw;
        } else {
          bx = GU.getApp().getMinW()/2 + hspace - PlayerImpl.expectedHW - 8;
        }

        // y steps 0.3 card heights per deck, with deck 1 mapped to 2 so decks 1 and 2 share a row.
        // For example, cs.h 100 and textHeight 20 give -20 for deck 0, 40 for decks 1 and 2, and
        // 70 for deck 3.
        cardLine.setPosition(
            bx,
            (deckId == 1 ? 2 : deckId) * cs.h * .30f - PlayerImpl.textHeight);

        return;

      default:
        // Other placements keep the lines in deck order in the actor list.
        addActorAt(deckId, cardLine);

        switch (placement) {
          case "r":
            // The right seat's deck 0 sits left of the avatar, collapses to a card count and
            // expands to seven half-widths. The other decks go below, 24 lower for each deck after
            // 1, right aligned.
            if (deckId == 0) {
              cardLine.setPosition(-(PlayerImpl.expectedHW + cs.sHW), 0);
              cardLine.update(true, 0, 0, 0, 0, Align.center, true);
              cardLine.initExpandAndCollapse().setExpandSize(cs.hw * 7, 0).setCollapseDisplayCardCount(true);
            } else {
              cardLine.setPosition(
                  PlayerImpl.expectedHW - cs.sHW,
                  -(PlayerImpl.expectedHH + cs.sHH) - (deckId -1) * 24);
              cardLine.update(true, cs.hw * 7, 0, cs.hw + 16, 0, Align.right);
              cardLine.initExpandAndCollapse();
            }
            break;

          case "l":
            // The left seat mirrors the right one horizontally, with left alignment.
            if (deckId == 0) {
              cardLine.setPosition(PlayerImpl.expectedHW + cs.sHW, 0);
              cardLine.update(false, 0, 0, 0, 0, Align.center, false);
              cardLine.initExpandAndCollapse().setExpandSize(cs.hw * 7, 0).setCollapseDisplayCardCount(true);
            } else {
              cardLine.setPosition(
                  -(PlayerImpl.expectedHW - cs.sHW),
                  -(PlayerImpl.expectedHH + cs.sHH) - (deckId - 1) * 24);
              cardLine.update(false, cs.hw * 7, 0, cs.hw + 16, 0, Align.left);
              cardLine.initExpandAndCollapse();
            }
            break;

          case "t":
            if (deckId == 0) {
              cardLine.setPosition(PlayerImpl.expectedHW + cs.sHW, 0);
              cardLine.update(false, 0, 0, 0, 0, Align.center, true);
              cardLine.initExpandAndCollapse().setExpandSize(cs.hw * 7, 0).setCollapseDisplayCardCount(true);
            } else {
              cardLine.setPosition(0, -(PlayerImpl.expectedHH + cs.sHH) - (deckId - 1) * 24);
              cardLine.update(false, cs.hw * 7, 0, cs.hw + 16, 0, Align.center);

              cardLine.initExpandAndCollapse();
            }
            break;

          case "c":
            // The centre slot positions only deck 0, at its origin.
            if (deckId == 0) {
              cardLine.setPosition(0, 0);

              cardLine.update(false, 0, 0, 0, 0, Align.center, true);

              cardLine.initExpandAndCollapse();
            }

            // don't care other bands as well as center card slot's UI
            break;
        }
    }
  }
}
