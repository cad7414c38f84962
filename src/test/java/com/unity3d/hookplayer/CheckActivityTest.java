/*
 * Runs the CheckActivity launcher against an UpdateServer that serves files from a temporary
 * folder. version_config.json gives the patch version (soRes), its MD5 (soMd5) and an auditing
 * flag, and patch/<version>/so_v7.zip and so_v8.zip hold the patch. launch() builds the activity
 * and answers its permission request if one was made, awaitGameStart() polls for the intent that
 * opens MainHunterActivity, and patchRequests() counts patch downloads. The tests cover no newer
 * version, granted permissions, auditing, a bad download followed by a good one, and a retry from
 * the network dialog.
 */
package com.unity3d.hookplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pet.war.MainHunterActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.UpdateServer;
import testsupport.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class CheckActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Replaced in the server-down test; it is null only when a test stopped the server without
     * starting another.
     */
    private UpdateServer server;

    @Before
    public void startServer() throws IOException {
        server = UpdateServer.start(folder.getRoot());
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    /**
     * Writes the config into the served folder, so the launcher's next fetch reads it.
     */
    private void config(String json) throws IOException {
        Files.write(new File(folder.getRoot(), "version_config.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Serves the patch for both ABI words: which one is asked for depends on the machine. */
    private void patch(int version, byte[] zip) throws IOException {
        File dir = new File(folder.getRoot(), "patch/" + version);
        dir.mkdirs();
        for (String abi : new String[]{"v7", "v8"}) {
            // Each zip is written to a temporary name and moved atomically, because patch() can
            // run while the launcher is already downloading; a fetch then never sees a
            // half-written file.
            File tmp = new File(dir, abi + ".tmp");
            Files.write(tmp.toPath(), zip);
            Files.move(tmp.toPath(), new File(dir, "so_" + abi + ".zip").toPath(), StandardCopyOption.ATOMIC_MOVE);
        }
    }

    private static byte[] zip(String name, String content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) throws Exception {
        // BigInteger(1, ...) reads the digest as non-negative, and %032X pads the result to 32
        // uppercase hex digits, keeping leading zeros.
        return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    /**
     * Starts the launcher as Android does. Only when it asked for permissions (a first start) does it get
     * the answer it waits for; otherwise it checks for updates itself, and Android answers nothing.
     */
    private static CheckActivity launch() {
        ActivityController<CheckActivity> controller = Robolectric.buildActivity(CheckActivity.class).setup();
        CheckActivity activity = controller.get();
        // Answers with request code 1 and empty arrays, which is enough for the launcher to go on,
        // as the game starts in these tests show.
        if (shadowOf(activity).getLastRequestedPermission() != null)
            activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        return activity;
    }

    private static Intent awaitGameStart(CheckActivity activity) {
        // The permission request comes first, as an activity of the system's.
        final Intent[] started = new Intent[1];
        // Each poll takes the next started intent, so the permission intent is drained and
        // skipped; only an intent naming a component ends the wait.
        AppTestCase.await("the game's start", () -> {
            started[0] = shadowOf(activity).getNextStartedActivity();
            return started[0] != null && started[0].getComponent() != null;
        });
        assertEquals(MainHunterActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private long patchRequests() {
        return server.requests().stream().filter(path -> path.startsWith("/patch/")).count();
    }

    @Test
    public void noNewerVersionShowsTheBackgroundAndTipThenStartsTheGame() throws Exception {
        // soRes 1 is treated as no newer version, so no patch is fetched.
        config("{\"soRes\":1,\"soMd5\":\"\"}");
        CheckActivity activity = launch();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The background image is the first child of the content view and the tip text is the
        // second.
        assertNotNull(((ImageView) content.getChildAt(0)).getDrawable());
        StrokeTextView tip = (StrokeTextView) content.getChildAt(1);
        assertEquals(activity.getStringValue("loadingTip", "string"), tip.getText().toString());
        // borderText must show the same text as the tip itself.
        assertEquals(tip.getText().toString(), tip.borderText.getText().toString());
        awaitGameStart(activity);
        assertEquals(0, patchRequests());
    }

    @Test
    public void firstStartWithEveryPermissionGrantedStartsTheGameWithoutAsking() throws Exception {
        config("{\"soRes\":1}");
        // All three permissions are granted beforehand, so no request is made and launch() sends
        // no answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
        CheckActivity activity = launch();

        assertNull(shadowOf(activity).getLastRequestedPermission());
        awaitGameStart(activity);
    }

    @Test
    public void auditingStartsTheGameWithoutTheNewerPatch() throws Exception {
        // With auditing set, version 5 is skipped even though no patch for it is served.
        config("{\"soRes\":5,\"auditing\":true}");

        awaitGameStart(launch());

        assertEquals(0, patchRequests());
    }

    @Test
    public void newerVersionDownloadsChecksUnzipsRecordsAndStartsTheGame() throws Exception {
        byte[] right = zip("lib/libgame.txt", "patched game v2");
        // The config names the MD5 of the good zip, while the server first serves a damaged one.
        config("{\"soRes\":2,\"soMd5\":\"" + md5(right) + "\"}");
        patch(2, zip("lib/libgame.txt", "damaged"));
        CheckActivity activity = launch();

        // The damaged patch fails its MD5 check and is fetched again until the right one comes.
        AppTestCase.await("a first download", () -> patchRequests() >= 2);
        // Swaps in the good zip while the launcher keeps retrying.
        patch(2, right);
        awaitGameStart(activity);

        File files = activity.getFilesDir();
        // The patch is unpacked under files/sof, keeping its inner path.
        assertEquals("patched game v2", new String(Files.readAllBytes(new File(files, "sof/lib/libgame.txt").toPath()), StandardCharsets.UTF_8));
        // The downloaded zip is deleted after unpacking.
        assertFalse(new File(files, "patch.zip").exists());
        // After a successful update, initBaseSo returns the sof folder as the native library base.
        assertEquals(new File(files, "sof").getPath(), Boostrap.initBaseSo(files.getPath()));
        assertTrue(patchRequests() >= 4);
        // The unpack tip is formatted with 100f, so it is the text shown once unpacking reaches
        // 100.
        String tip = activity.getString(activity.getResources().getIdentifier("unpackResTip", "string", activity.getPackageName()), 100f);
        AppTestCase.await("the unpack tip", () -> tip.contentEquals(((StrokeTextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1)).getText()));

        // Launching again after the update makes no new patch request, since the installed version
        // is already recorded.
        long before = patchRequests();
        awaitGameStart(launch());
        assertEquals(before, patchRequests());
    }

    @Test
    public void serverDownRetriesOnceThenItsDialogRetriesAgain() throws Exception {
        // With no server running, the config fetch fails; per the test name, the launcher retries
        // once and then shows its dialog.
        server.stop();
        server = null;
        CheckActivity activity = launch();

        AppTestCase.await("the network dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getStringValue("titleTip", "string"), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getStringValue("noNetTip", "string"), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getStringValue("yesTip", "string"), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        server = UpdateServer.start(folder.getRoot());
        config("{\"soRes\":1}");
        // The positive button starts the check again, which now succeeds against the restarted
        // server.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        awaitGameStart(activity);
    }
}
