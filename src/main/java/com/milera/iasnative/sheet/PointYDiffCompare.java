/*
 * Orders points ascending by y using (int)(a.y-b.y); differences under 1, such as 4.2 versus 4.9,
 * compare as equal.
 */
package com.milera.iasnative.sheet;

import java.util.Comparator;

import org.opencv.core.Point;

final class PointYDiffCompare implements Comparator {
    //针对点

    @Override
    public int compare(Object arg0, Object arg1) {
        return compareY((Point)arg0,(Point)arg1);
    }

    public int compareY(Point arg0, Point arg1){
        return (int) (arg0.y-arg1.y);
    }

}
