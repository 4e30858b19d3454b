/*
 * Closes ScanActivity with result code 0, which is RESULT_CANCELED, when the camera error dialog
 * is dismissed without its button.
 */
package com.milera.iasnative.scan;

import android.content.DialogInterface;

class ExitOnCancelListener implements DialogInterface.OnCancelListener {

    final ScanActivity activity;

    ExitOnCancelListener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface paramDialogInterface) {
        activity.setResult(0);
        activity.finish();
    }
}
