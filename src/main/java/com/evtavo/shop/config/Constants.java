/*
 * Reads and writes the login pair perm_id and perm_key in the private "user" preferences file. It
 * reaches that file through MyApplication's static context, so it works only after the
 * application's onCreate has run.
 */
package com.evtavo.shop.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtavo.shop.application.MyApplication;

public class Constants {
    private static SharedPreferences preferences() {
        return MyApplication.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as an empty string, and the account test expects exactly that after
     * logout.
     */
    public static String getPermId() {
        return preferences().getString("perm_id", "");
    }

    public static void setPermId(String permId) {
        // apply writes to disk in the background, but the in-memory preferences return the new
        // value at once.
        preferences().edit().putString("perm_id", permId).apply();
    }

    public static String getPermKey() {
        return preferences().getString("perm_key", "");
    }

    public static void setPermKey(String permKey) {
        preferences().edit().putString("perm_key", permKey).apply();
    }
}
