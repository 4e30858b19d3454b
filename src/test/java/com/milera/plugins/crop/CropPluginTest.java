/*
 * Robolectric tests of CropPlugin. getPicture with 0 opens a chooser and with 1 a camera capture,
 * while crop takes a path directly; every path ends in a cropper activity that the test launches
 * from the plug-in's intent. Bridge hands the cropper's result back to the plug-in, and the tests
 * check the decoded size of the answered file or the error and cancel messages. The input images
 * are solid-colour JPEGs written into the activity's cache directory.
 */
package com.milera.plugins.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.milera.testing.Bridge;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CropPluginTest {

    private static void writeJpeg(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid colour is enough, because only sizes are checked.
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Runs the crop that the plug-in started and returns the answer's file. */
    private static File cropAndAnswer(Bridge bridge) throws Exception {
        // 6709 is the request code the crop is started with.
        ShadowActivity.IntentForResult crop = bridge.startedForResult();
        assertEquals(6709, crop.requestCode);
        Activity cropper = Bridge.launch(crop.intent);
        // Hands the cropper's result code and data back to the plug-in as the answer to the crop
        // request.
        bridge.deliver(crop, cropper);
        String messages = bridge.awaitMessages(5000);
        assertTrue(messages, messages.contains("cropped.jpg?"));
        String uri = messages.substring(messages.indexOf("file://"), messages.indexOf('?'));
        return new File(Uri.parse(uri).getPath());
    }

    private static void assertSize(File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the width and height without loading any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        assertEquals(width, options.outWidth);
        assertEquals(height, options.outHeight);
    }

    @Test
    public void galleryPickIsCroppedToAskedSize() throws Exception {
        Bridge bridge = new Bridge();
        // The arguments are source 0 followed by the asked width and height, here 300 by 300.
        bridge.exec("CropPlugin", "getPicture", "[0,300,300]");
        ShadowActivity.IntentForResult chooser = bridge.startedForResult();
        assertEquals(9162, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());

        File picked = new File(bridge.activity.getCacheDir(), "picked.jpg");
        writeJpeg(picked, 800, 600);
        // The chooser answers with the picked file's URI, and the 800 by 600 picture must come out
        // at 300 by 300.
        bridge.deliver(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        assertSize(cropAndAnswer(bridge), 300, 300);
    }

    @Test
    public void cameraCaptureIsCropped() throws Exception {
        // Registers an activity for ACTION_IMAGE_CAPTURE in the default category so that the
        // capture intent has somewhere to go.
        ComponentName camera = new ComponentName("com.camera.app", "com.camera.app.Capture");
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, filter);
        Bridge bridge = new Bridge();

        bridge.exec("CropPlugin", "getPicture", "[1,200,100]");
        ShadowActivity.IntentForResult capture = bridge.startedForResult();
        // 101 is the capture request code, and EXTRA_OUTPUT names the file the camera is told to
        // write.
        assertEquals(101, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(".pic.jpg", new File(output.getPath()).getName());
        // The camera app writes its picture where it was asked to.
        writeJpeg(new File(output.getPath()), 640, 480);
        // The result is RESULT_OK with no data, so the plug-in has only the file at its output URI
        // to work from.
        bridge.deliver(capture, Activity.RESULT_OK, null);

        assertSize(cropAndAnswer(bridge), 200, 100);
    }

    @Test
    public void cropWithUnequalSizesEndsInThatSize() throws Exception {
        Bridge bridge = new Bridge();
        File source = new File(bridge.activity.getCacheDir(), "photo.jpg");
        writeJpeg(source, 900, 900);

        bridge.exec("CropPlugin", "crop", "[\"file://" + source + "\",450,300]");

        assertSize(cropAndAnswer(bridge), 450, 300);
    }

    @Test
    public void cropErrorAnswersItsMessage() throws Exception {
        Bridge bridge = new Bridge();
        File missing = new File(bridge.activity.getCacheDir(), "missing.jpg");
        // Here the path is plain, with no scheme, and the size is 0 by 0; no file exists at that
        // path.
        bridge.exec("CropPlugin", "crop", "[\"" + missing + "\",0,0]");
        ShadowActivity.IntentForResult crop = bridge.startedForResult();
        Activity cropper = Bridge.launch(crop.intent);
        // The cropper finishes at once with result code 404 because it cannot read the image.
        assertEquals(404, Shadows.shadowOf(cropper).getResultCode());
        bridge.deliver(crop, cropper);

        String messages = bridge.awaitMessages(5000);
        // The answer carries the error text together with the file's name.
        assertTrue(messages, messages.contains("Cannot read image") && messages.contains("missing.jpg"));
    }

    @Test
    public void cancelledPickOrCropAnswersSelectionCancelled() throws Exception {
        Bridge bridge = new Bridge();
        bridge.exec("CropPlugin", "getPicture", "[0,300,300]");
        // Cancelling the chooser answers the cancel message without any crop being started.
        bridge.deliver(bridge.startedForResult(), Activity.RESULT_CANCELED, null);

        assertTrue(bridge.awaitMessages(5000).contains("Selection cancelled."));

        File source = new File(bridge.activity.getCacheDir(), "photo.jpg");
        writeJpeg(source, 100, 100);
        bridge.exec("CropPlugin", "crop", "[\"" + source + "\",0,0]");
        // Cancelling the cropper answers the same message.
        bridge.deliver(bridge.startedForResult(), Activity.RESULT_CANCELED, null);
        assertTrue(bridge.awaitMessages(5000).contains("Selection cancelled."));
    }
}
