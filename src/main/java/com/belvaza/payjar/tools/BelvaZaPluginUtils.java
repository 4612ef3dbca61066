/*
 * Static helpers for request fields. The helpers that need a context read whatever
 * BelvaZaPluginApi.getInstance() holds; the time, timestamp and nonce helpers need none.
 */
package com.belvaza.payjar.tools;

import com.belvaza.payjar.BelvaZaPluginApi;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BelvaZaPluginUtils {
    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * One SecureRandom instance, which is thread-safe, is shared by all callers.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 时间戳转为本地时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getTime(long time) {
        // A new formatter per call avoids sharing the non-thread-safe SimpleDateFormat; the
        // default time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    public static String getResourceStr(int resId) {
        return BelvaZaPluginApi.getInstance().getContext().getString(resId);
    }

    /**
     * 宿主应用的包名
     */
    public static String getAppId() {
        return BelvaZaPluginApi.getInstance().getContext().getPackageName();
    }

    public static String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 16位随机字母数字
     */
    public static String getRandomString() {
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            // Each of the 16 characters is drawn uniformly from the 62 letters and digits.
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }
}
