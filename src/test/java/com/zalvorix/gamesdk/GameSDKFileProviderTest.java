/*
 * Checks that the app's FileProvider, under the authority the test passes, turns a file in the
 * app's files folder and one in its cache folder into content URIs. Each URI names the folder's
 * path entry followed by the file's path below that folder. Opening the first URI through the
 * content resolver gives back the bytes written to the file.
 */
package com.zalvorix.gamesdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameSDKFileProviderTest {
    @Test
    public void givesContentUrisForTheAppsFilesThatOpenTheFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File shot = new File(context.getFilesDir(), "shots/level1.txt");
        // The shots folder does not exist yet in a fresh test app, so it is made before the write;
        // Files.write would throw without it.
        shot.getParentFile().mkdirs();
        Files.write(shot.toPath(), "level 1".getBytes(StandardCharsets.UTF_8));

        Uri uri = FileProvider.getUriForFile(context, "com.megagame.daichien.fileprovider", shot);

        assertEquals("content://com.megagame.daichien.fileprovider/files/shots/level1.txt", uri.toString());
        // This proves the URI resolves to the same file, not just that its text has the expected
        // form.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            assertEquals("level 1", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        File cached = new File(context.getCacheDir(), "c.txt");
        Files.write(cached.toPath(), new byte[]{1});
        assertEquals("content://com.megagame.daichien.fileprovider/cache/c.txt",
                FileProvider.getUriForFile(context, "com.megagame.daichien.fileprovider", cached).toString());
    }
}
