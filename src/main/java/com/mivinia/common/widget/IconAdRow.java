/*
 * Lays out up to three icon ads in a row or column and sends their taps to click tracking and the
 * store page. layoutIcons takes the first three entries from AdManager.getIconAdStats for the
 * installed apps and builds an IconAdView for each that has an icon texture. It places each icon
 * after the previous one with the given spacing and writes an updated count for it to preferences.
 * It then sizes the group to the laid-out icons. refresh removes the current icons and repeats the
 * layout.
 */
package com.mivinia.common.widget;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.mivinia.common.MainGame;
import com.mivinia.common.Point;
import com.mivinia.common.ad.AdManager;
import com.mivinia.common.ad.AdType;
import com.mivinia.common.input.ButtonCallback;

public final class IconAdRow extends Group implements ButtonCallback {
	private IconAdView firstIcon;

	private IconAdView secondIcon;

	private IconAdView thirdIcon;

	private String adPlacement = "";

	/**
	 * Gap added after the first and second icons only, never after the third.
	 */
	private int spacing = 30;

	// 2 lays the icons out horizontally, any other value vertically
	private int orientation = 2;

	private Preferences preferences = MainGame.instance.getPreferences();

	public IconAdRow(int orientation, String adPlacement, int spacing) {
		this.orientation = orientation;
		this.adPlacement = adPlacement;
		this.spacing = spacing;
		layoutIcons();
	}

	/**
	 * Uses a 1-based index and reads the point's x as an index into AdManager.adPackages. Returns
	 * an empty string when the list is null, too short, or the lookup throws.
	 */
	private static String lookupAdName(int index, Array<Point> adIdxs) {
		try {
			if (adIdxs != null && adIdxs.size >= index) {
				return AdManager.adPackages[adIdxs.get(index - 1).x];
			}
		} catch (Exception e) {
		}
		return "";
	}

	private void layoutIcons() {
		Array<Point> adIdxs = AdManager.getIconAdStats(MainGame.instance.getInstalledApps());

		// Running extents: in a row, lastX is the next icon's x and lastY the last icon's height.
		// In a column the roles swap.
		float lastX = 0;
		float lastY = 0;

		String firstAdId = lookupAdName(1, adIdxs);
		TextureRegion firstIconTexture = AdManager.getIconRegion(firstAdId);
		if (firstIconTexture != null) {
			firstIcon = new IconAdView(firstIconTexture, firstAdId);
			firstIcon.setTapListener(this);
			addActor(firstIcon);

			if (orientation == 2) {
				firstIcon.setPosition(0, 0);
				// Example in a row with 100-wide icons and spacing 30: icons sit at x 0, 130 and
				// 260, and the row width ends at 360.
				lastX = firstIcon.getWidth() + lastX + spacing;
				lastY = firstIcon.getHeight();
			} else {
				firstIcon.setPosition(0, 0);
				lastX = firstIcon.getWidth();
				lastY = firstIcon.getHeight() + lastY + spacing;
			}

			// Writes the entry's y value plus one under the package name followed by
			// "_showTimes_iconad". The flush below saves all three writes together.
			preferences.putInteger(AdManager.adPackages[adIdxs.get(0).x] + "_showTimes_iconad", adIdxs.get(0).y + 1);
		}

		String secondAdId = lookupAdName(2, adIdxs);
		TextureRegion secondIconTexture = AdManager.getIconRegion(secondAdId);
		if (secondIconTexture != null) {
			secondIcon = new IconAdView(secondIconTexture, secondAdId);
			secondIcon.setTapListener(this);
			addActor(secondIcon);

			if (orientation == 2) {
				secondIcon.setPosition(lastX, 0);
				lastX = secondIcon.getWidth() + lastX + spacing;
				lastY = secondIcon.getHeight();
			} else {
				secondIcon.setPosition(0, lastY);
				lastX = secondIcon.getWidth();
				lastY = secondIcon.getHeight() + lastY + spacing;
			}

			preferences.putInteger(AdManager.adPackages[adIdxs.get(1).x] + "_showTimes_iconad", adIdxs
				.get(1).y + 1);
		}

		String thirdAdId = lookupAdName(3, adIdxs);
		TextureRegion thirdIconTexture = AdManager.getIconRegion(thirdAdId);
		if (thirdIconTexture != null) {
			thirdIcon = new IconAdView(thirdIconTexture, thirdAdId);
			thirdIcon.setTapListener(this);
			addActor(thirdIcon);

			if (orientation == 2) {
				thirdIcon.setPosition(lastX, 0);
				lastX = thirdIcon.getWidth() + lastX;
				lastY = thirdIcon.getHeight();
			} else {
				thirdIcon.setPosition(0, lastY);
				lastX = thirdIcon.getWidth();
				lastY = thirdIcon.getHeight() + lastY;
			}

			preferences.putInteger(AdManager.adPackages[adIdxs.get(2).x] + "_showTimes_iconad", adIdxs
				.get(2).y + 1);
		}

		preferences.flush();
		// When no icon is created, both extents stay 0 and the group has zero size.
		setSize(lastX, lastY);
	}

	public void refresh() {
		// Removing the old icons first keeps the new layout from being added on top of them.
		removeActor(firstIcon);
		removeActor(secondIcon);
		removeActor(thirdIcon);
		layoutIcons();
	}

	@Override
	public void onClick(AdIdProvider adIdProvider) {
		// Only taps from this row's own icons are handled. The tracked id is the ad id with
		// AdManager's click suffix appended, while the store page opens for the bare ad id.
		if (adIdProvider == firstIcon || adIdProvider == secondIcon || adIdProvider == thirdIcon) {
			AdManager.trackClick(adIdProvider.getAdId() + AdManager.getClickSuffix(adIdProvider.getAdId()),
				AdType.iconAd, adPlacement);
			MainGame.instance.openStorePage(adIdProvider.getAdId());
		}
	}
}
