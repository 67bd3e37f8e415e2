/*
 * Checks the Android services the game reaches through MainGame: the rate dialog, store and
 * more-games links, the network state and the list of installed apps. Dialogs and started intents
 * are read from Robolectric shadows. The connectivity shadow is switched between no network, a
 * connected network and a disconnected one. Packages are installed into the shadow package manager
 * with chosen flags, which decides whether getInstalledApps lists them.
 */
package com.dorroto.candy.blast.legend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorroto.candy.blast.legend.gameplay.MenuScreen;
import com.mivinia.common.GameConfig;
import com.mivinia.common.MainGame;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Map;

import phone.Device;

/** The rate dialog, the store, the network and the installed apps, as the game asks GameActivity for them. */
public class PlatformServicesTest extends Device {
	/**
	 * Reads the next started intent, which also removes it, so successive calls check successive
	 * store launches. Each launch must be an ACTION_VIEW for the uri, pinned to the Play Store
	 * package.
	 */
	private void assertStoreOpened(String uri) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(uri, intent.getDataString());
		assertEquals("com.android.vending", intent.getPackage());
	}

	@Test
	public void theMenuOffersTheRateDialogUntilRateMeIsPressed() {
		start();
		// 2.5 s covers the splash before the menu appears.
		waitSeconds(2.5f);
		assertTrue(screen() instanceof MenuScreen);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(first.isShowing());
		first.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // Cancel
		frame();
		// Cancel opens nothing and leaves isRate unset, so the next menu asks again.
		assertNull(shadowOf(activity).getNextStartedActivity());

		MainGame.instance.setScreen(new MenuScreen());
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(first, second);
		assertTrue(second.isShowing());
		second.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Rate Me
		frame();
		assertTrue(activity.getSharedPreferences("setting", 0).getBoolean("isRate", false));
		assertStoreOpened("market://details?id=" + activity.getPackageName());

		MainGame.instance.setScreen(new MenuScreen());
		// Once Rate Me has been pressed, a new menu shows no new dialog and the latest dialog is
		// still the second one.
		assertSame(second, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void storeNetworkAndInstalledAppsAnswerFromAndroid() {
		start();
		MainGame.instance.openStorePage("com.example.game");
		assertStoreOpened("market://details?id=com.example.game");
		MainGame.instance.moreGames();
		assertStoreOpened(GameConfig.moreGamesUrl);

		ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
		// No active network counts as offline; a network that is present but disconnected counts
		// as offline too.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(MainGame.instance.isOnline());
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(MainGame.instance.isOnline());
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		assertFalse(MainGame.instance.isOnline());

		install("com.example.user", 0);
		install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
		Map<String, Boolean> apps = MainGame.instance.getInstalledApps();
		assertTrue(apps.get("com.example.user"));
		// Packages flagged FLAG_SYSTEM are left out of the map.
		assertFalse(apps.containsKey("com.example.system"));
	}

	/**
	 * Registers a package whose ApplicationInfo carries the given flags with Robolectric's package
	 * manager.
	 */
	private void install(String name, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.flags = flags;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}
}
