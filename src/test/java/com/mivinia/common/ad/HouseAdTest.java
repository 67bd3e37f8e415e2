/*
 * Serves house ad creatives from a local HttpServer and checks which ones the menu's icon row and
 * the exit dialog show, and the click reports they send. serve starts the server before each test.
 * It answers every name in served, and adclick.jsp, with one PNG read from the game's assets;
 * clicks are recorded and other paths get 404. Tests point AdConfig's base and stats URLs at the
 * server. reset then stops the server, restores the saved URLs and clears AdManager's static image
 * map, so creatives loaded in one test are not there in the next.
 */
package com.mivinia.common.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.dorroto.candy.blast.legend.gameplay.MenuScreen;
import com.mivinia.common.MainGame;
import com.mivinia.common.widget.AdIdProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import phone.Device;

/** The menu's icon row and the exit dialog show the house ads a server on this machine serves. */
public class HouseAdTest extends Device {
	/**
	 * Package ids used in creative names, show-count keys and the expected ad ids.
	 */
	static final String MONKEY = "com.mivinia.jungle.monkey", FROZEN = "com.mivinia.candy.frozen",
			BUNNY = "com.mivinia.bunny.run", OWN = "com.dorroto.candy.blast.legend";
	/**
	 * The URLs as they were when the test was created, put back by reset.
	 */
	final String baseUrl = AdConfig.adBaseUrl, statsUrl = AdConfig.adStatsUrl;
	/**
	 * The creative names the server answers; OWN's icon and full ads are served too, so only the
	 * installed-app rule can keep them off screen.
	 */
	final List<String> served = Arrays.asList(MONKEY + "_iconAd", FROZEN + "_iconAd", BUNNY + "_iconAd",
			OWN + "_iconAd", MONKEY + "_fullAd", FROZEN + "_fullAd", OWN + "_fullAd");
	/**
	 * Written by the server thread and emptied by click on the test thread, so a copy-on-write
	 * list is used.
	 */
	final List<String> clicks = new CopyOnWriteArrayList<>();
	HttpServer server;
	String url;

	@Before
	public void serve() throws Exception {
		byte[] png = Files.readAllBytes(Paths.get("src/main/assets/images/yes-anniu.png"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Drops the leading slash so the path compares with names like MONKEY + "_iconAd.png".
			String path = exchange.getRequestURI().getPath().substring(1);
			if (path.equals("adclick.jsp")) {
				clicks.add(exchange.getRequestURI().getQuery());
			}
			// Removing ".png" lets a request for X_iconAd.png match the served name X_iconAd.
			boolean found = path.equals("adclick.jsp") || served.contains(path.replace(".png", ""));
			// -1 sends a 404 with no body; a found creative sends the PNG's full length.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
			if (found) {
				exchange.getResponseBody().write(png);
			}
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void reset() throws Exception {
		server.stop(0);
		AdConfig.adBaseUrl = baseUrl;
		AdConfig.adStatsUrl = statsUrl;
		// images is a static field, so it is reached through reflection on AdManager and cleared
		// with a null instance.
		Field images = AdManager.class.getDeclaredField("images");
		images.setAccessible(true);
		((Map<?, ?>) images.get(null)).clear();
	}

	@Test
	public void withoutAdBaseUrlTheRowAndTheExitDialogShowNoAd() {
		start();
		waitSeconds(2.5f);
		assertTrue(screen() instanceof MenuScreen);
		assertEquals(0, ((Group) find("IconAdRow")).getChildren().size);
		assertFalse(MainGame.instance.canShowFullAd());
		back();
		// Without ads the dialog's only AdIdProvider children are its three buttons.
		assertEquals(Arrays.asList("more", "exit", "cancel"), ids(find("ExitDialog")));
	}

	@Test
	public void servedCreativesShowLeastShownFirstNeverAnInstalledOneAndReportClicks() {
		AdConfig.adBaseUrl = url;
		AdConfig.adStatsUrl = url;
		start();
		// The game's own package is reported as installed, which is why it must never appear.
		assertTrue(MainGame.instance.getInstalledApps().containsKey(OWN));
		// The game's own package is shown least, but it is installed.
		Preferences prefs = MainGame.instance.getPreferences();
		// Icon counts are FROZEN 1, BUNNY 2 and MONKEY 5, so the row runs FROZEN, BUNNY, MONKEY;
		// of the full ads MONKEY has 1 against FROZEN's 3, so the exit dialog shows MONKEY.
		prefs.putInteger(MONKEY + "_showTimes_iconad", 5).putInteger(BUNNY + "_showTimes_iconad", 2)
				.putInteger(FROZEN + "_showTimes_iconad", 1).putInteger(MONKEY + "_showTimes_fullad", 1)
				.putInteger(FROZEN + "_showTimes_fullad", 3).flush();
		// Waits up to 5 s for OWN's full ad to be ready as a sign that loading is done, then lets
		// the menu settle.
		for (int i = 0; i < 50 && !AdManager.isAdReady(OWN, AdType.fullAd); i++) {
			waitSeconds(0.1f);
		}
		waitSeconds(2.5f);
		assertTrue(screen() instanceof MenuScreen);
		Actor row = find("IconAdRow");
		assertEquals(Arrays.asList(FROZEN, BUNNY, MONKEY), ids(row));

		tap(((Group) row).getChildren().first());
		// A tap on the first icon must report its id, the ad type and the main position.
		assertEquals("ad=" + FROZEN + ":1&adType=iconAd&pos=main", click());

		back();
		Group dialog = (Group) find("ExitDialog");
		assertEquals(Arrays.asList("more", "exit", "cancel", MONKEY), ids(dialog));
		// The ad is the dialog's last child, after its three buttons.
		tap(dialog.getChildren().peek());
		assertEquals("ad=" + MONKEY + ":1&adType=fullAd&pos=exit", click());
	}

	private String click() {
		// Polls up to 5 s for a click query and returns it from "ad=" on, so the parts of the
		// query before it do not matter.
		for (int i = 0; i < 50 && clicks.isEmpty(); i++) {
			waitSeconds(0.1f);
		}
		String query = clicks.isEmpty() ? "" : clicks.remove(0);
		return query.substring(query.indexOf("ad="));
	}

	/**
	 * Collects the ad ids of the group's direct children in child order; children that carry no ad
	 * id are skipped.
	 */
	private static List<String> ids(Actor group) {
		List<String> ids = new ArrayList<>();
		for (Actor child : ((Group) group).getChildren()) {
			if (child instanceof AdIdProvider) {
				ids.add(((AdIdProvider) child).getAdId());
			}
		}
		return ids;
	}
}
