package app.network;

/**
 * mId is the id given to postRequest; calls come on the main thread.
 */
public interface RequestListener {
    void onStart(int mId);
    void onError(int mId, String m);
    void onSuccess(int mId, String m);
}
