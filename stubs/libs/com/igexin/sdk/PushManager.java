/*
 * Stand-in for the Getui push SDK (com.igexin.sdk.PushManager), the push service. No push server
 * can be reached from here: it keeps push on or off, and on initialize gives the app a client id
 * the way the SDK does, by the broadcast "com.igexin.sdk.action.<PUSH_APPID>" (PUSH_APPID is the
 * manifest's meta-data) with the extras action=10002 and clientid.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

public class PushManager {

    private static final int GET_CLIENTID = 10002;

    private static PushManager instance;

    private String clientId;
    private boolean pushOn;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public synchronized void initialize(Context context) {
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
        pushOn = true;
        String appId = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                appId = info.metaData.getString("PUSH_APPID");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (appId != null) {
            Intent intent = new Intent("com.igexin.sdk.action." + appId);
            intent.setPackage(context.getPackageName());
            intent.putExtra("action", GET_CLIENTID);
            intent.putExtra("clientid", clientId);
            context.sendBroadcast(intent);
        }
    }

    public synchronized void turnOnPush(Context context) {
        pushOn = true;
    }

    public synchronized void turnOffPush(Context context) {
        pushOn = false;
    }
}
