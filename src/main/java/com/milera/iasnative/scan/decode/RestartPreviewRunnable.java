/*
 * Calls ScanHandler.restartPreview when run; ScanHandler posts it three seconds after it is
 * constructed.
 */
package com.milera.iasnative.scan.decode;

class RestartPreviewRunnable implements Runnable {
  final ScanHandler scanHandler;
  RestartPreviewRunnable(ScanHandler scanHandler){
    this.scanHandler = scanHandler;
  }
  @Override
  public void run() {
    scanHandler.restartPreview();
  }
}
