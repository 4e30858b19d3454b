/*
 * Clears the plugin web view's history and cache, and does nothing while the plugin has no web
 * view. UtilsPlugin.clearCache posts it to the UI thread.
 */
package com.milera.plugins.utils;

class ClearCacheRunnable implements Runnable {
    final UtilsPlugin plugin;

    ClearCacheRunnable(UtilsPlugin plugin) {
        this.plugin = plugin;
    }

    public void run() {

        if (plugin.webView == null) {
            return;
        }
        System.out.println("UtilsPlugin clearCache");
        plugin.webView.clearHistory();
        plugin.webView.clearCache();
    }
}
