/*
 * Extracts each entry of a zip archive (java.util.zip) or a 7z archive (Apache Commons Compress)
 * under outDir through one shared write helper. That helper makes folders for directory entries
 * and copies file bytes through a 64 KiB buffer. After every entry, both extractors report the
 * running count of bytes written against the archive file's length. They then call finish once,
 * with false if any IOException was thrown and true otherwise.
 */
package com.unity3d.hookplayer;

import android.util.Log;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip or 7z archive into a folder, keeping the archive's folders. The progress, if
 * given, hears the bytes written so far against the archive's size, then whether it succeeded.
 */
public class Unzip {
    private static final String TAG = "Unzip";

    public static boolean ExtractileZip(String archivePath, String outDir, WWW.IProgress progress) {
        // total is the archive's size on disk while done counts uncompressed bytes, so done can
        // pass total; a 1 MB zip holding 3 MB of text ends by reporting 3 MB against 1 MB.
        long total = new File(archivePath).length();
        long done = 0;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archivePath))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names are joined onto outDir as they stand, and entries are written one at
                // a time in archive order, so a failure midway leaves the files already written in
                // place.
                done += write(zip, new File(outDir, entry.getName()), entry.isDirectory());
                if (progress != null)
                    progress.OnProgress(total, done);
            }
        } catch (IOException ex) {
            Log.d(TAG, "unzip failed>" + archivePath);
            ex.printStackTrace();
            return finish(progress, false);
        }
        return finish(progress, true);
    }

    public static boolean Extractile7Z(String archivePath, String outDir, WWW.IProgress progress) {
        long total = new File(archivePath).length();
        long done = 0;
        try (SevenZFile sevenZ = SevenZFile.builder().setFile(archivePath).get()) {
            SevenZArchiveEntry entry;
            while ((entry = sevenZ.getNextEntry()) != null) {
                // getInputStream(entry) gives a stream for just this entry, and write reads it to
                // its end.
                done += write(sevenZ.getInputStream(entry), new File(outDir, entry.getName()), entry.isDirectory());
                if (progress != null)
                    progress.OnProgress(total, done);
            }
        } catch (IOException ex) {
            Log.d(TAG, "un7z failed>" + archivePath);
            ex.printStackTrace();
            return finish(progress, false);
        }
        return finish(progress, true);
    }

    private static long write(InputStream in, File target, boolean isDirectory) throws IOException {
        if (isDirectory) {
            target.mkdirs();
            return 0;
        }
        // A file entry may come without a directory entry before it, so its parent folders are
        // made here. mkdirs results are not checked; a folder that can't be made shows up as the
        // FileOutputStream's IOException.
        target.getParentFile().mkdirs();
        long written = 0;
        byte[] buffer = new byte[64 * 1024];
        try (OutputStream out = new FileOutputStream(target)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
            }
        }
        return written;
    }

    /**
     * Shared exit for both outcomes: tells the listener, if there is one, exactly once, and
     * returns the same result to the caller.
     */
    private static boolean finish(WWW.IProgress progress, boolean success) {
        if (progress != null)
            progress.OnFinish(success);
        return success;
    }
}
