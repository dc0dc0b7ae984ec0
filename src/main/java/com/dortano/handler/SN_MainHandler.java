package com.dortano.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The back end's handler on the main looper. The app makes it with its Context and the callback that
 * gets the back end's messages.
 */
public class SN_MainHandler extends Handler {

    /** True while an upload of readings runs, so that no second one starts. */
    public static volatile boolean isUploadBusy = false;

    static SN_MainHandler instance = null;

    private static Context mContext = null;

    public SN_MainHandler(Context context, Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
        mContext = context;
        instance = this;
    }

    public static Context getmContext() {
        return mContext;
    }
}
