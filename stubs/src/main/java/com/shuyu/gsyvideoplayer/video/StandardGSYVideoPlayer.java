// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): a placeholder view that plays no video.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.io.File;

/**
 * Keeps the video's URL and shows its thumbnail with the title and a back button over it. No video
 * is rendered, so the player options change nothing.
 */
public class StandardGSYVideoPlayer extends GSYVideoPlayer {

    private final TextView titleTextView;
    private final ImageView backButton;
    private View thumbImageView;

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(0xFFFFFFFF);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        addView(titleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    /**
     * Only the title is used, and the URL and cache arguments are dropped, whereas GSYVideoPlayer
     * prepares the video from the URL.
     */
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        titleTextView.setText(title);
        return true;
    }

    public void setThumbImageView(View view) {
        if (thumbImageView != null) {
            removeView(thumbImageView);
        }
        thumbImageView = view;
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setHideKey(boolean hideKey) {
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
    }

    public void setLockLand(boolean lockLand) {
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
    }

    public void onVideoResume() {
    }

    public void onVideoPause() {
    }
}
