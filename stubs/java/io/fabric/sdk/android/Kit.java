// Stand-in for Fabric's SDK (crash reporting), which no registry serves: the type of a kit.
package io.fabric.sdk.android;

public abstract class Kit {
}
