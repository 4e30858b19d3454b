/*
 * Builds and shows a confirm dialog; IasPlugin.showConfirmDialog posts it to the UI thread. Up to
 * three labels from the buttons array become the negative, neutral and positive buttons, in that
 * order. Their listeners report 1, 2 or 3 to the stored callback, and a cancel reports 0, so each
 * path answers the call exactly once.
 */
package com.milera.iasnative;

import android.app.AlertDialog;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;

class ConfirmDialogTask implements Runnable {

  final IasPlugin plugin;
  final String message;
  final String title;
  final boolean cancelable;
  final JSONArray buttons;
  final CallbackContext callback;

  ConfirmDialogTask(IasPlugin plugin, String message, String title, boolean cancelable,
                    JSONArray buttons, CallbackContext callback) {
    this.plugin = plugin;
    this.message = message;
    this.title = title;
    this.cancelable = cancelable;
    this.buttons = buttons;
    this.callback = callback;
  }

  @Override
  public void run() {

    // plugin.context is assigned only by IasPlugin.onEvent(Context), so that event has to be
    // posted before this task runs.
    AlertDialog.Builder dialog = new AlertDialog.Builder(plugin.context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
    dialog.setMessage(this.message);
    dialog.setTitle(this.title);
    dialog.setCancelable(cancelable);

    // First button
    if (this.buttons.length() > 0) {
      try {
        dialog.setNegativeButton(buttons.getString(0), new NegativeButtonListener(this));
      } catch (JSONException ignore) {
      }
    }

    // Second button
    if (this.buttons.length() > 1) {
      try {
        dialog.setNeutralButton(buttons.getString(1), new NeutralButtonListener(this));
      } catch (JSONException ignore) {
      }
    }

    // Third button
    if (this.buttons.length() > 2) {
      try {
        dialog.setPositiveButton(buttons.getString(2), new PositiveButtonListener(this));
      } catch (JSONException ignore) {
      }
    }

    dialog.setOnCancelListener(new CancelListener(this));
    plugin.showDialog(dialog);
  }

}
