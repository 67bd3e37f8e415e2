/*
 * Holds one level's layout and tuning, read from maps/level<N>.json, together with the player's
 * progress on it: stars, lock flag, best score and maximum combo. load() parses the file with Gson
 * into Levelgson, copies the fields across and mirrors the rail y coordinates. LevelManager sets
 * the progress fields from preferences.
 */
package com.dorroto.candy.blast.legend.level;

import com.badlogic.gdx.files.FileHandle;
import com.google.gson.Gson;
import com.mivinia.common.GameConfig;
import com.mivinia.common.Point;
import com.mivinia.common.assets.TextureCache;

/**
 * 关卡配置定义
 *
 */
public final class LevelConfig {

    /**
     * 关卡ID
     */
    private int levelId = 1;
    /**
     * These defaults last only until load() runs. load() overwrites them with Levelgson values,
     * whose own defaults differ (num is 50 there, 100 here).
     */
    private int popNum = 5;
    private int speed = 50;
    private int num = 100;
    private int ballNum = 4;
    private Point[] positions;
    private Point[] rail1;
    private Point[] rail2;
    private int shootType = 0;

    /**
     * 已取得星数
     */
    private int stars = 0;

    /**
     * 是否已锁上
     */
    private boolean locked = false;

    /**
     * 最高得分
     */
    private int bestScore = 0;

    /**
     * 最大连击
     */
    private int maxCombo = 0;


    public LevelConfig(int levelId) {
        this.levelId = levelId;
    }

    /**
     * Each call parses fresh Point objects, so the y flip below never applies twice to the same
     * points. Keys missing from the JSON take Levelgson's initializers; e.g. a missing ballNum
     * becomes 0.
     */
    public final void load() {
        FileHandle handle = TextureCache.resolveFile("maps/level" + levelId + ".json");
        Gson json = new Gson();
        Levelgson levelgson = json.fromJson(handle.readString(), Levelgson.class);
        this.speed = levelgson.speed;
        this.num = levelgson.num;
        this.popNum = levelgson.popNum;
        // Positions are kept as read; only the two rails are flipped.
        this.positions = levelgson.pos;
        this.rail1 = levelgson.rail1;
        this.rail2 = levelgson.rail2;
        this.ballNum = levelgson.ballNum;
        this.shootType = levelgson.shootType;
        // flip the rail y coordinates within the 1280 px height
        if (this.rail1 != null) {
            for (int i = 0; i < this.rail1.length; i++) {
                // y' = height - y; with a height of 1280, a point at y 200 ends at 1080.
                this.rail1[i].y = GameConfig.height - this.rail1[i].y;
            }
        }
        if (this.rail2 != null) {
            for (int i = 0; i < this.rail2.length; i++) {
                this.rail2[i].y = GameConfig.height - this.rail2[i].y;
            }
        }
    }

    public int getBallNum() {
        return this.ballNum;
    }

    public int getShootType() {
        return shootType;
    }


    /**
     * Keeps a running maximum; equal or lower values leave it unchanged.
     */
    public void updateMaxCombo(int comboNum) {
        if (comboNum > maxCombo) {
            maxCombo = comboNum;
        }
    }

    public void updateBestScore(int score) {
        if (score > bestScore) {
            bestScore = score;
        }
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getBestScore() {
        return bestScore;
    }

    public void setBestScore(int bestScore) {
        this.bestScore = bestScore;
    }

    public int getPopNum() {
        return this.popNum;
    }

    /**
     * Stored as an integer in thousandths; e.g. 50 becomes 0.05.
     */
    public float getSpeed() {
        return ((float) speed) / 1000;
    }

    public int getLevelId() {
        return levelId;
    }

    public int getNum() {
        return num;
    }

    public Point[] getPositions() {
        return positions;
    }

    public Point[] getRail1() {
        return rail1;
    }

    public Point[] getRail2() {
        return rail2;
    }

}
