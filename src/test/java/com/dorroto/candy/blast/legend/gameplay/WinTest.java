/*
 * Wins level 1 with a single shot and checks the tail bonus, the stars, the coins reward, the
 * saved score, the unlocking of level 2 and the level report. The report is an HTTP request, so
 * the test routes it through the JVM's http.proxyHost and http.proxyPort settings to a local
 * HttpServer that stores the request URI in report. tearDown removes those settings, stops the
 * server and clears the recorded analytics events, so later tests are left as they were.
 */
package com.dorroto.candy.blast.legend.gameplay;

import static org.junit.Assert.*;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.dorroto.candy.blast.legend.actors.ball.RollBall;
import com.dorroto.candy.blast.legend.level.LevelManager;
import com.mivinia.common.MainGame;
import com.mivinia.common.Utils;
import com.sun.net.httpserver.HttpServer;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Test;

import java.net.InetSocketAddress;

public class WinTest extends LevelDevice {
	private HttpServer proxy;
	/**
	 * Written on the server's thread and read by waitFor on the test thread, hence volatile.
	 */
	private volatile String report;

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (proxy != null) {
			proxy.stop(0);
		}
		MobclickAgent.events.clear();
	}

	@Test
	public void clearingTheLastBallsCountsTheTailAndSavesStarsCoinsScoreAndTheNextLevel() throws Exception {
		// The level report goes to a fixed host: a proxy on this machine takes it instead.
		proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", exchange -> {
			report = exchange.getRequestURI().toString();
			// A length of -1 sends a 200 response with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		proxy.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));

		start();
		Preferences prefs = MainGame.instance.getPreferences();
		int coins = prefs.getInteger("coins", 0);
		LevelScreen s = play(1);
		Array<RollBall> balls = balls(s.tracks[0]);
		// the last ball has come: one shot of the chain's colour clears it
		set(s, "shotsLeft", 0);
		RollBall shot = (RollBall) get(s.ballShooter, "currentBall");
		for (RollBall ball : balls) {
			ball.setBallLevel(shot.getBallLevel());
		}
		// The chain plus the shot that joins it.
		int popped = balls.size + 1;
		tap(centre(balls.get(balls.size / 2)));
		waitFor("the pass dialog's buttons", 60, () -> find("menubtn") != null);
		assertNotNull(find("playbtn"));
		assertNotNull(find("retrybtn"));

		// the tail bonus: 10 a step from the last ball to the end, on top of the popped balls
		int bonus = s.score - 10 * popped * (popped + 1) / 2;
		assertTrue(bonus > 0 && bonus % 10 == 0);
		// The tail must have reached within 30 path points of the end, counting the 27 points one
		// ball takes on the path.
		assertTrue((Integer) get(s.tracks[0], "tailPosition") + 27 >= pathSize(s.tracks[0]) - 30);

		int target = LevelScreen.targetScore;
		// With a target of 1000, a score of 900 gives 3 stars, 700 gives 2 and 699 gives 1.
		int stars = s.score >= target * 0.9f ? 3 : s.score >= target * 0.7f ? 2 : 1;
		assertEquals(stars, s.level.getStars());
		assertEquals(coins + Utils.getRewardCoins(stars), prefs.getInteger("coins", 0));
		assertEquals(stars, prefs.getInteger("star_1", 0));
		assertEquals(s.score, prefs.getInteger("bs_1", 0));
		assertFalse(prefs.getBoolean("lock_2", true));
		assertTrue(MobclickAgent.events.contains("passlevel1"));
		waitFor("the level report", 10, () -> report != null);
		assertTrue(report, report.startsWith("http://stats.example/stst.jsp?app=candyblastlegend&lv=1&"));
		assertTrue(report, report.contains("&score=" + s.score + "&star=" + stars + "&targetScore=" + target + "&"));

		// next opens level 2
		tap(find("playbtn"));
		// Play must open level 2, and LevelManager must report it as unlocked.
		assertEquals(2, level().level.getLevelId());
		assertFalse(LevelManager.getInstance().getLevel(2).isLocked());
	}
}
