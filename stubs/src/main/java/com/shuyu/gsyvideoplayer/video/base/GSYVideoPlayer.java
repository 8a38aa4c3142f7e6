// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): a placeholder view that plays no video.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GSYVideoPlayer extends FrameLayout {

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Nothing plays, so there is nothing to release.
    public static void releaseAllVideos() {
    }
}
