/*
 * Draws its children through a tilted perspective camera and maps touch coordinates back through
 * that camera onto the z = 0 plane, so hit testing matches what is drawn. Groups sit in a static
 * set while on a stage, and updateCamera refits the camera to the client area each time the group
 * joins one.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.tellelor.game.GU;

import java.util.HashSet;
import java.util.Set;

/**
 * {@code PerspectiveGroup} supplies perspective transform for child actors.
 *
 */
public class PerspectiveGroup extends Group {

    public static final Set<PerspectiveGroup> activePerspectiveGroups = new HashSet<>();
    private static final Plane xyPlane = new Plane(new Vector3(0, 0, 1), Vector3.Zero);

    private Camera cam;

    public PerspectiveGroup() {
        // 67 degree field of view, turned 45 degrees about the x axis so the children's plane is
        // seen at a slant.
        cam = new PerspectiveCamera(67, GU.clientWidth(), GU.clientHeight());
        cam.rotate(45, 1, 0, 0);
        activePerspectiveGroups.add(this);
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        synchronized (activePerspectiveGroups) {
            if (stage != null) {
                activePerspectiveGroups.add(this);
                updateCamera();
            } else {
                activePerspectiveGroups.remove(this);
            }
        }
    }

    public void updateCamera() {
        cam.viewportWidth = GU.clientWidth();
        cam.viewportHeight = GU.clientHeight();
        // The camera sits at a height equal to the client height, centred horizontally and shifted
        // half the client height along negative y; far is twice the client height.
        cam.position.set(GU.clientHW(), -GU.clientHH(), GU.clientHeight());
        cam.near = 0.1f;
        cam.far = GU.clientHeight() * 2;
        cam.update();
    }

    @Override
    public Vector2 parentToLocalCoordinates(Vector2 parentCoords) {
        // Parent coordinates go to screen space and are then projected onto the plane; the vector
        // passed in is overwritten and returned.
        return screenToStageCoordinates(localToScreenCoordinates(parentCoords));
    }

    public Vector2 screenToStageCoordinates(Vector2 screenCoords) {
        Ray ray = cam.getPickRay(screenCoords.x, screenCoords.y);
        Vector3 vec = new Vector3(0, 0, 1);
        if (Intersector.intersectRayPlane(ray, xyPlane, vec)) {
            screenCoords.x = vec.x;
            screenCoords.y = vec.y;
        } else {
            // When the pick ray misses the plane, the point is pushed to Float.MAX_VALUE, outside
            // any child.
            screenCoords.x = Float.MAX_VALUE;
            screenCoords.y = Float.MAX_VALUE;
        }
        return screenCoords;
    }

    @Override
    protected void drawChildren(Batch batch, float parentAlpha) {
        batch.setProjectionMatrix(cam.combined);
        super.drawChildren(batch, parentAlpha);
        // Restores the stage camera's projection so actors drawn after this group are unaffected.
        batch.setProjectionMatrix(GU.getStage().getCamera().combined);
    }

}
