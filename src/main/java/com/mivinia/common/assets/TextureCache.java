/*
 * Looks up texture regions by name and caches every result in a map. A name is first searched in
 * the shared atlas images/game.atlas, loaded lazily on first use, and otherwise loaded as a
 * standalone texture file; resolveFile decides where files come from on each platform. reset drops
 * the singleton, so the next getInstance starts with an empty cache and reloads the atlas.
 */
package com.mivinia.common.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.HashMap;

public final class TextureCache {
    private static TextureCache instance = null;
    private HashMap<String, TextureRegion> regions = new HashMap<>();
    private TextureAtlas atlas;

    private TextureCache() {
    }

    private TextureAtlas loadAtlas() {
        if(this.atlas == null) {
            try {
                this.atlas = new TextureAtlas(resolveFile("images/game.atlas"));
                Texture t = this.atlas.getTextures().iterator().next();
                // Nearest filtering keeps pixels sharp when scaled; only the atlas's first page
                // texture gets it.
                t.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            } catch (Exception e) {
                // A failed load leaves the atlas null, so the next lookup tries loading it again.
                this.atlas = null;
            }
        }

        return this.atlas;
    }

    public static TextureCache getInstance() {
        if(instance == null) {
            instance = new TextureCache();
        }

        return instance;
    }

    public final TextureRegion getRegion(String regionName) {
        TextureRegion region;
        if(this.regions.containsKey(regionName)) {
            region = this.regions.get(regionName);
        } else {
            TextureAtlas atlas = this.loadAtlas();
            region = null;
            if(atlas != null) {
                region = atlas.findRegion(regionName);
                if(region != null) {
                    this.regions.put(regionName, region);
                    return region;
                }
            }

            // Fallback for names not in the atlas: the name is treated as a file path, and if no
            // such file exists the method returns null without caching anything.
            FileHandle file = resolveFile(regionName);
            if(file != null && file.exists()) {
                Texture texture = new Texture(file);
                region = new TextureRegion(texture);
                this.regions.put(regionName, region);
            }
        }

        return region;
    }

    public static FileHandle resolveFile(String fileName) {
        FileHandle file = null;
        switch (Gdx.app.getType()) {
            case Desktop:
                String base = Gdx.files.getLocalStoragePath();
                // On desktop a file under resource/ in local storage overrides the packaged
                // internal file of the same name.
                file = new FileHandle(base + "/resource/" + fileName);
                if(!file.exists()) {
                    file = Gdx.files.internal(fileName);
                }
                break;
            default:
                file = Gdx.files.internal(fileName);
                break;
        }

        return file;
    }

    public static void reset() {
        instance = null;
    }
}
