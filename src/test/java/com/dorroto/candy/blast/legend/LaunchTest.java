/*
 * Launches the game and checks the splash-to-menu path and the locked orientation. The first test
 * keeps the splash logo's texture so it can check that the texture is released once the menu has
 * drawn a frame. The second sends a configuration change through Robolectric's controller and
 * checks that the activity still asks for portrait.
 */
package com.dorroto.candy.blast.legend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.dorroto.candy.blast.legend.gameplay.MenuScreen;
import com.dorroto.candy.blast.legend.gameplay.SplashScreen;

import org.junit.Test;

import phone.Device;

public class LaunchTest extends Device {
	@Test
	public void splashLeadsToTheMenuWithItsStartButton() {
		start();
		assertTrue(screen() instanceof SplashScreen);
		// The texture is taken before the splash ends because the splash's actors are gone
		// afterwards.
		Texture logo = ((TextureRegionDrawable) ((Image) find("Image")).getDrawable()).getRegion().getTexture();
		waitSeconds(2.5f);
		assertTrue(screen() instanceof MenuScreen);
		frame();
		// A handle of 0 means the GL texture has been disposed.
		assertEquals("the left splash's logo is freed after its last frame", 0, logo.getTextureObjectHandle());
		assertNotNull(find("start"));
	}

	@Test
	public void aConfigurationChangeKeepsThePortraitGameInPortrait() {
		start();
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		// Attaching a keyboard is a configuration change that can reach the activity without
		// rotating it.
		config.keyboard = Configuration.KEYBOARD_QWERTY;
		controller.configurationChange(config);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}
}
