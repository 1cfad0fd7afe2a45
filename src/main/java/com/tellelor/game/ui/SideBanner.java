package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.Map;

/**
 * One event banner of GET_SIDE_BANNER. The first line of the content is the event's title, the
 * rest its text; params maps each action URI to its button label.
 */
public class SideBanner {
    public String image;
    public String directLink;
    public String title;
    public String content;
    public Map<String, String> actions;
    public long startEventTime;
    public long endEventTime;
    /** Built once the image is loaded. */
    public Actor actor;
    public Texture texture;

    public SideBanner(String code, String image, String content, String directLink, long startEventTime, long endEventTime,
                      long reminiscenceReward, long reminiscenceRefresh, Map<String, String> params, String homeworkBoard) {
        this.image = image;
        this.directLink = directLink;
        int eol = content.indexOf('\n');
        this.title = eol < 0 ? content : content.substring(0, eol);
        this.content = eol < 0 ? "" : content.substring(eol + 1);
        this.actions = params;
        this.startEventTime = startEventTime;
        this.endEventTime = endEventTime;
    }

    public boolean isExpired(long now) {
        return now >= endEventTime;
    }

    public boolean isUpcoming(long now) {
        return now < startEventTime;
    }
}
