package com.milera.iasnative.scan.decode;

/**
 * States of the scan handler.
 */
enum ScanState {
  /**
   * PREVIEW: a picture request is pending. SUCCESS: idle and ready for a new request. DONE: quit.
   */
  PREVIEW,
  SUCCESS,
  DONE
}
