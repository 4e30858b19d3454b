/*
 * Runs 3 s after onCreate: it restarts startTime, from which the debug average is timed, and shows
 * the reset text.
 */
package com.milera.iasnative.scan;

import android.view.View;

class StartTimerRunnable implements Runnable {

    final ScanActivity activity;

    StartTimerRunnable(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startTime = System.currentTimeMillis();
        activity.resetText.setVisibility(View.VISIBLE);
    }
}
