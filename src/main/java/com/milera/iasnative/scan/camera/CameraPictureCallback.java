/*
 * Receives still pictures from the camera, restarts the preview and forwards the image bytes as a
 * message to the handler given to setHandler, which must be called before any picture arrives.
 */
package com.milera.iasnative.scan.camera;

import android.hardware.Camera;
import android.os.Handler;

public class CameraPictureCallback implements Camera.PictureCallback {
    private Handler handler;
    private int what;
    private CameraManager cameraManager;
    public CameraPictureCallback(CameraManager cameraManager){
        this.cameraManager = cameraManager;
    }
    void setHandler(Handler previewHandler, int previewMessage) {
        this.handler = previewHandler;
        this.what = previewMessage;
    }
    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {
        camera.startPreview();
        handler.obtainMessage(what, bytes).sendToTarget();
    }
}
