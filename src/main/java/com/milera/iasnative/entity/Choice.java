package com.milera.iasnative.entity;

import java.util.List;

import org.opencv.core.Rect;

/**
 * A choice block of the card layout, bound by Jackson from its JSON keys; blockPiecesRect holds the
 * row of markers and is relative to rect.
 */
public class Choice {
    public Rect rect;
    public Rect blockPiecesRect;
    public int optionWidth;
    public int optionHeight;
    public int optionHSpace;
    public int optionVSpace;
    public int blockPieceOptionSpace;
    public int optionCount;
    public int itemCount;
    public int total;
    public int groupItemCount;
    public int groupVSpace;
    public int orderType;
    /**
     * Jackson leaves a key missing from the JSON at its Java default, so this list may be null and
     * the counts zero.
     */
    public List<Exercise> exercise;
}
