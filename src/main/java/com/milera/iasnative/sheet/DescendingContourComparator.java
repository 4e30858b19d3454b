package com.milera.iasnative.sheet;

import java.util.Comparator;

import org.opencv.core.MatOfPoint;
import org.opencv.imgproc.Imgproc;

/**
 * Same largest-first area ordering as DescendingAreaComparator. Areas are truncated to int before
 * they are compared.
 */
final class DescendingContourComparator implements Comparator {

    public int compareAreas(MatOfPoint o1, MatOfPoint o2) {
        int area1 = (int) Imgproc.contourArea(o1);
        int area2 = (int) Imgproc.contourArea(o2);
        return area2 - area1;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareAreas((MatOfPoint) lhs, (MatOfPoint) rhs);
    }
}
