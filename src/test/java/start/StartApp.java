package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import api.ApiClient;

import com.pet.war.MainHunterActivity;
import com.unity3d.hookplayer.CheckActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.SdkServer;
import standin.UpdateServer;
import testsupport.AppTestCase;

/**
 * Starts the app under Robolectric, its host here, as Android does: CheckActivity first, with the
 * update server and the SDK's server stand-ins up, then the game activity, whose scripts' first
 * calls (bind, login) are played. Prints what the game received and saves a screenshot of the
 * screen it ends on. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        File updates = Files.createTempDirectory("updates").toFile();
        Files.write(new File(updates, "version_config.json").toPath(), "{\"soRes\":1}".getBytes(StandardCharsets.UTF_8));
        UpdateServer updateServer = UpdateServer.start(updates);
        SdkServer sdkServer = SdkServer.start();
        ApiClient.baseUrl = sdkServer.baseUrl();
        try {
            CheckActivity check = Robolectric.buildActivity(CheckActivity.class).setup().get();
            // The player answers the permission request.
            check.onRequestPermissionsResult(1, new String[0], new int[0]);
            final Intent[] started = new Intent[1];
            AppTestCase.await("the game's start", () -> {
                started[0] = shadowOf(check).getNextStartedActivity();
                return started[0] != null && started[0].getComponent() != null;
            });

            MainHunterActivity game = Robolectric.buildActivity(MainHunterActivity.class, started[0]).setup().get();
            game.doBindUObj("GameManager");
            game.doLogin();
            AppTestCase.idle();

            System.out.println("Update server asked for: " + updateServer.requests());
            System.out.println("Messages the game received:");
            for (String message : UnityPlayer.messages)
                System.out.println("  " + message);
            System.out.println("Screenshot of the screen it ends on: " + screenshot(game.getWindow().getDecorView()));
        } finally {
            sdkServer.stop();
            updateServer.stop();
        }
    }

    /** Draws the activity's window and, on top, each dialog that shows, centred as Android places it. */
    private static String screenshot(View activityWindow) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(activityWindow.getWidth(), activityWindow.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        activityWindow.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing())
                continue;
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(Color.argb(96, 0, 0, 0));
            int saved = canvas.save();
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restoreToCount(saved);
            System.out.println("On screen: " + dialog.getClass().getName());
        }
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
