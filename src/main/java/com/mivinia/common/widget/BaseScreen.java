/*
 * Base for screens whose render clears the colour buffer to opaque black each frame before
 * subclasses draw.
 */
package com.mivinia.common.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;

public abstract class BaseScreen extends ScreenAdapter {
    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }
}
