package com.dorvolin.lib.utils;

import android.util.Base64;

import java.io.File;
import java.nio.file.Files;

public final class EUtils {

    /**
     * The file's bytes as Base64 without line breaks, or an empty string when it can't be read.
     */
    public static String toBase64(String path) {
        try {
            return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
