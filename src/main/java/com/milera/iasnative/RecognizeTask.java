package com.milera.iasnative;

import org.json.JSONArray;

/**
 * Lets the blocking recognize call run off the WebView thread.
 */
class RecognizeTask implements Runnable {

  final IasPlugin plugin;
  final JSONArray args;

  RecognizeTask(IasPlugin plugin, JSONArray args) {
    this.plugin = plugin;
    this.args = args;
  }

  @Override
  public void run() {
    plugin.recognize(args);
  }

}
