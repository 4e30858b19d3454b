package com.milera.iasnative.entity;

import java.util.List;

/**
 * One exercise of a choice block or topic in the card layout.
 */
public class Exercise {
    public int id;
    public int type;
    public int itemCount;
    public String num;
    /**
     * Kept apart from itemCount; nothing here keeps the two equal.
     */
    public List<Item> item;
}
