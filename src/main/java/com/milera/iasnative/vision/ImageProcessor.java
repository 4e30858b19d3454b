/*
 * Image operations the recognizers depend on: loading a Mat from a path or bytes with a target
 * width and height, saving, marker detection, ZXing QR decoding and sheet orientation.
 */
package com.milera.iasnative.vision;

import com.google.zxing.Result;

import java.io.File;

import org.opencv.core.Mat;

public interface ImageProcessor {
    Mat loadImage(String imgFile, int w, int h);
    Mat loadImage(byte[] imgBytes, int w, int h);
    boolean saveImage(Mat mat, File imgFile);
    int[][] detectMarkers(Mat img);
    Result decodeQrCode(Mat img);
    int getOrientation(Mat sheet);
}
