package com.facebook.share.widget;

import android.app.Activity;

/**
 * Stand-in for Facebook's share dialog (Facebook is not rebuilt here); nothing in the app shares
 * through it beyond creating it.
 */
public class ShareDialog {
    public ShareDialog(Activity activity) {
    }
}
