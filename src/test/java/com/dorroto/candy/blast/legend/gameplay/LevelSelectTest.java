/*
 * Opens the level select screen from the menu and checks its pages, level buttons, swipes and the
 * ways back. The pager holds 8 page groups of 9 level buttons each. level maps a 1-based level id
 * onto them, and assertPage checks both which page sits at the screen's centre and which page dot
 * is lit. Stars, locks and the current level are written to preferences before the screen is
 * opened, so the buttons are built from them.
 */
package com.dorroto.candy.blast.legend.gameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.dorroto.candy.blast.legend.actors.BallSelector;
import com.mivinia.common.MainGame;
import com.mivinia.common.assets.TextureCache;
import com.mivinia.common.widget.PagedScrollPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import phone.Device;

public class LevelSelectTest extends Device {
	/**
	 * SoundManager keeps its preferences across activities, so it is cleared both before and after
	 * each test.
	 */
	@Before
	@After
	public void reset() throws Exception {
		MenuTest.resetSound();
	}

	private Group pages;

	/**
	 * Nine levels to a page: for example id 12 gives page (12-1)/9 = 1 and child (12-1)%9 = 2.
	 */
	private Group level(int id) {
		return (Group) ((Group) pages.getChild((id - 1) / 9)).getChild((id - 1) % 9);
	}

	/** The page nearest the middle of the screen, and the one whose dot is on. */
	private void assertPage(int page) throws Exception {
		// Gives the pager's scroll 0.5 s to settle before positions are read.
		waitSeconds(0.5f);
		for (int i = 0; i < 8; i++) {
			// A page counts as shown when its centre is within 300 px of x = 360, the middle of
			// the screen.
			assertEquals(i == page, Math.abs(centre(pages.getChild(i)).x - 360) < 300);
			BallSelector dot = ((BallSelector[]) MenuTest.field(LevelSelectScreen.instance, "pageDots"))[i];
			assertEquals(i == page, ((TextureRegionDrawable) dot.getDrawable()).getRegion() == region("doton"));
		}
	}

	private static Object region(String name) {
		return TextureCache.getInstance().getRegion(name);
	}

	/** A finger moving 400 px sideways at the middle of the screen. */
	private void swipe(int direction) {
		// Direction 1 drags from x 600 to 200, leftward, towards the next page; -1 drags from 200
		// to 600, back towards the previous one.
		swipe(400 + direction * 200, 640, 400 - direction * 200, 640);
	}

	@Test
	public void pagesLocksSwipesAndBack() throws Exception {
		start();
		// Unlocks level 2 and gives levels 1 and 2 three stars and one star; level 3 stays locked.
		MainGame.instance.getPreferences().putBoolean("lock_2", false).putInteger("star_1", 3)
				.putInteger("star_2", 1).flush();
		waitSeconds(2.5f);
		tap(find("start"));
		pages = (Group) LevelSelectScreen.instance.pager.getActor();
		assertEquals(8, pages.getChildren().size);
		for (Actor page : pages.getChildren()) {
			assertEquals(9, ((Group) page).getChildren().size);
		}
		assertPage(0);
		assertSame(region("star3"), MenuTest.field(level(1), "region"));
		assertSame(region("ln1"), ((Array<?>) MenuTest.field(level(1).getChild(0), "parts")).first());
		assertSame(region("star1"), MenuTest.field(level(2), "region"));
		assertSame(region("lockbg"), MenuTest.field(level(3), "region"));
		// A locked button has no children, and tapping it leaves the screen on level select.
		assertEquals(0, level(3).getChildren().size);
		tap(level(3));
		assertTrue(screen() instanceof LevelSelectScreen);

		swipe(1);
		// the snap after a gesture is instant: the pane shows the page at once
		waitSeconds(0.2f);
		PagedScrollPane pager = LevelSelectScreen.instance.pager;
		assertEquals(pager.getScrollX(), pager.getVisualScrollX(), 0.5f);
		assertPage(1);
		swipe(1);
		assertPage(2);
		swipe(-1);
		assertPage(1);
		swipe(-1);
		assertPage(0);

		tap(find("backBtn"));
		assertTrue(screen() instanceof MenuScreen);
		tap(find("start"));
		// The system back key leaves level select for the menu, as the back button does.
		back();
		assertTrue(screen() instanceof MenuScreen);
		tap(find("start"));
		pages = (Group) LevelSelectScreen.instance.pager.getActor();
		waitSeconds(0.3f);
		tap(level(1));
		assertEquals(1, ((GameScreen) screen()).stage.level.getLevelId());
	}

	@Test
	public void aSwipeThatEndsAtTheLastPageMakesItTheCurrentOne() throws Exception {
		start();
		// Current level 55 opens on page (55-1)/9 = 6.
		MainGame.instance.getPreferences().putInteger("currLevel", 55).flush();
		waitSeconds(2.5f);
		tap(find("start"));
		pages = (Group) LevelSelectScreen.instance.pager.getActor();
		assertPage(6);
		// A 680 px swipe past the last page must settle on page 7, the last one.
		swipe(700, 640, 20, 640);
		assertPage(7);
	}
}
