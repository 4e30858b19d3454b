/*
 * Reads the front light setting from shared preferences and falls back to OFF when the key is
 * absent.
 */
package com.milera.iasnative.scan.camera;

import android.content.SharedPreferences;

/**
 * Enumerates settings of the preference controlling the front light.
 */
public enum FrontLightMode {
    ON,
    AUTO,
    OFF;

    public static FrontLightMode fromPreferences(SharedPreferences preferences) {
        return parse(preferences.getString("KEY_FRONT_LIGHT_MODE", OFF.toString()));
    }

    private static FrontLightMode parse(String modeString) {
        // A stored string that matches no constant makes valueOf throw IllegalArgumentException.
        return modeString == null ? OFF : valueOf(modeString);
    }
}
