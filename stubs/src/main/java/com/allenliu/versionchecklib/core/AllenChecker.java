// Stand-in for CheckVersionLib (com.allenliu.versionchecklib.core): a small replacement.
package com.allenliu.versionchecklib.core;

import android.content.Context;
import android.content.Intent;

public class AllenChecker {

    /**
     * Starts the params' service with the params as extra.
     */
    public static void startVersionCheck(Context context, VersionParams versionParams) {
        Intent intent = new Intent(context, versionParams.service);
        intent.putExtra(AVersionService.VERSION_PARAMS, versionParams);
        context.startService(intent);
    }
}
