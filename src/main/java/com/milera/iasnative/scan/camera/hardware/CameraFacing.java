package com.milera.iasnative.scan.camera.hardware;

/**
 * Which camera to open.
 */
public enum CameraFacing {
    /** Camera facing away from the screen. */
    BACK,
    /** Camera facing same direction as screen on a device. */
    FRONT
}
