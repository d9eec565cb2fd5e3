package com.telsarix.enginesdk;

import java.util.concurrent.CountDownLatch;

class CountDownHolder implements LatchHolder {
    CountDownLatch latch = null;

    /**
     * Count 1: a single countDown releases the waiting worker.
     */
    CountDownHolder() {
        this.latch = new CountDownLatch(1);
    }

    @Override // com.telsarix.enginesdk.LatchHolder
    public CountDownLatch getLatch() {
        return this.latch;
    }
}
