/*
 * Copies the nickname and a portrait URL from a QQ user-info JSON object into the given User and
 * returns that same object.
 */
package com.teldaren.integralmall.utils;

import com.teldaren.integralmall.entity.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方返回数据的解析
 */
public class JSONParser {

    /**
     * QQ用户信息：昵称、头像
     */
    public static User getQqUserInfo(JSONObject qqUserInfo, User user) throws JSONException {
        // getString throws JSONException when a key is absent, so a user may be left with only the
        // nickname updated.
        user.setNickname(qqUserInfo.getString("nickname"));
        user.setMyPortraitUrl(qqUserInfo.getString("figureurl_qq_2"));
        return user;
    }
}
