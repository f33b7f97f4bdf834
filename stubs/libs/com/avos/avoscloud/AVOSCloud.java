/*
 * Stand-in for LeanCloud's SDK entry point (com.avos.avoscloud.AVOSCloud). The chat server it
 * would connect to is replaced by an in-process one (see im.v2.ImServer), so initialising only
 * records the application and its keys.
 */
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

    private static Context applicationContext;
    private static String applicationId;
    private static String clientKey;

    private AVOSCloud() {
    }

    public static void initialize(Context context, String appId, String appKey) {
        applicationContext = context.getApplicationContext();
        applicationId = appId;
        clientKey = appKey;
    }
}
