package com.dorroto.candy.blast.legend.actors;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.mivinia.common.assets.TextureCache;

/**
 * A page dot under the level pages: "doton" for the shown page, "dotoff" for the others.
 */
public final class BallSelector extends Image {
	private TextureRegionDrawable onDrawable = new TextureRegionDrawable(TextureCache.getInstance().getRegion("doton"));
	private TextureRegionDrawable offDrawable = new TextureRegionDrawable(TextureCache.getInstance().getRegion("dotoff"));

	public BallSelector() {
		setSelected(false);
		setSize(getPrefWidth(), getPrefHeight());
	}

	public void setSelected(boolean selected) {
		setDrawable(selected ? onDrawable : offDrawable);
	}
}
