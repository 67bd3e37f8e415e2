package com.mivinia.common.ad;

import com.mivinia.common.Point;

import java.util.Comparator;

/**
 * Sorts Point objects by ascending y; points with equal y compare equal.
 */
final class PointYComparator implements Comparator {
    @Override
    public final int compare(Object left, Object right) {
        Point lp = (Point) left;
        Point rp = (Point) right;
        return lp.y - rp.y;
    }
}
