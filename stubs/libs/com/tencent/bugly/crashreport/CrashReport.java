/*
 * Stand-in for Bugly's CrashReport (com.tencent.bugly.crashreport), which reports crashes to an
 * outside server. There is no such server here: nothing is collected or sent, and crashes go on
 * to the platform's own handler as they would without Bugly.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
