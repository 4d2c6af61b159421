package org.cocos2dx.javascript.asyncio;

import android.os.Handler;

/**
 * A thread with its own looper; once started, handler runs the posted tasks one by one on it.
 */
class HandlerThread extends android.os.HandlerThread {
    Handler handler;

    HandlerThread() {
        super("AsyncIo");
    }

    @Override
    public synchronized void start() {
        super.start();
        handler = new Handler(getLooper());
    }
}
