// Stand-in for the Crashlytics NDK kit of the Fabric SDK: a kit that Fabric.with takes; it reports nothing.
package com.crashlytics.android.ndk;

public class CrashlyticsNdk {
}
