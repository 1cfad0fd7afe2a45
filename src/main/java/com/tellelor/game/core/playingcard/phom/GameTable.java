package com.tellelor.game.core.playingcard.phom;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.core.BetSlot;
import com.tellelor.game.core.Chip;
import com.tellelor.game.core.SlotResult;
import com.tellelor.game.core.State;
import com.tellelor.game.core.pc.PCCard;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCTableSlot;
import com.tellelor.game.core.playingcard.CardUtil;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.RequestHandler;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.PlayerImpl;

import java.util.List;

public class GameTable extends com.tellelor.game.core.playingcard.GameTable {
  /**
   * The one card last touched by a HIGHLIGHT message, kept so the next message can clear it before
   * marking another.
   */
  private PCCard highlightedCard;
  /**
   * Pot shown at the table centre; it is only created in createUI, so layoutUI and matchFinished
   * rely on createUI having run first.
   */
  private BetSlot potBetSlot;

  public GameTable(String id, boolean replaying, Place place) {
    super(id, replaying, place);
  }

  public void createUI() throws Exception {
    super.createUI();

    potBetSlot = new BetSlot() {
      public int getMaxChipDenomination() {
        // Caps chips at a fifth of the pot amount after integer truncation, e.g. a pot of 1000
        // uses chips of at most 200.
        return (int) (betAmount / 5);
      }

      protected void updateBetChipLabel(long betAmount) {
        // Don't show bet amount
      }

      protected void animateBetChipFired(final int denomination,
                                         final boolean big,
                                         final Vector2 chipOnStageCoords,
                                         final float time,
                                         final float delay,
                                         final Runnable endAction) {
        final Chip chip = new Chip(denomination);
        betChips.add(chip);

        // The target is a random point in an ellipse around chipTX/chipTY with radii chipRW and
        // chipRH; rate is uniform rather than square-rooted, so chips cluster toward the centre.
        float angle = MathUtils.PI * 2 * MathUtils.random();
        float rate = MathUtils.random();

        final float tx = chipTX + MathUtils.cos(angle) * chipRW * rate;
        final float ty = chipTY + MathUtils.sin(angle) * chipRH * rate;

        float x = tx - chip.getWidth()/2;
        float y = ty - chip.getHeight()/2;

        // The chip starts at the given stage point converted into this slot's coordinates, so it
        // flies in from wherever the caller says the bet came from.
        Vector2 v = stageToLocalCoordinates(new Vector2(chipOnStageCoords));

        chip.setPosition(v.x, v.y, Align.center);
        chip.setRotation((float) (180 * Math.random()));

        addActor(chip);

        SequenceAction seq = new SequenceAction();
        // A delayed chip stays invisible until its turn, so staggered chips do not show stacked at
        // the source.
        if (delay > 0) {
          seq.addAction(Actions.alpha(0));
          seq.addAction(Actions.delay(delay));
          seq.addAction(Actions.alpha(1));
        }

        if (big) {
          seq.addAction(Actions.scaleTo(2, 2));
          // Big chips start at double size and shrink back while they fly, because this runnable
          // starts a separate scale action that runs in parallel with the move below.
          seq.addAction(Actions.run(new Runnable() {
            public void run() {
              chip.addAction(Actions.scaleTo(1f, 1f, time));
            }
          }));
        }

        seq.addAction(Actions.moveTo(x, y, time));
        // endAction fires on arrival, before any bounce.
        if (endAction != null) seq.addAction(Actions.run(endAction));

        // After landing, big chips swell to 1.25 and then bounce back to normal size.
        if (big) {
          seq.addAction(Actions.scaleTo(1.25f, 1.25f, time/4));
          seq.addAction(Actions.scaleTo(1, 1, time, Interpolation.bounceOut));
        }

        chip.addAction(seq);
      }
    };

    // Radii of the scatter ellipse used by animateBetChipFired.
    potBetSlot.chipRW = 96;
    potBetSlot.chipRH = 64;

    ui.addActor(potBetSlot);
  }

  public void layoutUI(boolean initial) throws Exception {
    super.layoutUI(initial);
    // Re-centres the pot on every layout pass.
    potBetSlot.setPosition(GU.clientHW(), GU.clientHH());
  }

  protected void matchFinished(final InboundMessage msg,
                               final List<SlotResult> slotResults,
                               final String matchCode,
                               final long betAmount) {
    super.matchFinished(msg, slotResults, matchCode, betAmount);

    // Brought to the front so pot chips draw over seats and cards during settlement.
    potBetSlot.toFront();

    // After 0.5 s, each losing seat's loss is added to the pot, because subtracting a negative
    // earn grows it. For example, earns of -100 and -50 raise 0 to 150, with chips animated from
    // each seat's centre in stage coordinates.
    GU.schedule(new Callback() {
      public void call() {
        for (SlotResult r : slotResults) {
          if (r.getEarnValue() < 0) {
            // merge bet into pot
            PCTableSlot s = getSlot(r.getSlotId());
            if (s != null) {
              Vector2 v = new Vector2(s.getWidth()/2, s.getHeight()/2);
              v = s.localToStageCoordinates(v);

              potBetSlot.setBetAmount(potBetSlot.betAmount - r.getEarnValue(), v, 0.4f, 0.1f);
            }
          }
        }
      }
    }, 0.5f);

    // At 2 s, after the losses have landed, each winner's earn is taken off the pot using that
    // seat's centre, e.g. a +150 winner takes 150 back to 0. The final call then empties whatever
    // is left when winnings and losses don't balance.
    GU.schedule(new Callback() {
      public void call() {
        for (SlotResult r : slotResults) {
          if (r.getEarnValue() > 0) {
            PCTableSlot s = getSlot(r.getSlotId());
            if (s != null) {
              // merge pot into bet
              Vector2 v = new Vector2(s.getWidth()/2, s.getHeight()/2);
              v = s.localToStageCoordinates(v);

              potBetSlot.setBetAmount(potBetSlot.betAmount - r.getEarnValue(), v, 0.4f, 0.1f);
            }
          }
        }

        potBetSlot.setBetAmount(0, null, 0, 0);
      }
    }, 2);

  }

  public PCCardSlot createCardSlot(byte lineCount) {
    // Every seat gets a non-narrow PhomCardSlot, which positions its lines by placement.
    return new PhomCardSlot(cs, lineCount, false, isReplaying());
  }

  public void applySlotPosition(PCTableSlot slot, String placement, boolean tween) {
    final int S_BOTTOM = 0;
    final int S_TOP = 1;
    final int S_RIGHT = 2;
    final int S_LEFT = 3;

    float x = 0, y = 0;
    // Client width beyond 1200 is split in thirds with integer division, e.g. a width of 1500
    // gives 100; a client narrower than 1200 gives a negative value that pulls the side seats
    // inward.
    int hspace = (GU.clientWidth() - 1200) / 3;

    // An unknown placement code stays -1, matches no case and leaves the slot at (0, 0).
    int place = -1;
    switch (placement) {
      case "b": place = S_BOTTOM; break;
      case "t": place = S_TOP; break;
      case "l": place = S_LEFT; break;
      case "r": place = S_RIGHT; break;
    }

    switch (place) {
      case S_BOTTOM:
        // Bottom and left slots share the same x; right mirrors it. With hspace 100 the offset is 692
        // - expectedHW.
        x = GU.clientHW() - (hspace + 600 - PlayerImpl.expectedHW - 8);
        // y is half a player height plus 16 from the bottom edge.
        y = PlayerImpl.expectedHH + 16;
        break;

      case S_TOP:
        x = GU.clientHW();
        // The top seat is centred horizontally and sits expectedHH - 32 below the top edge.
        y = GU.clientHeight() - PlayerImpl.expectedHH + 32;
        break;

      case S_LEFT:
        x = GU.clientHW() - (hspace + 600 - PlayerImpl.expectedHW - 8);
        // Both side seats sit 160 above the vertical centre, level with each other.
        y = GU.clientHH() + 160;
        break;

      case S_RIGHT:
        x = GU.clientHW() + (hspace + 600 - PlayerImpl.expectedHW - 8);
        y = GU.clientHH() + 160;
        break;
    }

    slot.setPosition(x, y, tween);
  }

  public void updateStateButton() {
    super.updateStateButton();
    if (ui == null) return;

    // TAKE goes at the table centre; the remaining commands form a block at the right edge,
    // starting cs.h + 75 up.
    final float W = 175f, H = 66f;
    positionStateButton("TAKE", GU.clientHW(), GU.clientHH(), W, H);

    // x is the client width less a 10 margin and half a button width.
    float x = GU.clientWidth() - 10f - W/2;
    float y = cs.h + 10 + 32f + 33f;

    // Commands grouped in one array share a position. DROP_BAND sits one button height plus 10
    // above, and SEND_CARD and IGNORE sit one button width plus 10 to the left.
    positionStateButton(new String[]{"REMOVE", "DROP_AVAILABLE_BAND", "EAT"}, x, y, W, H);
    positionStateButton("DROP_BAND", x, y + H + 10, W, H);
    positionStateButton(new String[]{"SEND_CARD", "IGNORE"}, x - W - 10, y, W, H);
  }

  public String getStateButtonStyle(byte slotId, String cmd) {
    // Overrides the style for three commands; any other command falls back to the base table's
    // style.
    switch (cmd) {
      case "TAKE":
        return "btn_yellow";

      case "DROP_AVAILABLE_BAND":
        return "btn_cyan";

      case "DROP_BAND":
        return "btn_yellow";
    }

    return super.getStateButtonStyle(slotId, cmd);
  }

  protected void presentMyGrade(byte grade) {
    super.presentMyGrade(grade);

    // Grade 1 also puts the big grade icon on the centre card slot; for every grade the other
    // seats are then dimmed.
    if (grade == 1) {
      PCCardSlot cardSlot = getCenterCardSlot();
      if (cardSlot != null) cardSlot.setIcon("grade1_big", (byte) 0, false);
    }

    turnLightOff();
  }

  /**
   * For every seat except the current player's, brings the line at position 1 to the front and
   * greys every other line to half brightness.
   */
  private void turnLightOff() {
    if (getSlots() == null) return;

    for (PCTableSlot tableSlot : getSlots()) {
      if (tableSlot.getId() == getCPlayerSlotId()) continue;

      int i = 0;
      for (PCCardLine cardLine : tableSlot.getCardSlot().getLines()) {
        // i counts lines in getLines order, so only the second line keeps full colour.
        if (i == 1) {
          cardLine.toFront();
        } else {
          cardLine.setCardsColor(0.5f, 0.5f, 0.5f, 1);
        }

        i++;
      }
    }

  }

  public void loadBoardData(InboundMessage msg, boolean first) throws Exception {
    super.loadBoardData(msg, first);

    if (getSlots() == null) return;
    // Runs after the base load, so every line of every seat on the freshly loaded board gets
    // resetZIndex.
    for (PCTableSlot slot : getSlots()) {
      for (PCCardLine line : slot.getCardSlot().getLines()) {
        line.resetZIndex();
      }
    }
  }

  protected void setPlayerAttr(byte slotId, String attr, String value, byte order) {
    // Eat icons go on the player's card slot, or on the centre slot when no slot matches slotId.
    // order selects the icon position.
    if (attr.equals("eat_card") || attr.equals("eat_final_card")) {
      PCTableSlot s = getSlot(slotId);
      PCCardSlot cardSlot = s != null ? s.getCardSlot() : centerCardSlot;
      cardSlot.setIcon(attr, order, false);
      // Eat attributes stop here and never reach the base handler.
      return;
    }

    if (attr.equals("full_band")) {
      // full_band is forwarded with slotId -1, so the base handler receives no seat id for it.
      slotId = -1;
    }

    super.setPlayerAttr(slotId, attr, value, order);

  }

  public void setTurn(byte slotId, long turnIn, long turnTotal) {
    super.setTurn(slotId, turnIn, turnTotal);
    State state = getState();
    // Only in the take and eat states does a seat whose turn has time left (turnIn > 0) get its
    // card slot icon and status cleared.
    if (state != null && ("take".equals(state.code) || "eat".equals(state.code))) {
      PCTableSlot s = getSlot(slotId);
      if (s == null) return;

      if (turnIn > 0) {
        PCCardSlot cardSlot = s.getCardSlot();
        if (cardSlot != null) cardSlot.setIcon(null, (byte) 0, false);
        s.setStatus(null, 0);
      }
    }
  }


  public void doCreateHandlers() {
    super.doCreateHandlers();

    GU.getWebSocketClient().registerHandler("HIGHLIGHT", new RequestHandler() {
      public void handle(String event, InboundMessage message) throws Exception {
        // Both bytes are read before the slot check, so the message is consumed even with no
        // seats. For what 0 or 1, svrId is a card's server id; for 2 or 3, it is a seat id.
        byte svrId = message.readByte();
        byte what = message.readByte();

        if (getSlots() == null) return;

        if (what == 0 || what == 1) {
          // highlight
          byte compactId = CardUtil.idBySvrId.get(svrId);
          // what 0 clears the highlight and what 1 sets it; either way, the previous card is
          // cleared first and the found card becomes highlightedCard.
          boolean normal = what == 0;

          for (PCTableSlot s : getSlots()) {
            PCCardSlot cardSlot = s.getCardSlot();
            if (cardSlot == null) continue;

            PCCard c = cardSlot.findCard(compactId);
            if (c != null) {
              if (highlightedCard != null) highlightedCard.setHighlight(false);

              c.setHighlight(!normal);
              highlightedCard = c;

              // Only the first matching card found across the seats is touched.
              break;
            }
          }
        } else if (what == 2 || what == 3) {
          // dim (2) or restore (3) card line 3 of another player
          if (svrId == getCPlayerSlotId()) return;

          PCTableSlot s = getSlot(svrId);
          if (s == null) return;

          final float K = 0.5f;
          // what 2 scales the colour by K, giving half brightness; what 3 restores full colour.
          final float c = what == 2 ? K : 1;
          s.getCardSlot().getCardLine((byte) 3).setCardsColor(c, c, c, 1);
        }

      }
    });
  }

  public void destroyHandlers() {
    super.destroyHandlers();
    AbstractWebSocketClient client = GU.getWebSocketClient();
    // Unregistering is skipped when there is no client.
    if (client != null) {
      client.unregisterHandler("HIGHLIGHT");
    }
  }

  protected void debug(List<String> debugArgs) throws Exception {
    super.debug(debugArgs);
    // Adds a turnLightOff debug command after the base commands have run.
    switch (debugArgs.get(0)) {
      case "turnLightOff": {
        turnLightOff();
        return;
      }
    }
  }

  protected String[] getVisibleCommandCodes() {
    // The same seven command codes that updateStateButton positions.
    return new String[]{"SEND_CARD", "DROP_AVAILABLE_BAND", "DROP_BAND",
        "REMOVE", "TAKE", "EAT", "IGNORE"};
  }

}
