/*
 * Click handler for a confirm dialog's first button, placed on the negative side. It dismisses the
 * dialog and sends 1 to its task's callback.
 */
package com.milera.iasnative;

import android.content.DialogInterface;

import org.apache.cordova.PluginResult;

class NegativeButtonListener implements DialogInterface.OnClickListener {

  final ConfirmDialogTask task;

  NegativeButtonListener(ConfirmDialogTask task) {
    this.task = task;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    task.callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, 1));
  }

}
