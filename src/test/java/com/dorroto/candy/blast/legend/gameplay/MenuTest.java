/*
 * Checks the menu: the sound and music toggles, the one-time gift, the start and more buttons, the
 * exit dialog, and the house full-screen ad on a later launch. resetSound and field are shared
 * with other tests, which use them to clear the SoundManager singleton and to read private fields.
 * Dialog children are found by their AdIdProvider id. The second test serves one house creative
 * from a local HttpServer, and reset stops that server and deletes the downloaded ads folder.
 */
package com.dorroto.candy.blast.legend.gameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.mivinia.common.MainGame;
import com.mivinia.common.ad.AdConfig;
import com.mivinia.common.assets.SoundManager;
import com.mivinia.common.assets.TextureCache;
import com.mivinia.common.widget.AdIdProvider;
import com.mivinia.common.widget.GameStage;
import com.dorroto.candy.blast.legend.sound.SoundPaths;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import phone.Device;

public class MenuTest extends Device {
	private HttpServer server;

	/** SoundManager outlives an activity and would keep the last test's preferences. */
	static void resetSound() throws Exception {
		// Setting the static instance to null makes the next getInstance build a fresh manager
		// from the current preferences.
		Field instance = SoundManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Before
	@After
	public void reset() throws Exception {
		resetSound();
		AdConfig.adBaseUrl = "";
		if (server != null) {
			server.stop(0);
			// Removes the creatives the server's test downloaded, so a later test starts with none
			// cached.
			Gdx.files.local("ads").deleteDirectory();
		}
	}

	/**
	 * Reads only fields declared on the object's own class, not on its superclasses.
	 */
	static Object field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/**
	 * Returns the exit dialog's child with this ad id, or null when there is none.
	 */
	private Actor inDialog(String id) {
		for (Actor actor : ((Group) find("ExitDialog")).getChildren()) {
			if (actor instanceof AdIdProvider && id.equals(((AdIdProvider) actor).getAdId())) {
				return actor;
			}
		}
		return null;
	}

	private String nextStarted() {
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void buttonsGiftAndExitDialog() throws Exception {
		start();
		waitSeconds(2.5f);
		Preferences prefs = MainGame.instance.getPreferences();
		// A first launch grants one tools_uniqueskills.
		assertEquals(1, prefs.getInteger("tools_uniqueskills", 0));
		// Each row is the button's name, its preference key and the prefix of its texture names.
		for (String[] b : new String[][] {{"btnSound", "SoundOn", "sound"}, {"btnMusic", "MusicOn", "music"}}) {
			Actor button = find(b[0]);
			for (boolean on : new boolean[] {false, true}) {
				tap(button);
				// The default is the opposite of the expected value, so a missing key cannot pass
				// the check.
				assertEquals(on, prefs.getBoolean(b[1], !on));
				assertEquals(on, b[0].equals("btnSound") ? SoundManager.getInstance().isSoundOn()
						: SoundManager.getInstance().isMusicOn());
				// The button shows what a tap would turn it to.
				assertSame(TextureCache.getInstance().getRegion(b[2] + (on ? "off" : "on")), field(button, "region"));
			}
		}

		// Current level 20 lies on page (20-1)/9 = 2, which the pager should centre at x = 360.
		prefs.putInteger("currLevel", 20).flush();
		tap(find("start"));
		waitSeconds(0.3f);
		assertTrue(screen() instanceof LevelSelectScreen);
		Actor page = LevelSelectScreen.instance.pager.getActor();
		assertEquals(360, centre(((Group) page).getChildren().get(2)).x, 1);
		back();
		assertTrue(screen() instanceof MenuScreen);

		tap(find("more"));
		assertEquals("market://search?q=pub:sampledev", nextStarted());
		// Back on the menu opens the exit dialog rather than leaving.
		back();
		assertNotNull(find("ExitDialog"));
		tap(inDialog("cancel"));
		assertNull(find("ExitDialog"));
		back();
		tap(inDialog("more"));
		assertEquals("market://search?q=pub:sampledev", nextStarted());

		// The gift is given once: a later launch builds the menu again.
		prefs.putInteger("tools_uniqueskills", 0).flush();
		new MenuScreen();
		assertEquals(0, prefs.getInteger("tools_uniqueskills", 0));

		// Every track named is loaded, and the exit dialog runs the menu's exit callback first.
		SoundManager.getInstance().loadMusic(SoundPaths.gamePass, SoundPaths.gameOver);
		assertTrue(((java.util.Map<?, ?>) field(SoundManager.getInstance(), "musics")).containsKey(SoundPaths.gameOver));
		final boolean[] exited = {false};
		back();
		((GameStage) stage()).prepareExit(true, () -> exited[0] = true, null);
		back();
		assertFalse(activity.isFinishing());
		tap(inDialog("exit"));
		frame();
		assertTrue(exited[0]);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void laterLaunchShowsReadyHouseAd() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, 2), "png", png);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Only this house creative exists; every other request gets a 404.
			boolean ad = exchange.getRequestURI().getPath().equals("/com.mivinia.jungle.monkey_fullAd.png");
			exchange.sendResponseHeaders(ad ? 200 : 404, ad ? png.size() : -1);
			if (ad) {
				exchange.getResponseBody().write(png.toByteArray());
			}
			exchange.close();
		});
		server.start();
		AdConfig.adBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		start();
		waitSeconds(2.5f);
		// The creative has been downloaded into the local ads folder by the time the menu is up.
		assertTrue(Gdx.files.local("ads/com.mivinia.jungle.monkey_fullAd.png").exists());
		// The menu is built once a launch: each new MenuScreen is a later launch's.
		for (int visit = 1; visit <= 2; visit++) {
			MainGame.instance.preloadAds();
			frame();
			MainGame.instance.setScreen(new MenuScreen());
			frame();
			// Only the second visit shows the house ad dialog.
			assertEquals(visit == 2, find("AdDialog") != null);
		}
		tap(find("adclose"));
		assertNull(find("AdDialog"));
		// After the house ad is closed, the game reports no interstitial loaded.
		assertFalse(MainGame.instance.isAdLoaded());
	}
}
