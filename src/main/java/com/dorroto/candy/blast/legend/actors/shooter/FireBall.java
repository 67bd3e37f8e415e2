/*
 * Shooter ball that loops six frames taken from column 0 of rows 0–5 of a sheet cut into 200x120
 * cells. It is drawn at half the cell size, 100x60, and rotated and scaled about its centre.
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

public final class FireBall extends BallGroup {
	
	private TextureRegion[] frames = new TextureRegion[6];
    private float stateTime = 0;
    private Animation<TextureRegion> animation;
    
    public FireBall() {
		super();
		TextureRegion[][] texture = TextureCache.getInstance().getRegion("huoqiu-xuliezhen").split(200, 120);
		frames[0] = texture[0][0];
		frames[1] = texture[1][0];
		frames[2] = texture[2][0];
		frames[3] = texture[3][0];
		frames[4] = texture[4][0];
		frames[5] = texture[5][0];		
		// With six frames at 0.06 s each, one loop lasts 0.36 s.
		animation = new Animation<TextureRegion>(0.06f, this.frames);
		animation.setPlayMode(PlayMode.LOOP);
		this.setSize(0.5f*frames[0].getRegionWidth(), 0.5f*frames[0].getRegionHeight());
		this.setOrigin(Align.center);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		
		// The clock advances only while the ball is drawn, so a hidden copy does not move on
		// through its frames.
		stateTime += Gdx.graphics.getDeltaTime();
		batch.draw(animation.getKeyFrame(stateTime), 
				getX(), getY(), getOriginX(), 
				getOriginY(), getWidth(), 
				getHeight(), getScaleX(), 
				getScaleY(), getRotation());	
	}
}
