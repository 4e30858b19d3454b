/*
 * Runs one recognition of a picture off the handler threads, using the settings held by the decode
 * handler, and posts the outcome to the result handler.
 */
package com.milera.iasnative.scan.decode;

import android.os.Handler;
import android.os.Message;

import com.milera.iasnative.entity.Result;
import com.milera.iasnative.impl.ImageProcessorImpl;
import com.milera.iasnative.impl.WorkerCountProvider;
import com.milera.iasnative.sheet.CardRecognizer;

class DecodeTask implements Runnable {
    final byte[] data;
    final Handler resultHandler;
    final DecodeHandler decodeHandler;
    DecodeTask(DecodeHandler decodeHandler,byte[] data,Handler resultHandler){
       this.decodeHandler = decodeHandler;
        this.data = data;
        this.resultHandler = resultHandler;
    }
    @Override
    public void run() {
        // A new recognizer is built for every picture, so no recognizer state is shared between
        // runs.
        CardRecognizer cardRecognizer = new CardRecognizer(new ImageProcessorImpl(),null,decodeHandler.sessionKey,decodeHandler.host, decodeHandler.source,new WorkerCountProvider(decodeHandler.activity));
        Result result = cardRecognizer.recognize(data);
        // Status 0 is sent as message 103, which ScanHandler treats as success; any other status
        // is sent as 102, which makes ScanHandler request another picture.
        if (result.status == 0) {

            System.out.println("识别成功 -- ");
            Message.obtain(resultHandler, 103, result).sendToTarget();

        } else {
            System.out.println("识别失败:"+result.msg);
            Message.obtain(resultHandler, 102,result).sendToTarget();
        }

    }
}
