/*
 * Plays level one from the level select screen and checks the tool bar: the count each tool shows,
 * buying a tool with coins on its info panel, the panel that pauses play when a tool has none
 * left, and what each tool does when used. playLevelOne flushes the given preferences, opens level
 * one, keeps its GameScreen in game and waits until the shooter is ready. tool and count then read
 * the tool actors and their count labels from that screen by field name. waitFor polls the game
 * while frames run, so timed effects such as the slow tool are seen live.
 */
package com.dorroto.candy.blast.legend.gameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.dorroto.candy.blast.legend.actors.ToolItemActor;
import com.dorroto.candy.blast.legend.actors.shooter.ArrowBall;
import com.dorroto.candy.blast.legend.actors.shooter.BombBall;
import com.dorroto.candy.blast.legend.actors.shooter.FireBall;
import com.dorroto.candy.blast.legend.actors.shooter.ImageBall;
import com.mivinia.common.MainGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.function.BooleanSupplier;

import phone.Device;

public class ToolBarTest extends Device {
	@Before
	@After
	public void reset() throws Exception {
		MenuTest.resetSound();
	}

	private GameScreen game;

	private ToolItemActor tool(String field) throws Exception {
		return (ToolItemActor) MenuTest.field(game, field);
	}

	private String count(ToolItemActor tool) throws Exception {
		Label label = (Label) MenuTest.field(tool, "toolsCount");
		return label.isVisible() ? label.getText().toString() : "";
	}

	private void waitFor(BooleanSupplier condition) {
		// Polls up to 600 times at 0.05 s, about 30 s of frames, and then asserts the condition,
		// so a timeout fails the test instead of passing it silently.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			waitSeconds(0.05f);
		}
		assertTrue(condition.getAsBoolean());
	}

	private LevelScreen playLevelOne(Preferences prefs) {
		prefs.flush();
		tap(find("start"));
		waitSeconds(0.3f);
		// Taps the first button on the pager's first page, which opens level one.
		tap(((Group) ((Group) LevelSelectScreen.instance.pager.getActor()).getChild(0)).getChild(0));
		game = (GameScreen) screen();
		final LevelScreen stage = game.stage;
		waitFor(() -> stage.inputEnabled && stage.ballShooter.isReady());
		return stage;
	}

	@Test
	public void buyOnTheInfoPanelTakesCoinsForTools() throws Exception {
		start();
		waitSeconds(2.5f);
		Preferences prefs = MainGame.instance.getPreferences();
		playLevelOne(prefs.putInteger("coins", 100).putInteger("tools_arrow", 0));
		tap(tool("arrowTool"));
		// The second pass checks that a failed purchase leaves the coins and the arrow count
		// unchanged.
		for (int i = 0; i < 2; i++) {
			tap(find("buyBtn")); // x 1 for 80; the second time 20 coins are too few
			assertEquals(20, prefs.getInteger("coins", 0));
			assertEquals(1, prefs.getInteger("tools_arrow", 0));
		}
		tap(find("closeBtn"));
		assertEquals("1", count(tool("arrowTool")));
	}

	@Test
	public void toolsShowCountsAndAreUsedOrExplained() throws Exception {
		start();
		waitSeconds(2.5f);
		Preferences prefs = MainGame.instance.getPreferences();
		String[] names = {"bomb", "fireball", "rainbowball", "arrow", "back", "slow", "stop", "uniqueskills"};
		String[] fields = {"bombTool", "fireballTool", "rainbowTool", "arrowTool", "backTool", "slowTool", "stopTool",
				"skillTool"};
		for (int i = 0; i < 8; i++) {
			// The stored counts are (i + 1) % 8, so bomb gets 1, fireball 2, and so on up to stop
			// with 7, while uniqueskills wraps to 0; a zero count hides the label, so count
			// reports "".
			prefs.putInteger("tools_" + names[i], (i + 1) % 8);
		}
		final LevelScreen stage = playLevelOne(prefs);
		for (int i = 0; i < 8; i++) {
			assertEquals(i == 7 ? "" : "" + (i + 1), count(tool(fields[i])));
		}

		// None left: its panel pauses play; closing it resumes.
		tap(tool("skillTool"));
		Actor hint = (Actor) MenuTest.field(game, "hint");
		assertTrue(hint.isVisible());
		assertTrue(stage.isPaused());
		tap(find("closeBtn"));
		assertFalse(hint.isVisible());
		assertFalse(stage.isPaused());
		assertTrue(stage.inputEnabled);

		Class<?>[] loaded = {BombBall.class, FireBall.class, ImageBall.class, ArrowBall.class};
		// Each of the first seven tools is used once, so tool i drops from i + 1 to i, and bomb
		// falls to 0 and shows "".
		for (int i = 0; i < 7; i++) {
			tap(tool(fields[i]));
			assertEquals(i, prefs.getInteger("tools_" + names[i], 0));
			assertEquals(i == 0 ? "" : "" + i, count(tool(fields[i])));
			if (i < 4) {
				// Only the first four tools load a special ball into the shooter, in the order of
				// the loaded array.
				assertEquals(loaded[i], MenuTest.field(stage.ballShooter, "currentBall").getClass());
			}
			if (i < 3) {
				// Shoots the special away, so the next one has a coloured ball to replace.
				waitFor(() -> stage.ballShooter.isReady());
				// A tap at screen pixel (360, 400) fires the loaded special so the shooter reloads
				// with a coloured ball.
				tap(360, 400);
				waitFor(() -> stage.ballShooter.isColorBall() && stage.ballShooter.isReady());
			}
		}
		// By now slow, stop and back have been used, and all three of their timed effects must be
		// running at once.
		assertTrue(stage.isSlowRunning() && stage.isFadeRunning() && stage.isCountdownRunning());

		// a pause keeps the slow tool's pace: it goes on every 0.03 s
		stage.pause(true);
		waitFor(() -> !stage.isSlowRunning());
		stage.resume();
		assertTrue(stage.isSlowRunning());
		// The slow task's interval is read through LevelDevice.get and must still be 30 ms after
		// the pause and resume.
		assertEquals(30L, LevelDevice.get(LevelDevice.get(stage, "slowTask"), "intervalMillis"));
	}
}
