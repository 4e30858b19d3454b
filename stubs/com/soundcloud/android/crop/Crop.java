// Stand-in for the app's image-crop library: the served android-crop 1.0.1 has no a and b,
// which CropPlugin calls. Builds the intent for CropActivity and reads its result.
package com.soundcloud.android.crop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class Crop {
    static final String EXTRA_ASPECT_X = "aspect_x";
    static final String EXTRA_ASPECT_Y = "aspect_y";
    static final String EXTRA_MAX_X = "max_x";
    static final String EXTRA_MAX_Y = "max_y";
    static final String EXTRA_ERROR = "error";

    private final Intent cropIntent = new Intent();

    private Crop(Uri source, Uri destination) {
        cropIntent.setData(source);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    /**
     * A square crop, scaled down to fit width by height.
     */
    public Crop a(int width, int height) {
        return withAspect(1, 1).withMaxSize(width, height);
    }

    /**
     * A crop of aspect width:height, scaled down to width by height.
     */
    public Crop b(int width, int height) {
        return withAspect(width, height).withMaxSize(width, height);
    }

    public Crop asSquare() {
        return withAspect(1, 1);
    }

    /**
     * Private in this stub, while android-crop makes withAspect and withMaxSize public, so here
     * they are reached only through a, b and asSquare.
     */
    private Crop withAspect(int x, int y) {
        cropIntent.putExtra(EXTRA_ASPECT_X, x);
        cropIntent.putExtra(EXTRA_ASPECT_Y, y);
        return this;
    }

    private Crop withMaxSize(int width, int height) {
        cropIntent.putExtra(EXTRA_MAX_X, width);
        cropIntent.putExtra(EXTRA_MAX_Y, height);
        return this;
    }

    public Intent getIntent(Context context) {
        return new Intent(cropIntent).setClass(context, CropActivity.class);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }
}
