/*
 * Scene2d group that draws one texture region as an ad icon and keeps the ad id it stands for, so
 * tap handlers can read it through AdIdProvider. Its constructors either look up a region by name
 * in TextureCache or take one directly. They then size the actor to that region.
 */
package com.mivinia.common.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.assets.TextureCache;
import com.mivinia.common.input.ButtonCallback;
import com.mivinia.common.input.ClickFeedbackListener;

public final class IconAdView extends Group implements AdIdProvider {
	private TextureRegion region;

	private String adId;

	private String placement;

	public IconAdView(String textureRegionName, String adId) {
		this(TextureCache.getInstance().getRegion(textureRegionName), adId);
	}

	public IconAdView(TextureRegion textureRegion, String adId) {
		this(textureRegion, adId, null);
	}

	public IconAdView(String textureRegionName, String adId, String placement) {
		this(TextureCache.getInstance().getRegion(textureRegionName), adId, placement);
	}

	public IconAdView(TextureRegion textureRegion, String adId, String placement) {
		this.adId = adId;
		this.placement = placement;
		setRegion(textureRegion);
	}

	/**
	 * Sizing to the region and centring the origin makes scale and rotation in draw pivot around
	 * the icon's centre.
	 */
	public void setRegion(TextureRegion textureRegion) {
		this.region = textureRegion;
		setSize(textureRegion.getRegionWidth(), textureRegion.getRegionHeight());
		setOrigin(Align.center);
	}

	@Override
	public String getAdId() {
		return adId;
	}

	public void setTapListener(ButtonCallback listener) {
		// Clearing first keeps a single click listener, so a second call replaces the handler
		// instead of adding another.
		clearListeners();
		addListener(new ClickFeedbackListener(this, listener, placement));
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		final Color col = getColor();
		// Tints with the actor's colour and multiplies its alpha by the parent's, so fading a
		// parent also fades the icon.
		batch.setColor(col.r, col.g, col.b, col.a * parentAlpha);

		batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());

		// Any children are drawn over the icon.
		super.draw(batch, parentAlpha);
	}
}
