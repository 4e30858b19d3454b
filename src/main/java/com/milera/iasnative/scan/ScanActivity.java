/*
 * Runs the answer-sheet scanning screen. The camera opens only once onResume has made a
 * CameraManager and the preview surface exists, either at once or later through surfaceCreated; a
 * ScanHandler is then created over it, and onPause quits that handler and closes the camera.
 * onRecognizeSuccess forwards results on EventBus, onRecognizeFailure shows hints, and ScanEvent
 * messages coming back set text, restart scanning after a delay, or close the screen. Debug mode,
 * chosen by package name, adds a beep on success, counters, blurriness and timing.
 */
package com.milera.iasnative.scan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.milera.iasnative.entity.ClickEvent;
import com.milera.iasnative.entity.Result;
import com.milera.iasnative.entity.ScanEvent;
import com.milera.iasnative.scan.camera.CameraManager;
import com.milera.iasnative.scan.decode.ScanHandler;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanActivity extends Activity implements MediaPlayer.OnErrorListener, SurfaceHolder.Callback, View.OnClickListener {

    private static final String TAG = ScanActivity.class.getSimpleName();
    TextView resetText;
    /**
     * Package-visible so ResetScanRunnable can reach it; it is null until the camera opens and
     * again after onPause.
     */
    ScanHandler captureHandler;
    private CameraManager cameraManager;
    private SurfaceView previewView = null;
    private MediaPlayer beepPlayer;
    private View scanLine;
    private TextView hintText;
    private TextView headText;
    private TextView subHintText;
    private TextView timeText;
    private TranslateAnimation scanAnimation;
    /**
     * True between surfaceCreated and surfaceDestroyed, so onResume can open the camera at once
     * when the surface outlived a pause.
     */
    private boolean hasSurface;
    private CallStateListener callStateListener;
    private TelephonyManager telephonyManager;

    /**
     * Debug counters: errorSum counts failures, scanSum counts successes, and clarity sums blurry
     * scores, so clarity / scanSum gives the integer average.
     */
    private int errorSum = 0;
    private int scanSum = 0;
    private int clarity = 0;

    /**
     * StartTimerRunnable resets this 3 s after onCreate; the debug timing measures from here.
     */
    long startTime = System.currentTimeMillis();

    private JSONObject itemData = new JSONObject();

    private int scanMode = 1;
    private boolean debugMode = false;
    /**
     * Set in onDestroy so recognition callbacks that arrive late are ignored.
     */
    private boolean alreadyDestroy = false;
    //初始为当前时间，启动后500毫秒内的点击会被忽略
    private long lastClickTime = System.currentTimeMillis();

    /**
     * Builds a prepared MediaPlayer for the raw beep resource at 0.1 volume, with this activity as
     * its error listener. It returns null if reading or preparing fails, and playBeepSound then
     * skips the beep.
     */
    private MediaPlayer createBeepPlayer(Context context) {

        Log.i(TAG, "buildMediaPlayer");

        MediaPlayer player = new MediaPlayer();

        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        player.setOnErrorListener(this);

        try {
            AssetFileDescriptor fileDescriptor = context.getResources().openRawResourceFd(getResId("raw", "beep"));
            try {
                player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            } finally {
                // Closed in finally, once setDataSource has used it, whether or not that call
                // succeeded.
                fileDescriptor.close();
            }

            player.setVolume(0.1F, 0.1F);

            player.prepare();

        } catch (IOException ioe) {

            Log.w(TAG, ioe);

            player.release();

            player = null;

        }

        return player;
    }

    /**
     * Opens the camera on the surface and creates the ScanHandler. It returns early if the camera
     * is already open, for example when a late surface callback follows an open done in onResume.
     * An IOException or RuntimeException shows the error dialog, whose button and cancel both
     * finish the activity.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {

        if (surfaceHolder == null) {

            throw new IllegalStateException("No SurfaceHolder provided");
        }

        if (this.cameraManager.isOpen()) {

            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");

            return;
        }

        try {

            this.cameraManager.openDriver(surfaceHolder);

            if (this.captureHandler == null) {
                this.captureHandler = new ScanHandler(this, this.cameraManager);
            }

        } catch (IOException localIOException) {

            Log.w(TAG, localIOException);

            this.showCameraError();

        } catch (RuntimeException localRuntimeException) {

            Log.w(TAG, "Unexpected error initializing camera", localRuntimeException);

            this.showCameraError();

        }

    }

    /**
     * Clears the hint and shows the reset text; ResetScanRunnable calls this when scanning
     * restarts.
     */
    final void resetHint() {
        this.hintText.setText("");
        this.resetText.setVisibility(View.VISIBLE);
    }

    private void hideResetText() {
        resetText.setVisibility(View.INVISIBLE);
    }

    private void showCameraError() {

        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);

        localBuilder.setTitle("提示");
        localBuilder.setMessage("相机打开出错，请稍后重试");
        localBuilder.setPositiveButton("确定", new ExitOnClickListener(this));
        localBuilder.setOnCancelListener(new ExitOnCancelListener(this));
        localBuilder.show();
    }

    /**
     * Looks up resources by name at run time in this app's package instead of through R constants;
     * returns 0 when no such resource exists.
     */
    public int getResId(String fileType, String resName) {

        return this.getResources().getIdentifier(resName, fileType, this.getPackageName());

    }

    public Handler getHandler() {
        return captureHandler;
    }

    /**
     * Counts the success, posts the Result to EventBus subscribers and hides the reset text. Only
     * debug mode beeps, updates the statistics and schedules a rescan 2.5 s later here.
     */
    public void onRecognizeSuccess(Result result) {

        if (alreadyDestroy) {
            return;
        }

        scanSum++;

        if (debugMode) {

            playBeepSound();

            int score = 0;
            try {
                // A missing blurry key throws, leaving score at 0, which is still added to the
                // average.
                score = result.resultJson.getInt("blurry");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            clarity += score;
            subHintText.setText("识别成功" + scanSum + "次," + "模糊度:" + score);
            // scanSum was just incremented, so the divisor is at least 1. Integer division: 47000
            // ms over 4 successes gives 47 / 4 = 11 seconds.
            long seconds = (System.currentTimeMillis() - this.startTime) / 1000 / scanSum;
            this.timeText.setText("平均每" + seconds + "秒成功1次," + "平均模糊度:" + clarity / scanSum);

            captureHandler.postDelayed(new ResetScanRunnable(this), 2500L);
        }
        EventBus.getDefault().post(result);

        Log.i(TAG, "handleRecognizeSuccess");

        hideResetText();
    }

    public synchronized void playBeepSound() {

        Log.i(TAG, "playBeepSound");

        if (this.beepPlayer != null) {

            this.beepPlayer.seekTo(0);
            this.beepPlayer.start();
        }

    }

    /**
     * Counts the failure and picks a hint. Statuses 3, 4, 6, 8 and 12 always get their fixed text.
     * Debug mode then shows the raw message with the count. Otherwise status 7 with 清晰度 in its
     * message shows the rescanning hint, and anything else gets the generic text.
     */
    public void onRecognizeFailure(Result result) {

        if (alreadyDestroy) {
            return;
        }

        errorSum++;

        System.out.println(result.msg + ",失败数:" + errorSum);

        if (result.status == 3) {
            hintText.setText("请检查答题卡黑边框是否完整\n并将答题卡黑边框置于绿框内");
        } else if (result.status == 4) {
            hintText.setText("二维码无法识别清楚");
        } else if (result.status == 6) {
            hintText.setText("连接网络失败,请检查网络");
        } else if (result.status == 8) {
            hintText.setText("识别失败，应用版本过低");
        } else if (result.status == 12) {
            hintText.setText("无法识别非课堂答题卡");
        } else if (debugMode) {
            hintText.setText(result.msg + ",失败数:" + errorSum);
        } else if (result.status == 7 && result.msg.contains("清晰度")) {
            hintText.setText("扫描不清晰，正在重新扫描...");
        } else {
            hintText.setText("答题卡无法识别");
        }
    }

    @Override
    public void onBackPressed() {

        // Outside debug mode, back does not finish here; it posts ClickEvent(1), the same event as
        // the scan_back button.
        if (debugMode) {
            this.finish();
        } else {
            EventBus.getDefault().post(new ClickEvent(1));
        }
    }


    @Override
    public void onClick(View view) {

        long nowTime = System.currentTimeMillis();
        long duringTime = nowTime - lastClickTime;
        // Example: accepted clicks at 1000 ms and then 1300 ms after launch; the first passes
        // (1000 ≥ 500) and the second is dropped (300 < 500). Only accepted clicks move
        // lastClickTime.
        if (duringTime >= 500) {
            lastClickTime = nowTime;

            // Ids are compared with run-time lookups; clicks on any other view post nothing.
            int id = view.getId();
            if (id == getResId("id", "scan_back")) {
                EventBus.getDefault().post(new ClickEvent(1));
            } else if (id == getResId("id", "scan_submit")) {
                EventBus.getDefault().post(new ClickEvent(2));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come before setContentView, or Android rejects the feature request.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.setContentView(this.getResId("layout", "act_scan"));

        previewView = (SurfaceView) findViewById(getResId("id", "capture_preview"));
        hintText = (TextView) findViewById(getResId("id", "hint_tv"));
        subHintText = (TextView) findViewById(getResId("id", "hint_s_tv"));
        timeText = (TextView) findViewById(getResId("id", "time_tv"));
        headText = (TextView) findViewById(getResId("id", "head_tv"));
        this.scanLine = findViewById(getResId("id", "scan_line"));

        resetText = (TextView) findViewById(getResId("id", "re_tv"));

        findViewById(getResId("id", "scan_back")).setOnClickListener(this);

        findViewById(getResId("id", "scan_submit")).setOnClickListener(this);

        new Handler().postDelayed(new StartTimerRunnable(this), 3000L);

        EventBus.getDefault().register(this);
        // Posts the activity instance itself as an event, just after registering this activity for
        // ScanEvent.
        EventBus.getDefault().post(this);

        // 以库自身的包名运行时进入调试模式
        String packageName = getPackageName();
        if (packageName.equals("com.milera.iasnative")) {
            debugMode = true;
        }

        this.beepPlayer = this.createBeepPlayer(this);

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Moves from the parent's top to 95% of its height over 4 s, restarting endlessly (repeat
        // count -1).
        scanAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.95);

        scanAnimation.setDuration(4000);
        scanAnimation.setRepeatCount(-1);
        scanAnimation.setRepeatMode(TranslateAnimation.RESTART);

        callStateListener = new CallStateListener(this);
        telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        // Lets CallStateListener close the screen when a call rings; onDestroy removes it.
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Set first so callbacks that arrive during teardown are dropped.
        alreadyDestroy = true;

        if (null != this.beepPlayer) {
            this.beepPlayer.release();
            this.beepPlayer = null;
        }

        EventBus.getDefault().unregister(this);

        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);

    }

    /**
     * Releases the failed player and builds a new one; returning true marks the error handled, so
     * no completion callback follows.
     */
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {

        Log.i(TAG, "onError");

        player.release();

        this.beepPlayer = this.createBeepPlayer(this);

        return true;
    }

    /**
     * Delivered on the main thread. Type 1 beeps on status 0, shows the message and schedules a
     * rescan after scanEvent.delayed ms; type 2 finishes with RESULT_OK; type 3 sets the header;
     * other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanEvent scanEvent) {
        if (scanEvent.type == 1) {
            if (scanEvent.status == 0) {
                playBeepSound();
            }
            hintText.setText(scanEvent.msg);
            // captureHandler is null while paused or after the camera failed to open; onResume
            // starts scanning again.
            if (captureHandler != null) {
                captureHandler.postDelayed(new ResetScanRunnable(this), scanEvent.delayed);
            }
        } else if (scanEvent.type == 2) {
            setResult(RESULT_OK);
            finish();
        } else if (scanEvent.type == 3) {
            headText.setText(scanEvent.msg);
        }
    }

    @Override
    protected void onPause() {
        // Quitting and nulling the handler makes pending ResetScanRunnables and onEvent skip the
        // restart; the camera is then closed, and onResume builds a new CameraManager.
        super.onPause();
        if (this.captureHandler != null) {
            this.captureHandler.quit();
            this.captureHandler = null;
        }

        this.cameraManager.closeDriver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh CameraManager is made on each resume. initCamera runs now if the surface already
        // exists; otherwise surfaceCreated calls it.
        this.cameraManager = new CameraManager(getApplication());
        if (this.hasSurface) {
            initCamera(this.previewView.getHolder());
        } else {
            this.previewView.getHolder().addCallback(this);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated callback from opening the camera twice.
        if (!this.hasSurface) {
            this.hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera itself is closed in onPause, not here.
        this.hasSurface = false;
    }
}
