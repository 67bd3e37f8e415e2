/*
 * Draws one texture region at up to two separate centre points, each with its own rotation, set
 * through setPrimary and setSecondary. The actor's own position is not used for these copies, so
 * the points are in the coordinates the batch is drawing in.
 */
package com.dorroto.candy.blast.legend.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.assets.TextureCache;

public final class TwinSpriteActor extends Actor
{
    private TextureCache assets = TextureCache.getInstance();

    private TextureRegion region;

    /**
     * Both coordinates at -1 mark the copy as hidden, which is how it starts; passing -1, -1 to
     * the setter hides it again.
     */
    private float c1x = -1;
    private float c1y = -1;
    private float c1r = 0;

    private float c2x = -1;
    private float c2y = -1;
    private float c2r = 0;

    public TwinSpriteActor()
    {
        region = assets.getRegion("s1");
        setSize(region.getRegionWidth(), region.getRegionHeight());
        setOrigin(Align.center);
    }

    public void setPrimary(float x, float y, float rotation)
    {
        this.c1x = x;
        this.c1y = y;
        this.c1r = rotation;
    }

    public void setSecondary(float x, float y, float rotation)
    {
        this.c2x = x;
        this.c2y = y;
        this.c2r = rotation;
    }

    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        super.draw(batch, parentAlpha);

        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        // A copy is skipped only when x and y are both -1, so (-1, 5) still draws. The region is
        // shifted by half its size so the given point is its centre, and it rotates about the
        // centred origin.
        if (c1x != -1 || c1y != -1)
            batch.draw(region, c1x - getWidth() / 2, c1y - getHeight() / 2, getOriginX(), getOriginY(), getWidth(), getHeight(),
                1, 1, c1r);

        // The second copy follows the same hidden rule and centring as the first, and it is drawn
        // after the first, so it appears on top where they overlap.
        if (c2x != -1 || c2y != -1)
            batch.draw(region, c2x - getWidth() / 2, c2y - getHeight() / 2, getOriginX(), getOriginY(), getWidth(), getHeight(),
                1, 1, c2r);
    }
}
