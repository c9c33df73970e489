package com.mellezo.samplecode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File helpers: a media file's original name is kept in a ".nam" companion file beside it, and a
 * linked video is a ".uri" file that holds the link's text.
 */
public class Utilities {

    public static String removeFileExt(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    private static File originalNameFile(File dir, String fileName) {
        return new File(dir, removeFileExt(fileName) + ".nam");
    }

    public static void storeOriginalFilename(String dirPath, String fileName, String originalName) {
        try {
            Files.write(originalNameFile(new File(dirPath), fileName).toPath(), originalName.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The name stored for this media file, or "" when none was stored. */
    public static String readOriginalFilename(File file) {
        File nam = originalNameFile(file.getParentFile(), file.getName());
        return nam.exists() ? getTextFromFile(nam.getPath()) : "";
    }

    public static String getTextFromFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
