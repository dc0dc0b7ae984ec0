/*
 * Both forms go through SN_MainHandler.instance, the handler made last; a call before one exists
 * throws NullPointerException.
 */
package com.dortano.handler;

/** Sends the back end's messages to the app through SN_MainHandler. */
public class MessageDispatcher {

    public static void dispatch(int what) {
        SN_MainHandler.instance.sendEmptyMessage(what);
    }

    public static void dispatch(int what, Object obj) {
        SN_MainHandler.instance.obtainMessage(what, obj).sendToTarget();
    }
}
