/*
 * Applies a status bar colour through UtilsPlugin.setStatusBarColor on the UI thread. If the
 * colour cannot be parsed, it reports an error to the callback that was current when the runnable
 * was built.
 */
package com.milera.plugins.utils;

import org.apache.cordova.CallbackContext;

class StatusBarColorRunnable implements Runnable {
    final UtilsPlugin plugin;
    final String color;
    final CallbackContext callbackContext;

    StatusBarColorRunnable(UtilsPlugin plugin, String colorPrimaryDark) {
        this.plugin = plugin;
        this.color = colorPrimaryDark;
        // The callback is captured now because each execute call replaces the plugin's field, so
        // reading the field later in run could answer a different call.
        this.callbackContext = plugin.callbackContext;
    }

    public void run() {
        try {
            UtilsPlugin.setStatusBarColor(this.plugin.cordova.getActivity(), true, color);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            // A malformed or empty colour
            callbackContext.error(e.getMessage());
        }
    }
}
