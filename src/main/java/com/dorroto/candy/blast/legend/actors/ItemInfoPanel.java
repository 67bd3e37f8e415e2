/*
 * Shows a modal panel for one tool, chosen by name, with a description and three rows that offer
 * 1, 3 or 9 of that tool for coins. The constructor maps the name to an index, and that index
 * picks the description text and the cost row. Rows are laid out from the top down, each placed
 * from the previous row's bottom. A buy tap reads the coins stored in the game's Preferences. If
 * they cover the price, it deducts them, adds the quantity to a counter for that tool, and flushes
 * both. hide runs the optional close listener, and drawOverlay shades the whole stage behind the
 * panel.
 */
package com.dorroto.candy.blast.legend.actors;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.GameConfig;
import com.mivinia.common.MainGame;
import com.mivinia.common.Utils;
import com.mivinia.common.assets.FontCache;
import com.mivinia.common.assets.TextureCache;
import com.mivinia.common.callback.Callback;
import com.mivinia.common.input.ButtonCallback;
import com.mivinia.common.widget.AdIdProvider;
import com.mivinia.common.widget.GameStage;
import com.mivinia.common.widget.IconAdView;
import com.mivinia.common.widget.ModalGroup;

import java.util.HashMap;

public final class ItemInfoPanel extends ModalGroup
{
    /**
     * One cost row per tool index from indexByName, with one column per entry of quantities; row 0
     * prices 1, 3 and 9 of a tool at 80, 240 and 720 coins.
     */
    private static int[][] costs = new int[][] { { 80, 240, 720 }, { 80, 240, 720 }, { 80, 240, 720 }, { 80, 240, 720 },
        { 80, 240, 720 }, { 80, 240, 720 }, { 80, 240, 720 }, { 80, 240, 720 } };

    private static int[] quantities = new int[] { 1, 3, 9 };

    /**
     * Uses the same tool index as costs.
     */
    private static String[] descriptions = new String[] {
        "Use this skills allows\nthe candy to stop\nmoving for 5 seconds!",
        "Use this skills allows\nthe candy to stop\nmoving for 5 seconds!",
        "Use this skills allows\nthe candy to stop\nmoving for 5 seconds!",
        "Use this skills allows\nthe candy to stop\nmoving for 5 seconds!",
        "Use this skills allows\nthe candy to stop\nmoving for 5 seconds!",
        "Use this skills allows\nthe candy to stop\nmoving for 5 seconds!",
        "Use this skills allows\nthe candy to stop\nmoving for 5 seconds!",
        "Use this skills allows\nthe candy to stop\nmoving for 5 seconds!" };

    private Callback closeListener;
    private TextureCache assets = TextureCache.getInstance();

    /**
     * Maps each tool name to its row in costs and descriptions; it is filled in the constructor,
     * so each panel builds its own copy.
     */
    private HashMap<String, Integer> indexByName = new HashMap<String, Integer>();
    private int selectedIndex = 0;
    private TextureRegion shadowRegion = assets.getRegion("shadowbg");

    public ItemInfoPanel(String name)
    {
        indexByName.put("arrow", 0);
        indexByName.put("rainbowball", 1);
        indexByName.put("fireball", 2);
        indexByName.put("bomb", 3);
        indexByName.put("back", 4);
        indexByName.put("slow", 5);
        indexByName.put("stop", 6);
        indexByName.put("uniqueskills", 7);

        // A name missing from the map makes get return null, and unboxing that into the int throws
        // a NullPointerException.
        selectedIndex = indexByName.get(name);

        setSize(GameConfig.width, GameConfig.height);
        setOrigin(Align.center);

        final ItemInfoPanel panel = this;

        Image shangdianDiImage = Utils.getImage("shangdian-di");
        shangdianDiImage.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(shangdianDiImage);

        Image propsZiImage = Utils.getImage("props-zi");
        propsZiImage.setPosition(getWidth() / 2, shangdianDiImage.getTop() - 40, Align.top);
        addActor(propsZiImage);

        Label descLabel = new Label("99999", new Label.LabelStyle(FontCache.getInstance().getFont("fnt/daojujieshao-zi.fnt")
                , Color.WHITE));
        // Top-aligned 140 below the title's bottom; the newlines in the description make the label
        // several lines tall.
        descLabel.setPosition(getWidth() / 2, propsZiImage.getY() - 140, Align.top);
        descLabel.setAlignment(Align.center);
        descLabel.setText(descriptions[selectedIndex]);
        addActor(descLabel);

        // The first row's top lands 240 below the title's bottom, below the description, and each
        // later row sits 32 below the one before it.
        float previousY = 32 + (propsZiImage.getY() - 240);

        for (int i = 1; i <= 3; i++)
        {
            Group shangpinDiGroup = new Group();
            shangpinDiGroup.setTransform(false);

            Image shangpinDiImage = Utils.getImage("shangpin-di");
            shangpinDiImage.setPosition(0, 0);
            shangpinDiGroup.addActor(shangpinDiImage);

            shangpinDiGroup.setSize(shangpinDiImage.getWidth(), shangpinDiImage.getHeight());
            shangpinDiGroup.setOrigin(Align.center);
            shangpinDiGroup.setPosition(getWidth() / 2, previousY - 32, Align.top);
            addActor(shangpinDiGroup);

            // The tool name is also the image name, and the same name keys the stored counter in
            // the buy listener.
            Image itemImage = Utils.getImage(name);
            itemImage.setScale(0.8f);
            itemImage.setPosition(10, shangpinDiGroup.getHeight() / 2, Align.left);
            shangpinDiGroup.addActor(itemImage);

            Label label = new Label("99999", new Label.LabelStyle(FontCache.getInstance().getFont("fnt/shuzi-ziti.fnt")
                , Color.WHITE));
            label.setPosition(itemImage.getRight(), itemImage.getY(Align.center), Align.left);
            label.setAlignment(Align.center);
            label.setText("x " + quantities[i - 1]);
            shangpinDiGroup.addActor(label);

            IconAdView buyView = new IconAdView("goumai-anniu", "buyBtn");
            buyView.setPosition(shangpinDiGroup.getWidth() - 30, itemImage.getY(Align.center), Align.right);
            shangpinDiGroup.addActor(buyView);

            Image zuanshiImage = Utils.getImage("zuanshi");
            // Unlike setScale, setSize changes the width that getRight reports, so the price label
            // below starts 10 units after the halved icon.
            zuanshiImage.setSize(zuanshiImage.getWidth() * 0.5f, zuanshiImage.getHeight() * 0.5f);
            zuanshiImage.setOrigin(Align.center);
            zuanshiImage.setPosition(30, buyView.getHeight() / 2, Align.left);
            // Not touchable, so taps on the icon reach the buy button.
            zuanshiImage.setTouchable(Touchable.disabled);
            buyView.addActor(zuanshiImage);

            // The price comes from the selected tool's cost row, at this row's column.
            Label priceLabel = new Label("" + costs[selectedIndex][i - 1], new Label.LabelStyle(FontCache.getInstance()
                .getFont("fnt/shuzi-ziti.fnt"), Color.WHITE));
            priceLabel.setAlignment(Align.left);
            priceLabel.setFontScale(0.8f);
            priceLabel.setPosition(zuanshiImage.getRight() + 10, buyView.getHeight() / 2, Align.left);
            priceLabel.setTouchable(Touchable.disabled);
            buyView.addActor(priceLabel);

            // A final copy of the loop index for the listener, which uses it to pick this row's
            // column in costs and quantities.
            final int row = i - 1;
            buyView.setTapListener(new ButtonCallback()
            {
                @Override
                public void onClick(AdIdProvider provider)
                {
                    // Coins that cover the row's price buy its quantity of this tool.
                    Preferences prefs = MainGame.instance.getPreferences();
                    // Missing coins read as 0, so with no stored balance every price check fails.
                    int coins = prefs.getInteger("coins", 0);
                    // Example: with 300 coins on row 1 of a fireball panel, 300 >= 240, so coins
                    // drop to 60, tools_fireball grows by 3, and flush writes both values; below
                    // the price nothing is changed.
                    if (coins >= costs[selectedIndex][row])
                        prefs.putInteger("coins", coins - costs[selectedIndex][row])
                            .putInteger("tools_" + name, prefs.getInteger("tools_" + name, 0) + quantities[row]).flush();
                }
            });

            // This row's bottom becomes the reference for placing the next row.
            previousY = shangpinDiGroup.getY();
        }

        IconAdView closeBtnImage = new IconAdView("guanbi-anniu", "closeBtn");
        closeBtnImage.setPosition(shangdianDiImage.getRight(), shangdianDiImage.getTop(), Align.topRight);
        addActor(closeBtnImage);

        closeBtnImage.setTapListener(new ButtonCallback()
        {
            @Override
            public void onClick(AdIdProvider provider)
            {
                // Closing goes through hide, so the close listener runs.
                panel.hide();
            }
        });

    }

    @Override
    public void show()
    {
        super.show();
    }

    @Override
    public void hide()
    {
        super.hide();
        // Runs only when a listener was set; this panel sends no platform events.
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
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        GameStage s = (GameStage)getStage();
        // Covers the stage including its margins; the cast requires the panel to be on a
        // GameStage.
        batch.draw(shadowRegion, -s.getLeftMargin(), -s.getBottomMargin(), s.getFullWidth(), s.getFullHeight());
    }
}
