/*
 * Builds JSON request bodies for account and in-app payment calls, signs them and posts them to
 * endpoints under baseUrl. Each public method follows one path: a private builder turns its
 * arguments plus static SDKUtil state into a JSON string, then the method computes an MD5 header
 * signature from the client id, a fresh timestamp, the access token when a session is needed,
 * GAME_KEY and SDKUtil.client_key. Each method then hands the body and headers to a new
 * HttpRequestTask, which carries the listener. The instance holds no state, so every call reads
 * SDKUtil values as they are at that moment.
 */
package api;

import app.network.HttpRequestTask;
import app.network.RequestListener;
import app.settings.SessionData;

import android.content.Context;

import com.calsaza.sdk.models.SDKUtil;

import org.json.JSONObject;

/**
 * Requests run through a new HttpRequestTask per call, so separate calls share no task or header
 * state.
 */
public class ApiClient {
    /**
     * Every endpoint path is appended to this at call time, so reassigning it redirects all later
     * requests but none already posted.
     */
    public static String baseUrl = "https://api.gamesdk.example";

    // Shared secret mixed into every request signature
    private static final String GAME_KEY = "YOUR_GAME_KEY";

    /**
     * The Context argument is not read; the body holds only the client id and platform.
     */
    private String buildClientJson(Context ctx) {
        JSONObject json = new JSONObject();
        try {
            json.put("clientid", SDKUtil.client_id);
            json.put("platform", SDKUtil.Platform);
        } catch (Exception e) {
        }

        // If a put throws, the catch keeps whatever keys were already added, so a partial object
        // is returned rather than an error.
        return json.toString();
    }

    /**
     * Unlike the header signature, this body signature covers no timestamp or access token, only
     * order and transaction identifiers.
     */
    private String buildVerifyPayJson(Context ctx, String orderid, String productid, String paymentMethod, String iapresponse, String transactionId) {
        JSONObject json = new JSONObject();
        try {
            String clientId = SDKUtil.client_id;

            // For client id "c", order "o1" and transaction "t9", the hash input is "co1t9"
            // followed by client_key, with no separators.
            String signatureInput = clientId + orderid + transactionId + SDKUtil.client_key;
            String signature = SDKUtil.MD5(signatureInput);
            json.put("clientid", clientId);
            json.put("orderid", orderid);
            json.put("transactionid", transactionId);
            // The key is spelled iapresponsive, unlike the argument name; that spelling is what
            // goes into the body.
            json.put("iapresponsive", iapresponse);
            json.put("iapkey", SDKUtil.gg_service_email);
            json.put("signature", signature);
        } catch (Exception e) {
        }
        return json.toString();
    }

    /**
     * Collects order, character and device details from the arguments and SDKUtil, and signs the
     * purchase with a body signature.
     */
    private String buildPayInitJson(Context ctx, String sku, String orderid, String description, String price, String server, String role, String extrainfo) {
        JSONObject json = new JSONObject();
        try {
            String clientId = SDKUtil.client_id;
            String username = SDKUtil.getUserName();
            String packageName = SDKUtil.getGamePackage(ctx);
            String deviceId = SDKUtil.getDeviceId(ctx);
            // For client id "c", user "u", order "o1", price "99" and sku "gem", the input is
            // "cuo199gemgoogle" plus client_key; with no separators, different splits of the same
            // characters give the same hash.
            String signatureInput = clientId + username + orderid + price + sku + "google" + SDKUtil.client_key;
            String signature = SDKUtil.MD5(signatureInput);

            json.put("username", username);
            json.put("productid", sku);
            json.put("orderid", orderid);
            json.put("orderinfo", description);
            json.put("amount", price);
            json.put("server", server);
            json.put("character", role);
            json.put("extrainfo", extrainfo);
            json.put("packagename", packageName);
            json.put("clientid", clientId);
            json.put("deviceid", deviceId);
            json.put("device", SDKUtil.getDeviceName());
            json.put("platform", SDKUtil.Platform);
            // The literal here matches the one hashed into the signature, so changing one without
            // the other makes the body and its signature disagree.
            json.put("paymentmethod", "google");
            json.put("signature", signature);
        } catch (Exception e) {
        }

        return json.toString();
    }

    /**
     * Sends no credentials; the device id plus client id and platform are the whole identity in
     * this body.
     */
    private String buildGuestJson(String deviceId) {
        JSONObject json = new JSONObject();
        try {
            json.put("clientid", SDKUtil.client_id);
            json.put("deviceid", deviceId);
            json.put("device", SDKUtil.getDeviceName());
            json.put("platform", SDKUtil.Platform);
        } catch (Exception e) {
        }

        return json.toString();
    }

    /**
     * Carries no platform field, unlike the sign-in bodies.
     */
    private String buildForgotPassJson(String username, String deviceId) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            // This field is always the literal email; no argument can change it.
            json.put("changepwdby", "email");
            json.put("clientid", SDKUtil.client_id);
            json.put("deviceid", deviceId);
            json.put("device", SDKUtil.getDeviceName());
        } catch (Exception e) {
        }

        return json.toString();
    }

    /**
     * The Google id and email come from the caller; nothing here checks them.
     */
    private String buildGoogleSignInJson(String googleId, String email, String deviceId) {
        JSONObject json = new JSONObject();
        try {
            json.put("ggid", googleId);
            json.put("email", email);
            json.put("deviceid", deviceId);
            json.put("device", SDKUtil.getDeviceName());
            json.put("clientid", SDKUtil.client_id);
            json.put("platform", SDKUtil.Platform);
        } catch (Exception e) {
        }

        return json.toString();
    }

    /**
     * The Facebook token is put into the body as given.
     */
    private String buildFacebookSignInJson(String fbId, String fbToken, String email, String deviceId) {
        JSONObject json = new JSONObject();
        try {
            json.put("fbid", fbId);
            json.put("fbtoken", fbToken);
            json.put("email", email);
            json.put("deviceid", deviceId);
            json.put("device", SDKUtil.getDeviceName());
            json.put("clientid", SDKUtil.client_id);
            json.put("platform", SDKUtil.Platform);
        } catch (Exception e) {
        }

        return json.toString();
    }

    /**
     * The password is put into the JSON as passed in, with no hashing.
     */
    private String buildSignInJson(String username, String password, String deviceId) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            json.put("password", password);
            json.put("deviceid", deviceId);
            json.put("device", SDKUtil.getDeviceName());
            json.put("clientid", SDKUtil.client_id);
            json.put("platform", SDKUtil.Platform);
        } catch (Exception e) {
        }

        return json.toString();
    }

    /**
     * Omits clientid and platform; the current session is identified by the access token and user
     * id instead.
     */
    private String buildLinkAccountJson(String username, String password, String email, String deviceId) {
        JSONObject json = new JSONObject();
        try {
            // Both values are read from SDKUtil at call time, so a session must already exist for
            // them to be filled.
            String accessToken = SDKUtil.getAccessToken();
            String userId = SDKUtil.getUserID();
            json.put("accesstoken", accessToken);
            json.put("userid", userId);
            json.put("username", username);
            json.put("password", password);
            json.put("email", email);
            json.put("deviceid", deviceId);
            json.put("device", SDKUtil.getDeviceName());
        } catch (Exception e) {
        }

        return json.toString();
    }

    /**
     * Argument order is username, password, deviceId, email, which differs from the order of the
     * keys put below.
     */
    private String buildSignUpJson(String username, String password, String deviceId, String email) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            json.put("password", password);
            json.put("email", email);
            json.put("deviceid", deviceId);
            json.put("device", SDKUtil.getDeviceName());
            json.put("clientid", SDKUtil.client_id);
            json.put("platform", SDKUtil.Platform);
        } catch (Exception e) {
        }

        return json.toString();
    }

    /**
     * Needs a signed-in session, because the access token goes into both the signature and the
     * headers.
     */
    public void fetchProfile(Context ctx, RequestListener listener) {
        try {
            String url = baseUrl + "/account/profile";
            String urlParameters = buildClientJson(ctx);
            String clientId = SDKUtil.client_id;
            String dateTimeUtc = SDKUtil.getTime();
            String accessToken = SDKUtil.getAccessToken();
            // For client "c", time "T" and token "a", the hash input is "cTa" followed by GAME_KEY
            // and client_key; the session-less methods below drop the token from this chain.
            String signatureInput = clientId + dateTimeUtc + accessToken + GAME_KEY + SDKUtil.client_key;
            String signature = SDKUtil.MD5(signatureInput);
            String language = SDKUtil.sdk_language;
            HttpRequestTask task = new HttpRequestTask(listener);
            // The same timestamp string is sent as a header and hashed into the signature, so
            // getTime is called only once per request.
            task.setHeaders(clientId, dateTimeUtc, signature, language, accessToken);
            // Headers are set on the task before the post starts.
            task.postRequest(0, url, urlParameters);
        } catch (Exception e) {
            // Any exception before the task is created is only printed, so the listener is never
            // called for that request.
            e.printStackTrace();
        }
    }

    /**
     * Reads order, transaction and IAP data from the SessionData it is given, so that object must
     * be filled before calling.
     */
    public void verifyPayment(Context ctx, SessionData sessionData, RequestListener listener) {
        try {
            String url = baseUrl + "/pay/verify";
            String productid = sessionData.getProductId();

            // Product id and payment method are passed along, but only the order id, transaction
            // id and IAP response reach the body.
            String urlParameters = buildVerifyPayJson(ctx, sessionData.getOrderId(), productid, sessionData.getPaymentMethod(), sessionData.getIapResponse(), sessionData.getTransactionId());

            String clientId = SDKUtil.client_id;
            String dateTimeUtc = SDKUtil.getTime();
            String accessToken = SDKUtil.getAccessToken();
            String signatureInput = clientId + dateTimeUtc + accessToken + GAME_KEY + SDKUtil.client_key;
            String signature = SDKUtil.MD5(signatureInput);
            String language = SDKUtil.sdk_language;

            HttpRequestTask task = new HttpRequestTask(listener);
            task.setHeaders(clientId, dateTimeUtc, signature, language, accessToken);
            task.postRequest(0, url, urlParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the purchase details before payment; verifyPayment is the later call that reports the
     * store result.
     */
    public void initPayment(Context ctx, String sku, String orderid, String description, String price, String server, String role, String extrainfo, RequestListener listener) {
        try {
            String url = baseUrl + "/pay/init";
            String urlParameters = buildPayInitJson(ctx, sku, orderid, description, price, server, role, extrainfo);

            String clientId = SDKUtil.client_id;
            String dateTimeUtc = SDKUtil.getTime();
            String accessToken = SDKUtil.getAccessToken();
            String signatureInput = clientId + dateTimeUtc + accessToken + GAME_KEY + SDKUtil.client_key;
            String signature = SDKUtil.MD5(signatureInput);
            String language = SDKUtil.sdk_language;

            HttpRequestTask task = new HttpRequestTask(listener);
            task.setHeaders(clientId, dateTimeUtc, signature, language, accessToken);
            task.postRequest(0, url, urlParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs no prior session, so no access token goes into the signature.
     */
    public void guestLogin(String deviceId, RequestListener listener) {
        try {
            String url = baseUrl + "/account/guest";
            String urlParameters = buildGuestJson(deviceId);
            String clientId = SDKUtil.client_id;
            String dateTimeUtc = SDKUtil.getTime();
            // The signature input is client id, time, GAME_KEY and client_key only; the same chain
            // is used by forgotPassword, signIn, signInGoogle, signInFacebook and signUp.
            String signatureInput = clientId + dateTimeUtc + GAME_KEY + SDKUtil.client_key;
            String signature = SDKUtil.MD5(signatureInput);
            String language = SDKUtil.sdk_language;

            HttpRequestTask task = new HttpRequestTask(listener);
            // An empty string takes the access-token header's place, since there is no session
            // yet.
            task.setHeaders(clientId, dateTimeUtc, signature, language, "");
            task.postRequest(0, url, urlParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Identifies the account by username only; the device id and device name ride along in the
     * body.
     */
    public void forgotPassword(String username, String deviceId, RequestListener listener) {
        try {
            String url = baseUrl + "/account/forgotpass";
            String urlParameters = buildForgotPassJson(username, deviceId);
            String clientId = SDKUtil.client_id;
            String dateTimeUtc = SDKUtil.getTime();
            String signatureInput = clientId + dateTimeUtc + GAME_KEY + SDKUtil.client_key;
            String signature = SDKUtil.MD5(signatureInput);
            String language = SDKUtil.sdk_language;

            HttpRequestTask task = new HttpRequestTask(listener);
            task.setHeaders(clientId, dateTimeUtc, signature, language, "");
            task.postRequest(0, url, urlParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Signs the headers without a token; the credentials travel only in the body.
     */
    public void signIn(String username, String password, String deviceId, RequestListener listener) {
        try {
            String url = baseUrl + "/account/signin";
            String urlParameters = buildSignInJson(username, password, deviceId);
            String clientId = SDKUtil.client_id;
            String dateTimeUtc = SDKUtil.getTime();
            String signatureInput = clientId + dateTimeUtc + GAME_KEY + SDKUtil.client_key;
            String signature = SDKUtil.MD5(signatureInput);
            String language = SDKUtil.sdk_language;

            HttpRequestTask task = new HttpRequestTask(listener);
            task.setHeaders(clientId, dateTimeUtc, signature, language, "");
            task.postRequest(0, url, urlParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other account calls, this one requires the current access token in both the
     * header signature and the body.
     */
    public void linkAccount(String username, String password, String email, String deviceId, RequestListener listener) {
        try {
            String url = baseUrl + "/account/linkaccount";
            String urlParameters = buildLinkAccountJson(username, password, email, deviceId);

            String clientId = SDKUtil.client_id;
            String dateTimeUtc = SDKUtil.getTime();
            String accessToken = SDKUtil.getAccessToken();
            String signatureInput = clientId + dateTimeUtc + accessToken + GAME_KEY + SDKUtil.client_key;
            String signature = SDKUtil.MD5(signatureInput);
            String language = SDKUtil.sdk_language;

            HttpRequestTask task = new HttpRequestTask(listener);
            task.setHeaders(clientId, dateTimeUtc, signature, language, accessToken);
            task.postRequest(0, url, urlParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same header scheme as signIn; only the endpoint and body differ.
     */
    public void signInGoogle(String googleId, String email, String deviceId, RequestListener listener) {
        try {
            String url = baseUrl + "/account/signinGG";
            String urlParameters = buildGoogleSignInJson(googleId, email, deviceId);
            String clientId = SDKUtil.client_id;
            String dateTimeUtc = SDKUtil.getTime();
            String signatureInput = clientId + dateTimeUtc + GAME_KEY + SDKUtil.client_key;
            String signature = SDKUtil.MD5(signatureInput);
            String language = SDKUtil.sdk_language;

            HttpRequestTask task = new HttpRequestTask(listener);
            task.setHeaders(clientId, dateTimeUtc, signature, language, "");
            task.postRequest(0, url, urlParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same header scheme as signIn; the Facebook token is carried in the body only.
     */
    public void signInFacebook(String fbId, String fbToken, String email, String deviceId, RequestListener listener) {
        try {
            String url = baseUrl + "/account/signinFB";
            String urlParameters = buildFacebookSignInJson(fbId, fbToken, email, deviceId);
            String clientId = SDKUtil.client_id;
            String dateTimeUtc = SDKUtil.getTime();
            String signatureInput = clientId + dateTimeUtc + GAME_KEY + SDKUtil.client_key;
            String signature = SDKUtil.MD5(signatureInput);
            String language = SDKUtil.sdk_language;

            HttpRequestTask task = new HttpRequestTask(listener);
            task.setHeaders(clientId, dateTimeUtc, signature, language, "");
            task.postRequest(0, url, urlParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same header scheme as signIn; the email and device details are in the body built above.
     */
    public void signUp(String username, String password, String deviceId, String email, RequestListener listener) {
        try {
            String url = baseUrl + "/account/signup";
            String urlParameters = buildSignUpJson(username, password, deviceId, email);
            String clientId = SDKUtil.client_id;
            String dateTimeUtc = SDKUtil.getTime();
            String signatureInput = clientId + dateTimeUtc + GAME_KEY + SDKUtil.client_key;
            String signature = SDKUtil.MD5(signatureInput);
            String language = SDKUtil.sdk_language;
            HttpRequestTask task = new HttpRequestTask(listener);
            // No access token is sent, because the account is only being created by this request.
            task.setHeaders(clientId, dateTimeUtc, signature, language, "");
            task.postRequest(0, url, urlParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
