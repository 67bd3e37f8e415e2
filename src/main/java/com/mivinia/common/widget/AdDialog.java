/*
 * Shows one full-screen ad image with a close button in its top-left corner, as a modal group that
 * starts hidden until show. Tapping the ad records a click and opens the store page for the ad's
 * id; either tap hides the dialog, which runs the close callback and removes the dialog from its
 * parent.
 */
package com.mivinia.common.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.mivinia.common.MainGame;
import com.mivinia.common.ad.AdManager;
import com.mivinia.common.ad.AdType;
import com.mivinia.common.callback.Callback;
import com.mivinia.common.input.ButtonCallback;

public final class AdDialog extends ModalGroup implements ButtonCallback {
    private IconAdView closeButton;
    private IconAdView adButton;
    private String placement = "";
    private TextureRegion adRegion;
    Callback closeCallback;

    public AdDialog(Stage stage, String page, String adName) {
        this.placement = page;
        this.adRegion = AdManager.getAdImage(adName);
        // Without an ad image only the close button is added, and adButton stays null.
        if(this.adRegion != null) {
            this.adButton = new IconAdView(this.adRegion, adName);
            this.adButton.setPosition(0.0F, 0.0F);
            this.adButton.setTapListener(this);
            this.adButton.setSize(stage.getWidth(), stage.getHeight());
            this.addActor(this.adButton);
        }

        this.closeButton = new IconAdView(AdManager.loadRegion("images/adclose.png"), "adclose");
        this.closeButton.setPosition(0.0F, stage.getHeight() - this.closeButton.getHeight());
        this.closeButton.setTapListener(this);
        this.addActor(this.closeButton);
    }

    @Override
    public final void show() {
        super.show();
    }

    @Override
    public final void hide() {
        super.hide();
        // The ModalGroup constructor already calls this hide before closeCallback is assigned, so
        // the callback fires only on later hides.
        if(this.closeCallback != null) {
            this.closeCallback.onDone();
        }

        this.remove();
    }

    @Override
    protected final void drawOverlay(Batch batch, float parentAlpha) {
        super.drawOverlay(batch, parentAlpha);
    }

    @Override
    public final void onClick(AdIdProvider button) {
        if(button == this.closeButton) {
            this.hide();
        }

        if(button == this.adButton) {
            // The recorded name is the ad id plus the suffix AdManager returns for it; placement
            // is the page passed to the constructor.
            AdManager.trackClick(button.getAdId() + AdManager.getClickSuffix(button.getAdId()), AdType.fullAd, placement);
            MainGame.instance.openStorePage(button.getAdId());
            this.hide();
        }

    }
}
