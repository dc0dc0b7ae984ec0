/*
 * A main-looper handler whose constructor stores itself and the Context in statics, so
 * MessageDispatcher and getmContext reach the newest instance from any thread.
 */
package com.dortano.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Made by the app with its Context and the callback that gets the back end's messages. */
public class SN_MainHandler extends Handler {

    /** True while an upload runs. */
    public static volatile boolean isUploadBusy = false;

    static SN_MainHandler instance = null;

    private static Context mContext = null;

    public SN_MainHandler(Context context, Handler.Callback callback) {
        // Messages sent from ReadThread or the upload thread are handled on the main thread.
        super(Looper.getMainLooper(), callback);
        mContext = context;
        instance = this;
    }

    public static Context getmContext() {
        return mContext;
    }
}
