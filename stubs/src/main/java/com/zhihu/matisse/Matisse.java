// Stand-in for Matisse (com.zhihu.matisse): picking pictures through the system's ACTION_GET_CONTENT.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Matisse {

    private static final String TAG = "Matisse";
    private static Context appContext;

    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        appContext = activity.getApplicationContext();
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(activity, mimeTypes);
    }

    /**
     * The picked pictures: the picker's clip data when it returned several, else its data Uri.
     */
    public static List<Uri> obtainResult(Intent data) {
        // Matisse reads its own picker's result extra; this reads the ClipData or data Uri of
        // ACTION_GET_CONTENT.
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /**
     * A file path per picked picture: a file Uri's own path, otherwise a copy of the content in the
     * cache dir (named .jpg). A picture that cannot be read is left out.
     */
    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<>();
        for (Uri uri : obtainResult(data)) {
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                paths.add(uri.getPath());
                continue;
            }
            try {
                paths.add(copyToCache(uri).getPath());
            } catch (IOException e) {
                Log.e(TAG, "cannot read " + uri, e);
            }
        }
        return paths;
    }

    private static File copyToCache(Uri uri) throws IOException {
        // Matisse gives the media files' own paths; here each call writes a new copy, and
        // appContext must already be set by an earlier from call.
        File file = File.createTempFile("matisse", ".jpg", appContext.getCacheDir());
        InputStream in = appContext.getContentResolver().openInputStream(uri);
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
