/*
 * Replacement written for this project (not the crash-report SDK, which cannot be had here), from its caller
 * Act_splash: Fabric.with(context, kits...) starts the kits. This stand-in reports nothing anywhere; it only
 * logs, under the tag "Fabric", the kits it started.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) Log.i("Fabric", "started " + kit.getClass().getSimpleName());
    }
}
