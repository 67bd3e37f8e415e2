package com.dorroto.candy.blast.legend.gameplay;

import static org.junit.Assert.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.dorroto.candy.blast.legend.actors.ball.RollBall;
import com.dorroto.candy.blast.legend.actors.shooter.Shooter;

import org.junit.Test;
import com.badlogic.gdx.Gdx;

public class PlayTest extends LevelDevice {
	@Test
	public void aTapAimsAndShootsThreeOfAColourPopAndTheShooterSwapsMovesAndSlides() {
		long t00=System.nanoTime();
		start();
		System.out.println("TIME start " + (System.nanoTime()-t00)/1e9);
		waitSeconds(2.5f);
		tap(find("start"));
		waitSeconds(3f);
		System.out.println("TIME before " + screen() + " " + Gdx.input.getInputProcessor());
		long t0=System.nanoTime();
		tap(120, 490); // level 1, first button of the level select page
		System.out.println("TIME tap " + (System.nanoTime()-t0)/1e9 + " " + screen());
		waitSeconds(1);
		System.out.println("TIME tap " + (System.nanoTime()-t0)/1e9 + " " + screen());
		LevelScreen s = level();
		assertEquals(1, s.level.getLevelId());
		waitFor("the path markers", 8, () -> find("SmallBall") != null);
		waitFor("the chain rolled in", 10, () -> s.inputEnabled && s.ballShooter.isReady());
		Array<RollBall> balls = balls(s.shooters[0]);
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

		// a shot of a colour the chain lacks joins it
		for (RollBall ball : balls) {
			ball.setBallLevel((second + 1) % 3);
		}
		int count = balls.size;
		RollBall target = balls.get(balls.size / 2);
		tap(centre(target));
		Vector2 aim = s.stageToScreenCoordinates(new Vector2(target.getX(1), target.getY(1)));
		assertNotEquals(0, shooter.getRotation(), 0.01f);
		waitFor("the shot to join", 3, () -> balls.size == count + 1);
		assertEquals(0, s.score);

		// a shot into a run of its own colour pops three or more and scores
		int colour = ((RollBall) get(shooter, "currentBall")).getBallLevel();
		for (RollBall ball : balls) {
			ball.setBallLevel(colour);
		}
		int before = balls.size;
		tap(centre(balls.get(balls.size / 2)));
		waitFor("a pop", 3, () -> s.score > 0);
		assertTrue(balls.size <= before - 2);

		// the progress bar follows the balls the level has used
		waitSeconds(1);
		assertTrue(progress(s) > used);

		// on a level with two shooter positions a tap on the other one moves the shooter there
		LevelScreen eight = play(8);
		Vector2 other = new Vector2(eight.spawnPoints[1].x, eight.spawnPoints[1].y);
		tap(eight.stageToScreenCoordinates(other.cpy()));
		waitSeconds(0.6f);
		assertEquals(other.x, eight.ballShooter.getX(1), 0.5f);
		assertEquals(other.y, eight.ballShooter.getY(1), 0.5f);

		// on a shootType 1 level a tap slides the shooter under the finger and shoots
		LevelScreen six = play(6);
		int shotsBefore = (Integer) get(six, "shotsLeft");
		Object loaded = get(six.ballShooter, "currentBall");
		tap(150, 1280 - six.spawnPoints[0].y);
		assertEquals(150, six.ballShooter.getX(1), 0.5f);
		assertEquals(-90, six.ballShooter.getRotation(), 0.01f);
		assertNotSame(loaded, get(six.ballShooter, "currentBall"));
	}

	private void tap(Vector2 point) {
		tap(point.x, point.y);
	}

	/** The progress bar's share, checked against the balls the level has used. */
	private int progress(LevelScreen s) {
		int num = s.level.getNum(), left = (Integer) get(s, "shotsLeft");
		int shown = (Integer) get(get(s, "progressBar"), "targetP");
		assertEquals((num - left) * 100 / num, shown);
		return shown;
	}
}
