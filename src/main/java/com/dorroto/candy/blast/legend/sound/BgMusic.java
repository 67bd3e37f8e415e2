/*
 * Holds the asset path of the background music track.
 */
package com.dorroto.candy.blast.legend.sound;

public final class BgMusic {
	public static String bgMusic = "sound/bg.mp3";

	public BgMusic() {
	}
}
