package com.unity3d.hookplayer;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Records, under the files folder, which folder the game's native libraries load from after a
 * patch, and loads them from there at start. With no record, the installed libraries are used.
 */
public class Boostrap {
    private static final String TAG = "Boostrap";
    private static final String RecordFile = "so_data_dir";

    public static void setDataDir(String filesDir, String dataDir) {
        try (FileOutputStream out = new FileOutputStream(new File(filesDir, RecordFile))) {
            out.write(dataDir.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            Log.e(TAG, "record failed>" + dataDir);
            ex.printStackTrace();
        }
    }

    public static void resetDir(String filesDir) {
        new File(filesDir, RecordFile).delete();
    }

    /**
     * Returns the folder the libraries were loaded from, or null when none is recorded.
     */
    public static String initBaseSo(String filesDir) {
        File record = new File(filesDir, RecordFile);
        if (!record.exists())
            return null;
        String dataDir;
        try {
            dataDir = new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        File[] files = new File(dataDir).listFiles();
        if (files == null)
            return null;
        for (File so : files) {
            if (!so.getName().endsWith(".so"))
                continue;
            try {
                System.load(so.getPath());
                Log.d(TAG, "loaded>" + so.getPath());
            } catch (UnsatisfiedLinkError err) {
                Log.e(TAG, "load failed>" + so.getPath() + ">" + err.getMessage());
            }
        }
        return dataDir;
    }
}
