package io.fabric.sdk.android;

/** Stand-in for a Fabric kit: something Fabric.with starts. */
public abstract class Kit {
}
