// Stand-in for TakePhoto (com.jph.takephoto): picking pictures through the system's ACTION_GET_CONTENT.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

class TakePhotoImpl implements TakePhoto {

    private static final int PICK_REQUEST = 1001;

    private final TakePhotoActivity activity;
    private int limit = 1;

    TakePhotoImpl(TakePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPickFromGallery() {
        pick(1);
    }

    @Override
    public void onPickMultiple(int limit) {
        pick(limit);
    }

    private void pick(int limit) {
        this.limit = limit;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1);
        activity.startActivityForResult(intent, PICK_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_REQUEST) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            activity.takeCancel();
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<TImage> images = new ArrayList<>();
        // The system picker sets no count limit, so picks beyond the limit are dropped here. For
        // example, 5 picked with a limit of 3 keeps the first 3.
        for (Uri uri : uris.subList(0, Math.min(limit, uris.size()))) {
            try {
                // The path given as the original path is that of a copy in the cache dir, whereas
                // TakePhoto gives the path of the picked file itself.
                images.add(new TImage(copyToCache(uri).getPath(), TImage.FromType.OTHER));
            } catch (IOException e) {
                activity.takeFail(new TResult(images), "图片读取失败：" + e.getMessage());
                return;
            }
        }
        if (images.isEmpty()) {
            activity.takeFail(new TResult(images), "没有获取到图片");
        } else {
            activity.takeSuccess(new TResult(images));
        }
    }

    private File copyToCache(Uri uri) throws IOException {
        File file = File.createTempFile("takephoto", ".jpg", activity.getCacheDir());
        ContentResolver resolver = activity.getContentResolver();
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("no stream");
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }
}
