/*
 * Plays a one-shot explosion animation chosen by level and removes itself from its parent once the
 * last frame has been drawn.
 */
package com.dorroto.candy.blast.legend.actors.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.assets.TextureCache;

public final class BombEffect extends Actor {

	private float stateTime = 0;
	private boolean finished = true;
	
	private TextureRegion[][] frames = null;
	private Animation<TextureRegion> animation;
    
	public BombEffect(int level) {
		super();
		this.frames = TextureCache.getInstance().getRegion("ballbomb").split(150, 150);
		// level selects a row of the sheet cut into 150x150 cells. Each frame lasts 0.06 s and the
		// default play mode runs the row once, so a row of n cells ends after n × 0.06 s.
		animation = new Animation<TextureRegion>(0.06f, this.frames[level]);
		
		this.setSize(frames[level][0].getRegionWidth(), frames[level][0].getRegionHeight());
		this.setOrigin(Align.center);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
                
		// Time advances only while the actor is drawn, so a hidden effect pauses where it is.
		stateTime += Gdx.graphics.getDeltaTime();
		TextureRegion frame = animation.getKeyFrame(stateTime);
		batch.draw(frame, getX(), getY(), 
				frame.getRegionWidth(), frame.getRegionHeight());
		
		// The check comes after the draw, so the final frame is shown once before removal.
		this.finished = this.animation.isAnimationFinished(stateTime);
		if(this.finished) {
			this.remove();
		}
	}
}
