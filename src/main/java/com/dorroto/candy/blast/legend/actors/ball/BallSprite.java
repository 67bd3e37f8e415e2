/*
 * Draws one ball image at a fixed 54 by 54 size, scaled and rotated about its centre, with the
 * atlas region chosen from the ball's level. The actor's colour is drawn tinted by the parent
 * alpha.
 */
package com.dorroto.candy.blast.legend.actors.ball;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.assets.TextureCache;

public final class BallSprite extends Actor {
	private TextureCache atlas;
	private int level;
	private TextureRegion texture;

	public BallSprite(int level) {
		this.atlas = TextureCache.getInstance();
		this.level = level;
		setLevel(level);
		setSize(54, 54);
		setOrigin(Align.center);
		atlas.getRegion("touying");
	}

	public final int getLevel() {
		return level;
	}

	public final void setLevel(int level) {
		this.level = level;

		// Only levels up to 4 choose a region ("b" plus the level). A higher level changes only
		// the stored number and leaves the current region in place.
		if (level <= 4) {
			this.texture = atlas.getRegion("b" + level);
		}
	}

	@Override
	public final void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		Color color = getColor();
		// Alpha is multiplied by parentAlpha, so fading any ancestor group also fades the ball.
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		batch.draw(texture, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(),
				getRotation());
	}
}
