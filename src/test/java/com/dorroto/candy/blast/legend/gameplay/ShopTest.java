/*
 * Drives the level select screen through its coin shop and a rewarded video, checking the saved
 * coins, the coins label and the platform handler's shop callbacks, which the test's handler
 * records in told. The test stores 250 coins before the screen opens, installs its recording
 * handler, buys from every offer row, then closes the shop, watches the video and finally checks
 * that the back key closes a reopened shop. reset runs before and after each test, so a recording
 * handler installed here never reaches another test.
 */
package com.dorroto.candy.blast.legend.gameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.mivinia.common.MainGame;
import com.mivinia.common.Platform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import phone.Device;

public class ShopTest extends Device {
	private final List<String> told = new ArrayList<>();

	@Before
	@After
	public void reset() throws Exception {
		MenuTest.resetSound();
		Platform.handler = new Platform();
	}

	private String coins(LevelSelectScreen select) throws Exception {
		// Reads the text of the coins widget's countLabel field through MenuTest.field, so the
		// check sees what the screen shows rather than the stored preference.
		return ((Label) MenuTest.field(select.coinsLabel, "countLabel")).getText().toString();
	}

	@Test
	public void coinsShopAndRewardedVideo() throws Exception {
		start();
		waitSeconds(2.5f);
		Preferences prefs = MainGame.instance.getPreferences();
		// Flushed before start is tapped, so the level select screen reads 250 when it builds its
		// coins label.
		prefs.putInteger("coins", 250).flush();
		tap(find("start"));
		LevelSelectScreen select = LevelSelectScreen.instance;
		// Installed only after the screen has opened, so told holds just the shop's callbacks, and
		// the later check expects exactly opening, opened and closed in that order.
		Platform.handler = new Platform() {
			public void onShopOpening() {
				told.add("opening");
			}

			public void onShopOpened() {
				told.add("opened");
			}

			public void onShopClosed() {
				told.add("closed");
			}
		};
		assertFalse(select.coinsLabel.isVisible());
		assertFalse(select.watchTvButton.isVisible());
		assertEquals("250", coins(select));

		// find skips invisible actors and everything inside them, so the coins widget is shown
		// first to let find reach the shop button.
		select.coinsLabel.setVisible(true);
		tap(find("shopBtn"));
		assertTrue(select.rewardDialog.isVisible());
		int offers = 0;
		for (Actor row : select.rewardDialog.getChildren()) {
			// An offer row is a group of exactly four children whose fourth child, at index 3, is
			// the one tapped to buy; four such rows are expected.
			if (row instanceof Group && ((Group) row).getChildren().size == 4) {
				tap(((Group) row).getChild(3));
				offers++;
			}
		}
		assertEquals(4, offers);
		// Buying answers unpaid.
		assertTrue(select.rewardDialog.isVisible());
		assertEquals(250, prefs.getInteger("coins", 0));
		tap(find("closeBtn"));
		assertFalse(select.rewardDialog.isVisible());
		assertEquals(Arrays.asList("opening", "opened", "closed"), told);

		// A rewarded video has loaded since the screen showed: closing the shop offers it (off the
		// right edge, so it is pressed through the screen).
		assertTrue(select.watchTvButton.isVisible());
		// The frame that follows lets the reward land: 250 + 100 = 350 coins, both stored and
		// shown.
		select.onClick(select.watchTvButton);
		frame();
		assertEquals(350, prefs.getInteger("coins", 0));
		assertEquals("350", coins(select));
		assertNotNull(find("TipLabel"));
		assertFalse(select.watchTvButton.isVisible());

		// The back key closes an open shop first.
		tap(find("shopBtn"));
		// Back is pressed while the shop is open, so it must close the dialog and leave the level
		// select screen in place.
		back();
		assertFalse(select.rewardDialog.isVisible());
		assertTrue(screen() instanceof LevelSelectScreen);
	}
}
