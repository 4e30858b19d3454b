// Stand-in for OpenCV's Android loader: the OpenCV Android SDK is not served by a registry, so this
// loads the desktop build's native library (libopencv_java) from java.library.path.
package org.opencv.android;

public class OpenCVLoader {

    /**
     * Loads opencv_java; false when it can't be found or loaded.
     */
    public static boolean initDebug() {
        try {
            System.loadLibrary("opencv_java");
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
