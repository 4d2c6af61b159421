/*
 * Writes a successful OkHttp response body to one fixed file path and reports the outcome through
 * two abstract hooks. Transport failures arrive at onFailure, and HTTP error statuses are caught
 * in onResponse; both go straight to onError without touching the file. Otherwise saveFile copies
 * the body in 2048-byte chunks, then calls onFinish with the written file, and any exception on
 * that path is turned into onError.
 */
package com.syviria.asyncDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 文件下载CallBack
 */
abstract class FileDownloadCallback implements Callback {

    // 文件下载保存地址(需要包含有文件名)
    private String savePath;

    // 构造函数
    public FileDownloadCallback(String savePath) {
        this.savePath = savePath;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        onError(e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // An HTTP error status, such as 404 or 500, goes to onError and nothing is written.
        if (!response.isSuccessful()) {
            response.close();
            onError(new IOException("HTTP " + response.code()));
            return;
        }
        saveFile(response);
    }

    /**
     * 保存下载的文件
     *
     * @param response
     */
    private void saveFile(Response response) throws IOException {
        InputStream is = null;
        byte[] buffer = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        File file = null;
        try {
            is = response.body().byteStream();
            // 文件总长度
            long total = response.body().contentLength();
            // 存储文件路径
            file = new File(savePath);
            // Creates the target file or truncates an existing one; a missing parent directory
            // throws here and ends in onError.
            fos = new FileOutputStream(file);
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            // onFinish runs inside the try, so an exception it throws is also reported through
            // onError.
            onFinish(file);
        } catch (Exception e) {
            onError(e);
        } finally {
            // Close errors are swallowed so they cannot replace the result already reported.
            try {
                response.body().close();
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * 下载完成调用的方法
     *
     * @param file
     */
    public abstract void onFinish(File file);

    /**
     * 下载异常调用的方法
     *
     * @param e
     */
    public abstract void onError(Exception e);

}
