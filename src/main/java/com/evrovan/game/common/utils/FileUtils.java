package com.evrovan.game.common.utils;

import java.io.File;

public class FileUtils {
    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static boolean fileIsExist(String path) {
        return new File(path).exists();
    }
}
