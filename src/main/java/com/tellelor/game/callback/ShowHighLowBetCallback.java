/*
 * Opens the high-low bet dialog by passing NakedDialog.show the dialog class and a factory that,
 * when asked, builds a HighLowBetDialog for the stored type.
 */
package com.tellelor.game.callback;

import com.tellelor.game.place.HighLowBetDialog;
import com.tellelor.game.ui.NakedDialog;

public class ShowHighLowBetCallback implements Callback {
    private Byte type;

    public ShowHighLowBetCallback(Byte type) {
        this.type = type;
    }

    @Override
    public void call() throws Exception {
        NakedDialog.show(HighLowBetDialog.class, new NakedDialog.NakedDialogFactory<HighLowBetDialog>() {
            @Override
            public HighLowBetDialog create() {
                return new HighLowBetDialog(type);
            }
        });
    }
}
