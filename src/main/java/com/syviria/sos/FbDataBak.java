/*
 * Backs up a string to a fixed file on external storage, encrypted with AES and stored as Base64
 * text, and reads it back. Each outcome goes to the script layer as JSON tagged with the caller's
 * session number. The constructor stores the instance in a static field, and the static write and
 * read use it, so an instance must exist first. Each of write and read puts its own callback in
 * the shared checkPermissionCallback field and then runs checkPermission. That method either
 * answers at once or asks the user, and the answer then arrives through
 * onRequestPermissionsResult_FbDataBak.
 */
package com.syviria.sos;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syviria.myTools.Convert.ConvertUtils;
import com.syviria.myTools.Encrypt.EncryptUtils;
import com.syviria.myTools.io.IoUtils;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Utils;

/**
 * FB数据备份
 *
 */

public class FbDataBak {
    public static String TAG = "FbDataBak";
    /**
     * Set by the constructor; write and read dereference it, so calling them before any instance
     * exists throws NullPointerException.
     */
    static FbDataBak s_FbDataBak;
    private AppActivity activity;

    // 静态AES key
    private static final String keyAES = "12345678901234561234567890123456";
    /**
     * The hex text is turned into raw key bytes once, when the class loads, and both encryptAES
     * and decryptAES use these bytes.
     */
    private static byte[] bytesKeyAES = ConvertUtils.hexString2Bytes(keyAES);

    /**
     * Name of the script-side function that receives every result sent by callbackResult.
     */
    public static String CALLBACK_NAME = "onFbDataBakCallbackResult";


    /**
     * Appended to the storage root from IoUtils.getSdcardDir() to form the single backup path
     * shared by write and read.
     */
    static String fbDataFilePath = "/fbdata/0f1I.data";


    public FbDataBak(AppActivity activity) {
        this.activity = activity;
        s_FbDataBak = this;
    }

    /**
     * AES 加密, 输出 base64
     */
    public static String encryptAES(String deStr) {
        Log.i(TAG, "encryptAES");
        try {
            // Goes from string to bytes, then AES in ECB mode with PKCS5 padding and no IV, then
            // Base64 text. PKCS5 pads even empty input to a full 16-byte block, so a successful
            // call never yields an empty string, and "" therefore marks a failure.
            String en = ConvertUtils.base64Encode2String(EncryptUtils.encryptAES(ConvertUtils.string2Bytes(deStr),
                    bytesKeyAES, "AES/ECB/PKCS5Padding", null));
            Log.i(TAG, "encryptAES done");
            return en;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     *  AES 解密 base64
     */
    public static String decryptAES(String enStr) {
        Log.i(TAG, "decryptAES");
        try {
            // Reverses encryptAES with the same key and mode: Base64 decode, AES decrypt, bytes
            // back to a string. Any failure, such as input that is not valid Base64 or has a bad
            // padding, returns "".
            String dn = ConvertUtils.bytes2String(EncryptUtils.decryptAES(ConvertUtils.base64Decode(enStr), bytesKeyAES,
                    "AES/ECB/PKCS5Padding", null));
            Log.i(TAG, "decryptAES done");
            return dn;
        } catch (Exception e) {
            return "";
        }
    }


    public static String test(String say) {
        Log.i(TAG, "test: " + say);
        // Echo helper: "hi" returns "hi_test".
        return say+"_test";
    }


    /*申请读写权限*/
    private int REQUEST_PERMISSIONS = 100;
    /**
     * How many permissions the last request asked for: 0 when none were needed, 1 for a single
     * missing one, 2 when both were missing. The result handler requires the returned permissions
     * array to have this length.
     */
    private int reqPermissionCount = 0;

    /**
     * Every path reports to checkPermissionCallback, which must be assigned before the call.
     */
    public void checkPermission() {
        //判断当前Activity是否已经获得了该权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)  {

            // The read and write permissions are checked separately so that only the missing ones
            // are requested.
            boolean hasReadPermission =  false;
            boolean hasWritePermission =  false;

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "checkPermission: 已经有了外部存储读权限");
                hasReadPermission = true;
            } else {
                Log.i(TAG, "checkPermission: 需要请求外部存储读权限 ");
            }

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "checkPermission: 已经有了外部存储写权限");
                hasWritePermission = true;
            } else {
                Log.i(TAG, "checkPermission: 需要请求外部存储写权限 ");
            }

            // Reset first so the count reflects only this call; it stays 0 when both permissions
            // are already held.
            reqPermissionCount = 0;
            if (hasReadPermission && hasWritePermission) {
                // Both are already granted, so the callback runs synchronously, before
                // checkPermission returns.
                checkPermissionCallback.onResult(true);
            } else if (hasReadPermission) {
                // 请求写权限
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

                reqPermissionCount = permissions.length;

                // Asynchronous: the result reaches the callback only when
                // onRequestPermissionsResult_FbDataBak is called with request code
                // REQUEST_PERMISSIONS.
                ActivityCompat.requestPermissions(activity,
                        permissions, REQUEST_PERMISSIONS);

            } else  if (hasWritePermission) {
                // 请求读权限
                String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

                reqPermissionCount = permissions.length;

                ActivityCompat.requestPermissions(activity,
                        permissions, REQUEST_PERMISSIONS);

            } else {
                 // 请求写+读权限
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

                // Example: with neither permission held the count is 2, and the handler later
                // expects a two-element permissions array.
                reqPermissionCount = permissions.length;

                ActivityCompat.requestPermissions(activity,
                        permissions, REQUEST_PERMISSIONS);

            }

        } else {
            //6.0才用动态权限
            Log.i(TAG, "checkPermission: Android6.0- 不处理权限");
            // Runtime permissions start with Android 6.0, and earlier versions grant them at
            // install, so success is reported at once.
            checkPermissionCallback.onResult(true);
        }
    }


    /**
     * Results for any other request code are ignored and leave the callback uncalled.
     */
    public void onRequestPermissionsResult_FbDataBak(int requestCode,
                                            @NonNull String[] permissions,
                                            @NonNull int[] grantResults) {
        try {
            if (requestCode == REQUEST_PERMISSIONS) {
                // Only the first grant result is inspected, together with the count check.
                // Example: after a request for both permissions, permissions has length 2,
                // matching reqPermissionCount 2, so success rests on grantResults[0].
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && reqPermissionCount == permissions.length) {
                    //用户同意，执行操作
                    Log.i(TAG, "onRequestPermissionsResult_FbDataBak: 申请权限成功");
                    checkPermissionCallback.onResult(true);

                } else {
                    //用户不同意
                    Log.i(TAG, "onRequestPermissionsResult_FbDataBak: 用户拒绝权限");
                    checkPermissionCallback.onResult(false);

                }
            }
        } catch (Exception e) {
            // Any exception is logged and then reported to the callback as a denial.
            Log.e(TAG, "onRequestPermissionsResult_FbDataBak: ", e);
            checkPermissionCallback.onResult(false);
        }
    }

    /**
     * Shared by write and read, and each replaces it before calling checkPermission, so a pending
     * permission answer goes to whichever was assigned last.
     */
    private CheckPermissionCallback checkPermissionCallback;


    /**
     * Puts session and result into a map, converts it to JSON with Utils.map2json, and sends it to
     * the script function CALLBACK_NAME. For example, session 7 and result true travel together in
     * one message.
     */
    static <T> void callbackResult(int session, T result) {
        Map<String, Object> ret = new HashMap<>();
        ret.put("session", session);
        ret.put("result", result);

        String msg = Utils.map2json(ret);
        Utils.onNativeCallScript(CALLBACK_NAME, msg);
    }


    /**
     * The outcome arrives later through callbackResult with the same session. It is the value
     * returned by IoUtils.writeString, or false when permission is denied or the path cannot be
     * prepared.
     */
    static void write(int session, String data) {
        Log.i(TAG, "write => sessionid:" + session);
        s_FbDataBak.checkPermissionCallback = new CheckPermissionCallback() {
            @Override
            void onResult(boolean available) {
                if (available) {
                    Log.i(TAG, "onResult: 获取写权限成功了");
                    String tmpPath = IoUtils.getSdcardDir() + fbDataFilePath;

                    Log.i(TAG, "onResult: 文件写入位置:" + tmpPath);
                    // The file is written only if the path already exists or IoUtils.mkdirp
                    // returns true; otherwise false is sent.
                    if (IoUtils.exists(tmpPath) || IoUtils.mkdirp(tmpPath)) {
                        // If encryption fails, encryptAES returns an empty string and that empty
                        // string is what gets written.
                        callbackResult(session, IoUtils.writeString(tmpPath, encryptAES(data)));
                    } else {
                        callbackResult(session, false);
                    }

                } else {
                    Log.i(TAG, "onResult: 申请写权限失败了");
                    callbackResult(session, false);
                }
            }
        };
        s_FbDataBak.checkPermission();
    }

    /**
     * Always answers with a string, which is empty when permission is denied, the file is missing
     * or empty, or decryption fails.
     */
    static void read(int session) {
        Log.i(TAG, "read => sessionid:" + session);

        s_FbDataBak.checkPermissionCallback = new CheckPermissionCallback() {
            @Override
            void onResult(boolean available) {
                if (available) {
                    Log.i(TAG, "onResult: 获取读权限成功了");
                    String tmpPath = IoUtils.getSdcardDir()+ fbDataFilePath;

                    if (!IoUtils.exists(tmpPath)) {
                        callbackResult(session, "");
                    } else {
                        String content = IoUtils.readString(tmpPath);
                        if (null == content || content.equals("")) {
                            callbackResult(session,"");
                        } else {
                           // Double quotes become single quotes in the decrypted text, so {"a":1}
                           // comes back as {'a':1}.
                           String decrypted = decryptAES(content).replace("\"","'");
                            Log.i(TAG, "read.onResult: 解码成功了");
                            callbackResult(session, decrypted);
                        }
                    }

                } else {
                    Log.i(TAG, "onResult: 申请读权限失败了");
                    callbackResult(session, "");
                }
            }
        };
        s_FbDataBak.checkPermission();
    }



}
