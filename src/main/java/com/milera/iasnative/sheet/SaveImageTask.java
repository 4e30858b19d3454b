/*
 * Runnable that saves a copy of a region image for a SheetRecognizer. It clones the Mat so the
 * caller's image stays untouched, converts the copy to one gray channel, stretches its values to
 * 0–210 by min-max normalization and saves it through the owner's binarizer. It then frees the
 * copy and adds the elapsed milliseconds to the owner's elapsedMillis, which CardRecognizer logs.
 */
package com.milera.iasnative.sheet;

import java.io.File;

import org.opencv.core.Core;
import org.opencv.core.Mat;

class SaveImageTask implements Runnable {
    final SheetRecognizer owner;
    final Mat image;
    final File file;

    SaveImageTask(SheetRecognizer outerInstance, Mat image, File saveFile) {
        owner = outerInstance;
        this.image = image;
        file = saveFile;
    }

    @Override
    public void run() {
        long startT = System.currentTimeMillis();
        Mat clone = image.clone();
        ImageUtils.toGray(clone, clone, 1);
        Core.normalize(clone, clone, 0.0, 210.0, Core.NORM_MINMAX);
        owner.binarizer.saveImage(clone, file);
        clone.release();
        long cost = System.currentTimeMillis() - startT;
        owner.elapsedMillis += cost;
    }
}
