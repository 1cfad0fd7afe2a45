/*
 * A table seat that scales its player display around its centre: full size for placement "b", 90%
 * otherwise. The placement must be set before a non-null player is assigned.
 */
package com.tellelor.game.core.klaklouk;

import com.badlogic.gdx.utils.Align;
import com.tellelor.game.core.TableSlotBase;
import com.tellelor.game.ui.Player;

public class KKTableSlot extends TableSlotBase {

    public KKTableSlot(byte id) {
        super(id);
    }

    @Override
    public Player setPlayer(Player ply) throws Exception {
        // A null player leaves the current scale unchanged and is passed straight to the base
        // class.
        if (ply != null) {
            this.setOrigin(Align.center);
            this.setScale(getPlacement().equals("b") ? 1f : 0.9f);
        }

        return (super.setPlayer(ply));
    }

    public String getPlacement() {
        return (placement);
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    // Attribute.
    private String placement;
}
