package com.syviria.myTools;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

public class ApkTools {

    /**
     * The zip comment of the app's own APK, "" when it has none.
     */
    public static String readPropertyInComment(Context context) throws IOException {
        try (ZipFile apk = new ZipFile(context.getPackageCodePath())) {
            String comment = apk.getComment();
            return comment == null ? "" : comment;
        }
    }
}
