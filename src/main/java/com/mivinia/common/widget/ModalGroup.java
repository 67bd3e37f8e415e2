package com.mivinia.common.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class ModalGroup extends Group {
    public ModalGroup() {
        // show() raises it again, so a dialog added earlier comes back above its siblings.
        this.setZIndex(Integer.MAX_VALUE);
        this.hide();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        this.drawOverlay(batch, parentAlpha);
        super.draw(batch, parentAlpha);
    }

    /**
     * Hook that draws before the children.
     */
    protected void drawOverlay(Batch batch, float parentAlpha) {
    }

    /**
     * While it shows and takes touches, a point that misses every child resolves to the group
     * itself, so touches stop here and never reach actors behind it.
     */
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        Actor actor = super.hit(x, y, touchable);
        return actor != null || !isVisible() || touchable && getTouchable() == Touchable.disabled?actor:this;
    }

    protected void show() {
        this.setZIndex(Integer.MAX_VALUE);
        this.setVisible(true);
    }

    protected void hide() {
        this.setVisible(false);
    }
}
