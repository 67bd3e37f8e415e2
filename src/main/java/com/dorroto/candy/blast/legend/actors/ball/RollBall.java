/*
 * Wraps a BallSprite in a 54 by 54 group centred on its origin. It is placed at one slot of a path
 * table whose entries hold x, y and rotation. Rotation is held in the group's own field and passed
 * to the inner sprite. A used flag and a special type are carried alongside; the special type
 * falls back to NOMARL once its timer runs out.
 */
package com.dorroto.candy.blast.legend.actors.ball;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public final class RollBall extends BallGroup {
	private float angle;
	private Image bg;
	private BallSprite ball;
	private int index;
	private int shownIndex;
	private boolean used;
	private float timer = 0;
	private RollBallType type = RollBallType.NOMARL;
	private float elapsed = 0;

	public RollBall(int level) {
		super();
		this.used = false;
		this.ball = new BallSprite(level);
		setSize(54, 54);
		setOrigin(Align.center);
		addActor(this.ball);
	}

	public final RollBallType getType() {
		return type;
	}

	public final int getBallLevel() {
		return this.ball.getLevel();
	}

	public final void setBallLevel(int level) {
		this.ball.setLevel(level);
	}	

	public final int getIndex() {
		return index;
	}

	/**
	 * Each entry in positions is read as x, y, rotation, and the group's centre is put at x, y.
	 */
	public final void place(int mIndex, Array<Array<Float>> positions) {
		this.index = mIndex;

		// Indices below 5 or past the end of the table hide the ball. For example, index 7 in a
		// 20-entry table is drawn, while index 3 is not.
		if ((index < positions.size) && (index >= 5)) {
			setPosition(positions.get(index).get(0), positions.get(index).get(1), Align.center);
			setRotation((positions.get(index).get(2)));
			setVisible(true);
		} else {
			setVisible(false);
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		elapsed += delta;

		// While the timer is non-negative it counts down. After that, a special type is dropped
		// back to NOMARL and its background removed. Every 0.05 s of elapsed time, shownIndex also
		// catches up with index.
		if (timer >= 0) {
			timer -= delta;
		} else {
			if (type != RollBallType.NOMARL) {
				bg.remove();
				type = RollBallType.NOMARL;
			}

			if (elapsed >= 0.05) {
				elapsed = 0;
				shownIndex = index;
			}
		}
	}

	@Override
	public float getRotation() {
		return this.angle;
	}

	@Override
	public void setRotation(float value) {
		// Only a real change is forwarded, so placing the ball again at the same angle leaves the
		// sprite untouched.
		if (angle != value) {
			angle = value;
			this.ball.setRotation(this.angle);
		}
	}

	public void markUsed(boolean value) {
		used = value;
	}

	public boolean isUsed() {
		return used;
	}
}
