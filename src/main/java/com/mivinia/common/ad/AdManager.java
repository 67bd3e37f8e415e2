/*
 * The name lists are parsed from AdConfig once, at class load. The pick methods choose among
 * downloaded creatives whose names are not installed, least shown first, and keep show counts in
 * the game preferences. Textures of creatives are made on demand and kept in images, keyed by file
 * path.
 */
package com.mivinia.common.ad;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.mivinia.common.MainGame;
import com.mivinia.common.PlatformServices;
import com.mivinia.common.Point;
import com.mivinia.common.assets.TextureCache;

import java.io.InputStream;
import java.net.URL;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * House ads. The creatives <name>_<type>.png (type: iconAd, fullAd for adPackages; bannerAd for
 * houseAdPackages) are fetched once from AdConfig.adBaseUrl into local storage under ads/; an ad is
 * ready when its file is there.
 */
public final class AdManager {
    /**
     * Entries are split on '#' and cut at ':' to drop the version, so "a:3#b" gives {"a", "b"}.
     */
    public static String[] adPackages = names(AdConfig.adPackagesPrimary);
    public static String[] houseAdPackages = names(AdConfig.adPackagesSecondary);
    private static HashMap<String, TextureRegion> images = new HashMap<String, TextureRegion>();

    private static String[] names(String list) {
        // An empty list gives no names, where split alone would give one empty name.
        String[] entries = list.length() == 0 ? new String[0] : list.split("#");
        for (int i = 0; i < entries.length; i++) {
            entries[i] = entries[i].split(":")[0];
        }
        return entries;
    }

    /**
     * Fetches the missing creatives in the background; nothing when adBaseUrl is empty.
     */
    public static void start() {
        if (AdConfig.adBaseUrl.length() == 0) {
            return;
        }
        // The files can appear after the first picks; isAdReady checks the disk on every call, so
        // they count from then on.
        new Thread() {
            @Override
            public void run() {
                fetch(adPackages, AdType.iconAd);
                fetch(adPackages, AdType.fullAd);
                fetch(houseAdPackages, AdType.bannerAd);
            }
        }.start();
    }

    private static void fetch(String[] names, AdType type) {
        for (String name : names) {
            FileHandle file = adFile(name, type);
            if (file.exists()) {
                continue;
            }
            // Written under another name first, so a half-written file is never ready.
            FileHandle part = file.sibling(file.name() + ".part");
            try {
                // The URL is the base plus the file name, such as "a_fullAd.png" for name "a"; on
                // failure the error is logged and the next name is tried, and the next start tries
                // again.
                InputStream in = new URL(AdConfig.adBaseUrl + file.name()).openStream();
                part.write(in, false);
                part.moveTo(file);
            } catch (Exception e) {
                Gdx.app.log("AdManager", "no " + file.name() + ": " + e.getMessage());
            }
        }
    }

    private static FileHandle adFile(String name, AdType type) {
        return Gdx.files.local("ads/" + name + "_" + type.name() + ".png");
    }

    public static boolean isAdReady(String name, AdType type) {
        // Null or empty names are never ready, so blank list entries are skipped.
        return name != null && name.length() > 0 && adFile(name, type).exists();
    }

    public static String getAdImagePath(String name, AdType type) {
        return adFile(name, type).file().getAbsolutePath();
    }

    private static TextureRegion image(String name, AdType type) {
        if (!isAdReady(name, type)) {
            return null;
        }
        String path = adFile(name, type).path();
        if (!images.containsKey(path)) {
            // Creates a Texture, so this must run on the render thread; each path is loaded once.
            images.put(path, new TextureRegion(new Texture(adFile(name, type))));
        }
        return images.get(path);
    }

    public static TextureRegion getAdImage(String name) {
        return image(name, AdType.fullAd);
    }

    public static TextureRegion getIconRegion(String name) {
        return image(name, AdType.iconAd);
    }

    public static TextureRegion loadRegion(String name) {
        return TextureCache.getInstance().getRegion(name);
    }

    private static String showKey(String name, AdType type) {
        // For name "a" and fullAd the key is "a_showTimes_fullad".
        return name + "_showTimes_" + type.name().toLowerCase();
    }

    /**
     * Points of (index into names, show count) of the ready ads of that type that are not
     * installed, least shown first.
     */
    private static Array<Point> stats(String[] names, Map<String, Boolean> installed, AdType type, Comparator<Point> comparator) {
        Preferences prefs = MainGame.instance.getPreferences();
        Array<Point> points = new Array<Point>();
        for (int i = 0; i < names.length; i++) {
            // A null map filters nothing; a present key alone excludes the name, whatever its
            // value.
            if (isAdReady(names[i], type) && (installed == null || !installed.containsKey(names[i]))) {
                points.add(new Point(i, prefs.getInteger(showKey(names[i], type), 0)));
            }
        }
        points.sort(comparator);
        return points;
    }

    public static Array<Point> getIconAdStats(Map<String, Boolean> installed) {
        return stats(adPackages, installed, AdType.iconAd, new PointYComparator());
    }

    private static String pick(String[] names, Map<String, Boolean> installed, AdType type, Comparator<Point> comparator, boolean count) {
        Array<Point> points = stats(names, installed, type, comparator);
        if (points.size == 0) {
            return null;
        }
        // With counts a=2 and b=0, b comes first and is returned; when count is set, its count
        // becomes 1.
        String name = names[points.first().x];
        if (count) {
            // Flushed at once, so the count survives even if the game stops right after.
            MainGame.instance.getPreferences().putInteger(showKey(name, type), points.first().y + 1).flush();
        }
        return name;
    }

    /**
     * The ready full-screen ad shown least often, or null; count records one more showing.
     */
    public static String pickAd(String[] names, boolean count) {
        return pick(names, MainGame.instance.getInstalledApps(), AdType.fullAd, new PointYComparator(), count);
    }

    public static String pickHouseAd(PlatformServices platform, boolean count) {
        // Takes the platform for installed packages but still reads preferences through
        // MainGame.instance.
        return pick(houseAdPackages, platform.getInstalledPackages(), AdType.bannerAd, new PointYComparator(), count);
    }

    /**
     * The creative's version from the lists, as ":number".
     */
    public static String getClickSuffix(String name) {
        // The first entry starting with name plus ':' wins; "a:3" gives ":3" for "a", and a name
        // without a version gives "".
        for (String entry : (AdConfig.adPackagesPrimary + AdConfig.adPackagesSecondary).split("#")) {
            if (entry.startsWith(name + ":")) {
                return entry.substring(name.length());
            }
        }
        return "";
    }

    public static void trackClick(String ad, AdType type, String position) {
        // Starts a new ClickReportThread for each click, with the type given by its enum name.
        new ClickReportThread(ad, type.name(), position).start();
    }
}
