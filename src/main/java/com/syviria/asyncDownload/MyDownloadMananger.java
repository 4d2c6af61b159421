/*
 * Singleton that downloads a URL to a file path asynchronously with OkHttp and reports the result
 * to script as JSON through Utils.onNativeCallScript under the name onAsyncDownload. Script calls
 * the static download, which forwards to the shared instance. That method reads the instance field
 * directly, so getInstance must have run first. The caller's session number travels with the
 * request and comes back in the result, so script can match answers to requests.
 */
package com.syviria.asyncDownload;

import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.cocos2dx.javascript.Utils;

public class MyDownloadMananger {
    private static final String TAG = "DownloadMananger";

    private static MyDownloadMananger instance = null;

    static final String CALLBACK_NAME = "onAsyncDownload";

    /**
     * Value in seconds, applied alike to the connect, read and write timeouts.
     */
    private long HTTP_TIME_OUT = 10;
    private OkHttpClient okHttpClient = null;

    public static MyDownloadMananger getInstance() {
        if (instance == null) {
            instance = new MyDownloadMananger();
        }
        return instance;
    }

    private MyDownloadMananger() {
        okHttpClient = new OkHttpClient.Builder()
                .readTimeout(HTTP_TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(HTTP_TIME_OUT, TimeUnit.SECONDS)
                .connectTimeout(HTTP_TIME_OUT, TimeUnit.SECONDS)
                .build();
    }

    /**
     * For session 7 and a finished download, the script receives a JSON object carrying session 7
     * and result true.
     */
    static <T> void callbackResult(int session, T result) {
        Map map = new HashMap();
        map.put("session", session);
        map.put("result", result);
        Utils.onNativeCallScript(CALLBACK_NAME, Utils.map2json(map));
    }

    static void download(int session, String url, String savePath) {
        Log.i(TAG, "download: js调用下载文件session:" + session + " url:" + url);
        instance.downloadFile(session, url, savePath);
    }


    public void downloadFile(int session, String url, String savePath) {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .tag(session)
                .build();

        okHttpClient.newCall(request).enqueue(new FileDownloadCallback(savePath) {
            @Override
            public void onFinish(File file) {
                Log.i(TAG, "onFinish: 下载完成 session:" + session);
                callbackResult(session, true);
            }

            @Override
            public void onError(Exception e) {
                Log.i(TAG, "onFinish: 下载失败 session:" + session);
                callbackResult(session, false);
            }
        });
    }

}
