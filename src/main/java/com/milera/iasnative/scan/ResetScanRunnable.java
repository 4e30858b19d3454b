/*
 * Posted with a delay after a scan result; it sends message 105 to the scan handler and shows the
 * reset text again.
 */
package com.milera.iasnative.scan;

class ResetScanRunnable implements Runnable {

    final ScanActivity activity;

    ResetScanRunnable(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // onPause sets captureHandler to null, so a runnable that fires after pausing does
        // nothing.
        if (this.activity.captureHandler != null) {
            // 通知扫描线程重新开始识别
            this.activity.captureHandler.sendEmptyMessage(105);
            this.activity.resetHint();
        }
    }
}
