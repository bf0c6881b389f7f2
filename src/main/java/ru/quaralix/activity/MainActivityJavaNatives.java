/*
 * Declares static native entry points that Java code uses to hand values to a native library: one
 * float, several strings and two state signals with no arguments. Each call needs its native
 * implementation loaded first, or it throws UnsatisfiedLinkError.
 */
package ru.quaralix.activity;

class MainActivityJavaNatives {
    public static native void temperatureChanged(float newValue);
    public static native void activityResumedState();
    public static native void activityPausedState();

    public static native void sendPrinterInitResult(String result);
    public static native void sendBarcodeResult(String result);
    public static native void sendCheckSdkServiceInstalledResult(String result);
    public static native void sendServiceVersionResult(String result);
    public static native void sendPrinterVersion(String result);
    public static native void sendLogMessage(String result);
    public static native void sendSdCardPath(String path);
}
