/*
 * Shows a full-screen load image on a white background; on iOS it shows a different logo instead,
 * centred 30 px above the middle. The image fades in over 0.5 s and holds for 1.5 s, then the
 * screen replaces itself with a new MenuScreen. The texture is created here rather than taken from
 * the cache, so dispose() frees it along with the stage, and hide() defers that disposal.
 */
package com.dorroto.candy.blast.legend.gameplay;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.MainGame;
import com.mivinia.common.GameConfig;
import com.mivinia.common.assets.TextureCache;
import com.mivinia.common.widget.BaseScreen;
import com.mivinia.common.widget.GameStage;

public final class SplashScreen extends BaseScreen {


    private Stage stage;

    private Image logo;

    public SplashScreen() {
        this.stage = new GameStage();


        Texture t;
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            FileHandle file = TextureCache.getInstance().resolveFile("kuyou-logo.png");
            t = new Texture(file);
            TextureRegion region = new TextureRegion(t);
            this.logo = new Image(region);
            this.logo.setPosition(GameConfig.width / 2, GameConfig.height / 2 + 30, Align.center);
        } else {
            FileHandle file = TextureCache.getInstance().resolveFile("images/gameload.png");
            t = new Texture(file);
            TextureRegion region = new TextureRegion(t);
            this.logo = new Image(region);
            this.logo.setPosition(0, 0);
        }
        this.stage.addActor(this.logo);
    }

    @Override
    public void show() {
        super.show();
        MainGame.instance.hideBanner();
        MainGame.instance.showBanner();
        // Alpha starts at zero so the fade-in animates from fully invisible.
        this.logo.getColor().a = 0f;
        this.logo.addAction(Actions.sequence(
                Actions.fadeIn(0.5f),
                Actions.delay(1.5f),
                new Action() {
                    // Runs once after the delay, and returning true ends the action. MenuScreen's
                    // heavy constructor therefore runs inside this stage's act call.
                    @Override
                    public boolean act(float delta) {
                        MainGame.instance.setScreen(new MenuScreen());
                        return true;
                    }
                }
        ));
    }

    /**
     * The splash is never shown again once the menu replaces it: its stage and logo are freed after
     * this frame, which still draws them.
     */
    @Override
    public void hide() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        });
    }

    @Override
    public void dispose() {
        // The cast below holds because the constructor built the logo from a TextureRegion; its
        // texture was created with new Texture, so it is freed here.
        this.stage.dispose();
        ((TextureRegionDrawable) this.logo.getDrawable()).getRegion().getTexture().dispose();
    }

    @Override
    public void render(float delta) {
        // Clears to white every frame; unlike MenuScreen, this render does not call super.render.
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        this.stage.act();
        this.stage.draw();
    }
}
