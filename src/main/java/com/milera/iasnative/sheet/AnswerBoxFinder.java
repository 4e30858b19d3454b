/*
 * Finds fixed-size square frames: findRects copies, grays, blurs and binarizes the image into an
 * int grid, and findBlocks scans that grid column by column. For each candidate it samples the
 * rectangle's border through borderPoints and filterDarkPoints and accepts it when over 85% of the
 * samples are 0. workingImage keeps the image from the last findRects call.
 */
package com.milera.iasnative.sheet;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class AnswerBoxFinder {

    public Mat workingImage;

    /**
     * Yields 2*(width+height) points, e.g. 10 for width 3 and height 2; (x,y) appears twice and
     * the corner (x+width,y+height) is left out.
     */
    public List<Point> borderPoints(int x, int y, int width, int height) {
        List<Point> borderPoints = new ArrayList<>();
        for (int i = 0; i < width; i++) {
            borderPoints.add(new Point(x + i, y));
        }
        for (int i = 0; i < height; i++) {
            borderPoints.add(new Point(x + width, y + i));
        }
        for (int i = 0; i < width; i++) {
            borderPoints.add(new Point(x + i, y + height));
        }
        for (int i = 0; i < height; i++) {
            borderPoints.add(new Point(x, y + i));
        }
        return borderPoints;
    }


    /**
     * 在图像中寻找指定大小的方块
     * 判定为方框的方法：四条边上的黑色像素占比超过0.85
     */
    public List<Rect> findRects(Mat mat, Size blockSize, int num) {
        List<Rect> blocks = new ArrayList<>();

        // Cloning keeps the gray, blur and binarize steps below off the caller's Mat.
        mat = mat.clone();
        if (mat.channels() != 1) {
            ImageUtils.toGray(mat, mat, 1);
        }
        Imgproc.blur(mat, mat, new Size(2, 2));
        ImageUtils.adaptiveBinarize(mat, mat, 45, 4.0);
        // The grid is taken before the color conversion below, so findBlocks sees binarized
        // values, with 0 as dark.
        int[][] matrix = ImageUtils.toPixelGrid(mat);
        this.workingImage = mat;

        Imgproc.cvtColor(workingImage, workingImage, 9, 4);
        return findBlocks(matrix, blockSize, num);
    }

    public List<Point> filterDarkPoints(int[][] matrix, List<Point> points) {
        // Points outside the grid are dropped, yet findBlocks still counts them in its
        // denominator, which lowers the ratio for frames at the right or bottom edge.
        int width = matrix.length, height = matrix[0].length;
        List<Point> darkPoints = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            Point p = points.get(i);
            if (p.x < width && p.y < height) {
                if (matrix[(int) p.x][(int) p.y] == 0) {
                    darkPoints.add(p);
                }
            }

        }

        return darkPoints;
    }

    public List<Rect> findBlocks(int[][] matrix, Size blockSize, int num) {
        List<Rect> blocks = new ArrayList<>();
        int width = matrix.length, height = matrix[0].length;
        int blockWidth = (int) blockSize.width, blockHeight = (int) blockSize.height;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (matrix[x][y] == 0) {
                    if (y + blockHeight < height && matrix[x][y + blockHeight] == 0) {
                        List<Point> borderPoints = borderPoints(x, y, blockWidth, blockHeight);
                        List<Point> darkPoints = filterDarkPoints(matrix, borderPoints);
                        // Example: a 20x20 block gives 80 border points, so at least 69 must be
                        // dark to exceed 0.85.
                        float borderRatio = darkPoints.size() * 1.0f / borderPoints.size();
                        if (borderRatio > 0.85) {
                            blocks.add(new Rect(x, y, blockWidth, blockHeight));
                            // With the loop's own x++, the next column scanned is x+blockWidth+1,
                            // or x+blockWidth+4 after block num-1; the break leaves at most one
                            // block per scanned column.
                            if (blocks.size() == num - 1) {
                                //跳过该方框及其后3个像素
                                x += blockWidth + 3;
                            } else {
                                //跳过该方框
                                x += blockWidth;
                            }
                            break;
                        }
                    }

                }
                // No later y leaves room for a block below it, so this column is done.
                if (y + blockHeight >= height) {
                    //该轴已到达底部
                    break;
                }
            }
        }
        return blocks;
    }

}
