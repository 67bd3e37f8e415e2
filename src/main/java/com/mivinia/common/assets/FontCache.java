/*
 * Lazily creates one shared cache of bitmap fonts keyed by file path; each font is loaded once
 * through TextureCache.resolveFile, and later requests return the same instance until disposeAll.
 */
package com.mivinia.common.assets;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.util.HashMap;
import java.util.Map;

public final class FontCache {
    private static FontCache instance;
    private HashMap<String, BitmapFont> fonts = new HashMap<>();

    private FontCache() {
    }

    public static FontCache getInstance() {
        if(instance == null) {
            instance = new FontCache();
        }

        return instance;
    }

    public final BitmapFont getFont(String file) {
        BitmapFont font;
        if(this.fonts.containsKey(file)) {
            font = this.fonts.get(file);
        } else {
            font = new BitmapFont(TextureCache.resolveFile(file), false);
            this.fonts.put(file, font);
        }

        return font;
    }

    public final void disposeAll() {
        try {
            for (Map.Entry<String, BitmapFont> entry : this.fonts.entrySet()) {
                entry.getValue().dispose();
            }

            // Dropping the singleton makes the next getInstance build an empty cache instead of
            // handing out disposed fonts.
            instance = null;
        } catch (Exception e) {
        }

    }
}
