/*
 * Static OpenCV helpers for finding, rectifying and cropping a four-cornered sheet in an image,
 * and for scanning integer grey-level grids. findQuadCorners turns a binary image into four corner
 * points. orderCorners arranges them as top-left, top-right, bottom-right, bottom-left, and
 * perspectiveWarp maps them onto a rectangle of a given size. growRegionInRange and findEdgePoint
 * walk an int grid indexed [row][column], and computeBorderRect supplies the strips that region
 * growing scans. Several methods change their Mat or Rect arguments in place (toGray, blurImage,
 * enhanceBlackRegion, toPixelGrid, cropToRect, computeBorderRect, orderCorners), so callers should
 * not expect inputs to stay as they were.
 */
package com.milera.iasnative.sheet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class ImageUtils {


    /**
     * Handles only exact 90, 180 and 270 degrees: it maps the four image corners onto rotated
     * corners and warps; multiples of 360 and every other angle return src itself. For 90 and 270
     * the output swaps dimensions, so a 400x300 image becomes 300x400.
     */
    public static Mat rotateRightAngle(Mat src,double degrees){
        if(degrees % 360 != 0){
            Size newSize = null;
            double srcWidth = src.width();
            double srcHeight = src.height();
            if(degrees == 90.0 || degrees == 270.0){
                newSize = new Size(src.height(),src.width());
            }
            else if(degrees == 180.0){
                newSize = new Size(src.width(),src.height());
            }
            else {
                return src;
            }
            Mat srcPoints = new Mat(4,1, CvType.CV_32FC2);
            Mat dstPoints = new Mat(4,1, CvType.CV_32FC2);
            Mat transformedMat = Mat.zeros(newSize,CvType.CV_32FC2);

            // Source corners in order top-left, top-right, bottom-right, bottom-left.
            srcPoints.put(0,0,0,0,srcWidth,0,srcWidth,srcHeight,0,srcHeight);

            double newWidth = newSize.width;
            double newHeight = newSize.height;
            if(degrees == 90.0){
                // Top-left goes to top-right and top-right to bottom-right, so the top edge
                // becomes the right edge and the image turns clockwise.
                dstPoints.put(0,0,newWidth,0,newWidth,newHeight,0,newHeight,0,0);
            }
            else if(degrees == 180.0){
                dstPoints.put(0,0,newWidth,newHeight,0,newHeight,0,0,newWidth,0);
            }
            else if(degrees == 270.0){
                // Top-left goes to bottom-left, the counter-clockwise quarter turn.
                dstPoints.put(0,0,0,newHeight,0,0,newWidth,0,newWidth,newHeight);
            }
            Imgproc.warpPerspective(src,transformedMat,Imgproc.getPerspectiveTransform(srcPoints,dstPoints),transformedMat.size());
            return transformedMat;
        }
        else {
            return src;
        }
    }


    /**
     * Returns src itself for a whole-image region, otherwise a cloned sub-matrix that shares no
     * memory with src.
     */
    public static Mat cropRegion(Mat src,int x,int y,int width,int height){
        //不裁剪
        if(x == 0 && y == 0 && width == src.width() && height == src.height()){
            return src;
        }
        if(x + width > src.width()){
            throw new IllegalArgumentException("x + width must be <= src.width()");
        }
        if(y + height > src.height()){
            throw new IllegalArgumentException("y + height must be <= src.height()");
        }
        // Negative x or y is clamped only after the bounds checks, so x = -5 with width =
        // src.width() passes the checks and crops from column 0.
        x = x < 0 ? 0 : x;
        y = y < 0 ? 0 : y;
        return new Mat(src,new Rect(x,y,width,height)).clone();
    }

    /**
     * 根据角点坐标矫正试卷的透视变形
     * @param src 原图
     * @param corners 四角点坐标
     * @param defSize 矫正后的试卷大小
     * @return 矫正后的图像
     */

    public static Mat perspectiveWarp(Mat src,List<Point> corners,Size defSize){
        // Reads corners 0 to 3 in order, so the list needs at least four points.
        Mat srcPoints = new Mat(4,1, CvType.CV_32FC2);
        Mat dstPoints = new Mat(4,1, CvType.CV_32FC2);
        Mat transformedMat = Mat.zeros(defSize,CvType.CV_32FC2);
        double newWidth = defSize.width;
        double newHeight = defSize.height;
        srcPoints.put(0,0,corners.get(0).x,corners.get(0).y,corners.get(1).x,corners.get(1).y,corners.get(2).x,corners.get(2).y,corners.get(3).x,corners.get(3).y);
        // When edge 0-1 is the longer one, corner 0 goes to top-right and edge 0-1 becomes the
        // right side. Otherwise edge 0-3 becomes the left side. Either way the quad's longer edge
        // lands along defSize.height.
        if(isFirstEdgeLonger(corners)){
            dstPoints.put(0,0,newWidth,0,newWidth,newHeight,0,newHeight,0,0);
        }
        else {
            dstPoints.put(0,0,0,0,newWidth,0,newWidth,newHeight,0,newHeight);
        }
        Imgproc.warpPerspective(src,transformedMat,Imgproc.getPerspectiveTransform(srcPoints,dstPoints),transformedMat.size());
        return transformedMat;
    }

    /**
     * 根据给定的矩形裁剪src图片
     * @return 裁剪出来的新矩阵
     */

    public static Mat cropToRect(Mat src,Rect rect){
        // A null src or rect returns src unchanged, and so does a rect covering the whole image.
        // Otherwise the caller's Rect is clamped in place before the copy.
        if(src == null || rect == null) {
            return src;
        }
        if(rect.x == 0 && rect.y == 0 && rect.width == src.width() && rect.height == src.height()) {
            return src;
        }
        rect.x = Math.max(rect.x, 0);
        rect.x = Math.min(rect.x, src.width());
        rect.y = Math.max(rect.y, 0);
        rect.y = Math.min(rect.y, src.height());
        // Width and height are trimmed to the image edge: for a 100x80 image, rect (90,70,20,20)
        // becomes (90,70,10,10).
        rect.width = rect.width + rect.x > src.width() ? src.width() - rect.x : rect.width;
        rect.height = rect.height + rect.y > src.height() ? src.height() - rect.y : rect.height;
        return new Mat(src, rect).clone();
    }


    /**
     * 按面积筛选轮廓，并转换为浮点轮廓
     * @param contours 待筛选的轮廓
     * @param minArea 面积下限
     *
     * @param maxArea 面积上限
     * @return 由contours中筛选出来的轮廓
     */

    public static List<MatOfPoint2f> filterContoursByArea(List<MatOfPoint> contours,int minArea,int maxArea){
        // Keeps contours whose area lies in [minArea, maxArea], bounds inclusive, and returns
        // float copies in input order.
        List<MatOfPoint2f> res = new ArrayList<>();
        for(int i = 0; i < contours.size();i++){
            MatOfPoint curve = contours.get(i);
            double area = Math.abs(Imgproc.contourArea(curve));
            if(area > maxArea || area < minArea){
                continue;
            }

            res.add(ImageUtils.toFloatContour(curve));
        }
        return res;
    }


    /**
     * 检测图像中四边形轮廓的角点坐标
     * @return 角点坐标，未找到时为空列表
     */

    public static List<Point> findQuadCorners(Mat src){
        // Expects a single-channel binary image. It keeps contours covering 20% to 95% of the
        // image and simplifies them coarsely. Among the four-vertex results, it returns the larger
        // quad of the first consecutive pair, in descending area order, whose areas are within 5%.
        // It returns an empty list when no such pair exists.
        long currentTime = System.currentTimeMillis();
        List<MatOfPoint> contours = new ArrayList<>();
        List<Point> result = new ArrayList<>();
        Mat hierarchy = new Mat();
        int area = src.rows() * src.cols();
        Imgproc.findContours(src,contours, hierarchy, Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
        List<MatOfPoint2f> approxContours = filterContoursByArea(contours,(int)(area * 0.2),(int)(area * 0.95));
        System.out.println("curves " + approxContours.size());
        // Fewer than two candidates can never form a pair, so it returns early.
        if(approxContours.size() < 2){
            return result;
        }
        for(MatOfPoint2f curve2f : approxContours){
            // Epsilon is 20% of the image width (200 px for a 1000 px wide image), so only shapes
            // very close to a quadrilateral reduce to four vertices. The result overwrites each
            // curve in place.
            Imgproc.approxPolyDP(curve2f,curve2f,src.cols() * 0.2,true);
        }
        //将近似多边形的轮廓拟到单位格点
        contours.clear();
        for (MatOfPoint2f curve2f : approxContours){
            Point[] curve2d = curve2f.toArray();
            if(curve2d.length == 4){
                contours.add(new MatOfPoint(curve2d));
            }
        }
        Collections.sort(contours,new DescendingAreaComparator());
        // 取第一个与下一个轮廓面积相近的轮廓，没有则为null
        MatOfPoint quadContour = null;
        // Example: sorted areas 500000, 300000, 290000 give ratios 0.6 then about 0.97, so the
        // 300000 quad is chosen. The last quad is never chosen alone, because it has no successor.
        for(int i = 0; i < contours.size();i++){
            quadContour = contours.get(i);
            if(i == contours.size() - 1) {
                quadContour = null;
                break;
            }
            MatOfPoint tmp = contours.get(i + 1);
            int area1 = (int)Imgproc.contourArea(quadContour);
            int area2 = (int)Imgproc.contourArea(tmp);
            float ret = area2 * 1.0f / area1;
            if(ret >= 0.95){
                break;
            }
        }
        System.out.println("contourArea:" + (System.currentTimeMillis() - currentTime));
        return quadContour != null ? quadContour.toList() : result;
    }

    /**
     * 初始疑似过程区域给定点，选择该范围的一定像素点，若其中存在给定值则递进式循环寻优
     * @param grid 输入显示的灰度图像格点矩阵
     * @param val1 疑似的最小值阈值
     * @param val2 疑似最大值阈值
     * @param initRect 初始检索框
     * @param range_width 搜索过程最大宽度
     * @param range_height 搜索过程最大高度
     * @param step 步进长度
     * @return 灰度值在范围内的像素点
     */
    public static List<Point> growRegionInRange(int[][] grid,int val1,int val2,Rect initRect,
                                                       int range_width,int range_height,int step){
        // Region growing: it collects (column,row) points whose value lies in [val1, val2],
        // starting with initRect. A hit on an edge row or column of the area just scanned flags
        // that side. Each flagged side is then grown by a strip of step pixels, and initRect
        // itself is enlarged in place, so the caller's Rect ends as the grown bounds.
        List<Point> suspicious = new ArrayList<>();
        boolean bTop = false, bBottom = false, bLeft = false, bRight = false;
        int image_width = grid[0].length;
        int image_height = grid.length;
        Rect neighborRect = new Rect();
        // Flag 0 copies initRect, clamped to the image, as the first area to scan.
        computeBorderRect(initRect, neighborRect, 0, step, image_width, image_height);
        int xStart = neighborRect.x;
        int yStart = neighborRect.y;
        int x_bound = neighborRect.x + neighborRect.width;
        int y_bound = neighborRect.y + neighborRect.height;
        for (int i = xStart; i < x_bound; i++){
            for (int j = yStart; j < y_bound; j++) {
                if (grid[j][i] >= val1 && grid[j][i] <= val2) {
                    if (!bLeft && i == xStart) {
                        bLeft = true;
                    }
                    if (!bTop && j == yStart) {
                        bTop = true;
                    }
                    if (!bRight && i == x_bound - 1) {
                        bRight = true;
                    }
                    if (!bBottom && j == y_bound - 1) {
                        bBottom = true;
                    }
                    suspicious.add(new Point(i, j));
                }
            }
        }
        // Limits are checked after the first scan too, so an initRect already at range_width or
        // range_height never grows along that axis.
        if (initRect.height >= range_height) {
            bTop = false;
            bBottom = false;
        }
        if (initRect.width >= range_width) {
            bLeft = false;
            bRight = false;
        }
        while (bLeft || bRight || bTop || bBottom) {
            // Example with step 3: initRect (10,10,5,5) first yields the top strip (10,7,5,3) and
            // becomes (10,7,5,8).
            if(bTop) {
                computeBorderRect(initRect, neighborRect, 1, step, image_width, image_height);
                int x1 = neighborRect.x;
                int y1 = neighborRect.y;
                int x2 = neighborRect.x + neighborRect.width;
                int y2 = neighborRect.y + neighborRect.height;
                bTop = false;
                for (int i = x1; i < x2; i++) {
                    for (int j = y1; j < y2; j++) {
                        if (grid[j][i] >= val1 && grid[j][i] <= val2) {
                            if (!bLeft && i == x1) {
                                bLeft = true;
                            }
                            // A new top strip can flag top, left and right but not bottom, since
                            // its bottom edge touches scanned area. Row 0 never flags top again,
                            // because a strip at row 0 would be empty.
                            if (!bTop && j == y1 && j != 0) {
                                bTop = true;
                            }
                            if (!bRight && i == x2 - 1) {
                                bRight = true;
                            }
                            suspicious.add(new Point(i, j));
                        }
                    }
                }
                if (initRect.height >= range_height) {
                    bTop = false;
                    bBottom = false;
                }
                if (initRect.width >= range_width) {
                    bLeft = false;
                    bRight = false;
                }
            }
            if(bBottom) {
                computeBorderRect(initRect, neighborRect, 2, step, image_width, image_height);
                int x1 = neighborRect.x;
                int y1 = neighborRect.y;
                int x2 = neighborRect.x + neighborRect.width;
                int y2 = neighborRect.y + neighborRect.height;
                bBottom = false;
                for (int i = x1; i < x2; i++) {
                    for (int j = y1; j < y2; j++) {
                        if (grid[j][i] >= val1 && grid[j][i] <= val2){
                            if(!bLeft && i == x1){
                                bLeft = true;
                            }
                            if(!bRight && i == x2 - 1){
                                bRight = true;
                            }
                            // Bottom strips can flag left, right and bottom but never top; left
                            // and right strips likewise skip their inner side.
                            if (!bBottom && j == y2 - 1) {
                                bBottom = true;
                            }
                            suspicious.add(new Point(i,j));
                        }
                    }
                }
                if (initRect.height >= range_height) {
                    bBottom = false;
                    bTop = false;
                }
                if (initRect.width >= range_width) {
                    bRight = false;
                    bLeft = false;
                }
            }
            if(bLeft) {
                computeBorderRect(initRect, neighborRect, 3, step, image_width, image_height);
                int x1 = neighborRect.x;
                int y1 = neighborRect.y;
                int x2 = neighborRect.x + neighborRect.width;
                int y2 = neighborRect.y + neighborRect.height;
                bLeft = false;
                for (int i = x1; i < x2; i++){
                    for (int j = y1; j < y2; j++) {
                        if (grid[j][i] >= val1 && grid[j][i] <= val2){
                            if(!bLeft && i == x1){
                                bLeft = true;
                            }
                            if (!bTop && j == y1) {
                              	bTop = true;
                            }
                            if (!bBottom && j == y2 - 1) {
                               	bBottom = true;
                            }
                            suspicious.add(new Point(i,j));
                        }
                    }
                }
                if (initRect.height >= range_height) {
                  	bBottom = false;
                  	bTop = false;
                }
                if (initRect.width >= range_width) {
                  	bLeft = false;
                  	bRight = false;
                }
            }
            if(bRight) {
                computeBorderRect(initRect, neighborRect, 4, step, image_width, image_height);
                int x1 = neighborRect.x;
                int y1 = neighborRect.y;
                int x2 = neighborRect.x + neighborRect.width;
                int y2 = neighborRect.y + neighborRect.height;
                bRight = false;
                for (int i = x1; i < x2; i++){
                    for (int j = y1; j < y2; j++) {
                        if (grid[j][i] >= val1 && grid[j][i] <= val2){
                            if(!bTop && j == y1){
                                bTop = true;
                            }
                            if (!bRight && i == x2 - 1) {
                                bRight = true;
                            }
                            if (!bBottom && j == y2 - 1) {
                                bBottom = true;
                            }
                            suspicious.add(new Point(i,j));
                        }
                    }
                }
                if (initRect.height >= range_height) {
                    bBottom = false;
                    bTop = false;
                }
                if (initRect.width >= range_width) {
                    bRight = false;
                    bLeft = false;
                }
            }
        }
        return suspicious;
    }

    public static List<Point> growRegion(int[][] grid, int val1, Rect initRect,
                                                 int range_width, int range_height){
        // Exact-value growth with a default step of 3 pixels.
        return growRegionInRange(grid, val1, val1, initRect, range_width, range_height, 3);
    }

    public static List<Point> growRegion(int[][] grid, int val1, Rect initRect,
                                                 int range_width, int range_height,int step){
        return growRegionInRange(grid, val1, val1, initRect, range_width, range_height, step);
    }

    public static MatOfPoint2f toFloatContour(MatOfPoint contour){
        Point[] curve = contour.toArray();
        return new MatOfPoint2f(curve);
    }

    /**
     * Simplifies contours covering 12% to 85% of the image with a 2-pixel epsilon. It returns the
     * largest whose simplified area lies in [minArea, maxArea], or null if none does.
     */
    public static MatOfPoint findContourInAreaRange(Mat src, int minArea, int maxArea){
        MatOfPoint res = null;
        List<MatOfPoint> contours = new ArrayList<>();
        Imgproc.findContours(src,contours,new Mat(), Imgproc.RETR_LIST,Imgproc.CHAIN_APPROX_SIMPLE);
        int area = src.rows() * src.cols();
        List<MatOfPoint2f> approxContours = filterContoursByArea(contours,(int)(area * 0.12),(int)(area * 0.85));
        for(MatOfPoint2f curve : approxContours){
            Imgproc.approxPolyDP(curve,curve,2,true);
        }
        //将近似多边形的轮廓拟到单位格点
        contours.clear();
        for (MatOfPoint2f curve : approxContours){
            Point[] curve2d = curve.toArray();
            contours.add(new MatOfPoint(curve2d));
        }
        Collections.sort(contours,new DescendingAreaComparator());
        // Contours are sorted largest first, so the first in-range one is the largest qualifying
        // contour.
        for(int i = 0; i < contours.size();i++){
            res = contours.get(i);
            int res_area = (int)Imgproc.contourArea(res);
            if(res_area < minArea || res_area > maxArea){
                res = null;
                continue;
            }
            break;
        }
        return res;
    }

    public static double distance(Point p1,Point p2){
        // A null point yields 0 rather than an exception.
        if(p1 == null || p2 == null){
            return 0;
        }
        return Math.sqrt(Math.pow(p1.x - p2.x,2) + Math.pow(p1.y - p2.y,2));
    }

    /**
     * 返回一组点的中心点
     * @param p 点组
     * @return 中心点
     */

    public static Point meanPoint(List<Point> p){
        // A null or empty list gives (0,0).
        Point pm = new Point(0,0);
        if(p == null || p.size() <= 0){
            return pm;
        }
        for(Point point : p){
            pm.x += point.x;
            pm.y += point.y;
        }
        pm.x /= p.size();
        pm.y /= p.size();
        // Math.rint rounds halves to even: x values 1 and 2 average 1.5 and give 2, while 2 and 3
        // average 2.5 and also give 2.
        pm.x = Math.rint(pm.x);
        pm.y = Math.rint(pm.y);
        return pm;
    }

    /**
     * 从给定点P(x,y)起沿行号增大的方向搜索边界点
     * @param grid 灰度格点
     * @param x 横坐标
     * @param y 纵坐标
     * @return P(x,y)起的边界点
     */
    public static Point findEdgePoint(int[][] grid,int x,int y) {
        // Walks down column x from row y in a grid indexed [row][column]. On a non-zero pixel it
        // sidesteps to a zero neighbour, preferring left. When both neighbours are non-zero on two
        // consecutive rows, it stops and returns the current column and last row visited;
        // otherwise it runs to the bottom row.
        int image_width = grid[0].length;
        int image_height = grid.length;
        int ix = 0;
        int iy = y;
        int iFront = 0;
        int edgeY = y;
	    while(iy < image_height) {
	  	  edgeY = iy;
	  	  if(grid[iy][x] != 0) {
            // The check x - 1 > 0 means the walk never steps into column 0.
            if (x - 1 > 0 && grid[iy][x - 1] == 0) {
                x = x - 1;
                iFront = 0;
            } 
            else if (x + 1 < image_width && grid[iy][x + 1] == 0){
                x = x + 1;
                iFront = 0;
            } 
            else {
		            // Example: blocked on row 50 gives iFront 1, and blocked again on row 51 gives
		            // 2, so the result is (x,51). A zero pixel or a sidestep in between resets the
		            // count.
		            iFront++;
		            if(iFront > 1){
		                break;
		            }
            }
	    	}
    	else {
   		    iFront = 0;
    	}
        iy++;
	    }
      ix = x;
      return new Point(ix,edgeY);
    }

    /**
     * Converts a multi-channel image to grey in place, then box-blurs it in place with a
     * kernelSize square.
     */
    public static void blurImage(Mat image,int kernelSize){
        if(image.channels() != 1) {
            toGray(image, image, 1);
        }
        Imgproc.blur(image,image,new Size(kernelSize,kernelSize));
    }


    public static void binarize(Mat src,Mat dst,double thresh){
        if(src.channels() != 1) {
            toGray(src, dst, 1);
            // With THRESH_OTSU the threshold is computed from the histogram, so 127 is not used.
            // Output pixels are 0 or 255.
            Imgproc.threshold(dst, dst, 127,255, Imgproc.THRESH_OTSU);
        }
        else {
            Imgproc.threshold(src, dst, 127,255, Imgproc.THRESH_OTSU);
        }
    }

    // dstChannels为目标通道数
    public static void toGray(Mat src,Mat dst,int dstChannels){
        // When src already has dstChannels channels, nothing is written to dst, so a separate dst
        // stays untouched.
        if(src == null || src.channels() == dstChannels) {
            return;
        }
        Imgproc.cvtColor(src, dst, Imgproc.COLOR_BGRA2GRAY, dstChannels);
    }

    /**
     * Each pixel becomes 255 when it is above the mean of its blockSize square minus meanSub, else
     * 0. OpenCV requires blockSize odd and greater than 1.
     */
    public static void adaptiveBinarize(Mat src,Mat dst,int blockSize,double meanSub){
        if(src.channels() != 1) {
            toGray(src, dst, 1);
            Imgproc.adaptiveThreshold(dst,dst,255,Imgproc.ADAPTIVE_THRESH_MEAN_C,Imgproc.THRESH_BINARY,blockSize,meanSub);
        }
        else {
            Imgproc.adaptiveThreshold(src,dst,255,Imgproc.ADAPTIVE_THRESH_MEAN_C,Imgproc.THRESH_BINARY,blockSize,meanSub);
        }
    }

    public static void enhanceBlack(Mat src,int factor){
        enhanceBlackRegion(src,null,factor);
    }

    /**
     * Converts src to grey in place and works in 32-bit ints. It darkens pixels at or below the
     * region's mean grey minus 6, then converts back to the original depth. The region's Rect is
     * clamped in place, and regionMat is a view into src, so the writes land in src.
     */
    public static void enhanceBlackRegion(Mat src,Rect region,int factor){
    	System.out.println("strongBlack");
    	if(src == null) return;
		int mtype = src.type();
		toGray(src,src,1);
		src.convertTo(src, CvType.CV_32S);
		Mat regionMat = null;
		if(region == null) {
			regionMat = src;
		}
        else if(region.x == 0 && region.y == 0 && region.width == src.width() && region.height == src.height()) {
            regionMat = src;
        }
        else {
            region.x = Math.max(region.x, 0);
            region.x = Math.min(region.x, src.width());
            region.y = Math.max(region.y, 0);
            region.y = Math.min(region.y, src.height());
            region.width = region.width + region.x > src.width() ? src.width() - region.x : region.width;
            region.height = region.height + region.y > src.height() ? src.height() - region.y : region.height;
            regionMat = new Mat(src, region);
        }
		int bias = 6; // 灰度阈值偏移量
		int[] data = new int[(int)regionMat.total()];
    	regionMat.get(0,0,data);
    	long sum = 0;
        for(int i = 0; i < data.length; i++){
            sum += data[i];
        }
        int mean_grey = (int) (sum / regionMat.total()) - bias;
        for(int i = 0; i < data.length; i++){
            if(data[i] <= mean_grey) {
                // Darkening scales with the pixel's own value. With threshold 100 and factor 40, a
                // pixel of 100 drops to 60, 50 drops to 30, and 0 stays 0; results below 0 clamp
                // to 0.
                int delta = (int) (data[i] * 1.0 / mean_grey * factor);
                data[i] = data[i] - delta < 0 ? 0 : data[i] - delta;
            }
        }
        regionMat.put(0, 0, data);
        src.convertTo(src, mtype);
    }

    /**
     * Flag 0 copies srcRect. Flags 1 to 4 put in dstRect the strip of step pixels beyond the top,
     * bottom, left or right side of srcRect, and grow srcRect in place to include that strip.
     */
    public static void computeBorderRect(Rect srcRect,Rect dstRect,int flag,int step, int image_width, int image_height) {
        if(flag == 0) {
            dstRect.x = srcRect.x;
            dstRect.y = srcRect.y;
            dstRect.width = srcRect.width;
            dstRect.height = srcRect.height;
        }
        else if(flag == 1) {
        	// Only the top strip caps step at the distance to row 0. For example, y = 2 with step
        	// 3 gives rows 0 to 1, and y = 0 gives an empty strip.
        	if(srcRect.y - step <= 0) step = srcRect.y;
            dstRect.x = srcRect.x;
            dstRect.y = srcRect.y - step;
            dstRect.height = step;
            dstRect.width = srcRect.width;
            srcRect.y = srcRect.y - step;
            srcRect.height += step;
        }
        else if(flag == 2) {
            dstRect.x = srcRect.x;
            dstRect.y = srcRect.y + srcRect.height;
            dstRect.height = step;
            dstRect.width = srcRect.width;
            srcRect.height += step;
        }
        else if(flag == 3) {
            dstRect.x = srcRect.x - step;
            dstRect.y = srcRect.y;
            dstRect.height = srcRect.height;
            dstRect.width = step;
            srcRect.x = srcRect.x - step;
            srcRect.width += step;
        }
        else if(flag == 4) {
            dstRect.x = srcRect.x + srcRect.width;
            dstRect.y = srcRect.y;
            dstRect.height = srcRect.height;
            dstRect.width = step;
            srcRect.width += step;
        }
        // Clamps the strip into the image. With width 100, a strip at x = 100 of width 3 becomes x
        // = 99, width 1.
        dstRect.x = Math.min(dstRect.x, image_width - 1);
        dstRect.x = Math.max(dstRect.x, 0);
        dstRect.y = Math.min(dstRect.y,image_height - 1);
        dstRect.y = Math.max(dstRect.y,0);
        if(dstRect.x + dstRect.width > image_width) {
            dstRect.width = image_width - dstRect.x;
        }
        if(dstRect.y + dstRect.height > image_height) {
            dstRect.height = image_height - dstRect.y;
        }
    }

    /**
     * Takes the mixed second derivative (dx = 1, dy = 1) via Sobel into 8-bit output, so negative
     * responses saturate to 0. It returns the mean of the squared values, in the range 0 to 65025.
     */
    public static int gradientEnergy(Mat src){
        Mat gradientMat = new Mat();
        Imgproc.Sobel(src,gradientMat,CvType.CV_8UC1,1,1);
        gradientMat.convertTo(gradientMat,CvType.CV_32S);
        int[] pixels = new int[(int)gradientMat.total()];
        gradientMat.get(0,0,pixels);
        double sum = 0;
        int heiht = gradientMat.height();
        int width = gradientMat.width();
        for(int row = 0; row < heiht; row++){
            for(int col = 0; col < width; col++){
                int pixel = pixels[row * width + col];
                sum += (pixel - 0.0) * (pixel - 0.0);
            }
        }
        return (int) (sum / (width * heiht));
    }

    public static List<Point> orderCorners(List<Point> corners){

        // Lists that are null or not exactly four points are returned unchanged.
        if(corners == null || corners.size() != 4){
            return corners;
        }
        List<Point> newCorners = new ArrayList<>();
        // Sorts the caller's list in place. The first two entries are then split by x into
        // top-left and top-right, and the last two into bottom-left and bottom-right.
        Collections.sort(corners,new PointYComparator() );
        Point topLeft = corners.get(0).x > corners.get(1).x ? corners.get(1) : corners.get(0);
        Point topRight = corners.get(0).x > corners.get(1).x ? corners.get(0) : corners.get(1);
        Point bottomLeft = corners.get(2).x > corners.get(3).x ? corners.get(3) : corners.get(2);
        Point bottomRight = corners.get(2).x > corners.get(3).x ? corners.get(2) : corners.get(3);
        newCorners.add(topLeft);
        newCorners.add(topRight);
        newCorners.add(bottomRight);
        newCorners.add(bottomLeft);
        return newCorners;
    }

    public static Mat resizeInPlace(Mat src,double ratio){
        if(src != null){
            // Scales both dimensions by ratio with bicubic interpolation; a null src is returned
            // as null.
            Imgproc.resize(src,src,new Size(src.width() * ratio,src.height() * ratio),0,0,Imgproc.INTER_CUBIC);
        }
        return src;
    }

    public static Mat resizeTo(Mat src,Mat dst,double ratio){
        if(src != null){
            // The scaled image goes to dst, but src is what gets returned.
            Imgproc.resize(src,dst,new Size(src.width() * ratio,src.height() * ratio),0,0,Imgproc.INTER_CUBIC);
        }
        return src;
    }

	public static void gammaCorrect(Mat src){
		double gamma = 0.7;
		Mat lookUpTable = new Mat(1,256,CvType.CV_8UC1);
		lookUpTable.setTo(new Scalar(0));
		for (int i = 0; i < 256; i++) {  
			// Each entry is 255 * (1.1 * i / 255)^(1/0.7), so i = 128 maps to about 109: mid-tones
			// darken while the 1.1 factor lifts the top end.
			lookUpTable.put(0,i, (Math.pow(1.1 * i / 255.0, 1/gamma)) * 255.0); 
		}  
		Core.LUT(src, lookUpTable, src);  
	}

    public static boolean isFirstEdgeLonger(List<Point> list){
        // Compares edge 0-1 with edge 0-3; equal lengths give false.
        return distance(list.get(0),list.get(1))
                    >
                distance(list.get(0),list.get(3));
    }

    /**
     * Side effect: the caller's image ends as single-channel 8-bit grey. The returned array is
     * indexed [column][row].
     */
    public static int[][] toPixelGrid(Mat image){
        if(image.channels() != 1){
            toGray(image,image,1);
        }
        // The 32-bit conversion lets the pixels be read straight into an int array in row-major
        // order.
        image.convertTo(image, CvType.CV_32S);
        int[] pixels = new int[(int)image.total()];
        int[][] vals = new int[image.width()][image.height()];
        int height = image.height();
        int width = image.width();
        image.get(0, 0, pixels);
        image.convertTo(image, CvType.CV_8UC1);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                vals[col][row] = pixels[row * width + col];
            }
        }
        return vals;
    }
}
