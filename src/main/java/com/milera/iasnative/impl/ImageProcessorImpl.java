/*
 * Android and OpenCV image work for card recognition. It loads an image from a path or from bytes
 * into a Mat fitted to a requested size, saves a Mat as PNG or JPEG, turns a Mat into a luminance
 * grid, reads a QR code through ZXing, and binarizes a Mat for ImageUtils.growRegion. Images under
 * five million pixels are decoded by OpenCV as grayscale. Larger ones are subsampled by
 * BitmapFactory, possibly scaled, and returned as four-channel RGBA.
 */
package com.milera.iasnative.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.milera.iasnative.sheet.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class ImageProcessorImpl implements com.milera.iasnative.vision.ImageProcessor {
    /**
     * Floor of the logarithm of power to the given base, found by trying exponents 0 to 99. For
     * example, integerLog(2, 12) passes 1, 2, 4 and 8, reaches 16 > 12 and returns 3; an exact
     * power such as 8 also returns 3. A power of 0 gives -1, because 1 already exceeds it. If no
     * exponent below 100 reaches power, the result is 0.
     */
    public static int integerLog(int base, int power) {
        for (int i = 0; i < 100; i++) {
            double value = Math.pow(base, i);
            if (value == power) {
                return i;
            } else if (value > power) {
                return i - 1;
            }
        }
        return 0;
    }

    /**
     * Feeds packed ARGB pixels to ZXing through HybridBinarizer and reads one QR code, with UTF-8
     * as the text hint. If no code is found, or its format or checksum fails, the stack trace is
     * printed and null is returned.
     */
    public static Result decodeQrCodePixels(int width, int height, int[] data) {
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        Result result = null;
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, data);
        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            result = reader.decode(bitmap1, hints);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Chooses the format from the file name: a name ending in lowercase .png is written as
     * lossless PNG, anything else as JPEG at quality 85. A null bitmap, a null file or an I/O
     * error returns false.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        boolean result = false;
        if (bitmap == null || file == null) {
            return result;
        }
        // The stream is closed on every path, also when flush fails.
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            if (file.getName().endsWith(".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
            }
            outputStream.flush();
            outputStream.close();
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return result;
    }

    /**
     * With both sides given, a box of the opposite orientation is turned first, and the result
     * never grows. Then, if the source is larger, both sides are divided by the larger ratio. For
     * example, 4000x3000 into 1000x2000 becomes a 2000x1000 box; the ratios are 2 and 3, giving
     * 1333x1000. With only one positive side, the other side scales proportionally and can grow.
     * With neither positive, the size is returned unchanged.
     */
    public static int[] calculateAspectRatio(int outWidth, int outHeight, int reqWidth, int reqHeight) {
        int width = outWidth;
        int height = outHeight;
        if (reqWidth <= 0 && reqHeight <= 0) {
            //不缩放
        } else {
            if (reqWidth > 0 && reqHeight <= 0) {
                height = reqWidth * height / width;
                width = reqWidth;
            } else if (reqWidth <= 0 && reqHeight > 0) {
                width = reqHeight * width / height;
                height = reqHeight;
            } else {
                if ((width > height && reqWidth < reqHeight) || (width < height && reqWidth > reqHeight)) {
                    int swap = reqWidth;
                    reqWidth = reqHeight;
                    reqHeight = swap;
                }
                if (width > reqWidth || height > reqHeight) {
                    double card = Math.max((double) width / (double) reqWidth,
                            (double) height / (double) reqHeight);
                    width = (int) (width / card);
                    height = (int) (height / card);
                }
            }
        }
        int[] size = new int[2];
        size[0] = width;
        size[1] = height;
        return size;
    }

    /**
     * Returns null when the header gives no size, or when the large-path decode runs out of
     * memory.
     */
    public static Mat loadImageFile(String filepath, int reqWidth, int reqHeight) {
        Mat mat = new Mat();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled, so the size check
        // allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, options);
        if (options.outWidth == 0 || options.outHeight == 0) {
            mat = null;
        } else {
            // Smaller images are decoded directly as grayscale
            if (options.outWidth * options.outHeight < 5000000) {
                // The file is decoded a second time here. The result has one channel, while the
                // large path returns four.
                mat = Imgcodecs.imread(filepath, Imgcodecs.IMREAD_GRAYSCALE);
                if (mat != null) {
                    System.out.println("图片原始宽高:" + mat.width() + "," + mat.height());
                    int[] size = calculateAspectRatio(mat.width(), mat.height(), reqWidth, reqHeight);
                    System.out.println("calculateAspectRatio " + size[0] + "," + size[1]);
                    if (mat.width() != size[0] || mat.height() != size[1]) {
                        Imgproc.resize(mat, mat, new Size(size[0], size[1]), 0, 0, Imgproc.INTER_CUBIC);
                    }
                }
            } else {
                // Reached at 5,000,000 pixels or more, for example 2592x1944 = 5,038,848.
                Bitmap bitmap;

                // Landscape sources hand the helpers (reqHeight, reqWidth) as the box. Portrait or
                // square sources swap first, so they hand over the request as given. A 1000x2000
                // request thus becomes a 2000x1000 box for a 9000x6000 source.
                if (options.outWidth <= options.outHeight) {
                    int i = reqWidth;
                    reqWidth = reqHeight;
                    reqHeight = i;
                }
                // For 9000x6000 into 2000x1000, the source ratio 1.5 is below 2, so the target is
                // 9000*1000/6000 = 1500 by 1000.
                int size[] = calculateScaledSize(
                        options.outWidth,
                        options.outHeight,
                        reqHeight,
                        reqWidth);
                options.inJustDecodeBounds = false;
                // Here 6000/1000 = 6. BitmapFactory rounds this down to a power of two, 4, and
                // decodes 2250x1500.
                options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, reqHeight, reqWidth);
                // Estimates the power of two the decoder will use. A zero sample size, given when
                // no request side is positive, yields 0.5, so the check below always fires for
                // these large images and the decode uses 1, full size.
                double sampleSize = Math.pow(2, integerLog(2, options.inSampleSize));
                System.out.println("pre sampleSize=" + sampleSize);
                // The limit is 8,388,608 pixels; above it the sample doubles. For example,
                // 12000x9000 into a 4000x3000 box gives 3, estimated as 2. Since 6000*4500 exceeds
                // the limit, 4 is used.
                if ((options.outWidth / sampleSize) * (options.outHeight / sampleSize) > 2 * 1024 * 1024 * 2) {
                    options.inSampleSize = (int) (sampleSize * 2);
                }
                System.out.println("decodeFile " + options.outWidth + "," + options.outHeight);
                try {
                    bitmap = BitmapFactory.decodeFile(filepath, options);
                } catch (OutOfMemoryError outOfMemoryError) {
                    System.out.println("内存爆了");
                    return null;
                }

                System.out.println("getScaledBitmap " + size[0] + "," + size[1]);
                // Scales only when the decoded bitmap exceeds the box on both sides; here the box
                // width is reqHeight and its height is reqWidth. The 2250x1500 example becomes
                // 1500x1000, while a bitmap that meets the box on either side is kept as decoded.
                if (bitmap.getWidth() > reqHeight && bitmap.getHeight() > reqWidth) {
                    Utils.bitmapToMat(Bitmap.createScaledBitmap(bitmap, size[0], size[1], true), mat);
                } else {
                    System.out.println("un scale");
                    Utils.bitmapToMat(bitmap, mat);
                }
            }
        }
        return mat;
    }

    /**
     * Follows loadImageFile step for step, but works on encoded bytes in memory. The header read,
     * the five-million-pixel split, the box orientation, the subsampling, the 8,388,608-pixel
     * limit and the null results behave the same.
     */
    public static Mat decodeImageBytes(byte buffer[], int reqWidth, int reqHeight) {
        Mat mat = new Mat();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
        if (options.outWidth == 0 || options.outHeight == 0) {
            mat = null;
        } else {
            // Smaller images are decoded directly as grayscale
            if (options.outWidth * options.outHeight < 5000000) {
                mat.put(0, 0, buffer);
                Mat src = new Mat(1, buffer.length, CvType.CV_8U);
                src.put(0, 0, buffer);
                mat = Imgcodecs.imdecode(src, Imgcodecs.IMREAD_GRAYSCALE);// Decode gray image
                if (mat != null) {
                    System.out.println("图片原始宽高:" + mat.width() + "," + mat.height());
                    int[] size = calculateAspectRatio(mat.width(), mat.height(), reqWidth, reqHeight);
                    System.out.println("calculateAspectRatio " + size[0] + "," + size[1]);
                    if (mat.width() != size[0] || mat.height() != size[1]) {
                        Imgproc.resize(mat, mat, new Size(size[0], size[1]), 0, 0, Imgproc.INTER_CUBIC);
                    }
                }
            } else {
                Bitmap bitmap;

                if (options.outWidth <= options.outHeight) {
                    int i = reqWidth;
                    reqWidth = reqHeight;
                    reqHeight = i;
                }
                int size[] = calculateScaledSize(
                        options.outWidth,
                        options.outHeight,
                        reqHeight,
                        reqWidth);
                options.inJustDecodeBounds = false;
                options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, reqHeight, reqWidth);
                double sampleSize = Math.pow(2, integerLog(2, options.inSampleSize));
                System.out.println("pre sampleSize=" + sampleSize);
                if ((options.outWidth / sampleSize) * (options.outHeight / sampleSize) > 2 * 1024 * 1024 * 2) {
                    options.inSampleSize = (int) (sampleSize * 2);
                }
                System.out.println("decodeFile " + options.outWidth + "," + options.outHeight);
                try {
                    bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
                } catch (OutOfMemoryError outOfMemoryError) {
                    System.out.println("内存爆了");
                    return null;
                }

                System.out.println("getScaledBitmap " + size[0] + "," + size[1]);
                if (bitmap.getWidth() > reqHeight && bitmap.getHeight() > reqWidth) {
                    Utils.bitmapToMat(Bitmap.createScaledBitmap(bitmap, size[0], size[1], true), mat);
                } else {
                    System.out.println("un scale");
                    Utils.bitmapToMat(bitmap, mat);
                }
            }
        }
        return mat;
    }

    /**
     * Unlike calculateAspectRatio, this can enlarge and never turns the box. For example, 800x600
     * into 1600x1600 has ratio 1.33 > 1, so the height becomes 600*1600/800 = 1200, giving
     * 1600x1200.
     */
    public static int[] calculateScaledSize(int outWidth, int outHeight, int reqWidth, int reqHeight) {
        int targetWidth = outWidth, targetHeight = outHeight;
        if (reqWidth > 0 || reqHeight > 0) {
            // Only the width is set, scale the Height.
            if (reqWidth > 0 && reqHeight <= 0) {
                targetWidth = reqWidth;
                targetHeight = outHeight * targetWidth / outWidth;
            }
            // Only the Height is set, scale the width.
            else if (reqWidth <= 0 && reqHeight > 0) {
                targetHeight = reqHeight;
                targetWidth = outWidth * targetHeight / outHeight;
            }
            // Both width and height are set, shrink one side to keep the original aspect ratio.
            else {
                targetWidth = reqWidth;
                targetHeight = reqHeight;
                double scale = (double) outWidth / (double) outHeight;
                double target_scale = (double) reqWidth / (double) reqHeight;
                if (scale > target_scale) {
                    targetHeight = outHeight * targetWidth / outWidth;
                } else if (scale < target_scale) {
                    targetWidth = outWidth * targetHeight / outHeight;
                }
            }
        }
        return new int[]{targetWidth, targetHeight};
    }

    /**
     * Divides along the side that limits the fit. For example, 4000x3000 into 1000x1000 gives 4. A
     * limit of 0 leaves that side free. A result of 0 means no subsampling.
     */
    public static int calculateSampleSize(int outWidth, int outHeight, int reqWidth, int reqHeight) {
        int inSampleSize = 0;
        // The width limits when the source is relatively wider than the box. For example,
        // 4000x3000 into 2000x1000 compares 1.33 with 2.0, so the height decides: 3000/1000 = 3.
        boolean out_is_landscape = reqWidth > 0
                && (reqHeight <= 0 || (float) outWidth / (float) outHeight > (float) reqWidth / (float) reqHeight);

        if (out_is_landscape) {
            inSampleSize = outWidth / reqWidth;
        } else if (reqHeight > 0) {
            inSampleSize = outHeight / reqHeight;
        }
        return inSampleSize;
    }

    @Override
    public Mat loadImage(String imagePath, int width, int height) {
        return loadImageFile(imagePath, width, height);
    }

    @Override
    public Mat loadImage(byte[] imageBytes, int width, int height) {
        return decodeImageBytes(imageBytes, width, height);
    }

    @Override
    public boolean saveImage(Mat img, File target) {
        // matToBitmap needs an ARGB_8888 bitmap of the Mat's size and accepts 8-bit Mats with 1, 3
        // or 4 channels.
        Bitmap image = Bitmap.createBitmap(img.width(), img.height(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(img, image);
        return saveBitmap(image, target);
    }

    @Override
    public int[][] detectMarkers(Mat img) {
        // Returns a height-by-width grid of truncated luminance, 0 to 255, weighted 0.3, 0.59 and
        // 0.11. Pure red 255 gives 76, and alpha is ignored.
        Bitmap bitmap = Bitmap.createBitmap(img.width(), img.height(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(img, bitmap);
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        int pixels[] = new int[width * height];
        int array[][] = new int[height][width];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Black 0 ; White 255
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int pixel = pixels[width * i + j];
                float b = pixel & 0xff;
                float g = (pixel & 0xff00) >> 8;
                float r = (pixel & 0xff0000) >> 16;
                array[i][j] = (int) (r * 0.3 + g * 0.59 + b * 0.11);
            }
        }
        return array;
    }

    @Override
    public Result decodeQrCode(Mat image) {
        Result result;
        if (image == null) {
            result = null;
        } else {
            Bitmap bitmap = Bitmap.createBitmap(image.width(), image.height(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(image, bitmap);
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            int pixels[] = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            result = decodeQrCodePixels(width, height, pixels);
        }
        return result;
    }

    @Override
    public int getOrientation(Mat Capture) {
        Rect reg = new Rect(0, 0, Capture.width(), Capture.height());
        final int channels = Capture.channels();
        if (channels != 1) {
            Imgproc.cvtColor(Capture, Capture, Imgproc.COLOR_BGR2GRAY, 1);
        }
        ImageUtils.adaptiveBinarize(Capture, Capture, 55, 4.0);

        int[][] array = detectMarkers(Capture);
        return ImageUtils.growRegion(array, 0, reg, Capture.width(), Capture.height(), 0).size();
    }
}
