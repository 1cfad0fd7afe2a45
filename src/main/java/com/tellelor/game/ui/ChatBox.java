/*
 * Shows one chat channel's recent lines and sends typed or quick-picked text to the server. The
 * body cell swaps between the lines pane and the quotes pane. Typed text goes out through
 * sendInput, which trims it and clears the field, on Enter or the send button. A quote click goes
 * straight to send. Lines arrive through addLine, which keeps at most MAX_LINES labels and scrolls
 * to the newest. Channels from 100 register with App here and unregister in closeChannel.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextField;

import java.util.Date;
import java.util.LinkedList;

/**
 * Chat of one channel: the last lines, a text field, a send button and a list of quick messages
 * (App.quotes). A message goes out as CHAT (byte channel, string text); the server sends it back
 * to the channel as CHAT.MSG. Channels from 100 up are routed here by App.
 */
public class ChatBox extends VisTable implements IChatBox {
    /**
     * When a 51st label arrives, the oldest is dropped, so 50 stay shown.
     */
    private static final int MAX_LINES = 50;

    protected final byte channel;
    /**
     * Kept in the same order as the rows of lines, so the table can be rebuilt from it after
     * trimming.
     */
    private final LinkedList<Label> lineLabels = new LinkedList<>();
    private final Table lines = new VisTable();
    private final ScrollPane linesPane = new VisScrollPane(lines);
    private final ScrollPane quotesPane;
    /**
     * Holds either linesPane or quotesPane; the quick-chat button compares its actor with
     * quotesPane to toggle.
     */
    private final Cell bodyCell;
    private final VisTextField inputField = new VisTextField();

    public ChatBox(byte channel) {
        this.channel = channel;
        background(GU.getDrawable("bg_chat"));
        lines.top().left().defaults().growX().left().padBottom(4);
        // Only vertical scrolling, so wrapped labels keep to the pane width instead of widening
        // it.
        linesPane.setScrollingDisabled(true, false);

        Table quotes = new VisTable();
        quotes.top().defaults().growX().left().pad(4);
        for (final String quote : App.quotes) {
            VisLabel label = new VisLabel(quote, "small");
            GU.addClickCallback(label, new Callback() {
                @Override
                public void call() throws Exception {
                    // Hiding the list before sending brings the chat lines back into view.
                    showQuotes(false);
                    send(quote);
                }
            });
            quotes.add(label).row();
        }
        quotesPane = new VisScrollPane(quotes);
        quotesPane.setScrollingDisabled(true, false);

        inputField.setMaxLength(120);
        inputField.setTextFieldListener(new VisTextField.TextFieldListener() {
            @Override
            public void keyTyped(VisTextField field, char c) {
                // Enter may arrive as carriage return or line feed; both send.
                if (c == '\r' || c == '\n') sendInput();
            }
        });

        // Spans the three columns of the row below: quick-chat button, input field and send
        // button.
        bodyCell = add(linesPane).colspan(3).grow();
        row();
        add(UI.createImageButton("ic_quick_chat", new Callback() {
            @Override
            public void call() {
                showQuotes(bodyCell.getActor() != quotesPane);
            }
        }));
        add(inputField).growX().height(48).padLeft(8).padRight(8);
        add(UI.createImageButton("ic_send", new Callback() {
            @Override
            public void call() {
                sendInput();
            }
        }));

        // channel is a byte, so this covers 100 to 127 only.
        if (channel >= 100) ((App) GU.getApp()).registerChatBox(channel, this);
    }

    public void showQuotes(boolean show) {
        bodyCell.setActor(show ? quotesPane : linesPane);
    }

    private void sendInput() {
        String text = inputField.getText().trim();
        // The field is cleared even for blank input, so a line of only spaces is dropped without a
        // request.
        inputField.setText("");
        if (text.isEmpty()) return;
        try {
            send(text);
        } catch (Exception ex) {
            GU.handleException(ex);
        }
    }

    protected void send(String text) throws Exception {
        OutboundMessage msg = new OutboundMessage("CHAT");
        msg.writeByte(channel);
        msg.writeString(text);
        // The line itself is not added here; only addLine puts lines into the view. The answer
        // just triggers onSent.
        GU.send(msg, new ResponseProcessor() {
            @Override
            public void process(InboundMessage in) {
                onSent();
            }
        }, true, false);
    }

    /**
     * Hook for subclasses, run when the server answers a send; empty here.
     */
    protected void onSent() {
    }

    @Override
    public void addLine(long time, String name, String message, boolean system, boolean filter) {
        if (filter) message = App.filterBlackListedWords(message);
        // time is epoch milliseconds; a message at 14:05 gets the prefix "14:05 ". System lines
        // omit the name and get their own colour.
        String prefix = StringUtil.formatDate(new Date(time), "HH:mm") + " ";
        VisLabel label = new VisLabel(prefix + (system ? message : name + ": " + message), "small");
        label.setWrap(true);
        if (system) label.setColor(new Color(0xffcc00ff));
        lineLabels.add(label);
        // With 50 kept and one added the size is 51, so the first is dropped and the 50 left are
        // re-added as rows.
        if (lineLabels.size() > MAX_LINES) {
            // The oldest line goes; the table is rebuilt from the kept ones.
            lineLabels.removeFirst();
            lines.clearChildren();
            for (Label kept : lineLabels) lines.add(kept).row();
        } else {
            lines.add(label).row();
        }
        // Layout first, so the pane knows the new content height before it scrolls to the bottom.
        linesPane.layout();
        linesPane.setScrollPercentY(1f);
    }

    @Override
    public void closeChannel() {
        // Same 100 to 127 range as the registration in the constructor.
        if (channel >= 100) ((App) GU.getApp()).unregisterChatBox(channel);
    }
}
