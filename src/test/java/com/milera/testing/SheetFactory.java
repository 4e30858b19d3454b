package com.milera.testing;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Draws answer sheets for the recognizer, and writes the card layout that describes them: a thin
 * black frame, a corner mark at the bottom right, the QR code, a 9-digit student ID grid, a block
 * of four choice items and a topic with two score boxes. Coordinates are the card's, 800 x 1200.
 */
public class SheetFactory {
    static {
        // OpenCV's Java classes need the native library loaded before any Mat is made.
        System.loadLibrary("opencv_java");
    }

    public static final int WIDTH = 800;
    public static final int HEIGHT = 1200;
    static final Scalar BLACK = new Scalar(0, 0, 0);
    static final Scalar WHITE = new Scalar(255, 255, 255);
    /** Blue pen ink, in the order B, G, R of an OpenCV colour image. */
    static final Scalar INK = new Scalar(240, 120, 40);

    /** The student ID: its rect, widened by 10 on each side, holds the grid and the markers. */
    static final Rect ID_RECT = new Rect(440, 40, 330, 300);
    static final int ID_W = 20, ID_H = 12, ID_HSPACE = 8, ID_VSPACE = 10, ID_MARKER_SPACE = 14;
    /**
     * Offsets from the widened ID rect's top-left corner, which is at (430, 30).
     */
    static final int ID_MARKER_X = 300, ID_FIRST_ROW = 60;

    /** The choice block: two items of four options in a row, two rows. */
    static final Rect CHOICE_RECT = new Rect(40, 380, 720, 200);
    /**
     * An option's x is 60 + 32 * column, plus 40 for columns 4 to 7: column 5 gives 60 + 160 + 40
     * = 260.
     */
    static final int OPT_W = 20, OPT_H = 12, OPT_PITCH = 32, ITEM_GAP = 40, OPT_VSPACE = 14;
    static final int MARKER_Y = 20, MARKER_SPACE = 16;

    /** The score boxes of the topic. */
    static final Rect MARK_RECT = new Rect(520, 700, 150, 80);
    /**
     * Offsets inside MARK_RECT: the boxes sit at x 535 and 599, both at y 714.
     */
    static final int BOX_W = 44, BOX_H = 52, BOX_X0 = 15, BOX_Y0 = 14, BOX_PITCH = 64;

    public String qrText = "[8001,1]";
    /**
     * Needs at least nine characters. Only the first nine are drawn, and a character that is not a
     * digit fills no box in its column.
     */
    public String studentId = "202412345";
    /** The selected option indexes of each of the four items. */
    public List<List<Integer>> choices = List.of(List.of(1), List.of(0, 2), List.of(), List.of(3));
    /** The digit written in each score box, or null for an empty one. */
    public String[] scores = {"3", "7"};
    /** Pixels of the photo per card pixel; 2 gives a colour photo of over 5 MP. */
    public int scale = 1;
    /**
     * Only 90, 180 and 270 turn the photo; any other value leaves it upright.
     */
    public int rotation = 0;
    /**
     * Gaussian sigma in photo pixels; 0 means no blur.
     */
    public double blur = 0;
    public boolean frame = true;
    public boolean qr = true;
    /** The photo's file format: ".png", or ".jpg" as a camera takes it. */
    public String format = ".png";

    /** The card layout JSON that describes these sheets, for the exam API. */
    public static String layout(int recognizerNo, int belong) {
        StringBuilder exercise = new StringBuilder();
        // One type per item, in item order.
        int[] types = {1, 6, 1, 1};
        for (int item = 0; item < 4; item++) {
            // Items get ids 11 to 14 and nums "1" to "4". Item 0's options are 100 to 103, and
            // item 3's are 400 to 403.
            exercise.append(item == 0 ? "" : ",").append("{\"id\":").append(11 + item)
                    .append(",\"type\":").append(types[item]).append(",\"num\":\"").append(item + 1)
                    .append("\",\"optionsnum\":4,\"optionsIDs\":[").append(optionId(item, 0)).append(',')
                    .append(optionId(item, 1)).append(',').append(optionId(item, 2)).append(',')
                    .append(optionId(item, 3)).append("]}");
        }
        return "{\"card\":{\"width\":" + WIDTH + ",\"height\":" + HEIGHT + ",\"eid\":77,\"belong\":" + belong
                + ",\"recognizerNo\":" + recognizerNo + "},"
                + "\"studentID\":{\"rect\":" + rect(ID_RECT) + ",\"blockPiecesRect\":"
                + rect(new Rect(ID_MARKER_X - 10, ID_FIRST_ROW - 10, ID_W + 20, 10 * (ID_H + ID_VSPACE) + 10))
                + ",\"total\":9,\"optionWidth\":" + ID_W + ",\"optionHeight\":" + ID_H
                + ",\"blockPieceOptionSpace\":" + ID_MARKER_SPACE + ",\"optionHSpace\":" + ID_HSPACE
                + ",\"optionVSpace\":" + ID_VSPACE + "},"
                + "\"topic\":[{\"type\":1,\"rect\":" + rect(CHOICE_RECT) + ",\"blockPiecesRect\":"
                + rect(new Rect(5, MARKER_Y - 10, CHOICE_RECT.width - 10, OPT_H + 20))
                + ",\"optionWidth\":" + OPT_W + ",\"optionHeight\":" + OPT_H + ",\"optionHSpace\":"
                + (OPT_PITCH - OPT_W) + ",\"optionVSpace\":" + OPT_VSPACE + ",\"blockPieceOptionSpace\":"
                + MARKER_SPACE + ",\"optionCount\":8,\"itemCount\":2,\"total\":4,\"orderType\":0,"
                + "\"exercise\":[{\"id\":1,\"type\":1,\"num\":\"1\",\"itemCount\":4,\"item\":[" + exercise + "]}]},"
                + "{\"type\":2,\"exercise\":[{\"id\":2,\"type\":2,\"num\":\"2\",\"itemCount\":1,\"item\":[{\"id\":21,"
                + "\"type\":2,\"num\":\"1\",\"score\":10,\"rects\":[" + rect(new Rect(60, 660, 440, 200))
                + "],\"subjectives\":[901],\"subjectivesInfo\":[{\"order\":1,\"total\":10}],\"mark\":{\"rect\":"
                + rect(MARK_RECT) + ",\"width\":" + BOX_W + ",\"height\":" + BOX_H + ",\"total\":2}}]}]}]}";
    }

    /**
     * For example, item 1 option 2 gives 202.
     */
    public static int optionId(int item, int option) {
        return 100 * (item + 1) + option;
    }

    private static String rect(Rect r) {
        return "{\"x\":" + r.x + ",\"y\":" + r.y + ",\"width\":" + r.width + ",\"height\":" + r.height + "}";
    }

    /** The card as printed and filled in, in card pixels, BGR. */
    public Mat card() throws Exception {
        Mat card = new Mat(HEIGHT, WIDTH, CvType.CV_8UC3, WHITE);
        if (frame) {
            // A 2-pixel black frame along all four edges.
            box(card, 0, 0, WIDTH, 2, true);
            box(card, 0, HEIGHT - 2, WIDTH, 2, true);
            box(card, 0, 0, 2, HEIGHT, true);
            box(card, WIDTH - 2, 0, 2, HEIGHT, true);
        }
        // A filled 14 x 14 mark that ends 6 pixels short of the right and bottom edges.
        Imgproc.rectangle(card, new Point(WIDTH - 20, HEIGHT - 20), new Point(WIDTH - 7, HEIGHT - 7), BLACK, -1);
        if (qr) {
            // A 150 x 150 code with a one-module margin, placed with its top left at (100, 30).
            BitMatrix bits = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 150, 150,
                    Collections.singletonMap(EncodeHintType.MARGIN, 1));
            for (int y = 0; y < bits.getHeight(); y++) {
                for (int x = 0; x < bits.getWidth(); x++) {
                    if (bits.get(x, y)) {
                        // Mat.put takes the row first, so y comes before x.
                        card.put(30 + y, 100 + x, 0, 0, 0);
                    }
                }
            }
        }
        drawStudentId(card);
        drawChoices(card);
        drawScores(card);
        return card;
    }

    private void drawStudentId(Mat card) {
        // Grid coordinates start from ID_RECT widened by 10, which puts the origin at (430, 30).
        int left = ID_RECT.x - 10, top = ID_RECT.y - 10;
        // A fine texture that the clarity measure sees.
        for (int y = 15; y < 35; y += 2) {
            for (int x = 40 + (y / 2 % 2) * 2; x < 280; x += 4) {
                Imgproc.rectangle(card, new Point(left + x, top + y), new Point(left + x + 1, top + y + 1), BLACK, -1);
            }
        }
        for (int row = 0; row < 10; row++) {
            // Row r is digit r: y = 90 + 22r, with 0 on top and 9 at the bottom.
            int y = top + ID_FIRST_ROW + row * (ID_H + ID_VSPACE);
            // The marker box of each row is always filled.
            box(card, left + ID_MARKER_X, y, ID_W, ID_H, true);
            for (int column = 0; column < 9; column++) {
                // Column 0 is the rightmost, next to the markers, and holds the last digit; its x
                // is 430 + 300 - 14 - 20 = 696.
                int x = left + ID_MARKER_X - ID_MARKER_SPACE - ID_W - column * (ID_W + ID_HSPACE);
                boolean filled = studentId.charAt(8 - column) - '0' == row;
                box(card, x, y, ID_W, ID_H, filled);
            }
        }
    }

    private void drawChoices(Mat card) {
        // The marker row is at y 400, and the two option rows are at 428 and 454.
        int top = CHOICE_RECT.y + MARKER_Y;
        for (int column = 0; column < 8; column++) {
            int x = CHOICE_RECT.x + 20 + column * OPT_PITCH + (column / 4) * ITEM_GAP;
            box(card, x, top, OPT_W, OPT_H, true);
            for (int row = 0; row < 2; row++) {
                // Columns 0 to 3 belong to items 0 and 2, and columns 4 to 7 to items 1 and 3; row
                // 0 holds items 0 and 1.
                int item = row * 2 + column / 4;
                int y = top + OPT_H + MARKER_SPACE + row * (OPT_H + OPT_VSPACE);
                box(card, x, y, OPT_W, OPT_H, choices.get(item).contains(column % 4));
            }
        }
    }

    private void drawScores(Mat card) {
        for (int i = 0; i < 2; i++) {
            // Each box is a 2-pixel outline; only the written digit fills it.
            int x = MARK_RECT.x + BOX_X0 + i * BOX_PITCH, y = MARK_RECT.y + BOX_Y0;
            Imgproc.rectangle(card, new Point(x, y), new Point(x + BOX_W - 1, y + BOX_H - 1), BLACK, 2);
            if (scores[i] != null) {
                // The digit is drawn in blue ink, unlike the black print, with its baseline 12
                // pixels above the box bottom.
                Imgproc.putText(card, scores[i], new Point(x + 9, y + BOX_H - 12), Imgproc.FONT_HERSHEY_SIMPLEX,
                        1.0, INK, 2);
            }
        }
    }

    /**
     * An unfilled box draws nothing at all.
     */
    private static void box(Mat card, int x, int y, int width, int height, boolean filled) {
        if (filled) {
            Imgproc.rectangle(card, new Point(x, y), new Point(x + width - 1, y + height - 1), BLACK, -1);
        }
    }

    /**
     * Writes a sheet for the start command: its card layout as cardsDir/8001.json, and the
     * arguments of IasPlugin recognize as argsFile.
     * Arguments: cardsDir argsFile host [studentId [scale [score score]]]
     */
    public static void main(String[] args) throws Exception {
        java.io.File cards = new java.io.File(args[0]);
        cards.mkdirs();
        java.nio.file.Files.write(new java.io.File(cards, "8001.json").toPath(), layout(1005, 1).getBytes("UTF-8"));
        SheetFactory sheet = new SheetFactory();
        // Passing a student ID also switches the choices to a second pattern.
        if (args.length > 3) {
            sheet.studentId = args[3];
            sheet.choices = List.of(List.of(2), List.of(1, 3), List.of(0), List.of());
        }
        if (args.length > 4) {
            sheet.scale = Integer.parseInt(args[4]);
        }
        // Scores are replaced only when both args[5] and args[6] are given.
        if (args.length > 6) {
            sheet.scores = new String[]{args[5], args[6]};
        }
        String base64 = java.util.Base64.getEncoder().encodeToString(sheet.photo());
        java.nio.file.Files.write(java.nio.file.Paths.get(args[1]),
                ("[\"" + base64 + "\",\"ssk1\",\"" + args[2] + "\",1]").getBytes("UTF-8"));
    }

    /** The photo of the card: scaled, on a margin of paper, turned and blurred, encoded. */
    public byte[] photo() throws Exception {
        Mat card = card();
        Mat scaled = new Mat();
        // Nearest-neighbour keeps the edges sharp; scale 2 gives 1600 x 2400.
        Imgproc.resize(card, scaled, new Size(WIDTH * scale, HEIGHT * scale), 0, 0, Imgproc.INTER_NEAREST);
        int margin = 100 * scale;
        Mat photo = new Mat();
        // A light grey margin of 100 card pixels: scale 2 gives a 2000 x 2800 photo, about 5.6 MP.
        Core.copyMakeBorder(scaled, photo, margin, margin, margin, margin, Core.BORDER_CONSTANT, new Scalar(235, 235, 235));
        if (blur > 0) {
            // The blur covers the margin too, and is applied before any turn.
            Imgproc.GaussianBlur(photo, photo, new Size(0, 0), blur);
        }
        if (rotation == 90) {
            Core.rotate(photo, photo, Core.ROTATE_90_CLOCKWISE);
        } else if (rotation == 180) {
            Core.rotate(photo, photo, Core.ROTATE_180);
        } else if (rotation == 270) {
            Core.rotate(photo, photo, Core.ROTATE_90_COUNTERCLOCKWISE);
        }
        MatOfByte encoded = new MatOfByte();
        // The extension picks the encoder, PNG or JPEG.
        Imgcodecs.imencode(format, photo, encoded);
        return encoded.toArray();
    }
}
