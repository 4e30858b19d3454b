/*
 * Comparator for raw-typed sorts of MatOfPoint contours: compare casts both arguments and
 * subtracts bounding-box x values, giving ascending left-to-right order.
 */
package com.milera.iasnative.sheet;

import java.util.Comparator;

import org.opencv.core.MatOfPoint;
import org.opencv.imgproc.Imgproc;

final class ContourXComparator implements Comparator {

    @Override
    public int compare(Object arg0, Object arg1) {
        return compareX((MatOfPoint)arg0,(MatOfPoint)arg1);
    }
    //针对轮廓，判断每个轮廓外接矩形的x轴顺序
    public int compareX(MatOfPoint arg0, MatOfPoint arg1){
        return Imgproc.boundingRect(arg0).x-Imgproc.boundingRect(arg1).x;
    }

}
