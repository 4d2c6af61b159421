package com.syviria.myTools.io;

import org.cocos2dx.javascript.Tools;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class IoUtils {

    public static String getSdcardDir() {
        return Tools.getSdcardDir();
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * Creates the folders that the file path lies in; true when they exist afterwards.
     */
    public static boolean mkdirp(String path) {
        File dir = new File(path).getAbsoluteFile().getParentFile();
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Creates or replaces the file with text, as UTF-8.
     */
    public static boolean writeString(String path, String text) {
        try {
            Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The whole file as UTF-8 text, null when it can't be read.
     */
    public static String readString(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
