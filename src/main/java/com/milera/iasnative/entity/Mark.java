package com.milera.iasnative.entity;

import org.opencv.core.Rect;

/**
 * The score boxes of an item: total boxes of width by height inside rect.
 */
public class Mark {
    /**
     * Nothing here checks that total boxes of this size fit inside rect.
     */
    public Rect rect;
    public int width;
    public int height;
    public int total;
}
