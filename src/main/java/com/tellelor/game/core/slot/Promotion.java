/*
 * Describes a timed promotion. It converts the server start time to local clock time by
 * subtracting the server offset, and adds the duration to get the end.
 */
package com.tellelor.game.core.slot;

import java.util.Date;

public class Promotion {
    public final Date startTime;
    public final long duration;
    public final String title;
    public final long localStartTime;
    public final long localEndTime;
    public int lastState;

    public static int STATE_COMMING = 0;
    public static int STATE_ACTIVE = 1;
    public static int STATE_EXPIRED = 2;

    public int computeState(long now) {
        // The end is tested first. For start 1000 and duration 500: 999 is coming, 1000 is active
        // and 1500 is expired.
        return localEndTime <= now ? STATE_EXPIRED : localStartTime <= now ? STATE_ACTIVE : STATE_COMMING;
    }


    public Promotion(Date start, long serverTimeOffset, long duration, String title) {
        this.startTime = start;
        this.duration = duration;
        this.title = title;
        localStartTime = start.getTime() - serverTimeOffset;
        localEndTime = localStartTime + duration;
    }
}
