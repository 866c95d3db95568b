package com.belnevel.mediaapp.provider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads and writes the provider's JSON text files (UTF-8).
 */
public class JsonFileUtils {

    public static String loadStrFromFile(String path) {
        return loadStrFromFile(new File(path));
    }

    /**
     * The file's text, or "" when it doesn't exist or can't be read.
     */
    public static String loadStrFromFile(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static void saveToFile(String path, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
