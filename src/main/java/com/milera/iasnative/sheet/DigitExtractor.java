/*
 * Turns one mark region of a sheet image into a list of normalized digit images, one per answer
 * slot, with null where a slot is judged empty. recognizeMarks crops the region and gets slot
 * rectangles from AnswerBoxFinder and padRectsToMark. It builds a color-filtered binary image with
 * binarizeMark, then runs the digit contours through filterContoursByWidth, mergeAdjacentRects and
 * assignRectsToSlots. A slot with a candidate is cropped from two binarizations, which are blended
 * and sent to recognizeDigitAt; any other slot goes through extractDigitImages. recognizeDigitAt
 * finds the ink near the slot center, and normalizeDigit cleans, crops, squares and scales it to
 * 28 by 28 through a chain of shape tests and stroke edits. Almost every helper labels pixels
 * through the static recognizer, which only recognizeMarks assigns, and the static flags
 * trimEnabled and removeStrokesEnabled carry decisions between steps of one normalizeDigit call,
 * so all of this state is shared by every caller.
 */
package com.milera.iasnative.sheet;

import com.milera.iasnative.entity.Mark;
import com.milera.iasnative.vision.ImageProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class DigitExtractor {

    /**
     * Sentinel passed as markIndex to extractDigitImages, meaning every slot rather than one;
     * shown callers otherwise pass slot indices 0 to 2, so 5 never clashes with a real index. In
     * the contour-based branch of extractDigitImages it is passed on as the digit index, where
     * none of the index cases in fillEmptyDigit and rejectByDensity match it.
     */
    private static int ALL_MARKS = 5;
    /**
     * Read by normalizeDigit to decide whether adjustSlant runs. cropVertical clears it after
     * cutting the image down to a straight stroke, and normalizeDigit sets it back to true at the
     * end of its main branch, so the next digit starts with it enabled.
     */
    static boolean trimEnabled = true;
    /**
     * Gates trimSideStrokes in normalizeDigit. adjustSlant clears it after replacing the digit
     * with a drawn ring, so the ring is not reshaped, and normalizeDigit resets it at the end of
     * its main branch.
     */
    static boolean removeStrokesEnabled = true;
    /**
     * Pixel labeller used by nearly every helper through detectMarkers. Only recognizeMarks
     * assigns it, so it stays null until that method has run once, and afterwards it holds the
     * last processor passed in.
     */
    private static ImageProcessor recognizer;

    // 按宽度过滤轮廓，返回符合宽度要求的轮廓外接矩形
    private static List<Rect> filterContoursByWidth(List<MatOfPoint> contours, int maxWidth) {
        // Sorts the caller's list in place with ContourXComparator before measuring, so the
        // returned rectangles follow that order and the caller also sees its list reordered.
        // assignRectsToSlots and mergeAdjacentRects read rectangles by position, so this order
        // matters to them.
        List<Rect> rects = new ArrayList<>();
        Collections.sort(contours, new ContourXComparator());

        for (int i = 0; i < contours.size(); i++) {
            Rect rect = Imgproc.boundingRect(contours.get(i));
            // Only the width is bounded, and the bound is inclusive: with maxWidth 50, a box 50
            // pixels wide is kept and a box 51 pixels wide is dropped, whatever the height of
            // either.
            if (rect.width <= maxWidth) {
                rects.add(rect);
            }
        }
        return rects;
    }

    // 按格子位置重新组合数字外接矩形，保证识别到的数字和格子对应
    private static List<Rect> assignRectsToSlots(List<Rect> contourRects, int totalSlots, List<Rect> slotRects) {
        // Returns one entry per slot, in slot order, with null for a slot that got no candidate.
        // When no case below matches (a lone candidate whose center falls in no slot or fixed
        // band, or totalSlots other than 2 or 3), the list stays empty, and recognizeMarks then
        // falls back to extractDigitImages for every slot.
        List<Rect> result = new ArrayList<>(totalSlots);
        // With detected slot rectangles, a candidate is placed by testing whether its center lies
        // inside a slot. Without them, the fixed x bands further down are used instead; they are
        // in pixels of the cropped mark region.
        if (slotRects.size() > 0) {
            if (totalSlots == 2) {
                // When the counts match, the candidates are taken as already in slot order, and
                // the same list object is returned rather than a copy.
                if (totalSlots == contourRects.size()) {
                    result = contourRects;
                } else if (contourRects.size() == 1) {
                    Rect candidate = contourRects.get(0);
                    // Integer center of the box: x 20 with width 15 gives (40 + 15) / 2 = 27, and
                    // the fraction is dropped.
                    int centerX = (candidate.x * 2 + candidate.width) / 2;
                    int centerY = (candidate.y * 2 + candidate.height) / 2;
                    Rect slot1 = slotRects.get(0);
                    Rect slot2 = slotRects.get(1);
                    // Slots are tested in order, so a center lying inside both would go to the
                    // first; a center inside neither leaves the result empty.
                    if (slot1.contains(new Point(centerX, centerY))) {
                        result.add(candidate);
                        result.add(null);
                    } else if (slot2.contains(new Point(centerX, centerY))) {
                        result.add(null);
                        result.add(candidate);
                    }
                } else {
                    // Zero candidates, or more than there are slots, mark every slot as empty, so
                    // each slot is later extracted on its own.
                    System.out.println("没有检测到数字或检测到的过多...");
                    result.add(null);
                    result.add(null);
                }
            } else if (totalSlots == 3) {
                Rect slot1 = slotRects.get(0);
                Rect slot2 = slotRects.get(1);
                Rect slot3 = slotRects.get(2);
                if (totalSlots == contourRects.size()) {
                    result = contourRects;
                } else if (contourRects.size() == 1) {
                    Rect candidate = contourRects.get(0);
                    int centerX = (candidate.x * 2 + candidate.width) / 2;
                    int centerY = (candidate.y * 2 + candidate.height) / 2;
                    if (slot1.contains(new Point(centerX, centerY))) {
                        result.add(candidate);
                        result.add(null);
                        result.add(null);
                    } else if (slot2.contains(new Point(centerX, centerY))) {
                        result.add(null);
                        result.add(candidate);
                        result.add(null);
                    } else if (slot3.contains(new Point(centerX, centerY))) {
                        result.add(null);
                        result.add(null);
                        result.add(candidate);
                    }
                } else if (contourRects.size() == 2) {
                    Rect candidate1 = contourRects.get(0);
                    int centerX1 = (candidate1.x * 2 + candidate1.width) / 2;
                    int centerY1 = (candidate1.y * 2 + candidate1.height) / 2;
                    Rect candidate2 = contourRects.get(1);
                    int centerX2 = (candidate2.x * 2 + candidate2.width) / 2;
                    int centerY2 = (candidate2.y * 2 + candidate2.height) / 2;
                    // Two candidates for three slots. If the second center is not in the third
                    // slot, they fill slots one and two; otherwise, if the first center is not in
                    // slot one, they fill slots two and three; otherwise they take slots one and
                    // three and the middle stays empty. Only these containment tests decide, so a
                    // center outside every slot still lands in some position.
                    if (!slot3.contains(new Point(centerX2, centerY2))) {
                        result.add(candidate1);
                        result.add(candidate2);
                        result.add(null);
                    } else if (!slot1.contains(new Point(centerX1, centerY1))) {
                        result.add(null);
                        result.add(candidate1);
                        result.add(candidate2);
                    } else {
                        result.add(candidate1);
                        result.add(null);
                        result.add(candidate2);
                    }
                } else {
                    System.out.println("没有检测到数字或检测到的过多...");
                    result.add(null);
                    result.add(null);
                    result.add(null);
                }
            }
        } else if (totalSlots == 2) {
            if (totalSlots == contourRects.size()) {
                result = contourRects;
            } else if (contourRects.size() == 1) {
                Rect candidate = contourRects.get(0);
                int center = (candidate.x * 2 + candidate.width) / 2;
                if (center < 60) {
                    result.add(candidate);
                    result.add(null);
                } else if ((center < 110) && (center > 65)) {
                    result.add(null);
                    result.add(candidate);
                }
            } else {
                System.out.println("没有检测到数字或检测到的过多...");
                result.add(null);
                result.add(null);
            }
        } else if (totalSlots == 3) {
            if (totalSlots == contourRects.size()) {
                result = contourRects;
            } else if (contourRects.size() == 1) {
                Rect candidate = contourRects.get(0);
                int center = (candidate.x * 2 + candidate.width) / 2;
                // Three-slot bands: below 50 is slot one, strictly between 55 and 90 is slot two,
                // above 100 is slot three. A center of 52 or 95 falls in a gap between bands and
                // yields an empty list.
                if (center < 50) {
                    result.add(candidate);
                    result.add(null);
                    result.add(null);
                } else if ((center < 90) && (center > 55)) {
                    result.add(null);
                    result.add(candidate);
                    result.add(null);
                } else if (center > 100) {
                    result.add(null);
                    result.add(null);
                    result.add(candidate);
                }
            } else if (contourRects.size() == 2) {
                Rect candidate1 = contourRects.get(0);
                int center1 = (candidate1.x * 2 + candidate1.width) / 2;
                Rect candidate2 = contourRects.get(1);
                int center2 = (candidate2.x * 2 + candidate2.width) / 2;
                // Two candidates without slot rectangles. A first center below 50 with a second
                // below 90 fills slots one and two; a first center strictly between 50 and 90
                // fills slots two and three; a first below 50 with a second above 100 fills slots
                // one and three. A first center of exactly 50, or a second from 90 to 100 with the
                // first below 50, matches none of these and leaves the list empty.
                if (center1 < 50 && center2 < 90) {
                    result.add(candidate1);
                    result.add(candidate2);
                    result.add(null);
                } else if (center1 > 50 && center1 < 90) {
                    result.add(null);
                    result.add(candidate1);
                    result.add(candidate2);
                } else if (center1 < 50 && center2 > 100) {
                    result.add(candidate1);
                    result.add(null);
                    result.add(candidate2);
                }
            } else {
                System.out.println("没有检测到数字或检测到的过多...");
                result.add(null);
                result.add(null);
                result.add(null);
            }
        }

        return result;
    }

    // 按格子数量补全数字外接矩形
    private static List<Rect> padRectsToMark(List<Rect> contourRects, Mark mark) {
        // Brings a short list up to mark.total entries by adding mark-sized rectangles beside the
        // ones found. They are spaced mark.width apart, with 12 extra pixels before the last slot,
        // the same layout mergeAdjacentRects uses for its default slots. Added rectangles copy the
        // neighbour's y but take the mark's own width and height.
        List<Rect> result = new ArrayList<>();
        // A list already of the right length is returned as it is. For a list that matches no case
        // below, the empty result replaces it: no rectangles at all, more rectangles than slots, a
        // lone x from 26 to 50 for two slots, or a lone x from 60 to 85 for three.
        if (mark.total != contourRects.size()) {
            if (mark.total == 2) {
                if (contourRects.size() == 1) {
                    Rect candidate = contourRects.get(0);
                    // Example with mark.width 30: a lone rectangle at x 18 is taken as the first
                    // slot, and the second is placed at 18 + 30 + 12 = 60. A lone rectangle at x
                    // 70 is taken as the second slot, and the first is placed at 70 - 42 = 28.
                    if (candidate.x < 26) {
                        result.add(candidate);
                        result.add(new Rect(candidate.x + mark.width + 12, candidate.y, mark.width, mark.height));
                    } else if (candidate.x > 50) {
                        result.add(new Rect(candidate.x - mark.width - 12, candidate.y, mark.width, mark.height));
                        result.add(candidate);
                    }
                }
            } else if (mark.total == 3) {
                if (contourRects.size() == 1) {
                    Rect candidate = contourRects.get(0);
                    // A lone rectangle out of three is placed by its x: below 26 it is the first
                    // slot, from 26 to 59 the middle, above 85 the last. With width 30 and x 40,
                    // the other two land at x 10 and x 82.
                    if (candidate.x < 26) {
                        result.add(candidate);
                        result.add(new Rect(candidate.x + mark.width, candidate.y, mark.width, mark.height));
                        result.add(new Rect(candidate.x + mark.width * 2 + 12, candidate.y, mark.width, mark.height));
                    } else if (candidate.x < 60) {
                        result.add(new Rect(candidate.x - mark.width, candidate.y, mark.width, mark.height));
                        result.add(candidate);
                        result.add(new Rect(candidate.x + mark.width + 12, candidate.y, mark.width, mark.height));
                    } else if (candidate.x > 85) {
                        result.add(new Rect(candidate.x - mark.width * 2 - 12, candidate.y, mark.width, mark.height));
                        result.add(new Rect(candidate.x - mark.width - 12, candidate.y, mark.width, mark.height));
                        result.add(candidate);
                    }
                } else if (contourRects.size() == 2) {
                    Rect candidate1 = contourRects.get(0);
                    Rect candidate2 = contourRects.get(1);
                    // Two of three found: a first rectangle right of x 26 means the first slot is
                    // missing. Otherwise, a second rectangle left of x 87 means the last slot is
                    // missing. Otherwise the middle slot is rebuilt one width to the right of the
                    // first.
                    if (candidate1.x > 26) {
                        result.add(new Rect(candidate1.x - mark.width, candidate1.y, mark.width, mark.height));
                        result.add(candidate1);
                        result.add(candidate2);
                    } else if (candidate2.x < 87) {
                        result.add(candidate1);
                        result.add(candidate2);
                        result.add(new Rect(candidate2.x + mark.width + 12, candidate2.y, mark.width, mark.height));
                    } else {
                        result.add(candidate1);
                        result.add(new Rect(candidate1.x + mark.width, candidate1.y, mark.width, mark.height));
                        result.add(candidate2);
                    }
                }
            }

            contourRects = result;
        }
        return contourRects;
    }

    // 合并重叠或相邻的矩形
    private static List<Rect> mergeAdjacentRects(List<Rect> inputRects, List<Rect> slotRects, Mark mark) {
        List<Rect> mergedRects = new ArrayList<>();
        List<Rect> rects = new ArrayList<>();
        // Without detected slots, a default grid is built at y 15: mark-sized boxes starting at x
        // 15, adjacent except for a 12-pixel gap before the last one. With width 30 that gives x
        // 15 and 57 for two slots, or x 15, 45 and 87 for three. Only the local reference changes;
        // the caller's empty list is left as it was.
        if (slotRects.size() == 0) {
            slotRects = new ArrayList<>();

            if (mark.total == 2) {
                slotRects.add(new Rect(15, 15, mark.width, mark.height));
                slotRects.add(new Rect(mark.width + 15 + 12, 15, mark.width, mark.height));
            } else {
                slotRects.add(new Rect(15, 15, mark.width, mark.height));
                slotRects.add(new Rect(mark.width + 15, 15, mark.width, mark.height));
                slotRects.add(new Rect(mark.width * 2 + 15 + 12, 15, mark.width, mark.height));
            }
        }

        if (slotRects.size() > 0) {
            List<Rect> filteredRects = new ArrayList<>();
            // First pass drops boxes unrelated to any slot. A box is kept if its center lies in
            // some slot, or if it overlaps a slot while its top-left corner is past x 10 and y 5.
            // The keep flag makes sure a box touching several slots is added only once.
            for (int i = 0; i < inputRects.size(); i++) {
                Rect current = inputRects.get(i);
                int centerX = (current.x * 2 + current.width) / 2;
                int centerY = (current.y * 2 + current.height) / 2;
                boolean keep = false;
                for (int j = 0; j < slotRects.size(); j++) {
                    Rect slot = slotRects.get(j);
                    if (slot.contains(new Point(centerX, centerY))) {
                        if (!keep) {
                            keep = true;
                            filteredRects.add(current);
                        }
                    } else if (current.x > 10 && current.y > 5 &&
                            current.x + current.width > slot.x &&
                            slot.x + slot.width > current.x &&
                            current.y + current.height > slot.y &&
                            slot.y + slot.height > current.y &&
                            !keep) {
                        keep = true;
                        filteredRects.add(current);
                    }
                }
            }
            inputRects = filteredRects;
        }

        // Second pass removes nested boxes. firstRect is added once, and each later box whose
        // center falls inside it advances the outer index by one, so the entry right after
        // firstRect is not visited as a first box of its own.
        for (int i = 0; i < inputRects.size(); i++) {
            Rect firstRect = inputRects.get(i);
            boolean selected = false;
            for (int j = i + 1; j < inputRects.size(); j++) {
                Rect secondRect = inputRects.get(j);
                int centerX = (secondRect.x * 2 + secondRect.width) / 2;
                int centerY = (secondRect.y * 2 + secondRect.height) / 2;
                if (firstRect.contains(new Point(centerX, centerY))) {
                    i++;
                    if (!selected) {
                        rects.add(firstRect);
                        selected = true;
                    }
                } else if (!selected) {
                    rects.add(firstRect);
                    selected = true;
                }
            }
            if (!selected) {
                rects.add(firstRect);
            }
        }

        // Third pass gives each slot at most one box. Two consecutive boxes inside the same slot
        // are merged into their union. Otherwise a box goes to the first slot not yet used that
        // holds the point 2 pixels right of its center. skipped records the slot indices already
        // filled.
        List<Integer> skipped = new ArrayList<>();
        for (int i = 0; i < rects.size(); i++) {
            Rect currentRect = rects.get(i);
            Rect nextRect = null;
            int centerX = (currentRect.x * 2 + currentRect.width) / 2;
            int centerY = (currentRect.y * 2 + currentRect.height) / 2;
            int nextCenterX = 0;
            int nextCenterY = 0;
            for (int j = 0; j < slotRects.size(); j++) {
                Rect slot = slotRects.get(j);
                // The last box has no successor, so it is placed by the point 2 pixels left of its
                // center, and it is added only if that slot is still free. nextCenterX and
                // nextCenterY stay 0 for it.
                if (i == rects.size() - 1) {
                    if (!skipped.contains(j) && slot.contains(new Point(centerX - 2, centerY))) {
                        mergedRects.add(currentRect);
                        break;
                    }
                } else {
                    nextRect = rects.get(i + 1);
                    nextCenterX = (nextRect.x * 2 + nextRect.width) / 2;
                    nextCenterY = (nextRect.y * 2 + nextRect.height) / 2;
                }
                if (slot.contains(new Point(centerX + 2, centerY)) &&
                        slot.contains(new Point(nextCenterX - 2, nextCenterY + 2))) {
                    // Union of the two boxes. For example, (20,18,8,30) and (30,16,10,28) give x
                    // 20 and y 16; the right edge is max(28, 40) = 40, so the width is 20, and the
                    // bottom is max(48, 44) = 48, so the height is 32.
                    int mergedX = currentRect.x < nextRect.x ? currentRect.x : nextRect.x;
                    int mergedWidth = currentRect.x + currentRect.width > nextRect.x + nextRect.width ?
                            currentRect.x + currentRect.width - mergedX : nextRect.x + nextRect.width - mergedX;
                    int mergedY = currentRect.y < nextRect.y ? currentRect.y : nextRect.y;
                    int mergedHeight = currentRect.y + currentRect.height > nextRect.y + nextRect.height ?
                            currentRect.y + currentRect.height - mergedY : nextRect.y + nextRect.height - mergedY;
                    mergedRects.add(new Rect(mergedX, mergedY, mergedWidth, mergedHeight));
                    skipped.add(j);
                    // The merge consumed the successor, so the outer index skips past it.
                    i++;
                    break;
                } else if (!skipped.contains(j) && slot.contains(new Point(centerX + 2, centerY))) {
                    mergedRects.add(currentRect);
                    skipped.add(j);
                    break;
                }
            }
        }
        return mergedRects;
    }

    // 按面积过滤轮廓，返回符合条件的轮廓
    private static List<MatOfPoint> findContoursByArea(List<MatOfPoint> contours, Mat image, Mat hierarchy, int minArea, int maxArea) {
        // Fills the caller's contours list and hierarchy with every contour, ignoring nesting
        // (RETR_LIST). The callers hand in a clone rather than their working image.
        Imgproc.findContours(image, contours, hierarchy, Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
        // Area filtering comes first. Each kept contour is then simplified in place with
        // approxPolyDP, using a 2-pixel tolerance and treating the contour as closed.
        List<MatOfPoint2f> filteredContours = ImageUtils.filterContoursByArea(contours, minArea, maxArea);
        for (MatOfPoint2f contour2f : filteredContours) {
            Imgproc.approxPolyDP(contour2f, contour2f, 2.0, true);
        }
        // The caller's list is cleared and refilled with the simplified contours, so after the
        // call it holds those rather than the raw ones.
        contours.clear();
        for (MatOfPoint2f contour2f : filteredContours) {
            Point[] points = contour2f.toArray();
            MatOfPoint matOfPoint = new MatOfPoint(points);
            contours.add(matOfPoint);
        }
        List<MatOfPoint> result = new ArrayList<>();
        // Area is checked again because simplification changes the polygon. Both bounds are
        // inclusive and the area is truncated to an int, so with minArea 7 an area of 6.9 becomes
        // 6 and is dropped.
        for (int i = 0; i < contours.size(); i++) {
            MatOfPoint contour = contours.get(i);
            int area = (int) Imgproc.contourArea(contour);
            if (area >= minArea && area <= maxArea) {
                result.add(contour);
            }
        }
        return result;
    }

    // 识别标记区域并返回各格子的数字图像
    public static List<Mat> recognizeMarks(Mat image, Mark mark, ImageProcessor imageProcessor) {
        List<Mat> digitImages;
        // The shared recognizer has to be set before any helper below runs, since all of them
        // label pixels through it.
        recognizer = imageProcessor;
        int height = mark.height;
        int width = mark.width;
        // Crop of the mark region from the original image. marksImageCopy and marksImageBinary are
        // separate clones, so the slot finder and the later grayscale binarization do not share a
        // buffer.
        Mat marksImage = ImageUtils.cropToRect(image, mark.rect);
        Mat marksImageCopy = marksImage.clone();
        Mat marksImageBinary = marksImage.clone();
        // Slot rectangles are sought at the mark's slot size and count. padRectsToMark then fills
        // in missing slots from the positions of the ones found, and the result may still be
        // empty.
        List<Rect> slotRectList = new AnswerBoxFinder().findRects(marksImageBinary, new Size(width, height), mark.total);
        slotRectList = padRectsToMark(slotRectList, mark);
        // Color-filtered binary of the same region, with dark ink on white. maskBorder whitens the
        // margins of a clone, so binaryImage itself keeps its edges for the per-slot crops below.
        Mat binaryImage = binarizeMark(image, mark);
        Mat processedImage = maskBorder(binaryImage.clone());
        // Shape 0 is a rectangular 8 by 8 kernel. Eroding and then dilating a dark-on-white image
        // takes the local minimum and then the local maximum, which closes gaps narrower than the
        // kernel between dark strokes, so a broken digit becomes one contour.
        Mat kernel = Imgproc.getStructuringElement(0, new Size(8.0, 8.0));
        Imgproc.erode(processedImage, processedImage, kernel);
        Imgproc.dilate(processedImage, processedImage, kernel);
        ArrayList<MatOfPoint> contours = new ArrayList<>();
        Mat hierarchy = new Mat();
        if (processedImage.channels() != 1) {
            Imgproc.cvtColor(processedImage, processedImage, Imgproc.COLOR_BGR2GRAY);
        }
        // Keeps contours whose area lies between 7 pixels and 45 percent of one slot's area. For a
        // 30 by 40 slot the upper bound is (int)(1200 * 0.45) = 540.
        List<MatOfPoint> contourList = findContoursByArea(contours, processedImage.clone(), hierarchy, 7, (int) (height * width * 0.45));
        List<Rect> rectList = null;
        if (contourList.size() > 0) {
            // Boxes wider than 50 pixels are dropped before merging. rectList stays null when no
            // contour passed the area test, and that sends every slot to the fallback.
            List<Rect> filteredRects = filterContoursByWidth(contourList, 50);
            rectList = mergeAdjacentRects(filteredRects, slotRectList, mark);
        }
        // The grayscale copy is binarized in place here. It then serves as the source for both the
        // fallback extraction and the second crop of each slot.
        ImageUtils.adaptiveBinarize(marksImageCopy, marksImageCopy, 35, 10.0);
        if (rectList == null || slotRectList.size() == 0) {
            digitImages = extractDigitImages(marksImageCopy, slotRectList, ALL_MARKS, mark);
        } else {
            List<Rect> assignedRects = assignRectsToSlots(rectList, mark.total, slotRectList);
            // An empty assignment means no placement rule matched, so every slot is extracted from
            // the grayscale image instead.
            if (assignedRects.size() > 0) {
                digitImages = new ArrayList<>();
                for (int i = 0; i < assignedRects.size(); i++) {
                    if (assignedRects.get(i) != null) {
                        // The slot rectangle in slotRectList is grown in place by 6 pixels above
                        // and below; for example, y 20 and height 40 become y 14 and height 52.
                        // The same object is later passed to recognizeDigitAt, which therefore
                        // sees the grown size.
                        Rect slotRect = slotRectList.get(i);
                        slotRect.y -= 6;
                        slotRect.height += 12;
                        // Each assigned slot is cropped from both binaries. The color crop gets an
                        // inner-border mask and the grayscale crop gets line removal, then both
                        // are rebinarized and averaged half and half. Where only one source is
                        // dark, the blend is mid-gray and the final binarization settles it.
                        Mat mark1 = ImageUtils.cropToRect(binaryImage, slotRect);
                        Mat mark2 = ImageUtils.cropToRect(marksImageCopy, slotRect);
                        mark1 = maskInnerBorder(mark1);
                        ImageUtils.adaptiveBinarize(mark1, mark1, 35, 30.0);
                        mark2 = removeHorizontalLines(mark2);
                        ImageUtils.adaptiveBinarize(mark2, mark2, 35, 30.0);
                        Mat combinedImage = new Mat(mark1.size(), mark1.type());
                        Core.addWeighted(mark1, 0.5, mark2, 0.5, 0.0, combinedImage);
                        ImageUtils.adaptiveBinarize(combinedImage, combinedImage, 35, 20.0);
                        // assignedRects, not slotRectList, is passed as the slot list. A null
                        // first entry there lets fillEmptyDigit and rejectByDensity see that slot
                        // one had no candidate.
                        Mat digitImage = recognizeDigitAt(slotRect, combinedImage, i, assignedRects);
                        digitImages.add(digitImage);
                    } else {
                        // A slot without a candidate is extracted on its own. When slots exist,
                        // the single-slot path of extractDigitImages adds exactly one element, and
                        // a null list maps to a null slot.
                        List<Mat> singleDigitList = extractDigitImages(marksImageCopy, slotRectList, i, mark);
                        if (singleDigitList != null) {
                            digitImages.add(singleDigitList.get(0));
                        } else {
                            digitImages.add(null);
                        }
                    }
                }
            } else {
                digitImages = extractDigitImages(marksImageCopy, slotRectList, ALL_MARKS, mark);
            }
        }
        return digitImages;
    }

    // 从格子图像中提取数字图像
    private static List<Mat> extractDigitImages(Mat marksImage, List<Rect> slotRectList, int markIndex, Mark mark) {
        List<Mat> digitImages = new ArrayList<>();
        // Blurs and rebinarizes the caller's Mat in place, so marksImageCopy in recognizeMarks
        // changes as well. A second call for another empty slot therefore works on an image that
        // has already been processed once.
        ImageUtils.blurImage(marksImage, 1);
        ImageUtils.adaptiveBinarize(marksImage, marksImage, 31, 8.0);
        if (slotRectList.size() > 0) {
            if (markIndex == ALL_MARKS) {
                System.out.println(".......markList..All....");
                // Every slot index below mark.total is read. padRectsToMark leaves the list either
                // empty or exactly mark.total long, and this loop relies on that.
                for (int i = 0; i < mark.total; i++) {
                    Rect slotRect = slotRectList.get(i);
                    // Each slot crop is made exactly 52 pixels high around its middle. Height 40
                    // gives a difference of 12, so y moves up 6; an odd difference such as 11
                    // turns y 20 into (int)14.5 = 14. The rectangle in slotRectList is changed in
                    // place.
                    int diffHeight = 52 - slotRect.height;
                    slotRect.y = (int) ((double) slotRect.y - (double) diffHeight / 2.0);
                    slotRect.height += diffHeight;
                    Mat slotMat = ImageUtils.cropToRect(marksImage, slotRect);
                    slotMat = removeHorizontalLines(slotMat);
                    Mat mark1 = recognizeDigitAt(slotRect, slotMat, i, slotRectList);
                    digitImages.add(mark1);
                }
            } else {
                System.out.println(".......markList...single...");
                Rect slotRect = slotRectList.get(markIndex);
                int diffHeight = 52 - slotRect.height;
                slotRect.y = (int) ((double) slotRect.y - (double) diffHeight / 2.0);
                slotRect.height += diffHeight;
                Mat slotMat = ImageUtils.cropToRect(marksImage, slotRect);
                slotMat = removeHorizontalLines(slotMat);
                Mat mark1 = recognizeDigitAt(slotRect, slotMat, markIndex, slotRectList);
                digitImages.add(mark1);
            }
        } else {
            // Without slot rectangles the digits are found directly. The code keeps contours whose
            // area is 30 to 170 percent of one slot's area and whose width is at most 53 pixels,
            // folds nested boxes together, then pads the list to mark.total with padRectsToMark.
            System.out.println(".......getMatOfPoint......");
            Mat tempMat = marksImage.clone();
            ArrayList<MatOfPoint> contours = new ArrayList<>();
            Mat hierarchy = new Mat();
            if (tempMat.channels() != 1) {
                Imgproc.cvtColor(tempMat, tempMat, Imgproc.COLOR_BGR2GRAY);
            }
            // For a 30 by 40 slot, the accepted areas run from 360 to 2040.
            List<MatOfPoint> contourList = findContoursByArea(contours, tempMat, hierarchy, (int) (mark.width * mark.height * 0.3), (int) (mark.width * mark.height * 1.7));
            System.out.println(".......matOfPointList.size() " + contourList.size());
            if (contourList.size() > 0) {
                List<Rect> filteredRects = filterContoursByWidth(contourList, 53);
                if (filteredRects.size() == 0) {
                    digitImages = null;
                } else {
                    List<Rect> rects = new ArrayList<>();
                    for (int i = 0; i < filteredRects.size(); i++) {
                        boolean merged = false;
                        Rect firstRect = filteredRects.get(i);
                        for (int j = i + 1; j < filteredRects.size(); j++) {
                            Rect secondRect = filteredRects.get(j);
                            double topLeftX = (double) secondRect.x;
                            double topLeftY = (double) secondRect.y;
                            // A later box whose top-left corner lies inside the current box is
                            // treated as the same digit. The later box is kept if it is wider than
                            // 30 pixels, otherwise the current one, and the outer index advances
                            // so the next entry is skipped.
                            if (firstRect.contains(new Point(topLeftX, topLeftY))) {
                                i++;
                                if (!merged) {
                                    if (secondRect.width > 30) {
                                        rects.add(secondRect);
                                    } else {
                                        rects.add(firstRect);
                                    }
                                    merged = true;
                                }
                            } else if (!merged) {
                                rects.add(firstRect);
                                merged = true;
                            }
                        }
                        if (!merged) {
                            rects.add(firstRect);
                        }
                    }
                    // padRectsToMark may return fewer than mark.total entries, or none. That is
                    // why the size checks below exist; they give a null image for any slot that
                    // could not be placed.
                    slotRectList = padRectsToMark(rects, mark);
                    if (markIndex == ALL_MARKS) {
                        for (int i = 0; i < mark.total; i++) {
                            if (slotRectList.size() >= mark.total) {
                                Rect slotRect = slotRectList.get(i);
                                int diffHeight = 52 - slotRect.height;
                                slotRect.y = (int) ((double) slotRect.y - (double) diffHeight / 2.0);
                                slotRect.height += diffHeight;
                                Mat slotMat = ImageUtils.cropToRect(marksImage, slotRect);
                                slotMat = removeHorizontalLines(slotMat);
                                // Here markIndex, which holds ALL_MARKS, is passed as the digit
                                // index rather than the loop index i.
                                Mat mark1 = recognizeDigitAt(slotRect, slotMat, markIndex, slotRectList);
                                digitImages.add(mark1);
                            } else {
                                digitImages.add(null);
                            }
                        }
                    } else {
                        if (slotRectList.size() >= markIndex + 1) {
                            Rect slotRect = slotRectList.get(markIndex);
                            int diffHeight = 52 - slotRect.height;
                            slotRect.y = (int) ((double) slotRect.y - (double) diffHeight / 2.0);
                            slotRect.height += diffHeight;
                            Mat slotMat = ImageUtils.cropToRect(marksImage, slotRect);
                            slotMat = removeHorizontalLines(slotMat);
                            Mat mark1 = recognizeDigitAt(slotRect, slotMat, markIndex, slotRectList);
                            digitImages.add(mark1);
                        } else {
                            digitImages.add(null);
                        }
                    }
                }
            } else {
                digitImages = null;
            }
        }
        return digitImages;
    }

    // 去除格子中的横线干扰
    private static Mat removeHorizontalLines(Mat slotImage) {
        // Works on a clone and returns a new image. The points from growRegion are treated as ink,
        // since removing one means writing white (255) at it.
        Mat toolPlate = slotImage.clone();
        int height = slotImage.rows();
        int width = slotImage.cols();
        int[][] labels = recognizer.detectMarkers(toolPlate);
        List<Point> pixelPoints = ImageUtils.growRegion(labels, 0, new Rect(0, 0, toolPlate.width(), toolPlate.height()), toolPlate.width(), toolPlate.height(), 0);
        List<List<Point>> horizontalLinePoints = new ArrayList<>();
        List<Point> rowPoints;
        List<Point> linePoints;

        // Looks for a horizontal rule in rows 44 to 49, near the bottom of the 52-pixel slot
        // crops. A row counts as a rule when its ink covers more than 70 percent of the width, for
        // example more than 28 points in a crop 40 pixels wide.
        for (int y = 44; y < 50; y++) {
            rowPoints = new ArrayList<>();
            for (int i = 0; i < pixelPoints.size(); i++) {
                Point pixel = pixelPoints.get(i);
                if (pixel.y == y) {
                    rowPoints.add(pixel);
                }
            }
            if (rowPoints.size() > (double) toolPlate.width() * 0.7) {
                horizontalLinePoints.add(rowPoints);
            }
        }

        int offset;
        Point upperLeft;
        Point lowerRight;
        boolean isConnected;
        Point upperRight;
        Point lowerLeft;
        if (horizontalLinePoints.size() > 0) {
            for (int i = 0; i < horizontalLinePoints.size(); i++) {
                linePoints = horizontalLinePoints.get(i);
                // A rule pixel is kept only where a stroke crosses the rule. If rule rows 45 and
                // 46 are found, i is 0 and 1, so both rows check row 44 above (y - i - 1) and row
                // 47 below (y - i + 2). The pixel counts as crossed when that neighbour and one of
                // the three pixels a further row out are ink. The lower test runs only when the
                // pixel directly above is absent.
                for (int j = 0; j < linePoints.size(); j++) {
                    Point pixel = linePoints.get(j);
                    offset = 1;
                    upperLeft = new Point(pixel.x, pixel.y - (double) i - (double) offset);
                    lowerRight = new Point(pixel.x, pixel.y - (double) i + (double) horizontalLinePoints.size());
                    isConnected = false;
                    upperRight = new Point(upperLeft.x + (double) offset, upperLeft.y);
                    lowerLeft = new Point(lowerRight.x - (double) offset, lowerRight.y);
                    if (pixelPoints.contains(upperLeft)) {
                        if (pixelPoints.contains(new Point(upperLeft.x, upperLeft.y - (double) offset)) ||
                                pixelPoints.contains(new Point(upperLeft.x + (double) offset, upperLeft.y - (double) offset)) ||
                                pixelPoints.contains(new Point(upperLeft.x - (double) offset, upperLeft.y - (double) offset))) {
                            isConnected = true;
                        }
                    } else if (pixelPoints.contains(lowerRight) && (
                            pixelPoints.contains(new Point(lowerRight.x, lowerRight.y + (double) offset)) ||
                                    pixelPoints.contains(new Point(lowerRight.x + (double) offset, lowerRight.y + (double) offset)) ||
                                    pixelPoints.contains(new Point(lowerRight.x - (double) offset, lowerRight.y + (double) offset)))) {
                        isConnected = true;
                    }
                    // If the straight test failed, the same check is repeated one column to the
                    // right above and one column to the left below, so slightly slanted strokes
                    // also protect the rule pixel.
                    if (!isConnected) {
                        if (pixelPoints.contains(upperRight)) {
                            if (pixelPoints.contains(new Point(upperRight.x, upperRight.y - (double) offset)) ||
                                    pixelPoints.contains(new Point(upperRight.x + (double) offset, upperRight.y - (double) offset)) ||
                                    pixelPoints.contains(new Point(upperRight.x - (double) offset, upperRight.y - (double) offset))) {
                                isConnected = true;
                            }
                        } else if (pixelPoints.contains(lowerLeft) && (
                                pixelPoints.contains(new Point(lowerLeft.x, lowerLeft.y + (double) offset)) ||
                                        pixelPoints.contains(new Point(lowerLeft.x + (double) offset, lowerLeft.y + (double) offset)) ||
                                        pixelPoints.contains(new Point(lowerLeft.x - (double) offset, lowerLeft.y + (double) offset)))) {
                            isConnected = true;
                        }
                    }
                    if (!isConnected) {
                        toolPlate.put((int) pixel.y, (int) pixel.x, new double[]{255.0});
                    }
                }
            }
        }

        // Same rule removal near the top, over rows 3 up to 21 percent of the height; for a
        // 52-pixel crop that is rows 3 to 10. pixelPoints is not refreshed between the two passes,
        // so both tests see the ink as it was before any removal.
        horizontalLinePoints.clear();
        int threshold = (int) ((double) height * 0.21);
        for (int y = 3; y <= threshold; y++) {
            rowPoints = new ArrayList<>();
            for (int i = 0; i < pixelPoints.size(); i++) {
                Point pixel = pixelPoints.get(i);
                if (pixel.y == y) {
                    rowPoints.add(pixel);
                }
            }
            if (rowPoints.size() > (double) toolPlate.width() * 0.7) {
                horizontalLinePoints.add(rowPoints);
            }
        }

        if (horizontalLinePoints.size() > 0) {
            for (int i = 0; i < horizontalLinePoints.size(); i++) {
                linePoints = horizontalLinePoints.get(i);
                for (int j = 0; j < linePoints.size(); j++) {
                    Point pixel = linePoints.get(j);
                    offset = 1;
                    upperLeft = new Point(pixel.x, pixel.y - (double) i - (double) offset);
                    lowerRight = new Point(pixel.x, pixel.y - (double) i + (double) horizontalLinePoints.size());
                    isConnected = false;
                    upperRight = new Point(upperLeft.x + (double) offset, upperLeft.y);
                    lowerLeft = new Point(lowerRight.x - (double) offset, lowerRight.y);
                    if (pixelPoints.contains(upperLeft)) {
                        if (pixelPoints.contains(new Point(upperLeft.x, upperLeft.y - (double) offset)) ||
                                pixelPoints.contains(new Point(upperLeft.x + (double) offset, upperLeft.y - (double) offset)) ||
                                pixelPoints.contains(new Point(upperLeft.x - (double) offset, upperLeft.y - (double) offset))) {
                            isConnected = true;
                        }
                    } else if (pixelPoints.contains(lowerRight) && (
                            pixelPoints.contains(new Point(lowerRight.x, lowerRight.y + (double) offset)) ||
                                    pixelPoints.contains(new Point(lowerRight.x + (double) offset, lowerRight.y + (double) offset)) ||
                                    pixelPoints.contains(new Point(lowerRight.x - (double) offset, lowerRight.y + (double) offset)))) {
                        isConnected = true;
                    }
                    if (!isConnected) {
                        if (pixelPoints.contains(upperRight)) {
                            if (pixelPoints.contains(new Point(upperRight.x, upperRight.y - (double) offset)) ||
                                    pixelPoints.contains(new Point(upperRight.x + (double) offset, upperRight.y - (double) offset)) ||
                                    pixelPoints.contains(new Point(upperRight.x - (double) offset, upperRight.y - (double) offset))) {
                                isConnected = true;
                            }
                        } else if (pixelPoints.contains(lowerLeft) && (
                                pixelPoints.contains(new Point(lowerLeft.x, lowerLeft.y + (double) offset)) ||
                                        pixelPoints.contains(new Point(lowerLeft.x + (double) offset, lowerLeft.y + (double) offset)) ||
                                        pixelPoints.contains(new Point(lowerLeft.x - (double) offset, lowerLeft.y + (double) offset)))) {
                            isConnected = true;
                        }
                    }
                    if (!isConnected) {
                        toolPlate.put((int) pixel.y, (int) pixel.x, new double[]{255.0});
                    }
                }
            }
        }

        // Vertical box edges are handled next. A column in the outer eighth on either side is
        // whitened entirely, with no crossing test, if its ink covers more than 65 percent of the
        // height. For width 40 those are columns up to 5 and from 35; for height 52 the column
        // needs 34 or more points.
        for (int x = 0; x < width; x++) {
            if (x <= (double) width * 0.125 || x >= (double) width * 0.875) {
                List<Point> xPoints = new ArrayList<>();
                for (int i = 0; i < pixelPoints.size(); i++) {
                    Point pixel = pixelPoints.get(i);
                    if (pixel.x == x) {
                        xPoints.add(pixel);
                    }
                }
                if (xPoints.size() > (double) toolPlate.height() * 0.65) {
                    for (int j = 0; j < xPoints.size(); j++) {
                        Point pixel = xPoints.get(j);
                        toolPlate.put((int) pixel.y, (int) pixel.x, new double[]{255.0});
                    }
                }
            }
        }

        // The image has changed, so labels and points are recomputed before the isolated-pixel
        // clean-up. processSlots handles the top and bottom bands row by row, processSlotsColumns
        // handles the side bands column by column, and removeNoiseRows drops detached pieces at
        // the ends.
        labels = recognizer.detectMarkers(toolPlate);
        pixelPoints = ImageUtils.growRegion(labels, 0, new Rect(0, 0, toolPlate.width(), toolPlate.height()), toolPlate.width(), toolPlate.height(), 0);
        Collections.sort(pixelPoints, new PointYDiffCompare());
        toolPlate = processSlots(toolPlate, height, labels, pixelPoints);
        toolPlate = processSlotsColumns(toolPlate, width, labels, pixelPoints);
        return removeNoiseRows(toolPlate);
    }

    // 去除数字图像中面积较小的噪点轮廓
    public static Mat preprocessDigit(Mat digitMat, double maxContourArea) {
        // The original size is saved so the 2-pixel white border added next can be cut off again
        // at the end.
        int width = digitMat.width();
        int height = digitMat.height();
        double contourArea;
        Rect boundingRect;
        Mat tempMat;
        boolean condition;
        Rect boundingRect2;
        List<Point> pixels;
        List<Point> rowPixels;
        // The white border keeps contours that touch the image edge closed. Contours are taken
        // from a clone, and tempMat1 is the canvas on which unwanted contours are erased by
        // filling them white.
        Core.copyMakeBorder(digitMat, digitMat, 2, 2, 2, 2, 0, new Scalar(255.0, 255.0, 255.0));
        if (digitMat.channels() != 1) {
            Imgproc.cvtColor(digitMat, digitMat, Imgproc.COLOR_BGR2GRAY);
        }
        Mat tempMat1 = digitMat.clone();
        List<MatOfPoint> contours = new ArrayList<>();
        Mat hierarchy = new Mat();
        Imgproc.findContours(digitMat.clone(), contours, hierarchy, Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
        Rect boundingRect1 = null;
        int largestContourIndex = -1;
        // With at least two contours, the entry second from the end in ContourAreaComparator order
        // is treated as the main stroke, and its box becomes boundingRect1. With fewer contours
        // there is no main stroke, and the loop below erases nothing.
        if (contours.size() > 1) {
            Collections.sort(contours, new ContourAreaComparator());
            MatOfPoint largestContour = contours.get(contours.size() - 2);
            largestContourIndex = contours.size() - 2;
            boundingRect1 = Imgproc.boundingRect(largestContour);
        }
        if (boundingRect1 != null) {
            Mat croppedMat = ImageUtils.cropToRect(digitMat, boundingRect1);
            // condition is true when the main stroke is a near-straight line by
            // isDigitShapeWithThreshold at 0.2. In that case every small contour is erased
            // outright rather than tested for attachment.
            condition = isDigitShapeWithThreshold(croppedMat, (double) croppedMat.width(), (double) croppedMat.height(), true, 0.2);
        } else {
            condition = false;
        }
        for (int i = 0; i < contours.size(); i++) {
            MatOfPoint contour = contours.get(i);
            if (i == largestContourIndex) {
                if (boundingRect1 != null) {
                    // The main contour itself is erased when it lies wholly in the top third, or
                    // when it starts more than 5 pixels below two thirds of the height. For height
                    // 56 the limits are 56 / 3 = 18 and 18 * 2 + 5 = 41, since integer division is
                    // applied before the multiply.
                    if (boundingRect1.y + boundingRect1.height < digitMat.height() / 3) {
                        Imgproc.drawContours(tempMat1, contours, i, new Scalar(255.0), -1);
                    } else if (boundingRect1.y > digitMat.height() / 3 * 2 + 5) {
                        Imgproc.drawContours(tempMat1, contours, i, new Scalar(255.0), -1);
                    }
                }
            } else {
                contourArea = Imgproc.contourArea(contour);
                // Only contours smaller than maxContourArea (70 when called from recognizeDigitAt)
                // are candidates for erasure; larger ones always stay.
                if (contourArea < maxContourArea) {
                    tempMat = digitMat.clone();
                    boundingRect = Imgproc.boundingRect(contour);
                    Imgproc.cvtColor(tempMat, tempMat, 8, 3);
                    if (boundingRect1 != null) {
                        Imgproc.rectangle(tempMat, boundingRect1.tl(), boundingRect1.br(), new Scalar(0.0, 255.0, 0.0), 1);
                    }
                    Imgproc.rectangle(tempMat, boundingRect.tl(), boundingRect.br(), new Scalar(0.0, 255.0, 0.0), 1);
                    if (boundingRect1 != null) {
                        boundingRect2 = Imgproc.boundingRect(contour);
                        if (condition) {
                            Imgproc.drawContours(tempMat1, contours, i, new Scalar(255.0), -1);
                        } else if (boundingRect2.x > boundingRect1.x && boundingRect2.x > digitMat.width() / 2 && boundingRect2.y < digitMat.height() / 2 && Imgproc.contourArea(contour) > 6.0d) {
                            int[][] labels = recognizer.detectMarkers(tempMat1);
                            pixels = ImageUtils.growRegion(labels, 0, new Rect(0, 0, digitMat.width(), digitMat.height()), digitMat.width(), digitMat.height(), 0);
                            rowPixels = new ArrayList<>();
                            for (int j = 0; j < pixels.size(); j++) {
                                Point pixel = pixels.get(j);
                                if (boundingRect2.contains(pixel)) {
                                    rowPixels.add(pixel);
                                }
                            }
                            if (rowPixels.size() > 4) {
                                Collections.sort(rowPixels, new PointXDiffCompare());
                                double minX = rowPixels.get(0).x;
                                int count = 0;
                                for (int k = 0; k < rowPixels.size(); k++) {
                                    if (rowPixels.get(k).x == minX) {
                                        count++;
                                    }
                                }
                                // With rowPixels ordered by PointXDiffCompare, the code takes the
                                // first count entries as the leftmost column and entry count / 2
                                // as that column's middle point.
                                double midY = rowPixels.get(count / 2).y;
                                Point rowStart = new Point(minX, midY);
                                // The strip runs from 4 pixels left of minX and is the distance
                                // from minX to the last entry's x plus 5 wide. For example, minX
                                // 30 and last x 36 give a strip starting at x 26 that is 11 wide.
                                int rowWidth = (int) (rowPixels.get(rowPixels.size() - 1).x - minX + 5.0d);
                                Rect rowRect = new Rect((int) rowStart.x - 4, (int) rowStart.y, rowWidth, 6);
                                List<Point> extraPixels = new ArrayList<>();
                                for (int k = 0; k < pixels.size(); k++) {
                                    Point pixel = pixels.get(k);
                                    if (rowRect.contains(pixel) && !rowPixels.contains(pixel)) {
                                        extraPixels.add(pixel);
                                    }
                                }
                                if (extraPixels.size() < 3) {
                                    Imgproc.drawContours(tempMat1, contours, i, new Scalar(255.0), -1);
                                }
                            } else {
                                Imgproc.drawContours(tempMat1, contours, i, new Scalar(255.0), -1);
                            }
                        } else if (boundingRect.width > 7 && boundingRect.height > 2 && Imgproc.contourArea(contour) > 8.0d) {
                            int[][] labels = recognizer.detectMarkers(tempMat1);
                            pixels = ImageUtils.growRegion(labels, 0, new Rect(0, 0, digitMat.width(), digitMat.height()), digitMat.width(), digitMat.height(), 0);
                            rowPixels = new ArrayList<>();
                            List<Point> boundingRectPixels = new ArrayList<>();
                            List<Point> expandedPixels = new ArrayList<>();
                            Rect expandedRect = new Rect(boundingRect.x - 3, boundingRect.y - 4, boundingRect.width + 6, boundingRect.height + 8);
                            Imgproc.rectangle(tempMat, expandedRect.tl(), expandedRect.br(), new Scalar(0.0, 255.0, 0.0), 1);
                            for (int j = 0; j < pixels.size(); j++) {
                                Point pixel = pixels.get(j);
                                if (boundingRect.contains(pixel)) {
                                    rowPixels.add(pixel);
                                }
                                if (boundingRect1.contains(pixel)) {
                                    boundingRectPixels.add(pixel);
                                }
                                if (expandedRect.contains(pixel)) {
                                    expandedPixels.add(pixel);
                                }
                            }
                            int extraPixelCount = 0;
                            for (int k = 0; k < expandedPixels.size(); k++) {
                                Point pixel = expandedPixels.get(k);
                                if (boundingRectPixels.contains(pixel) && !rowPixels.contains(pixel)) {
                                    extraPixelCount++;
                                }
                            }
                            if (extraPixelCount < 3) {
                                Imgproc.drawContours(tempMat1, contours, i, new Scalar(255.0), -1);
                            }
                        } else {
                            // Any other small contour is erased.
                            Imgproc.drawContours(tempMat1, contours, i, new Scalar(255.0), -1);
                        }
                    }
                }
            }
        }
        // Cuts the 2-pixel border off again, returning an image of the original width and height.
        return ImageUtils.cropToRect(tempMat1, new Rect(2, 2, width, height));
    }

    // 按高度裁剪数字图像
    private static Mat cropByHeight(Mat digitMat, int cropType) {
        int endHeight;
        int imageHeight = digitMat.height();
        int imageWidth = digitMat.width();
        // Ink points are sorted by row with PointYIntCompare, and each row's points are then
        // collected by scanning the whole list.
        int[][] labels = recognizer.detectMarkers(digitMat);
        List<Point> allPixels = ImageUtils.growRegion(labels, 0, new Rect(0, 0, imageWidth, imageHeight), imageWidth, imageHeight, 0);
        Collections.sort(allPixels, new PointYIntCompare());
        int minHeight = 0;
        boolean hasWideLine = false;
        int wideLineHeight = 0;
        int startHeight;
        // cropType 2 measures rows 0 to h/2 and keeps the top part; cropType 1 measures rows h/2
        // to h and keeps the bottom part. Any other value measures only row 0 and whitens nothing
        // before the final crop.
        if (cropType == 2) {
            endHeight = imageHeight / 2;
            startHeight = 0;
        } else if (cropType == 1) {
            startHeight = imageHeight / 2;
            endHeight = imageHeight;
        } else {
            endHeight = 0;
            startHeight = 0;
        }
        for (int y = startHeight; y <= endHeight; y++) {
            List<Point> rowPixels = new ArrayList<>();
            for (int j = 0; j < allPixels.size(); j++) {
                Point pixel = allPixels.get(j);
                if (pixel.y == (double) y) {
                    rowPixels.add(pixel);
                }
            }
            if (rowPixels.size() > 0) {
                // Row scoring: a row with 10 or more points sets hasWideLine and counts. A row of
                // 2 to 4 points counts only if it has a gap wider than 1 between neighbouring
                // entries, and a row of 5 to 9 points always counts. minHeight is therefore a
                // count of rows, not a height in pixels.
                if (rowPixels.size() >= 10) {
                    hasWideLine = true;
                    wideLineHeight = imageHeight * 2 - 2;
                    minHeight++;
                } else if (rowPixels.size() < 5) {
                    for (int j = 0; j < rowPixels.size() - 1; j++) {
                        double gapX = rowPixels.get(j).x;
                        if (rowPixels.get(j + 1).x - gapX > 1.0d) {
                            minHeight++;
                            break;
                        }
                    }
                } else {
                    minHeight++;
                }
            }
        }
        System.out.println("numHeight  = " + minHeight);
        int wideLineHeight1 = wideLineHeight;
        // The keep height is derived from the count. Without a wide row it is (minHeight + 2) * 2
        // clamped to 24..34, so 12 rows give 28 and 8 rows give 20, which is raised to 24. With a
        // wide row and a count outside 2..10 it is minHeight * 2, raised to 24 when 22 or less and
        // set to 35 when above 36. Otherwise it stays 2h - 2, capped to 34 when above 35, so a
        // 52-row image keeps 34.
        if (!hasWideLine) {
            wideLineHeight1 = (minHeight + 2) * 2;
            if (wideLineHeight1 <= 22) {
                wideLineHeight1 = 24;
            } else if (wideLineHeight1 > 34) {
                wideLineHeight1 = 34;
            }
        } else if (minHeight < 2 || minHeight > 10) {
            wideLineHeight1 = minHeight * 2;
            if (wideLineHeight1 <= 22) {
                wideLineHeight1 = 24;
            } else if (wideLineHeight1 > 36) {
                wideLineHeight1 = 35;
            }
        } else if (wideLineHeight1 > 35) {
            wideLineHeight1 = 34;
        }
        // cropType 1 whitens every row above h minus the keep height, leaving the bottom rows;
        // cropType 2 whitens every row from the keep height down, leaving the top rows. With h 52
        // and a keep height of 28, type 1 clears rows 0 to 23 and type 2 clears rows 28 to 51.
        if (cropType == 1) {
            wideLineHeight = imageHeight - wideLineHeight1;
            for (int y = 0; y < imageHeight; y++) {
                for (int x = 0; x < imageWidth; x++) {
                    if (y < wideLineHeight) {
                        digitMat.put(y, x, new double[]{255.0});
                    }
                }
            }
        } else if (cropType == 2) {
            for (int y = 0; y < imageHeight; y++) {
                for (int x = 0; x < imageWidth; x++) {
                    if (y >= wideLineHeight1) {
                        digitMat.put(y, x, new double[]{255.0});
                    }
                }
            }
        }
        // The result is cropped to the remaining ink, so at least one ink point has to survive the
        // whitening, because boundingRectOfPoints reads the first point.
        labels = recognizer.detectMarkers(digitMat);
        allPixels = ImageUtils.growRegion(labels, 0, new Rect(0, 0, imageWidth, imageHeight), imageWidth, imageHeight, 0);
        Rect boundingRect = boundingRectOfPoints(allPixels);
        return ImageUtils.cropToRect(digitMat, boundingRect);
    }

    // 截取开口一侧的部分，若其呈竖直笔画则返回绘制的替代数字图像
    private static Mat drawDigitMarker(Mat digitMat, int height, int width, List<Point> allPixels,
                                       int startRow, int endRow, boolean isDigit) {
        // isDigit true keeps the part from 3 rows below the gap band downward. false keeps the
        // part from the top down to 3 rows above the band.
        Mat cropMarksImage;
        if (isDigit) {
            cropMarksImage = ImageUtils.cropToRect(digitMat, new Rect(0, endRow + 3, width, height));
        } else {
            cropMarksImage = ImageUtils.cropToRect(digitMat, new Rect(0, 0, width, startRow - 3));
        }
        int[][] labels = recognizer.detectMarkers(cropMarksImage);
        List<Point> pixels = ImageUtils.growRegion(labels, 0, new Rect(0, 0, cropMarksImage.width(), cropMarksImage.height()), cropMarksImage.width(), cropMarksImage.height(), 0);
        // The kept part is cut to its ink and tested as a straight stroke (non-strict, threshold
        // 0.2). Only then is a 20 by 20 replacement drawn; otherwise null tells the caller to keep
        // the original.
        Rect boundingRect = boundingRectOfPoints(pixels);
        cropMarksImage = ImageUtils.cropToRect(cropMarksImage, boundingRect);
        if (isDigitShapeWithThreshold(cropMarksImage, (double) cropMarksImage.width(), (double) cropMarksImage.height(), false, 0.2)) {
            Mat referenceImage = new Mat(new Size(20.0, 20.0), cropMarksImage.type());
            for (int y = 0; y < referenceImage.height(); y++) {
                for (int x = 0; x < referenceImage.width(); x++) {
                    referenceImage.put(y, x, new double[]{255.0});
                }
            }
            // Replacement glyph: a 2-pixel vertical line at x 14 with a ring of radius 4 centred
            // at (10, 5) when isDigit is true, or a line at x 6 with the ring at (10, 15)
            // otherwise. The ring sits on the same side as the gap band.
            if (isDigit) {
                Point start = new Point(14.0, 0.0);
                Point end = new Point(14.0, 20.0);
                Point center = new Point(10.0, 5.0);
                Imgproc.line(referenceImage, start, end, new Scalar(0.0, 0.0, 0.0), 2);
                Imgproc.circle(referenceImage, center, 4, new Scalar(0.0, 0.0, 0.0), 2);
            } else {
                Point start = new Point(6.0, 0.0);
                Point end = new Point(6.0, 20.0);
                Point center = new Point(10.0, 15.0);
                Imgproc.line(referenceImage, start, end, new Scalar(0.0, 0.0, 0.0), 2);
                Imgproc.circle(referenceImage, center, 4, new Scalar(0.0, 0.0, 0.0), 2);
            }
            return referenceImage;
        }
        return null;
    }

    // 若间隙宽度大于4的行不足九成，尝试绘制替代数字图像
    private static Mat drawMarkerIfSparse(Mat digitMat, int height, int width, List<Point> allPixels,
                                          boolean isDigit, List<Integer> pixelCounts, int startRow, int endRow) {
        Mat result;
        // With more than 9 gap sizes, the replacement is tried only if fewer than 90 percent of
        // them exceed 4 pixels; for example, 10 of 12 is 0.83 and passes. With 9 or fewer it is
        // always tried. null means leave the digit as it is.
        if (pixelCounts.size() > 9) {
            double sparseCount = 0.0;
            for (int j = 0; j < pixelCounts.size(); j++) {
                if (pixelCounts.get(j) > 4) {
                    sparseCount += 1.0;
                }
            }
            if (sparseCount / pixelCounts.size() < 0.9) {
                result = drawDigitMarker(digitMat, height, width, allPixels, startRow, endRow, isDigit);
                if (result != null) {
                    return result;
                }
            }
        } else {
            result = drawDigitMarker(digitMat, height, width, allPixels, startRow, endRow, isDigit);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    // 处理空数字情况（返回空或指定圆圈图像）
    private static Mat fillEmptyDigit(Mat digitMat, int digitIndex, List<Rect> slotRectList) {
        // A small crop is judged to hold no digit when it is under 9 rows high, under 10 in both
        // directions, or more than 65 percent ink. For example, 15 by 12 is 180 pixels, and 120
        // ink points give 0.67.
        int imageHeight = digitMat.height();
        int imageWidth = digitMat.width();
        int digitArea = imageHeight * imageWidth;
        int[][] labels = recognizer.detectMarkers(digitMat);
        List<Point> digitPixels = ImageUtils.growRegion(labels, 0, new Rect(0, 0, digitMat.width(), digitMat.height()), digitMat.width(), digitMat.height(), 0);
        Mat result = digitMat;
        if (digitMat.height() < 9 || (digitMat.width() < 10 && digitMat.height() < 10) || (double) digitPixels.size() / digitArea > 0.65) {
            // With three slots, index 0 and 2 give null, and index 1 gives null if the first slot
            // had no candidate or otherwise a 28 by 28 image with a ring of radius 8. With any
            // other slot count, index 0 and 1 give null. Any other index, and any crop not judged
            // empty, returns the same Mat, which callers detect by reference comparison.
            if (slotRectList.size() == 3) {
                if (digitIndex == 2) {
                    return null;
                }
                if (digitIndex == 1) {
                    if (slotRectList.get(0) == null) {
                        return null;
                    }
                    Mat circleMat = new Mat(new Size(28.0, 28.0), digitMat.type());
                    for (int row = 0; row < 28; row++) {
                        for (int col = 0; col < 28; col++) {
                            circleMat.put(row, col, new double[]{255.0});
                        }
                    }

                    Point center = new Point(14.0, 14.0);
                    Imgproc.circle(circleMat, center, 8, new Scalar(0.0, 0.0, 0.0), 2);
                    result = circleMat;
                } else if (digitIndex == 0) {
                    return null;
                }
            } else {
                if (digitIndex == 1) {
                    return null;
                }
                if (digitIndex == 0) {
                    return null;
                }
            }
        }
        return result;
    }

    // 处理异常像素点（去除孤立像素点）
    private static Mat processSlots(Mat image, int height, int[][] labels, List<Point> pixelPoints) {
        for (int y = 0; y < height; y++) {
            // Only the top band (rows 2 to 17.4 percent of the height) and the bottom band (82.6
            // percent of the height to row 51) are treated. For height 52 that is rows 2 to 9 and
            // 43 to 51.
            if ((y < 2 || y > (double) height * 0.174) && (y > 51 || y < (double) height * 0.826)) {
                continue;
            }
            List<Point> slotPixels = new ArrayList<>();
            for (int j = 0; j < pixelPoints.size(); j++) {
                Point pixel = pixelPoints.get(j);
                if (pixel.y == y) {
                    slotPixels.add(pixel);
                }
            }
            if (slotPixels.size() <= 0) {
                continue;
            }
            // A pixel in those rows is whitened when fewer than 2 of its six neighbours in the
            // rows directly above and below are ink, so thin horizontal leftovers without vertical
            // support vanish. Neighbours are looked up in the list made before this pass, so
            // whitening one pixel does not affect the test for the next.
            for (int j = 0; j < slotPixels.size(); j++) {
                Point pixel = slotPixels.get(j);
                Point point1 = new Point(pixel.x, pixel.y - 1.0);
                Point point2 = new Point(pixel.x + 1.0, pixel.y - 1.0);
                Point point3 = new Point(pixel.x - 1.0, pixel.y - 1.0);
                Point point4 = new Point(pixel.x, pixel.y + 1.0);
                Point point5 = new Point(pixel.x + 1.0, pixel.y + 1.0);
                Point point6 = new Point(pixel.x - 1.0, pixel.y + 1.0);
                int adjacentPixels = 0;
                if (pixelPoints.contains(point1)) {
                    adjacentPixels = 1;
                }
                if (pixelPoints.contains(point2)) {
                    adjacentPixels++;
                }
                if (pixelPoints.contains(point3)) {
                    adjacentPixels++;
                }
                if (pixelPoints.contains(point4)) {
                    adjacentPixels++;
                }
                if (pixelPoints.contains(point5)) {
                    adjacentPixels++;
                }
                if (pixelPoints.contains(point6)) {
                    adjacentPixels++;
                }
                if (adjacentPixels < 2) {
                    image.put((int) pixel.y, (int) pixel.x, new double[]{255.0});
                }
            }
        }
        return image;
    }

    // 按HSV颜色二值化标记区域图像，仅保留数字
    private static Mat binarizeMark(Mat image, Mark mark) {
        Mat roiMat = ImageUtils.cropToRect(image, mark.rect);
        // Stretches the region's values to the full 0..255 range before the color test, so the
        // thresholds below apply to contrast-normalized colors.
        Core.normalize(roiMat, roiMat, 0.0, 255.0, Core.NORM_MINMAX, -1, new Mat());
        Mat tempMat = Imgproc.getStructuringElement(0, new Size(1.0, 1.0));
        Imgproc.erode(roiMat, roiMat, tempMat);
        Imgproc.dilate(roiMat, roiMat, tempMat);
        Mat binaryMat = new Mat(roiMat.size(), roiMat.type());
        // For 8-bit images OpenCV stores hue as 0..179, so the upper hue band effectively runs
        // from above 150 to 179. Both bands lie at the red end of the hue circle.
        Imgproc.cvtColor(roiMat, binaryMat, Imgproc.COLOR_BGR2HSV);
        int rows = binaryMat.rows();
        int cols = binaryMat.cols();
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                double[] pixel = binaryMat.get(y, x).clone();
                double value = pixel[0];
                // The bottom 5 rows are forced white whatever their color.
                if (y >= rows - 5) {
                    pixel[2] = 255.0;
                    pixel[1] = 255.0;
                    pixel[0] = 255.0;
                    binaryMat.put(y, x, pixel);
                } else if ((value >= 0.0 && value < 22.0) || (value > 150.0 && value < 200.0)) {
                    // A pixel in those hue bands with saturation strictly between 95 and 240 and
                    // value above 210 becomes black in all three channels; everything else becomes
                    // white. The three channels stay equal, so until the blur the image is
                    // effectively binary, and the later grayscale conversion in maskBorder gives
                    // plain 0 or 255.
                    if (pixel[1] > 95.0 && pixel[1] < 240.0) {
                        if (pixel[2] > 210.0) {
                            pixel[2] = 0.0;
                            pixel[1] = 0.0;
                            pixel[0] = 0.0;
                            binaryMat.put(y, x, pixel);
                        } else {
                            pixel[2] = 255.0;
                            pixel[1] = 255.0;
                            pixel[0] = 255.0;
                            binaryMat.put(y, x, pixel);
                        }
                    } else {
                        pixel[2] = 255.0;
                        pixel[1] = 255.0;
                        pixel[0] = 255.0;
                        binaryMat.put(y, x, pixel);
                    }
                } else {
                    pixel[2] = 255.0;
                    pixel[1] = 255.0;
                    pixel[0] = 255.0;
                    binaryMat.put(y, x, pixel);
                }
            }
        }
        // The blur softens the hard edges, so values are no longer strictly 0 or 255. The returned
        // Mat keeps three channels.
        ImageUtils.blurImage(binaryMat, 1);
        return binaryMat;
    }

    // 标准化数字图像（调整大小、居中、二值化）
    private static Mat normalizeDigit(Mat markMat, Rect slotRect, int markNum, List<Rect> inputRects) {
        // slotRect here is the bounding box of the ink that recognizeDigitAt found, not a slot. A
        // crop under 6 rows high is taken as no digit.
        Mat cropMarksImage = ImageUtils.cropToRect(markMat, slotRect);
        if (cropMarksImage.height() < 6) {
            return null;
        }
        // Larger crops first go through the density test. It returns the same Mat when it finds a
        // real digit, and null or a drawn ring for an empty slot; only a different reference ends
        // the method early.
        if (cropMarksImage.width() > 15 && cropMarksImage.height() > 20) {
            Mat densityChecked = rejectByDensity(cropMarksImage, markNum, inputRects);
            if (densityChecked != cropMarksImage) {
                return densityChecked;
            }
        }
        Mat tempMat = cropMarksImage.clone();
        // A near-straight stroke (strict, threshold 0.2) is replaced by a clean 28 by 28 drawing
        // of a vertical line from y 6 to y 22 at x 14. On a one-channel image only the first
        // scalar component (0) is used, so the line is black. This branch returns without
        // resetting the flags.
        if (isDigitShapeWithThreshold(tempMat, (double) tempMat.width(), (double) tempMat.height(), true, 0.2)) {
            cropMarksImage = new Mat(new Size(28.0, 28.0), cropMarksImage.type());
            for (int y = 0; y < 28; y++) {
                for (int x = 0; x < 28; x++) {
                    cropMarksImage.put(y, x, new double[]{255.0});
                }
            }
            Point start = new Point(14.0, 6.0);
            Point end = new Point(14.0, 22.0);
            Imgproc.line(cropMarksImage, start, end, new Scalar(0.0, 255.0, 0.0), 2);
        } else {
            // Small crops, 6 to 19 wide and under 20 high, go through fillEmptyDigit. A different
            // reference returned there (null or a ring) ends the method.
            if (cropMarksImage.height() < 20 && cropMarksImage.width() < 20 && cropMarksImage.width() > 5) {
                Mat adjustedMat = fillEmptyDigit(cropMarksImage, markNum, inputRects);
                if (adjustedMat != cropMarksImage) {
                    return adjustedMat;
                }
                cropMarksImage = adjustedMat;
            }
            // Tall crops are trimmed by cropVertical, which may clear trimEnabled so that
            // adjustSlant is skipped below.
            if (cropMarksImage.height() > 24 && cropMarksImage.width() > 10) {
                cropMarksImage = cropVertical(cropMarksImage);
            }
            double wid = cropMarksImage.width();
            double hai = cropMarksImage.height();
            // Narrow, tall crops get their bottom checked. A crop qualifies when it is taller than
            // 32 or at most 11 wide, and its width over height is at most 18/35, about 0.51. For
            // example, 14 by 34 gives 0.41 and is passed to cropBottom.
            if ((hai > 32.0 || wid <= 11.0) && wid / hai <= 18.0 / 35.0) {
                cropMarksImage = cropBottom(cropMarksImage);
            }
            // adjustSlant may turn the digit into a drawn ring and clear removeStrokesEnabled, so
            // it must run before the side-stroke step that the flag switches off.
            if (trimEnabled) {
                cropMarksImage = adjustSlant(cropMarksImage);
            }
            if (removeStrokesEnabled && cropMarksImage.height() > 15) {
                cropMarksImage = trimSideStrokes(cropMarksImage);
            }
            // thinStrokes always runs. It trims rows beyond the split edges, reduces two-run rows
            // to centred three-pixel lines, and crops the result to its ink.
            cropMarksImage = thinStrokes(cropMarksImage);
            wid = (double) cropMarksImage.width();
            hai = (double) cropMarksImage.height();
            int border;
            // Pads the shorter side with white so the image is about square before scaling. 12
            // wide and 30 high gets 9 columns on each side. An odd difference, as with 13 by 30,
            // gets 8 on each side and gives 29 by 30, which the fixed-size resize absorbs.
            if (hai > wid) {
                border = (int) ((hai - wid) / 2.0);
                Core.copyMakeBorder(cropMarksImage, cropMarksImage, 0, 0, border, border, 0, new Scalar(255.0, 255.0, 255.0));
            } else {
                border = (int) ((wid - hai) / 2.0);
                Core.copyMakeBorder(cropMarksImage, cropMarksImage, border, border, 0, 0, 0, new Scalar(255.0, 255.0, 255.0));
            }
            ImageUtils.adaptiveBinarize(cropMarksImage, cropMarksImage, 35, 20.0);
            // Scales to 20 by 20 with bicubic interpolation, then adds a 4-pixel white border to
            // reach the final 28 by 28, and binarizes once more after the resize.
            Imgproc.resize(cropMarksImage, cropMarksImage, new Size(20.0, 20.0), 0.0, 0.0, Imgproc.INTER_CUBIC);
            Core.copyMakeBorder(cropMarksImage, cropMarksImage, 4, 4, 4, 4, 0, new Scalar(255.0, 255.0, 255.0));
            if (cropMarksImage.channels() != 1) {
                Imgproc.cvtColor(cropMarksImage, cropMarksImage, Imgproc.COLOR_BGR2GRAY, 1);
            }
            ImageUtils.binarize(cropMarksImage, cropMarksImage, 20.0);
            // The flags are restored here so the next digit starts with both steps enabled; the
            // early returns above skip this reset.
            DigitExtractor.trimEnabled = true;
            DigitExtractor.removeStrokesEnabled = true;
        }
        return cropMarksImage;
    }

    // 处理异常像素列（去除孤立像素列）
    private static Mat processSlotsColumns(Mat image, int width, int[][] labels, List<Point> pixelPoints) {
        List<Point> pointList = ImageUtils.growRegion(recognizer.detectMarkers(image), 0, new Rect(0, 0, image.width(), image.height()), image.width(), image.height(), 0);
        PointXCompare pointComparator = new PointXCompare();
        Collections.sort(pointList, pointComparator);
        for (int x = 0; x < width; x++) {
            // Only the outer 7.5 percent of columns on each side are treated; for width 40 that is
            // x up to 3 and x from 37.
            if (x > (double) width * 0.075 && x < (double) width * 0.925) {
                continue;
            }
            List<Point> linePixels = new ArrayList<>();
            for (int j = 0; j < pixelPoints.size(); j++) {
                Point pixel = pixelPoints.get(j);
                if (pixel.x == x) {
                    linePixels.add(pixel);
                }
            }
            if (linePixels.size() <= 0) {
                continue;
            }
            // A pixel there is whitened when fewer than 2 of its six neighbours in the columns
            // directly left and right are ink, which removes one-pixel vertical remnants. The
            // neighbour list is the one passed in, not the image as it is being edited.
            for (int j = 0; j < linePixels.size(); j++) {
                Point pixel = linePixels.get(j);
                Point point1 = new Point(pixel.x + 1.0, pixel.y);
                Point point2 = new Point(pixel.x + 1.0, pixel.y - 1.0);
                Point point3 = new Point(pixel.x + 1.0, pixel.y + 1.0);
                Point point4 = new Point(pixel.x - 1.0, pixel.y);
                Point point5 = new Point(pixel.x - 1.0, pixel.y + 1.0);
                Point point6 = new Point(pixel.x - 1.0, pixel.y - 1.0);
                int adjacentPixels = 0;
                if (pixelPoints.contains(point1)) {
                    adjacentPixels = 1;
                }
                if (pixelPoints.contains(point2)) {
                    adjacentPixels++;
                }
                if (pixelPoints.contains(point3)) {
                    adjacentPixels++;
                }
                if (pixelPoints.contains(point4)) {
                    adjacentPixels++;
                }
                if (pixelPoints.contains(point5)) {
                    adjacentPixels++;
                }
                if (pixelPoints.contains(point6)) {
                    adjacentPixels++;
                }
                if (adjacentPixels < 2) {
                    image.put((int) pixel.y, (int) pixel.x, new double[]{255.0});
                }
            }
        }
        return image;
    }

    // 在格子图像中心区域定位数字并生成标准化的数字图像
    public static Mat recognizeDigitAt(Rect boundingRect, Mat digitImage, int markIndex, List<Rect> slotRectList) {
        // Small detached contours are removed first, with an area limit of 70; the working image
        // keeps its size.
        digitImage = preprocessDigit(digitImage, 70.0);
        // The seed area is the central 60 percent of each side. For a 40 by 56 image that is a 24
        // by 33 rectangle at (8, 11), because the Point and Size values are truncated to ints.
        double sizeRatio = 0.6;
        double widthRatio = digitImage.width() * sizeRatio;
        double heightRatio = digitImage.height() * sizeRatio;
        Size roiSize = new Size(widthRatio, heightRatio);
        double roiX = digitImage.width() / 2 - widthRatio / 2.0;
        double roiY = digitImage.height() / 2 - heightRatio / 2.0;
        Rect roiRect = new Rect(new Point(roiX, roiY), roiSize);
        int[][] labels = recognizer.detectMarkers(digitImage.clone());
        // Makes up to three growRegion calls, with looser arguments each time. The first call that
        // returns more than 30 points decides: the bounding box of its points is cut out and
        // normalized. boundingRect is the slot rectangle, so its width and height are passed on,
        // not the image's.
        List<Point> pixelPoints = ImageUtils.growRegion(labels, 0, roiRect, boundingRect.width, boundingRect.height, 4);
        if (pixelPoints.size() > 30) {
            Rect boundingRect1 = boundingRectOfPoints(pixelPoints);
            return normalizeDigit(digitImage, boundingRect1, markIndex, slotRectList);
        }
        pixelPoints = ImageUtils.growRegion(labels, 0, roiRect, boundingRect.width + 2, boundingRect.height + 2, 6);
        if (pixelPoints.size() > 30) {
            Rect boundingRect1 = boundingRectOfPoints(pixelPoints);
            return normalizeDigit(digitImage, boundingRect1, markIndex, slotRectList);
        }
        // The last try widens the seed by 5 pixels on each side. If it also yields 30 points or
        // fewer, the slot gives null.
        roiRect.width += 10;
        roiRect.x -= 5;
        pixelPoints = ImageUtils.growRegion(labels, 0, roiRect, boundingRect.width + 2, boundingRect.height + 2, 4);
        if (pixelPoints.size() > 30) {
            Rect boundingRect1 = boundingRectOfPoints(pixelPoints);
            return normalizeDigit(digitImage, boundingRect1, markIndex, slotRectList);
        }
        return null;
    }

    // 根据像素点计算外接矩形
    private static Rect boundingRectOfPoints(List<Point> points) {
        // Sorts the caller's list in place twice, leaving it in PointYIntCompare order. The size
        // includes both end points, so x from 3 to 12 gives width 10. An empty list throws, since
        // the first element is read.
        PointXIntCompare pointXIntCompare = new PointXIntCompare();
        Collections.sort(points, pointXIntCompare);
        double minX = points.get(0).x;
        double maxX = points.get(points.size() - 1).x;
        int widthPoints = (int) (maxX - minX);
        PointYIntCompare pointComparator = new PointYIntCompare();
        Collections.sort(points, pointComparator);
        double maxY = points.get(points.size() - 1).y;
        double minY = points.get(0).y;
        int heightPoints = (int) (maxY - minY);
        Point topLeftPoint = new Point(minX, minY);
        Size bottomRightPoint = new Size(widthPoints + 1, heightPoints + 1);
        Rect boundingRect = new Rect(topLeftPoint, bottomRightPoint);
        return boundingRect;
    }

    // 判断图像是否近似为一条笔直的笔画
    public static boolean isDigitShape(Mat digitMat, double width, double height, boolean isStrict) {
        // Accepts ink that forms a single near-straight stroke, vertical or slanted. isStrict also
        // rejects anything under 10 rows high. With fewer than two ink points the result stays
        // true.
        boolean result = true;
        if (isStrict && height < 10) {
            return false;
        }

        int[][] labels = recognizer.detectMarkers(digitMat);
        List<Point> pixelPoints = ImageUtils.growRegion(labels, 0, new Rect(0, 0, (int) width, (int) height), (int) width, (int) height, 0);
        if (pixelPoints.size() > 1) {
            PointYIntCompare pointComparator = new PointYIntCompare();
            pixelPoints.sort(pointComparator);
            int horizontalLineCount = 0;
            int consecutiveLineCount = 0;
            for (int y = 0; y < height; y++) {
                List<Point> rowPixels = new ArrayList<>();
                for (int j = 0; j < pixelPoints.size(); j++) {
                    Point pixel = pixelPoints.get(j);
                    if (pixel.y == (double) y) {
                        rowPixels.add(pixel);
                    }
                }
                // Any row with more than 7 ink points is too wide for a stroke.
                if (rowPixels.size() > 7) {
                    result = false;
                    return result;
                }
                // Rows with fewer than 5 points, and every row after row 4, may have no gap wider
                // than 2 between neighbouring points, and the whole image may contain at most one
                // gap of exactly 2. Rows 0 to 4 with 5 to 7 points are counted instead, and two
                // such rows reject the shape.
                if (rowPixels.size() < 5 || y > 4) {
                    for (int j = 0; j < rowPixels.size() - 1; j++) {
                        Point pixel = rowPixels.get(j);
                        double gapX = rowPixels.get(j + 1).x - pixel.x;
                        if (gapX > 2.0) {
                            result = false;
                            return result;
                        } else if (gapX > 1.0) {
                            horizontalLineCount++;
                        }
                    }
                } else {
                    consecutiveLineCount++;
                }
            }
            if (horizontalLineCount > 1) {
                result = false;
                return result;
            }
            if (consecutiveLineCount >= 2) {
                result = false;
                return result;
            }
            // topY and bottomY come from the y-sorted list, and midY is their truncated mean; rows
            // 2 and 27 give 14.
            double topY = pixelPoints.get(0).y;
            double bottomY = pixelPoints.get(pixelPoints.size() - 1).y;
            int midY = (int) ((topY + bottomY) / 2.0);
            List<Point> topPixels = new ArrayList<>();
            List<Point> bottomPixels = new ArrayList<>();
            List<Point> midPixels = new ArrayList<>();
            for (int i = 0; i < pixelPoints.size(); i++) {
                Point pixel = pixelPoints.get(i);
                if (pixel.y == topY) {
                    topPixels.add(pixel);
                } else if (pixel.y == bottomY) {
                    bottomPixels.add(pixel);
                } else if (pixel.y == midY) {
                    midPixels.add(pixel);
                }
            }
            // A middle row holding exactly one point is rejected here. An empty middle row passes
            // this test but is rejected after the straight-line check.
            if (topPixels.size() == 0 || bottomPixels.size() == 0) {
                result = false;
                return result;
            } else if (midPixels.size() == 1) {
                result = false;
                return result;
            } else {
                Point topPoint = topPixels.get(0);
                Point bottomPoint = bottomPixels.get(0);
                Mat tempMat = new Mat(new Size(width, height), digitMat.type());
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        tempMat.put(y, x, new double[]{255.0});
                    }
                }
                // Draws a 2-pixel line from the first top point to the first bottom point on a
                // blank canvas, and requires at least 60 percent of the ink points to fall on it.
                Imgproc.line(tempMat, topPoint, bottomPoint, new Scalar(0.0, 0.0, 0.0), 2);
                int[][] tempLabels = recognizer.detectMarkers(tempMat);
                List<Point> tempPixels = ImageUtils.growRegion(tempLabels, 0, new Rect(0, 0, (int) width, (int) height), (int) width, (int) height, 0);
                double matchCount1 = 0.0;
                for (int k = 0; k < pixelPoints.size(); k++) {
                    if (tempPixels.contains(pixelPoints.get(k))) {
                        matchCount1 += 1.0;
                    }
                }
                if (matchCount1 / (double) pixelPoints.size() < 0.6d) {
                    result = false;
                    return result;
                }
                if (midPixels.size() == 0) {
                    result = false;
                    return result;
                }
                // The middle point index is (n + 1) / 2 when that is a valid index, otherwise n -
                // 1; so n 2 gives 1, n 3 gives 2, and n 4 gives 2.
                int midIndex = (midPixels.size() + 1) / 2 < midPixels.size() ? (midPixels.size() + 1) / 2 : midPixels.size() - 1;
                Point midPoint = midPixels.get(midIndex);
                tempMat = new Mat(new Size(width, height), digitMat.type());
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        tempMat.put(y, x, new double[]{255.0});
                    }
                }
                Imgproc.line(tempMat, topPoint, midPoint, new Scalar(0.0, 0.0, 0.0), 2);
                tempLabels = recognizer.detectMarkers(tempMat);
                tempPixels = ImageUtils.growRegion(tempLabels, 0, new Rect(0, 0, (int) width, (int) height), (int) width, (int) height, 0);
                // The top-to-middle line is compared with the ink of the upper half region. The
                // number of line points that are also upper-half ink, divided by the upper-half
                // ink count, must reach 0.55. The lower half is tested the same way with the
                // middle-to-bottom line.
                List<Point> upperPixels = ImageUtils.growRegion(recognizer.detectMarkers(digitMat), 0, new Rect(0, 0, (int) width, (int) height / 2), (int) width, (int) height / 2, 0);
                double upperMatchCount = 0.0;
                for (int j = 0; j < tempPixels.size(); j++) {
                    if (upperPixels.contains(tempPixels.get(j))) {
                        upperMatchCount += 1.0;
                    }
                }
                if (upperMatchCount / upperPixels.size() < 0.55d) {
                    result = false;
                    return result;
                }
                tempMat = new Mat(new Size(width, height), digitMat.type());
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        tempMat.put(y, x, new double[]{255.0});
                    }
                }
                Imgproc.line(tempMat, midPoint, bottomPoint, new Scalar(0.0, 0.0, 0.0), 2);
                tempLabels = recognizer.detectMarkers(tempMat);
                tempPixels = ImageUtils.growRegion(tempLabels, 0, new Rect(0, 0, (int) width, (int) height), (int) width, (int) height, 0);
                List<Point> lowerPixels = ImageUtils.growRegion(recognizer.detectMarkers(digitMat), 0, new Rect(0, (int) ((double) height / 2.0), (int) width, (int) height), (int) width, (int) height / 2, 0);
                double lowerMatchCount = 0.0;
                for (int j = 0; j < tempPixels.size(); j++) {
                    if (lowerPixels.contains(tempPixels.get(j))) {
                        lowerMatchCount += 1.0;
                    }
                }
                if (lowerMatchCount / lowerPixels.size() < 0.55d) {
                    result = false;
                    return result;
                }
                // Finally a bend is rejected: a move of more than 3 pixels right from top to
                // middle, then more than 3 pixels left from middle to bottom, by more than half
                // the first shift. For example, x values 5, 10 and 6 give shifts of 5 and -4, and
                // 4 exceeds 2.5.
                double gapX1 = (double) midPoint.x - (double) topPoint.x;
                double gapX2 = (double) bottomPoint.x - (double) midPoint.x;
                if (gapX1 > 3.0d && gapX2 < -3.0d && Math.abs(gapX2) > gapX1 / 2.0d) {
                    result = false;
                    return result;
                }
            }
        }
        return result;
    }

    // 根据阈值判断图像是否近似为一条笔直的笔画
    public static boolean isDigitShapeWithThreshold(Mat digitMat, double width, double height, boolean isStrict, double matchThreshold) {
        // Same test as isDigitShape, except that the whole-line share must reach the
        // matchThreshold argument instead of 0.6, and the two half-line shares need 0.5 instead of
        // 0.55.
        boolean result = true;
        if (isStrict && height < 10) {
            return false;
        }

        int[][] labels = recognizer.detectMarkers(digitMat);
        List<Point> pixelPoints = ImageUtils.growRegion(labels, 0, new Rect(0, 0, (int) width, (int) height), (int) width, (int) height, 0);
        if (pixelPoints.size() > 1) {
            PointYIntCompare pointComparator = new PointYIntCompare();
            pixelPoints.sort(pointComparator);
            int horizontalLineCount = 0;
            int consecutiveLineCount = 0;
            for (int y = 0; y < height; y++) {
                List<Point> rowPixels = new ArrayList<>();
                for (int j = 0; j < pixelPoints.size(); j++) {
                    Point pixel = pixelPoints.get(j);
                    if (pixel.y == (double) y) {
                        rowPixels.add(pixel);
                    }
                }
                if (rowPixels.size() > 7) {
                    result = false;
                    return result;
                }
                if (rowPixels.size() < 5 || y > 4) {
                    for (int j = 0; j < rowPixels.size() - 1; j++) {
                        Point pixel = rowPixels.get(j);
                        double gapX = rowPixels.get(j + 1).x - pixel.x;
                        if (gapX > 2.0) {
                            result = false;
                            return result;
                        } else if (gapX > 1.0) {
                            horizontalLineCount++;
                        }
                    }
                } else {
                    consecutiveLineCount++;
                }
            }
            if (horizontalLineCount > 1) {
                result = false;
                return result;
            }
            if (consecutiveLineCount >= 2) {
                result = false;
                return result;
            }
            double topY = pixelPoints.get(0).y;
            double bottomY = pixelPoints.get(pixelPoints.size() - 1).y;
            int midY = (int) ((topY + bottomY) / 2.0);
            List<Point> topPixels = new ArrayList<>();
            List<Point> bottomPixels = new ArrayList<>();
            List<Point> midPixels = new ArrayList<>();
            for (int i = 0; i < pixelPoints.size(); i++) {
                Point pixel = pixelPoints.get(i);
                if (pixel.y == topY) {
                    topPixels.add(pixel);
                } else if (pixel.y == bottomY) {
                    bottomPixels.add(pixel);
                } else if (pixel.y == midY) {
                    midPixels.add(pixel);
                }
            }
            if (topPixels.size() == 0 || bottomPixels.size() == 0) {
                result = false;
                return result;
            } else if (midPixels.size() == 1) {
                result = false;
                return result;
            } else {
                Point topPoint = topPixels.get(0);
                Point bottomPoint = bottomPixels.get(0);
                Mat tempMat = new Mat(new Size(width, height), digitMat.type());
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        tempMat.put(y, x, new double[]{255.0});
                    }
                }
                Imgproc.line(tempMat, topPoint, bottomPoint, new Scalar(0.0, 0.0, 0.0), 2);
                int[][] tempLabels = recognizer.detectMarkers(tempMat);
                List<Point> tempPixels = ImageUtils.growRegion(tempLabels, 0, new Rect(0, 0, (int) width, (int) height), (int) width, (int) height, 0);
                double matchCount1 = 0.0;
                for (int k = 0; k < pixelPoints.size(); k++) {
                    if (tempPixels.contains(pixelPoints.get(k))) {
                        matchCount1 += 1.0;
                    }
                }
                // With matchThreshold 0.2, which four of the six calls in this class pass, only a
                // fifth of the ink needs to lie on the top-to-bottom line.
                if (matchCount1 / (double) pixelPoints.size() < matchThreshold) {
                    result = false;
                    return result;
                }
                if (midPixels.size() == 0) {
                    result = false;
                    return result;
                }
                int midIndex = (midPixels.size() + 1) / 2 < midPixels.size() ? (midPixels.size() + 1) / 2 : midPixels.size() - 1;
                Point midPoint = midPixels.get(midIndex);
                tempMat = new Mat(new Size(width, height), digitMat.type());
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        tempMat.put(y, x, new double[]{255.0});
                    }
                }
                Imgproc.line(tempMat, topPoint, midPoint, new Scalar(0.0, 0.0, 0.0), 2);
                tempLabels = recognizer.detectMarkers(tempMat);
                tempPixels = ImageUtils.growRegion(tempLabels, 0, new Rect(0, 0, (int) width, (int) height), (int) width, (int) height, 0);
                List<Point> upperPixels = ImageUtils.growRegion(recognizer.detectMarkers(digitMat), 0, new Rect(0, 0, (int) width, (int) height / 2), (int) width, (int) height / 2, 0);
                double upperMatchCount = 0.0;
                for (int j = 0; j < tempPixels.size(); j++) {
                    if (upperPixels.contains(tempPixels.get(j))) {
                        upperMatchCount += 1.0;
                    }
                }
                if (upperMatchCount / upperPixels.size() < 0.5d) {
                    result = false;
                    return result;
                }
                tempMat = new Mat(new Size(width, height), digitMat.type());
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        tempMat.put(y, x, new double[]{255.0});
                    }
                }
                Imgproc.line(tempMat, midPoint, bottomPoint, new Scalar(0.0, 0.0, 0.0), 2);
                tempLabels = recognizer.detectMarkers(tempMat);
                tempPixels = ImageUtils.growRegion(tempLabels, 0, new Rect(0, 0, (int) width, (int) height), (int) width, (int) height, 0);
                List<Point> lowerPixels = ImageUtils.growRegion(recognizer.detectMarkers(digitMat), 0, new Rect(0, (int) ((double) height / 2.0), (int) width, (int) height), (int) width, (int) height / 2, 0);
                double lowerMatchCount = 0.0;
                for (int j = 0; j < tempPixels.size(); j++) {
                    if (lowerPixels.contains(tempPixels.get(j))) {
                        lowerMatchCount += 1.0;
                    }
                }
                if (lowerMatchCount / lowerPixels.size() < 0.5d) {
                    result = false;
                    return result;
                }
                double gapX1 = (double) midPoint.x - (double) topPoint.x;
                double gapX2 = (double) bottomPoint.x - (double) midPoint.x;
                if (gapX1 > 3.0d && gapX2 < -3.0d && Math.abs(gapX2) > gapX1 / 2.0d) {
                    result = false;
                    return result;
                }
            }
        }
        return result;
    }

    // 去除噪点行（去除异常行像素）
    private static Mat removeNoiseRows(Mat digitMat) {
        List<Point> pixelPoints = ImageUtils.growRegion(recognizer.detectMarkers(digitMat), 0, new Rect(0, 0, digitMat.width(), digitMat.height()), digitMat.width(), digitMat.height(), 0);
        Collections.sort(pixelPoints, new PointYDiffCompare());
        // Scans rows top to bottom, remembering the last row with ink; blank rows before the
        // current row mean the ink is split into vertical pieces. If the previous piece ended at
        // row index 9 or less, everything up to it is whitened. Otherwise, if more than 3 blank
        // rows precede the current row and the current row is 45 or lower, everything from it
        // downward is whitened.
        int prevRowIndex = 0;
        for (int y = 0; y < digitMat.height(); y++) {
            List<Point> numberPoints = new ArrayList<>();
            for (int j = 0; j < pixelPoints.size(); j++) {
                Point pixel = pixelPoints.get(j);
                if (pixel.y == (double) y) {
                    numberPoints.add(pixel);
                }
            }
            if (numberPoints.size() > 0) {
                // The check ignores a piece that ends on row 0, since 0 also means no ink has been
                // seen yet. Example: with ink on rows 3 to 6 and 12 to 40, at row 12 the gap is 6
                // and the previous piece ended at row 6, so rows 3 to 6 are cleared.
                if (y - prevRowIndex >= 2 && prevRowIndex != 0) {
                    if (prevRowIndex <= 9) {
                        for (int j = 0; j < pixelPoints.size(); j++) {
                            Point pixel = pixelPoints.get(j);
                            if (pixel.y <= (double) prevRowIndex) {
                                digitMat.put((int) pixel.y, (int) pixel.x, new double[]{255.0});
                            }
                        }
                    } else if (y - prevRowIndex > 3 && y >= 45) {
                        for (int j = 0; j < pixelPoints.size(); j++) {
                            Point pixel = pixelPoints.get(j);
                            if (pixel.y >= (double) y) {
                                digitMat.put((int) pixel.y, (int) pixel.x, new double[]{255.0});
                            }
                        }
                    }
                }
                prevRowIndex = y;
            }
        }
        return digitMat;
    }

    // 通过像素密度判断是否为空数字
    private static Mat rejectByDensity(Mat digitMat, int digitPos, List<Rect> slotRectList) {
        Mat result = digitMat;
        // The inner area leaves out 19 percent of the width and 15 percent of the height on each
        // side. A 30 by 50 crop gives offsets 5 and 7, and a 20 by 36 inner area from (5, 7) to
        // (25, 43).
        int offsetX = (int) ((double) digitMat.width() * 0.19);
        int offsetY = (int) ((double) digitMat.height() * 0.15);
        Mat innerMat = ImageUtils.cropToRect(digitMat, new Rect(new Point(offsetX, offsetY), new Point((double) digitMat.width() - (double) offsetX, (double) digitMat.height() - (double) offsetY)));
        List<Point> innerPixels = ImageUtils.growRegion(recognizer.detectMarkers(innerMat), 0, new Rect(0, 0, innerMat.width(), innerMat.height()), innerMat.width(), innerMat.height(), 0);
        List<Point> pixelPoints = ImageUtils.growRegion(recognizer.detectMarkers(digitMat), 0, new Rect(0, 0, digitMat.width(), digitMat.height()), digitMat.width(), digitMat.height(), 0);
        Collections.sort(innerPixels, new PointYDiffCompare());
        Collections.sort(pixelPoints, new PointYDiffCompare());
        List<Integer> gapPositions = new ArrayList<>();
        int gapCount = 0;
        // For every row, each gap wider than 1 between neighbouring inner points records that row
        // in gapPositions, and each gap after the first in the same row adds to gapCount. Inner
        // coordinates are compared against rows up to the full crop height, so rows past the inner
        // height simply find nothing.
        for (int y = 0; y < digitMat.height(); y++) {
            List<Point> rowPixels = new ArrayList<>();
            for (int j = 0; j < innerPixels.size(); j++) {
                Point pixel = innerPixels.get(j);
                if (y == pixel.y) {
                    rowPixels.add(pixel);
                }
            }
            if (rowPixels.size() > 0) {
                int gapRowCount = 0;
                for (int j = 0; j < rowPixels.size() - 1; j++) {
                    double gapX = rowPixels.get(j).x;
                    if (rowPixels.get(j + 1).x - gapX > 1.0) {
                        gapRowCount++;
                        double gapY = rowPixels.get(j + 1).y;
                        gapPositions.add((int) gapY);
                        if (gapRowCount > 1) {
                            gapCount++;
                        }
                    }
                }
            }
        }
        int gapCount1 = 0;
        // Counts inner rows whose ink is one unbroken run narrower than 5, such as points at x 10
        // to 13 (span 3, four points). If such rows exceed 28 percent of the inner height, the
        // crop is taken as a thin-stroke digit and returned unchanged.
        for (int y = 0; y < innerMat.height(); y++) {
            List<Point> rowPixels = new ArrayList<>();
            for (int j = 0; j < innerPixels.size(); j++) {
                Point pixel = innerPixels.get(j);
                if (y == pixel.y) {
                    rowPixels.add(pixel);
                }
            }
            if (rowPixels.size() > 0) {
                double gapX = rowPixels.get(rowPixels.size() - 1).x - rowPixels.get(0).x;
                if (gapX < 5.0d && gapX == rowPixels.size() - 1) {
                    gapCount1++;
                }
            }
        }
        if (gapCount1 > innerMat.height() * 0.28d) {
            return result;
        } else {
            // Each jump of more than one row between successive entries of gapPositions adds to
            // gapCount. Separate bands of split rows therefore count, as well as rows split more
            // than once.
            for (int j = 0; j < gapPositions.size() - 1; j++) {
                int gapY = gapPositions.get(j);
                if (gapPositions.get(j + 1) - gapY > 1) {
                    gapCount++;
                }
            }
            int innerArea = innerMat.width() * innerMat.height();
            double density = (double) innerPixels.size() / (double) innerArea;
            // Dense ink marks the slot as empty: at least 70 percent of the inner area, or at
            // least 60 percent with a gapCount above 1. For example, 460 points in 720 is 0.64,
            // which needs gapCount above 1. Only index 1 of three, with a first-slot candidate,
            // gets a drawn ring; every other case gets null.
            if (density >= 0.7d || (density >= 0.6d && gapCount > 1)) {
                if (slotRectList.size() == 3) {
                    if (digitPos == 2) {
                        return null;
                    } else if (digitPos == 1) {
                        if (slotRectList.get(0) == null) {
                            return null;
                        } else {
                            result = new Mat(new Size(28.0, 28.0), digitMat.type());
                            for (int y = 0; y < 28; y++) {
                                for (int x = 0; x < 28; x++) {
                                    result.put(y, x, new double[]{255.0});
                                }
                            }
                            Point center = new Point(14.0, 14.0);
                            Imgproc.circle(result, center, 8, new Scalar(0.0, 0.0, 0.0), 2);
                            return result;
                        }
                    } else if (digitPos == 0) {
                        return null;
                    }
                } else if (digitPos == 1) {
                    return null;
                } else if (digitPos == 0) {
                    return null;
                }
                return null;
            }
            // Not dense enough, so the same Mat comes back, which normalizeDigit detects by
            // reference.
            return result;
        }
    }

    // 去除标记区域边框
    private static Mat maskBorder(Mat markImage) {
        // Converts to one channel in place first, so the clone passed in changes.
        if (markImage.channels() != 1) {
            Imgproc.cvtColor(markImage, markImage, Imgproc.COLOR_BGR2GRAY, 1);
        }
        Mat markCopy = markImage.clone();
        Mat result = new Mat(markImage.size(), markImage.type());
        int height = result.rows();
        int width = result.cols();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Copies only the interior and paints the rest white: rows 5 to h - 9 and columns
                // 4 to w - 7. For a 60 by 100 region that keeps rows 5 to 51 and columns 4 to 93.
                if (y > 4 && y < height - 8 && x < width - 6 && x > 3) {
                    double[] pixel = markCopy.get(y, x);
                    result.put(y, x, pixel.clone());
                } else {
                    result.put(y, x, new double[]{255.0});
                }
            }
        }
        return result;
    }

    // 去除数字图像的边框
    private static Mat maskInnerBorder(Mat markImage) {
        if (markImage.channels() != 1) {
            Imgproc.cvtColor(markImage, markImage, Imgproc.COLOR_BGR2GRAY, 1);
        }
        Mat tempMat = markImage.clone();
        Mat result = new Mat(markImage.size(), markImage.type());
        int width = markImage.width();
        int height = markImage.height();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Keeps rows 10 to h - 10 and columns 3 to w - 3. For the 52-row slot crops made
                // in recognizeMarks, that is rows 10 to 42.
                if (y > 9 && y < height - 9 && x > 2 && x < width - 2) {
                    double[] pixel = tempMat.get(y, x);
                    result.put(y, x, pixel.clone());
                } else {
                    result.put(y, x, new double[]{255.0});
                }
            }
        }
        return result;
    }

    // 细化数字笔画，去除多余像素
    private static Mat thinStrokes(Mat digitImage) {
        // Binarizes in place, then rebuilds the image on a white canvas, keeping only ink pixels
        // with at least two of their four direct neighbours in ink. Line ends and lone pixels are
        // dropped, judged against the original ink list.
        ImageUtils.binarize(digitImage, digitImage, 20.0);
        Mat binaryMat = new Mat(digitImage.size(), digitImage.type());
        int[][] digitPixelLabels = recognizer.detectMarkers(digitImage);
        List<Point> digitPixels = ImageUtils.growRegion(digitPixelLabels, 0, new Rect(0, 0, digitImage.width(), digitImage.height()), digitImage.width(), digitImage.height(), 0);

        for (int i = 0; i < binaryMat.height(); i++) {
            for (int j = 0; j < binaryMat.width(); j++) {
                binaryMat.put(i, j, new double[]{255.0});
            }
        }

        for (int i = 0; i < digitPixels.size(); i++) {
            Point pixel = digitPixels.get(i);
            int neighborCount = 0;
            Point leftPixel = new Point(pixel.x - 1.0, pixel.y);
            Point rightPixel = new Point(pixel.x + 1.0, pixel.y);
            Point topPixel = new Point(pixel.x, pixel.y - 1.0);
            Point bottomPixel = new Point(pixel.x, pixel.y + 1.0);

            if (digitPixels.contains(leftPixel)) {
                neighborCount = 1;
            }
            if (digitPixels.contains(rightPixel)) {
                neighborCount++;
            }
            if (digitPixels.contains(bottomPixel)) {
                neighborCount++;
            }
            if (digitPixels.contains(topPixel)) {
                neighborCount++;
            }
            if (neighborCount < 2) {
                binaryMat.put((int) pixel.y, (int) pixel.x, new double[]{255.0});
            } else {
                double[] color = digitImage.get((int) pixel.y, (int) pixel.x).clone();
                binaryMat.put((int) pixel.y, (int) pixel.x, color);
            }
        }

        int borderCheckThickness;
        // Margin for the bottom trim: 2 pixels for images wider than 19, otherwise 1.
        if (binaryMat.width() > 19) {
            borderCheckThickness = 2;
        } else {
            borderCheckThickness = 1;
        }

        int[][] newLabels = recognizer.detectMarkers(binaryMat);
        List<Point> boundaryPixels = ImageUtils.growRegion(newLabels, 0, new Rect(0, 0, binaryMat.width(), binaryMat.height()), binaryMat.width(), binaryMat.height(), 0);
        PointXDiffCompare pointComparator = new PointXDiffCompare();
        // Rows with more than 2 points are gathered in rowPixelsList in PointXDiffCompare order.
        // Every point followed by a gap wider than 1 becomes an edge pixel, so edgePixels lists
        // the left ends of gaps row by row from the top.
        Collections.sort(boundaryPixels, pointComparator);

        List<Point> edgePixels = new ArrayList<>();
        List<List<Point>> rowPixelsList = new ArrayList<>();
        for (int y = 0; y < binaryMat.height(); y++) {
            List<Point> rowPixels = new ArrayList<>();
            for (int j = 0; j < boundaryPixels.size(); j++) {
                Point pixel = boundaryPixels.get(j);
                if (pixel.y == (double) y) {
                    rowPixels.add(pixel);
                }
            }
            if (rowPixels.size() > 2) {
                rowPixelsList.add(rowPixels);
                for (int j = 0; j < rowPixels.size() - 1; j++) {
                    if (rowPixels.get(j + 1).x - rowPixels.get(j).x > 1.0) {
                        edgePixels.add(rowPixels.get(j));
                    }
                }
            }
        }

        if (edgePixels.size() > 3) {
            double topEdgeY = edgePixels.get(0).y;
            double bottomEdgeY = edgePixels.get(edgePixels.size() - 1).y;
            // A top trim needs the first two gap rows to be adjacent and the first to lie in the
            // top quarter. A bottom trim needs the last two gap rows to be at most one row apart
            // and the last to lie in the bottom quarter. For height 28 the limits are rows 7 and
            // 21.
            boolean trimBottom = bottomEdgeY - edgePixels.get(edgePixels.size() - 2).y <= 1.0;
            boolean trimTop = edgePixels.get(1).y - topEdgeY == 1.0;
            trimTop &= topEdgeY <= (double) (binaryMat.height() / 2) * 0.5;
            trimBottom &= bottomEdgeY >= (double) (binaryMat.height() / 2) * 1.5;
            if (trimTop) {
                // The top trim is cancelled when any row above the first gap row is wider than
                // that row's span.
                int firstRowPixels = 0;
                for (int i = 0; i < rowPixelsList.size(); i++) {
                    List<Point> rowPixels = rowPixelsList.get(i);
                    if (rowPixels.get(0).y == topEdgeY) {
                        firstRowPixels = (int) (rowPixels.get(rowPixels.size() - 1).x - rowPixels.get(0).x);
                        break;
                    }
                }
                if (firstRowPixels != 0) {
                    for (int i = 0; i < rowPixelsList.size(); i++) {
                        List<Point> rowPixels = rowPixelsList.get(i);
                        if (rowPixels.get(0).y < topEdgeY) {
                            int rowPixelWidth = (int) (rowPixels.get(rowPixels.size() - 1).x - rowPixels.get(0).x);
                            if (rowPixelWidth > firstRowPixels) {
                                trimTop = false;
                                break;
                            }
                        }
                    }
                }
            }
            // The top trim whitens everything more than 2 rows above the first gap row, for
            // example rows 0 to 3 when that row is 6, and it needs that row to be below row 2. The
            // bottom trim likewise whitens rows beyond the last gap row plus the margin.
            if (topEdgeY > 2.0 && trimTop) {
                for (int j = 0; j < boundaryPixels.size(); j++) {
                    Point pixel = boundaryPixels.get(j);
                    if (pixel.y < topEdgeY - 2.0) {
                        binaryMat.put((int) pixel.y, (int) pixel.x, new double[]{255.0});
                    }
                }
            }
            if (binaryMat.height() - bottomEdgeY > borderCheckThickness && trimBottom) {
                for (int j = 0; j < boundaryPixels.size(); j++) {
                    Point pixel = boundaryPixels.get(j);
                    if (pixel.y > borderCheckThickness + bottomEdgeY) {
                        binaryMat.put((int) pixel.y, (int) pixel.x, new double[]{255.0});
                    }
                }
            }
        }

        // After the trims the image is cropped to its ink, so the ink must not be empty.
        Mat contentMat = ImageUtils.cropToRect(binaryMat, boundingRectOfPoints(ImageUtils.growRegion(recognizer.detectMarkers(binaryMat), 0, new Rect(0, 0, binaryMat.width(), binaryMat.height()), binaryMat.width(), binaryMat.height(), 0)));
        int[][] boundaryLabels = recognizer.detectMarkers(contentMat);
        List<Point> contentBoundaries = ImageUtils.growRegion(boundaryLabels, 0, new Rect(0, 0, contentMat.width(), contentMat.height()), contentMat.width(), contentMat.height(), 0);
        Collections.sort(contentBoundaries, new PointYDiffCompare());

        int boundaryThickness = 1;
        List<List<Point>> leftBoundaryRows = new ArrayList<>();
        List<List<Point>> rightBoundaryRows = new ArrayList<>();
        // Visits rows 1 to the height; row 0 is not visited. Rows with more than 4 points and
        // exactly one gap are split into a left run and a right run, and these two-run rows feed
        // the edge thinning below.
        for (int y = boundaryThickness; y < contentMat.height() + boundaryThickness; y++) {
            List<Point> boundaryRowPixels = new ArrayList<>();
            for (int j = 0; j < contentBoundaries.size(); j++) {
                Point pixel = contentBoundaries.get(j);
                if (pixel.y == (double) y) {
                    boundaryRowPixels.add(pixel);
                }
            }
            if (boundaryRowPixels.size() > 4) {
                List<Point> leftPixels = new ArrayList<>();
                List<Point> rightPixels = new ArrayList<>();
                int splitIndex = 0;
                int splitCount = 0;
                for (int j = 0; j < boundaryRowPixels.size() - 1; j++) {
                    if (boundaryRowPixels.get(j + 1).x - boundaryRowPixels.get(j).x > 1.0) {
                        splitCount++;
                        splitIndex = j;
                    }
                }
                if (splitCount == 1) {
                    for (int j = 0; j <= splitIndex; j++) {
                        leftPixels.add(boundaryRowPixels.get(j));
                    }
                    for (int j = splitIndex + 1; j < boundaryRowPixels.size(); j++) {
                        rightPixels.add(boundaryRowPixels.get(j));
                    }
                    leftBoundaryRows.add(leftPixels);
                    rightBoundaryRows.add(rightPixels);
                }
            }
        }

        List<Point> leftEdgeCenters = new ArrayList<>();
        List<Point> rightEdgeCenters = new ArrayList<>();
        // Both sides need more than 3 split rows. The middle point of each run 4 to 9 points wide
        // becomes that row's center; a run of 6 gives index 3.
        if (leftBoundaryRows.size() > 3 && rightBoundaryRows.size() > 3) {
            for (int i = 0; i < leftBoundaryRows.size(); i++) {
                List<Point> rowPixels = leftBoundaryRows.get(i);
                if (rowPixels.size() > 3 && rowPixels.size() < 10) {
                    leftEdgeCenters.add(rowPixels.get(rowPixels.size() / 2));
                }
            }
            if (leftEdgeCenters.size() > 4) {
                List<Integer> discontinuousIndices = new ArrayList<>();
                for (int i = 0; i < leftEdgeCenters.size() - 1; i++) {
                    // The left side treats a step of up to one row as continuous. The right side
                    // below requires a step of exactly one row, so equal y values break the right
                    // chain but not the left.
                    boolean isContinuous = leftEdgeCenters.get(i + 1).y - leftEdgeCenters.get(i).y <= 1.0;
                    if (!isContinuous) {
                        discontinuousIndices.add(i);
                    }
                }
                // Short pieces between breaks are dropped: the piece before the first break when
                // it has at most 3 centers, the piece after the last break when it has fewer than
                // 3, and inner pieces with fewer than 3. With one break, only the leading piece is
                // tested, because the first branch takes it. For example, centers on rows 5, 6 and
                // 10 to 20 break at index 1, so rows 5 and 6 are dropped.
                if (discontinuousIndices.size() > 0) {
                    List<Point> invalidPixels = new ArrayList<>();
                    int totalSize = leftEdgeCenters.size();
                    for (int i = 0; i < discontinuousIndices.size(); i++) {
                        if (i == 0) {
                            int breakIndex = discontinuousIndices.get(i);
                            if (breakIndex < 3) {
                                for (int j = 0; j < totalSize; j++) {
                                    if (j <= breakIndex) {
                                        invalidPixels.add(leftEdgeCenters.get(j));
                                    }
                                }
                            }
                        } else if (i == discontinuousIndices.size() - 1) {
                            int remainingSize = leftEdgeCenters.size() - discontinuousIndices.get(i) - 1;
                            if (remainingSize < 3) {
                                for (int j = 0; j < totalSize; j++) {
                                    if (j > discontinuousIndices.get(i)) {
                                        invalidPixels.add(leftEdgeCenters.get(j));
                                    }
                                }
                            }
                        } else {
                            int remainingSize = discontinuousIndices.get(i) - discontinuousIndices.get(i - 1);
                            if (remainingSize < 3) {
                                for (int j = 0; j < totalSize; j++) {
                                    if (j > discontinuousIndices.get(i - 1) && j <= discontinuousIndices.get(i)) {
                                        invalidPixels.add(leftEdgeCenters.get(j));
                                    }
                                }
                            }
                        }
                    }
                    if (invalidPixels.size() > 0) {
                        for (int i = 0; i < invalidPixels.size(); i++) {
                            Point invalidPixel = invalidPixels.get(i);
                            if (leftEdgeCenters.contains(invalidPixel)) {
                                leftEdgeCenters.remove(invalidPixel);
                            }
                        }
                    }
                }
                if (leftEdgeCenters.size() > 4) {
                    for (int i = 0; i < leftBoundaryRows.size(); i++) {
                        List<Point> rowPixels = leftBoundaryRows.get(i);
                        Point startPoint = rowPixels.get(0);
                        boolean isInCenterList = false;
                        for (int j = 0; j < leftEdgeCenters.size(); j++) {
                            Point centerPoint = leftEdgeCenters.get(j);
                            if (startPoint.y == centerPoint.y) {
                                isInCenterList = true;
                                break;
                            }
                        }
                        // In each run whose row still has a center, every point except the middle
                        // one is whitened, thinning the run to one pixel.
                        if (rowPixels.size() > 3 && rowPixels.size() < 10 && isInCenterList) {
                            for (int j = 0; j < rowPixels.size(); j++) {
                                Point pixel = rowPixels.get(j);
                                if (j != rowPixels.size() / 2) {
                                    contentMat.put((int) pixel.y, (int) pixel.x, new double[]{255.0});
                                }
                            }
                        }
                    }
                }
            } else {
                // Too few centers on the left, so nothing is redrawn for that side.
                leftEdgeCenters.clear();
            }

            for (int i = 0; i < rightBoundaryRows.size(); i++) {
                List<Point> rowPixels = rightBoundaryRows.get(i);
                if (rowPixels.size() > 3 && rowPixels.size() < 10) {
                    rightEdgeCenters.add(rowPixels.get(rowPixels.size() / 2));
                }
            }
            if (rightEdgeCenters.size() > 4) {
                List<Integer> discontinuousIndices = new ArrayList<>();
                for (int i = 0; i < rightEdgeCenters.size() - 1; i++) {
                    boolean isContinuous = rightEdgeCenters.get(i + 1).y - rightEdgeCenters.get(i).y == 1.0;
                    if (!isContinuous) {
                        discontinuousIndices.add(i);
                    }
                }
                if (discontinuousIndices.size() > 0) {
                    List<Point> invalidPixels = new ArrayList<>();
                    int totalSize = rightEdgeCenters.size();
                    for (int i = 0; i < discontinuousIndices.size(); i++) {
                        if (i == 0) {
                            int breakIndex = discontinuousIndices.get(i);
                            if (breakIndex < 3) {
                                for (int j = 0; j < totalSize; j++) {
                                    if (j <= breakIndex) {
                                        invalidPixels.add(rightEdgeCenters.get(j));
                                    }
                                }
                            }
                        } else if (i == discontinuousIndices.size() - 1) {
                            int remainingSize = rightEdgeCenters.size() - discontinuousIndices.get(i) - 1;
                            if (remainingSize < 3) {
                                for (int j = 0; j < totalSize; j++) {
                                    if (j > discontinuousIndices.get(i)) {
                                        invalidPixels.add(rightEdgeCenters.get(j));
                                    }
                                }
                            }
                        } else {
                            int remainingSize = discontinuousIndices.get(i) - discontinuousIndices.get(i - 1);
                            if (remainingSize < 3) {
                                for (int j = 0; j < totalSize; j++) {
                                    if (j > discontinuousIndices.get(i - 1) && j <= discontinuousIndices.get(i)) {
                                        invalidPixels.add(rightEdgeCenters.get(j));
                                    }
                                }
                            }
                        }
                    }
                    if (invalidPixels.size() > 0) {
                        for (int i = 0; i < invalidPixels.size(); i++) {
                            Point invalidPixel = invalidPixels.get(i);
                            if (rightEdgeCenters.contains(invalidPixel)) {
                                rightEdgeCenters.remove(invalidPixel);
                            }
                        }
                    }
                }
                if (rightEdgeCenters.size() > 4) {
                    for (int i = 0; i < rightBoundaryRows.size(); i++) {
                        List<Point> rowPixels = rightBoundaryRows.get(i);
                        Point startPoint = rowPixels.get(0);
                        boolean isInCenterList = false;
                        for (int j = 0; j < rightEdgeCenters.size(); j++) {
                            Point centerPoint = rightEdgeCenters.get(j);
                            if (startPoint.y == centerPoint.y) {
                                isInCenterList = true;
                                break;
                            }
                        }
                        if (rowPixels.size() > 3 && rowPixels.size() < 10 && isInCenterList) {
                            for (int j = 0; j < rowPixels.size(); j++) {
                                Point pixel = rowPixels.get(j);
                                if (j != rowPixels.size() / 2) {
                                    contentMat.put((int) pixel.y, (int) pixel.x, new double[]{255.0});
                                }
                            }
                        }
                    }
                }
            } else {
                rightEdgeCenters.clear();
            }

            // Each kept center is redrawn three pixels wide by inking its left and right
            // neighbours, plus two pixels chosen by the x step to the next center (held in yGap).
            // A step right inks lower-left and upper-right, a step left inks upper-left and
            // lower-right, and no step inks the pixels above and below.
            for (int i = 0; i < leftEdgeCenters.size(); i++) {
                Point edgePoint = leftEdgeCenters.get(i);
                Point leftPoint = new Point(edgePoint.x - 1.0, edgePoint.y);
                Point rightPoint = new Point(edgePoint.x + 1.0, edgePoint.y);
                contentMat.put((int) leftPoint.y, (int) leftPoint.x, new double[]{0.0});
                contentMat.put((int) rightPoint.y, (int) rightPoint.x, new double[]{0.0});
                if (i != leftEdgeCenters.size() - 1) {
                    double yGap = leftEdgeCenters.get(i + 1).x - edgePoint.x;
                    Point topPoint, bottomPoint;
                    if (yGap > 0.0) {
                        topPoint = new Point(edgePoint.x - 1.0, edgePoint.y + 1.0);
                        bottomPoint = new Point(edgePoint.x + 1.0, edgePoint.y - 1.0);
                    } else if (yGap < 0.0) {
                        topPoint = new Point(edgePoint.x - 1.0, edgePoint.y - 1.0);
                        bottomPoint = new Point(edgePoint.x + 1.0, edgePoint.y + 1.0);
                    } else {
                        topPoint = new Point(edgePoint.x, edgePoint.y + 1.0);
                        bottomPoint = new Point(edgePoint.x, edgePoint.y - 1.0);
                    }
                    contentMat.put((int) topPoint.y, (int) topPoint.x, new double[]{0.0});
                    contentMat.put((int) bottomPoint.y, (int) bottomPoint.x, new double[]{0.0});
                }
            }
            for (int i = 0; i < rightEdgeCenters.size(); i++) {
                Point edgePoint = rightEdgeCenters.get(i);
                Point leftPoint = new Point(edgePoint.x - 1.0, edgePoint.y);
                Point rightPoint = new Point(edgePoint.x + 1.0, edgePoint.y);
                contentMat.put((int) leftPoint.y, (int) leftPoint.x, new double[]{0.0});
                contentMat.put((int) rightPoint.y, (int) rightPoint.x, new double[]{0.0});
                if (i != rightEdgeCenters.size() - 1) {
                    double yGap = rightEdgeCenters.get(i + 1).x - edgePoint.x;
                    Point topPoint, bottomPoint;
                    if (yGap > 0.0) {
                        topPoint = new Point(edgePoint.x - 1.0, edgePoint.y + 1.0);
                        bottomPoint = new Point(edgePoint.x + 1.0, edgePoint.y - 1.0);
                    } else if (yGap < 0.0) {
                        topPoint = new Point(edgePoint.x - 1.0, edgePoint.y - 1.0);
                        bottomPoint = new Point(edgePoint.x + 1.0, edgePoint.y + 1.0);
                    } else {
                        topPoint = new Point(edgePoint.x, edgePoint.y + 1.0);
                        bottomPoint = new Point(edgePoint.x, edgePoint.y - 1.0);
                    }
                    contentMat.put((int) topPoint.y, (int) topPoint.x, new double[]{0.0});
                    contentMat.put((int) bottomPoint.y, (int) bottomPoint.x, new double[]{0.0});
                }
            }
        }
        return contentMat;
    }

    // 裁剪数字图像底部区域
    private static Mat cropBottom(Mat digitMat) {
        double endY = digitMat.height();
        // Tests the bottom 30 percent of the image as a straight stroke (non-strict, threshold
        // 0.2). If it is one, the last 3 rows are cut off: height 40 tests from row 28 and keeps
        // rows 0 to 36. Otherwise the image is returned as it is.
        Rect bottomRect = new Rect(0, (int) (0.7 * endY), digitMat.width(), (int) endY);
        Mat bottomMat = ImageUtils.cropToRect(digitMat, bottomRect);
        double wid = bottomMat.width();
        double hai = bottomMat.height();
        if (isDigitShapeWithThreshold(bottomMat, wid, hai, false, 0.2)) {
            Mat croped = ImageUtils.cropToRect(digitMat, new Rect(0, 0, digitMat.width(), (int) (endY - 3.0)));
            return croped;
        } else {
            return digitMat;
        }
    }

    // 检测左右断开的闭合笔画，必要时替换为标准圆圈图像
    private static Mat adjustSlant(Mat digitMat) {
        int width = digitMat.width();
        int height = digitMat.height();
        int[][] labels = recognizer.detectMarkers(digitMat);
        List<Point> pixelPoints = ImageUtils.growRegion(labels, 0, new Rect(0, 0, width, height), width, height, 0);
        Collections.sort(pixelPoints, new PointYDiffCompare());
        boolean needsAdjustment = false;
        List<Integer> rowPixelCounts = new ArrayList<>();
        List<Point> lineBreakPoints = new ArrayList<>();
        List<Integer> lineBreakRows = new ArrayList<>();
        List<Integer> gapLengths = new ArrayList<>();
        int lineBreakCount = 0;
        // For each row the ink count is stored, skipping empty rows, so rowPixelCounts is indexed
        // by ink rows, not image rows. The first gap wider than 1 records its left point, row and
        // width; later gaps in the same row are ignored.
        for (int i = 0; i < height; i++) {
            List<Point> rowPixels = new ArrayList<>();
            for (int j = 0; j < pixelPoints.size(); j++) {
                Point p = pixelPoints.get(j);
                if (p.y == i) {
                    rowPixels.add(p);
                }
            }
            if (rowPixels.size() != 0) {
                rowPixelCounts.add(rowPixels.size());
            }
            for (int j = 0; j < rowPixels.size() - 1; j++) {
                if (rowPixels.get(j + 1).x - rowPixels.get(j).x > 1.0) {
                    lineBreakCount++;
                    lineBreakPoints.add(rowPixels.get(j));
                    lineBreakRows.add(i);
                    gapLengths.add((int) (rowPixels.get(j + 1).x - rowPixels.get(j).x));
                    break;
                }
            }
        }
        // Only images with 5 to 17 split rows are examined. A count entry above 11 that meets the
        // index condition returns the image unchanged.
        if (lineBreakCount > 4 && lineBreakCount < 18) {
            int firstLineBreakRow = lineBreakRows.get(0);
            int sparseRowCount = 0;
            for (int i = 0; i < rowPixelCounts.size(); i++) {
                int pixelCount = rowPixelCounts.get(i);
                if (pixelCount < 4) {
                    sparseRowCount++;
                } else if (pixelCount > 11 && (i > firstLineBreakRow || i < height - 5)) {
                    return digitMat;
                }
            }
            // The ring test needs fewer than 5 entries under 4 points and a first split row other
            // than 0. The entry before the first split row must then hold more than the first gap
            // plus 2 points, and the fourth split's left point must lie left of where the first
            // gap ends. For example, a first gap with left x 4 and width 6 ends at 10, and a
            // fourth split at left x 5 passes. A lineBreakCount above 4 guarantees that the fourth
            // split exists.
            if (sparseRowCount < 5 && firstLineBreakRow != 0) {
                int prevRowPixelCount = rowPixelCounts.get(firstLineBreakRow - 1);
                int firstGap = gapLengths.get(0);
                int firstGapX = (int) (lineBreakPoints.get(0).x + firstGap);
                double gapCheckX = lineBreakPoints.get(3).x;
                if (prevRowPixelCount > firstGap + 2 && gapCheckX < firstGapX) {
                    needsAdjustment = true;
                }
            }
            if (needsAdjustment) {
                int lastLineBreakRow = lineBreakRows.get(lineBreakRows.size() - 1);
                // The split rows must straddle the middle: the first at or above row h/2, and the
                // last at or below it.
                if (lastLineBreakRow >= height / 2 && firstLineBreakRow <= height / 2) {
                    Mat colorMat = digitMat.clone();
                    Imgproc.cvtColor(colorMat, colorMat, 9, 3);
                    Point startPoint = lineBreakPoints.get(0);
                    Point endPoint = lineBreakPoints.get(lineBreakPoints.size() - 1);
                    Size lineSize = new Size(width, height);
                    Mat lineMat = new Mat(lineSize, digitMat.type());
                    for (int i = 0; i < height; i++) {
                        for (int j = 0; j < width; j++) {
                            lineMat.put(i, j, new double[]{255.0});
                        }
                    }
                    // A 3-pixel line is drawn through the first and last split points on a blank
                    // canvas, to test whether the splits line up.
                    Imgproc.line(lineMat, startPoint, endPoint, new Scalar(0.0, 0.0, 0.0), 3);
                    Imgproc.line(colorMat, startPoint, endPoint, new Scalar(0.0, 255.0, 0.0), 1);
                    int[][] tempLabels = recognizer.detectMarkers(lineMat);
                    List<Point> tempPoints = ImageUtils.growRegion(tempLabels, 0, new Rect(0, 0, width, height), width, height, 0);
                    int matchCount = 0;
                    for (int i = 0; i < lineBreakPoints.size(); i++) {
                        if (tempPoints.contains(lineBreakPoints.get(i))) {
                            matchCount++;
                        }
                    }
                    // More than 80% of the split points must lie on the drawn 3 px line.
                    if (matchCount * 1D / lineBreakPoints.size() > 0.8) {
                        // A jump of more than 3 rows between consecutive split rows cancels the
                        // change.
                        for (int i = 0; i < lineBreakRows.size() - 1; i++) {
                            if (lineBreakRows.get(i + 1) - lineBreakRows.get(i) > 3) {
                                needsAdjustment = false;
                                break;
                            }
                        }
                        if (needsAdjustment) {
                            // The replacement is a ring of radius 9 and thickness 2, centred on a
                            // white canvas padded toward 22 pixels each way; width 16, for
                            // example, is padded by 3 on each side. The canvas is then cropped to
                            // the ring's own box. removeStrokesEnabled is cleared so
                            // normalizeDigit does not run trimSideStrokes on the ring.
                            Mat adjustedMat = new Mat(new Size(width, height), digitMat.type());
                            for (int i = 0; i < height; i++) {
                                for (int j = 0; j < width; j++) {
                                    adjustedMat.put(i, j, new double[]{255.0});
                                }
                            }
                            if (width < 22) {
                                int borderSize = (22 - width) / 2;
                                Core.copyMakeBorder(adjustedMat, adjustedMat, 0, 0, borderSize, borderSize, 0, new Scalar(255.0, 255.0, 255.0));
                            }
                            if (height < 22) {
                                int borderSize = (22 - height) / 2;
                                Core.copyMakeBorder(adjustedMat, adjustedMat, borderSize, borderSize, 0, 0, 0, new Scalar(255.0, 255.0, 255.0));
                            }
                            Point center = new Point(adjustedMat.width() / 2, adjustedMat.height() / 2);
                            Imgproc.circle(adjustedMat, center, 9, new Scalar(0.0, 0.0, 0.0), 2);
                            labels = recognizer.detectMarkers(adjustedMat);
                            List<Point> digitPixels = ImageUtils.growRegion(labels, 0, new Rect(0, 0, adjustedMat.width(), adjustedMat.height()), adjustedMat.width(), adjustedMat.height(), 0);
                            Rect boundingRect = boundingRectOfPoints(digitPixels);
                            digitMat = ImageUtils.cropToRect(adjustedMat, boundingRect);
                            removeStrokesEnabled = false;
                        }
                        return digitMat;
                    }
                }
            }
        }
        return digitMat;
    }

    // 检测一侧开口的笔画，必要时替换为绘制的数字图像
    private static Mat trimSideStrokes(Mat digitMat) {
        int[][] labels = recognizer.detectMarkers(digitMat);
        int imageHeight = digitMat.height();
        int imageWidth = digitMat.width();
        List<Point> pixels = ImageUtils.growRegion(labels, 0, new Rect(0, 0, digitMat.width(), imageHeight), digitMat.width(), imageHeight);
        Collections.sort(pixels, new PointYDiffCompare());
        boolean isValid = true;
        List<Integer> gapSizes = new ArrayList<>();
        List<Integer> gapHeights = new ArrayList<>();
        List<Integer> rowCounts = new ArrayList<>();
        List<Point> leftPoints = new ArrayList<>();
        List<Point> rightPoints = new ArrayList<>();

        // rowCounts gets an entry for every image row, empty ones included, so it is indexed by
        // row number. Per row, gapHeights records the row once if any gap exceeds 1, and the
        // widest gap's left point, right point and width are stored, so gapHeights and gapSizes
        // stay the same length and aligned.
        for (int i = 0; i < imageHeight; i++) {
            List<Point> rowPixels = new ArrayList<>();
            for (int j = 0; j < pixels.size(); j++) {
                Point p = pixels.get(j);
                if (p.y == i) {
                    rowPixels.add(p);
                }
            }
            rowCounts.add(rowPixels.size());
            int maxGap = 0;
            int inGap = 0;
            int maxGapIndex = 0;
            for (int j = 0; j < rowPixels.size() - 1; j++) {
                int gap = (int) (rowPixels.get(j + 1).x - rowPixels.get(j).x);
                // A row with 12 or more points marks the image as not this shape. The check sits
                // inside the gap loop, so it runs for every row with at least two points.
                if (rowPixels.size() >= 12) {
                    isValid = false;
                    break;
                }
                if (gap > 1) {
                    if (inGap == 0) {
                        gapHeights.add(i);
                        inGap = 1;
                    }
                    if (gap > maxGap) {
                        maxGap = gap;
                        maxGapIndex = j;
                    }
                }
            }
            if (maxGap > 1) {
                leftPoints.add(rowPixels.get(maxGapIndex));
                rightPoints.add(rowPixels.get(maxGapIndex + 1));
                gapSizes.add(maxGap);
            }
        }
        int totalGapPixels = gapSizes.size();
        int topGapCount = 0;
        int bottomGapCount = 0;
        for (int i = 0; i < gapHeights.size(); i++) {
            int height = gapHeights.get(i);
            if (height < imageHeight / 2) {
                topGapCount++;
            } else {
                bottomGapCount++;
            }
        }
        // gapsAtTop is true when more split rows lie above the middle row than at or below it.
        boolean gapsAtTop = topGapCount > bottomGapCount;
        // The image is returned unchanged when a wide row was seen, when more than 40 percent of
        // the rows are split (more than 12 for height 30), or when fewer than 2 rows are split.
        if (!isValid || totalGapPixels > imageHeight * 0.4 || totalGapPixels < 2) {
            return digitMat;
        } else {
            // 选取要保留的gap区间
            List<Integer> selectedHeights;
            List<Integer> selectedSizes;
            List<Point> selectedLeftPoints;
            List<Point> selectedRightPoints;
            List<Integer> gapHeightBreakPoints = new ArrayList<>();
            // Breaks the split rows into runs of consecutive rows and selects one. With several
            // break points it takes the longest run between two of them, and the runs before the
            // first or after the last are not compared. With one break it takes the side after it
            // when that side is longer, and otherwise gapsAtTop chooses; with no break it takes
            // all rows. Rows 3, 4, 10, 11, 12, 13 break at index 2, and 4 rows against 2 selects
            // rows 10 to 13.
            for (int i = 0; i < gapHeights.size() - 1; i++) {
                if (gapHeights.get(i + 1) - gapHeights.get(i) != 1) {
                    gapHeightBreakPoints.add(i + 1);
                }
            }
            int startIndex = 0;
            int count = 0;
            if (gapHeightBreakPoints.size() > 1) {
                for (int i = 0; i < gapHeightBreakPoints.size() - 1; i++) {
                    if (gapHeightBreakPoints.get(i + 1) - gapHeightBreakPoints.get(i) > count) {
                        count = gapHeightBreakPoints.get(i + 1) - gapHeightBreakPoints.get(i);
                        startIndex = gapHeightBreakPoints.get(i);
                    }
                }
            } else if (gapHeightBreakPoints.size() == 1) {
                if (gapHeights.size() - gapHeightBreakPoints.get(0) > gapHeightBreakPoints.get(0)) {
                    startIndex = gapHeightBreakPoints.get(0);
                    count = gapHeights.size() - gapHeightBreakPoints.get(0);
                } else if (gapsAtTop) {
                    startIndex = 0;
                    count = gapHeightBreakPoints.get(0);
                } else {
                    startIndex = gapHeightBreakPoints.get(0);
                    count = gapHeights.size() - gapHeightBreakPoints.get(0);
                }
            } else {
                startIndex = 0;
                count = gapHeights.size();
            }
            selectedHeights = gapHeights.subList(startIndex, startIndex + count);
            selectedSizes = gapSizes.subList(startIndex, startIndex + count);
            selectedLeftPoints = leftPoints.subList(startIndex, startIndex + count);
            selectedRightPoints = rightPoints.subList(startIndex, startIndex + count);
            // 找到相邻两行间隙不再重叠的位置，未找到时为0
            int splitIndex = 0;
            // Within the chosen run, consecutive gaps should overlap horizontally. splitIndex is
            // the first pair that does not, scanning downward when gapsAtTop and upward otherwise;
            // it is 0 when every pair overlaps, and also when the very first pair fails.
            if (gapsAtTop) {
                for (int i = 0; i < selectedLeftPoints.size() - 1; i++) {
                    Point p1 = selectedLeftPoints.get(i);
                    Point p1next = selectedLeftPoints.get(i + 1);
                    Point p2 = selectedRightPoints.get(i);
                    Point p2next = selectedRightPoints.get(i + 1);
                    if (p1next.x >= p2.x || p2next.x <= p1.x) {
                        splitIndex = i;
                        break;
                    }
                }
            } else {
                for (int i = selectedLeftPoints.size() - 1; i > 0; i--) {
                    Point p1 = selectedLeftPoints.get(i);
                    Point p1next = selectedLeftPoints.get(i - 1);
                    Point p2 = selectedRightPoints.get(i);
                    Point p2next = selectedRightPoints.get(i - 1);
                    if (p1next.x >= p2.x || p2next.x <= p1.x) {
                        splitIndex = i;
                        break;
                    }
                }
            }
            // A non-zero splitIndex keeps the first splitIndex rows for a top opening, or the last
            // splitIndex rows for a bottom one.
            if (gapsAtTop) {
                if (splitIndex != 0) {
                    selectedHeights = selectedHeights.subList(0, splitIndex);
                    selectedSizes = selectedSizes.subList(0, splitIndex);
                }
            } else {
                if (splitIndex != 0) {
                    selectedHeights = selectedHeights.subList(selectedHeights.size() - splitIndex, selectedHeights.size());
                    selectedSizes = selectedSizes.subList(selectedSizes.size() - splitIndex, selectedSizes.size());
                }
            }
            // The band must span more than one row and stay in one half, with 4 rows of slack past
            // the middle. It either starts above h/2 and ends by h/2 + 4, or starts from h/2 - 4
            // and ends below h/2.
            int startGap = selectedHeights.get(0);
            int endGap = selectedHeights.get(selectedHeights.size() - 1);
            if (endGap != startGap) {
                if ((startGap < imageHeight / 2 && endGap <= imageHeight / 2 + 4) ||
                        (startGap >= imageHeight / 2 - 4 && endGap > imageHeight / 2)) {
                    // The rows just outside the band must be wider than the band's first and last
                    // gaps plus 2, so fuller rows close the opening at both ends.
                    // drawMarkerIfSparse then gets the selected gap sizes, with gapsAtTop as its
                    // isDigit choice.
                    if (startGap - 1 >= 0 && endGap + 1 < rowCounts.size()) {
                        int leftNeighborCount = rowCounts.get(startGap - 1);
                        int rightNeighborCount = rowCounts.get(endGap + 1);
                        int startGapSize = selectedSizes.get(0);
                        int endGapSize = selectedSizes.get(selectedSizes.size() - 1);
                        startGapSize += 2;
                        endGapSize += 2;
                        if (leftNeighborCount > startGapSize && rightNeighborCount > endGapSize) {
                            Mat resultMat = drawMarkerIfSparse(digitMat, imageHeight, imageWidth,
                                    pixels, gapsAtTop, selectedSizes, startGap, endGap);
                            if (resultMat != null) {
                                digitMat = resultMat;
                                return digitMat;
                            }
                        }
                    }
                }
            }
        }
        return digitMat;
    }

    // 裁剪数字图像的高度到合适范围
    private static Mat cropVertical(Mat digitMat) {
        double wid = digitMat.width();
        double hai = digitMat.height();
        // Tall narrow case, at least 30 high and 10 to 20 wide: the part below the top 7 rows is
        // cropped to its ink and tested as a straight stroke. If it is one, trimEnabled is cleared
        // and only the top width * 1.7 rows are kept, for example 23 rows for width 14.
        if (hai >= 30 && wid <= 20 && wid > 9) {
            Rect topRect = new Rect(new Point(0.0, 7.0), new Size(wid, hai));
            Mat topMat = ImageUtils.cropToRect(digitMat, topRect);
            int[][] labels = recognizer.detectMarkers(topMat);
            List<Point> markPixels = ImageUtils.growRegion(labels, 0, new Rect(0, 0, topMat.width(), topMat.height()), topMat.width(), topMat.height(), 0);
            Rect boundingRect = boundingRectOfPoints(markPixels);
            Mat croppedMat = ImageUtils.cropToRect(topMat, boundingRect);
            if (isDigitShape(croppedMat, croppedMat.width(), croppedMat.height(), false)) {
                trimEnabled = false;
                Rect rect1 = new Rect(new Point(0.0, 0.0), new Size(wid, wid * 1.7d));
                digitMat = ImageUtils.cropToRect(digitMat, rect1);
                return digitMat;
            }
        }
        // Counts every gap other than exactly 1 between neighbouring points in each row, as
        // ordered by PointYIntCompare, and stores each ink row's span.
        List<Point> pixels = ImageUtils.growRegion(recognizer.detectMarkers(digitMat), 0, new Rect(0, 0, (int) wid, (int) hai), (int) wid, (int) hai, 0);
        Collections.sort(pixels, new PointYIntCompare());
        int breakCount = 0;
        List<Integer> pixelWidths = new ArrayList<>();
        for (int y = 0; y < hai; y++) {
            List<Point> rowPixels = new ArrayList<>();
            for (int i = 0; i < pixels.size(); i++) {
                Point p = pixels.get(i);
                if (p.y == y) {
                    rowPixels.add(p);
                }
            }
            if (rowPixels.size() > 0) {
                int pixelWidth = (int) (rowPixels.get(rowPixels.size() - 1).x - rowPixels.get(0).x);
                pixelWidths.add(pixelWidth);
            }
            for (int i = 0; i < rowPixels.size() - 1; i++) {
                Point p = rowPixels.get(i);
                Point next = rowPixels.get(i + 1);
                double gap = next.x - p.x;
                if (gap != 1) {
                    breakCount++;
                }
            }
        }
        // With no breaks at all, every row is one solid run, and the image is returned unchanged.
        if (breakCount != 0) {
            int largePixelRows = 0;
            for (int i = 0; i < pixelWidths.size(); i++) {
                int pixelWidth = pixelWidths.get(i);
                if (pixelWidth > 6) {
                    largePixelRows++;
                }
            }
            // With at least 5 rows spanning more than 6 pixels, the lower part is cropped, from
            // h/2 - 3 when wider than 22 or from h/2 + 1 otherwise, and tested as a straight
            // stroke at 0.4. If it is straight, cropByHeight keeps the top part. Otherwise the
            // upper part, down to h/2 + 4 or h/2 + 2, is tested, and if it is straight
            // cropByHeight keeps the bottom part. Either success clears trimEnabled.
            if (largePixelRows >= 5) {
                Rect bottomRect;
                if (wid > 22) {
                    bottomRect = new Rect(new Point(0.0, hai / 2 - 3.0), new Size(wid, hai));
                } else {
                    bottomRect = new Rect(new Point(0.0, hai / 2 + 1.0), new Size(wid, hai));
                }
                Mat bottomMat = ImageUtils.cropToRect(digitMat, bottomRect);
                int[][] labels = recognizer.detectMarkers(bottomMat);
                List<Point> bottomPixels = ImageUtils.growRegion(labels, 0, new Rect(0, 0, bottomMat.width(), bottomMat.height()), bottomMat.width(), bottomMat.height(), 0);
                Rect bottomBoundingRect = boundingRectOfPoints(bottomPixels);
                Mat croppedBottomMat = ImageUtils.cropToRect(bottomMat, bottomBoundingRect);
                if (isDigitShapeWithThreshold(croppedBottomMat, croppedBottomMat.width(), croppedBottomMat.height(), false, 0.4)) {
                    trimEnabled = false;
                    digitMat = cropByHeight(digitMat, 2);
                } else {
                    Rect topRect;
                    if (wid > 22) {
                        topRect = new Rect(new Point(0.0, 0.0), new Size(wid, hai / 2 + 4.0));
                    } else {
                        topRect = new Rect(new Point(0.0, 0.0), new Size(wid, hai / 2 + 2.0));
                    }
                    Mat topMat = ImageUtils.cropToRect(digitMat, topRect);
                    labels = recognizer.detectMarkers(topMat);
                    List<Point> topPixels = ImageUtils.growRegion(labels, 0, new Rect(0, 0, topMat.width(), topMat.height()), topMat.width(), topMat.height(), 0);
                    Rect topBoundingRect = boundingRectOfPoints(topPixels);
                    Mat croppedTopMat = ImageUtils.cropToRect(topMat, topBoundingRect);
                    if (isDigitShapeWithThreshold(croppedTopMat, croppedTopMat.width(), croppedTopMat.height(), false, 0.4)) {
                        trimEnabled = false;
                        digitMat = cropByHeight(digitMat, 1);
                    }
                }
            }
        }
        return digitMat;
    }
}
