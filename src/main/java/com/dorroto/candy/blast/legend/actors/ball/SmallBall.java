/*
 * Draws a small ball sized to its atlas region and places it at one entry of a path table of x, y
 * and rotation. It hides itself when the index falls outside the table. Drawing scales and rotates
 * about the centre and multiplies the actor's alpha by the parent's.
 */
package com.dorroto.candy.blast.legend.actors.ball;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.mivinia.common.assets.TextureCache;

public final class SmallBall extends Actor {
	private int index;
	private TextureCache atlas;
	private TextureRegion texture;

	public SmallBall() {
		atlas =TextureCache.getInstance();
		texture = atlas.getRegion("xiaoyuanqiu");
		setSize(this.texture.getRegionWidth(), this.texture.getRegionHeight());
		setOrigin(Align.center);
	}

	public final void place(int mIndex, Array<Array<Float>> positions) {
		this.index = mIndex;

		// Unlike RollBall, every index from 0 up is shown. For example, index 3 in a 10-entry
		// table is drawn at entry 3, while index 10 hides the ball.
		if ((index < positions.size) && (index >= 0)) {
			setPosition(positions.get(index).get(0), positions.get(index).get(1), Align.center);
			setRotation(positions.get(index).get(2));
			setVisible(true);
		} else {
			setVisible(false);
		}
	}

	public final int getIndex() {
		return index;
	}

	@Override
	public final void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		Color color = getColor();
		// Multiplying by parentAlpha lets a parent's fade carry down to this actor.
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		batch.draw(texture, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(),
				getRotation());
	}
}
