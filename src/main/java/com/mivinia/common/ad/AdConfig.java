/*
 * Holds mutable static ad settings shared across the package: two '#'-terminated lists whose
 * entries are a name, a colon and a number, a base URL, and the statistics URL that
 * ClickReportThread puts in front of its request path.
 */
package com.mivinia.common.ad;

public final class AdConfig {
    /**
     * Both lists use the same name:number# entry format, with the last entry also ending in '#';
     * each list holds entries the other lacks.
     */
    public static String adPackagesPrimary = "com.mivinia.jungle.monkey:1#com.cooyostudio.finger.glow.hockey:1#com.cooyostudio.penguin.run2:1#com.cooyostudio.sp.penguin.run:1#com.cooyostudio.marble.blast:1#com.cooyostudio.graden.mania.fruits.party:1#com.cooyostudio.penguin.run:1#com.mivinia.jungle.marble.blast2:1#com.mongome.jungle.monkey2:1#com.mivinia.candy.frozen:1#com.mivinia.jungle.marble.blast:1#com.dorroto.jungle.panda.run:1#com.gamerace.jungle.motorbike.racing:1#com.mivinia.fruit.line.mania:1#com.mongome.jungle.monkey.saga:1#com.dorroto.candy.blast.legend:1#com.bikerace.motorbike.hill.climb:1#com.coolstudios.panda.bubble.pop:1#com.mivinia.bunny.run:13#";
    public static String adPackagesSecondary = "com.mivinia.jungle.monkey:1#com.cooyostudio.finger.glow.hockey:1#com.cooyostudio.penguin.run2:1#com.cooyostudio.sp.penguin.run:1#com.cooyostudio.marble.blast:1#com.cooyostudio.graden.mania.fruits.party:1#com.cooyostudio.penguin.run:1#com.mivinia.jungle.marble.blast2:1#com.mivinia.bunny.run:1#com.dorroto.jungle.panda.run:1#com.mivinia.candy.frozen:1#com.mivinia.jungle.marble.blast:1#com.sukame.penguin.adventure:1#com.bikerace.motorbike.hill.climb:1#com.mongome.jungle.monkey.saga:1#com.coolstudios.panda.bubble.pop:1#";

    public static String adBaseUrl = "";
    /**
     * Must end with '/', since callers append a page name such as adclick.jsp directly.
     */
    public static String adStatsUrl = "http://api1.adstats.example/";
}
