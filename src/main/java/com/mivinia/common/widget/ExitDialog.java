/*
 * Builds the back-key exit screen over a black background: a title image at the top, a row of
 * exit, more and cancel buttons near the bottom, and, when AdManager has a full ad ready, an
 * enlarged ad image between them. Taps are dispatched by the id each IconAdView carries, so any id
 * other than the three button ids is treated as an ad name. Exiting resets the texture cache and
 * disposes fonts and sounds before ending the app.
 */
package com.mivinia.common.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.GameConfig;
import com.mivinia.common.MainGame;
import com.mivinia.common.Utils;
import com.mivinia.common.ad.AdManager;
import com.mivinia.common.ad.AdType;
import com.mivinia.common.assets.FontCache;
import com.mivinia.common.assets.SoundManager;
import com.mivinia.common.assets.TextureCache;
import com.mivinia.common.callback.Callback;
import com.mivinia.common.input.ButtonCallback;

public final class ExitDialog extends ModalGroup implements ButtonCallback {
    Callback exitCallback;
    Callback cancelCallback;

    public ExitDialog() {
        this.setSize(GameConfig.width, GameConfig.height);
        this.setOrigin(Align.center);
        this.addActor(Utils.createColorRect(this.getWidth(), this.getHeight(), Color.BLACK));
        Image exit = Utils.getImage("images/exit.png");
        exit.setPosition(this.getWidth() / 2.0F, this.getHeight(), Align.top);
        this.addActor(exit);
        IconAdView more = new IconAdView("images/more-anniu.png", "more");
        more.setPosition(this.getWidth() / 2.0F, 15.0F, Align.bottom);
        more.setTapListener(this);
        this.addActor(more);
        IconAdView exitBtn = new IconAdView("images/yes-anniu.png", "exit");
        // Align.left anchors the left edge while y is the more button's vertical center, so the
        // three buttons sit in one row with 30-unit gaps, exit wholly left of more and cancel to
        // its right.
        exitBtn.setPosition(more.getX() - exitBtn.getWidth() - 30.0F, more.getY() + more.getHeight() / 2.0F, Align.left);
        exitBtn.setTapListener(this);
        this.addActor(exitBtn);
        IconAdView cancel = new IconAdView("images/cancel-anniu.png", "cancel");
        cancel.setPosition(more.getX() + more.getWidth() + 30.0F, more.getY() + more.getHeight() / 2.0F, Align.left);
        cancel.setTapListener(this);
        this.addActor(cancel);
        String adName = AdManager.pickAd(MainGame.instance.getAdList(), true);
        if(AdManager.isAdReady(adName, AdType.fullAd)) {
            IconAdView adIcon = new IconAdView(AdManager.getAdImage(adName), adName);
            adIcon.setOrigin(Align.bottom);
            adIcon.setTapListener(this);
            // Orientation 1 scales the ad to the dialog width less 80 units; otherwise the ad
            // fills the height left between the buttons and the title, e.g. a 480-high dialog,
            // 100-high title and 60-high button at y 15 leave 480-100-60-15-10 = 295 units.
            if(GameConfig.orientation == 1) {
                adIcon.setScale((this.getWidth() - 80.0F) / adIcon.getWidth());
                adIcon.setPosition(this.getWidth() / 2.0F, more.getY() + more.getHeight() + 25.0F, Align.bottom);
            } else {
                adIcon.setScale((this.getHeight() - exit.getHeight() - more.getHeight() - more.getY() - 10.0F) / adIcon.getHeight());
                adIcon.setPosition(this.getWidth() / 2.0F, more.getY() + more.getHeight() + 10.0F, Align.bottom);
            }

            this.addActor(adIcon);
        }
    }

    @Override
    public final void show() {
        super.show();
        MainGame.instance.hideBanner();
    }

    @Override
    public final void hide() {
        super.hide();
        // Also runs when GameStage hides the dialog on a second back press; during the ModalGroup
        // constructor the callback is still null.
        if(this.cancelCallback != null) {
            this.cancelCallback.onDone();
        }

    }

    @Override
    public final void onClick(AdIdProvider button) {
        if("cancel".equals(button.getAdId())) {
            this.hide();
        } else if("exit".equals(button.getAdId())) {
            if(this.exitCallback != null) {
                this.exitCallback.onDone();
            }

            // The exit callback runs before the caches are torn down, so it can still use sounds
            // and fonts.
            TextureCache.reset();
            FontCache.getInstance().disposeAll();
            SoundManager.getInstance().disposeAll();
            Gdx.app.exit();
        } else if("more".equals(button.getAdId())) {
            MainGame.instance.moreGames();
        } else {
            AdManager.trackClick(button.getAdId() + AdManager.getClickSuffix(button.getAdId()), AdType.fullAd, "exit");
            MainGame.instance.openStorePage(button.getAdId());
        }

    }
}
