/*
 * Handles the cancel event of a confirm dialog, which is possible only when the task made the
 * dialog cancelable. It dismisses the dialog and sends 0 to the task's callback.
 */
package com.milera.iasnative;

import android.content.DialogInterface;

import org.apache.cordova.PluginResult;

class CancelListener implements DialogInterface.OnCancelListener {

  final ConfirmDialogTask task;

  CancelListener(ConfirmDialogTask task) {
    this.task = task;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    dialog.dismiss();
    task.callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, 0));
  }

}
