/*
 * Device-kind constants, with device set to the set-top box value.
 */
package com.belnevel.mediaapp;

public class DeviceConfig {
    public static int DEVICE_TABLET = 1;
    public static int DEVICE_STB = 2;
    public static int device = DEVICE_STB;
}
