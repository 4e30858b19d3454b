package com.milera.plugins.utils;

class StatusBarColorRunnable implements Runnable {
    final UtilsPlugin plugin;
    final String color;

    StatusBarColorRunnable(UtilsPlugin plugin, String colorPrimaryDark) {
        this.plugin = plugin;
        this.color = colorPrimaryDark;
    }

    public void run() {
        UtilsPlugin.setStatusBarColor(this.plugin.cordova.getActivity(), true, color);
    }
}
