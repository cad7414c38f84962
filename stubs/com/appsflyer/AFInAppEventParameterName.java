/*
 * Nine of AppsFlyer's many parameter names, with the real values.
 */
package com.appsflyer;

/**
 * Stand-in for AppsFlyer's event parameter names (a tracking service, not rebuilt here).
 */
public class AFInAppEventParameterName {
    public static final String CUSTOMER_USER_ID = "af_customer_user_id";
    public static final String CONTENT = "af_content";
    public static final String CONTENT_ID = "af_content_id";
    public static final String CONTENT_TYPE = "af_content_type";
    public static final String DESCRIPTION = "af_description";
    public static final String CURRENCY = "af_currency";
    public static final String PRICE = "af_price";
    public static final String REVENUE = "af_revenue";
    public static final String LEVEL = "af_level";
}
