/*
 * Connects a Unity player activity to the VmgeSDK. Unity scripts call the public methods here for
 * binding, login, logout, payment, event reporting and exit, and each of these hands the work to
 * the SDK. Results go back to Unity as one string sent to "OnMsg" on the bound game object, so
 * doBindUObj must run before any callback can reach Unity. mUserID is filled in by a successful
 * login and then used by later payments. The SDK instance is created in onCreate and also receives
 * the resume, pause, destroy and activity-result callbacks.
 */
package com.pet.war;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.calsaza.sdk.VmgeSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class MainHunterActivity extends UnityPlayerActivity {
    private static final String TAG = "MainActivity";
    /**
     * Stays null until a login-success callback stores it, and doPay passes it to showIAP as it
     * is, so paying before login sends null.
     */
    private String mUserID = null;
    /**
     * The lifecycle overrides check this for null, but the Unity-called methods dereference it
     * directly.
     */
    private VmgeSDK mVmgeSDK = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE:
                if (grantResults.length <= 0) {
                    return;
                }
                // The result is read but not acted upon
                int grantResult = grantResults[0];
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The SDK is built before super.onCreate, so the field is set before the Unity player's
        // own creation runs.
        InitSdk();
        super.onCreate(savedInstanceState);
    }

    void InitSdk() {
        this.mVmgeSDK = new VmgeSDK(this);
    }

    private String gameObjectName = null;
    /**
     * A value of 1 makes doBindUObj report success and -1 makes it report failure; any other value
     * sends nothing.
     */
    private int initState = 1;

    /**
     * The stored init result is replayed at bind time because callUnityFunc drops every message
     * while no object is bound.
     */
    public void doBindUObj(String gameObjectName) {
        this.gameObjectName = gameObjectName;
        switch (this.initState) {
            case -1:
                callUnityFunc("OnInitFailed", "");
                return;
            case 1:
                callUnityFunc("OnInitSuccess", new JSONObject().toString());
                return;
            default:
                return;
        }
    }

    /**
     * The name and args are joined with ';', so ("OnInitSuccess", "{}") sends "OnInitSuccess;{}",
     * ("OnLoginOut", "") sends "OnLoginOut;", and null args send only the name.
     */
    public void callUnityFunc(String funcName, String args) {
        // A null or empty object name discards the message silently.
        if (TextUtils.isEmpty(this.gameObjectName)) {
            return;
        }
        if (args != null) {
            funcName = funcName + ";" + args;
        }
        UnityPlayer.UnitySendMessage(this.gameObjectName, "OnMsg", funcName);
    }

    public void doLogin() {
        Log.e(TAG, "doLogin");
        this.mVmgeSDK.showLoginView(this, new VmgeSDK.OnLoginListener() {
            @Override
            public void onLoginFailed() {
            }

            @Override
            public void onLoginSuccessful(String userID, String userName, String accessToken) {
                // Unity receives the keys user, username and token; if a put throws, the catch
                // only logs it, so the partial object is still sent and mUserID may stay
                // unchanged.
                JSONObject rets = new JSONObject();
                try {
                    rets.put("user", userID);
                    rets.put("username", userName);
                    rets.put("token", accessToken);
                    MainHunterActivity.this.mUserID = userID;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e(TAG, "OnLoginSuccess");
                MainHunterActivity.this.callUnityFunc("OnLoginSuccess", rets.toString());
            }
        });
    }

    public void doLogout() {
        this.mVmgeSDK.logout(new VmgeSDK.OnLogoutListener() {
            @Override
            public void onLogoutFailed() {
            }

            @Override
            public void onLogoutSuccessful() {
                MainHunterActivity.this.callUnityFunc("OnLoginOut", "");
            }
        });
    }

    /**
     * One listener instance is shared by every doPay call.
     */
    VmgeSDK.OnPaymentIAPListener paymentIAPListener = new VmgeSDK.OnPaymentIAPListener() {
        @Override
        public void onPaymentFailed(String message, int code, String data) {
        }

        @Override
        public void onPaymentSuccessful(String message) {
        }
    };

    public void doPay(String args) {
        Log.e(TAG, "开始充值" + args);
        try {
            JSONObject jsonObject = new JSONObject(args);
            Log.e(TAG, "开始充值1");
            // All seven keys are required. A missing key throws JSONException, which is logged,
            // and the purchase view is not shown.
            this.mVmgeSDK.showIAP(this, this.mUserID, jsonObject.getString("dpid"), jsonObject.getString("doid"), jsonObject.getString("dunit"), jsonObject.getString("dmoney"), jsonObject.getString("dsid"), jsonObject.getString("drid"), jsonObject.getString("dext"), this.paymentIAPListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void doOtherCall(String args) {
    }

    public void reportData(String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            // If eid is missing or not numeric, a JSONException is thrown and only logged, so no
            // event is tracked.
            int eid = jsonObject.getInt("eid");
            // Ids 1, 6 and 7 reach the SDK: 6 reads drlevel, and 7 reads djPrice, djNum and djF as
            // strings. A missing key for the chosen id throws into the same catch.
            switch (eid) {
                case 1:
                    this.mVmgeSDK.afTrackEventStartTrial(this);
                    return;
                case 2:
                case 3:
                case 5:
                default:
                    return;
                case 4:
                    String drvip = jsonObject.getString("drvip");
                    return;
                case 6:
                    String drlevel = jsonObject.getString("drlevel");
                    this.mVmgeSDK.afTrackEventArchiveUnlock(this, drlevel);
                    return;
                case 7:
                    String djPrice = jsonObject.getString("djPrice");
                    String djNum = jsonObject.getString("djNum");
                    String djF = jsonObject.getString("djF");
                    this.mVmgeSDK.afTrackEventSpentCredit(this, djPrice, djNum, djF);
                    return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These null guards let the callbacks run even if the SDK was never constructed.
        if (this.mVmgeSDK != null) {
            this.mVmgeSDK.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        if (this.mVmgeSDK != null) {
            this.mVmgeSDK.VmgeSDKOnResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (this.mVmgeSDK != null) {
            this.mVmgeSDK.VmgeSDKOnPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (this.mVmgeSDK != null) {
            this.mVmgeSDK.VmgeSDKOnDestroy();
        }
        super.onDestroy();
    }

    /**
     * This constant is compared against requestCode in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE = 101;

    /**
     * The steps run in this order so the activity is finished and the home intent is sent before
     * killProcess ends the process; no code placed after killProcess would run.
     */
    public void Exit() {
        moveTaskToBack(true);
        finish();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        Process.killProcess(Process.myPid());
    }
}
