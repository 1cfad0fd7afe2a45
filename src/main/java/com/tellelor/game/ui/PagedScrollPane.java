/*
 * Horizontal pager whose pages are cells in a single row of an inner Table, each sized to the
 * pane's width by setWidth. act waits for a pan, drag or fling to end, snaps the view to the page
 * whose midpoint lies past the view's left edge, and calls the pageChanged hook when that index
 * differs from the stored one. draw overlays one dot per page and marks the current page.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.tellelor.game.GU;

import java.util.Iterator;

public class PagedScrollPane extends ScrollPane {

    private static final int pageIconPadding = 32;

    private Table content;
    private int currentPage;
    /**
     * Set while the pane is moving and cleared on the first act after motion stops, so the snap
     * runs once per gesture.
     */
    private boolean wasPanDragFling = false;

    public PagedScrollPane() {
        super(null);
        content = new Table();
        setActor(content);
    }

    public PagedScrollPane(Actor actor, ScrollPaneStyle style) {
        super(null, style);
        content = new Table();
        setActor(content);
    }

    public PagedScrollPane(Skin skin) {
        super(null, skin);
        content = new Table();
        setActor(content);
    }

    public PagedScrollPane(Skin skin, String styleName) {
        super(null, skin, styleName);
        content = new Table();
        setActor(content);
    }

    /**
     * No row() call, so every page lands in the same row, side by side.
     */
    public Cell<Actor> addPage(Actor actor) {
        return content.add(actor).expandY().fillY();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (wasPanDragFling && !isPanning() && !isDragging() && !isFlinging()) {
            wasPanDragFling = false;
            scrollToPage();
            int pageIndex = getCurrentPageIndex();
            if (currentPage != pageIndex) {
                pageChanged();
                currentPage = pageIndex;
            }
        } else if (isPanning() || isDragging() || isFlinging()) {
            wasPanDragFling = true;
        }
    }

    public void pageChanged() {
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
        // content is null until the constructor assigns it; each page cell takes the full pane
        // width so one page fills the view.
        if (content != null) {
            for (Cell cell : content.getCells())
                cell.width(width);
            content.invalidate();
        }
    }

    public void setPageSpacing(float spacing) {
        if (content != null) {
            content.defaults().space(spacing);
            for (Cell cell : content.getCells())
                cell.space(spacing);
            content.invalidate();
        }

    }

    private void scrollToPage() {
        float width = getWidth();
        float scrollX = getScrollX();
        float maxX = getMaxX();
        // At either scroll limit the view is left where it is rather than re-centred.
        if (scrollX >= maxX || scrollX <= 0) return;
        Array<Actor> actors = content.getChildren();
        if (actors.size <= 0) return;
        float pageX = 0, pageWidth = 0;
        Iterator iterator = actors.iterator();
        while (iterator.hasNext()) {
            Actor actor = (Actor) iterator.next();
            pageX = actor.getX();
            pageWidth = actor.getWidth();
            // Stops at the first page whose midpoint is right of the view's left edge; if none
            // qualifies, the last page is used.
            if (scrollX < (pageX + pageWidth * 0.5)) break;
        }

        // Centres the page in the view: with width 800, page width 600 and pageX 620, scrollX
        // becomes 620 - 100 = 520, then clamped to [0, maxX].
        setScrollX(MathUtils.clamp(pageX - (width - pageWidth) / 2, 0, maxX));
    }

    public void scrollToPage(int pageIndex) {
        Array<Actor> actors = content.getChildren();
        int size = actors.size;
        if (size <= 0) return;
        pageIndex = MathUtils.clamp(pageIndex, 0, size - 1);
        // Stores the clamped index as currentPage without calling pageChanged.
        Actor page = actors.get(currentPage = pageIndex);
        float pageX = page.getX(), pageWidth = page.getWidth();
        setScrollX(MathUtils.clamp(pageX - (getWidth() - pageWidth) / 2, 0, getMaxX()));
    }

    /**
     * Same midpoint rule as the snap: pages 800 wide at x 0, 800 and 1600 with scrollX 500 give
     * index 1, since 500 is not below 400 but is below 1200. Returns -1 when there are no pages.
     */
    public int getCurrentPageIndex() {
        Array<Actor> actors = content.getChildren();
        if (actors.size <= 0) return -1;
        float scrollX = getScrollX();
        float pageX = 0, pageWidth = 0;
        int i = 0;
        Iterator iterator = actors.iterator();
        while (iterator.hasNext()) {
            Actor actor = (Actor) iterator.next();
            pageX = actor.getX();
            pageWidth = actor.getWidth();
            if (scrollX < (pageX + pageWidth * 0.5)) {
                return i;
            }
            i++;
        }
        return actors.size - 1;
    }

    public Actor getCurrentPage() {
        int pageIndex = getCurrentPageIndex();
        return pageIndex >= 0 ? content.getChildren().get(pageIndex) : null;
    }

    public Actor getPage(int i) { return content.getChildren().get(i); };
    public Cell getPageCell(int i) { return content.getCell(content.getChildren().get(i)); };


    public void setCurrentPageIndex(int pageIndex) {
        scrollToPage(pageIndex);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        Array<Actor> actors = content.getChildren();
        int size = actors.size;
        if (size <= 0) return;

        // page indicator dots, centered horizontally at the first page's y; the current one is drawn brighter

        float activeCenterX = 0;
        Actor firstActor = actors.get(0);
        // Dots are 32 apart and centred on the pane: three pages in a pane at x 0 and width 800
        // give dot centres 368, 400 and 432.
        float startX = getX() + getWidth() / 2 - pageIconPadding * (size - 1) / 2;
        float dotY = getY() + firstActor.getY();
        int currentPageIndex = getCurrentPageIndex();
        ShapeRenderer shapeRenderer = GU.beginShape(batch, ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(1, 1, 1, 0.3f);
        for (int i = 0; i < size; i++) {
            // The current dot is skipped here and drawn once after the loop, on top of the others.
            if (i == currentPageIndex) {
                activeCenterX = startX;
            } else {
                shapeRenderer.ellipse(startX - 6, dotY - 6, 12, 12);
            }
            startX += pageIconPadding;
        }
        shapeRenderer.setColor(1, 1, 1, 0.6f);
        shapeRenderer.ellipse(activeCenterX - 6, dotY - 6, 12, 12);
        GU.endShape(batch);
    }
}
