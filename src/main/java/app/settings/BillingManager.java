/*
 * Runs one-time in-app purchases through the Play Billing client, with an app server approving
 * each order before checkout and verifying it afterwards. connect builds the client once; when
 * setup succeeds it caches product details for the IDs in SDKUtil.iap_product_ids, and it consumes
 * any owned purchases. startPurchase stores the request and listener in fields, asks the server to
 * approve the order, and on approval launches the billing flow with the cached details whose ID
 * matches the request. Each completed purchase is consumed, its token and order ID are written
 * into the stored request, and the request is sent for verification. Because request and callback
 * are shared fields, a new startPurchase replaces those of a purchase still in progress.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.calsaza.sdk.models.SDKUtil;

import app.network.RequestListener;
import api.ApiClient;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager {
    private BillingClient billingClient;
    private Activity activity;
    private Context context;
    /**
     * Stays null until the first product-details response arrives; until then findProductDetails
     * finds nothing and a purchase fails with -1003.
     */
    private List<ProductDetails> productDetails = null;
    /**
     * Set only by startPurchase, so purchase updates that arrive before any purchase was started
     * are dropped by the null checks below.
     */
    private SessionData.SessionListener callback;
    private SessionData request;
    /**
     * Maps each billing response code to a failure code for the listener: for example
     * USER_CANCELED gives 1 and ITEM_ALREADY_OWNED gives 7, while the SERVICE_DISCONNECTED and
     * FEATURE_NOT_SUPPORTED branches pass the library constant itself. Any code not listed here,
     * and also an OK result whose purchase list is null, falls through to -6.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                if(callback == null) { return; }
                callback.onFailure(1, "You have cancelled the transaction.", "");

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE){
                if(callback == null) { return; }
                callback.onFailure(2, "Error 2, SERVICE UNAVAILABLE on your device.", "");

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE){
                if(callback == null) { return; }
                callback.onFailure(3, "Error 3, BILLING_UNAVAILABLE on your device.", "");

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE){
                if(callback == null) { return; }
                callback.onFailure(4, "Error 4, ITEM_UNAVAILABLE on your product.", "");

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR){
                if(callback == null) { return; }
                callback.onFailure(5, "Error 5, DEVELOPER_ERROR.", "");

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
                if(callback == null) { return; }
                callback.onFailure(7, "Error 7, ITEM_ALREADY_OWNED on your product.", "");

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED){
                if(callback == null) { return; }
                callback.onFailure(8, "Error 8, ITEM_NOT_OWNED on your product.", "");

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED){
                if(callback == null) { return; }
                callback.onFailure(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED , "Error -1, SERVICE DISCONNECTED on your device.", "");

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED){
                if(callback == null) { return; }
                callback.onFailure(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED, "Error -2, FEATURE_NOT_SUPPORTED on your device.", "");

            } else {
                if(callback == null) { return; }
                callback.onFailure(-6, "Error -6, ProductID invalid on Google Play.", "");
            }
        }
    };

    public void disconnect() {
        // Only a ready client is ended. An ended client can't connect again, so the field is
        // cleared and the next connect builds a new one.
        if(billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Returns the list cached from the latest details response; this is null until a response has
     * arrived.
     */
    public List<ProductDetails> getProductDetails() {
        return this.productDetails;
    }

    /**
     * A client is built only when the field is null, and a connection is started only when the
     * client isn't ready, so repeated calls reuse one client.
     */
    public void connect(Context context) {

        try{
            if(billingClient == null){
                // The billing library needs pending purchases enabled before it will build a
                // client; here they are enabled for one-time products only.
                PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build();
                billingClient = BillingClient.newBuilder(context)
                        .enablePendingPurchases(pendingPurchasesParams)
                        .setListener(purchasesUpdatedListener).build();
            }
            if(!billingClient.isReady()) {
                final Context ct = context;
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        // Product details are fetched only after a successful setup, so a failed
                        // setup leaves the cached list as it was.
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                            queryProductDetails(SDKUtil.iap_product_ids);
                        }else{
                            Log.d("IAP_Tag", billingResult.getDebugMessage());
                        }
                        // Called on every setup result, success or not; the response-code check
                        // inside its query callback decides whether anything is consumed.
                        consumePendingPurchases();
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // Reconnects through connect, which reuses the existing client unless
                        // disconnect has cleared the field in the meantime.
                        connect(ct);
                    }
                });
            }

        } catch (Exception e){
            String message = e.getMessage();
            // getMessage can return null, so a fixed text is logged in that case.
            Log.d("IAP_Tag", message == null ?  "BillingClient does not available on your device." : message);
        }
    }

    /**
     * Consumes every owned in-app purchase.
     * */
    public void consumePendingPurchases() {
        // query purchases with inapp
        final QueryPurchasesParams.Builder paramsBuilder = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP);
        // Returns with nothing consumed when disconnect has already cleared the client.
        if(billingClient == null) { return; }
        billingClient.queryPurchasesAsync(paramsBuilder.build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Each owned INAPP purchase is consumed so that its product can be bought
                    // again; no server verification is done on this path.
                    for (Purchase purchase : list) {
                        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                        billingClient.consumeAsync(consumeParams, consumeListener);
                    }
                }
            }
        });
    }

    /**
     * Only logs the consume result; the purchase listener is never told whether consuming
     * succeeded.
     */
    private final ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d("IAP_Tag", "renew item success!");

            } else {
                Log.d("IAP_Tag", "renew item fail!");
            }
        }
    };

    /**
     * The server must approve the order before the billing flow opens; every later outcome,
     * including verification, reaches the listener passed here.
     */
    public void startPurchase(Activity activity, SessionData request, SessionData.SessionListener listener) {

        try {
            String productId = "";
            this.request = request;
            this.callback = listener;
            // The same activity serves two uses: context is later passed to verifyWithServer, and
            // activity is passed to launchBillingFlow.
            this.context = activity;
            this.activity = activity;
            String sku = request.getProductId();
            String orderId = request.getOrderId();
            String orderInfo = request.getOrderInfo();
            String amount = request.getAmount();
            String roleId = request.getRoleId();
            String serverId = request.getServerId();
            String currency = request.getCurrency();
            // Order info and currency are URL-encoded as UTF-8 only when non-empty. Null or empty
            // values pass unchanged.
            if (orderInfo != null && orderInfo.length() > 0) {
                orderInfo = URLEncoder.encode(orderInfo, "utf-8");
            }
            if (currency != null && currency.length() > 0) {
                currency = URLEncoder.encode(currency, "utf-8");
            }
            // Copied into final locals so that the anonymous listener below can capture them.
            final String finalProductId = productId;
            final String finalOrderInfo = orderInfo;
            final String finalCurrency = currency;
            RequestListener iapListener = new RequestListener() {

                @Override
                public void onStart(int requestCode) {
                }

                @Override
                public void onSuccess(int requestCode, String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        int code = json.getInt("code");
                        // A server code of 1 approves the order and opens the billing flow; any
                        // other code is forwarded with the server's msg, so {"code":0,"msg":"x"}
                        // becomes onFailure(0, "x", "").
                        if (code == 1) {
                            launchBillingFlow(finalProductId);
                        } else {
                            String msg = json.getString("msg");
                            callback.onFailure(code, msg, "");
                        }

                    } catch (JSONException e) {
                        // Reached when the body is not JSON or lacks "code", or when a non-1 reply
                        // lacks "msg"; all of these are reported as -99.
                        String connectFail = Strings.connectFailMsg0;
                        callback.onFailure(-99, connectFail, "");
                    }
                }

                @Override
                public void onError(int requestCode, String error) {
                    String connectFail = Strings.connectFailMsg0;
                    // Any transport error is reported as 404, whatever the error text says.
                    callback.onFailure(404, connectFail, "");
                }
            };

            ApiClient api = new ApiClient();
            // The product ID, order ID, amount, role and server IDs go unchanged, while order info
            // and currency go in their encoded form.
            api.initPayment(activity, sku, orderId, finalOrderInfo,
                    amount, roleId, serverId, finalCurrency, iapListener);

        } catch (Exception e) {
            // Any exception thrown while preparing the request, for example an encoding failure,
            // is reported as -1004 with its localized message appended.
            String iapError4 = Strings.iapFailMsg4 + e.getLocalizedMessage();
            callback.onFailure(-1004, iapError4, "");
        }
    }

    private void queryProductDetails(List<String> skuList) {

        // A null or empty ID list skips the query, so no product details are cached and later
        // purchases fail with -1003.
        if (skuList == null || skuList.size() == 0) {
            Log.d("IAP_Tag", "List product_ids is empty, please check in game_info.properties");
            return;
        }
        final List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        for (String product_id : skuList) {
            QueryProductDetailsParams.Product productDetails = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(product_id)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            productList.add(productDetails);
        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        // The client is checked only after the params are built; a cleared client leaves the cache
        // untouched.
        if (billingClient == null) {
            Log.d("IAP_Tag", "BillingClient is null");
            return;
        }
        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                        // Overwrites the cache with each response as given, without checking the
                        // response code.
                        productDetails = productDetailsList;
                    }
                });
    }

    private void launchBillingFlow(String productId) {
        String msg;

        // The lookup uses the stored request's product ID, ignoring case, and takes the first
        // cached entry that matches.
        ProductDetails productDetails = findProductDetails(request.getProductId());
        // A client cleared by disconnect ends the purchase with -1002 before any flow is launched.
        if(billingClient == null) {
            msg = Strings.iapFailMsg0;
            callback.onFailure(-1002, msg, "");
            return;
        }

        if (productDetails != null) {
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                    new ArrayList<>();
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build()
            );
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();
            // The purchase outcome arrives later, through purchasesUpdatedListener.
            billingClient.launchBillingFlow(this.activity, billingFlowParams);

        } else {
            // Reached when details haven't loaded yet or the requested ID is not among the queried
            // IDs.
            msg = Strings.iapFailMsg1;
            callback.onFailure(-1003, msg, "");

        }
    }

    private void handlePurchase(Purchase purchase) {
        if (purchase == null) {
            Log.d("IAP_Tag", "Purchase is null");
            return;
        }
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            try {
                String orderId = purchase.getOrderId();
                String token = purchase.getPurchaseToken();
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(token)
                        .build();
                // The purchase is consumed before the server has verified it; the token and order
                // ID are then stored in the shared request so that verification sends them.
                billingClient.consumeAsync(consumeParams, consumeListener);
                request.setIapResponse(token);
                request.setTransactionId(orderId);

                verifyWithServer(context);

            } catch (Exception e) {
                // An exception here is only logged, so the listener gets no result for this
                // purchase.
                Log.d("IAP_Tag","exception not call verifyIAP");
                e.printStackTrace();
            }
        } else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)  {
            if(callback == null) { return; }
            // A pending purchase is reported as -7; it is not consumed or verified on this path.
            callback.onFailure(-7, "Your transaction is pending.", "");

        } else {
            // Any other purchase state is reported as -1003, the same code that launchBillingFlow
            // uses when no product details are found.
            String iapError2 = Strings.iapFailMsg2;
            if(callback == null) { return; }
            callback.onFailure(-1003, iapError2, "");

        }
    }

    private void verifyWithServer(Context context) {
        try {
            RequestListener iapListener = new RequestListener() {

                @Override
                public void onStart(int requestCode) {
                }

                @Override
                public void onSuccess(int requestCode, String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        int code = json.getInt("code");
                        // msg is read before code is checked, so a reply without "msg" ends in -99
                        // even when code is 1.
                        String msg = json.getString("msg");
                        if (code == 1) {
                            String iapSuccess = Strings.iapSuccessMsg0;
                            // A server code of 1 reports the success text through the listener's
                            // onSuccess. Other codes go to onFailure.
                            callback.onSuccess(iapSuccess);
                        } else {
                            callback.onFailure(code, msg, "");
                        }

                    } catch (JSONException e) {
                        String connectFail = Strings.connectFailMsg0;
                        callback.onFailure(-99, connectFail, "");

                    }
                }

                @Override
                public void onError(int requestCode, String error) {
                    String connectFail = Strings.connectFailMsg0;
                    callback.onFailure(404, connectFail, "");

                }
            };

            ApiClient api = new ApiClient();
            // Sends the whole stored request, which now carries the purchase token and transaction
            // ID set in handlePurchase.
            api.verifyPayment(context, request, iapListener);

        } catch (Exception e) {
            String iapError5 = Strings.iapFailMsg5 + e.getLocalizedMessage();
            // In this class only this failure passes a third value, the stored purchase token.
            callback.onFailure(-1008, iapError5, request.getIapResponse());

        }
    }

    /**
     * Returns the first cached entry whose ID equals productId, ignoring case, or null when the
     * cache is null, nothing matches, or the loop throws.
     */
    private ProductDetails findProductDetails(String productId) {
        ProductDetails result = null;
        try {
            if (this.productDetails != null) {
                for (ProductDetails product : this.productDetails
                ) {
                    if (product.getProductId().equalsIgnoreCase(productId)) {
                        return product;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
