package com.dorroto.candy.blast.legend.gameplay;

import static org.junit.Assert.*;

import com.badlogic.gdx.utils.Array;
import com.dorroto.candy.blast.legend.actors.GameOverActor;
import com.dorroto.candy.blast.legend.actors.ReviveActor;
import com.dorroto.candy.blast.legend.actors.ball.RollBall;
import com.dorroto.candy.blast.legend.track.BallTrack;
import com.mivinia.common.MainGame;

import org.junit.Test;

public class LoseTest extends LevelDevice {
	@SuppressWarnings("unchecked")
	@Test
	public void theChainAtTheEndOffersARevivalThenTheGameOverDialog() {
		start();
		LevelScreen s = play(1);
		BallTrack track = s.tracks[0];
		Array<RollBall> balls = balls(track);
		int count = balls.size, end = pathSize(track);

		// the chain reaching the end stops play; a rewarded video is ready, so a revival is offered
		toTheEnd(s);
		assertTrue(MainGame.instance.isAdReady());
		assertFalse(s.inputEnabled);
		assertFalse(s.settleTask.isScheduled());
		assertEquals(0, balls.size);
		Array<RollBall> lost = new Array<>((Array<RollBall>) get(track, "pendingBalls"));
		assertTrue(lost.size >= count);
		assertEquals(5, (int) (float) (Float) get(ReviveActor.instance, "countdown"));
		waitFor("the countdown to 4", 10, () -> (Float) get(ReviveActor.instance, "countdown") < 5);

		// reviving brings the balls back from the end until the chain is in its first half
		tap(find("mianfeifuhuo"));
		waitFor("the balls back", 10, () -> balls.size > 0);
		assertFalse(ReviveActor.instance.isVisible());
		assertTrue(balls.peek().getIndex() > end / 2);
		waitFor("play to go on", 20, () -> s.inputEnabled);
		for (RollBall ball : lost) {
			assertTrue(balls.contains(ball, true));
		}
		assertTrue(balls.peek().getIndex() < end / 2);
		int first = balls.first().getIndex();
		waitSeconds(0.5f);
		assertTrue(balls.first().getIndex() > first);

		// declining shows the game-over dialog with retry and menu
		toTheEnd(s);
		tap(find("close"));
		waitFor("the game-over dialog", 10, () -> find("retrybtn") != null);
		assertTrue(GameOverActor.instance.isVisible());
		assertNotNull(find("menubtn"));

		// retry starts the level again; letting the revival run out also ends it
		tap(find("retrybtn"));
		assertNotSame(s, level());
		toTheEnd(rolledIn());
		waitFor("the revival to run out", 40, () -> GameOverActor.instance.isVisible());
		assertFalse(ReviveActor.instance.isVisible());
	}

	/** Closes the chain up to the end; the next step of the track pushes it over. */
	private void toTheEnd(LevelScreen s) {
		Array<RollBall> balls = balls(s.tracks[0]);
		for (int i = 0; i < balls.size; i++) {
			balls.get(i).place(pathSize(s.tracks[0]) - 31 - 27 * (balls.size - 1 - i), (Array<Array<Float>>) get(s.tracks[0], "path"));
		}
		waitFor("the revival dialog", 20, () -> ReviveActor.instance.isVisible());
	}
}
