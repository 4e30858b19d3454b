/*
 * Creates the decode handler on this thread's own looper and lets other threads fetch it once it
 * exists.
 */
package com.milera.iasnative.scan.decode;

import android.os.Handler;
import android.os.Looper;

import com.milera.iasnative.scan.ScanActivity;

import java.util.concurrent.CountDownLatch;

/**
 * Thread that runs the looper of the decode handler.
 */
public class DecodeThread extends Thread {

  private final ScanActivity activity;
  private Handler handler;
  private final CountDownLatch handlerReady;

  public DecodeThread(ScanActivity activity) {
    this.activity = activity;
    handlerReady = new CountDownLatch(1);
  }

  public Handler getHandler() {
    try {
      // Blocks until run has created the handler; if interrupted, it returns the field as it
      // stands, which may still be null.
      handlerReady.await();
    } catch (InterruptedException ignored) {
    }
    return handler;
  }

  @Override
  public void run() {
    Looper.prepare();
    handler = new DecodeHandler(activity);
    handlerReady.countDown();
    Looper.loop();
  }

}
