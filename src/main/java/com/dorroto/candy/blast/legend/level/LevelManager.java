/*
 * Keeps one LevelConfig for each level 1 to 72 in a lazily created singleton. It mirrors each
 * level's stars, best score and lock flag to preferences under the keys star_N, bs_N and lock_N.
 * load() must run after construction to replace the in-memory defaults, and save() writes all 72
 * levels, then flushes once.
 */
package com.dorroto.candy.blast.legend.level;

import com.badlogic.gdx.Preferences;
import com.mivinia.common.MainGame;

import java.util.HashMap;

/**
 * 关卡管理类
 *
 */
public final class LevelManager {
	

	private HashMap<Integer, LevelConfig> levels = new HashMap<Integer, LevelConfig>();


	private static LevelManager instance;

	public static LevelManager getInstance() {
		if (instance == null) {
			instance = new LevelManager();
		}
		return instance;
	}

	private LevelManager() {
		for (int i = 0; i < 72; i++) {
			this.levels.put(i + 1, new LevelConfig(i + 1));
		}
	}

	/**
	 * Returns null for any number outside 1 to 72.
	 */
	public LevelConfig getLevel(int level) {
		return this.levels.get(level);
	}

	public void unlockLevel(int level) {
		// Unlocking past the last level is ignored. level must be at least 0, since the key
		// level+1 has to exist in the map.
		if (level + 1 <= 72) {
			this.levels.get(level + 1).setLocked(false);
		}
	}

	public LevelConfig getLevelAfter(int level) {
		return this.levels.get(level + 1);
	}

	public static void load() {
		Preferences prefs = MainGame.instance.getPreferences();
		for (int i = 0; i < 72; i++) {
			LevelConfig level = LevelManager.getInstance().getLevel(i + 1);
			int stars = prefs.getInteger("star_" + (i + 1), 0);
			int bs = prefs.getInteger("bs_" + (i + 1), 0);
			boolean locked = prefs.getBoolean("lock_" + (i + 1), true);
			// the first level defaults to unlocked
			if (i == 0) {
				locked = prefs.getBoolean("lock_" + (i + 1), false);
			}
			level.setBestScore(bs);
			level.setLocked(locked);
			level.setStars(stars);
		}
	}

	/**
	 * 保存配置
	 */
	public static void save() {
		Preferences prefs = MainGame.instance.getPreferences();
		for (int i = 0; i < 72; i++) {
			LevelConfig level = LevelManager.getInstance().getLevel(i + 1);
			prefs.putInteger("star_" + (i + 1), level.getStars());
			prefs.putInteger("bs_" + (i +1), level.getBestScore());
			prefs.putBoolean("lock_" + (i +1), level.isLocked());
		}

		prefs.flush();

	}
}
