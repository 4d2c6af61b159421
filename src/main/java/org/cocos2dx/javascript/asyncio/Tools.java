/*
 * Recursive file-system helpers behind AsyncIo's delete, move and copy requests, each reporting
 * success as a boolean and logging failures. Move and copy both clear an existing destination
 * through deleteTarget first. moveTarget then renames, while copyTarget dispatches to copyDirImpl
 * or copyFileImpl, which recurse through directory trees.
 */
package org.cocos2dx.javascript.asyncio;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Tools {

    private static final String TAG = Tools.class.getSimpleName();

    static boolean moveTarget(File src, File dst) {
        if (!src.exists()) {
            Log.w(TAG, "源文件不存在, 不能移动:" + src.getPath());
            return false;
        }

        // An existing destination, file or directory, is deleted first so the rename can take its
        // place; if that deletion fails nothing is moved.
        if (dst.exists()) {
            Log.v(TAG, "目的文件存在, 先删除:" + dst.getPath());
            boolean result = Tools.deleteTarget(dst);
            if (!result) {
                return false;
            }
        }

        // Missing parent directories are created so renameTo has a folder to move into.
        if (!dst.getParentFile().exists()) {
            boolean result = dst.getParentFile().mkdirs();
            if (!result) {
                Log.w(TAG, "创建层级目录失败");
                return false;
            }
        }

        boolean result = src.renameTo(dst);
        if (!result) {
            Log.w(TAG, "移动目标失败");
        }
        return result;
    }

    /**
     * Deletes a file, or a directory depth first with everything under it. A missing target counts
     * as success; inside a directory the first failed child stops the walk, leaving the remaining
     * children and the directory itself in place.
     */
    static boolean deleteTarget(File target) {
        if (!target.exists()) {
            Log.v(TAG, "目标不存在, 不用删除");
            return true;
        }

        if (target.isDirectory()) {
            Log.v(TAG, "删除目录:" + target.getPath());
            boolean result = true;
            File[] list = target.listFiles();
            for (File item : list) {
                result = Tools.deleteTarget(item);
                if (!result) {
                    break;
                }
            }

            if (result) {
                // The directory is removed only after its children, since File.delete fails on a
                // non-empty directory.
                result = target.delete();
            }
            if (!result) {
                Log.w(TAG, "删除目录失败:" + target.getPath());
            }
            return result;

        } else {
            Log.v(TAG, "删除文件:" + target.getPath());
            boolean result = target.delete();
            if (!result) {
                Log.w(TAG, "删除文件失败:" + target.getPath());
            }
            return result;
        }
    }

    public static boolean copyTarget(File src, File dst) {
        if (!src.exists()) {
            Log.w(TAG, "目标不存在, 不可以拷贝");
            return false;
        }

        if (dst.exists()) {
            boolean result = Tools.deleteTarget(dst);
            if (!result) {
                return false;
            }
        }

        if (src.isDirectory()) {
            return Tools.copyDirImpl(src, dst);
        } else {
            return Tools.copyFileImpl(src, dst);
        }
    }

    static boolean copyFileImpl(File src, File dst) {
        boolean result = false;
        FileInputStream ins = null;
        FileOutputStream outs = null;
        try {
            dst.getParentFile().mkdirs();
            // dst is expected to be absent because copyTarget already deleted it, so createNewFile
            // returning false aborts this copy.
            if (!dst.createNewFile()) {
                Log.w(TAG, "创建文件错误:" + dst.getPath());
                return false;
            }

            ins = new FileInputStream(src);
            outs = new FileOutputStream(dst);
            // Copies in chunks of 1024 * 5 = 5120 bytes, writing only the count each read returned
            // until read gives -1.
            byte[] buffer = new byte[1024 * 5];
            while (true) {
                int count = ins.read(buffer);
                if (count == -1) {
                    break;
                }
                outs.write(buffer, 0, count);
            }

            result = true;

        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "拷贝文件出错");

        } finally {
            try {
                if (ins != null) {
                    ins.close();
                }
                if (outs != null) {
                    outs.close();
                }
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * Copies each child of src to the same name under dst, recursing into subdirectories and
     * stopping at the first failure. dst itself is never created here; directories appear only as
     * parents of copied files through copyFileImpl's mkdirs, so empty source directories have no
     * counterpart at dst.
     */
    static boolean copyDirImpl(File src, File dst) {
        boolean result = true;
        File[] list = src.listFiles();
        for (File iFile : list) {
            String path = dst.getPath() + File.separator + iFile.getName();
            File dstFile = new File(path);
            if (iFile.isDirectory()) {
                result = Tools.copyDirImpl(iFile, dstFile);
            } else {
                result = Tools.copyFileImpl(iFile, dstFile);
            }

            if (!result) {
                break;
            }
        }
        return result;
    }

}
