/*
 * Tiến lên table view built on the shared playing-card table. It adds a central pot of chips, a
 * sort button and a reset-selection button, and a card slot of its own type. At match end the pot
 * first collects chips from slots with a negative earn value and then pays out to slots with a
 * positive one. The two extra buttons are re-attached to or removed from the UI by
 * `updateStateButton` and `setTurn`. `changeCardState` shows or hides the reset button by counting
 * the raised cards in the local player's first hand line.
 */
package com.tellelor.game.core.playingcard.tienlen;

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
import com.tellelor.game.core.StateCommand;
import com.tellelor.game.core.pc.PCAdvisor;
import com.tellelor.game.core.pc.PCCard;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCTable;
import com.tellelor.game.core.pc.PCTableSlot;
import com.tellelor.game.core.playingcard.tienlen.ai.TlmnAdvisor;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.PlayerImpl;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.LinkedList;
import java.util.List;

public class GameTable extends com.tellelor.game.core.playingcard.GameTable {
	/**
	 * Created lazily by `getAdvisor` and then reused for the life of the table.
	 */
	protected PCAdvisor advisor;
	/**
	 * Chip pile drawn at the client centre. It is created in `createUI` and positioned in
	 * `layoutUI`, so the other methods need `createUI` to have run first.
	 */
	private BetSlot potBetSlot;
	
	private VisTextButton sortButton = new VisTextButton(GU.getString("SORT_CARD"), "btn_blue");
	private VisTextButton resetSelectionButton;
	
	public GameTable(String id, boolean replaying, Place parent) {
		super(id, replaying, parent);
		
		GU.addClickCallback(sortButton, new Callback() {
			@Override
			public void call() {
				// Does nothing when the local player has no slot or no advisor, or when the
				// advisor returns no ordering.
				PCTableSlot pcTableSlot = getSlot(getCPlayerSlotId());
			    if (pcTableSlot == null) return;
				
			    PCAdvisor advisor = getAdvisor();
			    if (advisor == null) return;
			    
			    List<Byte> cardIds = advisor.sort(getCPlayerHandCards());
			    if (cardIds == null || cardIds.isEmpty()) return;
			    
			    PCCardLine playerCardLine = pcTableSlot.getCardSlot().getLines().getFirst();
			    int insertIdx = 0;
			    // Each returned id is moved to the next index in turn, so after the loop the first
			    // cards of the line follow the advisor's order. The line then animates its cards
			    // back to their new places.
			    for (byte cardId : cardIds) {
			    	playerCardLine.changeCardIndex(playerCardLine.findCard(cardId), insertIdx, false);
			    	insertIdx++;
    			}
			    playerCardLine.animateReturn(PCTable.moveDuration);
			}
		});
		
		resetSelectionButton = new VisTextButton(GU.getString("RESET_SELECTION"), "btn_yellow");
		resetSelectionButton.setVisible(false);
		GU.addClickCallback(resetSelectionButton, new Callback() {
			@Override
			public void call() {
				PCTableSlot tableSlot = getSlot(getCPlayerSlotId());
			    if (tableSlot == null) return;
				
				PCCardLine cardLine = tableSlot.getCardSlot().getLines().getFirst();
			    // Lowers every selected card, then asks for a fresh suggestion and hides this
			    // button until `changeCardState` sees more than one card raised again.
			    cardLine.clearCardState();

			    updateSuggestion(true);
			    resetSelectionButton.setVisible(false);
			}
		});
	}
	
	@Override
	public void createUI() throws Exception {
		super.createUI();
		
		potBetSlot = new BetSlot() {
    		@Override
    		public int getMaxChipDenomination() {
    			// The largest chip is a fifth of the pot, with the long result cast to int; a pot
    			// of 1000 allows chips of at most 200.
    			return (int) (betAmount / 5L);
    		}
    		
    		@Override
    		protected void updateBetChipLabel(long newAmt) {
    			// ignore ...
    		}
    		
    		@Override
    		protected void animateBetChipFired(int denomination, boolean biasedDist, Vector2 fireFrom, final float animTime, float fireDelay, Runnable callback) {
    			Chip chip = new Chip(denomination);
    			betChips.add(chip);
    			
    			// A random angle and a random radius fraction in [0, 1) pick a point inside an
    			// ellipse of radii `chipRW` by `chipRH` around (`chipTX`, `chipTY`). Half the chip
    			// size is subtracted so that the chip's centre, not its corner, lands on that
    			// point.
    			float a = MathUtils.random() * MathUtils.PI2;
    			float l = MathUtils.random();
    			final float toX = chipTX + MathUtils.cos(a) * chipRW * l - chip.getWidth() / 2;
    			final float toY = chipTY + MathUtils.sin(a) * chipRH * l - chip.getHeight() / 2;
    			
    			Vector2 pos = stageToLocalCoordinates(new Vector2(fireFrom));
    			chip.setPosition(pos.x, pos.y, Align.center);
    			chip.setRotation((float) (Math.random() * 180));
    			addActor(chip);
    			
    			SequenceAction seqAction = new SequenceAction();
    			// A delayed chip stays invisible until its delay ends, so it does not sit visibly
    			// at the launch point.
    			if (fireDelay > 0) {
    				seqAction.addAction(Actions.alpha(0));
    				seqAction.addAction(Actions.delay(fireDelay));
    				seqAction.addAction(Actions.alpha(1));
    			}
    			if (biasedDist) {
    				seqAction.addAction(Actions.scaleTo(2, 2));
    				// The shrink back to scale 1 is started as a separate action, so it runs at
    				// the same time as the move instead of before it.
    				seqAction.addAction(Actions.run(new Runnable() {
						@Override
						public void run() {
							chip.addAction(Actions.scaleTo(1, 1, animTime));
						}
					}));
    			}
    			seqAction.addAction(Actions.moveTo(toX, toY, animTime));
    			// The callback runs when the chip lands, before the bounce that follows it.
    			if (callback != null) seqAction.addAction(Actions.run(callback));
    			if (biasedDist) {
    				seqAction.addAction(Actions.scaleTo(1.25f, 1.25f, animTime / 4));
    				seqAction.addAction(Actions.scaleTo(1, 1, animTime, Interpolation.bounceOut));
    			}
    			chip.addAction(seqAction);
    		}
    	};
    	potBetSlot.chipRW = 96;
    	potBetSlot.chipRH = 64;
    	ui.addActor(potBetSlot);
	}
	
	@Override
	public void layoutUI(boolean initial) throws Exception {
		super.layoutUI(initial);
		
		potBetSlot.setPosition(GU.clientHW(), GU.clientHH());
	}
	
	@Override
	protected void matchFinished(InboundMessage in, final List<SlotResult> slotResults, String matchCode, long betAmount) {
		super.matchFinished(in, slotResults, matchCode, betAmount);
		
		// Raised so that flying chips are drawn above the slots they pass over.
		potBetSlot.toFront();
		GU.schedule(new Callback() {
			@Override
			public void call() {
				for (SlotResult slotResult : slotResults) {
					// At 0.5 s each losing slot feeds the pot from its centre. Subtracting a
					// negative earn value grows the pot: a pot of 0 and an earn value of -300
					// gives 300.
					if (slotResult.getEarnValue() < 0) {
						PCTableSlot tableSlot = getSlot(slotResult.getSlotId());
						if (tableSlot == null) continue;
						
						Vector2 vec = tableSlot.localToStageCoordinates(new Vector2(tableSlot.getWidth() / 2, tableSlot.getHeight() / 2));
						potBetSlot.setBetAmount(potBetSlot.betAmount - slotResult.getEarnValue(), vec, 0.4f, 0.1f);
					}
				}
			}
		}, 0.5f);
		
		GU.schedule(new Callback() {
			@Override
			public void call() {
				for (SlotResult slotResult : slotResults) {
					// At 2 s each winning slot takes its share, which lowers the pot by its earn
					// value. The pot is then set to 0 so that nothing stays on the table.
					if (slotResult.getEarnValue() > 0) {
						PCTableSlot tableSlot = getSlot(slotResult.getSlotId());
						if (tableSlot == null) continue;
						
						Vector2 vec = tableSlot.localToStageCoordinates(new Vector2(tableSlot.getWidth() / 2, tableSlot.getHeight() / 2));
						potBetSlot.setBetAmount(potBetSlot.betAmount - slotResult.getEarnValue(), vec, 0.4f, 0.1f);
					}
				}
				
				potBetSlot.setBetAmount(0, null, 0, 0);
			}
		}, 2);
	}
	
	@Override
	public PCCardSlot createCardSlot(byte lineCount) {
		return new TienLenCardSlot(cs, lineCount, false, isReplaying());
	}
	
	@Override
	public void applySlotPosition(PCTableSlot slot, String slotPos, boolean animate) {
		float x = 0, y = 0;
		int w = GU.clientWidth();
		// Widens side offsets on screens wider than 1200 px. At width 1500 the offset is 100, so
		// the horizontal distance becomes 700 minus the player half-width minus 8.
		int fudgeFactor = (w - 1200) / 3;
		switch (slotPos) {
		case "b":
			x = GU.clientHW() - ((600 + fudgeFactor) - PlayerImpl.expectedHW - 8);
			y = PlayerImpl.expectedHH + 16;
			break;
		case "t":
			x = GU.clientHW();
			y = GU.clientHeight() - PlayerImpl.expectedHH + 32;
			break;
		case "r":
			x = GU.clientHW() + ((600 + fudgeFactor) - PlayerImpl.expectedHW - 8);
			y = GU.clientHH() + 160;
			break;
		case "l":
			x = GU.clientHW() - ((600 + fudgeFactor) - PlayerImpl.expectedHW - 8);
			y = GU.clientHH() + 160;
			break;
		default:
		}
		slot.setPosition(x, y, animate);
	}
	
	@Override
	public void updateStateButton() {
		super.updateStateButton();
		if (ui == null) return;
		
		float hw = GU.clientHW();
		// The button row height sits above the player panel and a normal card height, with a
		// vertical offset that depends on orientation. The spacing `dist` works out to 240 in both
		// orientations.
		float dialogH = PlayerImpl.expectedH + cs.nH + (GU.landscapeMode() ? -92 : 88);
		
		float x, y;
		int stateBtnW = 175, stateBtnH = 66;
		float dist = GU.landscapeMode() ? stateBtnW + 65 : 240;
		
		x = hw - dist;
		y = dialogH;
		positionStateButton("FIRE_CARD", x, y, stateBtnW, stateBtnH);
		
		x = hw + dist;
		y = dialogH;
		positionStateButton("PASS_TURN", x, y, stateBtnW, stateBtnH);
		
		// GRAB reuses the FIRE_CARD position and IGNORE reuses the PASS_TURN position.
		x = hw - dist;
		y = dialogH;
		positionStateButton("GRAB", x, y, stateBtnW, stateBtnH);
		
		x = hw + dist;
		y = dialogH;
		positionStateButton("IGNORE", x, y, stateBtnW, stateBtnH);
		
		sortButton.setSize(stateBtnW, stateBtnH);
		x = hw + 2 * dist;
		y = dialogH;
		sortButton.setPosition(x, y, Align.center);
		
		State state = getState();
		int cPlayerSlotId = getCPlayerSlotId();
		// The sort button is attached only for a seated local player during play and outside the
		// "viewTable" state.
		if (cPlayerSlotId >= 0 && isPlaying() && (state != null && !state.code.equals("viewTable"))) {
			ui.addActor(sortButton);
		} else {
			sortButton.remove();
		}
		
		resetSelectionButton.setSize(stateBtnW, stateBtnH);
		resetSelectionButton.setPosition(hw, y, Align.center);
		// Attaching the reset button does not show it; its visibility is still set by
		// `changeCardState`.
		if (isCPlayerTurn() && (state != null && state.code.equals("turn"))) {
			ui.addActor(resetSelectionButton);
		} else {
			resetSelectionButton.remove();
		}
	}
	
	@Override
	public String getStateButtonStyle(byte slotId, String code) {
		switch (code) {
		case "PASS_TURN":
		case "IGNORE":
			return "btn_red";
		default:
			break;
		}
		return super.getStateButtonStyle(slotId, code);
	}
	
	@Override
	public void changeCardState(PCCard card, byte newState) {
		super.changeCardState(card, newState);
		
		PCTableSlot tableSlot = getSlot(cPlayerSlotId);
		if (tableSlot != null) {
			PCCardLine cardLine = tableSlot.getCardSlot().getLines().getFirst();
			byte count = 0;
			for (PCCard icard : cardLine.getCards()) {
				if (icard.getState() == PCCard.STATE_UP) count++;
			}
			// A single raised card does not show the reset button; it takes at least two.
			boolean showResetSelectionButton = count > 1;
			resetSelectionButton.setVisible(showResetSelectionButton);
		}
	}
	
	@Override
	public void setTurn(byte slotId, long duration, long matchDuration) {
		super.setTurn(slotId, duration, matchDuration);
		
		State state = getState();
		// Repeats the attach rule from `updateStateButton` so that the reset button follows turn
		// changes.
		if (isCPlayerTurn() && (state != null && state.code.equals("turn"))) {
			ui.addActor(resetSelectionButton);
		} else {
			resetSelectionButton.remove();
		}
	}
	
	@Override
	public PCAdvisor getAdvisor() {
		if (advisor == null) {
			advisor = new TlmnAdvisor();
		}
		return advisor;
	}
	
	@Override
	protected Object getAdvisorData() {
		LinkedList<PCCardLine> lines = getCenterCardSlot().getLines();
		// With at most one line in the centre slot there is nothing to hand over, and the method
		// returns null. Otherwise it returns the card ids of the last centre line, in line order.
		if (lines.size() <= 1) return null;
		
		List<Byte> cards = new LinkedList<>();
		lines.getLast().getCards().forEach(card -> cards.add(card.getId()));
		return cards;
	}
	
	@Override
	protected void presentSuggestion() {
		// Skipped once a suggestion has already been made.
		if (suggested) return;
		super.presentSuggestion();
	}
	
	@Override
	public void fireStateCommand(StateCommand sc) throws Exception {
		super.fireStateCommand(sc);
		
		// Runs after the command is sent by `super`; on PASS_TURN, matched without regard to case,
		// any cards the player had raised are lowered.
		if (sc.code != null && sc.code.equalsIgnoreCase("PASS_TURN")) {
			PCTableSlot tableSlot = getSlot(getCPlayerSlotId());
		    if (tableSlot == null) return;
		    
		    PCCardLine cardLine = tableSlot.getCardSlot().getLines().getFirst();
		    cardLine.clearCardState();
		}
	}
	
	@Override
	protected String[] getVisibleCommandCodes() {
		return new String[] {"FIRE_CARD", "PASS_TURN", "GRAB", "IGNORE"};
	}
}
