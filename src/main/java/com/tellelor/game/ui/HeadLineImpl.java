package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;

import java.util.LinkedList;

/**
 * The header's news ticker: lines run one after another from the right edge to the left. The
 * second part of a line is either a link (with "://"), opened by a click while the line runs, or
 * the name of the player who sent it, shown in front of it.
 */
public class HeadLineImpl extends ClipGroup {
    private static final float SPEED = 100f;

    private final LinkedList<String[]> lines = new LinkedList<>();
    private Label current;
    private String link;

    /** scopes lists the places this header serves (e.g. "*,Lobby"); lines come already routed. */
    public HeadLineImpl(String scopes) {
        GU.addClickCallback(this, new Callback() {
            @Override
            public void call() throws Exception {
                if (link != null) GU.openCustomizedURI(link);
            }
        });
    }

    public void pushLine(String title, String text) {
        lines.add(new String[] {title, text});
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (current != null && current.getParent() == null) {
            current = null;
            link = null;
        }
        if (current != null || lines.isEmpty()) return;
        String[] line = lines.removeFirst();
        boolean isLink = line[1] != null && line[1].contains("://");
        link = isLink ? line[1] : null;
        current = new VisLabel(isLink || line[1] == null || line[1].isEmpty() ? line[0] : line[1] + ": " + line[0], "m-small");
        current.pack();
        current.setPosition(getWidth(), (getHeight() - current.getHeight()) / 2);
        float distance = getWidth() + current.getWidth();
        current.addAction(Actions.sequence(Actions.moveTo(-current.getWidth(), current.getY(), distance / SPEED), Actions.removeActor()));
        addActor(current);
    }
}
