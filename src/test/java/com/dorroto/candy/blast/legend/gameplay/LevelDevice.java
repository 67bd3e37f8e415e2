package com.dorroto.candy.blast.legend.gameplay;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.dorroto.candy.blast.legend.GameActivity;
import com.dorroto.candy.blast.legend.actors.ball.RollBall;
import com.dorroto.candy.blast.legend.track.BallTrack;
import com.mivinia.common.MainGame;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import phone.Device;

/** The phone with a level open: reads the level's own members, waits for its phases. */
public abstract class LevelDevice extends Device {
	/** The running level's stage. */
	LevelScreen level() {
		return ((GameScreen) screen()).stage;
	}

	/** Starts the game and waits for the splash to lead to the menu. */
	@Override
	public GameActivity start() {
		GameActivity started = super.start();
		waitFor("the menu", 30, () -> screen() instanceof MenuScreen);
		return started;
	}

	/** Opens level n as the level select screen does and waits for its chain. */
	LevelScreen play(int n) {
		if (screen() instanceof GameScreen) {
			level().pause(true); // as leaving through the pause dialog does
		}
		MainGame.instance.setScreen(new GameScreen(n));
		frame();
		return rolledIn();
	}

	/** Waits until the running level's chain is in and play is on. */
	LevelScreen rolledIn() {
		waitFor("the chain rolled in", 60, () -> level().inputEnabled && level().ballShooter.isReady());
		return level();
	}

	void tap(Vector2 point) {
		tap(point.x, point.y);
	}

	void waitFor(String what, float seconds, BooleanSupplier done) {
		long end = System.nanoTime() + (long) (seconds * 1e9);
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.nanoTime() < end);
			waitSeconds(0.05f);
		}
	}

	@SuppressWarnings("unchecked")
	static Array<RollBall> balls(BallTrack track) {
		return (Array<RollBall>) get(track, "balls");
	}

	static int pathSize(BallTrack track) {
		return ((Array<?>) get(track, "path")).size;
	}

	static Object get(Object owner, String name) {
		try {
			Field field = field(owner.getClass(), name);
			return field.get(owner);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	static void set(Object owner, String name, Object value) {
		try {
			field(owner.getClass(), name).set(owner, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Field field(Class<?> type, String name) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException(name);
	}
}
