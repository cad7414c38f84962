/*
 * Shows a full-screen loading screen that checks a remote config for a newer native-library patch,
 * downloads and verifies it, unpacks it into the app's files directory, and then opens
 * MainHunterActivity. onCreate builds a background image with a status line and then handles the
 * storage and account permissions. Every path there leads to init() on a worker thread, which
 * clears old patch data when the installed package is at least as new as anything stored, and then
 * calls downloadConfig(). If the config's version is newer than the one saved under VersionKey,
 * downloadPatch() fetches, checks and extracts it before startGameLogic(). Status text changes
 * from background threads go through runOnUiThread.
 */
package com.unity3d.hookplayer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pet.war.MainHunterActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class CheckActivity extends Activity {

    private final String TAG = "CheckActivity";
    /**
     * Preferences key for the patch version currently installed, or the packaged version after a
     * fresh install.
     */
    private final String VersionKey = "SoVersion_Local_Key";
    /**
     * Preferences key for the highest version whose patch download was started; it shows whether a
     * leftover patch.zip belongs to the version now being fetched.
     */
    private final String PatchCacheKey = "Patch_Cache_Version_Local_Key";

    /**
     * Version read from the config's "soRes"; the download callback stores this field, not its own
     * argument, as the installed version.
     */
    private int    versionNow = 0;
    /**
     * Expected checksum from the config's "soMd5"; when null or empty the downloaded patch is not
     * checked.
     */
    private String md5Code;
    /**
     * Selects 7z rather than ZIP extraction; it starts false and nothing in this class sets it.
     */
    private boolean use7z = false;
    /**
     * True when a fake.tag file exists in the internal or external files directory; switches the
     * config URL to the fake variant.
     */
    private boolean isFake;

    private final String UpdateFolder = "sof";
    /**
     * Folder under the files directory that the patch is unpacked into; it is wiped before each
     * patch download.
     */
    private String updatePath;
    /**
     * Downloaded archive; WWW appends to an existing file here, so a leftover from an interrupted
     * download is resumed rather than restarted.
     */
    private String patchPath;

    private boolean requestPermission = false;
    /**
     * Set only on the path that skips the permission prompt.
     */
    static  boolean permissionFinish;
    private final String PermissionKey = "Permission_Local_Key";

    /**
     * Consecutive network failures; the first failure retries at once, the second shows a dialog
     * and resets this to 0.
     */
    private int netErrorNum = 0;
    /**
     * Simulated unpack percentage shown while extraction runs, capped at 100 and never reset.
     */
    private float fakeProgress = 0;
    private StrokeTextView text;
    /**
     * Timer driving the simulated progress; null when idle, which lets startUnpackResFakeProgress
     * ignore repeat calls.
     */
    private Timer unpackTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "----------> enter checkActivity");
        updatePath = getFilesDir().getPath() + File.separator + UpdateFolder;
        patchPath = getFilesDir().getPath() + File.separator + "patch.zip";
        // The internal directory is checked first; a tag in either place turns fake mode on.
        if (new File(getFilesDir().getPath() + File.separator + "fake.tag").exists())
            isFake = true;
        else if (new File(getExternalFilesDir(null).getPath() + File.separator + "fake.tag").exists())
            isFake = true;
        if (isFake)
            toastTip("fake mode");

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //全屏
        View decorView = getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(0);
        decorView.setSystemUiVisibility(option);


        // A failure loading bg.png or building the views is only printed; the permission step
        // below still runs.
        try {
            InputStream stream = getResources().getAssets().open("bg.png");
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            RelativeLayout.LayoutParams bgParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                , RelativeLayout.LayoutParams.MATCH_PARENT);
            ImageView bgImg = new ImageView(this);
            bgImg.setImageBitmap(bitmap);
            bgImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addContentView(bgImg, bgParam);

            RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                    , RelativeLayout.LayoutParams.MATCH_PARENT);
            text = new StrokeTextView(this);
            addContentView(text, textParam);
            text.setGravity(Gravity.BOTTOM|Gravity.CENTER);
            text.borderText.setGravity(Gravity.BOTTOM|Gravity.CENTER);
            text.setBottom(5);
            text.borderText.setBottom(5);
            if (Build.VERSION.SDK_INT>=17){
                text.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                text.borderText.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            }
            setTip(getStringValue("loadingTip", "string"));
        }catch (Exception ex){
            ex.printStackTrace();
        }

        requestPermission();
    }

    public void requestPermission() {
        Log.e(TAG, "requestPermission:");
        SharedPreferences p = getPreferences(MODE_PRIVATE);
        // Prompts at most once: the key is set to 1 after the first pass, and below API 23
        // permissions are granted at install, so both cases go straight to init.
        if (p.getInt(PermissionKey, 0) != 1 && Build.VERSION.SDK_INT >= 23) {
            final String[] permissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.GET_ACCOUNTS,
            };
            boolean request = false;
            for (int i = 0; i < permissions.length; i++) {
                // One missing permission is enough to ask for the whole set.
                if (ContextCompat.checkSelfPermission(this, permissions[i]) !=
                        PackageManager.PERMISSION_GRANTED) {
                    request = true;
                }
            }
            if (request) {
                ActivityCompat.requestPermissions(this, permissions, 1);
            } else {
                // Everything is granted already, so no answer will come to start init.
                onRequestPermissionsResult(1, permissions, new int[permissions.length]);
            }
            // The flag is written whether or not the user grants anything, so later launches never
            // ask again.
            SharedPreferences.Editor editor = p.edit();
            editor.putInt(PermissionKey, 1);
            editor.apply();
            editor.commit();
        }else {
            permissionFinish = true;
            // init does network and file work, so it runs off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            }).start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,grantResults);
        // Only request code 1 starts init, and grant results are not examined, so init runs even
        // when the user refuses.
        switch (requestCode) {
            case 1:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        init();
                    }
                }).start();
                break;
            default:
                break;
        }
    }

    private void init(){
        Log.i(TAG, "----------> init checkActivity");
        SharedPreferences p = getPreferences(MODE_PRIVATE);
        // Example: stored installed 5, packaged soRes 6, cache 5 gives 6 >= both, so the patch
        // folder, archive and il2cpp cache are wiped and 6 is stored. With patch 7 installed, 6 <
        // 7 and the patch is kept.
        int oldVersion = p.getInt(VersionKey, 0);
        int newVersion = Integer.parseInt(getStringValue("soRes", "string"));
        int patchCacheVersion = p.getInt(PatchCacheKey, 0);

        if (newVersion >= oldVersion && newVersion >= patchCacheVersion && newVersion > 0){
            Log.d(TAG, "new package installed. delete old fix so>" + newVersion);
            deleteFile(new File(updatePath));
            deleteFile(new File(patchPath));
            SharedPreferences.Editor editor = p.edit();
            editor.putInt(VersionKey, newVersion);
            editor.apply();
            editor.commit();

            deleteFile(new File(patchPath));
            String il2cppPath = getExternalFilesDir("").getPath() + "/il2cpp";
            deleteFile(new File(il2cppPath));
            Log.d(TAG, "删除il2cpp assets缓存文件>" + il2cppPath);
            Boostrap.resetDir(getApplication().getApplicationContext().getFilesDir().getPath());
        }

        File updateDir = new File(updatePath);
        // Recreated so extraction and later steps have their target folder.
        if (!updateDir.exists()) {
            updateDir.mkdir();
        }
        Log.i(TAG, "------------------> 开始检查更新");
        downloadConfig();
    }

    private void startGameLogic() {
        Log.d(TAG, "hot check > " + updatePath);
        Boostrap.initBaseSo(getApplication().getApplicationContext().getFilesDir().getPath());
        Log.d(TAG, "startGame");
        Intent intent = new Intent(this, MainHunterActivity.class);
        // Clearing the task removes this screen, so Back from the game does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void toastTip(final String str){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CheckActivity.this, str, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Called on the download thread; the first failure re-runs downloadConfig directly, and a
     * second failure in a row opens the dialog. A failed patch download also lands here and
     * restarts from the config, which leads back to downloadPatch, where the partial archive is
     * resumed because PatchCacheKey already matches.
     */
    private void showNetError(){
        netErrorNum++;
        if (netErrorNum < 2) {
            Log.d(TAG, "失败自动下载>" + netErrorNum);
            downloadConfig();
            return;
        }
        netErrorNum = 0;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(CheckActivity.this);
                builder.setCancelable(false);
                builder.setTitle(getStringValue("titleTip", "string"));
                String str = getStringValue("noNetTip", "string");
                builder.setMessage(str);
                // Retry starts again from the config download; the other button ends the process.
                builder.setPositiveButton(getStringValue("yesTip", "string"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        downloadConfig();
                    }
                });
                builder.setNegativeButton(getStringValue("noTip", "string"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        System. exit(0);
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * The timer fires every 100 ms on its own thread and posts to the UI. Each tick adds a random
     * amount in [0, 2), about 1 on average, so it reaches 100 in roughly 10 seconds unless
     * completeUnpackResFakeProgress jumps it there first. unpackResTip must take one float
     * argument.
     */
    private void startUnpackResFakeProgress() {
        if (unpackTimer != null)
            return;
        final String str = getStringValue("unpackResTip", "string");
        unpackTimer = new Timer();
        unpackTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CheckActivity.this.fakeProgress += Math.random() * 2F;
                        if (CheckActivity.this.fakeProgress > 100)
                            CheckActivity.this.fakeProgress = 100;
                        setTip(String.format(str, CheckActivity.this.fakeProgress));
                    }
                });
            }
        }, 0, 100);
    }

    /**
     * Runs on the UI thread so the cancel and the null reset do not race with a tick being posted;
     * fakeProgress keeps its value.
     */
    private void completeUnpackResFakeProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String str = getStringValue("unpackResTip", "string");
                setTip(String.format(str, 100F));
                if (unpackTimer != null)
                    unpackTimer.cancel();
                unpackTimer = null;
            }
        });
    }

    /**
     * Converts bytes to MiB for the downloadTip format, current size first and then total; for
     * example 5,242,880 of 10,485,760 bytes shows 5.0 and 10.0. An unknown total of -1 shows as a
     * tiny negative number.
     */
    private void updateProgress(long total, long now) {
        final float totalM = total / 1024F / 1024F;
        final float nowM = now / 1024F / 1024F;
        final String str = getStringValue("downloadTip", "string");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTip(String.format(str, nowM, totalM));
            }
        });
    }

    private void setTip(final String tip) {
        text.setText(tip);
        text.borderText.setText(tip);
    }

    /**
     * Shows the loading text, then fetches the config JSON. "soRes" must be present; "auditing" or
     * "underMark" set true skips any update. Example: soRes 8 with 7 stored and no flags calls
     * downloadPatch(8); soRes 7 starts the game at once.
     */
    private void downloadConfig(){
        Log.d(TAG, "开始下载config文件");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String str = getStringValue("loadingTip", "string");
                setTip(str);
            }
        });

        new WWW(getConfigUrl(), null, null, new WWW.IResult() {
            @Override
            public void OnFinish(boolean success, byte[] bytes) {
                if (success) {
                    boolean check = false;
                    String json = new String(bytes);
                    Log.d(TAG, json);
                    JsonParser parser = new JsonParser();
                    JsonObject o = (JsonObject) parser.parse(json);
                    if (o.has("auditing")) {
                        check = o.get("auditing").getAsBoolean();
                    }
                    if (o.has("underMark") && o.get("underMark").getAsBoolean()) {
                        check = true;
                    }
                    versionNow = o.get("soRes").getAsInt();
                    if (o.get("soMd5") != null) {
                        md5Code = o.get("soMd5").getAsString();
                    }
                    SharedPreferences p = getPreferences(MODE_PRIVATE);
                    int oldVersion = p.getInt(VersionKey, 0);
                    // The game also starts when the config is not newer than what is installed.
                    if (check || versionNow <= oldVersion) {
                        Log.d(TAG, "没有更新");
                        startGameLogic();
                    } else {
                        Log.d(TAG, "有更新开始下载so");
                        downloadPatch(versionNow);
                    }
                } else {
                    showNetError();
                }
            }
        }).Start();
    }

    /**
     * If the recorded cache version is older, it is raised and any stale archive is deleted;
     * otherwise patch.zip is kept so WWW resumes it. The unpack folder is emptied and recreated
     * before the download starts.
     */
    private void downloadPatch(int newVersion){
        File patch = new File(patchPath);
        if (!patch.getParentFile().exists())
            patch.getParentFile().mkdir();

        SharedPreferences p = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = p.edit();
        int patchCacheVersion = p.getInt(PatchCacheKey, 0);
        if (patchCacheVersion < newVersion) {
            editor.putInt(PatchCacheKey, newVersion);
            editor.apply();
            editor.commit();
            if (patch.exists())
                patch.delete();
        }

        File updateDir = new File(updatePath);
        if (updateDir.exists()){
            deleteFile(updateDir);
        }
        updateDir.mkdir();

        new WWW(getSoUrl(newVersion), patchPath, new WWW.IProgress() {
            @Override
            public void OnFinish(boolean success) {
                if (success) {
                    // getFileMD5 gives uppercase hex with leading zeros dropped, so the check uses
                    // contains. Example: expected "0ABC…" (32 chars) still contains the computed
                    // "ABC…" (31 chars). A mismatch deletes the file and downloads again, with no
                    // limit on attempts.
                    if (md5Code != null && md5Code.length() > 0){
                        String filemd5 = getFileMD5(patchPath);
                        Log.d(TAG, "so下载完成，md5校验>" + filemd5 + ">" + md5Code);
                        if (filemd5.length() == 0 || !md5Code.toUpperCase().contains(filemd5)) {
                            deleteFile(new File(patchPath));
                            downloadPatch(versionNow);
                            toastTip("error md5");
                            return;
                        }
                    }

                    // Extraction runs synchronously on the download thread while the timer
                    // animates the progress.
                    startUnpackResFakeProgress();
                    Log.d(TAG, "更新so解压");
                    if (use7z){
                        Unzip.Extractile7Z(patchPath, updatePath, null);
                    }else {
                        Unzip.ExtractileZip(patchPath, updatePath, null);
                    }
                    // The version is stored only after extraction, so a run interrupted earlier
                    // still sees the old version and fetches the patch again.
                    SharedPreferences pp = getPreferences(MODE_PRIVATE);
                    SharedPreferences.Editor editor = pp.edit();
                    editor.putInt(VersionKey, versionNow);
                    editor.apply();
                    editor.commit();

                    // The archive and the il2cpp asset cache are removed once the patch is in
                    // place.
                    deleteFile(new File(patchPath));
                    String il2cppPath = getExternalFilesDir("").getPath() + "/il2cpp";
                    deleteFile(new File(il2cppPath));
                    Log.d(TAG, "so更新完成，删除il2cpp assets缓存文件>" + il2cppPath);
                    Boostrap.setDataDir(getApplication().getApplicationContext().getFilesDir().getPath(), updatePath);
                    completeUnpackResFakeProgress();
                    startGameLogic();
                } else {
                    showNetError();
                }
            }

            @Override
            public void OnProgress(long total, long now) {
                updateProgress(total, now);
            }
        }, null).Start();
    }

    /**
     * The timestamp query makes every request unique, so caches do not return an old config.
     */
    private String getConfigUrl() {
        String url = getStringValue("configUrl", "string");
        if (isFake)
            url = url.replaceAll("version_config.json", "version_config_fake.json");
        return url + "?" + Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Example: version 12 on a 64-bit ARM device gives String.format(soUrl, 12, "v8") followed by
     * "?12".
     */
    private String getSoUrl(int version) {
        String abi = useArm64So() ? "v8" : "v7";
        return String.format(getStringValue("soUrl", "string"), version, abi)
                + "?" + version;
    }

    /**
     * Looks a resource up by name at runtime. A missing resource gives "...", and a type other
     * than string, bool or int gives "".
     */
    public String getStringValue(String name, String type) {
        int r = getResources().getIdentifier(name, type, getPackageName());
        if (r == 0)
            return "...";
        switch (type) {
            case "string":
                return getResources().getString(r);
            case "bool":
                return String.valueOf(getResources().getBoolean(r));
            case "int":
                return String.valueOf(getResources().getInteger(r));
        }
        return "";
    }

    /**
     * Uses Build.CPU_ABI: "x86" gives false. Names containing "arm" decide by "64", so "arm64-v8a"
     * is true and "armeabi-v7a" is false. Any other name, such as "x86_64", falls back to
     * searching the first 1024 bytes of /proc/cpuinfo for "64".
     */
    private boolean useArm64So(){
        Log.e(TAG, "cpu abi >" + android.os.Build.CPU_ABI);
        String prop = android.os.Build.CPU_ABI.toLowerCase();
        if (prop.equals("x86")){
            return false;
        }else if (!prop.contains("arm")){
            String str = "";
            try {
                byte[] buffer = new byte[1024];
                RandomAccessFile reader = new RandomAccessFile("/proc/cpuinfo", "r");
                reader.read(buffer);
                reader.close();
                str = new String(buffer);
                // The unread tail of the buffer is zero bytes, so the text is cut at the first
                // NUL.
                int p = str.indexOf((char)0);
                if (p != -1) {
                    str = str.substring(0, p);
                }
            }catch (IOException ex){
                ex.printStackTrace();
            }
            Log.e(TAG, "cpu str >" + str);
            if (str.toLowerCase().contains("64")){
                return true;
            }
            return false;
        }else {
            if (prop.contains("64")){
                return true;
            }else {
                return false;
            }
        }
    }

    /**
     * Deletes children first because File.delete fails on a non-empty directory. Returns false for
     * a missing path, and the result reflects only the top entry.
     */
    static boolean deleteFile(File dirFile) {
        if (!dirFile.exists()) {
            return false;
        }

        if (dirFile.isDirectory()) {

            File[] files = dirFile.listFiles();
            for (File file : files) {
                deleteFile(file);
            }
        }
        return dirFile.delete();
    }

    /**
     * Hashes the file in 1 MiB chunks. The signum 1 keeps the number positive, and toString(16)
     * drops leading zeros, so the result can be shorter than 32 characters. Any error returns "".
     */
    public String getFileMD5(String filePath) {
        try {
            int updateSize = 1024 * 1024;
            byte[] buffer = new byte[updateSize];
            int read = 0;
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            FileInputStream fis = new FileInputStream(filePath);
            while((read = fis.read(buffer, 0, updateSize)) != -1) {
                md5.update(buffer, 0, read);
            }
            fis.close();

            BigInteger bi = new BigInteger(1, md5.digest());
            return bi.toString(16).toUpperCase();
        }catch (Exception ex){
            Log.d(TAG, "计算md5码错误>" + filePath);
            ex.printStackTrace();
        }

        return "";
    }
}
