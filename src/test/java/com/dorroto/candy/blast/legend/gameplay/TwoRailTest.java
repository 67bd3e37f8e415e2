package com.dorroto.candy.blast.legend.gameplay;

import static org.junit.Assert.*;

import com.badlogic.gdx.utils.Array;
import com.dorroto.candy.blast.legend.actors.ReviveActor;
import com.dorroto.candy.blast.legend.actors.ball.RollBall;
import com.dorroto.candy.blast.legend.track.BallTrack;

import org.junit.Test;

/** Level 12 has two rails: the win and the loss wait for both tracks, once each. */
public class TwoRailTest extends LevelDevice {
	@SuppressWarnings("unchecked")
	@Test
	public void aChainAtTheEndLosesEvenWhenTheOtherTrackIsEmptyAndRevives() {
		start();
		LevelScreen s = play(12);
		set(s, "shotsLeft", 0);
		empty(s.tracks[1]);
		BallTrack t = s.tracks[0];
		Array<RollBall> balls = balls(t);
		for (int i = 0; i < balls.size; i++) {
			balls.get(i).place(pathSize(t) - 31 - 27 * (balls.size - 1 - i), (Array<Array<Float>>) get(t, "path"));
		}
		waitFor("the revival dialog", 20, () -> ReviveActor.instance.isVisible());
		tap(find("mianfeifuhuo"));
		waitFor("play to go on", 20, () -> s.inputEnabled);
		assertTrue(balls.size > 0 && balls.peek().getIndex() < pathSize(t) / 2);
	}

	@Test
	public void theWinWaitsForTheLongerTailBonus() {
		start();
		LevelScreen s = play(12);
		set(s, "shotsLeft", 0);
		empty(s.tracks[0]);
		empty(s.tracks[1]);
		// the first track's last ball was near the end, the second's near the start
		set(s.tracks[0], "tailPosition", pathSize(s.tracks[0]) - 60);
		set(s.tracks[1], "tailPosition", 100);
		s.onClearReady(); // as each emptied track reports
		s.onClearReady();
		waitFor("the pass dialog", 30, () -> find("menubtn") != null);
		assertTrue((Integer) get(s.tracks[1], "tailPosition") + 27 >= pathSize(s.tracks[1]) - 30);
	}

	private static void empty(BallTrack track) {
		for (RollBall ball : balls(track)) {
			ball.remove();
		}
		balls(track).clear();
	}
}
