package com.telsarix.enginesdk;

import java.util.concurrent.CountDownLatch;

/**
 * RequestRunner waits on this latch, if non-null and unopened, before finishing.
 */
public interface LatchHolder {
    CountDownLatch getLatch();
}
