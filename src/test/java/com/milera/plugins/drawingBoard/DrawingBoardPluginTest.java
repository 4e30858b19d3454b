/*
 * Robolectric tests of DrawingBoardPlugin. showDrawingBoard takes a JSON object holding the image
 * path and a title, and starts the board activity for result. Bridge delivers the board's result
 * back, and the page gets a JSON answer. Drawing and saving answers status 0 with the source path,
 * isEdit and the saved image's path; going back answers status 1; and calling without the argument
 * answers no param.
 */
package com.milera.plugins.drawingBoard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.milera.testing.Bridge;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DrawingBoardPluginTest {

    private static File whiteImage(Activity activity) throws Exception {
        // A plain white 120 by 90 image means any pixel the stroke touches can no longer be white.
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        File file = new File(activity.getCacheDir(), "sheet.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private File source;

    /** The page opens the board on a white image; returns the intent the plug-in started. */
    private ShadowActivity.IntentForResult openBoard(Bridge bridge) throws Exception {
        source = whiteImage(bridge.activity);
        bridge.exec("DrawingBoardPlugin", "showDrawingBoard", "[{\"path\":\"" + source + "\",\"title\":\"批改\"}]");
        ShadowActivity.IntentForResult started = bridge.startedForResult();
        // The request code is 195543261 cut to its low 16 bits.
        assertEquals(195543261 & 0xffff, started.requestCode);
        return started;
    }

    private static JSONObject answer(Bridge bridge) throws Exception {
        String messages = bridge.awaitMessages(5000);
        // The answer JSON starts at the first brace of the message.
        return new JSONObject(messages.substring(messages.indexOf('{')));
    }

    @Test
    public void drawnAndSavedImageAnswersItsPaths() throws Exception {
        Bridge bridge = new Bridge();
        ShadowActivity.IntentForResult started = openBoard(bridge);
        Activity board = Bridge.launch(started.intent);

        // The board's layout is the content view's first child. By position, child 1 is the save
        // button and child 2 the drawing view.
        ViewGroup layout = (ViewGroup) ((ViewGroup) board.findViewById(android.R.id.content)).getChildAt(0);
        View canvas = layout.getChildAt(2);
        long now = SystemClock.uptimeMillis();
        // Draws a horizontal stroke along y 45, from x 10 to x 110.
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 45, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 110, 45, 0));
        ((Button) layout.getChildAt(1)).performClick();
        // Runs the posted tasks so that saving has finished before the result is delivered.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        bridge.deliver(started, board);

        JSONObject json = answer(bridge);
        assertEquals(0, json.getInt("status"));
        assertEquals(source.getPath(), json.getString("srcPath"));
        assertTrue(json.getBoolean("isEdit"));
        Bitmap saved = BitmapFactory.decodeFile(json.getString("path"));
        // Point (60, 45) lies on the stroke, while (60, 10) lies 35 pixels above it and stays
        // white.
        assertNotEquals(Color.WHITE, saved.getPixel(60, 45));
        assertEquals(Color.WHITE, saved.getPixel(60, 10));
    }

    @Test
    public void backAnswersStatusOne() throws Exception {
        Bridge bridge = new Bridge();
        ShadowActivity.IntentForResult started = openBoard(bridge);
        Activity board = Bridge.launch(started.intent);
        // Back closes the board without saving anything.
        board.onBackPressed();
        bridge.deliver(started, board);

        assertEquals(1, answer(bridge).getInt("status"));
    }

    @Test
    public void missingArgumentAnswersNoParam() throws Exception {
        Bridge bridge = new Bridge();
        bridge.exec("DrawingBoardPlugin", "showDrawingBoard", "[]");
        // With no argument the plug-in answers at once, without starting the board.
        assertTrue(bridge.awaitMessages(5000).contains("no param"));
    }
}
