/*
 * Replacement written for this project (not the crash-report SDK, which cannot be had here), from its caller
 * Act_splash: the crash-report kit handed to Fabric.with. It reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
