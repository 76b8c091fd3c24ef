/*
 * Replacement written for this project (not the crash-report SDK, which cannot be had here): the kind of
 * thing Fabric.with starts. See Fabric.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
