// Stand-in for OpenCV's Android Bitmap helpers, which the desktop OpenCV jar lacks: pixels are
// copied between android.graphics.Bitmap and Mat in Java.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    /**
     * Fills mat with the bitmap's pixels as an RGBA CV_8UC4 Mat.
     */
    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            rgba[i * 4] = (byte) (p >> 16);
            rgba[i * 4 + 1] = (byte) (p >> 8);
            rgba[i * 4 + 2] = (byte) p;
            rgba[i * 4 + 3] = (byte) (p >>> 24);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /**
     * Writes a gray CV_8UC1 or RGBA CV_8UC4 Mat into a bitmap of the same size.
     */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int width = mat.cols();
        int height = mat.rows();
        int channels = mat.channels();
        // Unlike OpenCV's matToBitmap, which also takes 3-channel Mats, this stub rejects all but
        // 1 or 4 channels.
        if (mat.depth() != CvType.CV_8U || (channels != 1 && channels != 4)
                || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            throw new IllegalArgumentException("matToBitmap needs an 8-bit gray or RGBA Mat of the bitmap's size");
        }
        byte[] data = new byte[width * height * channels];
        mat.get(0, 0, data);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            if (channels == 1) {
                int v = data[i] & 0xff;
                pixels[i] = 0xff000000 | (v << 16) | (v << 8) | v;
            } else {
                int o = i * 4;
                pixels[i] = ((data[o + 3] & 0xff) << 24) | ((data[o] & 0xff) << 16)
                        | ((data[o + 1] & 0xff) << 8) | (data[o + 2] & 0xff);
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
