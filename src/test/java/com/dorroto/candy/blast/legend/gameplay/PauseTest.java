/*
 * Opens level 1 and checks how the pause button and back pause it, show the pause dialog only
 * after the full-screen ad, and let the dialog resume, retry or leave for level select. Each step
 * works on the LevelScreen returned by play or level. The chain's first ball index is compared to
 * show whether the chain moves. The old level's background texture is kept so the test can check
 * it is released after a retry.
 */
package com.dorroto.candy.blast.legend.gameplay;

import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.dorroto.candy.blast.legend.actors.PauseActor;
import com.dorroto.candy.blast.legend.actors.ball.RollBall;
import com.mivinia.common.MainGame;
import com.mivinia.common.widget.IconAdView;

import org.junit.Test;

public class PauseTest extends LevelDevice {
	@Test
	public void thePauseButtonOrBackPausesAfterTheAdAndTheDialogResumesRetriesOrLeaves() {
		start();
		LevelScreen s = play(1);
		Array<RollBall> balls = balls(s.tracks[0]);
		// Kept so the test can check later that leaving the level released this texture.
		Texture background = ((TextureRegionDrawable) ((Image) s.getActors().first()).getDrawable()).getRegion().getTexture();

		// the pause button pauses at once; the dialog comes when the full-screen ad closes
		assertTrue(MainGame.instance.isAdLoaded());
		tap(pauseButton(s));
		assertTrue(s.isPaused());
		// Pausing shows the loaded full-screen ad and uses it up.
		assertFalse(MainGame.instance.isAdLoaded());
		assertFalse(PauseActor.instance.isVisible());
		waitFor("the pause dialog", 10, () -> find("playbtn") != null);
		int first = balls.first().getIndex();
		waitSeconds(0.5f);
		// The chain does not advance while the level is paused.
		assertEquals(first, balls.first().getIndex());

		// play resumes
		tap(find("playbtn"));
		assertFalse(s.isPaused());
		assertFalse(PauseActor.instance.isVisible());
		waitSeconds(0.5f);
		assertTrue(balls.first().getIndex() > first);

		// back opens the dialog too, and back on the paused level resumes it
		back();
		assertTrue(s.isPaused());
		waitFor("the pause dialog", 10, () -> PauseActor.instance.isVisible());
		// Back on a paused level resumes it and closes the dialog.
		back();
		assertFalse(s.isPaused());
		assertFalse(PauseActor.instance.isVisible());

		// retry starts the level again
		back();
		waitFor("the retry button", 10, () -> find("retrybtn") != null);
		tap(find("retrybtn"));
		LevelScreen again = level();
		assertNotSame(s, again);
		// A handle of 0 means the left level's texture was disposed.
		assertEquals("the left level's background is freed", 0, background.getTextureObjectHandle());
		assertEquals(1, again.level.getLevelId());

		// main goes to level select
		back();
		waitFor("the main button", 10, () -> find("mainbtn") != null);
		tap(find("mainbtn"));
		assertTrue(screen() instanceof LevelSelectScreen);
	}

	/** The stage's one IconAdView without an ad id. */
	private Actor pauseButton(LevelScreen s) {
		for (Actor actor : s.getActors()) {
			if (actor instanceof IconAdView && ((IconAdView) actor).getAdId().isEmpty()) {
				return actor;
			}
		}
		throw new AssertionError("no pause button");
	}
}
