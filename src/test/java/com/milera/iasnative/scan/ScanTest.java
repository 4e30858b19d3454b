/*
 * Robolectric tests of the scanning screen that IasPlugin.startScan opens. Each test starts
 * ScanActivity with the intent the plug-in started for result, tells the preview's fake holder
 * that its surface exists, and advances the main looper so that pictures get taken.
 * ShadowSheetCamera supplies each picture, falling back to the usual sheet when picture is null.
 * The tests then check what reaches the page through Bridge, along with the hints, dialogs, result
 * codes and camera state. The before hook sets up the media player and resets the picture; the
 * after hook destroys the scanner and the bridge's activity.
 */
package com.milera.iasnative.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.hardware.Camera;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.milera.testing.Bridge;
import com.milera.testing.Servers;
import com.milera.testing.ShadowSheetCamera;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private Bridge bridge;
    private ShadowActivity.IntentForResult started;
    private ActivityController<ScanActivity> scanner;

    @Before
    public void device() {
        // The device's media player knows the beep, and the device has a back camera.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        // Resets the picture so that a picture set by a previous test is not reused.
        ShadowSheetCamera.picture = null;
    }

    @After
    public void close() {
        // Destroyed activities leave EventBus, so no later test reaches them.
        if (!scanner.get().isDestroyed()) {
            // pauseAndResumeReopenCameraAndLateResultIsDropped destroys the scanner itself, so the
            // scanner is only taken down here when it is still alive.
            scanner.pause().stop().destroy();
        }
        bridge.controller.pause().stop().destroy();
    }

    private static void addBackCamera() {
        // Tests that need the camera call this first; cameraErrorClosesScanner leaves it out so
        // that opening the camera fails.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    /** The page calls startScan; Android starts the scanner and creates its preview surface. */
    private ScanActivity startScan() throws Exception {
        bridge = new Bridge();
        // The arguments are the ssk, the server host and a trailing 1, the same values recognize
        // takes after its photo.
        bridge.exec("IasPlugin", "startScan", new JSONArray().put("ssk1").put(Servers.host()).put(1).toString());
        started = bridge.startedForResult();
        // 109 is the request code the plug-in starts the scanner with.
        assertEquals(109, started.requestCode);
        // setup drives create, start and resume using the intent that the plug-in started.
        scanner = Robolectric.buildActivity(ScanActivity.class, started.intent).setup();
        SurfaceView preview = scanner.get().findViewById(id("capture_preview"));
        ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(preview).getFakeSurfaceHolder();
        // Calls surfaceCreated on a copy of the registered callbacks, as Android would once the
        // preview surface exists.
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
        return scanner.get();
    }

    private int id(String name) {
        // Resolves view IDs by name at run time within the scanner's package.
        return scanner.get().getResources().getIdentifier(name, "id", scanner.get().getPackageName());
    }

    private String text(String name) {
        return ((TextView) scanner.get().findViewById(id(name))).getText().toString();
    }

    private static void idleFor(long millis) {
        // Moves the main looper's clock forward by millis, running the delayed tasks that fall due
        // in that span.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the text shows or the timeout passes. */
    private boolean awaitText(String name, String expected) throws InterruptedException {
        // Runs up to 600 rounds of 50 ms, about 30 s in all. idle runs the posted tasks, while the
        // sleep gives work off the main thread time to finish.
        for (int i = 0; i < 600 && !text(name).equals(expected); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return text(name).equals(expected);
    }

    @Test
    public void scannedSheetReachesStartScanCallback() throws Exception {
        addBackCamera();
        startScan();
        // Three seconds of looper time let the scanner's delayed tasks run, so the first picture
        // gets taken.
        idleFor(3000);

        String messages = bridge.awaitMessages(60000);
        // type 1 marks a scan result, unlike the type 2 button events in the other tests.
        assertTrue(messages, messages.contains("\"type\":1"));
        assertTrue(messages, messages.contains("\"studentID\":\"202412345\""));
        assertTrue(messages, messages.contains("\"option\":[200,202]"));
    }

    @Test
    public void failedPictureShowsHintAndTakesNext() throws Exception {
        addBackCamera();
        com.milera.testing.SheetFactory noFrame = new com.milera.testing.SheetFactory();
        noFrame.frame = false;
        // A .jpg format yields a JPEG, the form in which the camera hands over its pictures.
        noFrame.format = ".jpg";
        ShadowSheetCamera.picture = noFrame.photo();
        startScan();
        idleFor(3000);

        // The hint for a missing frame shows first. Once picture is reset, the next picture is the
        // usual sheet and its result reaches the page.
        assertTrue(awaitText("hint_tv", "请检查答题卡黑边框是否完整\n并将答题卡黑边框置于绿框内"));
        ShadowSheetCamera.picture = null;
        assertTrue(bridge.awaitMessages(60000).contains("\"studentID\":\"202412345\""));
    }

    @Test
    public void buttonsBackKeyAndRingingCallGiveEvents() throws Exception {
        addBackCamera();
        ScanActivity scan = startScan();
        // The scanner drops clicks that come within 500 ms of its start or of the last click.
        Thread.sleep(600);
        scan.findViewById(id("scan_back")).performClick();
        assertTrue(bridge.awaitMessages(2000).contains("{\"type\":2,\"action\":1}"));
        scan.findViewById(id("scan_submit")).performClick();
        // This click comes within 500 ms of the previous one and is dropped, so nothing arrives in
        // 200 ms.
        assertEquals("", bridge.awaitMessages(200));
        Thread.sleep(600);
        scan.findViewById(id("scan_submit")).performClick();
        assertTrue(bridge.awaitMessages(2000).contains("{\"type\":2,\"action\":2}"));
        // The back key sends the same action 1 as the back button.
        scan.onBackPressed();
        assertTrue(bridge.awaitMessages(2000).contains("{\"type\":2,\"action\":1}"));

        TelephonyManager telephony = scan.getSystemService(TelephonyManager.class);
        // A ringing call sends action 3 and finishes the scanner.
        Shadows.shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        assertTrue(bridge.awaitMessages(2000).contains("{\"type\":2,\"action\":3}"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void sendEventShowsMessageSetsHeaderAndCloses() throws Exception {
        addBackCamera();
        ScanActivity scan = startScan();

        // The sendEvent arguments are type, status, msg and delayed; type 3 sets the header text.
        bridge.exec("IasPlugin", "sendEvent", "[3,0,\"第一批\",0]");
        assertEquals("第一批", text("head_tv"));
        // Type 1 shows msg, plays the beep and clears the hint once its 1000 ms delay has passed,
        // which idleFor(1000) then checks.
        bridge.exec("IasPlugin", "sendEvent", "[1,0,\"已提交\",1000]");
        assertEquals("已提交", text("hint_tv"));
        // beepPlayer is private, so it is read by reflection.
        java.lang.reflect.Field beepPlayer = ScanActivity.class.getDeclaredField("beepPlayer");
        beepPlayer.setAccessible(true);
        assertTrue(((android.media.MediaPlayer) beepPlayer.get(scan)).isPlaying());
        idleFor(1000);
        assertEquals("", text("hint_tv"));
        // Type 2 closes the scanner with RESULT_OK.
        bridge.exec("IasPlugin", "sendEvent", "[2,0,\"\",0]");
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(scan).getResultCode());
    }

    @Test
    public void confirmAnswersButtonOrCancel() throws Exception {
        addBackCamera();
        startScan();
        // The arguments are the message, the title, three button labels and true. The answer is n
        // followed by a number: 3 for the positive button and 0 for a cancel.
        bridge.exec("IasPlugin", "confirm", "[\"提交吗?\",\"提示\",[\"取消\",\"稍后\",\"提交\"],true]");
        // The dialog is shown from a posted task, so the looper runs before the test looks for it.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(bridge.awaitMessages(2000).endsWith(" n3"));

        bridge.exec("IasPlugin", "confirm", "[\"提交吗?\",\"提示\",[\"取消\",\"稍后\",\"提交\"],true]");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestDialog().cancel();
        assertTrue(bridge.awaitMessages(2000).endsWith(" n0"));
    }

    @Test
    public void progressDialogShowsAndHides() throws Exception {
        addBackCamera();
        startScan();
        bridge.exec("IasPlugin", "showProgressDialog", "[\"识别中\"]");
        // No idle is needed here because the progress dialog is already showing when exec returns.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        bridge.exec("IasPlugin", "hideProgressDialog", "[]");
        assertFalse(progress.isShowing());
    }

    /**
     * Follows ScanActivity.cameraManager and then its camera field by reflection, returning null
     * while no camera is open.
     */
    private Camera camera() throws ReflectiveOperationException {
        java.lang.reflect.Field manager = ScanActivity.class.getDeclaredField("cameraManager");
        manager.setAccessible(true);
        java.lang.reflect.Field open = com.milera.iasnative.scan.camera.CameraManager.class.getDeclaredField("camera");
        open.setAccessible(true);
        Object opened = open.get(manager.get(scanner.get()));
        return opened == null ? null : ((com.milera.iasnative.scan.camera.hardware.OpenCamera) opened).getCamera();
    }

    @Test
    public void pauseAndResumeReopenCameraAndLateResultIsDropped() throws Exception {
        addBackCamera();
        startScan();
        Camera first = camera();
        assertTrue(Shadows.shadowOf(first).isPreviewing());
        // Pausing releases the camera, and resuming opens a new one.
        scanner.pause();
        assertTrue(Shadows.shadowOf(first).isReleased());
        scanner.resume();
        assertTrue(camera() != first && !Shadows.shadowOf(camera()).isReleased());

        // The first picture is being recognised when the scanner pauses, and again when it closes.
        idleFor(3000);
        // Runs the tasks that idleFor left posted, so a picture is taken and its recognition has
        // started before the pause.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        scanner.pause();
        // Nothing reaches the page within 4 s, so the result of the recognition that was running
        // at the pause is dropped.
        assertEquals("", bridge.awaitMessages(4000));
        scanner.resume();
        idleFor(3000);
        assertTrue(bridge.awaitMessages(60000).contains("\"studentID\":\"202412345\""));
        // Type 1 with a 0 delay asks for the next scan at once, and that scan is still running
        // when the scanner closes.
        bridge.exec("IasPlugin", "sendEvent", "[1,0,\"\",0]");
        idleFor(100);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        scanner.pause().stop().destroy();
        // The result of that last recognition is dropped as well.
        assertEquals("", bridge.awaitMessages(4000));
    }

    @Test
    public void cameraErrorClosesScanner() throws Exception {
        // No back camera is added, so opening the camera fails and the error dialog shows.
        ScanActivity scan = startScan();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("相机打开出错，请稍后重试", Shadows.shadowOf(dialog).getMessage().toString());
        // The dialog's positive button finishes the scanner with RESULT_CANCELED.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(scan).getResultCode());
    }
}
