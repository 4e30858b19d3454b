package com.milera.iasnative.scan.camera.hardware;

import android.hardware.Camera;
import android.util.Log;

/**
 * Convenience class to open Camera.
 */
public final class CameraOpener {

    private static final String TAG = CameraOpener.class.getName();

    private CameraOpener() {
    }

    /**
     * Opens the requested camera with {@link Camera#open(int)}, if one exists.
     *
     * @param requestedCameraId camera ID of the camera to use. A negative value means "no preference"
     * @return handle to {@link OpenCamera} that was opened, or null
     */
    public static OpenCamera open(int requestedCameraId) {

        int numCameras = Camera.getNumberOfCameras();
        if (numCameras == 0) {
            Log.w(TAG, "No cameras!");
            return null;
        }

        boolean explicitRequest = requestedCameraId >= 0;

        int index;
        Camera.CameraInfo cameraInfo = null;
        if (!explicitRequest) {
            // Select a camera if no explicit camera requested
            index = 0;
            while (index < numCameras) {
                cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(index, cameraInfo);
                // Indexes CameraFacing by the reported facing value, so the constant order BACK
                // then FRONT must stay matched to the platform's 0 and 1.
                CameraFacing reportedFacing = CameraFacing.values()[cameraInfo.facing];
                if (reportedFacing == CameraFacing.BACK) {
                    break;
                }
                index++;
            }
        } else {
            // An explicit id is used as given; an id at or beyond numCameras is refused below.
            index = requestedCameraId;
            if (index < numCameras) {
                cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(index, cameraInfo);
            }
        }

        Camera camera;
        // Without an explicit request, index equals numCameras only when no back-facing camera was
        // found.
        if (index < numCameras) {
            Log.i(TAG, "Opening camera #" + index);
            camera = Camera.open(index);
        } else {
            if (explicitRequest) {
                Log.w(TAG, "Requested camera does not exist: " + requestedCameraId);
                camera = null;
            } else {
                Log.i(TAG, "No camera facing " + CameraFacing.BACK + "; returning camera #0");
                // Falls back to camera 0 and reloads its info so facing and orientation describe
                // the camera actually opened.
                camera = Camera.open(0);
                index = 0;
                cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(0, cameraInfo);
            }
        }
        if (camera == null) {
            return null;
        }
        return new OpenCamera(index,
                camera,
                CameraFacing.values()[cameraInfo.facing],
                cameraInfo.orientation);
    }

}
