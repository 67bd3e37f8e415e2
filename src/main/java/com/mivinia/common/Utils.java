package com.mivinia.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.StreamUtils;
import com.mivinia.common.assets.TextureCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The project's own helpers.
 */
public class Utils {
    private static final int SAMPLES = 1000;
    private static TextureRegion white;
    // The curve of the last setCurve(start, ctrl, end, stepLength): its points and the arc length
    // up to each of SAMPLES + 1 evenly spaced parameter values.
    private static float[] curve;
    private static float[] lengths;
    private static float step;

    public static Image getImage(String name) {
        return new Image(TextureCache.getInstance().getRegion(name));
    }

    // A plain white region, to be tinted.
    public static TextureRegion getWhiteRegion() {
        if (white == null) {
            Pixmap pixmap = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            white = new TextureRegion(new Texture(pixmap), 1, 1, 2, 2);
            pixmap.dispose();
        }
        return white;
    }

    public static Image createColorRect(float width, float height, Color color) {
        Image image = new Image(getWhiteRegion());
        image.setSize(width, height);
        image.setColor(color);
        return image;
    }

    // Whether the "more games" button is left out.
    public static boolean isMoreGamesHidden() {
        return Gdx.app.getType() == Application.ApplicationType.iOS;
    }

    // Points a shot adds to the level's target: 30 for the first ten levels, 2 more for each
    // ten after.
    public static int getScorePerShot(int levelId) {
        return 30 + (levelId - 1) / 10 * 2;
    }

    // Coins won for the stars.
    public static int getRewardCoins(int stars) {
        return stars * 10;
    }

    public static float parseFloat(String text, float defaultValue) {
        try {
            return Float.parseFloat(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int parseInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Keeps the quadratic curve start-ctrl-end for getCurvePoint and returns how many points,
     * about stepLength pixels apart along the arc, it holds after its start.
     */
    public static int setCurve(Point start, Point ctrl, Point end, int stepLength) {
        curve = new float[]{start.x, start.y, ctrl.x, ctrl.y, end.x, end.y};
        lengths = new float[SAMPLES + 1];
        float px = start.x, py = start.y;
        for (int i = 1; i <= SAMPLES; i++) {
            float t = i / (float) SAMPLES;
            float x = bezier(0, t), y = bezier(1, t);
            lengths[i] = lengths[i - 1] + (float) Math.hypot(x - px, y - py);
            px = x;
            py = y;
        }
        // The arc is split evenly, so the last point is its end and the next curve's steps
        // join on without a gap.
        int count = Math.round(lengths[SAMPLES] / stepLength);
        step = count > 0 ? lengths[SAMPLES] / count : stepLength;
        return count;
    }

    /**
     * {x, y, tangent angle in degrees} of point j of the curve, j steps along its arc;
     * null past its end.
     */
    public static Array<Float> getCurvePoint(float j) {
        if (lengths == null || j * step > lengths[SAMPLES] + step / 2) {
            return null;
        }
        float s = Math.min(j * step, lengths[SAMPLES]);
        int i = 1;
        while (i < SAMPLES && lengths[i] < s) {
            i++;
        }
        float segment = lengths[i] - lengths[i - 1];
        float t = (i - 1 + (segment > 0 ? (s - lengths[i - 1]) / segment : 0)) / SAMPLES;
        float dx = 2 * (1 - t) * (curve[2] - curve[0]) + 2 * t * (curve[4] - curve[2]);
        float dy = 2 * (1 - t) * (curve[3] - curve[1]) + 2 * t * (curve[5] - curve[3]);
        Array<Float> point = new Array<Float>();
        point.add(bezier(0, t));
        point.add(bezier(1, t));
        point.add((float) Math.toDegrees(Math.atan2(dy, dx)));
        return point;
    }

    private static float bezier(int axis, float t) {
        return (1 - t) * (1 - t) * curve[axis] + 2 * (1 - t) * t * curve[2 + axis] + t * t * curve[4 + axis];
    }

    // (px, py) turned about (cx, cy).
    public static Vector2 rotateAround(float px, float py, float cx, float cy, float degrees) {
        return new Vector2(px - cx, py - cy).rotateDeg(degrees).add(cx, cy);
    }

    // The body of an HTTP GET; a failure is thrown unchecked.
    public static String httpGet(String url, String charset) {
        try {
            InputStream in = new URL(url).openStream();
            try {
                return new String(StreamUtils.copyStreamToByteArray(in), charset);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // The device id sent as imei.
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceDetails(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
