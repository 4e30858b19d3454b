package com.milera.iasnative.scan;

/**
 * Same as ResetScanRunnable; used for the 2.5 s debug restart.
 */
class DelayedResetRunnable implements Runnable {

    final ScanActivity activity;

    DelayedResetRunnable(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.captureHandler != null) {
            // 通知扫描线程重新开始识别
            this.activity.captureHandler.sendEmptyMessage(105);
            this.activity.resetHint();
        }
    }
}
