/*
 * Reads the "how many images" limit from an etLimit field in a given layout and starts the
 * matching TakePhoto picker.
 */
package com.teldaren.integralmall.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jph.takephoto.app.TakePhoto;
import com.teldaren.integralmall.R;

/**
 * 选择图片的设置：最多选择几张（etLimit）
 */
public class CustomHelper {

    private EditText etLimit;

    public static CustomHelper of(View root) {
        // Each helper is bound to one root view, which must contain etLimit.
        return new CustomHelper(root);
    }

    private CustomHelper(View root) {
        etLimit = (EditText) root.findViewById(R.id.etLimit);
    }

    public void setImageSize(int imageSize) {
        etLimit.setText(String.valueOf(imageSize));
    }

    public void onClick(View view, TakePhoto takePhoto) {
        // An empty field counts as 1. A limit above 1, such as 3, opens multiple selection for up
        // to 3 images; a value of 1 or less opens the single-image gallery pick.
        int limit = 1;
        if (!TextUtils.isEmpty(etLimit.getText())) {
            limit = Integer.parseInt(etLimit.getText().toString());
        }
        if (limit > 1) {
            takePhoto.onPickMultiple(limit);
        } else {
            takePhoto.onPickFromGallery();
        }
    }
}
