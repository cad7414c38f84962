/*
 * Reaches private fields by reflection, following the chain from the SDK to its billingManager to
 * its billingClient. payNext must be called before the game starts a purchase flow. It swaps the
 * client's listener for a one-time wrapper that puts the app's listener back, adds the purchase to
 * the client's held list, and reports the purchase to the app as OK. Later flows get the unpaid
 * answer again.
 */
package testsupport;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.calsaza.sdk.VmgeSDK;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/**
 * Plays the store's paid answer, which the Play Billing stand-in never gives: the purchase is held
 * by the store and reported as PURCHASED to the app's listener in place of the unpaid answer.
 */
public final class Store {
    private Store() {
    }

    static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void setField(Object owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    public static BillingClient client(VmgeSDK sdk) throws ReflectiveOperationException {
        return (BillingClient) field(field(sdk, "billingManager"), "billingClient");
    }

    @SuppressWarnings("unchecked")
    public static List<Purchase> held(VmgeSDK sdk) throws ReflectiveOperationException {
        // Returns the client's own list, so a purchase added to it is what queryPurchasesAsync
        // lists and what consumeAsync can remove.
        return (List<Purchase>) field(client(sdk), "heldPurchases");
    }

    public static Purchase purchase(String orderId, String token) throws Exception {
        // Builds purchase JSON with the order id, the token and the int value of PURCHASED, with
        // an empty signature.
        return new Purchase("{\"orderId\":\"" + orderId + "\",\"purchaseToken\":\"" + token
                + "\",\"purchaseState\":" + Purchase.PurchaseState.PURCHASED + "}", "");
    }

    /** The app's listener for purchase updates. */
    public static PurchasesUpdatedListener appListener(VmgeSDK sdk) throws ReflectiveOperationException {
        return (PurchasesUpdatedListener) field(client(sdk), "purchasesUpdatedListener");
    }

    /** The next purchase flow ends paid with this purchase. */
    public static void payNext(VmgeSDK sdk, final Purchase purchase) throws ReflectiveOperationException {
        final BillingClient client = client(sdk);
        final PurchasesUpdatedListener app = appListener(sdk);
        final List<Purchase> held = held(sdk);
        // purchasesUpdatedListener is a final instance field, and reflection can replace it only
        // because setAccessible(true) was called in setField.
        setField(client, "purchasesUpdatedListener", new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult unpaid, List<Purchase> none) {
                try {
                    // The app's listener is put back before the app hears of the purchase. A flow
                    // the app starts from inside that callback therefore gets the unpaid answer.
                    setField(client, "purchasesUpdatedListener", app);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
                // The purchase is held before the report, so a consume or query the app makes in
                // response finds it.
                held.add(purchase);
                app.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                        Collections.singletonList(purchase));
            }
        });
    }
}
