package com.dorroto.candy.blast.legend.actors;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.MainGame;
import com.mivinia.common.Utils;
import com.mivinia.common.assets.FontCache;
import com.mivinia.common.input.ButtonCallback;
import com.mivinia.common.widget.AdIdProvider;
import com.mivinia.common.widget.IconAdView;
import com.dorroto.candy.blast.legend.sound.SoundPaths;

/**
 * The coin icon and the preferences' "coins" count, with a shop button after them (when asked
 * for) that opens the given shop panel. Its size covers all of them, so callers can align it.
 */
public final class CoinCounter extends Group {
	private Preferences prefs = MainGame.instance.getPreferences();
	private Label countLabel;

	public CoinCounter(final GemShopPanel shop, boolean withShopButton) {
		Image icon = Utils.getImage("zuanshi");
		addActor(icon);
		// The placeholder fixes the label's box, so the layout does not move as the count changes.
		countLabel = new Label("99999", new Label.LabelStyle(FontCache.getInstance().getFont("fnt/shuzi-ziti.fnt"), Color.WHITE));
		countLabel.setPosition(icon.getRight() + 10, icon.getY(Align.center), Align.left);
		addActor(countLabel);
		float width = countLabel.getRight();
		if (withShopButton) {
			IconAdView shopButton = new IconAdView("shop-anniu", "shopBtn", SoundPaths.button);
			shopButton.setPosition(width + 10, icon.getY(Align.center), Align.left);
			shopButton.setTapListener(new ButtonCallback() {
				@Override
				public void onClick(AdIdProvider button) {
					shop.show();
				}
			});
			addActor(shopButton);
			width = shopButton.getRight();
		}
		setSize(width, icon.getHeight());
		updateCount();
	}

	public void updateCount() {
		countLabel.setText("" + prefs.getInteger("coins", 0));
	}
}
