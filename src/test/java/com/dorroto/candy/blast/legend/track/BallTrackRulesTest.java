package com.dorroto.candy.blast.legend.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.dorroto.candy.blast.legend.actors.ReviveActor;
import com.dorroto.candy.blast.legend.actors.ball.BallGroup;
import com.dorroto.candy.blast.legend.actors.ball.RollBall;
import com.dorroto.candy.blast.legend.actors.shooter.ArrowBall;
import com.dorroto.candy.blast.legend.actors.shooter.BombBall;
import com.dorroto.candy.blast.legend.actors.shooter.FireBall;
import com.dorroto.candy.blast.legend.actors.shooter.ImageBall;
import com.dorroto.candy.blast.legend.gameplay.GameScreen;
import com.dorroto.candy.blast.legend.gameplay.LevelScreen;
import com.mivinia.common.MainGame;
import com.sun.net.httpserver.HttpServer;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import phone.Device;

/** The rules under play: level 1 is opened and rolled in, then its timer is held and a known chain is set. */
public class BallTrackRulesTest extends Device {
	private LevelScreen screen;
	private BallTrack track;
	private HttpServer proxy;

	@After
	public void reset() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (proxy != null) {
			proxy.stop(0);
		}
		MobclickAgent.events.clear();
		MobclickAgent.resumeCount = 0;
		MobclickAgent.pauseCount = 0;
	}

	private void openLevel() throws Exception {
		start();
		waitSeconds(2.5f);
		MainGame.instance.setScreen(new GameScreen(1));
		screen = (LevelScreen) stage();
		for (int i = 0; i < 60 && !screen.inputEnabled; i++) {
			waitSeconds(0.25f);
		}
		assertTrue(screen.inputEnabled);
		Timer.instance().stop();
		waitSeconds(0.1f);
		Field tracks = LevelScreen.class.getDeclaredField("tracks");
		tracks.setAccessible(true);
		track = ((BallTrack[]) tracks.get(screen))[0];
	}

	/** Replaces the chain by touching balls of these colours from path index first on. */
	private void chain(int first, int... colours) {
		for (RollBall ball : track.balls) {
			ball.remove();
		}
		track.balls.clear();
		for (int i = 0; i < colours.length; i++) {
			RollBall ball = new RollBall(colours[i]);
			ball.place(first + 27 * i, track.path);
			track.balls.add(ball);
			screen.addBeforeShooter(ball);
		}
	}

	private String colours() {
		StringBuilder text = new StringBuilder();
		for (RollBall ball : track.balls) {
			text.append(ball.getBallLevel());
		}
		return text.toString();
	}

	/** A shot of this colour arriving just past the ball at list index after, handed on as LevelScreen.act does. */
	private void shoot(int colour, int after) {
		RollBall shot = new RollBall(colour);
		Array<Float> point = track.path.get(track.balls.get(after).getIndex() + 20);
		shot.setPosition(point.get(0), point.get(1), Align.center);
		screen.addActor(shot);
		frame();
		assertTrue(track.insertBall(shot, 90));
		waitSeconds(0.3f);
	}

	/** A special ball whose probe point sits 10 steps past the ball at list index at: only that ball is in reach. */
	private boolean fire(BallGroup special, int at, boolean fromCentre) {
		Array<Float> point = track.path.get(track.balls.get(at).getIndex() + 10);
		if (fromCentre) {
			special.setPosition(point.get(0), point.get(1), Align.center);
		} else {
			special.setPosition(point.get(0), point.get(1) - special.getOriginY());
		}
		screen.addActor(special);
		return track.fireShooter(special);
	}

	@Test
	public void aThirdBallOfAColourPopsTheRunAndScoresTwoDoNot() throws Exception {
		openLevel();
		int score = screen.score;
		chain(400, 0, 1, 2, 0);
		shoot(1, 1);
		assertEquals("01120", colours());
		assertEquals(score, screen.score);
		shoot(1, 2);
		assertEquals("020", colours());
		assertEquals(score + 10 + 20 + 30, screen.score);
	}

	@Test
	public void aClosedGapJoinsTwoRunsOfAColourIntoACombo() throws Exception {
		openLevel();
		int score = screen.score;
		chain(400, 0, 0, 1, 1, 0, 2);
		shoot(1, 3);
		assertEquals(score + 60, screen.score);
		waitSeconds(2f);
		assertEquals("2", colours());
		// the second run of the combo scores double: (10 + 20 + 30) x 2
		assertEquals(score + 60 + 120, screen.score);
		assertEquals(2, track.getBestCombo());
		assertEquals(1, track.getDoubleComboCount());
	}

	@Test
	public void specialBallsTakeWhatTheirRulesSay() throws Exception {
		openLevel();
		// rainbow: every ball of the colour it hits, wherever it is
		chain(400, 0, 1, 0, 2, 0, 1);
		assertTrue(fire(new ImageBall(), 2, false));
		assertEquals("121", colours());
		// arrow: the one ball it hits
		chain(400, 0, 1, 2);
		assertTrue(fire(new ArrowBall(), 1, false));
		assertEquals("02", colours());
		// bomb: every ball within two ball widths of the one it hits
		chain(400, 0, 1, 2, 0, 1, 2, 0);
		assertTrue(fire(new BombBall(), 3, true));
		assertEquals("00", colours());
		// fire: the ball it hits and every ball on from it along its flight, here down the rail
		chain(400, 0, 1, 2, 0, 1, 2, 0);
		FireBall fireBall = new FireBall();
		fireBall.setRotation(90);
		RollBall hit = track.balls.get(2);
		fireBall.setPosition(hit.getX(Align.center), hit.getY(Align.center) + fireBall.getWidth() / 2, Align.center);
		screen.addActor(fireBall);
		int score = screen.score;
		assertTrue(track.fireShooter(fireBall));
		assertEquals("01", colours());
		assertTrue(screen.score > score);
	}

	@Test
	public void starsFollowTheScoreAgainstTheTarget() throws Exception {
		final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
		proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", exchange -> {
			reports.add(exchange.getRequestURI().toString());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		proxy.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
		openLevel();
		screen.onClearReady();
		Field winReady = LevelScreen.class.getDeclaredField("winReadyCount");
		winReady.setAccessible(true);
		int[][] cases = {{900, 3}, {700, 2}, {699, 1}};
		for (int[] c : cases) {
			winReady.setInt(screen, 0);
			LevelScreen.targetScore = 1000;
			screen.score = c[0];
			screen.onWinReady();
			assertEquals(c[1], screen.level.getStars());
		}
		for (int i = 0; i < 100 && reports.size() < cases.length; i++) {
			Thread.sleep(50);
		}
		assertEquals(cases.length, reports.size());
	}

	@Test
	public void aBallPastTheEndStartsTheLoss() throws Exception {
		openLevel();
		chain(track.path.size - 31 - 54, 0, 1, 2);
		Timer.instance().start();
		waitSeconds(0.3f);
		assertFalse("input stops once the chain reaches the end", screen.inputEnabled);
		for (int i = 0; i < 40 && !ReviveActor.instance.isVisible(); i++) {
			waitSeconds(0.25f);
		}
		assertEquals(0, track.balls.size);
		assertTrue(ReviveActor.instance.isVisible());
	}
}
