/*
 * Serves as the game's base stage: it can letterbox the world to keep its aspect ratio, shows
 * full-screen ads through AdDialog, and turns the Escape and Back keys into closing an ad,
 * toggling an ExitDialog or calling onBackPressed. Full ads pass buyer, platform-ad and preference
 * checks before showAdNow, and the caller's callback runs once the ad closes or is skipped.
 * Overlay images are drawn behind everything, and the margin getters report how much world lies in
 * the letterbox bars. prepareExit must run before the back key can open the exit dialog.
 */
package com.mivinia.common.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.mivinia.common.GameConfig;
import com.mivinia.common.MainGame;
import com.mivinia.common.Utils;
import com.mivinia.common.ad.AdManager;
import com.mivinia.common.ad.AdType;
import com.mivinia.common.assets.TextureCache;
import com.mivinia.common.callback.Callback;

import java.util.ArrayList;

public class GameStage extends Stage {
    private boolean exitReady = false;
    private ExitDialog exitDialog;
    private AdDialog adDialog;
    private Callback exitCallback;
    private Callback cancelCallback;
    private float offsetX;
    private float offsetY;
    private float aspectRatio;
    /**
     * Drawn by draw() directly with the batch, outside the root group, so the root's scale does
     * not apply to them.
     */
    private ArrayList<Actor> overlayActors = new ArrayList<>();

    public GameStage() {
        super(new ScalingViewport(Scaling.stretch, GameConfig.width, GameConfig.height));
        if (GameConfig.adaptScreen) {
            this.updateViewport();
        }
    }

    // Letterboxes the root group so the world keeps its aspect ratio on the screen.
    private void updateViewport() {
        getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        // Ratio of world aspect to screen aspect; e.g. a 480x800 world on a 1080x1920 screen gives
        // 0.6 x 1920/1080 = 1.067.
        this.aspectRatio = getWidth() / getHeight() * Gdx.graphics.getHeight() / Gdx.graphics.getWidth();
        // At exactly 1.0, or when adaptScreen is off, offsets stay 0 and the root keeps scale 1.
        if(this.aspectRatio < 1.0F) {
            // Screen wider than the world: the root is squeezed horizontally and centered; e.g.
            // ratio 0.8 on a 480-wide world scales it to 384 and shifts it by (1-0.8)x480/2 = 48,
            // leaving 48-unit bars on each side.
            this.offsetX = (1.0F - this.aspectRatio) * getWidth() / 2.0F;
            this.offsetY = 0.0F;
            getRoot().setScale(this.aspectRatio, 1.0F);
            getRoot().setPosition(this.offsetX, 0.0F);

            for (Actor actor : this.overlayActors) {
                actor.setScale(1.0F, 1.0F / this.aspectRatio);
            }
        } else if(this.aspectRatio > 1.0F) {
            this.offsetX = 0.0F;
            // Screen taller: with ratio 1.067 on an 800-high world the root scales by 0.9375 to
            // 750 units and shifts up (1-0.9375)x800/2 = 25.
            this.offsetY = (1.0F - 1.0F / this.aspectRatio) * getHeight() / 2.0F;
            getRoot().setScale(1.0F, 1.0F / this.aspectRatio);
            getRoot().setPosition(0.0F, this.offsetY);

            for (Actor actor : this.overlayActors) {
                actor.setScale(this.aspectRatio, 1.0F);
            }
        }

    }

    public final void showFullAd(final Callback cb, final String page) {
        if(MainGame.instance.isBuyer()) {
            if(cb != null) {
                cb.onDone();
            }

            System.out.println("isBuyer not showFullAd!");
        } else if(MainGame.instance.usePlatformFullAd()) {
            MainGame.instance.showPlatformFullAd("game", cb);
        } else {
            // Inside the Runnable, this would be the Runnable, so the stage is captured here.
            final GameStage parent = this;
            // The 0.3 second delay runs as a stage action, so it only fires while the stage's
            // act() is being called.
            this.addAction(Actions.delay(0.3F, Actions.run(new Runnable() {
                @Override
                public final void run() {
                    // The preference is stored as a string and counts as on when missing.
                    boolean showFullAd = "true".equals(MainGame.instance.getPreferences().getString("showInGameFullAd", "true")) && MainGame.instance.canShowFullAd();
                    if(showFullAd) {
                        parent.showAdNow(cb, page);
                    } else if(cb != null) {
                        cb.onDone();
                    }
                }
            })));
        }
    }

    public final void showAdNow(Callback cb, String page) {
        String adId = AdManager.pickAd(MainGame.instance.getAdList(), true);
        if(AdManager.isAdReady(adId, AdType.fullAd)) {
            MainGame.instance.prepareFullAd();
            MainGame.instance.hideBanner();
            this.adDialog = new AdDialog(this, page, adId);
            // Not called here: AdDialog runs it when the dialog hides, while a skipped ad calls it
            // at once below.
            this.adDialog.closeCallback = cb;
            this.addActor(this.adDialog);
            this.adDialog.show();
        } else if(cb != null) {
            cb.onDone();
        }

    }

    // Both callbacks reach the exit dialog that the back key opens.
    public final void prepareExit(boolean showAd, Callback exit, Callback cancel) {
        this.exitReady = true;
        this.exitCallback = exit;
        this.cancelCallback = cancel;
    }

    public void onBackPressed() {
    }

    public final boolean isAdShowing() {
        return this.adDialog != null && this.adDialog.isVisible();
    }

    @Override
    public boolean keyDown(int keyCode) {
        boolean ret = true;
        // Other keys go to the stage as usual; Escape and Back are always consumed by returning
        // true.
        if(keyCode != Input.Keys.ESCAPE && keyCode != Input.Keys.BACK) {
            ret = super.keyDown(keyCode);
        } else if(this.adDialog != null && this.adDialog.isVisible()) {
            this.adDialog.hide();
        } else if(this.exitReady) {
            if(this.exitDialog != null && this.exitDialog.isVisible()) {
                this.exitDialog.hide();
                this.exitDialog.remove();
            } else {
                // A fresh dialog is built on each open, so it picks whichever ad is ready at that
                // moment.
                this.exitDialog = new ExitDialog();
                this.exitDialog.exitCallback = this.exitCallback;
                this.exitDialog.cancelCallback = this.cancelCallback;
                this.addActor(this.exitDialog);
                this.exitDialog.show();
            }
        } else {
            this.onBackPressed();
        }

        return ret;
    }

    public final float getLeftMargin() {
        // Converts the bar width into root units; e.g. offsetX 48 at scale 0.8 gives 60 world
        // units left of x 0.
        return this.offsetX / getRoot().getScaleX();
    }

    public final float getBottomMargin() {
        return this.offsetY / getRoot().getScaleY();
    }

    public final float getRightEdge() {
        return getWidth() + this.offsetX / getRoot().getScaleX();
    }

    public final float getTopEdge() {
        return getHeight() + this.offsetY / getRoot().getScaleY();
    }

    public final float getFullWidth() {
        return getWidth() + this.offsetX / getRoot().getScaleX() * 2.0F;
    }

    public final float getFullHeight() {
        return getHeight() + this.offsetY / getRoot().getScaleY() * 2.0F;
    }

    @Override
    public void draw() {
        if(this.overlayActors.size() != 0) {
            Batch batch = this.getBatch();
            batch.begin();
            batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);

            for (Actor actor : this.overlayActors) {
                float px = actor.getX();
                float py = actor.getY();
                // Shifts each overlay by how far the root has moved from its letterbox offset,
                // then restores its stored position so the shift never accumulates across frames.
                actor.setPosition(actor.getX() + this.getRoot().getX() - this.offsetX, actor.getY() + this.getRoot().getY() - this.offsetY);
                actor.draw(batch, this.getRoot().getColor().a);
                actor.setPosition(px, py);
            }

            batch.end();
        }

        // Overlays are drawn in their own batch pass before the stage, so they appear behind all
        // actors.
        super.draw();
    }

    public final void addOverlayImage(String name) {
        Image image = Utils.getImage(name);
        this.overlayActors.add(image);
    }

    public final <T extends Actor> ActorBuilder<T> wrapActor(T actor) {
        ActorBuilder<T> builder = new ActorBuilder<>(this);
        builder.setActor(actor);
        return builder;
    }

    public final ActorBuilder<Image> addImageButton(String imageName) {
        ActorBuilder<Image> builder = new ActorBuilder<>(this);
        TextureRegionDrawable drawable = new TextureRegionDrawable(TextureCache.getInstance().getRegion(imageName));
        Image image = new Image(drawable);
        builder.setActor(image);
        return builder;
    }
}
