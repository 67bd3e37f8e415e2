/*
 * Static asset paths of the game's sound effects, all mp3 files under sound/. The screens pass
 * them to SoundManager and button views for clicks, tool use, combos, level pass and game over.
 */
package com.dorroto.candy.blast.legend.sound;

public final class SoundPaths {
	public static String gameOver = "sound/gameover.mp3";
	public static String gamePass = "sound/gamepass.mp3";
	public static String combo1 = "sound/combo1.mp3";
	public static String combo2 = "sound/combo2.mp3";
	public static String combo3 = "sound/combo3.mp3";
	public static String combo4 = "sound/combo4.mp3";
	public static String combo5 = "sound/combo5.mp3";
	public static String shoot = "sound/shoot.mp3";
	public static String change = "sound/change.mp3";
	public static String rolling = "sound/rolling.mp3";
	public static String star = "sound/star.mp3";
	public static String button = "sound/button.mp3";
	public static String back = "sound/back.mp3";
	public static String bomb = "sound/bomb.mp3";
	/**
	 * The file shares its name with the CAIQIU ball type that the rainbow tool fires.
	 */
	public static String rainbowBall = "sound/caiqiu.mp3";
	public static String lightning = "sound/lighting.mp3";
	public static String path = "sound/path.mp3";
	public static String prop = "sound/prop.mp3";
	/**
	 * GameScreen plays this for both the slow and the stop tools.
	 */
	public static String slow = "sound/slow.mp3";
	/**
	 * Played by GameScreen when the uniqueskills tool is used.
	 */
	public static String fortune = "sound/yunshi.mp3";
	public static String stoneClose = "sound/stoneclose.mp3";
	public static String rewardCoin = "sound/rewardcoin.mp3";
	public static String arrow = "sound/arrow.mp3";

	public SoundPaths() {
	}
}
