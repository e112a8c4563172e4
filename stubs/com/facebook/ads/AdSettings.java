// Stand-in for the Facebook Audience Network SDK, which is not served.
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceHash) {
    }
}
