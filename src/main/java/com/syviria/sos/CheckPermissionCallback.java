/*
 * Abstract hook that receives a single true-or-false permission result.
 */
package com.syviria.sos;

abstract class CheckPermissionCallback {
    abstract void onResult(boolean available);
}
