package com.tellelor.game.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RemoteDataPanelTest {
    @Test
    public void nextPageFollowsReplyUntilItStopsMovingForward() {
        assertEquals(20, RemoteDataPanel.nextPageIndex((short) 0, (short) 20));
        assertEquals(40, RemoteDataPanel.nextPageIndex((short) 20, (short) 40));
        // last page, or a reply that does not move forward, ends the paging
        assertEquals(-1, RemoteDataPanel.nextPageIndex((short) 40, (short) -1));
        assertEquals(-1, RemoteDataPanel.nextPageIndex((short) 40, (short) 40));
        assertEquals(-1, RemoteDataPanel.nextPageIndex((short) 40, (short) 0));
    }
}
