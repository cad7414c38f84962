/*
 * Keeps the details of one purchase order (product, order, amount, role, server, currency)
 * together with a transaction id and a store response that have their own setters. update
 * overwrites the order fields in one call and leaves the others alone, so a new order can be
 * recorded without clearing them.
 */
package app.settings;

public class SessionData {
    /**
     * Callback pair for a session operation: onFailure carries a numeric code, a message and extra
     * data, while onSuccess carries only a message.
     */
    public interface SessionListener {
        void onFailure(int code, String message, String data);
        void onSuccess(String message);
    }

    /**
     * All fields stay null until update or a setter assigns them; amount is kept as text, not as a
     * number.
     */
    private String productId;
    private String orderId;
    private String orderInfo;
    private String amount;
    private String roleId;
    private String serverId;
    private String currency;
    private String transactionId;
    private String avatar;
    private String iapResponse;

    public String getCurrency(){
        return currency;
    }

    public void setIapResponse(String iapResponse)
    {
        this.iapResponse = iapResponse;
    }

    /**
     * transactionId, avatar and iapResponse stay as they were.
     */
    public void update(String productId, String orderId, String orderInfo, String amount,
                       String roleId, String serverId, String currency) {
        this.productId = productId;
        this.orderId = orderId;
        this.orderInfo = orderInfo;
        this.amount = amount;
        this.roleId = roleId;
        this.serverId = serverId;
        this.currency = currency;
    }

    public String getOrderId()
    {
        return orderId;
    }

    public void setTransactionId(String transactionId)
    {
        this.transactionId = transactionId;
    }

    public String getOrderInfo()
    {
        return orderInfo;
    }

    public String getAmount()
    {
        return amount;
    }

    public String getProductId()
    {
        return productId;
    }

    public String getIapResponse()
    {
        return iapResponse;
    }

    public String getServerId()
    {
        return serverId;
    }

    public String getAvatar()
    {
        return avatar;
    }

    public String getRoleId()
    {
        return roleId;
    }

    public String getTransactionId()
    {
        return transactionId;
    }

    public String getPaymentMethod()
    {
        // Play Billing is the only method; initPayment sends the same word.
        return "google";
    }
}
