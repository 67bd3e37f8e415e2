/*
 * Orders points by ascending y, so sorting puts lower y first.
 */
package com.mivinia.common.ad;

import com.mivinia.common.Point;

import java.util.Comparator;

final class PointYComparator implements Comparator<Point> {
    @Override
    public final int compare(Point left, Point right) {
        return left.y - right.y;
    }
}
