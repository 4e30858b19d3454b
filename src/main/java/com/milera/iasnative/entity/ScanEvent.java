package com.milera.iasnative.entity;

/**
 * An event from the page for the open scanner: type 1 shows msg and scans again after delayed ms,
 * type 2 closes it, type 3 sets the header.
 */
public class ScanEvent {
    public int type;
    public int status;
    public String msg;
    /**
     * In milliseconds: with 1000 the message clears one second later, as ScanTest checks.
     */
    public long delayed;

    public ScanEvent(int type, int status, String msg, long delayed) {
        this.type = type;
        this.status = status;
        this.msg = msg;
        this.delayed = delayed;
    }
}
