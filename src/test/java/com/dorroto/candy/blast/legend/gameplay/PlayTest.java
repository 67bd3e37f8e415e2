package com.dorroto.candy.blast.legend.gameplay;

import static org.junit.Assert.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.dorroto.candy.blast.legend.actors.ball.RollBall;
import com.dorroto.candy.blast.legend.actors.shooter.Shooter;

import org.junit.Test;

public class PlayTest extends LevelDevice {
	@Test
	public void aTapAimsAndShootsThreeOfAColourPopAndTheShooterSwapsMovesAndSlides() {
		start();
		tap(find("start"));
		waitSeconds(0.5f);
		tap(120, 490); // level 1, the first button of the level select page
		LevelScreen s = level();
		assertEquals(1, s.level.getLevelId());
		waitFor("the path markers", 30, () -> find("SmallBall") != null);
		rolledIn();
		Array<RollBall> balls = balls(s.tracks[0]);
		assertTrue(balls.size >= s.level.getPopNum());
		int used = progress(s);
		assertTrue(used > 0);

		// a tap on the shooter swaps its two balls
		Shooter shooter = s.ballShooter;
		RollBall current = (RollBall) get(shooter, "currentBall"), next = (RollBall) get(shooter, "nextBall");
		next.setBallLevel((current.getBallLevel() + 1) % 3);
		int first = current.getBallLevel(), second = next.getBallLevel();
		tap(centre(shooter));
		assertEquals(second, current.getBallLevel());
		assertEquals(first, next.getBallLevel());

		// a tap aims the shooter at it and shoots: a colour the chain lacks joins it
		for (RollBall ball : balls) {
			ball.setBallLevel((second + 1) % 3);
		}
		float rotation = shooter.getRotation();
		tap(centre(balls.get(balls.size / 2)));
		assertNotEquals(rotation, shooter.getRotation(), 1);
		assertNotSame(current, get(shooter, "currentBall"));
		waitFor("the shot to join", 10, () -> balls.contains(current, true));
		assertEquals(0, s.score);

		// a shot into a run of its own colour pops three or more and scores
		RollBall shot = (RollBall) get(shooter, "currentBall");
		for (RollBall ball : balls) {
			ball.setBallLevel(shot.getBallLevel());
		}
		tap(centre(balls.get(balls.size / 2)));
		waitFor("a pop", 10, () -> s.score > 0);
		assertTrue(shot.isUsed() && !balls.contains(shot, true));
		assertTrue(s.score >= 10 + 20 + 30);

		// the progress bar follows the balls the level has used
		waitFor("the progress bar to move", 10, () -> progress(s) > used);

		// on a level with two shooter positions a tap on the other one moves the shooter there
		LevelScreen eight = play(8);
		Vector2 other = new Vector2(eight.spawnPoints[1].x, eight.spawnPoints[1].y);
		tap(eight.stageToScreenCoordinates(other.cpy()));
		waitFor("the shooter to move", 10, () -> other.epsilonEquals(eight.ballShooter.getX(1), eight.ballShooter.getY(1), 0.5f));

		// on a shootType 1 level a tap slides the shooter under the finger and shoots
		LevelScreen six = play(6);
		Object loaded = get(six.ballShooter, "currentBall");
		tap(150, 1280 - six.spawnPoints[0].y);
		assertEquals(150, six.ballShooter.getX(1), 0.5f);
		assertEquals(-90, six.ballShooter.getRotation(), 0.01f);
		assertNotSame(loaded, get(six.ballShooter, "currentBall"));
	}

	/** The progress bar's share, checked against the balls the level has used. */
	private int progress(LevelScreen s) {
		int num = s.level.getNum(), left = (Integer) get(s, "shotsLeft");
		int shown = (Integer) get(get(s, "progressBar"), "targetP");
		assertEquals((num - left) * 100 / num, shown);
		return shown;
	}
}
