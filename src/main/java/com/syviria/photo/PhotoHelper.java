/*
 * Lets the host activity take a photo or pick one from the gallery. The image is then shrunk to at
 * most 640 pixels on the long side and about 200 KiB of JPEG, saved under an MD5-based name, and
 * reported to script code as "md5name$$base64" through CallJsUtils. Each open call stores the
 * target directory and a timestamped path in fields, then starts a system activity under its own
 * request code. The host activity must forward onActivityResult to onActivityResult_PhotoHelper,
 * which routes by request code and reads those fields back. A second gallery entry skips
 * processing and hands the raw uri to an OpenPhotosCallback.
 */
package com.syviria.photo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.syviria.beans.NativeMethodErrorCode;
import com.syviria.myTools.CallJsUtils;
import com.syviria.myTools.TimeString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.javascript.AppActivity;

/*
    拍照、从相册选择图片及相关权限处理
 */
public class PhotoHelper {
    private final String TAG = "PhotoHelper";
    private AppActivity activity = null;
    /**
     * The request codes must differ from one another, because onActivityResult_PhotoHelper tells
     * the flows apart by this code alone.
     */
    private final int CAMERA_REQUEST_CODE = 1;              //立即拍照
    private final int IMAGE_REQUEST_CODE = 2;               //从相册选择照片
    private final int CROP_RESULT_CODE = 3;                 //裁剪完成的resultCode
    private final int REQUEST_PERMISSIONS = 4;              //申请权限的requestCode
    private final int IMAGE_REQUEST_CODE_URI = 5;           //使用回调方式打开相册
    /**
     * Capture target created by openCamera and read back in the camera branch of the result
     * handler, so it must stay set until the camera returns.
     */
    private File file = null;
    private Uri imgUriOri = null;                           //拍照或相册选择的原照片uri
    private String imgSaveDir = null;                       //保存的照片的所在目录
    private String imgSavePath = null;                      //保存照片的绝对路径  /data/.../files/pic/xx.jpg
    /**
     * Set as a side effect of compressByQuality and returned by outputImgBase64str; the field
     * keeps the last image's value between calls.
     */
    private String imgBase64Str = null;                     //图片base64编码字符串
    /**
     * Set inside outputImgBase64str and read right after it by createData, so those two calls must
     * stay in that order.
     */
    private String imgMd5Name = null;                       //图片的MD5名字  xxx.jpg
    private final int MAX_SIZE = 640;                       //照片的重要属性:大小,压缩完成后高或宽的值不能大于此值
    private RequestPermissionsCallback requestPermissionsCallback;      // 申请权限的回调类对象
    private OpenPhotosCallback openPhotosCallback;      // OpenPhotosCallback

    /*
        回调给JS时使用的事件名
     */
    final String openPhotos_event = "openPhotos_event";
    /**
     * Both event names are passed verbatim to CallJsUtils, so script listeners must use these
     * exact strings.
     */
    final String openCamera_event = "openCamera_event";



    /**
     * The activity is used to start intents, check permissions and reach the content resolver, and
     * is the target passed to CallJsUtils.
     */
    public PhotoHelper(AppActivity activity) {
        this.activity = activity;
    }

    /*
        处理onActivityResult()回调数据
        处理各种requestCode
     */
    public void onActivityResult_PhotoHelper(int requestCode, int resultCode, Intent data) {
        // The camera flow and the string-argument gallery flow each send one script event with a
        // success, error or cancel code, while the callback gallery flow calls onSuccess or
        // onFail.
        switch (requestCode) {
            case CAMERA_REQUEST_CODE://立即拍照
                if (resultCode == Activity.RESULT_OK) {                      //拍照成功
                    Log.i(TAG, "onActivityResult_PhotoHelper: 拍照完成" + resultCode);
                    //通过file获取imgUriOri
                    imgUriOri = getImageContentUri(file);                       //File转换成uri
                    String imgBase64str = outputImgBase64str(imgUriOri);
                    if (imgBase64str == null){
                        CallJsUtils.onNativeCallScriptByMethodName(activity,openCamera_event,
                                NativeMethodErrorCode.openCameraError,"未知错误");
                    }else{
                        // imgMd5Name was set inside outputImgBase64str just above, so it names
                        // this same image.
                        String json = createData(imgMd5Name,imgBase64str);
                        CallJsUtils.onNativeCallScriptByMethodName(activity,openCamera_event,
                                NativeMethodErrorCode.success,json);
                    }
                    Log.i(TAG, " imgBase64str:" + imgBase64str);
                } else {                                            //拍照失败
                    Log.e(TAG, "onActivityResult_PhotoHelper: 拍照失败 Intent为空" + resultCode);
                    CallJsUtils.onNativeCallScriptByMethodName(activity,openCamera_event,
                            NativeMethodErrorCode.openCameraCancel,"用户取消了拍照");
                }
                break;
            case IMAGE_REQUEST_CODE:                                //从相册选择照片
                // A null Intent counts as a cancel even with RESULT_OK, because the picked uri
                // comes only from data.getData().
                if (data != null && resultCode == Activity.RESULT_OK) {
                    Log.i(TAG, "onActivityResult_PhotoHelper: 打开系统相册" + resultCode);
                    imgUriOri = data.getData();
                    String imgBase64str = outputImgBase64str(imgUriOri);
                    Log.i(TAG, " imgBase64str:" + imgBase64str);
                    if (imgBase64str == null){
                        CallJsUtils.onNativeCallScriptByMethodName(activity,openPhotos_event,
                                NativeMethodErrorCode.openPhotosError,"未知错误");
                    }else{
                        String json = createData(imgMd5Name,imgBase64str);
                        CallJsUtils.onNativeCallScriptByMethodName(activity,openPhotos_event,
                                NativeMethodErrorCode.success,json);
                    }
                } else {
                    Log.e(TAG, "onActivityResult_PhotoHelper: 打开系统相册失败 Intent为空");
                    CallJsUtils.onNativeCallScriptByMethodName(activity,openPhotos_event,
                            NativeMethodErrorCode.openPhotosCancel,"用户取消了打开相册");
                }
                break;
            case CROP_RESULT_CODE://裁剪完成的回调
                Log.i(TAG, "onActivityResult_PhotoHelper: 裁剪完成回调" + resultCode);
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        //裁剪后的图像目前未使用
                        Bitmap bitmap = bundle.getParcelable("data");
                    }
                }
                break;
            // This flow neither compresses nor saves, so it needs no imgSaveDir or imgSavePath;
            // with a null callback the uri is only stored in imgUriOri.
            case IMAGE_REQUEST_CODE_URI:                                            //打开系统相册并返回uri
                if (data != null && resultCode == Activity.RESULT_OK) {
                    Log.i(TAG, "onActivityResult_PhotoHelper: 打开系统相册: " + resultCode);
                    imgUriOri = data.getData();
                    if (openPhotosCallback != null) {
                        openPhotosCallback.onSuccess(imgUriOri);                        //返回给回调结构
                    }
                } else {
                    Log.e(TAG, "onActivityResult_PhotoHelper: 打开系统相册失败 Intent为空");
                    if (openPhotosCallback != null) {
                        openPhotosCallback.onFail();                                    //返回给回调结构
                    }
                }
                break;
        }
    }


    /*
        立即拍照
            输出: json字符串  openCamera_event json字符串 md5文件名$$base64字符串
                  失败13/14;返回原因
        imgSaveDir  保存的文件夹路径,可以动态创建
     */
    public void openCamera(String imgSaveDir) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  //启动相机
        this.imgSaveDir = imgSaveDir;                                       //保存的文件夹路径
        // Computed now and used when the result arrives: the compressed copy is written here
        // before the MD5 rename.
        imgSavePath = getFileName(imgSaveDir);                                  //保存图片的绝对路径
        try {
            file = createOriImageFile();                                             //创建文件
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
        // file is null when createOriImageFile throws, so no earlier capture file is reused.
        if (file != null) {
            // Below API 24 a file uri can be handed to the camera; from 24 on a FileProvider
            // content uri is used, which needs a provider declared under the package name plus
            // ".provider".
            if (Build.VERSION.SDK_INT < 24) {
                Log.i(TAG, "openCamera: 7.0-版本");
                //android 7.0-
                imgUriOri = Uri.fromFile(file);
            } else {
                Log.i(TAG, "openCamera: 7.0+版本");
                //android 7.0+
                imgUriOri = FileProvider.getUriForFile(
                        activity, activity.getPackageName() + ".provider", file);
                Log.i(TAG, "openCamera: imgUriOri:" + imgUriOri);
            }
            //将拍照结果保存至imgUriOri对应的文件中
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriOri);
            // Reached only when the capture file exists; otherwise the call returns without
            // starting anything and without sending openCamera_event.
            activity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
        }
    }

    /*
        打开相册 从相册中获取图片 在onActivityResult中处理
        输出: json字符串 openPhotos_event json字符串 md5文件名$$base64字符串
              失败15/16;返回原因
        imgSaveDir  保存的文件夹路径,可以动态创建
     */
    public void openPhotos(String imgSaveDir) {
        // Sets the same fields as openCamera, which the IMAGE_REQUEST_CODE branch reads when
        // saving the picked image.
        this.imgSaveDir = imgSaveDir;
        imgSavePath = getFileName(imgSaveDir);                                  //保存图片的绝对路径
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");                                              //从相册里面获取图片
        activity.startActivityForResult(intent, IMAGE_REQUEST_CODE);            //给requestCode
    }


    /*
        打开系统相册,并返回信息
        回调openPhotosCallback
     */
    public void openPhotos(OpenPhotosCallback openPhotosCallback) {
        // Each call replaces the stored callback, so only the latest caller is notified.
        this.openPhotosCallback = openPhotosCallback;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, IMAGE_REQUEST_CODE_URI);
    }

    //对图片进行裁剪操作  CROP_RESULT_CODE
    private void cropPic(Uri uri) {
        // 安全性检查
        if (uri == null) {
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");

        // 宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // 裁剪图片的宽高
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, CROP_RESULT_CODE);
    }



    /*
        初始化相机、SD卡读写权限
        没有权限时弹窗申请,用户拒绝后,跳转至APP权限界面手动获取权限
        已经有相机权限时 不再弹窗申请权限
     */
    public void initPermission() {
        // CAMERA must stay first, because onRequestPermissionsResult_PhotoHelper judges the whole
        // request by grantResults[0]. Only CAMERA is checked, and when it is granted the storage
        // permissions are not requested either.
        String[] permissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Both branches send the same request; the rationale check only changes what is
            // logged.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                //如果用户曾点击了拒绝，那么需要重新申请权限
                Log.i(TAG, "initPermission: 用户曾拒绝打开相机权限");
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSIONS);
            } else {
                //第一次申请权限
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSIONS);
                Log.i(TAG, "initPermission: 注册相机权限");
            }
        } else {
            //已经获取了相机权限
            Log.i(TAG, "initPermission: 已经有了相机权限" + ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA));
        }
    }

    /*
        初始化相机、SD卡读写权限
        有相机权限时回调requestPermissionsCallback.onSuccess()
        没有权限时弹窗进行权限申请
        权限申请成功时 回调requestPermissionsCallback.onSuccess()
        权限申请失败时 回调requestPermissionsCallback.onFail()
     */
    public void initPermission(RequestPermissionsCallback requestPermissionsCallback) {
        // Stored before any request so the permission result handler can notify it later. When
        // CAMERA is already held, onSuccess runs synchronously before this method returns.
        this.requestPermissionsCallback = requestPermissionsCallback;
        String[] permissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                //如果用户曾点击了拒绝，那么需要重新申请权限
                Log.i(TAG, "initPermission: 用户曾拒绝打开相机权限");
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSIONS);
            } else {
                //第一次申请权限 弹出窗口进行权限申请
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSIONS);
                Log.i(TAG, "initPermission: 注册相机权限");
            }
        } else {//有相机权限时回调
            //已经获取了相机权限
            Log.i(TAG, "initPermission: 已经有了相机权限" + ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA));
            if (this.requestPermissionsCallback != null) {
                this.requestPermissionsCallback.onSuccess();
            }
        }
    }



    /*
        处理onRequestPermissionsResult()回调数据
        requestCode  请求码
     */
    public void onRequestPermissionsResult_PhotoHelper(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS:
                // An empty grantResults, as when the request is interrupted, is treated as a
                // denial. Only index 0, CAMERA in both permission arrays, decides the outcome.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "onRequestPermissionsResult_PhotoHelper: 申请权限成功");
                    if (requestPermissionsCallback != null) {
                        requestPermissionsCallback.onSuccess();
                    }
                } else {
                    Log.i(TAG, "onRequestPermissionsResult_PhotoHelper: 用户拒绝相机权限");
                    // The settings page is started on every denial, including a first refusal, and
                    // onFail is still called afterwards.
                    Intent intent = getAppDetailSettingIntent(activity);
                    activity.startActivity(intent);
                    if (requestPermissionsCallback != null) {
                        requestPermissionsCallback.onFail();
                    }
                }
                break;
        }
    }


    /*
       获取 APP 详情页面intent
       @param context
       @return 获取 APP 详情页面intent
     */
    public Intent getAppDetailSettingIntent(Context context) {
        // FLAG_ACTIVITY_NEW_TASK allows starting it from a non-activity context, and the package:
        // uri selects this app's own details page in system settings.
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        Log.i(TAG, "getAppDetailSettingIntent: 获取 APP 详情页面intent");
        return localIntent;
    }

    //在应用图片目录下创建拍照用的临时文件
    private File createOriImageFile() throws IOException {
        // createTempFile inserts random characters between prefix and suffix, so two captures in
        // the same second still get distinct files of the form HomePic_<stamp><digits>.jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "HomePic_" + timeStamp;
        File storageDir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /*
    通过文件路径在媒体库中查找图片的content uri
    找不到时若文件存在则返回文件的uri
     */
    private Uri getImageContentUri(File imageFile) {
        if (imageFile == null) {
            Log.e(TAG, "getImageContentUri: imageFile为空");
            return null;
        }
        String filePath = imageFile.getAbsolutePath();
        // Looks for the media row whose DATA column equals the absolute path, asking only for its
        // _ID.
        Cursor cursor = activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        // On a match, the content uri is the media base path with the id appended; for example, id
        // 42 gives the base uri plus "/42". The cursor is closed on both paths.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                // The media store refuses a new row that sets DATA (Android 11+), so the file's
                // own uri is read instead.
                return Uri.fromFile(imageFile);
            } else {
                // Null when there is neither a media row nor a file, which outputImgBase64str in
                // turn reports as null.
                return null;
            }
        }
    }

    /*
       输入: uri为img文件所对应的uri(jpg)
       输出: base64字符串 或 失败NULL
       动作: (压缩后)转base64 并写入本地文件imgSavePath 再以MD5重命名
     */
    private String outputImgBase64str(Uri uri) {
        //1. uri转换成图片
        if (uri == null) {
            Log.e(TAG, "picCompress: uri为空");
            return null;
        }
        Bitmap bitmap;
        try {
            // getBitmap decodes the full-size image through the content resolver, so both content
            // and file uris from the camera branch work here.
            bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
            Log.i(TAG, "picCompress: " + "从相册中拿到图片");
        } catch (IOException e) {
            Log.e(TAG, "picCompress: uri转换图片出错");
            return null;
        }
        //2. 图片压缩处理 此处传入200 为压缩到以k为单位的参考值
        InputStream isBm = compressByQuality(bitmap, 200);//缩放+压缩(200k)
        if (isBm == null) {
            Log.e(TAG, "图片压缩处理失败了");
            return null;
        }
        //3. 写入到本地
        try {
            // mkdir creates only the last folder, so the parent of imgSaveDir must already exist.
            // Otherwise writeToLocal throws and this method returns null.
            File savePicDir = new File(imgSaveDir);
            if (!savePicDir.exists()) {
                Log.i(TAG, "创建文件夹: " + imgSaveDir);
                savePicDir.mkdir();
            }
            writeToLocal(imgSavePath, isBm);
            //4. 写入本地完毕后,通过原路径和MD5算法计算出保存的文件名
            //写入本地文档的文件地址/data/.../files/img/s.jpg
            File writeFile = new File(imgSavePath);
            if (!writeFile.exists()) {
                Log.e(TAG, "写入本地后文件不存在了: " +imgSavePath);
                return null;
            }
            //获取MD5计算后的文件名字
            imgMd5Name = getFileMD5(writeFile) + ".jpg";
            Log.i(TAG, "imgMd5Name: " + imgMd5Name);
            //文件的路径  此时要移动的路径/data/.../files/img/xxx.jpg
            String newPath = imgSaveDir + File.separator + imgMd5Name;
            File moveFile = new File(newPath);
            // If a file with the MD5 name already exists, the rename is skipped and the
            // timestamped file stays in the folder.
            if (!moveFile.exists()) {
                writeFile.renameTo(moveFile);
            } else {
                Log.i(TAG, "md5命名的文件已经存在了");
            }
        } catch (Exception e) {
            Log.e(TAG, "outputImgBase64str: 写文件失败" + imgSavePath);
            return null;
        }
        // imgBase64Str was refreshed by compressByQuality in step 2, which must have succeeded for
        // execution to reach here.
        if (imgBase64Str == null) {
            return null;
        } else {
            Log.i(TAG, "imgBase64Str: " + imgBase64Str.length());
            return imgBase64Str;                   //返回base64字符串
        }
    }

    /*
        写入本地
        file  yyyy-MM-dd-HH-mm-ss.jpg
               放在这个APP主目录下面,不放在相册文件夹下
        in    字节输入流
     */
    private void writeToLocal(String file, InputStream in) throws IOException {
        Log.i(TAG, "写入本地文件: " +file);
        FileOutputStream output;
        // Data is copied in 1 KiB chunks. Both streams are closed also when a write fails.
        byte[] b = new byte[1024];
        output = new FileOutputStream(file);
        try {
            while (true) {
                // read returns -1 at end of stream. Each chunk is written with its real length
                // num, so a short final read writes no stale buffer bytes.
                int num = in.read(b);
                if (num == -1) {
                    break;
                }
                output.write(b, 0, num);
                output.flush();
            }
        } finally {
            output.close();
            in.close();
        }
    }

    /*
        缩放,旋转,质量压缩
    */
    private InputStream compressByQuality(Bitmap bitmap, int size) {
        /*
                    图片尺寸压缩: 使用createScaledBitmap()缩放图片,长边为MAX_SIZE像素
                    竖向(或方形)图片旋转90度
                    图片质量压缩: 以JPEG格式逐步降低质量,直到大小不超过size(k)
                 */
        long imgLen = 0;                 //压缩后图片的大小
        ByteArrayInputStream is = null;
        float srcWidth = bitmap.getWidth();
        float srcHeight = bitmap.getHeight();
        // Example: a 4000x3000 landscape gives newHeight 3000/4000*640 = 480, so it becomes
        // 640x480 with no rotation. A 3000x4000 portrait gives newWidth 480, so 480x640, later
        // rotated to 640x480. A square takes the else branch, stays 640x640 and is rotated too.
        int newWidth = MAX_SIZE,newHeight = MAX_SIZE;
        boolean rotate = false;//是否旋转
        if (srcWidth > srcHeight) {
            newHeight = (int) (srcHeight / srcWidth * MAX_SIZE);
        } else {
            rotate = true;
            newWidth = (int) (srcWidth / srcHeight * MAX_SIZE);
        }
        //按短边/长边的比例,缩放到长边为MAX_SIZE
        Bitmap b = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        // The source is recycled only when createScaledBitmap returned a new object; if it
        // returned the same bitmap, b still refers to it.
        if (!bitmap.equals(b) && !bitmap.isRecycled()) {              //如果有缩放后图片对比原图不一样
            bitmap.recycle();                                                       //释放资源
            bitmap = null;
        }
        Log.i(TAG, "缩放");
        if (rotate) {//竖向图片旋转90度
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            Bitmap rotatedBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
            if (rotatedBitmap != bitmap && !b.isRecycled()) {
                b.recycle();
            }
            Log.i(TAG, "旋转90度 ");
            b = rotatedBitmap;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 is tried first, and the loop runs only when that result exceeds size KiB.
        b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100,compressCount = 0;
        imgLen = baos.toByteArray().length;
        // The limit is checked in whole KiB by integer division: with size 200, 205823 bytes gives
        // 200 and stops, while 205824 gives 201 and compresses again.
        while ((imgLen / 1024) > size) {                  //输出图片大小大于size则压缩图片
            int step = 5;                  //步长
            // Later checks override earlier ones: above 512 KiB the step is 20, from 1 MiB it is
            // 50, above 2 MiB it is 70. Example: 1.5 MiB at quality 100 steps to 50; if that
            // yields 600 KiB, the step of 20 gives 30; 300 KiB then steps by 5 to 25.
            if (imgLen > (512 * 1024))//待压缩图片有512k字节以上，以较大步长压缩
                step = 20;
            if (imgLen >= (1024 * 1024))
                step = 50;
            if (imgLen >(1024 * 1024 * 2))
                step = 70;
            // Reset so baos holds only the latest attempt, which is what gets encoded and returned
            // after the loop.
            baos.reset();//重置字节数组
            options -= step;//压缩比再缩小
            // Quality never drops below 1; for example, a step of 70 from 30 makes the next
            // attempt use 1.
            if (options <= 0) {
                options = 1;                          //赋最小可能的值
            }
            b.compress(Bitmap.CompressFormat.JPEG, options, baos);//重新压缩
            imgLen = baos.toByteArray().length;                           //更新并记录压缩后图片大小
            compressCount++;
            Log.i(TAG, "压缩: " +compressCount +" 长度 " +imgLen +"质量:" +options);
        }
        //文件压缩完成
        //base64字符串
        imgBase64Str = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
        is = new ByteArrayInputStream(baos.toByteArray());              //转换为输入流

        Log.i(TAG, "转base64");
        return is;
    }

    /*
        获取文件的MD5值  分块读入,防止文件过大导致的内存溢出
        file 要计算MD5的文件
        return MD5字符串
     */
    private String getFileMD5(File file) {
        // Returns null for a missing path or a directory, and also for any read or digest error
        // below.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest;
        FileInputStream in;                      //输入流负责读入数据
        byte buffer[] = new byte[1024];//以每块1024个字节大小来限制数据块,这里一次读入1024个字节。
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            //in.read(buffer, 0, 1024) 表示每次采集1024个字节
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);                      //更新MD5计算结果
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The 16-byte MD5 digest becomes a 32-character lowercase hex string.
        return bytesToHexString(digest.digest());
    }

    /*
        将传进来的字节数组转换成十六进制字符串
        src  待转换的byte数组
     */
    private String bytesToHexString(byte[] src) {
        StringBuilder str = new StringBuilder("");
        // A null or empty array yields null rather than an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255; for example, byte -1 becomes
            // 255 and prints "ff". Values below 16, such as 10, print "a" and are padded to "0a",
            // so every byte yields exactly two digits.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {//位数不足补0
                str.append(0);
            }
            str.append(hv);
        }
        return str.toString();
    }

    /*
        创建处理后保存的文件名
        dir   保存的文件夹
        return  文件名(绝对路径) yyyy-MM-dd-HH-mm-ss.jpg
    */
    private String getFileName(String dir) {
        // The name comes from the current time via TimeString. openCamera and openPhotos call this
        // on every request, so each gets a fresh path.
        TimeString nowTime = new TimeString();
        String timeString = nowTime.getTimeString();
        return dir + File.separator + timeString + ".jpg";
    }

    /*
        创建MD5+base64的串 并以$$分割
        return md5文件名$$base64字符串
     */
    private String createData(String md5Name,String base64Str){
        // Neither the hex-plus-.jpg name nor base64 contains '$', so a reader can split at the
        // first "$$" to recover both parts.
        return md5Name + "$$" + base64Str;
    }
}
