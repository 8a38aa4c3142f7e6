/*
 * Dialog without a title that shows one full-width image. setImageUrl loads the given URL into it
 * with Glide.
 */
package com.teldaren.integralmall.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * CheckImageDialog：查看大图
 */
public class CheckImageDialog extends Dialog {

    private ImageView imageView;

    public CheckImageDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageView = new ImageView(context);
        // adjustViewBounds lets the wrap_content height follow the image's aspect ratio.
        imageView.setAdjustViewBounds(true);
        setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setImageUrl(String url) {
        Glide.with(getContext()).load(url).into(imageView);
    }
}
