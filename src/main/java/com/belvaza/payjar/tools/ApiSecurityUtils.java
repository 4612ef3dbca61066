/*
 * Holds the signature key name and digest name that requests use, and turns a parameter map into a
 * lowercase hex digest.
 */
package com.belvaza.payjar.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class ApiSecurityUtils {
    public static final String KEY_SIGNATURE = "sign";
    public static final String KEY_SIGN_TYPE = "MD5";

    /**
     * 参数按名排序，以 name=value 用 &amp; 连接（null 为空），再以 algorithm 摘要为小写十六进制
     */
    public static String signParam(Map<String, Object> params, String algorithm) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts by key, so equal maps always sign alike; a null map throws
        // NullPointerException here.
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue() == null ? "" : entry.getValue().toString());
        }
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking gives 0 to 255, so byte -16 prints as f0 and 5 as 05.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
