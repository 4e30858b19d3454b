package com.milera.iasnative.entity;

/**
 * A scanner event for the page: 1 back, 2 submit, 3 an incoming call.
 */
public class ClickEvent {
    /**
     * Reaches the page as {"type":2,"action":N}, as ScanTest checks.
     */
    public int action;

    public ClickEvent(int action) {
        this.action = action;
    }
}
