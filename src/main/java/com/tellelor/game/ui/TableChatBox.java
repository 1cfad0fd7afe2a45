package com.tellelor.game.ui;

/**
 * The chat box of a game table: a popup that opens on the quick messages and closes once a
 * message is sent, so the table stays in view.
 */
public class TableChatBox extends ChatBox {
    public TableChatBox(byte channel) {
        super(channel);
        showQuotes(true);
    }

    @Override
    protected void onSent() {
        AppDialog popup = firstAscendant(AppDialog.class);
        remove();
        if (popup != null) popup.hide();
    }
}
