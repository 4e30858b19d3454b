/*
 * Locates an answer sheet in a photo and reads its QR code through the ImageProcessor.
 * correctPerspective shrinks and binarizes a copy, finds four corners, picks the large or small
 * output size from corner orientation scores, scales the corners back and warps the full image.
 * locateSheet then scores the warped sheet's corners into cornerScores and, if any exceeds 225,
 * keeps it in image, turned 180° when the top row scores highest. decode reads whatever image
 * holds, trying decodeSheet and decodeBottom in the order set by order.
 */
package com.milera.iasnative.sheet;

import com.google.zxing.Result;
import com.milera.iasnative.AppConfig;
import com.milera.iasnative.vision.ImageProcessor;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class SheetDecoder {
    /**
     * The input photo until locateSheet succeeds and replaces it; decode, getImage and
     * normalizeLength all read the current value.
     */
    private Mat image;
    private ImageProcessor decoder;
    /**
     * 1 makes decode try decodeSheet before decodeBottom; any other value reverses that.
     */
    private int order;

    public SheetDecoder(Mat image, ImageProcessor decoder, int order) {
        this.decoder = decoder;
        this.image = image;
        this.order = order;
    }

    //四个角的方向评分，用于判定是否进行旋转
    private List<Integer> cornerScores = new ArrayList<>();

    /**
     * Starts at 0, so an empty list or one with only negative scores yields 0, which then matches
     * no entry in the callers' equality tests.
     */
    private int maxOf(List<Integer> values) {
        int max = 0;
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) > max) {
                max = values.get(i);
            }
        }
        return max;
    }

    /**
     * Crops a square inward from each corner (top-left, top-right, bottom-right, bottom-left,
     * judging by the crop offsets) and scores each; type 1 when the top score falls on the
     * top-left/bottom-right diagonal if isFirstEdgeLonger holds, or on the other diagonal if not,
     * else type 2.
     */
    private int sheetType(Mat sheetImage, List<Point> corners) {
        boolean mustBeA3 = ImageUtils.isFirstEdgeLonger(corners);
        int leftEdge = (int) ImageUtils.distance(corners.get(0), corners.get(3));
        int rightEdge = (int) ImageUtils.distance(corners.get(1), corners.get(2));
        int topEdge = (int) ImageUtils.distance(corners.get(0), corners.get(1));
        int bottomEdge = (int) ImageUtils.distance(corners.get(2), corners.get(3));
        // Integer division comes before the scale: edges 1000, 1000, 700, 700 give 3400/4=850,
        // times 0.025 is 21.25, so width 21.
        int width = (int) ((leftEdge + rightEdge + topEdge + bottomEdge) / 4 * 0.025);


        System.out.println("width=" + width);

        List<Integer> orientations = new ArrayList<>();
        Mat topLeft = ImageUtils.cropRegion(sheetImage, (int) corners.get(0).x, (int) corners.get(0).y, width, width);
        Mat topRight = ImageUtils.cropRegion(sheetImage, (int) corners.get(1).x - width, (int) corners.get(1).y, width, width);
        Mat bottomRight = ImageUtils.cropRegion(sheetImage, (int) corners.get(2).x - width, (int) corners.get(2).y - width, width, width);
        Mat bottomLeft = ImageUtils.cropRegion(sheetImage, (int) corners.get(3).x, (int) corners.get(3).y - width, width, width);

        ImageUtils.gammaCorrect(topLeft);
        ImageUtils.gammaCorrect(topRight);
        ImageUtils.gammaCorrect(bottomRight);
        ImageUtils.gammaCorrect(bottomLeft);

        orientations.add(decoder.getOrientation(topLeft));
        orientations.add(decoder.getOrientation(topRight));
        orientations.add(decoder.getOrientation(bottomRight));
        orientations.add(decoder.getOrientation(bottomLeft));

        int max = maxOf(orientations);
        int type = 1;
        // Ties count: type 1 whenever either corner of the diagonal equals the maximum.
        if (mustBeA3) {
            if (orientations.get(0) == max || orientations.get(2) == max) {
                System.out.println("A3答题卡");
                type = 1;
            } else {
                System.out.println("A4答题卡");
                type = 2;
            }
        } else {
            if (orientations.get(1) == max || orientations.get(3) == max) {
                System.out.println("A3答题卡");
                type = 1;
            } else {
                System.out.println("A4答题卡");
                type = 2;
            }
        }
        return type;
    }

    /**
     * Same scoring as sheetType, but on size-pixel squares flush with the image's own corners,
     * returned top-left, top-right, bottom-right, bottom-left.
     */
    private List<Integer> cornerDigits(Mat image, int size) {
        List<Integer> orientations = new ArrayList<>();
        Mat topLeft = ImageUtils.cropRegion(image, 0, 0, size, size);
        Mat topRight = ImageUtils.cropRegion(image, image.width() - size, 0, size, size);
        Mat bottomRight = ImageUtils.cropRegion(image, image.width() - size, image.height() - size, size, size);
        Mat bottomLeft = ImageUtils.cropRegion(image, 0, image.height() - size, size, size);

        ImageUtils.gammaCorrect(topLeft);
        ImageUtils.gammaCorrect(topRight);
        ImageUtils.gammaCorrect(bottomRight);
        ImageUtils.gammaCorrect(bottomLeft);

        orientations.add(decoder.getOrientation(topLeft));
        orientations.add(decoder.getOrientation(topRight));
        orientations.add(decoder.getOrientation(bottomRight));
        orientations.add(decoder.getOrientation(bottomLeft));

        return orientations;
    }


    /**
     * 判断四个角的评分中是否有大于score的值
     *
     * @return true表示至少有1个角的评分大于score，false表示没有
     */
    private boolean hasValueAbove(int score) {
        boolean re = false;

        // Reads cornerScores, so it reflects the last locateSheet call; an empty list gives false.
        for (int i = 0; i < cornerScores.size(); i++) {
            if (cornerScores.get(i) > score) {
                re = true;
                break;
            }
        }
        return re;
    }

    /**
     * Needs at least two entries in cornerScores. Turning 180° moves the highest-scoring corner
     * into the bottom row; a tie between a top and a bottom corner still rotates.
     */
    private Mat rotateIfNeeded(Mat image) {
        int max = maxOf(cornerScores);
        if (cornerScores.get(0) == max || cornerScores.get(1) == max) {
            //如果左上角或右上角是最大值
            image = ImageUtils.rotateRightAngle(image, 180.0);
        }
        return image;
    }

    /**
     * Returns length over the image's shorter side, floored to two decimals: 900 on a 2200x3000
     * image gives 0.40909, formatted as 0.4.
     */
    public double normalizeLength(double length) {
        double d = Math.min(image.width(), image.height());

        double rate = length / d;
        // 创建数字格式化实例; the root locale's '.' is what parseDouble reads
        DecimalFormat df = new DecimalFormat("#,##0.###", DecimalFormatSymbols.getInstance(Locale.ROOT));

        // 设置保留位数
        df.setMaximumFractionDigits(2);
        // Grouping size 0 keeps separators out of the text parseDouble reads.
        df.setGroupingSize(0);
        df.setRoundingMode(RoundingMode.FLOOR);

        return Double.parseDouble(df.format(rate));
    }

    /**
     * isA3 picks the first region: the top-right strip, rotated 270°, for A3, or the top-left
     * strip for A4. Each fallback runs only while result is null, and the other strip is the last
     * resort.
     */
    public Result decodeSheet(Mat image) {
        Result result = null;
        if (isA3(image)) {
            System.out.println("isA3");
            // On a 1200x1700 sheet this is (960,170,235,306), ending 5 px short of the right edge.
            Rect topRight = new Rect((int) (image.width() * 0.8), (int) (image.height() * 0.1),
                    (int) (image.width() * 0.2) - 5, (int) (image.height() * 0.18));
            long start = System.currentTimeMillis();
            Mat qrCode = ImageUtils.cropToRect(image, topRight);
            qrCode = ImageUtils.rotateRightAngle(qrCode, 270.0);

            result = decoder.decodeQrCode(qrCode);
            if (result == null) {
                //原图识别失败
                qrCode = ImageUtils.resizeInPlace(qrCode, 2.0);
                result = decoder.decodeQrCode(qrCode);
                System.out.println("耗时4:" + (System.currentTimeMillis() - start));
                if (result == null) {
                    Mat temp = qrCode.clone();
                    System.out.println("二值化后扫一次");
                    ImageUtils.adaptiveBinarize(temp, temp, 39, 6.0);
                    result = decoder.decodeQrCode(temp);
                }
                if (result == null) {
                    Mat temp = qrCode.clone();
                    ImageUtils.gammaCorrect(temp);
                    result = decoder.decodeQrCode(temp);
                }

                if (result == null) {
                    ImageUtils.enhanceBlack(qrCode, 70);
                    result = decoder.decodeQrCode(qrCode);
                }

                if (result == null) {
                    // Last resort: the top-left strip tried first for A4 sheets, enlarged but not
                    // rotated.
                    Rect topLeft = new Rect((int) (image.width() * 0.1), 10,
                            (int) (image.width() * 0.45), (int) (image.height() * 0.17));
                    Mat qrCode2 = ImageUtils.cropToRect(image, topLeft);
                    qrCode2 = ImageUtils.resizeInPlace(qrCode2, 2.0);
                    result = decoder.decodeQrCode(qrCode2);
                }
            }
        } else {
            System.out.println("isA4");
            // On an 800x1200 sheet this is (80,10,360,204).
            Rect topLeft = new Rect((int) (image.width() * 0.1), 10,
                    (int) (image.width() * 0.45), (int) (image.height() * 0.17));
            Mat qrCode = ImageUtils.cropToRect(image, topLeft);
            qrCode = ImageUtils.resizeInPlace(qrCode, 2.0);
            result = decoder.decodeQrCode(qrCode);
            // Same chain as the A3 branch: binarized clone, gamma clone, then enhanceBlack on
            // qrCode itself.
            if (result == null) {
                Mat temp = qrCode.clone();
                System.out.println("二值化后扫一次");
                ImageUtils.adaptiveBinarize(temp, temp, 39, 6.0);
                result = decoder.decodeQrCode(temp);
            }
            if (result == null) {
                Mat temp = qrCode.clone();
                ImageUtils.gammaCorrect(temp);
                result = decoder.decodeQrCode(temp);
            }

            if (result == null) {
                ImageUtils.enhanceBlack(qrCode, 70);
                result = decoder.decodeQrCode(qrCode);
            }

            if (result == null) {
                // The top-right strip, enlarged and then rotated 270°, as tried first for A3.
                Rect topRight = new Rect((int) (image.width() * 0.8), (int) (image.height() * 0.1),
                        (int) (image.width() * 0.2) - 5, (int) (image.height() * 0.18));
                Mat qrCode2 = ImageUtils.cropToRect(image, topRight);
                qrCode2 = ImageUtils.resizeInPlace(qrCode2, 2.0);
                qrCode2 = ImageUtils.rotateRightAngle(qrCode2, 270.0);
                result = decoder.decodeQrCode(qrCode2);
            }
        }

        return result;
    }

    /**
     * Returns false and leaves image unchanged when no corrected sheet comes back or no 30-pixel
     * corner scores above 225.
     */
    public boolean locateSheet() {
        boolean locate = false;
        Mat sheet = this.correctPerspective();

        if (sheet != null) {
            // Must be stored before hasValueAbove and rotateIfNeeded, which both read
            // cornerScores.
            cornerScores = cornerDigits(sheet, 30);
            if (hasValueAbove(225)) {
                this.image = rotateIfNeeded(sheet);
                locate = true;
            }
        }
        return locate;
    }

    /**
     * One attempt on the left 60% of the bottom 20% strip, e.g. (0,960,480,240) on 800x1200, with
     * no fallbacks.
     */
    public Result decodeBottom(Mat image) {
        Rect bottomLeft = new Rect(0, (int) (image.height() * 0.8),
                (int) (image.width() * 0.6), (int) (image.height() * 0.2));
        Mat bottomImg = ImageUtils.cropToRect(image, bottomLeft);

        Result result = decoder.decodeQrCode(bottomImg);
        return result;
    }

    /**
     * Returns the field itself: the original photo, or the warped sheet after a successful
     * locateSheet.
     */
    public Mat getImage() {
        return image;
    }


    /**
     * 对识别到的试卷图片进行透视变换校正
     */
    public Mat correctPerspective() {
        long start = System.currentTimeMillis();
        Mat correct = null;
        // Returns null when image is missing, 500 px or smaller on either side, or when four
        // corners cannot be found.
        if (image != null && image.width() > 500 && image.height() > 500) {
            Mat resized = new Mat();
            if (image.channels() != 1) {
            }

            //边缘拟合时的缩放比例
            double rate;
            // Target shorter side is 1000 px in modes 2 and 3, else 900; a 2200x3000 photo in mode
            // 1 gives rate 0.4.
            if (AppConfig.mode == 2 || AppConfig.mode == 3) {
                rate = normalizeLength(1000);
            } else {
                rate = normalizeLength(900);
            }

            // Below 1 the image is resized by rate; otherwise image is used directly with rate 1,
            // so the later division leaves corners unchanged.
            if (rate < 1) {
                ImageUtils.resizeTo(image, resized, rate);
            } else {
                resized = image;
                rate = 1.0;
            }

            Mat binary = new Mat();
            if (resized.channels() != 1) {
            }
            ImageUtils.adaptiveBinarize(resized, binary, 45, 14.0);

            System.out.println(resized.width() + "," + resized.height() + " 预处理耗时:" + (System.currentTimeMillis() - start));

            List<Point> corners = ImageUtils.findQuadCorners(binary);
            System.out.println("findFourCorners:" + (System.currentTimeMillis() - start));
            // Second try: an opening (erode then dilate) with a square kernel 0.6% of the longer
            // side, e.g. 1200 gives 7.2, so 7, then another corner search.
            if (corners.size() != 4) {
                int kSize = 1;
                if (resized.height() > resized.width()) {
                    kSize = (int) (resized.height() * 0.006);

                } else {
                    kSize = (int) (resized.width() * 0.006);
                }

                System.out.println("kSize=" + kSize);
                Mat structuringElement = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(kSize, kSize));
                Imgproc.erode(binary, binary, structuringElement);
                Imgproc.dilate(binary, binary, structuringElement);
                corners = ImageUtils.findQuadCorners(binary);
                System.out.println("findFourCorners2:" + (System.currentTimeMillis() - start));
            }

            if (corners.size() == 4) {
                corners = ImageUtils.orderCorners(corners);
                Size size;
                // sheetType must run while corners are still in resized coordinates, since it
                // crops from resized.
                int type = sheetType(resized, corners);
                if (type == 1) {
                    size = sizeLarge;
                } else {
                    size = sizeSmall;
                }
                // Mutates the Point objects in place to map back to full size: x 271.3 at rate 0.4
                // becomes round(678.25)=678.
                for (int i = 0; i < corners.size(); i++) {
                    Point p = corners.get(i);
                    p.x = Math.round(p.x / rate);
                    p.y = Math.round(p.y / rate);
                }
                // Warps the full-resolution image, not resized, to the chosen fixed size.
                correct = ImageUtils.perspectiveWarp(image, corners, size);
                System.out.println("校正耗时:" + (System.currentTimeMillis() - start));
            }
        }


        return correct;
    }

    //比较左下角和右下角的评分来确定是否为A3
    public boolean isA3(Mat image) {
        // Crops 30x30 squares inset 2 px from the bottom corners; equal scores or a null image
        // give false, sending decodeSheet down the A4 path.
        boolean isA3 = false;
        if (image != null) {
            Mat bottomLeft = ImageUtils.cropRegion(image, 2, image.height() - 30 - 2, 30, 30);
            Mat bottomRight = ImageUtils.cropRegion(image, image.width() - 30 - 2, image.height() - 30 - 2, 30, 30);
            ImageUtils.gammaCorrect(bottomLeft);
            ImageUtils.gammaCorrect(bottomRight);
            int scoreBottomLeft = decoder.getOrientation(bottomLeft);
            int scoreBottomRight = decoder.getOrientation(bottomRight);
            if (scoreBottomLeft > scoreBottomRight) {
                isA3 = true;
            }
        }

        return isA3;
    }


    public Result decode() {
        Result result = null;
        // Returns null only when both decodeSheet and decodeBottom fail.
        if (order == 1) {
            result = decodeSheet(this.image);
            if (result == null) {
                result = decodeBottom(this.image);
            }
        } else {
            result = decodeBottom(this.image);
            if (result == null) {
                result = decodeSheet(this.image);
            }
        }

        return result;
    }

    /**
     * Warp targets chosen by sheetType: type 1 gives 1200 wide by 1700 tall, type 2 gives 800 by
     * 1200.
     */
    public static final Size sizeLarge = new Size(1200, 1700);
    public static final Size sizeSmall = new Size(800, 1200);

}
