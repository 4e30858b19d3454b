/*
 * Click handler for a confirm dialog's second button, placed on the neutral side. It dismisses the
 * dialog and sends 2 to its task's callback.
 */
package com.milera.iasnative;

import android.content.DialogInterface;

import org.apache.cordova.PluginResult;

class NeutralButtonListener implements DialogInterface.OnClickListener {

  final ConfirmDialogTask task;

  NeutralButtonListener(ConfirmDialogTask task) {
    this.task = task;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    task.callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, 2));
  }

}
