/*
 * Registers a receiver with the app's LocalBroadcastManager for a set of action names and forwards
 * every matching intent unchanged to a listener. The caller keeps the returned receiver and passes
 * it back to unregisterForApiManager when the screen stops listening.
 */
package com.soltelio.mumblexmas.CC.APIManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Delivers the tasks' local broadcasts to the screen that waits for them.
 */
public class AMActivityUtils {

    public interface ApiResultListener {
        void onApiResult(Intent data);
    }

    /**
     * An empty actions array builds a filter with no actions, so the receiver is registered but
     * never fires.
     */
    public static BroadcastReceiver initializeReceiverForApiManager(Context context, final ApiResultListener listener, String[] actions) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                listener.onApiResult(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // Registration is with the local manager only, so broadcasts sent through
        // Context.sendBroadcast never reach the listener; it stays registered until the same
        // receiver object is unregistered.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        return receiver;
    }

    public static void unregisterForApiManager(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
