package com.syviria.photo;

import android.net.Uri;

/*
  打开相册的回调接口
  onSuccess(Uri)  打开相册成功,返回所选图片的uri
  onFail()        打开相册失败  没有选择任何图片
 */
public interface OpenPhotosCallback {
    /**
     * The Uri comes straight from the picker result and is never null-checked first, so
     * implementations must accept a null Uri.
     */
    void onSuccess(Uri uri);            //打开相册成功,返回所选图片的uri
    void onFail();                      //打开相册失败  没有选择任何图片
}
