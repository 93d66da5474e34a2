/*
 * Provides two helpers: a network check that returns the active connection type or -1, and an
 * uppercase hexadecimal MD5 digest of a UTF-8 string.
 */
package com.evtavo.shop.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonTools {
    /**
     * 网络类型，无网络时为 -1
     */
    public static int getNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is not connected counts as no network. Otherwise the
        // ConnectivityManager type constant, such as TYPE_WIFI, is returned.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    /**
     * MD5，大写十六进制（微信支付签名）
     */
    public static String encrypt(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns negative bytes into 0–255, so -1 prints as FF, and %02X
                // pads to two digits, so 10 prints as 0A. The 16 digest bytes give 32 characters.
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this wrapping only turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
