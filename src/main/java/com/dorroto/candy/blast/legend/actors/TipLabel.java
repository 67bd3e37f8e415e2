/*
 * Shows a short centred message over a background box on a given group, then fades it out and
 * removes it; showTip is the only way to create one.
 */
package com.dorroto.candy.blast.legend.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.GameConfig;
import com.mivinia.common.assets.FontCache;
import com.mivinia.common.assets.TextureCache;

public final class TipLabel extends Label
{
    private boolean showBackground = true;
    private TextureRegion backgroundRegion = TextureCache.getInstance().getRegion("tishidi");

    private TipLabel(boolean showBackground)
    {
        super("", new Label.LabelStyle(FontCache.getInstance().getFont("fnt/tongyongzi.fnt"), Color.WHITE));
        // The label takes the background's size, so the centred text sits inside the box.
        setSize(backgroundRegion.getRegionWidth(), backgroundRegion.getRegionHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        // The background is drawn before the text, so the text lies on top of it.
        if (showBackground)
            batch.draw(backgroundRegion, getX(), getY(), getWidth(), getHeight());

        super.draw(batch, parentAlpha);
    }

    public static void showTip(String tip, Group group)
    {
        TipLabel label = new TipLabel(true);
        label.setText(tip);
        label.setAlignment(Align.center);
        label.setFontScale(0.7f);
        label.setPosition(GameConfig.width / 2, GameConfig.height / 2, Align.center);
        group.addActor(label);

        // Waits 1 second, fades to zero alpha over 1 second, then removes itself from the group,
        // about 2 seconds in all.
        label.addAction(Actions.delay(1, Actions.sequence(Actions.alpha(0, 1), Actions.removeActor())));
    }
}
