/*
 * Takes picture and quit messages on the decode thread's looper. Each picture gets its own
 * recognition thread, so the looper stays free, and a quit message stops the looper.
 */
package com.milera.iasnative.scan.decode;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.milera.iasnative.scan.ScanActivity;

public class DecodeHandler extends Handler {

    final ScanActivity activity;
    private boolean running = true;
    String sessionKey;
    String host;
    int source;
    /**
     * Session key, host and source are read once from the launching intent; source is 1 when the
     * from extra is missing.
     */
    public DecodeHandler(ScanActivity activity) {
        this.activity = activity;
        Intent intent = activity.getIntent();
        sessionKey = intent.getStringExtra("ssk");
        host = intent.getStringExtra("host");
        source = intent.getIntExtra("from", 1);
    }

    private void decode(byte[] data) {
        Handler handler = activity.getHandler();
        new Thread(new DecodeTask(this,data,handler)).start();
    }

    @Override
    public void handleMessage(Message message) {
        // After a quit, every later message is ignored.
        if (!running) {
            return;
        }
        switch (message.what) {
            case 101: // picture data to recognize
                decode((byte[]) message.obj);
                break;
            case 104: // quit
                running = false;
                Looper.myLooper().quit();
                break;
        }
    }

}
