/*
 * Fetches a server list page by page and hands each decoded record to a subclass to display.
 * loadData sets nextIndex to 0 and sends a request. The reply handler clears the table when that
 * page started at 0, reads the column layout and rows, and stores where the next page starts. The
 * scroll listener asks for that next page once the pane reaches the bottom, provided nextIndex is
 * positive and no request is in flight.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseHandler;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.Date;

/**
 * A list fetched page by page with one command. Request: the subclass fields, then (base)
 * short startIndex, byte PAGE_SIZE. Reply: byte indexed (1 = numbered rows), byte n, n columns
 * (ascii code, string title, byte type), short m, m rows of n values (by column type), short
 * nextIndex (negative when no page follows); scrolling to the bottom fetches the next page.
 */
public abstract class RemoteDataPanel extends VisTable {
    public static final byte PAGE_SIZE = 20;
    public static final int STRING = 0, INT = 1, MONEY = 3, TIME = 4;

    protected Table contentTable;
    protected final String command;
    protected Column[] columns;
    protected boolean indexed;
    protected int rowCount;
    /**
     * 0 before the first reply, -1 after the last page, else the start of the next page.
     */
    private short nextIndex;
    /**
     * True from sending a page request until its reply arrives, so reaching the bottom again does
     * not send the same page twice.
     */
    private boolean loading;

    public RemoteDataPanel(Table contentTable, String command) {
        this.contentTable = contentTable;
        this.command = command;
        contentTable.top();
        final ScrollPane scrollPane = new VisScrollPane(contentTable);
        scrollPane.setFadeScrollBars(false);
        scrollPane.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                // This runs for every event on the pane, not only scrolls, so all three conditions
                // are checked each time.
                if (scrollPane.getScrollPercentY() == 1f && nextIndex > 0 && !loading) {
                    try {
                        loadPage(null);
                    } catch (Exception ex) {
                        GU.handleException(ex);
                    }
                }
                return false;
            }
        });
        add(scrollPane).grow();
    }

    /**
     * Clears the rows; the next load starts from the first page.
     */
    public void reset() {
        contentTable.clearChildren();
        rowCount = 0;
        nextIndex = 0;
    }

    public void loadData() throws Exception {
        loadData(null);
    }

    public void loadData(Callback done) throws Exception {
        nextIndex = 0;
        loadPage(done);
    }

    /**
     * The page after the one that started at start: the reply's nextIndex if it moves forward,
     * else -1 (no more pages).
     */
    public static short nextPageIndex(short start, short replyNextIndex) {
        // Example: start 20 with reply 40 gives 40, while a reply of 20 or -1 gives -1. A reply
        // that does not move forward therefore ends paging instead of fetching the same page
        // again.
        return replyNextIndex > start ? replyNextIndex : -1;
    }

    protected void fillRequestParameter(OutboundMessage request) throws Exception {
        request.writeShort(nextIndex);
        request.writeByte(PAGE_SIZE);
    }

    private void loadPage(final Callback done) throws Exception {
        final short start = nextIndex;
        OutboundMessage request = new OutboundMessage(command);
        fillRequestParameter(request);
        loading = true;
        GU.send(request, new ResponseHandler() {
            @Override
            public boolean handle(InboundMessage in, boolean success, String error) throws Exception {
                // Cleared before the success check, so after a failed page the next scroll can
                // request it again.
                loading = false;
                if (!success) return false;
                // Old rows are cleared only once the first page arrives, so a reload keeps showing
                // them until then.
                if (start == 0) reset();
                readPage(in);
                nextIndex = nextPageIndex(start, in.readShort());
                if (done != null) done.call();
                return true;
            }
        }, true, false);
    }

    private void readPage(InboundMessage in) throws Exception {
        indexed = in.readByte() == 1;
        // The columns are read again with every page and replace the previous ones.
        columns = new Column[in.readByte()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new Column();
            columns[i].code = in.readAscii();
            columns[i].title = in.readString();
            columns[i].type = in.readByte();
        }
        // rowCount counts rows across pages, so only the first page after a reset adds the header.
        if (rowCount == 0) addHeader();
        for (int r = in.readShort(); r > 0; r--) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < row.length; i++) {
                int type = columns[i].type;
                // The Object casts keep an INT value an Integer; without them the conditional
                // would widen it to a Long. MONEY, TIME and every other type are read as a long.
                row[i] = type == STRING ? in.readString() : type == INT ? (Object) in.readInt() : (Object) in.readLong();
            }
            addRow(row, rowCount++);
        }
    }

    protected void addHeader() {
    }

    protected abstract void addRow(Object[] row, int rowIndex);

    protected String formatValue(Column col, Object value) {
        switch (col.type) {
        case MONEY:
            return StringUtil.formatMoney((Long) value);
        case TIME:
            return StringUtil.formatDate(new Date((Long) value), getDateFormat());
        default:
            return String.valueOf(value);
        }
    }

    public String getDateFormat() {
        return "HH:mm dd/MM/yyyy";
    }

    public static class Column {
        public String code;
        public String title;
        public int type;
    }
}
