/*
 * Provides blocking HTTP GET and POST helpers that send URL-encoded parameters and return the
 * response body as one string. The Map overloads turn each entry into a NameValuePair and delegate
 * to the List versions. Those open an HttpURLConnection, read the reply line by line and close the
 * connection and reader in finally. Any exception is printed and the method returns null, so
 * callers must treat null as a failed request.
 */
package com.ys.sdk.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class HttpUtils {

    public static String httpGet(String url, List<NameValuePair> params) {
        String query = "";
        if (params != null) {
            query = URLEncodedUtils.format(params, "UTF-8");
        }
        // A "?" is always appended. For a base U with pairs a=1 and b=2 the request goes to
        // U?a=1&b=2, and with null params it goes to U?.
        url = url + "?" + query;
        String responseValue = null;
        HttpURLConnection connection = null;
        InputStreamReader isr = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            isr = new InputStreamReader(connection.getInputStream());
            BufferedReader br = new BufferedReader(isr);
            StringBuffer sb = new StringBuffer();
            String line;
            // readLine drops line breaks, so a multi-line body comes back joined into one line.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            responseValue = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return responseValue;
    }

    /**
     * Parameter order follows the map's key iteration order. A null map sends no parameters.
     */
    public static String httpGet(String url, Map<String, String> params) {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        if (params != null) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                nvps.add(new BasicNameValuePair(key, value));
            }
        }
        return httpGet(url, nvps);
    }

    /**
     * Sends the encoded params as a form body rather than in the URL.
     */
    public static String httpPost(String url, List<NameValuePair> params) {
        String query = "";
        if (params != null) {
            query = URLEncodedUtils.format(params, "UTF-8");
        }
        String responseValue = null;
        HttpURLConnection connection = null;
        InputStreamReader isr = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Charset", "utf-8");
            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            // writeBytes keeps only the low byte of each char. The URL-encoded query is plain
            // ASCII, so every character survives.
            dos.writeBytes(query);
            dos.flush();
            dos.close();
            isr = new InputStreamReader(connection.getInputStream());
            BufferedReader br = new BufferedReader(isr);
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            responseValue = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return responseValue;
    }

    /**
     * Same conversion as the GET map overload, then posts the pairs.
     */
    public static String httpPost(String url, Map<String, String> params) {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        if (params != null) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                nvps.add(new BasicNameValuePair(key, value));
            }
        }
        return httpPost(url, nvps);
    }
}
