/*
 * Performs file-system requests off the caller's thread and reports each outcome back to script
 * code. Each request method wraps its work in a Runnable handed to the shared IoExecutor, so init
 * must run before any request. Each Runnable ends by calling callbackResult with the operation's
 * name, the caller's session number and a result. Results are booleans, a list of booleans, a
 * size, or a map carrying a success flag. Batch variants parse JSON string arrays and join each
 * entry to an optional root, and deleting, moving and copying are handed to Tools.
 */
package org.cocos2dx.javascript.asyncio;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.Utils;

public class AsyncIo {
    static final String TAG = AsyncIo.class.getSimpleName();
    /**
     * Name of the script-side function that every reply is delivered through.
     */
    static final String CALLBACK_NAME = "onAsyncIoCallback";

    /**
     * Shared by all request methods and null until init runs, so a request made before init throws
     * a NullPointerException on execute.
     */
    static IoExecutor _ioExecutor;
    public static void init() {
        // Calling init again keeps the same executor, because getInstance only builds one
        // instance.
        AsyncIo._ioExecutor = IoExecutor.getInstance();
    }

    // =====================
    // JS 回调调用
    // =====================
    static <T> void callbackResult(String name, int session, T result) {
        // Packs the reply as a map with name, session and result; session is echoed unchanged, and
        // result may be a Boolean, a Long, a List or a nested Map, all handed to Utils.map2json in
        // one map.
        Map<String, Object> rst = new HashMap<>();
        rst.put("name", name);
        rst.put("session", session);
        rst.put("result", result);
        Utils.onNativeCallScript(CALLBACK_NAME, Utils.map2json(rst));
    }

    // =====================
    //  接口
    // =====================
    static void exists(final int session, final String path) {
        // The check runs on the IO thread, so exists returns at once and the answer arrives later
        // through callbackResult; every request method below follows this pattern.
        AsyncIo._ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "文件是否存在:" + path);

                if (new File(path).exists()) {
                    callbackResult("exists", session, true);
                } else {
                    callbackResult("exists", session, false);
                }
            }
        });
    }

    /**
     * json must be a JSON array of path strings; with root "data" and ["a.txt","b"] it checks
     * data/a.txt and data/b and might answer [true,false], one entry per input in the same order.
     */
    static void existsBatch(final int session, final String json, final String root) {
        AsyncIo._ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "批处理文件是否存在:" + json);

                List<String> paths;
                try {
                    Type listType = new TypeToken<List<String>>() {
                    }.getType();
                    // A malformed JSON argument logs a warning and answers false.
                    paths = new Gson().fromJson(json, listType);
                } catch (Exception e) {
                    Log.w(TAG, "existsBatch 参数格式错误");
                    callbackResult("existsBatch", session, false);
                    return;
                }

                List<Boolean> result = new LinkedList<>();
                for (String path : paths) {
                    // An empty root leaves each path exactly as given, so absolute paths work
                    // without a root.
                    if (root.length() > 0) {
                        path = root + "/" + path;
                    }
                    File file = new File(path);
                    result.add(file.exists());
                }

                callbackResult("existsBatch", session, result);
            }
        });
    }

    static void isFile(final int session, final String path) {
        AsyncIo._ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "是否是文件:" + path);

                File file = new File(path);
                // False both for a missing path and for an existing directory.
                boolean result = (file.exists() && file.isFile());

                callbackResult("isFile", session, result);
            }
        });
    }

    static void isDir(final int session, final String path) {
        AsyncIo._ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "是否是目录:" + path);

                File file = new File(path);
                // False both for a missing path and for an existing regular file.
                boolean result = (file.exists() && file.isDirectory());

                callbackResult("isDir", session, result);
            }
        });
    }

    static void size(final int session, final String path) {
        AsyncIo._ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "文件大小:" + path);

                File file = new File(path);
                // A missing file reports 0.
                long size = file.length();

                // The size goes back as a long byte count, not wrapped in a success map.
                callbackResult("size", session, size);
            }
        });
    }

    static void list(final int session, final String dirPath) {
        AsyncIo._ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "枚举目录:" + dirPath);

                File dir = new File(dirPath);
                // A missing path and a non-directory both answer a map with success false and no
                // files key, so the reply alone does not say which case occurred.
                if (!dir.exists()) {
                    Log.w(TAG, "目录不存在");

                    Map<String, Object> rst = new HashMap<>();
                    rst.put("success", false);
                    callbackResult("list", session, rst);
                    return;
                }
                if (!dir.isDirectory()) {
                    Log.w(TAG, "目标不是目录");

                    Map<String, Object> rst = new HashMap<>();
                    rst.put("success", false);
                    callbackResult("list", session, rst);
                    return;
                }

                // On success the reply holds bare entry names, not full paths, under files, in
                // whatever order dir.list returns them.
                String[] names = dir.list();
                Map<String, Object> rst = new HashMap<>();
                rst.put("success", true);
                rst.put("files", names);
                callbackResult("list", session, rst);
            }
        });
    }

    static void delete(final int session, final String path) {
        AsyncIo._ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "删除文件:" + path);
                File file = new File(path);
                // deleteTarget removes directories recursively and reports true when the path is
                // already absent.
                boolean result = Tools.deleteTarget(file);

                callbackResult("delete", session, result);
            }
        });
    }

    /**
     * Deletes each root-joined path in turn and stops at the first failure, answering false;
     * entries deleted before that stay deleted and later ones are not attempted. Paths that do not
     * exist count as deleted.
     */
    static void deleteBatch(final int session, final String json, final String root) {
        AsyncIo._ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "批处理删除文件:" + json);

                List<String> paths;
                try {
                    Type listType = new TypeToken<List<String>>() {
                    }.getType();
                    paths = new Gson().fromJson(json, listType);
                } catch (Exception e) {
                    // Unparsable JSON answers false without a log line, unlike existsBatch and
                    // moveBatch.
                    callbackResult("deleteBatch", session, false);
                    return;
                }

                boolean result = true;
                for (String path : paths) {
                    if (root.length() > 0) {
                        path = root + "/" + path;
                    }
                    File file = new File(path);
                    result = Tools.deleteTarget(file);
                    if (!result) {
                        break;
                    }
                }

                callbackResult("deleteBatch", session, result);
            }
        });
    }

    /**
     * An existing dst is deleted first and missing parent directories are created before
     * File.renameTo runs; see Tools.moveTarget.
     */
    static void move(final int session, final String src, final String dst) {
        AsyncIo._ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "移动文件:" + src + " => " + dst);

                File srcFile = new File(src);
                File dstFile = new File(dst);

                boolean result = Tools.moveTarget(srcFile, dstFile);

                callbackResult("move", session, result);
            }
        });
    }

    /**
     * Moves srcPaths[i] to dstPaths[i]; each list gets its own root prefix when that root is
     * non-empty.
     */
    static void moveBatch(final int session, final String json_src, final String json_dst, final String srcRoot, final String dstRoot) {
        AsyncIo._ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "批处理移动文件:" + json_src + " => " + json_dst);

                List<String> srcPaths;
                List<String> dstPaths;
                try {
                    Type listType = new TypeToken<List<String>>() {
                    }.getType();
                    srcPaths = new Gson().fromJson(json_src, listType);
                    // Both arrays are parsed before anything moves, so a malformed destination
                    // list aborts the whole batch even when the source list is valid.
                    dstPaths = new Gson().fromJson(json_dst, listType);
                } catch (Exception e) {
                    Log.w(TAG, "moveBatch 参数格式错误");
                    callbackResult("moveBatch", session, false);
                    return;
                }

                // An empty destination list reuses the source names: src ["img/a.png"], dst [],
                // srcRoot "old", dstRoot "new" moves old/img/a.png to new/img/a.png.
                if (dstPaths.size() == 0) {
                    dstPaths = srcPaths;
                }

                // Lists of different lengths are rejected before any file is touched.
                if (srcPaths.size() != dstPaths.size()) {
                    Log.w(TAG, "moveBatch, src 和 dst 长度不一致");
                    callbackResult("moveBatch", session, false);
                    return;
                }

                boolean result = true;
                for (int i = 0; i < srcPaths.size(); ++i) {
                    String i_srcPath = srcPaths.get(i);
                    String i_dstPath = dstPaths.get(i);

                    if (srcRoot.length() > 0) {
                        i_srcPath = srcRoot + "/" + i_srcPath;
                    }
                    if (dstRoot.length() > 0) {
                        i_dstPath = dstRoot + "/" + i_dstPath;
                    }

                    File srcFile = new File(i_srcPath);
                    File dstFile = new File(i_dstPath);

                    result = Tools.moveTarget(srcFile, dstFile);
                    // Stops at the first failed move; moves already done are not undone.
                    if (!result) {
                        break;
                    }
                }

                callbackResult("moveBatch", session, result);
            }
        });
    }

    /**
     * Copies a single file or a whole directory tree and replaces anything already at dst; see
     * Tools.copyTarget.
     */
    static void copy(final int session, final String src, final String dst) {
        AsyncIo._ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "拷贝文件:" + src + " => " + dst);

                File srcFile = new File(src);
                File dstFile = new File(dst);

                boolean result = Tools.copyTarget(srcFile, dstFile);

                callbackResult("copy", session, result);
            }
        });
    }

    static void mkdirp(final int session, final String path) {
        AsyncIo._ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "创建目录:" + path);

                File dir = new File(path);

                // An existing directory counts as success, while an existing non-directory at the
                // path answers false.
                if (dir.exists()) {

                    if (dir.isDirectory()) {
                        callbackResult("mkdirp", session, true);
                        return;
                    }
                    Log.w(TAG, "目标是文件, 不能创建目录");
                    callbackResult("mkdirp", session, false);
                    return;
                }

                // mkdirs creates every missing ancestor and returns false when any directory in
                // the chain cannot be made.
                boolean result = dir.mkdirs();
                callbackResult("mkdirp", session, result);
            }
        });
    }

    /**
     * Creates an empty file plus any missing parent directories; an existing path answers false,
     * so nothing already there is truncated.
     */
    static void createFile(final int session, final String path) {
        AsyncIo._ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                if (file.exists()) {
                    Log.w(TAG, "文件已经存在, 不能创建");
                    callbackResult("createFile", session, false);
                    return;
                }

                File parentFolder = file.getParentFile();
                if (!parentFolder.exists()) {
                    if (!parentFolder.mkdirs()) {
                        Log.w(TAG, "创建上级目录失败");
                        callbackResult("createFile", session, false);
                        return;
                    }
                }

                try {
                    // createNewFile returns false if the file appeared after the exists check; I/O
                    // errors fall to the catch and also answer false.
                    boolean result = file.createNewFile();
                    if (result) {
                        callbackResult("createFile", session, true);
                    } else {
                        callbackResult("createFile", session, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "创建文件失败");
                    callbackResult("createFile", session, false);
                }
            }
        });
    }

    /**
     * The file must already exist, for example through createFile; the write replaces its whole
     * content because FileOutputStream opened without append truncates it.
     */
    static void writeString(final int session, final String path, final String content) {
        AsyncIo._ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                if (!file.exists()) {
                    Log.w(TAG, "文件不存在, 不能写入");
                    callbackResult("writeString", session, false);
                    return;
                }
                if (!file.canWrite()) {
                    Log.e(TAG, "文件不能写入");
                    callbackResult("writeString", session, false);
                    return;
                }

                FileOutputStream stream = null;
                try {
                    stream = new FileOutputStream(file);
                    stream.write(content.getBytes());
                    stream.flush();
                    // The stream is closed here on the normal path; the catch closes it only when
                    // an exception cut this path short.
                    stream.close();
                    callbackResult("writeString", session, true);
                } catch (Exception e) {
                    Log.e(TAG, "写入文件失败");

                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Exception e2) {
                            Log.e(TAG, "关闭文件流异常");
                        }
                    }
                    callbackResult("writeString", session, false);
                    return;
                }
            }
        });
    }

    /**
     * Replies with success true and the whole file decoded as UTF-8 under content, or success
     * false when the file is missing or reading throws.
     */
    static void readString(final int session, final String path) {
        AsyncIo._ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                if (!file.exists()) {
                    Log.w(TAG, "文件不存在, 无法读取");

                    Map<String, Object> rst = new HashMap<>();
                    rst.put("success", false);
                    callbackResult("readString", session, rst);
                    return;
                }
                byte[] data = null;
                FileInputStream stream = null;
                try {
                    // The buffer is sized from file.length() before the stream opens, so a
                    // zero-length file yields an empty string.
                    int length = (int) file.length();

                    data = new byte[length];
                    stream = new FileInputStream(file);
                    // readFully reads until the array is full, as a single read() may not fill it.
                    new DataInputStream(stream).readFully(data);
                    stream.close();

                    String content = new String(data, "UTF-8");
                    Map<String, Object> rst = new HashMap<>();
                    rst.put("success", true);
                    rst.put("content", content);
                    callbackResult("readString", session, rst);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "读取文件异常");

                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Exception e2) {
                            Log.e(TAG, "关闭文件流异常");
                        }
                    }

                    Map<String, Object> rst = new HashMap<>();
                    rst.put("success", false);
                    callbackResult("readString", session, rst);
                }
                return;
            }
        });
    }
}
