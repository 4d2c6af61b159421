/*
 * Result codes sent to script with native callbacks. 0 means success, and the other codes each
 * name a cancel, failure or timeout for one feature.
 */
package com.syviria.beans;

public class NativeMethodErrorCode {
    public static final int success = 0;//成功

    public static final int facebookCancel = 1;//用户取消
    public static final int facebookUnknownError = 2;//未知错误

    public static final int googlePlayQuerySkuDetailsError = 3;//查询sku详情失败
    public static final int googlePlayPurchasesCancel = 4;//用户取消
    public static final int googlePlayPurchasesError = 5;//购买失败
    public static final int googlePlayCachePurchasesError = 6;//缓存失败的购买记录失败

    /**
     * The timeout codes sit apart from the small sequential codes, at 55 and 66.
     */
    public static final int googlePlayPurchasesTimeOut = 55;//购买超时
    public static final int googlePlayCachePurchasesTimeOut = 66;//查询残留订单信息超时

    public static final int openCameraCancel = 13;//拍照取消
    public static final int openCameraError = 14;//拍照错误

    public static final int openPhotosCancel = 15;//选择照片取消
    public static final int openPhotosError = 16;//选择照片失败

    /**
     * Renders a code as decimal text, so 55 becomes the string 55.
     */
    public static String int2String(int param) {
        return String.valueOf(param);
    }


}
