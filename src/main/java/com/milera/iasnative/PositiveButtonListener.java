/*
 * Click handler for a confirm dialog's third button, placed on the positive side. It dismisses the
 * dialog and sends 3 to its task's callback.
 */
package com.milera.iasnative;

import android.content.DialogInterface;

import org.apache.cordova.PluginResult;

class PositiveButtonListener implements DialogInterface.OnClickListener {

  final ConfirmDialogTask task;

  PositiveButtonListener(ConfirmDialogTask task) {
    this.task = task;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    task.callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, 3));
  }

}
