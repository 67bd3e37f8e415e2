/*
 * Shooter ball that loops every cell of the first row of a sheet cut into 80x80 cells. It is drawn
 * at full cell size and rotates and scales about its centre. The frame time is 0.06 s and the
 * clock advances only while the ball is drawn.
 */
package com.dorroto.candy.blast.legend.actors.shooter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Animation.PlayMode;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.assets.TextureCache;
import com.dorroto.candy.blast.legend.actors.ball.BallGroup;

public final class BombBall extends BallGroup {
	
    private float stateTime = 0;
    private TextureRegion[] frames = null;
    private Animation<TextureRegion> animation;
    
    public BombBall() {
		super();
		// Only row 0 of the split is kept. Every cell in that row becomes a frame, and the row's
		// length sets the loop length.
		this.frames = TextureCache.getInstance().getRegion("zadan-xuliezhen").split(80, 80)[0];		
		animation = new Animation<TextureRegion>(0.06f, this.frames);
		animation.setPlayMode(PlayMode.LOOP);
		this.setSize(frames[0].getRegionWidth(), frames[0].getRegionHeight());
		this.setOrigin(Align.center);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		
		stateTime += Gdx.graphics.getDeltaTime();
		batch.draw(animation.getKeyFrame(stateTime), 
				getX(), getY(),
				getOriginX(), getOriginY(),
				getWidth(), getHeight(), 
				getScaleX(), getScaleY(), 
				getRotation());
	}
}
