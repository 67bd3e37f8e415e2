/*
 * Shooter ball that loops a four-frame animation, drawn at 60% of its frame size. It scales and
 * rotates about its centre using the actor's transform, and draws on top of whatever BallGroup
 * itself draws.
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

public final class ArrowBall extends BallGroup {
	
	private TextureRegion[] frames = new TextureRegion[4];
    private float stateTime = 0;
    private Animation<TextureRegion> animation;
    
    public ArrowBall() {
		super();
		// The frames come from column 0 of the first four rows of the sheet cut into 298x130
		// cells, so the sheet is read top to bottom.
		TextureRegion[][] texture = TextureCache.getInstance().getRegion("jiantou-xuliezhen").split(298, 130);
		frames[0] = texture[0][0];
		frames[1] = texture[1][0];
		frames[2] = texture[2][0];
		frames[3] = texture[3][0];
		animation = new Animation<TextureRegion>(0.06f, frames);
		animation.setPlayMode(PlayMode.LOOP);
		this.setSize(0.6f*frames[0].getRegionWidth(), 0.6f*frames[0].getRegionHeight());		
		this.setOrigin(Align.center);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		
		// The animation loops, so stateTime can grow without limit and the frames keep cycling
		// every 0.24 s.
		stateTime += Gdx.graphics.getDeltaTime();
		batch.draw(animation.getKeyFrame(stateTime), 
				getX(), getY(), 
				getOriginX(), getOriginY(),
				getWidth(), getHeight(), 
				getScaleX(), getScaleY(), 
				getRotation());	
	}
}
