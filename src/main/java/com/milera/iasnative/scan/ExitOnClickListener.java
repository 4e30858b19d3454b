/*
 * Closes ScanActivity with result code 0, which is RESULT_CANCELED, when the camera error dialog's
 * confirm button is pressed.
 */
package com.milera.iasnative.scan;

import android.content.DialogInterface;

class ExitOnClickListener implements DialogInterface.OnClickListener {

    final ScanActivity activity;

    ExitOnClickListener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        activity.setResult(0);
        activity.finish();
    }
}
