// Stand-in for JPush (cn.jpush.android.api): the push service is not rebuilt; nothing is pushed.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Does nothing, unlike JPush's init, which starts its push service.
     */
    public static void init(Context context) {
    }
}
