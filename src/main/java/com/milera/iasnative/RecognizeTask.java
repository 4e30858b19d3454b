/*
 * Carries one recognize call to the thread pool. It copies the plugin's current callback at
 * construction, so later execute calls cannot redirect the answer.
 */
package com.milera.iasnative;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

class RecognizeTask implements Runnable {

  final IasPlugin plugin;
  final JSONArray args;
  final CallbackContext callbackContext;

  RecognizeTask(IasPlugin plugin, JSONArray args) {
    this.plugin = plugin;
    this.args = args;
    this.callbackContext = plugin.callbackContext;
  }

  @Override
  public void run() {
    plugin.recognize(args, callbackContext);
  }

}
