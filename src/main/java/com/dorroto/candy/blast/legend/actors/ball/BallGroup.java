/*
 * Empty scene2d Group that RollBall extends to hold its ball sprite.
 */
package com.dorroto.candy.blast.legend.actors.ball;

import com.badlogic.gdx.scenes.scene2d.Group;

public class BallGroup extends Group {

	public BallGroup() {
	}

}
