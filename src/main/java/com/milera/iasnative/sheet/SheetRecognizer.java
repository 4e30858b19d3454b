/*
 * Reads marks on a scanned answer sheet with OpenCV: bubbles in choice blocks, student ID grids,
 * option rows, score boxes and subjective crops. recognizeChoice binarizes a block, finds its
 * timing marks with findBlockCenters and shifts them to the first bubble row. It then hands them
 * to a horizontal, vertical or mixed walker, which samples each bubble, steps its tracked centre
 * row by row and lets recognizeGroupItem or recognizeSingleItem pick each answer, sometimes with a
 * second pass on a crop of sourceImage. Shared fields are overwritten per call, so calls on one
 * instance depend on order. recognizeTopic adds per-item option rows, asynchronous crop saving and
 * score-box tasks.
 */
package com.milera.iasnative.sheet;

import cn.app.thread.TaskPool;
import com.milera.iasnative.AppConfig;
import com.milera.iasnative.counting.Measurer;
import com.milera.iasnative.entity.CallableAnsyTask;
import com.milera.iasnative.entity.Choice;
import com.milera.iasnative.entity.ChoiceResult;
import com.milera.iasnative.entity.Exam;
import com.milera.iasnative.entity.Exercise;
import com.milera.iasnative.entity.Item;
import com.milera.iasnative.entity.ItemNumber;
import com.milera.iasnative.entity.Mark;
import com.milera.iasnative.entity.Option;
import com.milera.iasnative.entity.StudentIDInfo;
import com.milera.iasnative.entity.Topic;
import com.milera.iasnative.vision.ImageProcessor;
import com.milera.iasnative.util.CodeHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class SheetRecognizer {

    /**
     * Serves two roles: detectMarkers turns a thresholded single-channel Mat into the int[][] grid
     * scanned everywhere below, where a cell value of 0 is counted as a dark pixel, and it is
     * handed to DigitExtractor.recognizeMarks for score boxes.
     */
    final ImageProcessor binarizer;
    /**
     * 主观题图片地址前缀
     */
    private String imagePrefix = null;
    /**
     * When null, recognizeTopic saves subjective crops under AppConfig.tempDir instead;
     * setSaveDirectory fills it with a path ending in a separator, because file names are appended
     * to it by plain string concatenation.
     */
    private String saveDirectory = null;
    public long elapsedMillis;
    /**
     * Read only in recognizeItem, on the branch that turns score-box images into numbers instead
     * of collecting them as encoded images.
     */
    private final Measurer digitRecognizer;
    /**
     * Debug canvas for the circles and rectangles drawn during recognition. Every binarizeRegion
     * call replaces it with the region it just binarized, converted to four channels, and
     * recognizeOptionsByContour replaces it with its binary Mat, so drawn coordinates are relative
     * to the most recent binarized region.
     */
    public Mat drawMat;
    public static Scalar redColor = new Scalar(255, 0, 0);
    public static Scalar greenColor = new Scalar(0, 255, 0);
    /**
     * Runs SaveImageTask for subjective-answer crops in recognizeTopic; the method neither waits
     * for nor checks these saves.
     */
    private ExecutorService executor;
    /**
     * Synchronized because score-box tasks started from recognizeTopic can append to it
     * concurrently from pool threads.
     */
    public List<ItemNumber> itemNumbers = Collections.synchronizedList(new ArrayList<>());
    public static int totalScore = 0;
    /**
     * The full sheet image stored by recognizeChoice; the second passes crop it again, adding
     * choice.rect's origin to their region-relative coordinates.
     */
    private Mat sourceImage;
    private Choice currentChoice;
    /**
     * Only ever set to true in this class, by the second passes and recognizeOptionRow when the
     * inner strip of a bubble holds too few dark pixels, so it reports whether any such bubble was
     * seen since it was last reset elsewhere.
     */
    public boolean hasReflection = false;
    /**
     * Options per question, computed as optionCount / itemCount by the horizontal and vertical
     * walkers and read by secondPassMixItem to size its scan; for example 20 bubbles across 5
     * questions gives 4.
     */
    int optionsPerItem; //实际选项数

    public SheetRecognizer(ImageProcessor imageProcessor,
            Measurer digitRecognizer, ExecutorService executor) {
        this.binarizer = imageProcessor;
        this.digitRecognizer = digitRecognizer;
        this.executor = executor;
    }

    /**
     * 组合题
     *
     * @param whiteTrimmedPoints 二值化图
     * @param choice Choice
     * @param choiceCenters 选项中心点位置
     * @param binarizedMat2 2值化图片
     * @param mat 选项区域图像
     * @return List<ExerciseAnswer>
     */
    private List<Exam.ExerciseAnswer> recognizeMixChoice(int whiteTrimmedPoints[][],
            Choice choice, Point choiceCenters[], int binarizedMat2[][], Mat mat) {
        // Walks mixed-layout blocks: each item names its own column and row, so every item is
        // sampled from its start column in choiceCenters, its answer is decided as soon as all its
        // options are sampled, and gap columns are predicted when a group ends. choiceCenters is
        // updated in place as rows advance.
        System.out.println(".............recognizeMixChoiceItem..................");
        // Horizontal and vertical pitch between neighbouring bubbles; with optionHSpace 6 and
        // optionWidth 14, addX is 20.
        double addX = choice.optionHSpace + choice.optionWidth;
        int addY = choice.optionVSpace + choice.optionHeight;
        List<Exercise> exerciseList = choice.exercise;
        List<Exam.ItemAnswer> itemAnswers;
        int size = exerciseList.size();
        System.out.println("size=" + size);
        List<Item> curItems;
        itemAnswers = new ArrayList<>();
        List<Exam.ExerciseAnswer> exerciseAnswers = new ArrayList<>();
        // items holds every answer object in sheet order, while choiceItems and mixItem receive
        // only items of type 1, 6 or 7; the same index i is used in all of them below, so they
        // line up only when every item is one of those types.
        List<Exam.ItemAnswer> items = new ArrayList<>();
        List<Item> choiceItems = new ArrayList<>();  //选择题/多选题 题目集合
        List<Item> mixItem = new ArrayList<>();
        Exam.ExerciseAnswer exerciseAnswer;
        for (int i = 0; i < size; i++) {
            Exercise exercise = exerciseList.get(i);
            curItems = exercise.item;
            exerciseAnswer = new Exam.ExerciseAnswer(exercise.id, exercise.type, exercise.num, exercise.itemCount);
            int itemSize = curItems.size();
            for (int j = 0; j < itemSize; j++) {
                Exam.ItemAnswer itemAnswer = new Exam.ItemAnswer();
                Item item = curItems.get(j);
                int type = item.type;
                if (type == 1 || type == 6 || type == 7) {
                    choiceItems.add(item);
                    mixItem.add(item);
                }
                // Each item must carry option IDs because selected bubble indices are translated
                // through optionsIDs; an item without any aborts the whole block with a
                // RuntimeException.
                if (item.optionsIDs.size() > 0) {
                    itemAnswer.optionsIDs = item.optionsIDs;
                    itemAnswer.num = item.num;
                    itemAnswer.exerciseItemID = item.id;
                    itemAnswer.type = item.type;
                    itemAnswer.optionsnum = item.optionsnum;
                    items.add(itemAnswer);
                    exerciseAnswer.items.add(itemAnswer);
                } else {
                    throw new RuntimeException();
                }
            }
            exerciseAnswers.add(exerciseAnswer);
        }
        Option[] options;

        Point resultPoint;
        int j;

        // Row of the last item; gap columns are only predicted for items above it. An empty
        // mixItem throws here before any sampling.
        int lastRow = mixItem.get(mixItem.size() - 1).row;
        for (int i = 0; i < mixItem.size(); i++) {   //mixItem本身排的一行的

            Item item = mixItem.get(i);
            int col = item.col;
            int row = item.row;

            options = new Option[item.optionsnum];
            double preYPixel;

            Point rectCenters[] = new Point[item.optionsnum];  //识别抠块的点
            Point tempPoint;
            int start;
            // col is treated as 1-based, so column 3 starts at choiceCenters[2]; a col of 0 or
            // less is clamped to the first centre.
            if ((col - 1) >= 0) {
                start = col - 1;
            } else {
                start = 0;
            }
            // Baseline y of the item's first option; later options that drift more than 5 px from
            // it are rebuilt from the previous option's x plus addX on this baseline.
            preYPixel = choiceCenters[start].clone().y;

            j = 0;
            for (int k = start; k < item.optionsnum + start; k++) {
                tempPoint = choiceCenters[k].clone();
                resultPoint = tempPoint.clone();

                // At k == start the difference is 0 because the baseline came from this same
                // centre, so choiceCenters[k - 1] is only read from the second option on. Example:
                // baseline 200, estimate y 207, previous x 80, addX 20 gives (100, 200).
                if (Math.abs(tempPoint.y - preYPixel) > 5) {
                    tempPoint = new Point(choiceCenters[k - 1].x + addX, preYPixel);
                    System.out.println("手动计算");
                }
                Imgproc.circle(drawMat, tempPoint, 1, greenColor, 1);  // 修正的抠块点
                double preX = tempPoint.x;
                double preY = tempPoint.y;
                double startX = tempPoint.x;
                double startY = tempPoint.y;

                // The sampling window is 0.6 by 0.8 of the option height, centred on the estimate;
                // with optionHeight 20 it is 12 by 16 px, so the top-left corner sits 6 px left
                // and 8 px above the centre.
                Size smallCircleSize = new Size(choice.optionHeight * 0.6,
                        choice.optionHeight * 0.8);
                tempPoint.x -= smallCircleSize.width / 2;
                tempPoint.y -= smallCircleSize.height / 2;
                Rect rect = new Rect(tempPoint, smallCircleSize);
                // The size of the returned point list is used as the option's dark-pixel count,
                // and the points' mean becomes the corrected centre.
                List<Point> points = ImageUtils.growRegion(whiteTrimmedPoints, 0,
                        rect, choice.optionWidth + 4,
                        choice.optionHeight + 4, 1);
                Imgproc.rectangle(drawMat, rect.tl(), rect.br(), new Scalar(0, 255, 0), 1);

                Point findPoint = new Point(startX - choice.optionWidth / 2,
                        startY - choice.optionHeight / 2);
                Rect rect2 = new Rect(findPoint, new Size(choice.optionWidth,
                        choice.optionHeight));
                ImageUtils.growRegionInRange(binarizedMat2, 0, 255, rect2, choice.optionWidth,
                        choice.optionHeight, 0);

                // The Option keeps the uncorrected centre, so ChoiceResult compares fills at the
                // estimated positions.
                options[j] = new Option(points.size(), rect, new Point(startX, startY));

                int addYPixel = addY;
                // With no dark points the clone of the estimate is kept as the result; otherwise
                // the mean of the dark points replaces it, and both this item's rectCenters and
                // the shared choiceCenters receive it.
                if (points.size() > 0) {
                    resultPoint = ImageUtils.meanPoint(points);
                }
                rectCenters[j] = resultPoint;
                choiceCenters[k] = resultPoint;

                // The correction is limited to 1 px per axis per row so a smudge cannot pull the
                // track away, then the centre steps down one pitch. Example: estimate (100, 200),
                // mean (104, 199.5), addY 26: x becomes 101, y stays 199.5, next estimate (101,
                // 225.5). A zero coordinate is treated as no result and the estimate itself steps
                // down.
                if (choiceCenters[k].x != 0 && choiceCenters[k].y != 0) {
                    if (Math.abs(choiceCenters[k].x - startX) >= 2) {
                        if (choiceCenters[k].x < startX) {
                            choiceCenters[k].x = startX - 1;
                        } else {
                            choiceCenters[k].x = startX + 1;
                        }
                    }
                    if (Math.abs(choiceCenters[k].y - startY) >= 2) {
                        if (choiceCenters[k].y < startY) {
                            choiceCenters[k].y = startY - 1;
                        } else {
                            choiceCenters[k].y = startY + 1;
                        }
                    }
                    choiceCenters[k] = new Point(choiceCenters[k].x,
                            choiceCenters[k].y + addYPixel);
                } else {
                    choiceCenters[k] = new Point(startX,
                            startY + addYPixel);
                }
                j++;
                // 一组排满时加上组间距, 并推算下一排选项的位置
                if (i > 0 && (i + 1) % choice.groupItemCount == 0) {
                    // The extra step is groupVSpace minus optionVSpace because one option pitch
                    // was already added above; with groupItemCount 5 this happens after items 4,
                    // 9, 14 and so on.
                    choiceCenters[k] = new Point(choiceCenters[k].x,
                            choiceCenters[k].y + (choice.groupVSpace - choice.optionVSpace));
                    // When the group ends on this item's last option, the columns between it and
                    // the next item's start column get predicted positions. If the next item
                    // starts in an earlier column, the bound becomes length + 1 so prediction runs
                    // to the last column.
                    if (item.row < lastRow && k == start + item.optionsnum - 1
                            && k != choiceCenters.length - 1) {
                        int nextOptionStart = mixItem.get(i + 1).col;
                        if (nextOptionStart < k) {
                            nextOptionStart = choiceCenters.length + 1;
                        }
                        for (int f = k + 1; f < nextOptionStart - 1; f++) {
                            if (f == k + 1) {
                                // For the first gap column the measured spacing x is used when it
                                // differs from addX by more than 3 px, otherwise addX. Each
                                // prediction averages a point extrapolated along the current row
                                // with one projected from this item's last sampled centre, down by
                                // optionHeight plus groupVSpace.
                                double x = choiceCenters[f].x - choiceCenters[f - 1].x;
                                if (Math.abs(x - addX) > 3) {
                                    double nextX = rectCenters[rectCenters.length - 1].x
                                            + (f - k) * x;
                                    double nextY = rectCenters[rectCenters.length - 1].y
                                            + choice.optionHeight + choice.groupVSpace;
                                    double curY = choiceCenters[k].y;
                                    double curX = x * (f - k) + choiceCenters[k].x;
                                    choiceCenters[f] = new Point(
                                            (curX + nextX) / 2D,
                                            (nextY + curY) / 2D
                                    );
                                } else {
                                    double nextX = x * (f - k) + rectCenters[rectCenters.length - 1].x;
                                    double nextY = rectCenters[rectCenters.length - 1].y
                                            + choice.optionHeight + choice.groupVSpace;
                                    double curY = choiceCenters[k].y;
                                    double curX = choiceCenters[k].x + (f - k) * addX;
                                    choiceCenters[f] = new Point(
                                            (nextX + curX) / 2D,
                                            (nextY + curY) / 2D
                                    );
                                }
                            } else {
                                // Later gap columns follow the previous prediction at one
                                // horizontal pitch on the same y.
                                choiceCenters[f] = new Point(choiceCenters[f - 1].x + addX,
                                        choiceCenters[f - 1].y);
                            }
                        }
                    }
                }
                // All options of this item are sampled, so its answer is decided now; i indexes
                // both items and choiceItems.
                if (j == item.optionsnum) {
                    recognizeSingleItem(choice, options, item.optionsnum, items,
                            choiceItems, i, rectCenters);
                }
            }
        }
        // The answers were written into the ItemAnswer objects that exerciseAnswers already holds,
        // so the returned list carries the results.
        return exerciseAnswers;
    }

    /**
     * 用原始图片重新二值化后对该题二次识别
     *
     * @param choice Choice
     * @param startItemIndex 本题第一个选项的下标
     * @param itemIndex 题序号
     * @param rectCenters 选项坐标
     * @param itemAnswer Exam.ItemAnswer
     * @param item Item
     * @param unclearCount 未识别出的count
     * @param options 第一次识别出的结果,先不覆盖之前的
     */
    private void secondPassMixItem(Choice choice, int startItemIndex, int itemIndex, Point[] rectCenters,
            Exam.ItemAnswer itemAnswer, Item item, int unclearCount, Option[] options) {
        // Re-reads one item from sourceImage: crops a box around its options, rebinarizes it with
        // settings chosen by unclearCount, samples every option again and replaces the answer only
        // if the new pass selects something.
        System.out.println("第" + itemAnswer.num + "题二次识别");
        // The span uses the optionsPerItem field, so rectCenters must hold that many entries
        // starting at startItemIndex.
        int endIndex;
        //扫描终点
        endIndex = optionsPerItem + startItemIndex - 1;
        //扫描起点
        Point startPoint = rectCenters[startItemIndex].clone();
        Point endPoint = rectCenters[endIndex].clone();

        // Box with margins, in choice-region coordinates. Example: first centre (50, 40), last
        // (110, 40), option 14 by 20: startX 37, endX 117, startY 22, endY 50; the crop below is
        // 86 by 36 px after the extra 6 and 8.
        double startX = startPoint.x - choice.optionWidth / 2 - 6;
        double endX = endPoint.x + choice.optionWidth / 2;
        double startY = startPoint.y - choice.optionHeight / 2 - 8;
        double endY = endPoint.y + choice.optionHeight / 2;

        // Adding choice.rect's origin turns region-relative positions into sheet coordinates,
        // since sourceImage is the whole sheet.
        Rect itemRect = new Rect((int) (choice.rect.x + startX),
                (int) (choice.rect.y + startY), (int) (endX - startX) + 6, (int) (endY - startY) + 8);
        int[][] binarizedMat2 = null;
        // unclearCount 1 uses blur 3 with threshold constant 9, unclearCount 2 uses blur 2 with
        // constant 17; callers pass only these two values, which keeps binarizedMat2 from staying
        // null.
        if (unclearCount == 1) {
            binarizedMat2 = binarizeRegion(sourceImage, itemRect, 3, 35, 150, 9, false);
        } else if (unclearCount == 2) {
            binarizedMat2 = binarizeRegion(sourceImage, itemRect, 2, 35, 150, 17, false);
        }
        // Fresh Option objects are built so the first-pass options passed in stay untouched.
        Option[] itemOptions = new Option[optionsPerItem];
        for (int k = 0; k < optionsPerItem; k++) {
            Point tempPoint = rectCenters[startItemIndex + k].clone();
            // Subtracting the box origin gives positions inside the cropped grid that
            // binarizeRegion returned.
            double relativeY = tempPoint.y - startY;
            double relativeX = tempPoint.x - startX;
            Point resultPoint = new Point(relativeX, relativeY);  //相对于题目区域的位置
            Imgproc.circle(drawMat, resultPoint, 1, greenColor, 1);  //修改的
            // This pass uses a taller window, a full option height instead of 0.8 of it.
            Size smallCircleSize = new Size(choice.optionHeight * 0.6,
                    choice.optionHeight * 1.0);
            resultPoint.x -= smallCircleSize.width / 2;
            resultPoint.y -= smallCircleSize.height / 2;
            // The fourth option's window loses one pixel of width on its right side; its left edge
            // was already placed from the full width.
            if (k == 3) {
                smallCircleSize.width -= 1;
            }
            Rect rect = new Rect(resultPoint, smallCircleSize);
            Imgproc.rectangle(drawMat, rect.tl(), rect.br(), greenColor, 1);
            List<Point> points = ImageUtils.growRegion(binarizedMat2, 0, rect,
                    choice.optionWidth + 4, choice.optionHeight + 4, 1);
            Imgproc.rectangle(drawMat, rect.tl(), rect.br(), greenColor, 1);
            Option oldOptions = options[k];
            itemOptions[k] = new Option(points.size(), rect, new Point(relativeX, relativeY));

            // Below 55 % dark the bubble may be reflecting light, so a narrow central strip of 0.3
            // width by 0.8 height is sampled and its non-dark pixels are added to the fill.
            // Example: option 20 by 20 gives a 6 by 16 strip of 96 px; 30 dark points add 66.
            if (points.size() < rect.area() * 0.55) {  //黑点数变少, 可能反光
                double newOptionHeight = 0.8 * choice.optionHeight;
                double newOptionWidth = 0.3 * choice.optionWidth;
                Size newRectSize = new Size(newOptionWidth, newOptionHeight);  //缩小
                resultPoint.x += (smallCircleSize.width - newOptionWidth) / 2;
                Rect rect2 = new Rect(resultPoint, newRectSize);
                Imgproc.rectangle(drawMat, rect2.tl(), rect2.br(), greenColor, 1);
                points = ImageUtils.growRegion(binarizedMat2, 0,
                        rect2, (int) (newOptionWidth),
                        (int) (newOptionHeight), 0);
                itemOptions[k].area += (int) (newOptionWidth * newOptionHeight) - points.size();

                // Under 35 % dark inside the strip the option is flagged as reflective and the
                // instance-wide hasReflection is raised.
                if (points.size() < rect2.area() * 0.35) {
                    itemOptions[k].isReflect = true;
                    hasReflection = true;
                    System.out.println("黑点数很少,可能反光了" + points.size() / rect2.area());
                }
            }
        }
        // Type 6 items are decided with getMultipleIndex, every other type with
        // getSingleChoiceResult.
        ChoiceResult itemResult = new ChoiceResult(choice.optionWidth, choice.optionHeight);
        itemResult.id = itemIndex + 1;
        itemResult.options = itemOptions;
        itemResult.num = itemAnswer.num;

        List<Integer> selectIndex;
        if (item.type == 6) {   //多选
            selectIndex = itemResult.getMultipleIndex();
        } else {
            selectIndex = itemResult.getSingleChoiceResult();
        }
        // An empty second result keeps the first-pass answer; selections whose index falls beyond
        // optionsIDs are dropped.
        if (selectIndex.size() != 0) {
            itemAnswer.option.clear();
            for (int i = 0; i < selectIndex.size(); i++) {
                int index = selectIndex.get(i);
                if (index < itemAnswer.optionsIDs.size()) {
                    itemAnswer.option.add(itemAnswer.optionsIDs.get(index));
                }
            }
            System.out.println("第二次识别成功");
        } else {
            System.out.println("..............................第二次识别失败");
        }
    }

    /**
     * 用原始图片重新二值化后对该题二次识别
     *
     * @param choice Choice
     * @param itemIndex 第几Item
     * @param rectCenters 选项坐标
     * @param itemAnswer Exam.ItemAnswer
     * @param item Item
     * @param unclearCount 未识别出的count
     * @param options 第一次识别出的结果,先不覆盖之前的
     */
    private void secondPassItem(Choice choice, int itemIndex, Point[] rectCenters,
            Exam.ItemAnswer itemAnswer, Item item, int unclearCount, Option[] options) {
        // Same re-read as secondPassMixItem, but the box spans every entry of rectCenters, which
        // here holds exactly this item's option centres.
        System.out.println("第" + itemAnswer.num + "题二次识别");
        int endIndex;
        //扫描终点 rectCenters.length - 1
        endIndex = rectCenters.length - 1;
        //扫描起点 0
        Point startPoint = rectCenters[0].clone();
        Point endPoint = rectCenters[endIndex].clone();

        double startX = startPoint.x - choice.optionWidth / 2 - 6;
        double endX = endPoint.x + choice.optionWidth / 2;
        double startY = startPoint.y - choice.optionHeight / 2 - 8;
        double endY = endPoint.y + choice.optionHeight / 2;

        // The crop covers the first to last option with 6 px extra on the left and 8 px above,
        // shifted into sheet coordinates by choice.rect.
        Rect itemRect = new Rect((int) (choice.rect.x + startX),
                (int) (choice.rect.y + startY), (int) (endX - startX) + 6, (int) (endY - startY) + 8);

        // Binarization settings follow unclearCount as in secondPassMixItem: 1 uses blur 3 and
        // constant 9, 2 uses blur 2 and constant 17.
        int[][] binarizedMat2 = null;
        if (unclearCount == 1) {
            binarizedMat2 = binarizeRegion(sourceImage, itemRect, 3, 35, 150, 9, false);
        } else if (unclearCount == 2) {
            binarizedMat2 = binarizeRegion(sourceImage, itemRect, 2, 35, 150, 17, false);
        }

        // Sized by rectCenters so each option of the item gets one new Option.
        Option[] itemOptions = new Option[rectCenters.length];
        for (int k = 0; k < rectCenters.length; k++) {
            Point tempPoint = rectCenters[0 + k].clone();

            double relativeY = tempPoint.y - startY;
            double relativeX = tempPoint.x - startX;
            Point resultPoint = new Point(relativeX, relativeY);  //相对位置

            // Unlike secondPassMixItem, this window keeps the first-pass height of 0.8 option
            // heights.
            Size smallCircleSize = new Size(choice.optionHeight * 0.6,
                    choice.optionHeight * 0.8);
            resultPoint.x -= smallCircleSize.width / 2;
            resultPoint.y -= smallCircleSize.height / 2;
            if (k == 3) {
                smallCircleSize.width -= 1;
            }
            Rect rect = new Rect(resultPoint, smallCircleSize);
            List<Point> points = ImageUtils.growRegion(binarizedMat2, 0, rect,
                    choice.optionWidth + 4, choice.optionHeight + 4, 1);
            Imgproc.rectangle(drawMat, rect.tl(), rect.br(), redColor, 1);
            Option oldOptions = options[k];
            itemOptions[k] = new Option(points.size(), rect, new Point(relativeX, relativeY));
            // Same reflection check as secondPassMixItem: under 55 % dark, a 0.3 by 0.8 central
            // strip is sampled again.
            if (points.size() < rect.area() * 0.55) {  //黑点数变少, 可能反光
                double newOptionHeight = 0.8 * choice.optionHeight;
                double newOptionWidth = 0.3 * choice.optionWidth;
                Size newRectSize = new Size(newOptionWidth, newOptionHeight);  //缩小
                resultPoint.x += (smallCircleSize.width - newOptionWidth) / 2;
                Rect rect2 = new Rect(resultPoint, newRectSize);
                points = ImageUtils.growRegion(binarizedMat2, 0,
                        rect2, (int) (newOptionWidth),
                        (int) (newOptionHeight), 0);
                // Non-dark pixels in the strip raise the fill, so a glare spot inside a filled
                // bubble still counts as filled.
                itemOptions[k].area += (int) (newOptionWidth * newOptionHeight) - points.size();
                if (points.size() < rect2.area() * 0.35) {
                    itemOptions[k].isReflect = true;
                    hasReflection = true;
                    System.out.println("黑点数很少,可能反光了" + points.size() / rect2.area());
                }
            }
        }
        ChoiceResult itemResult = new ChoiceResult(choice.optionWidth, choice.optionHeight);
        itemResult.id = itemIndex + 1;
        itemResult.options = itemOptions;
        itemResult.num = itemAnswer.num;

        List<Integer> selectIndex;
        if (item.type == 6) {   //多选
            selectIndex = itemResult.getMultipleIndex();
        } else {
            selectIndex = itemResult.getSingleChoiceResult();
        }
        // Only a non-empty second result replaces the answer gathered by recognizeSingleItem.
        if (selectIndex.size() != 0) {
            itemAnswer.option.clear();
            for (int i = 0; i < selectIndex.size(); i++) {
                int index = selectIndex.get(i);
                if (index < itemAnswer.optionsIDs.size()) {
                    itemAnswer.option.add(itemAnswer.optionsIDs.get(index));
                }
            }
            System.out.println("第二次识别成功");
        } else {
            System.out.println("..............................第二次识别失败");
        }
    }

    /**
     * 组合题中选择,多选识别
     *
     * @param choice Choice
     * @param options Option[]
     * @param itemSize 本题选项个数
     * @param itemAnswers 结果集合
     * @param items Item 题目集合
     * @param itemIndex 组合题的第几题
     * @param startItemIndex 本题第一个选项的下标
     * @param rectCenters 选项点坐标 [选项 x,y]
     */
    private void recognizeGroupItem(Choice choice, Option[] options, int itemSize,
            List<Exam.ItemAnswer> itemAnswers, List<Item> items,
            int itemIndex, int startItemIndex, Point[] rectCenters) {
        // itemIndex selects both the item and its answer, so items and itemAnswers must share one
        // order.
        Item curItem = items.get(itemIndex);
        Exam.ItemAnswer itemAnswer = itemAnswers.get(itemIndex);
        ChoiceResult itemResult = new ChoiceResult(choice.optionWidth, choice.optionHeight);
        // The result id here is the 1-based position of the question in the block.
        itemResult.id = itemIndex + 1;
        itemResult.num = itemAnswer.num;
        // options spans a whole row of the block; this question's slice starts at startItemIndex.
        // With 4 options per question, question 3 of a row reads entries 8 to 11.
        Option itemOptions[] = new Option[itemSize];
        for (int j = 0; j < itemSize; j++) {
            itemOptions[j] = options[startItemIndex + j];
        }
        itemResult.options = itemOptions;

        List<Integer> selectIndex;
        int type = curItem.type;
        if (type == 6) {   //多选
            selectIndex = itemResult.getMultipleIndex();
        } else {
            selectIndex = itemResult.getSingleChoiceResult();
        }
        // First-pass selections are appended to the answer; a second pass may clear and replace
        // them.
        for (int j = 0; j < selectIndex.size(); j++) {
            int index = selectIndex.get(j);
            if (index < itemAnswer.optionsIDs.size()) {
                itemAnswer.option.add(itemAnswer.optionsIDs.get(index));
            }
        }
        // A second pass runs when nothing is selected (constant 9), when a non-multiple item has
        // several marks (constant 17), or for any type 6 item with marks, so every type 6 item is
        // read twice.
        if (selectIndex.size() == 0) {
            secondPassMixItem(choice, startItemIndex, itemIndex, rectCenters,
                    itemAnswer, curItem, 1, itemResult.options);
        } else if (selectIndex.size() > 1 && type != 6) {
            secondPassMixItem(choice, startItemIndex, itemIndex, rectCenters,
                    itemAnswer, curItem, 2, itemResult.options);
        } else if (selectIndex.size() > 0 && type == 6) {
            secondPassMixItem(choice, startItemIndex, itemIndex, rectCenters,
                    itemAnswer, curItem, 1, itemResult.options);
        }
    }

    /**
     * 组合题中选择,多选识别
     *
     * @param choice Choice
     * @param options Option[]
     * @param itemSize 本题选项个数
     * @param itemAnswers 结果集合
     * @param items Item 题目集合
     * @param itemIndex 组合题的第几题
     * @param rectCenters 选项点坐标 [选项 x,y]
     */
    private void recognizeSingleItem(Choice choice, Option[] options, int itemSize,
            List<Exam.ItemAnswer> itemAnswers, List<Item> items,
            int itemIndex, Point[] rectCenters) {
        // Variant used by the mixed walker: options and rectCenters already hold only this item's
        // entries, so the slice starts at 0.
        Item curItem = items.get(itemIndex);
        Exam.ItemAnswer itemAnswer = itemAnswers.get(itemIndex);
        ChoiceResult itemResult = new ChoiceResult(choice.optionWidth, choice.optionHeight);
        // The result id is the item's own exercise item ID, not its position.
        itemResult.id = itemAnswer.exerciseItemID;
        itemResult.num = itemAnswer.num;
        Option itemOptions[] = new Option[itemSize];
        for (int j = 0; j < itemSize; j++) {
            itemOptions[j] = options[j];
        }
        itemResult.options = itemOptions;

        List<Integer> selectIndex;
        int type = curItem.type;
        if (type == 6) {   //多选
            selectIndex = itemResult.getMultipleIndex();
        } else {
            selectIndex = itemResult.getSingleChoiceResult();
        }
        for (int j = 0; j < selectIndex.size(); j++) {
            int index = selectIndex.get(j);
            if (index < itemAnswer.optionsIDs.size()) {
                itemAnswer.option.add(itemAnswer.optionsIDs.get(index));
            }
        }
        // Same retry rules as recognizeGroupItem, using secondPassItem, which spans all of
        // rectCenters.
        if (selectIndex.size() == 0) {
            secondPassItem(choice, itemIndex, rectCenters,
                    itemAnswer, curItem, 1, itemResult.options);
        } else if (selectIndex.size() > 1 && type != 6) {
            secondPassItem(choice, itemIndex, rectCenters,
                    itemAnswer, curItem, 2, itemResult.options);
        } else if (selectIndex.size() > 0 && type == 6) {
            secondPassItem(choice, itemIndex, rectCenters,
                    itemAnswer, curItem, 1, itemResult.options);
        }
    }

    /**
     * 检查黑块右侧是否有平行且挨着的另一个黑块
     *
     * @param binarized 二值化图
     * @param searchRect 方框
     * @param blackWidth 黑块宽度
     * @param blackHeight 黑块高度
     * @param p 已找到的黑块中心
     * @return 是否有黑块
     */
    private boolean hasBlockAtCenter(int[][] binarized, Rect searchRect,
            int blackWidth, int blackHeight, Point p) {
        // Confirms a first timing mark by looking for a second mark right beside it. Columns from
        // one to two block widths right of p are scanned top to bottom for a run of dark pixels; a
        // run seeds a region whose size and centre must fit the expected neighbour.
        System.out.println("checkBlockPiecesCenter");
        Rect rect1 = searchRect.clone();
        int curX1 = (int) p.x + blackWidth;
        int endX1 = (int) p.x + blackWidth * 2;
        // The row band reaches a block height plus 2 px above and below p, clipped to the search
        // rect's top and to the grid; the column range is clipped only to the grid width.
        int startY1 = Math.max((int) p.y - blackHeight - 2, rect1.y);
        int addY = blackHeight + 2;
        endX1 = Math.min(endX1, binarized[0].length);
        int endY1 = Math.min((int) p.y + addY, binarized.length);
        int addY2 = blackHeight + 4;
        int addX2 = blackWidth + 4;
        // Accepted region sizes lie strictly between 0.85 and 1.6 of a block; for a 20 by 12
        // block, 240 px gives 204 to 384.
        int maxBlackArea = (int) (blackWidth * blackHeight * 1.6); //最多黑点个数
        int minBlackArea = (int) (blackWidth * blackHeight * 0.85); //最少黑点个数
        // A column counts as hitting a block after two thirds of the block height in consecutive
        // dark pixels; a 12 px block needs 8.
        int maxBlackCount = (int) Math.ceil(blackHeight * 2D / 3D);  //拿到一个黑块的条件
        for (int i = curX1; i < endX1; i++) {
            int blackCount = 0;
            for (int j = startY1; j < endY1; j++) {
                if (binarized[j][i] == 0) {
                    blackCount++;
                    if (blackCount == maxBlackCount) { //拿到一个黑块
                        // The run ends at row j, so the seed rectangle is a half-size block placed
                        // above that point and half a block to the right of the column.
                        Point point = new Point(i + blackWidth / 2, j);
                        Point leftPoint = point.clone();
                        int PowerWidth = blackWidth / 2;
                        int PowerHeight = blackHeight / 2;
                        leftPoint.x -= PowerWidth / 2;
                        leftPoint.y -= PowerHeight * 2D / 3D;
                        Size rectSize = new Size(PowerWidth, PowerHeight);
                        Rect resultRect = new Rect(leftPoint, rectSize);
                        List<Point> points = ImageUtils.growRegion(binarized, 0,
                                resultRect, addX2, addY2, 2);
                        // The mean must lie inside the row band and more than one block width
                        // right of p, so the first mark itself is not found again.
                        if (points.size() > minBlackArea && points.size() < maxBlackArea) {
                            Point resultPoint = ImageUtils.meanPoint(points);
                            if (resultPoint.y > startY1 && resultPoint.y < endY1
                                    && resultPoint.x - p.x > blackWidth) {
                                //成功拿到一个黑块
                                if (Math.abs(resultPoint.y - p.y) > (int) (blackHeight * 1.5)
                                        || Math.abs(resultPoint.x - p.x) > blackWidth * 2) {
                                    // A neighbour more than 1.5 heights above or below, or more
                                    // than two widths away, means the marks are not side by side;
                                    // the first such candidate ends the search with false.
                                    System.out.println("不是平行且挨着的两个黑块");
                                    return false;
                                }
                                return true;
                            }
                        }
                        // Together with the loop increment this skips 5 columns before scanning
                        // continues.
                        i += 4;  //至少隔4列
                        break;
                    }
                } else {
                    // 遇到白色点,清零
                    blackCount = 0;
                }
            }
        }
        return false;
    }

    /**
     * 选项纵向排序识别
     *
     * @param binarized 二值化图
     * @param choice Choice
     * @param choiceCenters [选项 x,y]
     * @param binarizedMat2 用于二次扫描的二值化图
     * @param mat 选项区域图像
     * @return 各题答案
     */
    private List<Exam.ExerciseAnswer> recognizeVerticalChoice(int binarized[][],
            Choice choice,
            Point[] choiceCenters, int binarizedMat2[][], Mat mat) {
        // Walks blocks where questions run down columns: each column of optionsPerItem bubbles
        // holds groupItemCount stacked questions, then the walk moves to the next column, and
        // after the last column wraps back to the first, whose centres have already advanced to
        // the next group.
        System.out.println("recognizeVChoiceItem");
        List<ChoiceResult> allItemResults = new ArrayList<>();
        // Integer division, so optionCount must be a multiple of itemCount for every bubble to
        // belong to a question.
        optionsPerItem = choice.optionCount / choice.itemCount;  //实际选项数 本排选项数
        // Keeps the estimates each bubble was sampled at before correction; the second passes
        // rebuild their windows from these.
        Point[] preChoiceCenters = new Point[choice.optionCount]; //本排修正前的选项坐标
        Option[] options = new Option[choice.optionCount];       //选项识别结果
        List<Exam.ExerciseAnswer> exerciseAnswers = new ArrayList<>();
        Exam.ExerciseAnswer exerciseAnswer;

        int addDy = choice.optionHeight + choice.optionVSpace;
        int allItemsCount = (int) Math.ceil(choice.total * optionsPerItem * 1D / choice.optionCount);
        int curItemIndex = 1;
        // Number of groups stacked down a column; 23 questions in groups of 5 gives 5.
        int rowCount = (int) Math.ceil(choice.total * 1D / choice.groupItemCount); //一个选择块的行数
        int startItemIndex = 0;
        int endItemIndex = optionsPerItem;

        List<Exam.ItemAnswer> itemAnswers = new ArrayList<>();
        List<Item> choiceItems = new ArrayList<>();  //选择题/多选题 题目集合
        List<Exercise> exerciseList = choice.exercise;
        int size = exerciseList.size();
        List<Item> curItems;
        for (int i = 0; i < size; i++) {
            Exercise exercise = exerciseList.get(i);
            curItems = exercise.item;
            exerciseAnswer = new Exam.ExerciseAnswer(exercise.id, exercise.type, exercise.num, exercise.itemCount);
            int itemSize = curItems.size();
            for (int j = 0; j < itemSize; j++) {
                Exam.ItemAnswer itemAnswer = new Exam.ItemAnswer();
                Item item = curItems.get(j);
                int type = item.type;
                if (type == 1 || type == 6 || type == 7) {
                    choiceItems.add(item);
                }
                if (item.optionsIDs.size() > 0) {
                    itemAnswer.optionsIDs = item.optionsIDs;
                    itemAnswer.num = item.num;
                    itemAnswer.exerciseItemID = item.id;
                    itemAnswer.type = item.type;
                    itemAnswer.optionsnum = item.optionsnum;
                    itemAnswers.add(itemAnswer);
                    exerciseAnswer.items.add(itemAnswer);
                } else {
                    throw new RuntimeException();
                }
            }
            exerciseAnswers.add(exerciseAnswer);
        }
        Point tempPoint, resultPoint;
        int k = 0;
        int total = 0;
        for (int i = 0; i < rowCount; i++) {  //组块行数
            groupLoop:
            for (int j = 0; j < choice.groupItemCount; j++) {   //一个组 item个数
                // Only the bubble columns of the current question column are sampled; endItemIndex
                // is one past the last.
                for (int h = startItemIndex; h < endItemIndex; h++) { //一个题选项数
                    tempPoint = choiceCenters[h].clone();  //预估的抠块,这里应该是上一块选项识别的结果
                    Imgproc.circle(drawMat, choiceCenters[h], 1, greenColor, 2);  //预估的抠块
                    double startX = tempPoint.x;
                    double startY = tempPoint.y;
                    Size rectSize2 = new Size(choice.optionHeight * 0.6,
                            choice.optionHeight * 0.8);
                    tempPoint.x -= rectSize2.width / 2;
                    tempPoint.y -= rectSize2.height / 2;
                    Rect smallRect = new Rect(tempPoint, rectSize2);
                    List<Point> points = ImageUtils.growRegion(binarized, 0,
                            smallRect, choice.optionWidth + 4,
                            choice.optionHeight + 4, 2);
                    options[h] = new Option(points.size(), smallRect,
                            new Point(startX, startY));

                    // The same Point object is stored here and then replaced in choiceCenters, so
                    // this snapshot is not changed by the correction.
                    preChoiceCenters[h] = choiceCenters[h];
                    resultPoint = ImageUtils.meanPoint(points);
                    choiceCenters[h] = resultPoint;  //动态修正

                    // The 1 px per axis correction and one-pitch step match the other walkers;
                    // when either coordinate of the mean is 0 the uncorrected estimate steps down
                    // instead.
                    if (choiceCenters[h].x != 0 && choiceCenters[h].y != 0) {
                        if (Math.abs(choiceCenters[h].x - startX) >= 2) {
                            if (choiceCenters[h].x < startX) {
                                choiceCenters[h].x = startX - 1;
                            } else {
                                choiceCenters[h].x = startX + 1;
                            }
                        }
                        if (Math.abs(choiceCenters[h].y - startY) >= 2) {
                            if (choiceCenters[h].y < startY) {
                                choiceCenters[h].y = startY - 1;
                            } else {
                                choiceCenters[h].y = startY + 1;
                            }
                        }
                        choiceCenters[h] = new Point(choiceCenters[h].x,
                                choiceCenters[h].y + addDy);
                    } else {
                        choiceCenters[h] = new Point(startX, startY + addDy);
                    }
                    // After the last question of a group the extra gap between groups is added,
                    // since one option pitch is already included in the step.
                    if (j == choice.groupItemCount - 1) {
                        //一组排满, 加上组间距到下一排
                        choiceCenters[h] = new Point(choiceCenters[h].x,
                                choiceCenters[h].y + (choice.groupVSpace - choice.optionVSpace));
                    }
                    Imgproc.rectangle(drawMat, smallRect.tl(), smallRect.br(), redColor, 1);
                    total++;
                    // curItemIndex counts sampled bubbles from 1, so with 4 options per question
                    // the answer is decided after bubbles 4, 8, 12 and so on, and k advances to
                    // the next question.
                    if (curItemIndex % optionsPerItem == 0) {
                        recognizeGroupItem(choice, options, optionsPerItem,
                                itemAnswers, choiceItems, k++,
                                startItemIndex, preChoiceCenters);
                    }
                    curItemIndex++;
                    // Leaves the group once every question's bubbles have been sampled; a last
                    // group shorter than groupItemCount ends here.
                    if (total == choice.total * optionsPerItem) {
                        break groupLoop;
                    }
                }
            }
            // The next pass of the outer loop moves to the next question column, wrapping to 0
            // after the block's last column.
            startItemIndex += optionsPerItem;
            if (startItemIndex == choice.optionCount) {
                startItemIndex = 0;
            }
            endItemIndex = startItemIndex + optionsPerItem;
        }
        return exerciseAnswers;
    }

    /**
     * 检查黑块下方是否有挨着的另一个黑块
     *
     * @param binarized 待选项块
     * @param binarizedRect 待选项块位置
     * @param optionWidth 选项框宽
     * @param optionHeight 选项框高
     * @param point 已找到的黑块中心
     * @return 返回是否找到
     */
    private boolean hasVerticalBlock(int binarized[][], Rect binarizedRect, int optionWidth,
            int optionHeight, Point point) {
        // Confirms a first timing mark in a vertical column by looking for another mark below it.
        // Rows from one to three option heights below the point are scanned left to right for a
        // horizontal run of dark pixels, which seeds a region whose size and centre are checked.
        System.out.println("checkPiecesCenterV");
        Rect rect1 = binarizedRect.clone();

        // Columns span one option width either side of the point, clipped to the rect's left edge
        // and to the grid.
        int startX1 = ((int) point.x) - optionWidth;
        startX1 = Math.max(rect1.x, startX1);
        int endX1 = (int) point.x + optionWidth;
        int startY1 = ((int) point.y) + optionHeight;
        int endY1 = ((int) point.y) + optionHeight * 3;
        endX1 = Math.min(endX1, binarized[0].length);
        endY1 = Math.min(endY1, binarized.length);
        int addY2 = optionHeight + 2;
        int addX2 = optionWidth + 4;
        int maxBlockArea = (int) (optionHeight * optionWidth * 1.6); //最多黑点个数
        int minBlockArea = (int) (optionHeight * optionWidth * 0.85); //最少黑点个数
        // A row counts as hitting a block after a third of the option width in consecutive dark
        // pixels; 20 px needs 7.
        int maxBlackCount = (int) Math.ceil(optionWidth * 1D / 3D);  //可以看做一块的条件
        for (int i = startY1; i < endY1; i++) {
            int count = 0;
            for (int j = startX1; j < endX1; j++) {
                if (binarized[i][j] == 0) {
                    count++;
                    if (count == maxBlackCount) { //拿到了一个可疑点
                        // The run ends at column j, so the seed rectangle starts there and a
                        // quarter of the option height below the row.
                        Point center = new Point(j, i);
                        Point leftPoint = center.clone();
                        int PowerWidth = optionWidth / 2;
                        int PowerHeight = optionHeight / 2;
                        leftPoint.y += PowerHeight / 2;
                        Size rectSize = new Size(PowerWidth, PowerHeight);
                        Rect resultRect = new Rect(leftPoint, rectSize);
                        List<Point> points = ImageUtils.growRegion(binarized,
                                0, resultRect, addX2, addY2, 2);
                        // Region sizes must lie strictly between 0.85 and 1.6 of an option; other
                        // sizes are logged and skipped.
                        if (points.size() > minBlockArea && points.size() < maxBlockArea) {
                            Point resultPoint = ImageUtils.meanPoint(points);
                            // The mean must lie inside the column range and more than one option
                            // height below the point.
                            if (resultPoint.x > startX1 && resultPoint.x < endX1) {
                                if (resultPoint.y - point.y > optionHeight) {
                                    // A candidate more than one width to the side or more than 2.5
                                    // heights below means the column is too skewed; the first such
                                    // candidate returns false.
                                    if (Math.abs(resultPoint.x - point.x) > optionWidth ||
                                            Math.abs(resultPoint.y - point.y) > optionHeight * 2.5) {
                                        Imgproc.rectangle(drawMat, resultRect.tl(), resultRect.br(), redColor, 1);
                                        System.out.println("检查黑块=" + point);
                                        System.out.println("下个黑块=" + resultPoint);
                                        System.out.println("倾斜太厉害了,不是黑块");
                                        return false;
                                    }

                                    return true;
                                }
                            } else {
                                System.out.println("太靠边了");
                            }
                        } else {
                            System.out.println("不够大" + points.size());
                        }
                        // Together with the loop increment this skips 4 rows.
                        i += 3;  //至少隔3行
                        break;
                    }
                } else {
                    count = 0;
                }
            }
        }

        return false;
    }

    /**
     * 横跨排序选项识别
     *
     * @param binarized 二值化图
     * @param choice Choice
     * @param choiceCenters 选项中心点坐标
     * @param binarizedMat2 2值化图
     * @param mat 选项区域图像
     * @return 各题答案
     */
    private List<Exam.ExerciseAnswer> recognizeHorizontalChoice(int binarized[][], Choice choice,
            Point choiceCenters[], int binarizedMat2[][], Mat mat) {
        // Walks blocks where questions run across rows: each outer pass samples every bubble of
        // one row, and every optionsPerItem bubbles in that row form one question.
        System.out.println("recognizeHChoiceItem");
        List<ChoiceResult> allItemResults = new ArrayList<>();
        // Holds this row's estimates from before correction, used by the second passes.
        Point[] preChoiceCenters = new Point[choiceCenters.length]; //本排修正前的选项坐标
        Option[] options = new Option[choice.optionCount];       //选项识别结果
        List<Exam.ExerciseAnswer> exerciseAnswers = new ArrayList<>();
        Exam.ExerciseAnswer exerciseAnswer;
        int addDy = choice.optionHeight + choice.optionVSpace;
        int total = 0;

        optionsPerItem = choice.optionCount / choice.itemCount;      //实际选项数 本排选项数
        // Rows to walk: ceil(total * optionsPerItem / optionCount); 23 questions of 4 options in a
        // 20-bubble row gives ceil(92 / 20) = 5.
        int allItemsCount = (int) Math.ceil(choice.total * optionsPerItem * 1D / choice.optionCount);
        int curItemIndex = 1;
        int k = 0;  //记录已识别的题数
        int startItemIndex = 0;
        List<Exam.ItemAnswer> itemAnswers = new ArrayList<>();
        List<Item> choiceItems = new ArrayList<>();  //选择题/多选题 题目集合
        List<Exercise> exerciseList = choice.exercise;
        int size = exerciseList.size();
        List<Item> curItems;
        for (int i = 0; i < size; i++) {
            Exercise exercise = exerciseList.get(i);
            curItems = exercise.item;
            exerciseAnswer = new Exam.ExerciseAnswer(exercise.id, exercise.type, exercise.num, exercise.itemCount);
            int itemSize = curItems.size();
            for (int j = 0; j < itemSize; j++) {
                Exam.ItemAnswer itemAnswer = new Exam.ItemAnswer();
                Item item = curItems.get(j);
                int type = item.type;
                if (type == 1 || type == 6 || type == 7) {
                    choiceItems.add(item);
                }
                if (item.optionsIDs.size() > 0) {
                    itemAnswer.optionsIDs = item.optionsIDs;
                    itemAnswer.num = item.num;
                    itemAnswer.exerciseItemID = item.id;
                    itemAnswer.type = item.type;
                    itemAnswer.optionsnum = item.optionsnum;
                    itemAnswers.add(itemAnswer);
                    exerciseAnswer.items.add(itemAnswer);
                } else {
                    throw new RuntimeException();
                }
            }
            exerciseAnswers.add(exerciseAnswer);
        }

        for (int i = 0; i < allItemsCount; i++) {
            for (int h = 0; h < choiceCenters.length; h++) { //一排的所有选项
                Point tempPoint = choiceCenters[h].clone();  //预估的抠块,这里应该是上一块选项识别的结果
                Point resultPoint;
                Imgproc.circle(drawMat, choiceCenters[h], 1, greenColor, 2);  //预估的抠块
                double startX = tempPoint.x;
                double startY = tempPoint.y;
                Size smallCircleSize = new Size(choice.optionHeight * 0.6,
                        choice.optionHeight * 0.8);
                tempPoint.x -= smallCircleSize.width / 2;
                tempPoint.y -= smallCircleSize.height / 2;
                Rect rect = new Rect(tempPoint, smallCircleSize);
                List<Point> points = ImageUtils.growRegion(binarized, 0,
                        rect, choice.optionWidth + 4, choice.optionHeight + 4, 2);
                // Five or fewer dark points, while the rect is still at most 2 px larger than the
                // window, triggers a retry with the rect extended 2 px up and 3 px taller. The
                // retry's count is raised by the full window area, so a 12 by 16 window with 3
                // dark points records 195 and reads as filled.
                if (points.size() <= 5 && rect.height <= smallCircleSize.height + 2
                        && rect.width <= smallCircleSize.width + 2) {
                    System.out.println("可能反光了");
                    rect.y -= 2;
                    rect.height += 3;
                    points = ImageUtils.growRegion(binarized, 0,
                            rect, choice.optionWidth + 4, choice.optionHeight + 4, 2);
                    options[h] = new Option((int) (points.size() + smallCircleSize.area()), rect,
                            new Point(startX, startY));
                } else {
                    options[h] = new Option(points.size(), rect, new Point(startX, startY));
                }

                // Snapshot before the corrected centre replaces the estimate, as in the vertical
                // walker.
                preChoiceCenters[h] = choiceCenters[h];
                resultPoint = ImageUtils.meanPoint(points);
                choiceCenters[h] = resultPoint;  //动态修正

                if (choiceCenters[h].x != 0 && choiceCenters[h].y != 0) {
                    if (Math.abs(choiceCenters[h].x - startX) >= 2) {
                        if (choiceCenters[h].x < startX) {
                            choiceCenters[h].x = startX - 1;
                        } else {
                            choiceCenters[h].x = startX + 1;
                        }
                    }
                    if (Math.abs(choiceCenters[h].y - startY) >= 2) {
                        if (choiceCenters[h].y < startY) {
                            choiceCenters[h].y = startY - 1;
                        } else {
                            choiceCenters[h].y = startY + 1;
                        }
                    }
                    choiceCenters[h] = new Point(choiceCenters[h].x, choiceCenters[h].y + addDy);
                } else {
                    choiceCenters[h] = new Point(startX, startY + addDy);
                }
                Imgproc.rectangle(drawMat, rect.tl(), rect.br(), redColor, 1);
                total++;
                // At each question boundary the answer is decided from the bubbles starting at
                // startItemIndex, which then moves to the next question and wraps to 0 at the end
                // of the row.
                if (curItemIndex % optionsPerItem == 0) {
                    recognizeGroupItem(choice, options, optionsPerItem,
                            itemAnswers, choiceItems, k++, startItemIndex, preChoiceCenters);
                    startItemIndex += optionsPerItem;   //选项偏移
                    if (startItemIndex == choice.optionCount) {
                        startItemIndex = 0;
                    }
                }
                curItemIndex++;
                // Stops sampling within the row once all questions' bubbles are done, so a partly
                // used last row is not read further.
                if (total == choice.total * optionsPerItem) {
                    break;
                }
            }
        }
        return exerciseAnswers;
    }

    /**
     * 识别其中一道题目的分数。
     *
     * @param mat 原始图像
     * @param exercise Exercise
     * @param itemAnswer Exam.ItemAnswer
     * @param mark Mark
     * @return Exam.ItemAnswer
     */
    public Exam.ItemAnswer recognizeItem(Mat mat, Exercise exercise, Exam.ItemAnswer itemAnswer, Mark mark) {
        // Recognizes the score boxes of one item: DigitExtractor cuts the marked boxes out of the
        // sheet, and the boxes are then either handed over as encoded images or measured into
        // numbers.
        long startTime = System.currentTimeMillis();
        List<Mat> imgList2 = DigitExtractor.recognizeMarks(mat, mark, binarizer);
        // A missing list or a list with only null entries leaves the answer unchanged.
        if (imgList2 == null) {
            return itemAnswer;
        }
        boolean valid = false;
        Mat tempMat;
        for (Mat imgItem : imgList2) {
            tempMat = imgItem;
            if (tempMat != null) {
                valid = true;
                break;
            }
        }
        if (!valid) {
            return itemAnswer;
        }
        // Images are collected instead of measured when AppConfig.enabled holds and either the
        // mode differs from 3 or no digitRecognizer exists.
        if (AppConfig.enabled && (AppConfig.mode != 3 || digitRecognizer == null)) {
            ItemNumber item = new ItemNumber(itemAnswer, exercise.num);
            String fileName,
                    base64;
            for (int i = 0; i < imgList2.size(); i++) {
                tempMat = imgList2.get(i);
                if (tempMat != null) {
                    // Each image gets a random name and is thresholded in place (inverted, block
                    // 45, constant 8) before encoding; null entries keep their position as null
                    // name and image.
                    fileName = CodeHelper.randomString(4) + CodeHelper.randomString(3) + ".png";
                    Imgproc.adaptiveThreshold(tempMat, tempMat, 255,
                            Imgproc.ADAPTIVE_THRESH_MEAN_C,
                            Imgproc.THRESH_BINARY_INV,
                            45, 8);
                    base64 = CodeHelper.encode(tempMat);
                    item.nameList.add(fileName);
                    item.imgList.add(base64);
                } else {
                    item.nameList.add(null);
                    item.imgList.add(null);
                }
            }
            // The collected item is stored in itemNumbers for later processing outside this
            // method; the answer itself gets no numList on this path.
            itemNumbers.add(item);
        } else {
            // Each box is measured into a number, and null is recorded for a missing box so
            // numList keeps the box order.
            List<Integer> scores = new ArrayList<>();
            int score;
            for (int i = 0; i < imgList2.size(); i++) {
                tempMat = imgList2.get(i);
                if (tempMat != null) {
                    score = digitRecognizer.measure(imgList2.get(i));
                    scores.add(score);
                    // totalScore is a static field, so it sums across all recognizers and sheets in
                    // the process; concurrent tasks add to it one at a time.
                    synchronized (SheetRecognizer.class) {
                        totalScore += score;
                    }
                } else {
                    scores.add(null);
                }
            }
            System.out.println("识别第" + exercise.num + "-" + itemAnswer.num + "题分数");
            long time3 = System.currentTimeMillis() - startTime;
            System.out.println("分数处理耗时: " + (time3));
            System.out.println("numList = " + scores);
            // The answer's numList holds one entry per box image.
            itemAnswer.numList = scores;
        }
        return itemAnswer;
    }

    /**
     * 考号识别
     *
     * @param mat 原始图像
     * @param studentIDInfo 考号区域信息
     * @return 学生考号
     */
    public String recognizeStudentId(Mat mat, StudentIDInfo studentIDInfo) {
        // Reads a student ID grid whose 10 timing marks sit in one row: each column stands for a
        // digit value 0 to 9 and each row above the marks for one digit of the ID. Rows are
        // sampled upward from the marks, and the digits are assembled from the top row down.
        System.out.println("recognizeStudentIDV--");
        int binarized[][] = binarizeRegion(mat, studentIDInfo.rect, 2, 45, 140, 8, false);

        Imgproc.rectangle(drawMat, studentIDInfo.blockPiecesRect.tl(),
                studentIDInfo.blockPiecesRect.br(), redColor, 1);
        List<Point> points = findBlockCenters(binarized, studentIDInfo.blockPiecesRect,
                studentIDInfo.optionWidth, studentIDInfo.optionHeight, 10);
        // Distance from a mark's centre to the centre of the nearest bubble row: half an option
        // height, the mark-to-option space, and another half height.
        int addY = studentIDInfo.optionHeight / 2 + studentIDInfo.blockPieceOptionSpace
                + studentIDInfo.optionHeight / 2;
        // The retry searches the enhanced region for the same row of markers.
        if (points.size() != 10) {
            Mat _mat = ImageUtils.cropToRect(mat, studentIDInfo.rect);
            ImageUtils.enhanceBlackRegion(_mat, studentIDInfo.blockPiecesRect, 60);
            binarized = binarizeRegion(_mat, null, 2, 45, 140, 8, false);
            points = findBlockCenters(binarized, studentIDInfo.blockPiecesRect,
                    studentIDInfo.optionWidth, studentIDInfo.optionHeight, 10);
            if (points.size() != 10) {
                // Exactly 10 marks are required after the enhanced retry; any other count aborts
                // with a RuntimeException.
                throw new RuntimeException();
            }
        }

        // startPoints holds the same Point objects as points, moved up by addY; both are changed
        // in place.
        Point[] startPoints = new Point[10];
        for (int i = 0; i < points.size(); i++) {
            startPoints[i] = points.get(i);
            startPoints[i].y = points.get(i).y - addY;
        }
        // Row pitch used to step upward after each row is sampled.
        int addY2 = studentIDInfo.optionHeight + studentIDInfo.optionVSpace;
        List<int[]> choiceResult = new ArrayList<>();  //选项每次识别结果
        // total is the number of ID digits; fillCount collects one fill value for each of the 10
        // columns of the current row.
        for (int k = 0; k < studentIDInfo.total; k++) {
            int[] fillCount = new int[10];
            for (int j = 0; j < startPoints.length; j++) {
                Imgproc.circle(drawMat, startPoints[j], 2, greenColor, 1);
                Point point = startPoints[j];
                double startX = point.x;
                double startY = point.y;
                // The window is a square of 0.8 option heights whose corner sits half a height
                // left and up from the centre, then 1 px back; the x offset also uses the option
                // height.
                point.x -= studentIDInfo.optionHeight / 2;
                point.x += 1;
                point.y -= studentIDInfo.optionHeight / 2;
                point.y += 1;
                Size rectSize = new Size(studentIDInfo.optionHeight * 0.8, studentIDInfo.optionHeight * 0.8);
                Rect rect = new Rect(point, rectSize);
                Imgproc.rectangle(drawMat, rect.tl(), rect.br(), greenColor, 1);

                List<Point> points1 = ImageUtils.growRegion(binarized, 0, rect,
                        studentIDInfo.optionWidth + 4, studentIDInfo.optionHeight + 4, 2);
                // The retry runs only while the rect still has exactly the window's size; it
                // widens the rect 2 px up and 3 px taller and adds the window area to the count,
                // as in the horizontal walker.
                if (points1.size() <= 5 && rect.height == (int) rectSize.height
                        && rect.width == (int) rectSize.width) {
                    rect.y -= 2;
                    rect.height += 3;
                    points1 = ImageUtils.growRegion(binarized, 0, rect,
                            studentIDInfo.optionWidth + 4, studentIDInfo.optionHeight + 4, 2);
                    fillCount[j] = (int) (points1.size() + rectSize.area());
                } else {
                    fillCount[j] = points1.size();
                }
                // The reflection strip is checked only when the rect is wider than optionWidth +
                // 1; below 45 % dark the non-dark pixels of a 0.3 by 0.8 central strip are added,
                // and that sum replaces the column's fill.
                if (rect.width > studentIDInfo.optionWidth + 1) {
                    Option itemOption = new Option(points1.size(), rect, new Point(startX, startY));
                    System.out.println("option.area. " + itemOption.area);
                    if (itemOption.area < rect.area() * 0.45) {
                        double newOptionHeight = 0.8 * studentIDInfo.optionHeight;
                        double newOptionWidth = 0.3 * studentIDInfo.optionWidth;
                        Size newRectSize = new Size(newOptionWidth, newOptionHeight);  //缩小
                        point.x += (rectSize.width - newOptionWidth) / 2;
                        Rect rect2 = new Rect(point, newRectSize);
                        Imgproc.rectangle(drawMat, rect2.tl(), rect2.br(), greenColor, 1);
                        List<Point> points2 = ImageUtils.growRegion(binarized, 0, rect2, (int) newOptionWidth,
                                (int) newOptionHeight, 0);
                        System.out.println("反光了,黑点太少.......... ");

                        itemOption.area += (int) (newOptionWidth * newOptionHeight) - points2.size();
                        fillCount[j] = itemOption.area;
                    }
                }
                Imgproc.rectangle(drawMat, rect.tl(), rect.br(), greenColor, 1);

                // The same 1 px correction as the choice walkers, but the centre then steps up by
                // addY2 to the next row.
                startPoints[j] = ImageUtils.meanPoint(points1);
                if (startPoints[j].x != 0 && startPoints[j].y != 0) {
                    if (Math.abs(startPoints[j].x - startX) >= 2) {
                        if (startPoints[j].x < startX) {
                            startPoints[j].x = startX - 1;
                        } else {
                            startPoints[j].x = startX + 1;
                        }
                    }
                    if (Math.abs(startPoints[j].y - startY) >= 2) {
                        if (startPoints[j].y < startY) {
                            startPoints[j].y = startY - 1;
                        } else {
                            startPoints[j].y = startY + 1;
                        }
                    }
                    startPoints[j] = new Point(startPoints[j].x, startPoints[j].y - addY2);
                } else {
                    startPoints[j] = new Point(startX, startY - addY2);
                }
            }
            choiceResult.add(fillCount);
        }
        int max, maxIndex;
        StringBuilder sb;
        String studentID = "";
        // Rows are read from the last sampled one back to the first, so the top row yields the
        // first digit.
        for (int j = choiceResult.size() - 1; j >= 0; j--) {
            int[] toUse = choiceResult.get(j);
            max = 0;
            maxIndex = -1;
            // A column only counts when its fill exceeds 70 % of an option's area; 20 by 20
            // options need more than 280. Ties keep the earlier column because the comparison is
            // strict.
            int check = (int) (studentIDInfo.optionHeight * studentIDInfo.optionWidth * 0.7);
            sb = new StringBuilder();
            for (int k = 0; k < toUse.length; k++) {
                sb.append(k).append("=").append(toUse[k]).append(" ");

                if (toUse[k] > max && toUse[k] > check) {
                    max = toUse[k];
                    maxIndex = k;
                }
            }
            // A row with no column above the threshold adds no digit, so the returned ID can be
            // shorter than total or empty.
            if (maxIndex >= 0) {
                studentID += maxIndex;
            }
            System.out.println(sb);
            System.out.println((j + 1) + ".max = " + maxIndex);
        }
        System.out.println("studentID = " + studentID);
        return studentID;
    }

    /**
     * 识别选项 选项行
     *
     * @param mat 已经裁剪,去边框的选项区域
     * @param selectType 判断题 单选  多选
     * @return 选中的选项下标
     */
    public List<Integer> recognizeOptionRow(Mat mat, int optionWidth, int optionHeight,
            int optionCount, int selectType) {
        // Finds the top-left corner of a row of side-by-side options by scanning columns left to
        // right for the first dark edge that runs at least an option height downward, then lays
        // optionCount cells of optionWidth from that corner and decides the selection.
        int binarized[][] = binarize(mat.clone(), null, 2, 35);
        int width = binarized[0].length, height = binarized.length;
        Point p = new Point();
        boolean success = false;
        List<Integer> selectIndex = new ArrayList<>();
        // Two consecutive dark pixels start an edge check; scanning begins at row 2 so the top two
        // rows are skipped.
        int gap = 2;
        outLoop:
        for (int i = 0; i < width; i++) {
            int count = 0;
            for (int j = 2; j < height; j++) {
                if (binarized[j][i] == 0) {
                    count++;
                    if (count == gap) {
                        // findEdgePoint follows the dark edge from (i, j); its y is compared with
                        // j to get the edge length.
                        Point np = ImageUtils.findEdgePoint(binarized, i, j);
                        // Edges shorter than optionHeight - 1 are rejected and counting restarts;
                        // with optionHeight 20, np.y - j + 2 must reach 19.
                        if (np.y - j + gap < optionHeight - 1D) {
                            count = 0;
                            continue;
                        }
                        p = new Point(i, j - gap);
                        success = true;
                        break outLoop;
                    }
                } else if (height - j < optionHeight - 1D) {
                    break;
                }
            }
        }
        if (success) {
            // The grid is rebinarized from a fresh clone with threshold constant 14 for counting
            // fills.
            binarized = binarizeRegion(mat.clone(), null, 2, 35, 140, 14, false);
            ChoiceResult choiceResult = new ChoiceResult(optionWidth, optionHeight);
            Option[] options = new Option[optionCount];
            for (int i = 0; i < optionCount; i++) {
                // Cells are placed edge to edge with no spacing; cell i starts i option widths
                // right of the corner.
                Rect rect = new Rect((int) p.x + i * optionWidth, (int) p.y, optionWidth, optionHeight);
                List<Point> rs = ImageUtils.growRegion(binarized, 0,
                        rect, optionWidth,
                        optionHeight + 6, 1);
                options[i] = new Option(rs.size(), rect, new Point((int) p.x + i * optionWidth + optionWidth
                        / 2, (int) p.y + optionHeight / 2));

                // The reflection strip is a quarter width plus 1 by half height plus 2, centred in
                // the cell; a 20 by 20 cell gives 6 by 12 = 72 px.
                Point nearPoint = new Point(rect.x + rect.width / 2, rect.y + rect.height / 2);
                Rect rect2 = new Rect();
                rect2.height = optionHeight / 2 + 2;
                rect2.width = optionWidth / 4 + 1;
                rect2.x = (int) (nearPoint.x - rect2.width / 2);
                rect2.y = (int) (nearPoint.y - rect2.height / 2);
                List<Point> rs2 = ImageUtils.growRegion(binarized, 0,
                        rect2, rect2.width, rect2.height, 2);
                double reflect = rs2.size() * 1D / (rect2.height * rect2.width);
                System.out.println("检测反光:" + reflect);
                // Under 35 % dark the option is flagged as reflective; with 72 px, 20 dark points
                // give 0.28 and are flagged.
                if (reflect < 0.35) {
                    System.out.println("选项反光了");
                    options[i].isReflect = true;
                    hasReflection = true;
                }
            }

            choiceResult.options = options;
            // Type 6 is decided with getMultipleIndex2; other types use getSingleChoiceResult2
            // and, when that selects nothing, one more pass with different binarization at the
            // same corner.
            if (selectType == 6) {
                selectIndex = choiceResult.getMultipleIndex2();
            } else {
                selectIndex = choiceResult.getSingleChoiceResult2();
                if (selectIndex.size() == 0) {
                    selectIndex = secondRecognizeOptions(mat, optionWidth, optionHeight, optionCount
                            , selectType, p);
                }
            }
        }
        // The list stays empty when no corner edge is found.
        return selectIndex;
    }

    public List<Integer> secondRecognizeOptions(Mat mat, int optionWidth, int optionHeight, int optionCount,
            int selectType, Point startPoint) {
        // Repeats the cell layout from recognizeOptionRow at the given corner but binarizes with
        // threshold constant 10.
        System.out.println("secondRecognizeOption");
        List<Integer> selectIndex = new ArrayList<>();
        // With a null rect binarizeRegion works on mat itself, so the caller's Mat is converted
        // and thresholded in place by this call.
        int binarized[][] = binarizeRegion(mat, null, 2, 35, 140, 10, false);
        ChoiceResult choiceResult = new ChoiceResult(optionWidth,
                optionHeight);
        Option[] options2 = new Option[optionCount];
        // Each cell's dark ratio is printed to help compare cells by hand.
        for (int i = 0; i < optionCount; i++) {
            Rect rect = new Rect((int) startPoint.x + i * optionWidth,
                    (int) startPoint.y, optionWidth, optionHeight);
            List<Point> rs = ImageUtils.growRegion(binarized, 0, rect,
                    optionWidth, optionHeight + 6, 1);
            options2[i] = new Option(rs.size(), rect,
                    new Point((int) startPoint.x + i * optionWidth + optionWidth / 2,
                            (int) startPoint.y + optionHeight / 2));
            System.out.println(rs.size() * 1D / (rect.width * rect.height));
        }
        choiceResult.options = options2;
        if (selectType == 6) {
            selectIndex = choiceResult.getMultipleIndex2();
        } else {
            selectIndex = choiceResult.getSingleChoiceResult2();
        }
        return selectIndex;
    }

    /**
     * 识别选择的结果
     *
     * @param mat 原始图像
     * @param choice Choice
     * @return Exam.ExerciseAnswer 各题答案数组
     */
    public List<Exam.ExerciseAnswer> recognizeChoice(Mat mat, Choice choice) {
        // sourceImage must be set here before any second pass reads it.
        this.sourceImage = mat;
        this.currentChoice = choice;
        Mat regionMat = ImageUtils.cropToRect(mat, choice.rect);
        if (regionMat.channels() != 1) {
            Imgproc.cvtColor(regionMat, regionMat, Imgproc.COLOR_BGR2GRAY, 1);
        }
        // Grid taken from the grey region without adaptive thresholding, passed on to the walkers
        // as the second grid.
        int binarizedMat2[][] = binarizer.detectMarkers(regionMat.clone());   //原始二值化图
        // Grid used to find marks and sample bubbles: blur 3, block 45, constant 12; min is
        // irrelevant because normalization is off.
        int binarized[][] = binarizeRegion(mat, choice.rect, 3, 45, 0, 12, false);   //原始二值化图
        // binarizeRegion has just replaced drawMat with the block region, so the mark area is
        // drawn in region coordinates.
        Imgproc.rectangle(drawMat, choice.blockPiecesRect.tl(),
                choice.blockPiecesRect.br(), redColor, 1);
        List<Point> points = findBlockCenters(binarized, choice.blockPiecesRect,
                choice.optionWidth, choice.optionHeight, choice.optionCount);
        List<Exam.ExerciseAnswer> result = null;

        // Horizontal and vertical layouts need exactly optionCount marks, one above each bubble
        // column; otherwise the mark area is darkened on a fresh crop and the search repeated, and
        // a second miss aborts with a RuntimeException.
        if (choice.orderType == 0 || choice.orderType == 1) {
            if (points.size() != choice.optionCount) {
                System.out.println("recognizeChoice " + points.size());
                Mat _mat = ImageUtils.cropToRect(mat, choice.rect);
                ImageUtils.enhanceBlackRegion(_mat, choice.blockPiecesRect, 60);
                System.out.println("type:" + _mat.type());
                binarized = binarizeRegion(_mat, null, 2, 45, 140, 12, false); //增强图片识别
                points = findBlockCenters(binarized, choice.blockPiecesRect,
                        choice.optionWidth, choice.optionHeight, choice.optionCount);
                if (points.size() != choice.optionCount) {
                    throw new RuntimeException();
                }
            }
            // Offset from a mark's centre down to the first bubble row's centre; optionHeight 20
            // and a 10 px space give 30.
            int addY = choice.optionHeight / 2 + choice.blockPieceOptionSpace + choice.optionHeight / 2;

            Point[] choiceCenters = new Point[choice.optionCount];
            for (int i = 0; i < points.size(); i++) {
                choiceCenters[i] = points.get(i);
                // The found points are moved in place, so choiceCenters shares them and the
                // walkers keep updating that array.
                choiceCenters[i].y = points.get(i).y + addY;  //黑块不是选项区域, 往下 + addY
            }
            if (choice.orderType == 0) {   //横向排序
                result = recognizeHorizontalChoice(binarized, choice, choiceCenters, binarizedMat2, regionMat);
            } else if (choice.orderType == 1) {
                result = recognizeVerticalChoice(binarized, choice, choiceCenters, binarizedMat2, regionMat);
            }
        } else {  //混合排序
            // Mixed layouts accept at least optionCount marks, and choiceCenters is sized by what
            // was found.
            if (points.size() < choice.optionCount) {
                Mat _mat = ImageUtils.cropToRect(mat, choice.rect);
                ImageUtils.enhanceBlackRegion(_mat, choice.blockPiecesRect, 60);
                System.out.println("type:" + _mat.type());
                binarized = binarizeRegion(_mat, null, 2, 45, 140, 12, false); //增强图片识别
                points = findBlockCenters(binarized, choice.blockPiecesRect,
                        choice.optionWidth, choice.optionHeight, choice.optionCount);
                if (points.size() < choice.optionCount) {
                    throw new RuntimeException();
                }
            }
            int addY = choice.optionHeight / 2 + choice.blockPieceOptionSpace + choice.optionHeight / 2;


            Point[] choiceCenters = new Point[points.size()];
            for (int i = 0; i < points.size(); i++) {
                choiceCenters[i] = points.get(i);
                choiceCenters[i].y = points.get(i).y + addY;  //黑块不是选项区域, 往下 + addY
            }

            // The mixed walker reads each item's own column and row.
            result = recognizeMixChoice(binarized, choice, choiceCenters, binarizedMat2, regionMat);
        }
        return result;
    }

    /**
     * 识别各题的答案和分数
     *
     * @param mat 原始图像
     * @param topic Topic
     * @return 识别到的答案和分数
     */
    public List<Exam.ExerciseAnswer> recognizeTopic(Mat mat, Topic topic) {
        // For each item of each exercise: schedules score-box recognition, reads option rows for
        // choice-type items, and crops and saves every other rect as a subjective answer image.
        List<Exam.ExerciseAnswer> result = new ArrayList<>();
        String dir;

        // Paths below are dir + name by plain concatenation, so dir needs a trailing separator.
        if (saveDirectory != null) {
            dir = saveDirectory;
        } else {
            dir = AppConfig.tempDir;
        }
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        System.out.println("recognizeTopic ");
        System.out.println(file.getAbsolutePath());
        System.out.println(file.exists());
        List<Exercise> exerciseList = topic.exercise;
        int size = exerciseList.size();
        List<Item> curItems;
        List taskList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            Exercise exercise = exerciseList.get(i);
            curItems = exercise.item;
            Exam.ExerciseAnswer exerciseAnswer = new Exam.ExerciseAnswer(exercise.id, exercise.type, exercise.num, exercise.itemCount);
            int itemSize = curItems.size();
            for (int j = 0; j < itemSize; j++) {
                Item item = curItems.get(j);
                Exam.ItemAnswer itemAnswer = new Exam.ItemAnswer(item.id,
                        item.type, item.num, null, item.score);
                Mark mark = item.mark;
                // Score boxes are only queued when the item has boxes and AppConfig.maxPixels
                // exceeds 5,000,000; the tasks run together after all items are handled.
                if (mark != null && mark.total > 0 && AppConfig.maxPixels > 5_000_000) {
                    //分数框
                    taskList.add(new CallableAnsyTask(mat, exercise, itemAnswer, mark, this));
                }
                List<Rect> rects = item.rects;
                List<Integer> subjectives = item.subjectives;

                // Each rect of an item is handled alone; an item may mix several option rows or
                // subjective areas.
                if (rects.size() > 0) {
                    for (int k = 0; k < rects.size(); k++) {
                        Rect rect = rects.get(k);
                        // Types 1, 6, 7 and 8 are read as option rows; any other type is treated
                        // as a subjective area.
                        if (item.type == 1
                                || item.type == 6
                                || item.type == 7
                                || item.type == 8) {
                            //选择题 、多选 、不定项 题目rects
                            System.out.println("第" + exercise.num + "-" + item.num + "题");
                            itemAnswer.optionsnum = item.optionsnum;
                            // The call returns a non-null list, since the fallback to
                            // recognizeOptionRow always yields one.
                            List<Integer> selectIndex = recognizeRectOptions(mat,
                                    rect, topic.optionWidth, topic.optionHeight,
                                    item.optionsnum, item.type);
                            if (item.optionsIDs.size() > 0) {
                                itemAnswer.optionsIDs = item.optionsIDs;
                                // Indices are mapped straight through optionsIDs, so every
                                // selected index must exist there or get throws.
                                for (int i2 = 0; i2 < selectIndex.size(); i2++) {
                                    itemAnswer.option.add(item.optionsIDs.get(selectIndex.get(i2)));
                                }
                            } else {
                                throw new RuntimeException();
                            }
                        } else {
                            //主观题 填空题, 保存截图
                            Mat mat1 = ImageUtils.cropToRect(mat, rect);
                            // Name: current millis, 4 random characters, then exercise number,
                            // item number and rect index, for example 1700000000000abcd-3-2-0.jpg.
                            String path = System.currentTimeMillis() + CodeHelper.randomString(4) + "-" +
                                    exercise.num + "-" + item.num + "-" + k + ".jpg";
                            File file1 = new File(dir + path);
                            // The save runs on the executor and is not awaited, so the file may
                            // not exist yet when the answer is returned.
                            executor.execute(new SaveImageTask(this, mat1, file1));
                            Exam.SubjectiveAnswer answer = new Exam.SubjectiveAnswer();
                            if (imagePrefix != null) {
                                answer.answer = imagePrefix + dir + path;
                            } else {
                                answer.answer = "file://" + file1.getAbsolutePath();
                            }
                            // subjectives needs one ID per rect; a shorter list throws here.
                            answer.subjectiveID = subjectives.get(k);
                            itemAnswer.answers.add(answer);

                            // Total and order come from subjectivesInfo when it has an entry for
                            // this rect, stay at their defaults when the list is shorter, and are
                            // 1 when the list is absent.
                            if (item.subjectivesInfo != null) {
                                if (k < item.subjectivesInfo.size()) {
                                    answer.total = item.subjectivesInfo.get(k).total;
                                    answer.order = item.subjectivesInfo.get(k).order;
                                }
                            } else {
                                answer.total = 1;
                                answer.order = 1;
                            }
                        }
                    }
                } else if (item.rect != null) {
                    throw new RuntimeException();
                }
                exerciseAnswer.items.add(itemAnswer);
            }
            // Every item is added, so an exercise is dropped only when it has no items.
            if (exerciseAnswer.items.size() > 0) {
                result.add(exerciseAnswer);
            }
        }
        // Without score-box tasks the answers return immediately.
        if (taskList.size() == 0) {
            return result;
        }
        // invokeAll waits at most ten seconds in total and cancels unfinished tasks; each task's
        // failure is only printed.
        var futures = TaskPool.getInstance().getExecutor()
            .invokeAll(taskList, 10L, TimeUnit.SECONDS);
        // The tasks received the same ItemAnswer objects already placed in result, so what they
        // write shows up in the returned list.
        for (Object future : futures) {
            try {
                ((Future<?>) future).get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * @param mat 整个图像，未裁剪不需要扩展矩形区域的
     * @param rect 选项的方框
     * @param optionWidth 预计选项宽度
     * @param optionHeight 预计选项高度
     * @param optionCount 选项个数
     * @param selectType 单选，多选题
     * @return 选中的选项下标
     */
    public List<Integer> recognizeRectOptions(Mat mat, Rect rect, int optionWidth, int optionHeight,
            int optionCount, int selectType) {
        // Widens the given rect by 8 px left and up and 12 px right and 14 px down; (100, 200, 80,
        // 20) becomes (92, 192, 100, 42). The contour search runs on this crop first.
        Rect rect2 = rect.clone();
        rect2.y -= 8;
        rect2.height += 22;
        rect2.x -= 8;
        rect2.width += 20;
        Mat tempMat = ImageUtils.cropToRect(mat, rect2);
        List<Integer> result = recognizeOptionsByContour(tempMat, optionWidth, optionHeight,
                optionCount, selectType);
        // A null result means no contour fitted the expected row size, so the row scan runs on the
        // original rect with its left edge moved 2 px right; the right edge stays put.
        if (result == null) {
            Rect rect3 = rect.clone();
            rect3.x += 2;
            rect3.width -= 2;
            tempMat = ImageUtils.cropToRect(mat, rect3);
            result = recognizeOptionRow(tempMat, optionWidth, optionHeight,
                    optionCount, selectType);
        }
        return result;
    }

    public List<Point> findBlockCenters(int binarized[][], Rect binarizedRect,
            int optionWidth, int optionHeight, int optionCount) {
        // Finds timing marks from left to right: each column is scanned downward for a dark run,
        // the run seeds a region that must have block size, and the first mark must have a
        // neighbour to its right. The search returns as soon as optionCount marks are found.
        List<Point> points = new ArrayList<>();
        int i = 0;
        Rect rect1 = binarizedRect.clone();
        int startX1 = rect1.x;
        int startY1 = rect1.y;
        int endX1 = rect1.x + rect1.width;
        int endY1 = rect1.y + rect1.height;
        // The scan is clipped to the grid so a rect reaching past the image does not index out of
        // range.
        endX1 = Math.min(endX1, binarized[0].length);
        endY1 = Math.min(endY1, binarized.length);
        int addY2 = optionHeight + 4;
        int addX2 = optionWidth + 4;
        // Region sizes must lie strictly between 0.85 and 1.6 of a block; a 20 by 12 block accepts
        // 205 to 383 px.
        int maxBlackArea = (int) (optionWidth * optionHeight * 1.6); //最多黑点个数
        int minBlackArea = (int) (optionWidth * optionHeight * 0.85); //最少黑点个数
        // A run of two thirds of the block height in one column marks a candidate; 12 px needs 8.
        int maxBlackCount = (int) Math.ceil(optionHeight * 2D / 3D);  //拿到一个黑块的条件
        for (int index = startX1; index < endX1; index++) {
            int count = 0;
            // After the first mark the downward scan starts one block height plus 2 px above the
            // previous mark. startY1 can only move down, since it is the max of the new value and
            // itself.
            if (i > 0) {
                startY1 = Math.max((int) points.get(i - 1).y - optionHeight - 2, startY1);
            }
            for (int j = startY1; j < endY1; j++) {
                if (binarized[j][index] == 0) {
                    count++;
                    if (count == maxBlackCount) { //拿到一个黑块
                        // The run ends at row j, so the candidate centre is half a block right of
                        // the column at that row and the seed rect is placed above it.
                        Point point = new Point(index + optionWidth / 2, j);
                        Point leftPoint = point.clone();
                        int PowerWidth = optionWidth / 2;
                        int PowerHeight = optionHeight / 2;
                        leftPoint.x -= PowerWidth / 2;
                        leftPoint.y -= PowerHeight * 2D / 3D;
                        Size rectSize = new Size(PowerWidth, PowerHeight);
                        Rect resultRect = new Rect(leftPoint, rectSize);
                        List<Point> points1 = ImageUtils.growRegion(binarized, 0,
                                resultRect, addX2, addY2, 2);
                        if (points1.size() > minBlackArea && points1.size() < maxBlackArea) {
                            Point resultPoint = ImageUtils.meanPoint(points1);
                            // The mean must lie inside the scanned rows, which are narrowed after
                            // the first mark.
                            if (resultPoint.y > startY1 && resultPoint.y < endY1) {
                                if (i > 0) {
                                    // A later mark must be more than 1.4 block widths right of the
                                    // previous one; closer candidates are ignored so one mark is
                                    // not counted twice.
                                    if (resultPoint.x - points.get(i - 1).x > optionWidth * 1.4) {
                                        // A mark more than 1.5 block heights above or below the
                                        // previous one is logged as too tilted and skipped.
                                        if (Math.abs(resultPoint.y - points.get(i - 1).y)
                                                > (int) (optionHeight * 1.5)) {
                                            System.out.println("倾斜黑块" + i + "=" + resultPoint);
                                            System.out.println("倾斜太厉害了,放弃了");
                                        } else {
                                            points.add(resultPoint);
                                            System.out.println("黑块" + i + "=" + points.get(i));
                                            i++;
                                            // The column scan jumps to just right of the seed rect
                                            // after a mark is accepted.
                                            index = resultRect.x + resultRect.width + 2;
                                        }
                                    }
                                } else {
                                    // The first mark is accepted only when hasBlockAtCenter finds
                                    // a mark beside it, which rules out isolated dark spots.
                                    if (hasBlockAtCenter(binarized, binarizedRect, optionWidth, optionHeight,
                                            resultPoint)) {
                                        //成功拿到一个黑块
                                        points.add(resultPoint);
                                        System.out.println("黑块" + i + "=" + points.get(i));
                                        i++;
                                        index += optionWidth;
                                    } else {
                                        // A lone candidate moves the scan past it: a block height
                                        // plus 2 px down in this column and 2 columns right.
                                        j += optionHeight + 2;
                                        index += 2;
                                        count = 0;
                                    }
                                }
                            } else {
                                System.out.println("太靠边");
                            }
                        } else {
                            // A region of the wrong size after the first mark moves the scan 5
                            // columns right; before the first mark it moves down one block height
                            // in the same column.
                            if (i != 0) {
                                index += 4;  //至少隔4个dx
                                break;
                            }
                            j += optionHeight;
                            count = 0;
                        }
                    }
                } else {
                    // 遇到白色点,清零
                    count = 0;
                }
            }
            // Returns early so extra marks further right are not collected.
            if (i == optionCount) {
                return points;
            }
        }
        return points;
    }

    public void setImagePrefix(String imagePrefix) {
        this.imagePrefix = imagePrefix;
    }

    public void setSaveDirectory(String saveDirectory, String currentLibraryDirectory) {
        this.saveDirectory = saveDirectory;
        // A non-null path becomes saveDirectory + currentLibraryDirectory + separator + today's
        // folder + separator; null stays null, so recognizeTopic uses the temp directory.
        if (saveDirectory != null) {
            this.saveDirectory = saveDirectory + currentLibraryDirectory + File.separator + CodeHelper.today() + File.separator;
        }

    }

    public int[][] binarize(Mat mat, Rect rect,
            int blur, int blockSize
    ) {
        // Shortcut with min 140, constant 8 and no normalization.
        return binarizeRegion(mat, rect, blur, blockSize, 140, 8, false);
    }

    public int[][] binarizeRegion(Mat bgrMat,
            Rect rect, int gaussianBlurRadius,
            int blockSize, int min, double thresholdC,
            boolean normalize) {
        // Crops, greys, blurs, optionally normalizes and adaptively thresholds a region, then
        // converts it to the int grid scanned everywhere else.
        Mat matWithOpenCV;
        // With a null rect the passed Mat itself is changed in place and later converted to four
        // channels; callers that still need the original pass a clone.
        if (rect == null) {
            matWithOpenCV = bgrMat;
        } else {
            matWithOpenCV = ImageUtils.cropToRect((bgrMat), rect);
        }
        // Conversion to grey happens only for multi-channel input, so an already grey region is
        // used as is.
        if (matWithOpenCV.channels() != 1) {
            Imgproc.cvtColor(matWithOpenCV, matWithOpenCV, Imgproc.COLOR_BGR2GRAY, 1);
        }

        if (gaussianBlurRadius > 0) {
            ImageUtils.blurImage(matWithOpenCV, gaussianBlurRadius);
        }

        // Normalization stretches the range to min..255; no call in this class enables it.
        if (normalize) {
            Core.normalize(matWithOpenCV, matWithOpenCV, min, 255, 32);
        }
        ImageUtils.adaptiveBinarize(matWithOpenCV, matWithOpenCV, blockSize, thresholdC);
        // detectMarkers reads the thresholded single-channel image, so it must run before the
        // conversion below.
        int[][] binaryData = binarizer.detectMarkers(matWithOpenCV);
        // drawMat becomes the region just binarized, converted to four channels, so later drawing
        // is in this region's coordinates.
        drawMat = matWithOpenCV;
        Imgproc.cvtColor(drawMat, drawMat, Imgproc.COLOR_GRAY2BGRA, 4);
        return binaryData;
    }

    /**
     * 准考证只有考号区域
     *
     * @param studentIDInfo 考号区域信息
     * @param mat 原始图像
     * @return 考号
     */
    public String recognizeStudentIdV2(Mat mat, StudentIDInfo studentIDInfo) {
        // Reads an ID grid whose 10 marks stand in one column: each row stands for a digit value
        // and each column left of the marks for one ID digit. Columns are sampled leftward from
        // the marks, and digits are assembled starting from the leftmost column.
        System.out.println("recognizeStudentIDV2");
        int binarized[][] = binarizeRegion(mat,
                studentIDInfo.rect, 2, 45, 140, 8, false);
        System.out.println(studentIDInfo.rect);

        Imgproc.rectangle(drawMat, studentIDInfo.blockPiecesRect.tl(),
                studentIDInfo.blockPiecesRect.br(), redColor, 1);
        // Markers are searched from the top down with findBlockCentersV.
        List<Point> bCenters = findBlockCentersV(binarized, studentIDInfo.blockPiecesRect,
                studentIDInfo.optionWidth, studentIDInfo.optionHeight, 10);
        // Horizontal distance from a mark's centre to the nearest bubble column: half a width, the
        // mark-to-option space and another half width.
        int addX = studentIDInfo.optionWidth / 2 + studentIDInfo.blockPieceOptionSpace
                + studentIDInfo.optionWidth / 2;
        if (bCenters.size() != 10) {
            System.out.println("recognizeStudentIDV2");
            Mat _mat = ImageUtils.cropToRect(mat, studentIDInfo.rect);
            System.out.println(studentIDInfo.rect);
            ImageUtils.enhanceBlackRegion(_mat, studentIDInfo.blockPiecesRect, 60);
            binarized = binarizeRegion(_mat, null, 2, 45, 140, 8, false);
            bCenters = findBlockCentersV(binarized, studentIDInfo.blockPiecesRect,
                    studentIDInfo.optionWidth, studentIDInfo.optionHeight, 10);
            if (bCenters.size() != 10) {
                System.out.println("bCenters " + bCenters.size());
                throw new RuntimeException();
            }
        }

        // startPoints shares the Point objects in bCenters, moved left by addX.
        Point[] startPoints = new Point[10];
        for (int i = 0; i < bCenters.size(); i++) {
            startPoints[i] = bCenters.get(i);
            startPoints[i].x = bCenters.get(i).x - addX;
        }
        // Column pitch used to step left after each column is sampled.
        int addX2 = studentIDInfo.optionWidth + studentIDInfo.optionHSpace;
        List<int[]> choiceResult = new ArrayList<>();  //选项每次识别结果
        System.out.println("total " + studentIDInfo.total);
        for (int k = 0; k < studentIDInfo.total; k++) {
            int[] fillCount = new int[10];
            for (int j = 0; j < startPoints.length; j++) {
                Imgproc.circle(drawMat, startPoints[j], 2, greenColor, 1);
                Point point = startPoints[j];
                double startX = point.x;
                double startY = point.y;
                // The window is a square of 0.8 option heights; its width also comes from the
                // height.
                double rectHeight = studentIDInfo.optionHeight * 0.8;
                double rectWidth = 0.8 * studentIDInfo.optionHeight;
                point.x -= rectWidth / 2;
                point.y -= rectHeight / 2;
                Size rectSize = new Size(rectWidth, rectHeight);
                Rect rect = new Rect(point, rectSize);
                Imgproc.rectangle(drawMat, rect.tl(), rect.br(), greenColor, 1);

                List<Point> rs = ImageUtils.growRegion(binarized, 0, rect,
                        studentIDInfo.optionWidth + 4, studentIDInfo.optionHeight + 4, 2);
                // Same retry as recognizeStudentId: only while the rect keeps the window size,
                // grown 2 px up and 3 px taller, with the window area added.
                if (rs.size() <= 5 && rect.height == (int) rectSize.height && rect.width == (int) rectSize.width) {
                    rect.y -= 2;
                    rect.height += 3;
                    rs = ImageUtils.growRegion(binarized, 0, rect,
                            studentIDInfo.optionWidth + 4, studentIDInfo.optionHeight + 4, 2);
                    fillCount[j] = (int) (rs.size() + rectSize.area());
                } else {
                    fillCount[j] = rs.size();
                }
                // Strip check as in recognizeStudentId, only when the rect is wider than
                // optionWidth + 1 and under 45 % dark.
                if (rect.width > studentIDInfo.optionWidth + 1) {
                    Option option = new Option(rs.size(), rect, new Point(startX, startY));
                    System.out.println("扫描块面积 " + option.area);
                    System.out.println("startRect.area() " + rect.area());
                    if (option.area < rect.area() * 0.45) {
                        double newOptionHeight = 0.8 * studentIDInfo.optionHeight;
                        double newOptionWidth = 0.3 * studentIDInfo.optionWidth;
                        Size newRectSize = new Size(newOptionWidth, newOptionHeight);  //缩小
                        point.x += (rectSize.width - newOptionWidth) / 2;
                        Rect rect2 = new Rect(point, newRectSize);
                        Imgproc.rectangle(drawMat, rect2.tl(), rect2.br(), greenColor, 1);
                        List<Point> rs2 = ImageUtils.growRegion(binarized, 0, rect2,
                                (int) newOptionWidth, (int) newOptionHeight, 0);

                        System.out.println("反光了,黑点太少.......... ");

                        option.area += (int) (newOptionWidth * newOptionHeight) - rs2.size();
                        System.out.println("扫描块面积 " + option.area);
                        fillCount[j] = option.area;
                    }
                }
                Imgproc.rectangle(drawMat, rect.tl(), rect.br(), greenColor, 1);

                // The 1 px correction is followed by a step left by addX2.
                startPoints[j] = ImageUtils.meanPoint(rs);
                if (startPoints[j].x != 0 && startPoints[j].y != 0) {
                    if (Math.abs(startPoints[j].x - startX) >= 2) {
                        if (startPoints[j].x < startX) {
                            startPoints[j].x = startX - 1;
                        } else {
                            startPoints[j].x = startX + 1;
                        }
                    }
                    if (Math.abs(startPoints[j].y - startY) >= 2) {
                        if (startPoints[j].y < startY) {
                            startPoints[j].y = startY - 1;
                        } else {
                            startPoints[j].y = startY + 1;
                        }
                    }
                    // After the correction the centre moves one column pitch to the left.
                    startPoints[j] = new Point(startPoints[j].x - addX2, startPoints[j].y);
                } else {
                    startPoints[j] = new Point(startX - addX2, startY);
                }
            }
            choiceResult.add(fillCount);
        }
        int max, maxIndex;
        StringBuilder sb;
        String studentID = "";
        // Columns are read from the last sampled one back to the first, so the leftmost column
        // gives the first digit; the threshold and tie rule match recognizeStudentId.
        for (int j = choiceResult.size() - 1; j >= 0; j--) {
            int[] toUse = choiceResult.get(j);
            max = 0;
            maxIndex = -1;
            int check = (int) (studentIDInfo.optionHeight * studentIDInfo.optionWidth * 0.7);
            sb = new StringBuilder();
            for (int k = 0; k < toUse.length; k++) {
                sb.append(k).append("=").append(toUse[k]).append(" ");

                if (toUse[k] > max && toUse[k] > check) {
                    max = toUse[k];
                    maxIndex = k;
                }
            }
            if (maxIndex >= 0) {
                studentID += maxIndex;
            }
            System.out.println(sb);
            System.out.println((j + 1) + ".max = " + maxIndex);
        }
        System.out.println("studentID = " + studentID);
        return studentID;
    }

    /**
     * 先用轮廓找到整行选项区域, 再识别选项
     *
     * @param mat 已裁剪的原始图像
     * @param optionWidth 选项宽度
     * @param optionHeight 选项高度
     * @param optionCount 选项个数
     * @param selectType 单选多选
     * @return 选中的选项下标, 没找到选项区域时为 null
     */
    public List<Integer> recognizeOptionsByContour(Mat mat, int optionWidth, int optionHeight,
            int optionCount, int selectType) {
        // Looks for the outline of the whole option row first, trying several binarizations until
        // a contour of the right area appears, then crops around it and reads it with
        // recognizeOptionRow. A null return tells the caller to fall back.
        List<Integer> selectIndex = new ArrayList<>();
        // Work happens on a clone so the caller's image stays unchanged for the crop below.
        Mat temp = mat.clone();
        Mat binarizedMat = new Mat();
        // 原始图片转为灰度
        if (temp.channels() != 1) {
            Imgproc.cvtColor(temp, temp, Imgproc.COLOR_BGR2GRAY, 1);
        }

        ImageUtils.blurImage(temp, 2);

        // Expected area of the row; 20 by 20 options times 4 gives 1600, accepted between 1280 and
        // 3200.
        int optionArea = optionWidth * optionCount * optionHeight;

        // Erosion followed by dilation with a 2 by 2 rectangle removes specks thinner than the
        // kernel before thresholding.
        Mat erode = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(2, 2));
        Imgproc.erode(temp, temp, erode);
        Imgproc.dilate(temp, temp, erode);
        MatOfPoint matOfPoint = null;
        // Adaptive block sizes 35, 45, 55, 65 and 75 are tried with constant 6; the first size
        // that yields a fitting contour wins.
        for (int i = 0; i < 5; i++) {
            int count = i * 10 + 35;
            ImageUtils.adaptiveBinarize(temp, binarizedMat, count, 6);

            matOfPoint = ImageUtils.findContourInAreaRange(binarizedMat,
                    (int) (optionArea * 0.80D), optionArea * 2);
            if (matOfPoint != null) {
                break;
            }
        }

        // If no adaptive result fits, fixed thresholds from 155 to 200 in steps of 5 are tried.
        if (matOfPoint == null) {
            for (int i = 0; i < 10; i++) {
                int count = i * 5 + 155;
                Imgproc.threshold(temp, binarizedMat, count, 255, Imgproc.THRESH_BINARY);

                matOfPoint = ImageUtils.findContourInAreaRange(binarizedMat,
                        (int) (optionArea * 0.80D), optionArea * 2);
                if (matOfPoint != null) {
                    break;
                }
            }
        }

        // drawMat becomes the last binary image tried, found or not.
        drawMat = binarizedMat;
        if (matOfPoint != null) {
            // boundingRect gives the upright box around the found contour.
            Rect crop = Imgproc.boundingRect(matOfPoint);
            // A box narrower than all options side by side cannot hold the row, so null is
            // returned to trigger the fallback.
            if (crop.width < optionWidth * optionCount) {
                System.out.println("选项宽度不够:" + crop.width);
                return null;
            }
            //取外轮廓
            crop.y -= 2;
            // After the 2 px shift up the box is kept inside the image, then made 4 px taller or
            // cut at the bottom edge; the same is done for x and width.
            crop.y = Math.max(0, crop.y);
            if (mat.height() > crop.y + crop.height + 4) {
                crop.height += 4;
            } else {
                crop.height = mat.height() - crop.y;
            }
            crop.x -= 2;
            crop.x = Math.max(0, crop.x);
            if (mat.width() > crop.x + crop.width + 4) {
                crop.width += 4;
            } else {
                crop.width = mat.width() - crop.x;
            }
            // The padded box is cut from the original image, not from the binary one, because
            // recognizeOptionRow binarizes on its own.
            Mat crop2 = ImageUtils.cropToRect(mat, crop);
            selectIndex = recognizeOptionRow(crop2, optionWidth, optionHeight, optionCount, selectType);
        } else {
            System.out.println("没找到选项");
            selectIndex = null;
        }
        return selectIndex;
    }

    /**
     * 纵向查找黑块
     *
     * @param binarized 待选项块
     * @param binarizedRect 待选项块位置
     * @param optionWidth 选项框宽
     * @param optionHeight 选项框高
     * @return 黑块坐标
     */
    public List<Point> findBlockCentersV(int binarized[][], Rect binarizedRect,
            int optionWidth, int optionHeight, int optionCount) {
        // Vertical version of findBlockCenters: rows are scanned top to bottom for a horizontal
        // dark run, the first mark must have another mark below it, and later marks must be more
        // than a height below and within a width sideways of the previous one.
        List<Point> points = new ArrayList<>();
        int i = 0;  //已经识别数
        Rect rect1 = binarizedRect.clone();
        int startX1 = rect1.x;
        int endX1 = rect1.x + rect1.width;
        int startY1 = rect1.y;
        int endY1 = rect1.y + rect1.height;
        // Left edge of the rect, kept so the narrowed column range never starts left of it.
        int startX2 = rect1.x;
        endX1 = Math.min(endX1, binarized[0].length);
        endY1 = Math.min(endY1, binarized.length);
        int addY2 = optionHeight + 2;
        int addX2 = optionWidth + 4;
        int maxBlackArea = (int) (optionWidth * optionHeight * 1.6); //最多黑点个数
        int minBlackArea = (int) (optionWidth * optionHeight * 0.85); //最少黑点个数
        // A run of a third of the option width marks a candidate; 20 px needs 7.
        int maxBlackCount = (int) Math.ceil(optionWidth * 1D / 3D);  //可以看做一块的条件
        for (int index = startY1; index < endY1; index++) {
            int count = 0;
            // After the first mark, each row scan starts one option width left of the previous
            // mark's x.
            if (i > 0) {
                startX1 = Math.max((int) points.get(i - 1).x - optionWidth, startX2);
            }
            for (int j = startX1; j < endX1; j++) {
                if (binarized[index][j] == 0) {
                    count++;
                    if (count == maxBlackCount) { //拿到一个黑块
                        // The run ends at column j, so the seed rect starts there and a quarter
                        // height below the row.
                        Point point = new Point(j, index);
                        Point leftPoint = point.clone();
                        int PowerWidth = optionWidth / 2;
                        int PowerHeight = optionHeight / 2;
                        leftPoint.y += PowerHeight / 2;
                        Size rectSize = new Size(PowerWidth, PowerHeight);
                        Rect resultRect = new Rect(leftPoint, rectSize);
                        Imgproc.rectangle(drawMat, resultRect.tl(), resultRect.br(), redColor, 1);
                        List<Point> rs = ImageUtils.growRegion(binarized, 0,
                                resultRect, addX2, addY2, 2);
                        if (rs.size() > minBlackArea && rs.size() < maxBlackArea) {
                            Point resultPoint = ImageUtils.meanPoint(rs);
                            if (resultPoint.x > startX1 && resultPoint.x < endX1) {

                                // The first mark is accepted only when hasVerticalBlock finds a
                                // mark below it; otherwise the scan moves right past the
                                // candidate.
                                if (i == 0) { //第一个黑块要确认下面还有黑块
                                    if (hasVerticalBlock(binarized, binarizedRect, optionWidth, optionHeight, resultPoint)) {
                                        points.add(resultPoint);
                                        System.out.println("黑块" + i + "=" + resultPoint);
                                        i++;
                                        index += optionHeight;
                                    } else {
                                        j += optionWidth + 2;
                                        count = 0;
                                    }
                                } else if (resultPoint.y - points.get(i - 1).y > optionHeight) {
                                    //成功拿到一个黑块
                                    if (Math.abs(resultPoint.x - points.get(i - 1).x)
                                            > optionWidth) {
                                        // A mark shifted more than one width sideways is skipped,
                                        // moving the scan one width right and 3 rows down.
                                        System.out.println("倾斜黑块" + i + "=" + resultPoint);
                                        System.out.println("倾斜太厉害了,放弃这个");
                                        j += optionWidth;
                                        index += 3;
                                        count = 0;
                                    } else {
                                        // After a mark is accepted the row scan jumps one option
                                        // height down.
                                        points.add(resultPoint);
                                        System.out.println("黑块" + i + "=" + points.get(i));
                                        i++;
                                        index += optionHeight;
                                    }
                                }
                            }
                        } else {
                            // A region of the wrong size after the first mark moves the scan 4
                            // rows down; before it, the scan moves one width right in the same
                            // row.
                            if (i != 0) {
                                index += 3;
                                break;
                            }
                            j += optionWidth;
                            count = 0;
                        }
                    }
                } else {
                    // 遇到白色点,清零
                    count = 0;
                }
            }
            // Returns once optionCount marks are found; otherwise whatever was found by the bottom
            // of the rect is returned.
            if (i == optionCount) {
                return points;
            }
        }
        return points;
    }
}
