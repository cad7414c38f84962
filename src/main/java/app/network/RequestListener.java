package app.network;

/**
 * requestId is the id given to postRequest; calls come on the main thread.
 */
public interface RequestListener {
    void onStart(int requestId);
    void onError(int requestId, String message);
    void onSuccess(int requestId, String message);
}
