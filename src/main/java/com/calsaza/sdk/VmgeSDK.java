/*
 * Puts an Android game's login, payment and analytics services behind one object built from the
 * host activity. The constructor records the screen size, loads configuration through SDKUtil,
 * connects billing, creates the Facebook objects, turns on Firebase messaging and starts
 * AppsFlyer, so all of these are live once it returns. The host must forward onActivityResult,
 * onResume and onDestroy. A purchase runs from showIAP through BillingManager.startPurchase to a
 * SessionListener, which clears the static paymentInProgress flag and closes the shared loading
 * dialog. Several tracking methods send one HashMap to both Firebase, copied into a Bundle through
 * toBundle, and AppsFlyer; others log to AppsFlyer only.
 */
package com.calsaza.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;

import app.settings.AppConfig;
import app.settings.BillingManager;
import app.settings.PreferenceStore;
import app.settings.SessionData;
import app.settings.Strings;

import com.android.billingclient.api.ProductDetails;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.calsaza.sdk.models.SDKUtil;

import app.login.LoginDialog3;
import app.login.PrivacyDialog;
import app.login.WebPageDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VmgeSDK {
	/**
	 * Each constructor call replaces this, so it refers to the most recently built instance.
	 */
	public static VmgeSDK mVmgeSDK;
	private Activity activity;

	public LoginDialog3 loginDialog;
	private PrivacyDialog pmsDialog = null;
	private ProgressDialog loadingDialog;
	private CallbackManager callbackManager = null;
	private BillingManager billingManager = null;
	private ShareDialog shareDialog;
	private FirebaseAnalytics firebaseAnalytics;

	/**
	 * Every service is built and started right away; building a second instance connects billing
	 * and starts tracking again with new objects.
	 */
	public VmgeSDK(Activity activity) {
		this.activity = activity;
		mVmgeSDK = this;
		// Screen info
		DisplayMetrics displayMetrics = activity.getResources()
				.getDisplayMetrics();
		// In pixels, from the activity's display at construction time.
		AppConfig.screenWidth = displayMetrics.widthPixels;
		AppConfig.screenHeight = displayMetrics.heightPixels;

		// Load configs
		SDKUtil.loadGameInfos(this.activity);

		// Billing
		billingManager = new BillingManager();
		// Connected here at startup; showIAP calls connect again before each purchase, and logout
		// and onDestroy disconnect it.
		billingManager.connect(this.activity);

		// Facebook setup
		callbackManager = CallbackManager.Factory.create();

		shareDialog = new ShareDialog(this.activity);

		// Firebase
		firebaseAnalytics = FirebaseAnalytics.getInstance(this.activity);
		// Auto-init lets Firebase Messaging create a token without a further call;
		// registerFirebaseToken then fetches that token asynchronously.
		FirebaseMessaging.getInstance().setAutoInitEnabled(true);
		registerFirebaseToken();

		// Tracking
		startAFTracking(activity.getApplication());

	}

	// ---------------------------------------------------------------------------------------------------------------------
	// Interface

	// must call in activity onActivityResult
	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		// Facebook results go to the callback manager first, then the same result goes to the
		// current login dialog, if one was ever created.
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, responseCode, data);
		}

		if (loginDialog != null) {
			loginDialog.onActivityResult(requestCode, responseCode, data);
		}
	}

	// must call in activity onResume
	public void VmgeSDKOnResume() {
		// Each resume lets BillingManager consume any purchases still pending.
		if (billingManager != null)
			billingManager.consumePendingPurchases();
	}

	// must call in activity onPause
	public void VmgeSDKOnPause() {
	}

	// must call in activity onDestroy
	public void VmgeSDKOnDestroy() {
		// After this the billing connection is closed until showIAP or logout-free code connects
		// it again.
		if (billingManager != null)
			billingManager.disconnect();
	}

	// Set language to use in SDK show
	public void changeLanguage(Context context, Boolean isVietnamese) {
		// Example: true gives "vi" and false gives "en"; a null Boolean throws on unboxing. The
		// code is kept in SDKUtil, then Strings reloads its texts for it.
		SDKUtil.sdk_language = (isVietnamese) ? "vi" : "en";
		Strings.loadStrings(context, SDKUtil.sdk_language);
	}

	//------------------------------------------------------------------------------------------------
	// Passes the loaded product details to the listener.
	public void getProductsDetail(final OnLoadProductIAPListener listener) {
		// Fails with -1 when billing is absent and with -2 when the manager holds no list; an
		// empty list still goes to onLoadSuccessful.
		if (billingManager == null) {
			listener.onLoadFail(-1, "Billing service not available");
			return;
		}

		// Reads whatever the manager has already loaded; no query starts here, so the listener is
		// called before this method returns.
		List<ProductDetails> list = billingManager.getProductDetails();

		if (list != null) {
			listener.onLoadSuccessful(list);
		} else {
			listener.onLoadFail(-2, "Can't load products detail, please run on device");
		}
	}

	// ---------------------------------------------------------------------------------------------------------------------
	public interface OnLoadProductIAPListener {
		void onLoadFail(int code, String message);
		void onLoadSuccessful(List<ProductDetails> listProducts);
	}
	//------------------------------------------------------------------------------------------------------------------------

	// ---------------------------------------------------------------------------------------------------------------------
	private static Boolean paymentInProgress = false;
	/**
	 * Each purchase started by showIAP calls one of these from the SessionListener, before the
	 * result dialog is shown.
	 */
	public interface OnPaymentIAPListener {
		void onPaymentSuccessful(String message);
		void onPaymentFailed(String message, int code, String data);
	}

	// showIAP
	public void showIAP(final Activity activity, String account_id, final String productID,
	                    final String orderID, final String orderInfo, final String amount, final String role_id, String server_id,
	                    final String currency, final OnPaymentIAPListener listener) {
		try {
			// validate data
			Boolean isInputDataValid = true;
			// Each failing check overwrites failMsg, so when several fields are invalid only the
			// last one's message shows; e.g. an empty productID and a null listener show
			// iapInvalidMsg4. orderInfo and currency are not checked and may be null.
			String failMsg = "";

			if(productID == null || productID.length() == 0){
				failMsg = Strings.iapInvalidMsg0;
				isInputDataValid = false;
			}

			if(orderID == null || orderID.length() == 0){
				failMsg = Strings.iapInvalidMsg1;
				isInputDataValid = false;
			}

			if(amount == null || amount.length() == 0){
				failMsg = Strings.iapInvalidMsg5;
				isInputDataValid = false;
			}

			if (role_id == null || role_id.length() == 0) {
				failMsg = Strings.iapInvalidMsg2;
				isInputDataValid = false;
			}
			if (account_id == null || account_id.length() == 0) {
				failMsg = Strings.iapInvalidMsg3;
				isInputDataValid = false;
			}

			if (listener == null) {
				failMsg = Strings.iapInvalidMsg4;
				isInputDataValid = false;
			}

			// server_id is the only field allowed to be missing; it is turned into an empty string
			// rather than rejected.
			if(server_id == null) server_id = "";

			// If input data are not valid
			if (!isInputDataValid) {
				showConfirmDialog(Strings.popupTitleError, failMsg);
				return;
			}

			// A second showIAP while the flag is set returns with no dialog and no callback. The
			// flag is static, so it blocks purchases across instances, and only the session
			// listener clears it. A null billingManager also returns silently here.
			if (paymentInProgress || billingManager == null) return;  // was paying
			paymentInProgress = true; // set paying flag

			final SessionData.SessionListener sessionListener = new SessionData.SessionListener() {
				@Override
				public void onFailure(int errorCode, final String message, String data) {
					// The caller's listener runs before the flag is cleared and before the error
					// dialog; the title swaps "@code" for the number, e.g. errorCode 7 puts "7" in
					// place of the token.
					listener.onPaymentFailed(message, errorCode, data);
					paymentInProgress = false;
					showLoadingDialog(activity,false);

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String title = Strings.iapTitleFail.replace("@code",String.valueOf(errorCode));
							showConfirmDialog(title, message);
						}
					});
				}

				@Override
				public void onSuccess(final String message) {
					// On success the purchase also goes to Firebase and AppsFlyer through
					// afTrackEventIAP, with orderInfo as content type and amount as revenue.
					listener.onPaymentSuccessful(message);
					paymentInProgress = false;
					showLoadingDialog(activity,false);
					afTrackEventIAP(activity, orderID, orderInfo, amount, productID);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showConfirmDialog(Strings.iapTitleSuccess, message);
						}
					});
				}
			};


			// Start app_payment flow
			SessionData newSessionData = new SessionData();
			// The seven values reach the session in this order; server_id is never null by this
			// point.
			newSessionData.update(productID, orderID, orderInfo, amount, role_id, server_id, currency);// create new session data
			// Shown before the purchase starts and closed only by the listener; back is blocked,
			// so the dialog stays up until a callback arrives.
			showLoadingDialog(activity,true);
			billingManager.connect(activity); // connects again after logout, and does nothing when connected
			billingManager.startPurchase(activity, newSessionData, sessionListener); // launch payment
		} catch (Exception e) {
			// Any exception in validation or in starting the purchase shows code -1001 instead of
			// reaching the caller.
			showConfirmDialog(Strings.popupTitleErrorCode.replace("@code", String.valueOf(-1001)), Strings.iapFailMsg2);
		}

	}
	// ---------------------------------------------------------------------------------------------------------------------

	public void showLoadingDialog(Context context, boolean isShow) {
		// One dialog is created with the first context given and reused afterward, even when later
		// calls pass another context.
		if (isShow) {
			if (loadingDialog == null) {
				loadingDialog = new ProgressDialog(context);
				loadingDialog.setIcon(0);
				loadingDialog.setTitle("Loading...");
				loadingDialog.setCanceledOnTouchOutside(false);
				loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Consuming the back key's release stops back from cancelling the dialog;
						// with outside touches also ignored, only dismiss closes it.
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getAction() == KeyEvent.ACTION_UP) {
							return true;
						}
						return false;
					}
				});
			}

			// Calling with true twice shows the dialog once.
			if (!loadingDialog.isShowing())
				loadingDialog.show();

		} else {
			// Hiding when nothing was ever shown does nothing.
			if (loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
		}
	}

	// ---------------------------------------------------------------------------------------------------------------------
	public interface OnLoginListener {
		/**
		 * The login dialog receives this listener and supplies the user id, name and access token.
		 */
		void onLoginSuccessful(String userID, String userName, String accessToken);
		void onLoginFailed();
	}

	/**
	 * The context must be an Activity whenever the privacy dialog appears, because onAccept casts
	 * it for the permission request.
	 */
	public void showLoginView(Context context, final OnLoginListener listener) {
		// PMS neccessary first
		if (SDKUtil.canShowPMS(context)) {
			showPMSDialog(context, new OnRequestPMSListener() {
				@Override
				public void onAccept() {
					// Image and notification permissions are asked with request code 1000, only on
					// Android 13 and later; the login view is shown again at once, without waiting
					// for the user's answer.
					requestPermission((Activity)context, new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS}, 1000);
					showLoginView(context, listener);// recall function
				}

				// Denying leaves no login dialog open and never calls listener.onLoginFailed.
				@Override
				public void onDeny() {
					//NOP
				}
			});
		} else {
			// show login dialog
			if (loginDialog == null || !loginDialog.isShowing()) {
				// A new dialog is built only when none is showing, so repeated calls while it is
				// open do nothing; autoLogin then lets it try to log in without user input.
				loginDialog = new LoginDialog3(context,listener);
				loginDialog.autoLogin();
			}
		}
	}
	// ---------------------------------------------------------------------------------------------------------------------
	public interface OnLogoutListener {
		void onLogoutSuccessful();
		void onLogoutFailed();
	}
	/**
	 * The listener reports success right after the stored token is cleared and Facebook logs out,
	 * before Google sign-out and billing disconnect run; no path calls onLogoutFailed.
	 */
	public void logout(OnLogoutListener listener) {
		// reset and sign out
		PreferenceStore.setAccessToken(activity, "");// reset
		LoginManager.getInstance().logOut();

		if (listener != null) listener.onLogoutSuccessful();

		// Options matching email sign-in are built only to get a client for signOut; any exception
		// is ignored so logout still reaches the billing step.
		try { //sign out google accounts
			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
					GoogleSignInOptions.DEFAULT_SIGN_IN)
					.requestEmail()
					.build();
			GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this.activity,gso);
			googleSignInClient.signOut();
		} catch (Exception e){
			//nop
		}

		// Billing stays closed until showIAP or a new instance connects it again.
		if (billingManager != null) billingManager.disconnect();
	}

	// ---------------------------------------------------------------------------------------------------------------------

	public void showWebview(Context context, String url, boolean showCloseButton){
		// mở webiew với url đầu vào
		WebPageDialog webDialog = new WebPageDialog(context, url, showCloseButton);
		// Each call makes and shows a new dialog; none is kept for reuse.
		webDialog.show();
	}

	// ---------------------------------------------------------------------------------------------------------------------
	// utils
	// ---------------------------------------------------------------------------------------------------------------------
	private Bundle toBundle(Map<String, Object> props) {
		// Every value is stored as its toString text, so numbers reach Firebase as strings, e.g.
		// 20000.0 becomes "20000.0". A null value or null map throws inside the try, and the
		// bundle keeps only the entries copied before that, in HashMap order.
		Bundle params = new Bundle();

		try {
			for (Map.Entry<String, Object> entry : props.entrySet()) {
				params.putString(entry.getKey(), entry.getValue().toString());
			}
		} catch (Exception e) {

		}

		return params;
	}
	/**
	 * The OK button has no listener, so tapping it only closes the dialog; setCancelable(false)
	 * keeps back from closing it.
	 */
	public void showConfirmDialog(String title, String msg) {
		// The builder is tied to the activity given to the constructor, not to a caller's context.
		final AlertDialog.Builder dialog = new AlertDialog.Builder(activity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

		dialog.setIcon(0);
		dialog.setCancelable(false);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setPositiveButton("Ok",null);

		dialog.show();
	}
	public void requestPermission(Activity activity, String[] permList, int code){
		try {
			// Below API 33 nothing is requested and no result will come; errors from the request
			// are dropped.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				ActivityCompat.requestPermissions(activity, permList, code);
			}
		}catch (Exception e){
			//NOP
		}
	}
	// ---------------------------------------------------------------------------------------------------------------------
	// firebase
	// ---------------------------------------------------------------------------------------------------------------------
	private void registerFirebaseToken() {
		// The token is fetched asynchronously and reaches AppsFlyer later, on completion; failures
		// are only logged.
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(Task<String> task) {
						if (!task.isSuccessful()) {
							Log.w("FIR_TAG", "getFirebaseToken failed", task.getException());
							return;
						}

						// register device firebase token to appsflyer
						String firebaseToken = task.getResult();
						afTrackUninstall(activity,firebaseToken);

						// Log
						Log.d("FIR_TAG", firebaseToken);
					}
				});
	}

	/**
	 * Later Firebase Analytics events are tied to this account id.
	 */
	public void setUserIdOnFirebase(String account_id) {
		firebaseAnalytics.setUserId(account_id);
	}

	public void trackingFirebaseEvent(String event_name, Bundle params) {
		firebaseAnalytics.logEvent(event_name, params);
	}

	/**
	 * The user id and game name go under Firebase's item id and item name parameters of the
	 * standard login event.
	 */
	public void trackingFirebaseEventLogin(String uid, String ugame) {
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.ITEM_ID, uid);
		params.putString(FirebaseAnalytics.Param.ITEM_NAME, ugame);
		trackingFirebaseEvent(FirebaseAnalytics.Event.LOGIN, params);
	}

	// ---------------------------------------------------------------------------------------------------------------------
	// AF
	// ---------------------------------------------------------------------------------------------------------------------
	public void startAFTracking(Application app) {
		// Uses the dev key that SDKUtil.loadGameInfos loaded in the constructor; the null third
		// argument means no start listener.
		try {
			AppsFlyerLib.getInstance().start(app.getApplicationContext(), SDKUtil.af_dev_key, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void afTrackEvent(Context ctx, String eventName, Map<String, Object> params) {
		try {
			AppsFlyerLib.getInstance().logEvent(ctx, eventName, params);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * toBundle copies the map while it holds only uID and uName, so Firebase's login event carries
	 * those two, while AppsFlyer gets them plus the three keys added afterward.
	 */
	public void afTrackEventLogin(Context ctx, String uID, String uName) {
		try {
			Map<String, Object> params = new HashMap<>();
			params.put("uID", uID);
			params.put("uName", uName);
			// Firebase
			trackingFirebaseEvent(FirebaseAnalytics.Event.LOGIN,toBundle(params));
			// Appsflyer
			params.put(AFInAppEventParameterName.CUSTOMER_USER_ID, uID);
			params.put(AFInAppEventParameterName.CONTENT, uName);
			params.put(AFInAppEventParameterName.DESCRIPTION, SDKUtil.app_id);
			afTrackEvent(ctx, AFInAppEventType.LOGIN, params);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same pattern as afTrackEventLogin, but Firebase gets a custom "regis" event and AppsFlyer
	 * its registration event; failures are dropped without logging.
	 */
	public void afTrackEventRegis(Context ctx, String uID, String uName) {
		try {
			Map<String, Object> params = new HashMap<>();
			params.put("uID", uID);
			params.put("uName", uName);
			// Firebase
			trackingFirebaseEvent("regis",toBundle(params));

			// Appsflyer
			params.put(AFInAppEventParameterName.CUSTOMER_USER_ID, uID);
			params.put(AFInAppEventParameterName.CONTENT, uName);
			params.put(AFInAppEventParameterName.DESCRIPTION, SDKUtil.app_id);
			afTrackEvent(ctx, AFInAppEventType.COMPLETE_REGISTRATION, params);
		} catch (Exception ex) {
			//NOP
		}
	}

	/**
	 * From showIAP, note_id, content_type, revenue and item_id are the order id, order info,
	 * amount and product id. Currency is fixed to VND on both services.
	 */
	public void afTrackEventIAP(Context ctx, String note_id, String content_type, String revenue, String item_id) {
		try {
			Map<String, Object> params = new HashMap<>();
			params.put("product_id", item_id);
			params.put("order_id", note_id);
			params.put("order_info", content_type);
			//firebase track event
			Bundle bundle = toBundle(params);
			bundle.putString("price", revenue);
			bundle.putString("currency", "VND");
			// Firebase is logged before revenue is parsed, so a non-numeric amount such as "abc"
			// still records payiap_done, while the NumberFormatException skips the AppsFlyer
			// purchase.
			trackingFirebaseEvent("payiap_done", bundle);

			//appsflyer track event
			params.put(AFInAppEventParameterName.REVENUE, Double.parseDouble(revenue));
			params.put(AFInAppEventParameterName.PRICE, Double.parseDouble(revenue));
			params.put(AFInAppEventParameterName.CONTENT_ID, note_id);
			params.put(AFInAppEventParameterName.CONTENT_TYPE, content_type);
			params.put(AFInAppEventParameterName.CURRENCY, "VND");
			afTrackEvent(ctx, AFInAppEventType.PURCHASE, params);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * The event name embeds the server, e.g. server_id "12" logs "user_server_12" to both services
	 * with the same four parameters.
	 */
	public void afTrackEventServer(Context ctx, String role_id, String server_id) {
		try {
			Map<String, Object> params = new HashMap<>();
			params.put("role_id", role_id);
			params.put("server_id", server_id);
			params.put("uID", SDKUtil.getUserID());
			params.put("uName", SDKUtil.getUserName());
			//firebase track event
			String event_name ="user_server_" + server_id;
			trackingFirebaseEvent(event_name, toBundle(params));
			//appsflyer track event
			afTrackEvent(ctx, event_name, params);
		} catch (Exception ex) {
			//NOP
		}
	}

	/**
	 * Logs only to AppsFlyer, naming the user by SDKUtil's stored id and name plus the app id.
	 */
	public void afTrackEventTutorial_Completion(Context ctx) {
		try {
			Map<String, Object> params = new HashMap<>();
			params.put(AFInAppEventParameterName.CUSTOMER_USER_ID, SDKUtil.getUserID());
			params.put(AFInAppEventParameterName.CONTENT, SDKUtil.getUserName());
			params.put(AFInAppEventParameterName.DESCRIPTION, SDKUtil.app_id);
			AppsFlyerLib.getInstance().logEvent(ctx, AFInAppEventType.TUTORIAL_COMPLETION, params);
		} catch (Exception e) {
			//NOP
		}
	}

	public void afTrackEventLevelArchive(Context ctx, String level) {
		try {
			Map<String, Object> params = new HashMap<>();
			params.put(AFInAppEventParameterName.CUSTOMER_USER_ID, SDKUtil.getUserID());
			params.put(AFInAppEventParameterName.CONTENT, SDKUtil.getUserName());
			params.put(AFInAppEventParameterName.DESCRIPTION, SDKUtil.app_id);
			params.put(AFInAppEventParameterName.LEVEL, level);
			AppsFlyerLib.getInstance().logEvent(ctx, AFInAppEventType.LEVEL_ACHIEVED, params);
		} catch (Exception e) {
			//NOOP
		}
	}

	public void afTrackEventStartTrial(Context ctx) {
		try {
			Map<String, Object> params = new HashMap<>();
			params.put(AFInAppEventParameterName.CUSTOMER_USER_ID, SDKUtil.getUserID());
			params.put(AFInAppEventParameterName.CONTENT, SDKUtil.getUserName());
			params.put(AFInAppEventParameterName.DESCRIPTION, SDKUtil.app_id);
			AppsFlyerLib.getInstance().logEvent(ctx, AFInAppEventType.START_TRIAL, params);
		} catch (Exception e) {
			//NOP
		}
	}

	/**
	 * revenue must parse as a number, e.g. "50" becomes 50.0 for both revenue and price; otherwise
	 * nothing is logged. currency is passed through as given.
	 */
	public void afTrackEventSpentCredit(Context ctx, String revenue, String item_id, String currency) {
		try {
			Map<String, Object> params = new HashMap<>();
			params.put(AFInAppEventParameterName.CUSTOMER_USER_ID, SDKUtil.getUserID());
			params.put(AFInAppEventParameterName.CONTENT, SDKUtil.getUserName());
			params.put(AFInAppEventParameterName.DESCRIPTION, SDKUtil.app_id);
			params.put(AFInAppEventParameterName.REVENUE, Double.parseDouble(revenue));
			params.put(AFInAppEventParameterName.PRICE, Double.parseDouble(revenue));
			params.put(AFInAppEventParameterName.CONTENT_ID, item_id);
			params.put(AFInAppEventParameterName.CURRENCY, currency);
			AppsFlyerLib.getInstance().logEvent(ctx, AFInAppEventType.SPENT_CREDITS, params);
		} catch (Exception e) {
			//NOP
		}
	}

	/**
	 * Logs one "user_done_nru" event with the role, server and user fields to both Firebase and
	 * AppsFlyer.
	 */
	public void afTrackEventRole(Context ctx, String role_id, String role_name, String server) {
		try {
			Map<String, Object> params = new HashMap<>();
			params.put("role_id", role_id);
			params.put("role_name", role_name);
			params.put("server_id", server);
			params.put("uID", SDKUtil.getUserID());
			params.put("uName", SDKUtil.getUserName());

			//firebase track event
			trackingFirebaseEvent("user_done_nru", toBundle(params));

			//appsflyer track event
			afTrackEvent(ctx, "user_done_nru", params);
		} catch (Exception ex) {
			//NOP
		}
	}

	public void afTrackEventFirstIAP(Context ctx, String role_id, String item_id) {
		try {
			Map<String, Object> params = new HashMap<>();
			params.put("role_id", role_id);
			params.put("product_id", item_id);
			params.put("uID", SDKUtil.getUserID());
			params.put("uName", SDKUtil.getUserName());

			//firebase track firstpurchase
			Bundle bundle = toBundle(params);
			// Price is a fixed 1, sent as a string in the Firebase bundle and as an Integer in the
			// AppsFlyer map, whatever the item costs.
			bundle.putString("price", "1");
			bundle.putString("currency", "VND");
			trackingFirebaseEvent("first_purchase", bundle);

			//appflyers
			params.put(AFInAppEventParameterName.REVENUE, 1);
			params.put(AFInAppEventParameterName.PRICE, 1);
			params.put(AFInAppEventParameterName.CONTENT_ID, item_id);
			params.put(AFInAppEventParameterName.CURRENCY, "VND");
			afTrackEvent(ctx, "first_purchase", params);
		} catch (Exception ex) {
			//NOP
		}
	}

	/**
	 * Same parameters as afTrackEventLevelArchive, but under the custom event name
	 * "af_achievement_unlocked".
	 */
	public void afTrackEventArchiveUnlock(Context ctx, String level) {
		try {
			Map<String, Object> params = new HashMap<>();
			params.put(AFInAppEventParameterName.CUSTOMER_USER_ID, SDKUtil.getUserID());
			params.put(AFInAppEventParameterName.CONTENT, SDKUtil.getUserName());
			params.put(AFInAppEventParameterName.DESCRIPTION, SDKUtil.app_id);
			params.put(AFInAppEventParameterName.LEVEL, level);
			AppsFlyerLib.getInstance().logEvent(ctx, "af_achievement_unlocked", params);
		} catch (Exception ex) {
			//NOP
		}
	}

	/**
	 * vip_level becomes part of the event name, e.g. "3" logs "vip_level_3".
	 */
	public void afTrackEventVIP(Context ctx, String role_id, String vip_level) {
		try {
			Map<String, Object> params = new HashMap<>();
			params.put("role_id", role_id);
			params.put("vip_level", vip_level);
			params.put("uID", SDKUtil.getUserID());
			params.put("uName", SDKUtil.getUserName());

			//firebase track event
			String event_name ="vip_level_" + vip_level;
			trackingFirebaseEvent(event_name, toBundle(params));

			//appsflyer track event
			afTrackEvent(ctx, event_name, params);
		} catch (Exception ex) {
			//NOP
		}
	}

	/**
	 * registerFirebaseToken calls this with the fetched messaging token.
	 */
	public void afTrackUninstall(Context ctx, String token) {
		try {
			AppsFlyerLib.getInstance().updateServerUninstallToken(ctx, token);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// ---------------------------------------------------------------------------------------------------------------------
	//PMS


	public interface OnRequestPMSListener{
		void onAccept();

		void onDeny();
	}

	/**
	 * canShowPMS is checked again, so a direct call when consent is not needed shows nothing and
	 * never calls the listener; a dialog already showing is not replaced.
	 */
	private void showPMSDialog(Context ctx, OnRequestPMSListener listener){
		if (SDKUtil.canShowPMS(ctx)) {
			if (pmsDialog == null || !pmsDialog.isShowing()) {
				pmsDialog = new PrivacyDialog(ctx, listener);
				pmsDialog.show();
			}
		}
	}


}
