// Stand-in for okhttputils (com.zhy.http.okhttp): a small replacement over OkHttp 3.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * Answer of a request, delivered on the main thread. A failed call or a non-2xx answer goes to
 * onError, a 2xx answer body to onResponse.
 */
public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
