// Stand-in for CheckVersionLib (com.allenliu.versionchecklib.core): a small replacement.
package com.allenliu.versionchecklib.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the params' requestUrl on a worker thread and gives the answer to onResponses on the main
 * thread; the subclass decides and calls showVersionDialog. With onlyDownload no request is made
 * and the dialog shows the params' own url, title and message.
 */
public abstract class AVersionService extends Service {

    static final String VERSION_PARAMS = "VERSION_PARAMS";

    private VersionParams versionParams;

    public abstract void onResponses(AVersionService service, String response);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        versionParams = (VersionParams) intent.getSerializableExtra(VERSION_PARAMS);
        if (versionParams.onlyDownload) {
            showVersionDialog(versionParams.downloadUrl, versionParams.title, versionParams.updateMsg);
        } else {
            requestVersion();
        }
        return START_NOT_STICKY;
    }

    private void requestVersion() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // The check is always a plain GET with no body or extra headers, while the library's
        // service can also send a POST as its VersionParams ask.
        Request request = new Request.Builder().url(versionParams.requestUrl).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                stopSelf();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String answer;
                try {
                    answer = response.body().string();
                } finally {
                    response.close();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResponses(AVersionService.this, answer);
                    }
                });
            }
        });
    }

    public void showVersionDialog(String downloadUrl, String title, String updateMsg) {
        Intent intent = new Intent(this, versionParams.customDownloadActivityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(VersionDialogActivity.DOWNLOAD_URL, downloadUrl);
        intent.putExtra(VersionDialogActivity.TITLE, title);
        intent.putExtra(VersionDialogActivity.UPDATE_MSG, updateMsg);
        startActivity(intent);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
