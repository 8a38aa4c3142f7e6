/*
 * Holds process-wide state: the current user, the application context, the single instance and a
 * list of opened activities. onCreate must run before getToken, saveToken or getIsNotification,
 * because they read the "config" preferences through the static context.
 */
package com.teldaren.integralmall.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.teldaren.integralmall.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：当前用户、全局Context、打开的界面，token等少量设置保存在SharedPreferences中
 */
public class MyApplication extends Application {

    /**
     * Created when the class loads, so it is never null, even before onCreate.
     */
    public static User user = new User();
    public static Context context;
    private static MyApplication instance;
    /**
     * Activities stay in this list until extiApp finishes them and clears it.
     */
    private List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 关闭所有打开的界面
     */
    public void extiApp() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    public String getToken() {
        return getPreferences().getString("token", "");
    }

    public void saveToken(String token) {
        getPreferences().edit().putString("token", token).apply();
    }

    /**
     * 新消息是否已查看（已查看时不显示未读红点）
     */
    public boolean getIsNotification() {
        // Reads true when the flag has never been written.
        return getPreferences().getBoolean("isNotification", true);
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }
}
