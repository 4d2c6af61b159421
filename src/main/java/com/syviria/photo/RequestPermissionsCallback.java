/*
 * Reports the outcome of a camera permission request to its caller.
 */
package com.syviria.photo;

public interface RequestPermissionsCallback {
    void onSuccess();                   // 有拍照权限,并且权限申请成功回调
    void onFail();                      // 没有拍照权限
}
