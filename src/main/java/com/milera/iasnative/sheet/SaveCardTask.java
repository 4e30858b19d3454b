/*
 * Runnable queued on a CardRecognizer's executor: it writes the owner's image field to the given
 * file through the owner's ImageProcessor, logs the time taken and then releases that image.
 * Because it reads the field only when run, it saves whatever Mat the owner holds at that moment.
 */
package com.milera.iasnative.sheet;

import java.io.File;

class SaveCardTask implements Runnable {
    final CardRecognizer owner;
    final File file;

    SaveCardTask(CardRecognizer cardRecognizer, File file) {
        this.owner = cardRecognizer;
        this.file = file;
    }

    @Override
    public void run() {
        long startT = System.currentTimeMillis();
        owner.imageProcessor.saveImage(owner.image, file);
        long cost = System.currentTimeMillis() - startT;
        System.out.println("保存答题卡图片时间:" + cost);
        owner.release();
    }
}
