/*
 * Click handler for AppBrowser's load-error dialog. It dismisses the dialog and then finishes that
 * activity, so closing the message also leaves the page.
 */
package com.milera.plugins.utils;

import android.content.DialogInterface;

class DismissAndFinishListener implements DialogInterface.OnClickListener {
    final AppBrowser browser;

    DismissAndFinishListener(AppBrowser browser) {
        this.browser = browser;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        browser.finish();
    }
}
