/*
 * Orders points by x through the truncated difference (int)(a.x-b.x), so points less than 1 apart
 * in x compare as equal.
 */
package com.milera.iasnative.sheet;

import java.util.Comparator;

import org.opencv.core.Point;

final class PointXDiffCompare implements Comparator {
    @Override
    public int compare(Object arg0, Object arg1){
        return compareX((Point)arg0,(Point)arg1);
    }
    public int compareX(Point arg0,Point arg1){
        return (int) (arg0.x-arg1.x);
    }
}
