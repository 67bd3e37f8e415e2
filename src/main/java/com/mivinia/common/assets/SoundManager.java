/*
 * Plays and caches game sounds and music behind a lazily created singleton, gated by music and
 * sound switches that are written to the game's preferences whenever they change. Clips must be
 * loaded by name with loadMusic or loadSounds before they can play; a name that was never loaded
 * is silently ignored because the resulting null access is caught. Only one music track is current
 * at a time, and it loops. getInstance needs MainGame.instance to exist, since the constructor
 * reads its preferences.
 */
package com.mivinia.common.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.mivinia.common.MainGame;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class SoundManager {
    /**
     * Both switches start on; the constructor does not read the stored MusicOn and SoundOn values
     * back.
     */
    private boolean musicOn = true;
    private boolean soundOn = true;
    /**
     * The last track playMusic switched to; setMusicOn(true) restarts it if it is not playing.
     */
    private Music currentMusic;
    private Preferences preferences;
    private HashMap<String, Music> musics;
    private HashMap<String, Sound> sounds;
    private static SoundManager instance;

    private SoundManager() {
        this.preferences = MainGame.instance.getPreferences();
        this.musics = new HashMap<>();
        this.sounds = new HashMap<>();
    }

    public static SoundManager getInstance() {
        if(instance == null) {
            instance = new SoundManager();
        }

        return instance;
    }

    public final void loadMusic(String ...names) {
        for (String name : names) {
            this.musics.put(name, Gdx.audio.newMusic(TextureCache.resolveFile(name)));
        }

    }

    // Always loads exactly 23 sounds.
    public final void loadSounds(String ...names) {
        for(int i = 0; i < 23; ++i) {
            String name = names[i];
            this.sounds.put(name, Gdx.audio.newSound(TextureCache.resolveFile(name)));
        }

    }

    public final void playSound(String name) {
        if(this.soundOn) {
            try {
                this.sounds.get(name).play();
            } catch (Exception e) {
            }
        }

    }

    public final void loopSound(String name) {
        if(this.soundOn) {
            try {
                this.sounds.get(name).loop();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Unlike playing and looping, stopping is not gated by the sound switch.
     */
    public final void stopSound(String name) {
        try {
            this.sounds.get(name).stop();
        } catch (Exception e) {
        }

    }

    public final void playMusic(String music) {
        // While music is off the request is dropped, not remembered, so turning music on later
        // resumes the previous track instead.
        if(this.musicOn) {
            try {
                // Stopping the old track first keeps two tracks from overlapping; an unknown name
                // then leaves no current track, since the null is stored before play fails.
                if(this.currentMusic != null) {
                    this.currentMusic.stop();
                }

                this.currentMusic = this.musics.get(music);
                this.currentMusic.play();
                this.currentMusic.setLooping(true);
            } catch (Exception e) {
            }

        }
    }

    public final void setMusicOn(boolean on) {
        this.musicOn = on;
        if(!on) {
            try {
                if(this.currentMusic != null) {
                    this.currentMusic.stop();
                }
            } catch (Exception e) {
            }
        } else if(this.currentMusic != null && !this.currentMusic.isPlaying()) {
            this.currentMusic.play();
            this.currentMusic.setLooping(true);
        }

        // flush writes the change to storage at once, so the setting survives a restart.
        this.preferences.putBoolean("MusicOn", this.musicOn);
        this.preferences.flush();
    }

    public final void setSoundOn(boolean on) {
        this.soundOn = on;
        if(!on) {
            // Turning sounds off also cuts any sound still playing or looping.
            this.stopAllSounds();
        }

        this.preferences.putBoolean("SoundOn", this.soundOn);
        this.preferences.flush();
    }

    public final void stopAllSounds() {
        try {
            for (Map.Entry<String, Sound> entry : this.sounds.entrySet()) {
                entry.getValue().stop();
            }
        } catch (Exception e) {
        }

    }

    public final void disposeAll() {
        try {
            Iterator<Map.Entry<String, Sound>> soundIterator = this.sounds.entrySet().iterator();
            while(soundIterator.hasNext()) {
                soundIterator.next().getValue().dispose();
            }

            Iterator<Map.Entry<String, Music>> musicIterator = this.musics.entrySet().iterator();
            while(musicIterator.hasNext()) {
                musicIterator.next().getValue().dispose();
            }

            // Cleared only after both maps are disposed, so the next getInstance starts with empty
            // maps; a failure partway leaves the old instance in place.
            instance = null;
        } catch (Exception e) {
        }

    }

    public final boolean isMusicOn() {
        return this.musicOn;
    }

    public final boolean isSoundOn() {
        return this.soundOn;
    }

    /**
     * Resumes every loaded sound and does not check the sound switch.
     */
    public final void resumeSounds() {
        try {
            for (Map.Entry<String, Sound> entry : this.sounds.entrySet()) {
                entry.getValue().resume();
            }
        } catch (Exception e) {
        }

    }
}
