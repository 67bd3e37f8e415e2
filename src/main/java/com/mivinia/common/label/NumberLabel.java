/*
 * setValue turns an int into a list of regions taken from TextureCache, with the sign first when
 * wanted. It sizes the actor to their summed width and tallest height. draw lays the regions left
 * to right with the actor's tint, scale and rotation.
 */
package com.mivinia.common.label;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.mivinia.common.assets.TextureCache;

/**
 * Draws an int with the digit regions named prefix + digit, sized to what it draws. A rising
 * label (a score pop-up) draws its sign region before the digits.
 */
public class NumberLabel extends Actor {
    private String prefix;
    private TextureRegion sign;
    /**
     * Read only in setValue, so setRising must come before setValue for the sign to appear or go.
     */
    private boolean rising;
    private Array<TextureRegion> parts = new Array<TextureRegion>();

    public NumberLabel(String prefix) {
        this(prefix, null);
    }

    public NumberLabel(String prefix, TextureRegion sign) {
        this.prefix = prefix;
        this.sign = sign;
        // Starts at 0, so the actor has a size before the first real value.
        setValue(0);
    }

    public void setRising(boolean rising) {
        this.rising = rising;
    }

    public void setValue(int value) {
        parts.clear();
        if (rising && sign != null) {
            parts.add(sign);
        }
        // The long cast keeps Integer.MIN_VALUE positive; no minus is drawn, so -45 uses the
        // regions for 4 and 5.
        String digits = String.valueOf(Math.abs((long) value));
        for (int i = 0; i < digits.length(); i++) {
            parts.add(TextureCache.getInstance().getRegion(prefix + digits.charAt(i)));
        }
        float width = 0, height = 0;
        for (TextureRegion part : parts) {
            width += part.getRegionWidth();
            height = Math.max(height, part.getRegionHeight());
        }
        setSize(width, height);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        float offset = 0;
        for (TextureRegion part : parts) {
            // The origin moves back by offset, so every part scales and rotates about the actor's
            // one origin and the digits stay together.
            batch.draw(part, getX() + offset, getY(), getOriginX() - offset, getOriginY(), part.getRegionWidth(), part.getRegionHeight(), getScaleX(), getScaleY(), getRotation());
            offset += part.getRegionWidth();
        }
    }
}
