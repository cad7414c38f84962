/*
 * Static helpers and process-wide settings for the SDK. loadGameInfos reads game_info.properties
 * from assets into the public static fields and restores the last login's access token and user
 * name from PreferenceStore. It also sets AppConfig flags and loads strings for the chosen
 * language, so it should run before other code reads those fields. The private session fields are
 * shared through their getters and setters. The other methods hash with MD5, encrypt with the
 * embedded RSA public key, URL-encode, convert dp to pixels and back, read package details, and
 * build color and drawable selectors.
 */
package com.calsaza.sdk.models;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import app.settings.AppConfig;
import app.settings.AssetPropertiesLoader;
import app.settings.PreferenceStore;
import app.settings.Strings;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;

public class SDKUtil {
    public static String Platform = "ANDROID";
    /**
     * Base64 text of an X.509-encoded public key, decoded and parsed on each call to
     * enccriptRSAString.
     */
    public static String RSA_PUBKEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjgQIPOsJLawl7dw7uIojfzPZHxIjqdt3oqe9zqbuTU16X12xjj4sO0xNvA0Xjvn/9pQt4g9t8dd1vwyhRy2OokNjiyuaht+rvKro0L2dmcykkbC3LVsl6c1xUEnzFJR15IH6ppa0+SRz6h/SgGJOcOAyY3dVtcQNgbyuduvG3u/czbIfGeKC4CzonBNzRh49Pmifj7qvzEN/yLxlQ9RqChUTsaallAAYiY2X7TK7+qWPcCLvpAn6s6+ewqoUy68V78iKIZLq5sui+kdqgrYbJRbfC1x9s9NfTbg/98LS6MWVDYmiMPY5+pRjWsYZoqkwdSeXbKL8oa0gCR0U9BnhMQIDAQAB";
    //sdk
    public static String sdk_version = "";
/**
 * Default language, which loadGameInfos also restores when the property is present but empty.
 */
public static 	String sdk_language = "vi";
public static 	String sdk_author =  "";
public static 	boolean sdk_rotate =  false;
	
// game infos
	public static String app_id = "";
	public static String client_id = "";
	public static String client_key = "";
	
	public static String fb_app_id = "";
	public static String fb_app_name = "";
	public static String fb_app_token = "";
	
	public static String gg_client_id = "";
	public static String gg_service_email = "";
	
	public static String af_app_id = "";
	public static String af_dev_key = "";

/**
 * Stays null until loadGameInfos runs, then holds either an empty list or the split property
 * value.
 */
public static 	List<String>iap_product_ids;

//last login's result
	private static  String accessToken = "";
	private static  String userName = "";
	private static  String serviceToken = "";
	private static  String userID ="";
	
public static String LastLoginMsg = "Vừa mới đăng nhập";
	
	/**
	 * Returns the digest as 32 lowercase hex characters.
	 */
	public static String MD5(String input)throws UnsupportedEncodingException, NoSuchAlgorithmException{
		MessageDigest md = MessageDigest.getInstance("MD5");
		// ISO-8859-1 turns each character into one byte, with unmappable ones becoming '?'. A
		// surrogate pair such as an emoji is one character, so the byte count can be below
		// input.length().
		byte[] bytes = input.getBytes("iso-8859-1");
		md.update(bytes, 0, bytes.length);
		byte[] md5 = md.digest();
		String value = bytesToHex(md5);
		return value;
	}
	
	/**
	 * A null or empty input gives an empty string; otherwise only the first character is
	 * upper-cased, so "acme" becomes "Acme".
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * The do-while runs twice per byte, first for the high nibble and then for the low one,
	 * because two_halfs++ < 1 is true only on the first pass. For example, 0xA5 appends "a" and
	 * then "5".
	 */
	private static String bytesToHex(byte[] data) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			int halfByte = (data[i] >>> 4) & 0x0F;
			int two_halfs = 0;
			do {
				if ((0 <= halfByte) && (halfByte <= 9))
					buf.append((char) ('0' + halfByte));
				else
					buf.append((char) ('a' + (halfByte - 10)));
				halfByte = data[i] & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}

	/**
	 * Masking with 0xFF stops a negative byte from sign-extending, and a single hex digit gets a
	 * leading zero, so 0x0A becomes "0a" and each byte gives two characters.
	 */
	private static String hashBytes(byte[] bytes, String algorithm) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance(algorithm);
		digest.update(bytes);
		byte[] messageDigest = digest.digest();
		String shaHex = "";
		for (byte aMessageDigest : messageDigest) {
			String h = Integer.toHexString(0xFF & aMessageDigest);
			if (h.length() == 1) {
				shaHex += "0";
			}
			shaHex += h;
		}
		return shaHex;
	}

	/**
	 * Reads the flag that neverShowPMS sets to false.
	 */
	public static boolean canShowPMS(Context context) {
		return PreferenceStore.isPmsEnabled(context);
	}

	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// The scale is densityDpi divided by the baseline density of 160, so at 480 dpi 10 dp
		// becomes 30 px.
		float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
		return px;
	}

	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// This is the inverse scale, so at 480 dpi 30 px becomes 10 dp.
		float dp = px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
		return dp;
	}

	/**
	 * Decodes an image from the app's assets and closes the stream. A missing asset gives null, as
	 * an undecodable one does, so that the caller goes on to its drawable.
	 */
	public static Bitmap decodeAsset(Context context, String name) throws IOException {
		InputStream in;
		try {
			in = context.getAssets().open(name);
		} catch (FileNotFoundException e) {
			return null;
		}
		// The finally block closes the stream even when decoding throws.
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Any failure, such as a bad key or input too long for one PKCS#1 block, is printed and gives
	 * an empty string. The input uses the platform's default charset, and Base64.DEFAULT output
	 * ends with a line break.
	 */
	public static String enccriptRSAString(String data) {
		String retval = "";
		try {
			byte[] keyBytes;
			keyBytes = Base64.decode(RSA_PUBKEY.getBytes(), Base64.DEFAULT);
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey publicKey = keyFactory.generatePublic(keySpec);

			final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			byte[] encryptedBytes = cipher.doFinal(data.getBytes());
			retval = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retval;
	}

	/**
	 * Encodes as form data in UTF-8, so a space becomes "+"; if encoding fails, the result is
	 * empty.
	 */
	public static String endcodeURL(String str) {
		String out = "";
		try {
			out = URLEncoder.encode(str, "UTF-8");

		} catch (Exception ex) {
		}
		return out;
	}

	public static String getAccessToken() {
		return accessToken;
	}

	/**
	 * Scans the installed applications for this app's own package, ignoring case, and hashes the
	 * bytes of its first signature with hashBytes. It returns the hex upper-cased. Any failure
	 * inside or outside the loop gives an empty string.
	 */
	public static String getApkSignature(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
			for (ApplicationInfo packageInfo : packages) {
				try {
					String packageName = packageInfo.packageName;
					if (packageName.equalsIgnoreCase(context.getPackageName())) {
						PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
						Signature[] signatures = info.signatures;
						String result = hashBytes(signatures[0].toByteArray(), "MD5");
						if (result != null && result.length() > 0)
							return result.toUpperCase();
					}
				} catch (Exception e) {
				}
			}

		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * When no id is stored yet, the current time in milliseconds becomes the id. It is written
	 * back on every call, so later calls return the same value.
	 */
	public static String getDeviceId(Context context) {

		String udid = PreferenceStore.getUdid(context);
		if (udid.isEmpty()) {
			udid = String.valueOf(Calendar.getInstance().getTimeInMillis());
		}
		PreferenceStore.setUdid(context, udid);
		return udid;
	}

	public static String getDeviceName() {

		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// If the model already starts with the maker's name, only the model is used. So a maker
		// "acme" with model "acme X1" gives "Acme X1", and with model "X1" also gives "Acme X1".
		if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	public static String getGameName(Context context) {
		final PackageManager pm = context.getApplicationContext()
				.getPackageManager();
		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(context.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			ai = null;
		}
		// Falls back to "(unknown)" when this package cannot be found.
		final String applicationName = (String) (ai != null ? pm
				.getApplicationLabel(ai) : "(unknown)");
		return applicationName;
	}

	public static String getGamePackage(Context context) {

		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return "";

	}

	public static String getServiceToken() {
		return serviceToken;
	}

	public static String getTime() {
		// Fourteen digits of local time, from year down to second, in the default time zone.
		String timeNow = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(Calendar.getInstance().getTime());
		return timeNow;
	}

	public static String getUserID() {
		return userID;
	}

	public static String getUserName() {
		return userName;
	}

	public static String getVersionName(Context context) {

		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static boolean isTablet(Context context) {
		try {
			// Compute screen size
			float screenSize = context.getResources()
					.getConfiguration().screenLayout
					& Configuration.SCREENLAYOUT_SIZE_MASK;
			return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		} catch (Throwable t) {
			return false;
		}
	}

	public static void loadGameInfos(Context context) {
		// Load the game's properties from game_info.properties.
		try {

			// Each field changes only when its key is present; missing keys keep the current
			// value. Because everything runs inside one try, an exception part way leaves earlier
			// fields updated and later ones untouched.
			Properties properties = new AssetPropertiesLoader().loadProperties(context,
					"game_info.properties");
			if (properties.getProperty("app_id") != null)
				app_id = properties.getProperty("app_id").toString();
			if (properties.getProperty("client_id") != null)
				client_id = properties.getProperty("client_id")
						.toString();
			if (properties.getProperty("client_key") != null)
				client_key = properties.getProperty("client_key")
						.toString();
			if (properties.getProperty("fb_app_id") != null)
				fb_app_id = properties.getProperty("fb_app_id")
						.toString();
			if (properties.getProperty("fb_app_name") != null)
				fb_app_name = properties.getProperty("fb_app_name")
						.toString();
			if (properties.getProperty("fb_app_token") != null)
				fb_app_token = properties.getProperty("fb_app_token")
						.toString();
			if (properties.getProperty("gg_client_id") != null)
				gg_client_id = properties.getProperty("gg_client_id")
						.toString();
			if (properties.getProperty("gg_service_email") != null)
				gg_service_email = properties.getProperty(
						"gg_service_email").toString();
			if (properties.getProperty("af_app_id") != null)
				af_app_id = properties.getProperty("af_app_id")
						.toString();
			if (properties.getProperty("af_dev_key") != null)
				af_dev_key = properties.getProperty("af_dev_key")
						.toString();
			
			//sdk info
			if (properties.getProperty("sdk_version") != null)
				sdk_version = properties.getProperty("sdk_version")
						.toString();
			if (properties.getProperty("sdk_language") != null)
				sdk_language = properties.getProperty("sdk_language")
						.toString();
			
			// This fallback runs before Strings.loadStrings uses the language below.
			if(sdk_language.length()==0)
				sdk_language = "vi";
			
			if (properties.getProperty("sdk_author") != null)
				sdk_author = properties.getProperty("sdk_author")
						.toString();
			// Any value other than "true", in any case, turns rotation off.
			if (properties.getProperty("sdk_rotate") != null)
				sdk_rotate = (properties.getProperty("sdk_rotate")
						.toString().equalsIgnoreCase("true"));
			// Reset on every call. "a,b" gives ["a", "b"], and an empty value leaves the list
			// empty.
			iap_product_ids = new ArrayList<String>();
			if (properties.getProperty("iap_product_ids") != null) {
				String ids = properties.getProperty("iap_product_ids")
						.toString();
				if (ids.length() > 0) {
					iap_product_ids = split(ids, ",");
				}
			}
			//last login infos
			accessToken = PreferenceStore.getAccessToken(context);
			// These login values come from preferences, not from the properties file, so they
			// reflect the last saved session.
			userName =  PreferenceStore.getUserName(context);
			AppConfig.isGuest = PreferenceStore.isGuest(context); 
			AppConfig.isInstalled = PreferenceStore.isInstalled(context);
			//strings
			Strings.loadStrings(context, sdk_language);
			
			
			// The page URLs are set last, so an exception earlier in this method leaves them
			// unchanged.
			if (properties.getProperty("page_term") != null)
				AppConfig.termsUrl = properties.getProperty("page_term")
					.toString();
			if (properties.getProperty("page_policy") != null)
				AppConfig.privacyPolicyUrl = properties.getProperty("page_policy")
					.toString();
			if (properties.getProperty("page_banner") != null)
				AppConfig.bannerUrl = properties.getProperty("page_banner")
					.toString();
			
		} catch (Exception e) {
			Log.d("TAG==", e.toString());

		}
	}

	/**
	 * ColorStateList takes the first row that matches. Pressed gives the disable color, enabled
	 * gives the focused color, and anything else (such as disabled) gives normal.
	 */
	static public ColorStateList makeColorSelector(int normal, int focused, int disable) {
		int[][] states = new int[][]{
				new int[]{android.R.attr.state_pressed}, // pressed
				new int[]{android.R.attr.state_enabled},  // enabled
				new int[]{}//default
		};

		int[] colors = new int[]{
				disable,
				focused,
				normal};
		return new ColorStateList(states, colors);

	}

	/**
	 * State sets are matched in the order they were added. Selected, pressed and focused all show
	 * state_pressed, and the empty set must stay last because it matches every state.
	 */
	public static StateListDrawable makeDrawableSelector(Drawable state_regual, Drawable state_pressed) {
		StateListDrawable bg = new StateListDrawable();

		bg.addState(new int[]{android.R.attr.state_selected}, state_pressed);
		bg.addState(new int[]{android.R.attr.state_pressed}, state_pressed); // state_pressed
		bg.addState(new int[]{android.R.attr.state_focused}, state_pressed); // state_pressed
		bg.addState(new int[]{}, state_regual);  // state_regual

		return bg;
	}

	public static void neverShowPMS(Context context) {
		PreferenceStore.setPmsEnabled(context, false);
	}

	public static void setAccessToken(String access_tk) {
		accessToken = access_tk;
	}

	public static void setServiceToken(String service_token) {
		serviceToken = service_token;
	}

	public static void setUserID(String accid) {
		userID = accid;
	}

	public static void setUserName(String username) {
		userName = username;
	}

	/**
	 * Empty fields are kept. With ",", "a,,b" gives ["a", "", "b"], "a," gives ["a", ""], and ""
	 * gives [""]. A str without the delimiter comes back as a one-item list.
	 */
	public static List<String> split(String str, String delimiter) {

		List<String> vecStr = new ArrayList<String>();
		int sep = str.indexOf(delimiter);
		while (sep >= 0) {
			if (sep > 0) {
				vecStr.add(str.substring(0, sep));
				str = str.substring(sep + delimiter.length());
			} else {
				// A delimiter at the very start records an empty field, and the rest of the string
				// is cut after one character.
				vecStr.add("");
				if (sep + 1 < str.length())
					str = str.substring(sep + 1, str.length());
				else
					str = str.substring(sep + 1);
			}
			if (str.contains(delimiter))
				sep = str.indexOf(delimiter);
			else
				break;
		}
		if (str.length() > 0) {
			vecStr.add(str);
		} else {
			vecStr.add("");
		}

		return vecStr;
	}
	
	/**
	 * Passing the context's resources lets the drawable scale to the screen density.
	 */
	public static Drawable toDrawable(Context context, Bitmap bitmap)
	{
	      return  new BitmapDrawable(context.getResources(), bitmap);
	}
}
