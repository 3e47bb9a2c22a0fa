// Stand-in for the Crashlytics kit of the Fabric SDK: a kit that Fabric.with takes; it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
