/*
 * Sorts OpenCV contours by ascending contourArea; the area difference is cast to int, so areas
 * less than 1 apart compare as equal.
 */
package com.milera.iasnative.sheet;

import java.util.Comparator;

import org.opencv.core.MatOfPoint;
import org.opencv.imgproc.Imgproc;

//针对轮廓，判断轮廓的面积
final class ContourAreaComparator implements Comparator {

    @Override
    public int compare(Object arg0, Object arg1) {
        return compareArea((MatOfPoint)arg0,(MatOfPoint)arg1);
    }

    public int compareArea(MatOfPoint arg0, MatOfPoint arg1){
        return (int)(Imgproc.contourArea(arg0)-Imgproc.contourArea(arg1));
    }

}
