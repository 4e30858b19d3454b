/*
 * Holds one detected option's bounding rectangle, pixel area and centre point; isReflect starts
 * false.
 */
package com.milera.iasnative.entity;

import org.opencv.core.Point;
import org.opencv.core.Rect;

public class Option {

    public boolean isReflect = false;
    public Point center;
    public int area;
    public Rect rect;

    public Option(int area, Rect rect, Point center) {
        this.area = area;
        this.rect = rect;
        this.center = center;
    }

}
