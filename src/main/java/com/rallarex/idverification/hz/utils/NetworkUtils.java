/*
 * Static helpers for network state, the Wi-Fi address and payment signing. A sign joins the
 * parameters as name=value& in list order, appends key=, and upper-cases the MD5 hex from
 * Md5Hasher, so callers must pass the parameters already in the order the gateway signs them. No
 * state is kept between calls.
 */
package com.rallarex.idverification.hz.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;

public class NetworkUtils {

    /**
     * Whether the active network is available, as FeedBackActivity checks it.
     */
    public static boolean isNetworkAvailable(Context con) {
        if (con != null) {
            ConnectivityManager manager = (ConnectivityManager) con
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network this is null, so the method returns false; a null context
            // also gives false.
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();
            if (networkinfo != null) {
                return networkinfo.isAvailable();
            }
        }
        return false;
    }

    public static boolean isNetworkConnected(Context con) {
        return isNetworkAvailable(con);
    }

    /**
     * 获取时间戳，单位是秒
     *
     * @return 从1970到今天的秒速
     */
    public static long currentTimeSeconds() {
        // Integer division drops the milliseconds, e.g. 1500 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 将wifi管理器获取的int表示的ip地址转换为 点分十进制
     *
     * @param i int表示的ip地址
     * @return 点分十进制
     */
    public static String ipToString(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * 通过WifiManager获取本机ip, 出错时返回错误信息
     */
    public static String getLocalIp(Context mCtx) {
        String ip;
        try {
            WifiManager wifiManager = (WifiManager) mCtx.getSystemService(Context.WIFI_SERVICE);
            ip = ipToString(wifiManager.getConnectionInfo().getIpAddress());

        } catch (Exception e) {
            // Any exception returns this message and the exception's text where an address would
            // be.
            ip = " 获取IP出错鸟!!!!请保证是WIFI,或者请重新打开网络!\n" + e.getMessage();
        }
        return ip;
    }


    /**
     * 用内置key生成签名
     */
    public static String buildSign(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }

        // 拼接key
        sb.append("key=").append("YOUR_API_KEY");
        // Parameters a=1 and b=2 hash the text "a=1&b=2&key=" followed by the key; the ampersand
        // after each pair is what separates the last one from key.
        return Md5Hasher.hash(sb.toString()).toUpperCase();
    }

    public static String buildSignWithKey(List<NameValuePair> params, String key) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }

        // 拼接key
        sb.append("key=").append(key);
        return Md5Hasher.hash(sb.toString()).toUpperCase();
    }

    /**
     * 产生随机字符串
     */
    public static String generateNonce() {
        Random random = new SecureRandom();
        // The result is always 32 lower-case hex digits, whatever the random long is.
        return Md5Hasher.hash(String.valueOf(random.nextLong()));
    }
}
