/*
 * Orders points by y after truncating each to int, so 4.2 and 4.9 tie while 4.9 and 5.0 differ by
 * one.
 */
package com.milera.iasnative.sheet;

import java.util.Comparator;

import org.opencv.core.Point;

final class PointYIntCompare implements Comparator {
    //针对点

    @Override
    public int compare(Object arg0, Object arg1) {
        return compareY((Point)arg0,(Point)arg1);
    }

    public int compareY(Point arg0, Point arg1){
        return (int) arg0.y-(int)arg1.y;
    }

}
