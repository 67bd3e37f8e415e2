package com.dorroto.candy.blast.legend;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorroto.candy.blast.legend.gameplay.MenuScreen;
import com.dorroto.candy.blast.legend.gameplay.SplashScreen;

import org.junit.Test;

import phone.Device;

public class LaunchTest extends Device {
	@Test
	public void splashLeadsToTheMenuWithItsStartButton() {
		start();
		assertTrue(screen() instanceof SplashScreen);
		waitSeconds(2.5f);
		assertTrue(screen() instanceof MenuScreen);
		assertNotNull(find("start"));
	}
}
