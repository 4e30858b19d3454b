/*
 * Orders points by x after truncating each coordinate to int, so 2.1 and 2.9 compare equal while
 * 2.9 and 3.0 do not.
 */
package com.milera.iasnative.sheet;

import java.util.Comparator;

import org.opencv.core.Point;

final class PointXIntCompare implements Comparator {
    @Override
    public int compare(Object arg0, Object arg1){
        return compareX((Point)arg0,(Point)arg1);
    }
    public int compareX(Point arg0,Point arg1){
        return (int) arg0.x-(int)arg1.x;
    }
}
