/*
 * Robolectric tests drive IasPlugin's recognize call through Bridge, as a page would, using photos
 * drawn by SheetFactory. On success they check the JSON answer's student ID, marked options, score
 * numbers, card number and card file, and on failure the status code for each case. Two tests
 * change process-wide state, AppConfig.serverUrl and the default Locale, and restore it in finally
 * so that later tests see the usual values.
 */
package com.milera.iasnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.milera.iasnative.impl.ImageProcessorImpl;
import com.milera.testing.Bridge;
import com.milera.testing.Servers;
import com.milera.testing.SheetFactory;

import java.io.File;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecognizeTest {
    /** The recognize arguments that a page sends for the photo. */
    static String args(byte[] photo, String ssk) throws Exception {
        // The arguments, in order, are the photo as one-line Base64, the ssk, the test server host
        // and a trailing 1. NO_WRAP keeps newlines out of the JSON string.
        return new JSONArray().put(Base64.encodeToString(photo, Base64.NO_WRAP)).put(ssk)
                .put(Servers.host()).put(1).toString();
    }

    /** Sends the sheet's photo as a page does and returns [success, answer]. */
    static Object[] recognize(Bridge bridge, byte[] photo, String ssk) throws Exception {
        bridge.exec("IasPlugin", "recognize", args(photo, ssk));
        // Blocks for up to 60000 ms until the plug-in's answer arrives.
        String message = bridge.awaitMessages(60000);
        // The second space-separated token is the status marker: a token starting with S counts as
        // success, and anything else as failure. The answer JSON starts at the message's first
        // brace.
        boolean success = message.split(" ")[1].startsWith("S");
        return new Object[]{success, new JSONObject(message.substring(message.indexOf('{')))};
    }

    static int status(Bridge bridge, SheetFactory sheet) throws Exception {
        Object[] answer = recognize(bridge, sheet.photo(), "ssk1");
        return ((JSONObject) answer[1]).getInt("status");
    }

    static JSONArray items(JSONObject answer, int exercise) throws Exception {
        // The answer's path is exam, then exercises[exercise], then items. In the sheet these
        // tests draw, exercise 0 holds the choice items and exercise 1 the score item.
        return answer.getJSONObject("exam").getJSONArray("exercises").getJSONObject(exercise).getJSONArray("items");
    }

    @Test
    public void recognizesIdChoicesAndScoresOfColourPhoto() throws Exception {
        SheetFactory sheet = new SheetFactory();
        // Scale 2 gives the 2000 by 2800 photo that bigPhotoWithoutSizeLimitsLoadsUnscaled
        // measures.
        sheet.scale = 2;
        Object[] answer = recognize(new Bridge(), sheet.photo(), "ssk1");

        assertTrue((Boolean) answer[0]);
        JSONObject json = (JSONObject) answer[1];
        assertEquals(0, json.getInt("status"));
        assertEquals("202412345", json.getString("studentID"));
        JSONArray choices = items(json, 0);
        assertEquals("[101]", choices.getJSONObject(0).getJSONArray("option").toString());
        assertEquals("[200,202]", choices.getJSONObject(1).getJSONArray("option").toString());
        // Item 2 has no marked option, so its list is empty rather than missing.
        assertEquals("[]", choices.getJSONObject(2).getJSONArray("option").toString());
        assertEquals("[403]", choices.getJSONObject(3).getJSONArray("option").toString());
        assertEquals("[3,7]", items(json, 1).getJSONObject(0).getJSONArray("numList").toString());
        assertEquals(8001, json.getJSONObject("cardInfo").getInt("cardnum"));
        File card = new File(json.getString("cardPath").substring("file://".length()));
        for (int wait = 0; wait < 50 && !card.isFile(); wait++) {
            Thread.sleep(100);
        }
        assertTrue(card.isFile());
    }

    @Test
    public void answerGoesToRecognizeCallbackWhenAnotherCallFollows() throws Exception {
        Bridge bridge = new Bridge();
        // exec returns the recognize call's callback ID. The hideProgressDialog call that follows
        // must not take over that answer.
        String recognize = bridge.exec("IasPlugin", "recognize", args(new SheetFactory().photo(), "ssk1"));
        bridge.exec("IasPlugin", "hideProgressDialog", "[]");
        String message = bridge.awaitMessages(60000);
        // The ID sits between spaces in the message, so matching it with spaces on both sides
        // rules out other IDs that merely contain it.
        assertTrue(message, message.contains(" " + recognize + " "));
    }

    @Test
    public void bigPhotoWithoutSizeLimitsLoadsUnscaled() throws Exception {
        SheetFactory sheet = new SheetFactory();
        sheet.scale = 2;
        // Width and height limits of 0 leave the photo at its drawn size.
        Mat image = new ImageProcessorImpl().loadImage(sheet.photo(), 0, 0);
        assertEquals(2000, image.width());
        assertEquals(2800, image.height());
    }

    @Test
    public void turnedPhotosAreTurnedBack() throws Exception {
        Bridge bridge = new Bridge();
        for (int rotation : new int[]{90, 180, 270}) {
            SheetFactory sheet = new SheetFactory();
            sheet.rotation = rotation;
            // Each rotation gets its own ID, so 180 gives 100000002 and a stale answer from the
            // previous rotation fails the check.
            sheet.studentId = "10000000" + rotation / 90;
            JSONObject json = (JSONObject) recognize(bridge, sheet.photo(), "ssk1")[1];
            assertEquals(sheet.studentId, json.getString("studentID"));
        }
    }

    @Test
    public void requestAndImageErrors() throws Exception {
        Bridge bridge = new Bridge();
        // An empty ssk fails the request with status 1, while bytes that are not an image answer
        // status 2.
        Object[] noSsk = recognize(bridge, new SheetFactory().photo(), "");
        assertEquals(false, noSsk[0]);
        assertEquals(1, ((JSONObject) noSsk[1]).getInt("status"));
        assertEquals(2, ((JSONObject) recognize(bridge, "not an image".getBytes(), "ssk1")[1]).getInt("status"));
    }

    @Test
    public void sheetErrors() throws Exception {
        Bridge bridge = new Bridge();
        SheetFactory noFrame = new SheetFactory();
        noFrame.frame = false;
        // A sheet without its frame answers 3, one without its QR code 4, and a blur of 2.5
        // answers 7.
        assertEquals(3, status(bridge, noFrame));
        SheetFactory noQr = new SheetFactory();
        noQr.qr = false;
        assertEquals(4, status(bridge, noQr));
        SheetFactory blurry = new SheetFactory();
        blurry.blur = 2.5;
        assertEquals(7, status(bridge, blurry));
    }

    @Test
    public void cardErrors() throws Exception {
        Bridge bridge = new Bridge();
        SheetFactory unknown = new SheetFactory();
        // qrText sets the QR content as card number and category. 9001 answers 6, 8002 answers 8,
        // and 8003 with category 2 answers 12, whereas the usual card reads as 8001.
        unknown.qrText = "[9001,1]";
        assertEquals(6, status(bridge, unknown));
        SheetFactory newer = new SheetFactory();
        newer.qrText = "[8002,1]";
        assertEquals(8, status(bridge, newer));
        SheetFactory otherCategory = new SheetFactory();
        otherCategory.qrText = "[8003,2]";
        assertEquals(12, status(bridge, otherCategory));

        SheetFactory scores = new SheetFactory();
        scores.scale = 2;
        Servers.host();
        // Points the server URL at a local port with nothing behind it, and the scaled sheet then
        // answers status 6.
        AppConfig.serverUrl = "http://127.0.0.1:9/";
        try {
            Object[] answer = recognize(bridge, scores.photo(), "ssk1");
            assertEquals(6, ((JSONObject) answer[1]).getInt("status"));
        } finally {
            // Restored in finally so that a failed assertion does not leave the unreachable
            // address for later tests.
            AppConfig.serverUrl = Servers.digitServerUrl;
        }
    }

    @Test
    public void sheetIsReadWhereCommaIsTheDecimalSeparator() throws Exception {
        Bridge bridge = new Bridge();
        Locale locale = Locale.getDefault();
        // In the German locale numbers format with a decimal comma, yet the sheet must still read
        // with status 0.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(0, status(bridge, new SheetFactory()));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
