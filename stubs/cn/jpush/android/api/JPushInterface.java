/*
 * Stand-in for the JPush push service, which is not here: it logs the alias it is given.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    public static void setAlias(Context context, int sequence, String alias) {
        // Only logs; JPush registers the alias with its server.
        Log.i("JPushInterface", "setAlias " + sequence + ": " + alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        Log.i("JPushInterface", "deleteAlias " + sequence);
    }
}
