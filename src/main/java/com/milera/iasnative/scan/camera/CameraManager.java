package com.milera.iasnative.scan.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.milera.iasnative.scan.camera.hardware.CameraOpener;
import com.milera.iasnative.scan.camera.hardware.OpenCamera;

import java.io.IOException;

/**
 * Opens the back camera, runs its preview on the scanner's surface and takes still pictures whose
 * JPEG goes to a handler.
 */
public final class CameraManager {

    private final CameraPictureCallback pictureCallback;
    private OpenCamera camera;
    /**
     * Set between startPreview and stopPreview; stopPreview and requestPicture act only while it
     * holds.
     */
    private boolean previewing;

    public CameraManager(Context context) {
        this.pictureCallback = new CameraPictureCallback(this);
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * Throws IOException when no camera can be opened.
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // Reuses an open camera, so a second call only moves the preview to the new holder.
        OpenCamera theCamera = camera;
        if (theCamera == null) {
            theCamera = CameraOpener.open(-1);
            if (theCamera == null) {
                throw new IOException("Camera.open() failed to return object from driver");
            }
            camera = theCamera;
        }
        theCamera.getCamera().setPreviewDisplay(holder);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            // The preview stops before release; with no camera open, closeDriver does nothing.
            stopPreview();
            camera.getCamera().release();
            // Cleared so isOpen turns false and the next openDriver opens a fresh camera.
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.getCamera().startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.getCamera().stopPreview();
            previewing = false;
        }
    }

    /**
     * Takes one still picture; its JPEG bytes reach the handler as message what.
     */
    public synchronized void requestPicture(Handler handler, int what) {
        // Without a running preview the request is dropped and the handler gets no message.
        if (camera != null && previewing) {
            // Set before takePicture, so the callback knows where this picture's JPEG goes.
            pictureCallback.setHandler(handler, what);
            camera.getCamera().takePicture(null, null, pictureCallback);
        }
    }
}
