/*
 * Thread factory that gives each new thread a shared prefix plus a number counting 1, 2, 3 and up;
 * the AtomicInteger keeps the numbers unique under concurrent calls.
 */
package com.valrara.beautiful.common2;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class NamedThreadFactory implements ThreadFactory {

    private final AtomicInteger counter;

    public NamedThreadFactory() {
        counter = new AtomicInteger(1);
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "FLockerTask #" + counter.getAndIncrement());
    }

}
