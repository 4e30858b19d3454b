// Stand-in for the device's camera, registered for every test in robolectric.properties.
package com.milera.testing;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device's camera for tests and runs: Robolectric's camera hands over an empty JPEG, this one
 * hands over a photo of a drawn answer sheet, or the picture a test sets.
 */
@Implements(Camera.class)
public class ShadowSheetCamera extends ShadowCamera {
    /** The next pictures' JPEG; null for a photo of the default sheet. */
    public static byte[] picture;
    private static byte[] sheetPhoto;

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // picture is read at each shot, so a test can change it between pictures. It is static and
        // stays set across tests until reset.
        byte[] data = picture != null ? picture : sheetPhoto();
        // Posted to the main looper, so the JPEG arrives only when the test idles the looper.
        // Shutter and raw callbacks are never called.
        new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(data, camera));
    }

    /**
     * synchronized, so the default photo is drawn only once even when two threads ask for it.
     */
    private static synchronized byte[] sheetPhoto() {
        if (sheetPhoto == null) {
            try {
                SheetFactory sheet = new SheetFactory();
                sheet.format = ".jpg";
                sheetPhoto = sheet.photo();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return sheetPhoto;
    }
}
