/*
 * Checks how a level's rail becomes a track path and how a bridge's ranges load. The first test
 * opens level 1 and reads the first track's path through reflection. It then compares that path
 * with the rail ends in maps/level1.json, after flipping y into stage coordinates. The second test
 * opens level 15 and asks its ZoneActor which path indices each of its two range types covers.
 */
package com.dorroto.candy.blast.legend.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.dorroto.candy.blast.legend.actors.ZoneActor;
import com.dorroto.candy.blast.legend.gameplay.GameScreen;
import com.dorroto.candy.blast.legend.gameplay.MenuScreen;
import com.mivinia.common.MainGame;

import org.junit.Test;

import phone.Device;

public class BallTrackPathTest extends Device {
	@Test
	public void levelOnesRailBecomesAPathOfTwoPixelStepsFromItsStartToItsEnd() throws Exception {
		start();
		waitSeconds(2.5f);
		assertTrue(screen() instanceof MenuScreen);
		MainGame.instance.setScreen(new GameScreen(1));
		frame();
		// tracks is declared on the superclass of the stage's class, so it is looked up there and
		// opened through reflection.
		java.lang.reflect.Field tracks = stage().getClass().getSuperclass().getDeclaredField("tracks");
		tracks.setAccessible(true);
		BallTrack track = ((BallTrack[]) tracks.get(stage()))[0];
		Array<Array<Float>> path = track.path;

		// The rail's ends as the level file holds them, y from the top of the 1280 px stage.
		JsonValue rail = new JsonReader().parse(Gdx.files.internal("maps/level1.json")).get("rail1");
		// The level file measures y from the top; subtracting it from 1280 gives stage y, so y =
		// 100 becomes 1180.
		float[] first = {rail.get(0).getFloat("x"), 1280 - rail.get(0).getFloat("y")};
		JsonValue end = rail.get(rail.size - 1);
		float[] last = {end.getFloat("x"), 1280 - end.getFloat("y")};

		// Every step between neighbouring path points must be 2 px, within 0.1.
		for (int i = 1; i < path.size; i++) {
			assertEquals("step " + i, 2f, distance(path.get(i - 1), path.get(i)), 0.1f);
		}
		// The path's first point sits one step, 2 px, past the rail start, and its last point lies
		// on the rail end.
		assertEquals(2f, distance(path.first(), first), 0.1f);
		assertEquals(0f, distance(path.peek(), last), 0.1f);
		// BallTrack reads its start 5 steps in and its end 5 steps before the last point.
		assertEquals(12f, distance(track.getStartPoint(), first), 0.2f);
		assertEquals(10f, distance(track.getEndPoint(), last), 0.2f);
	}

	@Test
	public void levelFifteensBridgeTakesItsRangesAndTheDefaultType() throws Exception {
		start();
		waitSeconds(2.5f);
		MainGame.instance.setScreen(new GameScreen(15));
		frame();
		// paths/layout15 gives its second range no type: it is 1
		ZoneActor bridge = (ZoneActor) find("ZoneActor");
		// Index 50 falls in a type 2 range and index 826 in a type 1 range; indices 119 and 758
		// are outside the type named.
		assertTrue(bridge.containsType2(50) && bridge.containsType1(826));
		assertFalse(bridge.containsType1(119) || bridge.containsType2(758));
	}

	private static float distance(Array<Float> a, Array<Float> b) {
		// The straight-line distance between the x and y held at indices 0 and 1 of each point.
		return (float) Math.hypot(a.get(0) - b.get(0), a.get(1) - b.get(1));
	}

	private static float distance(Array<Float> a, float[] b) {
		return (float) Math.hypot(a.get(0) - b[0], a.get(1) - b[1]);
	}
}
