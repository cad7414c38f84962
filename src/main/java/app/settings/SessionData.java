package app.settings;

/**
 * Plain holder; values are stored as given, null included, with no checks.
 */
public class SessionData {
    public interface SessionListener {
        void onFailure(int m, String s, String r);
        void onSuccess(String m);
    }

    private String accountId;
    private String accountName;
    private String email;
    private String phone;
    private String birthday;
    private String nickname;
    private String token;
    private String sessionId;
    private String avatar;
    private String state;

    public String getToken(){
        return token;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    /**
     * Order is dt0 accountId, dt1 accountName, dt2 email, dt3 phone, dt4 birthday, dt5 nickname,
     * dt6 token. sessionId, avatar and state stay as they were.
     */
    public void update(String dt0, String dt1, String dt2, String dt3,
                       String dt4, String dt5, String dt6) {
        accountId = dt0;
        accountName = dt1;
        email = dt2;
        phone = dt3;
        birthday = dt4;
        nickname = dt5;
        token = dt6;
    }

    public String getAccountName()
    {
        return accountName;
    }

    public void setSessionId(String t)
    {
        sessionId = t;
    }

    public String getEmail()
    {
        return email;
    }

    public String getPhone()
    {
        return phone;
    }

    public String getAccountId()
    {
        return accountId;
    }

    public String getState()
    {
        return state;
    }

    public String getNickname()
    {
        return nickname;
    }

    public String getAvatar()
    {
        return avatar;
    }

    public String getBirthday()
    {
        return birthday;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    // Payment view of the same fields: showIAP fills them through update(productID, orderID, ...)
    // and BillingManager.handlePurchase through setState(purchase token) and setSessionId(order id).
    public String getProductId()
    {
        return accountId;
    }

    public String getOrderId()
    {
        return accountName;
    }

    public String getPaymentMethod()
    {
        // Play Billing is the only method; initPayment sends the same word.
        return "google";
    }

    public String getIapResponse()
    {
        return state;
    }

    public String getTransactionId()
    {
        return sessionId;
    }
}
