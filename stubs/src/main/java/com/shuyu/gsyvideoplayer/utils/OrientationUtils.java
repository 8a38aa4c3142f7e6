// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): a placeholder view that plays no video.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

/**
 * Turning to full screen with the device belongs to a playing video; with none, nothing turns.
 */
public class OrientationUtils {

    public OrientationUtils(Activity activity, GSYVideoPlayer player) {
    }

    public void setEnable(boolean enable) {
    }

    public void releaseListener() {
    }
}
