/*
 * Static helpers that the game's script side calls. Each fetches the current activity through
 * AppActivity.getContext() instead of keeping state of its own. Toasts, clipboard writes and
 * orientation changes are posted with runOnUiThread. Several methods answer script functions by
 * name through Utils.onNativeCallScript, and some only pass the work on to Utils or ApkTools.
 */
package org.cocos2dx.javascript;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.syviria.myTools.ApkTools;

import java.io.File;

public class Tools
{

    private static final String TAG = Tools.class.getSimpleName();

    // Orientation
    final static int ORIENTATION_PORTRAIT = 1;
    final static int ORIENTATION_LANDSCAPE = 2;

    static void hideSplash() {

        final AppActivity ctx = AppActivity.getContext();
        Log.i(TAG, "hideSplash: ");

        // Calls the activity without switching threads, so any thread requirement rests with
        // AppActivity.hideSplash.
        ctx.hideSplash();

    }

    static void toast(final String content) {
        final AppActivity ctx = AppActivity.getContext();
        // A Toast needs a thread with a Looper, so it is posted to the UI thread and shown for
        // Toast.LENGTH_LONG.
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, content, Toast.LENGTH_LONG).show();
            }
        });
    }

    static void copyToClipboard(final String content) {
       final AppActivity ctx = AppActivity.getContext();

        // Posted to the UI thread; the clip has a null label and replaces the current primary
        // clip.
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // 获取系统剪贴板
                ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);

                // 创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
                ClipData clipData = ClipData.newPlainText(null, content);

                // 把数据集设置（复制）到剪贴板
                clipboard.setPrimaryClip(clipData);

            }
        });

    }



    public static void changedActivityOrientation(final int orientation) {

        Log.d(TAG, "changedActivityOrientation");

        final AppActivity ctx = AppActivity.getContext();
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only ORIENTATION_PORTRAIT (1) and ORIENTATION_LANDSCAPE (2) are mapped. Any
                // other value matches no case and leaves the orientation unchanged.
                switch (orientation) {
                    case ORIENTATION_PORTRAIT:
                        ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case ORIENTATION_LANDSCAPE:
                        ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                }
            }
        });
    }

    public static String getAndroidID() {

        Log.d(TAG, "getAndroidID");

        AppActivity ctx = AppActivity.getContext();

        // Returns the device's Settings.Secure.ANDROID_ID string.
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSdcardDir() {
        // Returns "" unless external storage is mounted, so callers must handle an empty path.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            File sdDir = Environment.getExternalStorageDirectory();//get root dir of sdcard
            return sdDir.getAbsolutePath() ;
        }
        return "";
    }

    public static void copyFile(String srcPath, String dstPath) {
        Utils.copyFile(srcPath, dstPath);
    }

    public static void copyFolder(String srcPath, String dstPath) {
        Utils.copyFolder(srcPath, dstPath);
    }

    public static boolean isPackageInstalled(String packageName) {
        PackageInfo packageInfo = null;
        AppActivity currentActivity = AppActivity.getContext();

        try {
            // getPackageInfo throws when the package is unknown; the exception is printed,
            // packageInfo stays null, and the method returns false.
            packageInfo = currentActivity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageInfo != null;
    }


    public static void saveImgToPhotos(String url) {
        Log.d(TAG, "saveImgToPhotos");
        AppActivity context = AppActivity.getContext();
        String callback = "onSaveToPhotosCallback";
        try {
            // The argument is used as a file path, with empty title and description. A missing or
            // unreadable file throws and leads to code "2".
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    url, "", "");
            // 最后通知图库更新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // The media scanner broadcast asks the gallery to index the file at the same path.
            intent.setData(Uri.fromFile(new File(url)));
            context.sendBroadcast(intent);
            // onSaveToPhotosCallback receives "0" once the insert and the broadcast are done, or
            // "2" if any step threw.
            Utils.onNativeCallScript(callback, "0");
        } catch (Exception e) {
            e.printStackTrace();
            Utils.onNativeCallScript(callback, "2");
        }
    }

    public static void shareWechatFriend(String path) {
        Log.d(TAG, "shareWechatFriend");
        AppActivity context = AppActivity.getContext();
        Intent intent = new Intent();
        // Targets an explicit activity of another app by package and class name, sending the image
        // as EXTRA_STREAM with a caption in EXTRA_TEXT. startActivity is not wrapped, so an
        // ActivityNotFoundException raised when that app is absent reaches the caller.
        ComponentName comp = new ComponentName("com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, "分享到微信好友");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        context.startActivity(intent);
    }

    public static void shareWechatTimeline(String path) {
        Log.d(TAG, "shareWechatTimeline:" + path);

        AppActivity context = AppActivity.getContext();
        Intent intent = new Intent();
        // Same as shareWechatFriend except for the target activity class and the caption.
        ComponentName comp = new ComponentName("com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, "分享到微信朋友圈");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        context.startActivity(intent);
    }

    public static void notifyRtmpInfo(int what) {
        Log.i(TAG, "notifyRtmpInfo: "+what);
        // The integer code reaches the script as its decimal string, so 3 becomes "3".
        Utils.onNativeCallScript("notifyRtmpInfo", String.valueOf(what));
    }

    public static void notifyRtmpError(int what) {
        Log.i(TAG, "notifyRtmpError: "+what);
        Utils.onNativeCallScript("notifyRtmpError", String.valueOf(what));
    }

    public static void notifyRtmpPrepared() {

        Log.i(TAG, "notifyRtmpPrepared");
        // Prepared and completion notices carry no payload, so null is passed as the message.
        Utils.onNativeCallScript("notifyRtmpPrepared", null);
    }

    public static void notifyRtmpCompletion() {

        Log.i(TAG, "notifyRtmpCompletion");
        Utils.onNativeCallScript("notifyRtmpCompletion", null);
    }


    public static String readPropertyInZipComment() {
        Log.i(TAG, "readPropertyInZipComment");

        String prop;
        try {
            AppActivity currentActivity = AppActivity.getContext();
            // Any exception yields an empty string, so callers cannot tell a failure from an empty
            // property.
            prop = ApkTools.readPropertyInComment(currentActivity);
        } catch (Exception e) {
            prop = "";
            Log.e(TAG, "读取comment的属性错误");
        }
        return prop;

    }
}
