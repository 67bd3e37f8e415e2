/*
 * Builds a full-screen modal shop with four gem packs stacked in rows on a background panel. Each
 * row shows a gem icon, an amount and a buy button labelled with a price. The constructor lays the
 * rows out from the top down, passing each row's bottom to the next row's placement, and the close
 * button calls hide. show and hide report shop events to Platform.handler, and hide then runs the
 * listener set through setCloseListener. drawOverlay shades the whole stage, margins included,
 * behind the panel.
 */
package com.dorroto.candy.blast.legend.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.GameConfig;
import com.mivinia.common.Platform;
import com.mivinia.common.Utils;
import com.mivinia.common.assets.FontCache;
import com.mivinia.common.assets.TextureCache;
import com.mivinia.common.callback.Callback;
import com.mivinia.common.input.ButtonCallback;
import com.mivinia.common.widget.AdIdProvider;
import com.mivinia.common.widget.GameStage;
import com.mivinia.common.widget.IconAdView;
import com.mivinia.common.widget.ModalGroup;

public final class GemShopPanel extends ModalGroup
{
    /**
     * Prices in cents, paired by index with gemAmounts; row i reads index i - 1, so the loop below
     * needs at least four entries in both arrays.
     */
    private static int[] prices = new int[] { 99, 199, 499, 999 };
    private static int[] gemAmounts = new int[] { 110, 350, 650, 1500 };
    /**
     * Stays null until setCloseListener is called; hide runs it after the shop closes.
     */
    private Callback closeListener;
    private TextureCache assets = TextureCache.getInstance();

    private TextureRegion shadowRegion = assets.getRegion("shadowbg");

    public GemShopPanel()
    {
        setSize(GameConfig.width, GameConfig.height);
        setOrigin(Align.center);

        final GemShopPanel panel = this;

        Image shangdianDiImage = Utils.getImage("shangdian-di");
        shangdianDiImage.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(shangdianDiImage);

        Image shopZiImage = Utils.getImage("shop-zi");
        shopZiImage.setPosition(getWidth() / 2, shangdianDiImage.getTop() - 40, Align.top);
        addActor(shopZiImage);

        // The loop subtracts the 32 added here, so the first row's top sits 100 below the title's
        // bottom; a title bottom at 900 gives a first row top at 800.
        float previousY = shopZiImage.getY() - 100 + 32;

        for (int i = 1; i <= 4; i++)
        {
            Group shangpinDiGroup = new Group();
            // With transform off, the row draws its children as a plain offset from its position,
            // and its own scale and rotation are not applied.
            shangpinDiGroup.setTransform(false);

            Image shangpinDiImage = Utils.getImage("shangpin-di");
            shangpinDiImage.setPosition(0, 0);
            shangpinDiGroup.addActor(shangpinDiImage);

            shangpinDiGroup.setSize(shangpinDiImage.getWidth(), shangpinDiImage.getHeight());
            shangpinDiGroup.setOrigin(Align.center);
            // Each row is top-aligned 32 below the previous row's bottom, which leaves a 32-unit
            // gap between rows.
            shangpinDiGroup.setPosition(getWidth() / 2, previousY - 32, Align.top);
            addActor(shangpinDiGroup);

            Image zuanshiImage = Utils.getImage("zuanshi-" + i);
            zuanshiImage.setScale(0.8f);
            zuanshiImage.setPosition(10, shangpinDiGroup.getHeight() / 2, Align.left);
            shangpinDiGroup.addActor(zuanshiImage);

            Label label = new Label("99999", new Label.LabelStyle(FontCache.getInstance().getFont("fnt/shuzi-ziti.fnt")
                , Color.WHITE));
            label.setPosition(zuanshiImage.getRight() + 10, zuanshiImage.getY(Align.center), Align.left);
            label.setAlignment(Align.center);
            label.setText("x " + gemAmounts[i - 1]);
            shangpinDiGroup.addActor(label);

            IconAdView buyView = new IconAdView("goumai-anniu", "buyBtn");
            // The button's right edge sits 30 units inside the row, vertically centred on the gem
            // icon.
            buyView.setPosition(shangpinDiGroup.getWidth() - 30, zuanshiImage.getY(Align.center), Align.right);
            shangpinDiGroup.addActor(buyView);

            // Dividing the cents by a float gives dollars, so 99 shows as $0.99 and 999 as $9.99.
            Label priceLabel = new Label("$" + prices[i - 1] / 100f, new Label.LabelStyle(FontCache.getInstance()
                    .getFont("fnt/shuzi-ziti.fnt"), Color.WHITE));
            priceLabel.setAlignment(Align.center);
            priceLabel.setFontScale(0.8f);
            priceLabel.setPosition(buyView.getWidth() / 2, buyView.getHeight() / 2, Align.center);
            // Not touchable, so taps on the price fall through to the buy button under it.
            priceLabel.setTouchable(Touchable.disabled);
            buyView.addActor(priceLabel);

            buyView.setTapListener(new ButtonCallback()
            {
                @Override
                public void onClick(AdIdProvider provider)
                {
                }
            });

            // This row's bottom becomes the reference for placing the next row.
            previousY = shangpinDiGroup.getY();
        }

        IconAdView closeBtnImage = new IconAdView("guanbi-anniu", "closeBtn");
        // Pins the close button's top-right corner to the background's top-right corner.
        closeBtnImage.setPosition(shangdianDiImage.getRight(), shangdianDiImage.getTop(), Align.topRight);
        addActor(closeBtnImage);

        closeBtnImage.setTapListener(new ButtonCallback()
        {
            @Override
            public void onClick(AdIdProvider provider)
            {
                panel.hide();
            }
        });

    }

    @Override
    public void show()
    {
        super.show();
        // Opening and opened are both reported at once, right after the base show.
        Platform.handler.onShopOpening();
        Platform.handler.onShopOpened();
    }

    @Override
    public void hide()
    {
        super.hide();
        Platform.handler.onShopClosed();
        // Runs after onShopClosed, and only when a listener was set.
        if (closeListener != null)
            closeListener.onDone();
    }

    public void setCloseListener(Callback listener)
    {
        this.closeListener = listener;
    }

    @Override
    protected void drawOverlay(Batch batch, float parentAlpha)
    {
        super.drawOverlay(batch, parentAlpha);

        Color color = getColor();
        // Multiplying in parentAlpha makes the shadow fade along with the panel.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        GameStage s = (GameStage)getStage();
        // Starting at the negative margins and spanning the full stage size lets the shadow cover
        // the area outside the game rectangle too; the cast requires the panel to be on a
        // GameStage.
        batch.draw(shadowRegion, -s.getLeftMargin(), -s.getBottomMargin(), s.getFullWidth(), s.getFullHeight());
    }
}
