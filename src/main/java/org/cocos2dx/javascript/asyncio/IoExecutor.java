/*
 * Lazily creates one executor, starts its HandlerThread in the constructor, and runs each
 * submitted Runnable by posting it to that thread's handler.
 */
package org.cocos2dx.javascript.asyncio;

import java.util.concurrent.Executor;

class IoExecutor implements Executor {
    private static IoExecutor _instance;
    private HandlerThread _ioThread = new HandlerThread();

    private IoExecutor() {
        _ioThread.start();
    }

    public static IoExecutor getInstance() {
        if (_instance == null) {
            IoExecutor._instance = new IoExecutor();
        }
        return _instance;
    }

    @Override
    public void execute(Runnable runnable) {
        _ioThread.handler.post(runnable);
    }
}
