package com.dorroto.candy.blast.legend.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

public final class ProgressBarActor extends Actor
{
    private Texture texture;
    private int regionX;
    private int regionY;
    private int regionWidth;
    private int regionHeight;

    private int w;
    private int h;

    private int p;
    private int t;
    private int targetP;
    private int maxH;

    private int drawW;
    private int drawH;

    private float scaleX;
    private float scaleY;

    public ProgressBarActor(TextureRegion region)
    {
        texture = region.getTexture();
        this.regionX = region.getRegionX();
        this.regionY = region.getRegionY();
        this.regionWidth = region.getRegionWidth();
        this.regionHeight = region.getRegionHeight();

        w = regionWidth;
        h = regionHeight;

        p = 0;
        t = 0;
        targetP = 100;

        maxH = 100;

        drawW = w;
        drawH = h;

        // Both scales are 1 as built, since drawW/drawH start equal to w/h.
        scaleX = (float)drawW / w;
        scaleY = (float)drawH / h;

        setSize(w, h);
        setOrigin(Align.center);
    }

    public void setTarget(int target, int maxV)
    {
        // the start is always reset to 0; only the end value is taken
        this.p = 0;
        // maxV acts as a percentage of the region's width, so setTarget(x, 50) shows half the bar.
        this.targetP = maxV;
    }

    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        super.draw(batch, parentAlpha);

        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        // The width is the |p - targetP| percent of the region width. For example, p = 0, targetP
        // = 50 and regionWidth = 200 give w = 100. With t = 0 and maxH = 100 the height stays full.
        w = (int)((float)(Math.abs(p - targetP)) / 100 * regionWidth);
        h = (int)((float)(Math.abs(t - maxH)) / 100 * regionHeight);

        // After setTarget, p is always 0, so the source x is the region's own x.
        int srcX = regionX + (int)((float)p / 100 * regionX);
        int srcY = regionY + (int)((float)t / 100 * regionY);

        drawW = (int)(scaleX * w);
        drawH = (int)(scaleY * h);

        // This draws the source rectangle (srcX, srcY, w, h) at the actor's position and size, with
        // no rotation and no flip.
        batch.draw(texture, getX(), getY(), getOriginX(), getOriginY(), drawW, drawH, 1, 1, 0, srcX, srcY, w, h, false,
            false);
    }
}
