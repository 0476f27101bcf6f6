/*
 * Waits five seconds, then releases the assigned cache's wake lock; an interruption skips the
 * release.
 */
package com.fenvolia.common8;

class ReleaseDelayThread extends java.lang.Thread {
UpdateCache updateCache;

public void run() {
  try {
    Thread.sleep(5000);

    updateCache.releaseWakeLock();
  } catch (InterruptedException e) {
    e.printStackTrace();
  }
}
}
