package com.milera.iasnative.scan.camera.hardware;

import android.hardware.Camera;

/**
 * An opened {@link Camera} together with basic metadata about it.
 */
public final class OpenCamera {

    private final int id;
    private final Camera camera;
    private final CameraFacing facing;
    private final int orientation;

    public OpenCamera(int id, Camera camera, CameraFacing facing, int orientation) {
        this.id = id;
        this.camera = camera;
        this.facing = facing;
        this.orientation = orientation;
    }

    /** @return the physical camera interface */
    public Camera getCamera() {
        return camera;
    }

    /** @return which direction this camera faces relative to the screen */
    public CameraFacing getFacing() {
        return facing;
    }

    /** @return the orientation reported by the camera info */
    public int getOrientation() {
        return orientation;
    }

    @Override
    public String toString() {
        return "Camera #" + id + " : " + facing + ',' + orientation;
    }

}
