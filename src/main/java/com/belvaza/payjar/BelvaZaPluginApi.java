/*
 * Holds plugin settings for the whole process: init stores the application context and the
 * environment string in static fields, and the singleton exposes them. Calling getContext or
 * getmEnvironment before init returns null.
 */
package com.belvaza.payjar;

import android.content.Context;

public class BelvaZaPluginApi {
    public static int BELVAZA_CHECK_TIME = 30 * 1000;
    private static volatile BelvaZaPluginApi api;
    private static Context mContext;
    private static String mEnvironment;

    private BelvaZaPluginApi() {
    }

    /**
     * Double-checked locking. The volatile field ensures other threads see a fully constructed
     * instance.
     */
    public static BelvaZaPluginApi getInstance() {
        if (api == null) {
            synchronized (BelvaZaPluginApi.class) {
                if (api == null) {
                    api = new BelvaZaPluginApi();
                }
            }
        }
        return api;
    }

    /**
     * 传入上下文进行平台初始化.
     *
     * @param context     上下文
     * @param environment 环境
     */
    public static void init(Context context, String environment) {
        // Storing the application context instead of the passed one means this static field keeps
        // no Activity alive.
        mContext = context.getApplicationContext();
        mEnvironment = environment;
    }

    public Context getContext() {
        return mContext;
    }

    public String getmEnvironment() {
        return mEnvironment;
    }
}
