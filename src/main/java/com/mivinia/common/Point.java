/*
 * A mutable pair of ints printed as (x,y); AdManager stores index and show count.
 */
package com.mivinia.common;

public class Point {
    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
