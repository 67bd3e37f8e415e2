/*
 * Static shooter ball that shows one cached texture region as a child Image. It is sized to that
 * image, and its origin is centred so that rotation spins it in place.
 */
package com.dorroto.candy.blast.legend.actors.shooter;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.assets.TextureCache;
import com.dorroto.candy.blast.legend.actors.ball.BallGroup;

public final class ImageBall extends BallGroup {
    
    public ImageBall() {
    	Image image = new Image( TextureCache.getInstance().getRegion("caiqiu") );
    	image.setOrigin(Align.center);
		this.setSize(image.getWidth(), image.getHeight());
		this.setOrigin(Align.center);
		this.addActor(image);
	}
}
