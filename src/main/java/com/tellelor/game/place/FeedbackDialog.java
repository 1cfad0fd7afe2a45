/*
 * A dialog with one text area whose OK button sends its text in a FEEDBACK request. A reply shows
 * a success alert and hides the dialog, and any error during sending goes to GU.handleException.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisTextArea;

public class FeedbackDialog extends AppDialog implements Callback {

    private VisTextArea feedBackInput;

    public FeedbackDialog() {
        super(GU.getString("FEEDBACK"), false);
        feedBackInput = new VisTextArea("");
        feedBackInput.setMessageText(GU.getString("FEEDBACK.INPUT"));
    }

    @Override
    protected void createUI(Table contentTable) {
        // The area is 640 wide in landscape and 540 otherwise, with a fixed height of 240.
        contentTable.add(feedBackInput).width(GU.landscapeMode() ? 640 : 540).height(240).fillX().growX();
        addButton("OK", 1, this);
        addButton("CANCEL", 0, null);
    }

    @Override
    public void call() throws Exception {
        cancel();
        try {
            OutboundMessage request = new OutboundMessage("FEEDBACK");
            // No validation runs first, so an empty text area is sent as well.
            request.writeString(feedBackInput.getText());
            GU.send(request, new ResponseProcessor() {

                @Override
                public void process(InboundMessage resp) throws Exception {
                    GU.alert(GU.getString("FEEDBACK.SUCCESS"), 0);
                    hide();
                }
            }, true, true);
        } catch (Exception e) {
            GU.handleException(e);
        }
    }
}
