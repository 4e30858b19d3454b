/*
 * Contract for deriving one int measurement from an OpenCV Mat image.
 */
package com.milera.iasnative.counting;

import org.opencv.core.Mat;

public interface Measurer {

	int measure(Mat src);
}
