/*
 * Comparator that orders OpenCV points by ascending y and treats equal y as equal whatever their
 * x; compare casts both arguments to Point.
 */
package com.milera.iasnative.sheet;

import java.util.Comparator;

import org.opencv.core.Point;

final class PointYComparator implements Comparator {

    public int compareY(Point o1, Point o2) {
        return o1.y < o2.y ? -1 : (o1.y > o2.y ? 1 : 0);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareY((Point) o1, (Point) o2);
    }
}
