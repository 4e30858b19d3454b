/*
 * Keeps shared, changeable settings in public static fields. Loading the class runs createTempDir,
 * so the first access to any field tries to create the ias/temp folder on external storage. The
 * returned path ends with a slash.
 */
package com.milera.iasnative;

import android.os.Environment;

import java.io.File;

public class AppConfig {
    public static int mode = 1;
    public static String tempDir = createTempDir();
    public static String serverUrl = "http://recognition.example/server.php";
    public static int minClarity = 15;
    public static boolean enabled = true;
    public static int maxPixels = 10000000;

    private static String createTempDir() {
        String path =
                Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/ias/temp/";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

}
