package com.milera.iasnative.scan.decode;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.milera.iasnative.entity.Result;
import com.milera.iasnative.scan.ScanActivity;
import com.milera.iasnative.scan.camera.CameraManager;

public class ScanHandler extends Handler {

  private final ScanActivity activity;
  private final DecodeThread decodeThread;
  private ScanState state;
  private final CameraManager cameraManager;

  public ScanHandler(ScanActivity activity,CameraManager cameraManager) {
    this.activity = activity;
    this.decodeThread = new DecodeThread(activity);
    decodeThread.start();
    // Starts in SUCCESS so that the first restartPreview is allowed to request a picture.
    state = ScanState.SUCCESS;
    this.cameraManager = cameraManager;
    // Start the camera preview, then request the first picture after a delay
    cameraManager.startPreview();
    // The first picture is requested 3 seconds after the preview starts.
    postDelayed(new RestartPreviewRunnable(this), 3000L);
  }

  @Override
  public void handleMessage(Message message) {
    // A decode thread may still answer after quit(); its result is dropped.
    if (state == ScanState.DONE) {
      return;
    }
    switch (message.what) {
      case 103: // recognition succeeded
          state = ScanState.SUCCESS;
          activity.onRecognizeSuccess((Result) message.obj);
        break;
      case 102: // recognition failed
        // After a failure, another picture is requested at once, so capture and recognition repeat
        // until one succeeds.
        state = ScanState.PREVIEW;
        cameraManager.requestPicture(decodeThread.getHandler(), 101);
        activity.onRecognizeFailure((Result)message.obj);
        break;
      case 105: // restart preview
        restartPreview();
        break;
      case 106: // return scan result
        activity.setResult(Activity.RESULT_OK, (Intent) message.obj);
        activity.finish();
        break;
    }
  }
  /**
   * Requests a picture only from SUCCESS, so no second request is made while one is pending
   * (PREVIEW) or after quit (DONE).
   */
  final void restartPreview() {
    if (state == ScanState.SUCCESS) {
      state = ScanState.PREVIEW;
      cameraManager.requestPicture(decodeThread.getHandler(), 101);

    }
  }

  public void quit() {
    state = ScanState.DONE;
    cameraManager.stopPreview();
    // Stops the decode looper; DecodeHandler drops every message that arrives after this.
    Message quit = Message.obtain(decodeThread.getHandler(), 104);
    quit.sendToTarget();
    try {
      // Wait at most half a second
      decodeThread.join(500L);
    } catch (InterruptedException e) {
      // continue
    }

    // Be absolutely sure we don't send any queued up messages
    removeMessages(103);
    // Removes results that decode threads posted while quitting, so no callback reaches the
    // finishing activity.
    removeMessages(102);
  }
}
