/*
 * Animates one reel as a column of images that move down by velocity pixels on each act call. An
 * image that passes the bottom wraps to the top with a new symbol. spin sets how many wraps remain
 * and which ids to land. After the last wrap, the next act shifts every image so that this final
 * image sits centred on startY.
 */
package com.tellelor.game.core.slot;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

public class Reel extends Group {
    private Image[] images;

    private Drawable[] symbols;

    private int remainingStops;
    private int velocity;
    private float startY;
    private float finishY;
    private float reelHeight;
    private byte[] expectedIds;

    private float deltaY = 0;

    public Reel(Drawable[] symbols, int numberOfImages, float scale, float vSpace) {
        this.symbols = symbols;
        images = new Image[numberOfImages];

        for (int i = 0; i < images.length; i++) {
            images[i] = new Image(symbols[(int) (Math.random() * symbols.length)]);
            images[i].setOrigin(Align.center);
            images[i].setScale(scale);
            addActor(images[i]);
        }
        // With 5 images and vSpace 100, startY is 200, finishY is -300 and reelHeight is 500, so
        // image centres start at 200, 100, 0, -100 and -200.
        startY = (images.length / 2) * vSpace;
        finishY = startY - (images.length) * vSpace;
        reelHeight = startY - finishY;

        for (int i = 0; i < images.length; i++) {
            images[i].setPosition(0, startY - i * vSpace, Align.center);
        }
    }

    @Override
    public void act(float dt) {
        super.act(dt);
        if (remainingStops <= 0) {
            if (deltaY != 0) {
                for (Image img : images) {
                    img.setY(img.getY() + deltaY);
                }
                deltaY = 0;
            }
            return;
        }

        for (Image img : images) {
            float y = img.getY();
            y -= velocity;
            float oldOriginY = img.getOriginY();

            // An image wraps once its origin point would reach finishY.
            if (y + oldOriginY <= finishY) {
                int imgIdx = -1;

                int centerIdx = images.length / 2;
                for (int i = 0; i < expectedIds.length; i++) {
                    // For 5 images, centerIdx is 2, so ids 0, 1 and 2 are placed on the wraps made
                    // when 4, 3 and 2 stops remain; every other wrap gets a random symbol.
                    if (remainingStops - images.length / 2 == ((centerIdx - i >= 0) ? centerIdx - i : centerIdx - i + images.length)) {
                        imgIdx = expectedIds[i];
                        break;
                    }
                }
                if (imgIdx < 0) {
                    imgIdx = (int) (Math.random() * symbols.length);
                }

                //Keep image old center
                float oldCenterX = img.getX() + img.getWidth() / 2;

                //Setting new image
                img.setDrawable(symbols[imgIdx]);
                img.setSize(symbols[imgIdx].getMinWidth(), symbols[imgIdx].getMinHeight());

                //Position again
                img.setX(oldCenterX - img.getWidth() / 2);
                img.setOrigin(Align.center);

                //Correct y
                y = y + reelHeight + (oldOriginY - img.getOriginY());
                if (--remainingStops == 0) {
                    // deltaY is applied to all images on the next act, with no further movement
                    // after that.
                    deltaY = startY - y - img.getOriginY();
                    reelStatusChange(false);
                }
            }
            img.setY(y);
        }
    }

    public void spin(int stops, int velocity, byte[] ids) {
        this.expectedIds = ids;
        this.remainingStops = stops;
        if (stops > 0) reelStatusChange(true);
        this.velocity = velocity;
    }

    public void reelStatusChange(boolean spinning) {

    }


}
