/*
 * Shared base for the app's screens. Each subclass calls onCreate here, which hands the activity
 * to the application object's addActivity and tints the status bar; subclasses then use the
 * helpers to fill a shared header layout, show toasts, check inputs and switch screens. Network
 * calls go through doPost, whose callback passes the raw body to Response. Response parses the
 * status/info/data envelope and calls one of the empty onNet hooks, which subclasses override to
 * receive a JSON object, a JSON array, a bare status code or an error. Each hook gets the request
 * URL as a tag, so one subclass can tell several requests apart.
 */
package com.teldaren.integralmall.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.utils.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    /**
     * A new instance replaces this one every time a status-bar colour is applied. Below API 19 the
     * tint branch is skipped and this stays null.
     */
    private SystemBarTintManager tintManager; // 沉浸状态栏工具类

    /**
     * 在界面创建的方法中初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs as soon as a subclass calls super.onCreate, so every screen is handed to
        // addActivity before it sets its own content.
        MyApplication.getInstance().addActivity(this);
        // Runs before any subclass calls setContentView, so the default header colour is already
        // in place. A subclass can recolour later with setColor or setBackgroudColor.
        initWindow(R.color.headview_bg); // 初始化系统状态栏样式
    }

    /**
     * color must be a colour resource id, not an ARGB value, because it is resolved through
     * getResources().getColor. From API 19 the status bar is made translucent and a tint view of
     * that colour is drawn behind it. From API 21 the window also draws the bar background itself,
     * in transparent, so the tint view shows through. Below API 19 nothing changes.
     */
    @TargetApi(19)
    public void initWindow(int color) { // 初始化状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintColor(getResources().getColor(color));// 通知栏所需颜色
            tintManager.setStatusBarTintEnabled(true); // 设置系统状态栏处于可用状态
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 测试Material Design的样式
     */
    @SuppressWarnings("unused")
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Material Design Dialog");
        builder.setMessage("这是 android.support.v7.app.AlertDialog 中的样式");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", null);
        builder.show();
    }

    /**
     * Repeats the full window setup, so each call builds a fresh tint manager. Pass a colour
     * resource id such as R.color.headview_bg.
     */
    public void setColor(int color) {
        initWindow(color);
    }

    /**
     * Same as setColor but takes ARGB components directly, each in 0–255 for Color.argb. For
     * example, (255, 0, 0, 0) gives an opaque black bar.
     */
    public void setBackgroudColor(int alpha, int r, int g, int b) {
        initBackgroudWindow(alpha, r, g, b);
    }

    /**
     * Mirrors initWindow step for step; only the source of the tint colour differs.
     */
    @TargetApi(19)
    private void initBackgroudWindow(int alpha, int r, int g, int b) { // 初始化状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintColor(Color.argb(alpha, r, g, b));// 通知栏所需颜色
            tintManager.setStatusBarTintEnabled(true); // 设置系统状态栏处于可用状态
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 设置标题栏
     */
    public void setHeaderTitle(View header, String title,
                               ActionBarConstant.Position position) {
        // Both header text views are looked up whatever the position, so the header layout must
        // contain tv_header_title and tv_header_right. LEFT and CENTER write to the title view and
        // differ only in gravity, while RIGHT writes to the right-hand text view. A null title
        // shows the placeholder "TITLE". Any other position, such as SHARE, leaves the header
        // unchanged.
        TextView tv = (TextView) header.findViewById(R.id.tv_header_title);
        TextView tv_right = (TextView) header.findViewById(R.id.tv_header_right);
        switch (position) {
            case LEFT:
                if (title == null) {
                    tv.setText("TITLE");
                } else {
                    tv.setText(title);
                }
                tv.setGravity(Gravity.LEFT);
                break;
            case RIGHT:
                if (title == null) {
                    tv_right.setText("TITLE");
                } else {
                    tv_right.setText(title);
                }
                tv_right.setGravity(Gravity.LEFT);
                break;
            case CENTER:
                if (title == null) {
                    tv.setText("TITLE");
                } else {
                    tv.setText(title);
                }
                tv.setGravity(Gravity.CENTER);
                break;
            default:
                break;
        }
    }

    /**
     * 设置标题栏,默认显示中间
     */
    public void setHeaderTitle(View header, String title) {
        // Example: setHeaderTitle(header, "商家列表") centres that text in tv_header_title.
        setHeaderTitle(header, title, ActionBarConstant.Position.CENTER);
    }

    /**
     * 将按钮设置为TextView显示
     */
    public void setHeaderTitle(View header, int image, String title,
                               ActionBarConstant.Position position, View.OnClickListener listener) {
        // Whatever the position, the text goes to tv_header_right. Only RIGHT also fetches
        // iv_header_right, so that the image sharing that slot can be hidden.
        TextView tv_right;
        ImageView iv = null;

        switch (position) {
            case RIGHT:
                tv_right = (TextView) header.findViewById(R.id.tv_header_right);
                iv = (ImageView) header.findViewById(R.id.iv_header_right);
                break;
            default:
                tv_right = (TextView) header.findViewById(R.id.tv_header_right);
                break;
        }

        // 只有右侧位置才有需要隐藏的图片
        if (iv != null) {
            iv.setVisibility(View.GONE);
        }
        // Made visible here because setHeaderImage with RIGHT hides this view. Calling the two
        // methods in turn switches the slot between text and image.
        tv_right.setVisibility(View.VISIBLE);

        tv_right.setText(title);
        // 设置监听器
        if (listener != null) {
            tv_right.setOnClickListener(listener);
        }
    }

    /**
     * 将按钮设置为图片显示
     */
    public void setHeaderImage(View header, int image,
                               ActionBarConstant.Position position, View.OnClickListener listener) {
        // layout stays null for SHARE, MORE and the default case, so clicks there attach to the
        // image itself. LEFT and RIGHT attach the listener to the surrounding LinearLayout, so a
        // tap anywhere in that container triggers it.
        LinearLayout layout = null;
        ImageView iv = null;
        switch (position) {
            case LEFT:
                layout = (LinearLayout) header.findViewById(R.id.layout_header_left);
                iv = (ImageView) header.findViewById(R.id.iv_header_left);
                break;
            case RIGHT:
                layout = (LinearLayout) header.findViewById(R.id.layout_header_right);
                iv = (ImageView) header.findViewById(R.id.iv_header_right);
                TextView tv_right = (TextView) header.findViewById(R.id.tv_header_right);
                // RIGHT switches the right slot from text to image, the reverse of the text
                // variant of setHeaderTitle.
                tv_right.setVisibility(View.GONE);
                iv.setVisibility(View.VISIBLE);
                break;
            case SHARE:
                iv = (ImageView) header.findViewById(R.id.iv_header_right_one);
                break;
            case MORE:
                iv = (ImageView) header.findViewById(R.id.iv_header_right_two);
                break;
            default:
                iv = (ImageView) header.findViewById(R.id.iv_header_left);
                break;
        }

        // A position other than LEFT, RIGHT, SHARE or MORE falls back to the left image here. The
        // listener branch below skips such a position, so that call only sets the icon.
        iv.setImageResource(image);
        // 设置监听器
        if (listener != null) {
            if (position == ActionBarConstant.Position.LEFT) {
                if (layout != null) {
                    layout.setOnClickListener(listener);
                } else {
                    iv.setOnClickListener(listener);
                }
            } else if (position == ActionBarConstant.Position.RIGHT || position == ActionBarConstant.Position.SHARE
                    || position == ActionBarConstant.Position.MORE) {
                if (layout != null) {
                    layout.setOnClickListener(listener);
                } else {
                    iv.setOnClickListener(listener);
                }
            }
        }
    }

    /**
     * 将按钮设置为图片显示,不设置监听器
     */
    public void setHeaderImage(View header, int image,
                               ActionBarConstant.Position position) {
        // Leaves any existing click handler untouched, since a null listener is never applied.
        setHeaderImage(header, image, position, null);
    }

    /**
     * 将按钮设置为图片显示,默认显示左边
     */
    public void setHeaderImage(View header, int image) {
        setHeaderImage(header, image, ActionBarConstant.Position.LEFT);
    }

    /**
     * The target type is inferred from the assignment through an unchecked cast. CustomViewPager
     * vp = find(decor, R.id.vp) needs no cast, but a wrong type fails with ClassCastException at
     * the caller, not here.
     */
    public static <T extends View> T find(View v, int resId) {
        return (T) v.findViewById(resId);
    }

    /**
     * 显示吐司
     */
    public void toast(String toastMessage) {
        // Null or empty messages are dropped silently, so callers can pass server text without
        // checking it first.
        if (!TextUtils.isEmpty(toastMessage)) {
            Toast toast = Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0); // 吐司居中
            toast.show();
        }
    }

    /**
     * 输出日志
     */
    public void log(String logMessage) {
        // getClass() gives the runtime subclass, so a call from CardActivity logs "CardActivity:
        // message".
        Logger.i(getClass().getSimpleName() + ": " + logMessage);
    }

    /**
     * 显示吐司,并输出Log
     */
    public void toastAndLog(String logAndToastMessage, String log) {
        // The two arguments differ: the first is shown to the user and the second goes only to the
        // log.
        toast(logAndToastMessage);
        log(log);
    }

    /**
     * 界面跳转,仅跳转,不传递数据,可手动设置是否finish上个界面.
     */
    public void jumpTo(Class<?> clazz, boolean isFinish) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
        // finish() comes after startActivity, so the new screen is already launched when this one
        // closes.
        if (isFinish) {
            finish();
        }
    }

    /**
     * 界面跳转,使用传入的Intent,可手动设置是否finish上个界面.
     */
    public void jumpTo(Intent intent, boolean isFinish) {
        startActivity(intent);
        if (isFinish) {
            finish();
        }
    }
    /**
     * 判断输入框是否输入完整，逐一判断，返回false表示都输入完整。
     */
    public boolean isEmpty(EditText... ets) {
        //可变参数，可以传递任意数量的同类型参数。
        for (EditText et : ets) {
            //判断传递过来的输入框中，是否存在未输入内容的情况。
            if (TextUtils.isEmpty(et.getText().toString())) {
                //setError() 方法用于输出错误提示信息，该信息会停留在输入框上，直到下次输入内容为止。
                SpannableString ss = new SpannableString("请输入完整!");
                // Spans index into the six-character message with exclusive ends. Range 3–5 covers
                // 完整, which is coloured green and sized 20, in dip because the flag is true. Range
                // 0–4 gives 请输入完 a black background.
                ss.setSpan(new ForegroundColorSpan(Color.GREEN), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//修改字体颜色
                ss.setSpan(new BackgroundColorSpan(Color.BLACK), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//修改字体背景颜色
                ss.setSpan(new AbsoluteSizeSpan(20, true), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//修改字体大小

                // Only the first empty field gets the error, and later fields are not checked.
                // Example: with (name, phone) both empty, only name is marked and true is
                // returned.
                et.setError(ss);
                //返回true，停止继续循环。
                return true;
            }
        }
        //返回false，循环完毕后，没有遇到空输入的情况。
        return false;
    }
    //请求网络（POST请求）
    public void doPost(final String trxcode, String date) {
        // trxcode is the request URL and is also the tag passed back to the onNet hooks. date is
        // sent as the form field jsonString. Each outcome ends in exactly one path: a transport
        // failure goes to onNetError and any body goes to Response.
        OkHttpUtils
                .post()
                .url(trxcode)
                .addParams("jsonString", date)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        onNetError();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Response(response, trxcode);
                    }
                });
    }

    //POST请求返回结果
    public void Response(String responce, String trxcode) {
        Log.e("TAG", "返回数据：" + responce);
        //无参数+有参数的json
        try {
            // The body must be an object with a status field. An unparsable body or a missing
            // status throws JSONException and ends in onNetError.
            JSONObject jsonObject = new JSONObject(responce);
            String resCode = jsonObject.getString("status");
            if (jsonObject.has("info")) {
                String resMessage = jsonObject.getString("info");
                Log.e("TAG", resMessage);
            }
            // Only status "200" counts as success; every other value becomes onNetError. The info
            // text is only logged, never passed on.
            if (resCode.equals("200")) {
                // A data value that is neither object nor array, such as a number, matches neither
                // branch below, and no hook is called.
                if (jsonObject.has("data")) {
                    Object boObject = jsonObject.get("data");
                    if (boObject instanceof JSONObject)//如果获取到的是有参数的Json
                    {
                        onNetJSONObject(jsonObject.getJSONObject("data"), trxcode);
                    } else if (boObject instanceof JSONArray)//如果获取到的是JsonArray
                    {
                        onNetJSONArray(jsonObject.getJSONArray("data"), trxcode);
                    }
                } else {
                    // Without data, the hook receives the status code itself, that is "200".
                    onNetString(resCode, trxcode);//没有data时只回传状态码
                }
            } else {
                onNetError();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onNetError();
        }
    }

    /**
     * These hooks do nothing here. A subclass overrides the ones that match the data shape its
     * requests return and compares trxCode with the URL it posted to.
     */
    public void onNetString(String data, String trxCode) {
    }

    public void onNetJSONArray(JSONArray data, String trxCode) {
    }

    public void onNetJSONObject(JSONObject data, String trxCode) {
    }

    public void onNetError() {
    }
}
