/*
 * Holds process-wide settings as public static fields that any class may read or reassign.
 */
package app.settings;

public class AppConfig {
    public static int defaultRequestCode = 911;
    /**
     * These four start as false and 0 until something assigns them.
     */
    public static boolean isGuest;
    public static boolean isInstalled;
    public static int screenWidth;
    public static int screenHeight;
    public static String backgroundColor = "#FFFFFF";
    /**
     * Eight hex digits here, against six in the other colours, so this one carries an alpha byte.
     */
    public static String overlayColor = "#77000000";
    public static String textColorDark = "#222222";
    public static String textColorLight = "#FFFFFF";
    public static String hintColor = "#7a7a78";
    public static String accentColor = "#3196FE";
    public static String buttonColor = "#E26900";
    public static String serverBaseUrl = "";
    public static String privacyPolicyUrl = "https://publisher.example/policy";
    public static String termsUrl = "https://publisher.example/policy";
    public static String bannerUrl = "https://publisher.example/policy";
}
