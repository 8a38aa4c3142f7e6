/*
 * Holds one user found by a search: icon url, nickname, address, a friendship flag and uid. Its
 * fields are private and it has neither setters nor a constructor, so only code that writes
 * private fields directly, such as reflection, can fill them.
 */
package com.teldaren.integralmall.entity;

/**
 * 搜索到的用户
 */
public class SearchedUser {

    private String userIconUrl;
    private String nickname;
    private String address;
    /**
     * isFriends is an int flag that starts at 0.
     */
    private int isFriends;
    private int uid;

    public String getUserIconUrl() {
        return userIconUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAddress() {
        return address;
    }

    public int getIsFriends() {
        return isFriends;
    }

    public int getUid() {
        return uid;
    }
    @Override
    public String toString() {
        return "SearchedUser{uid=" + uid + ", nickname='" + nickname + "', address='" + address
                + "', isFriends=" + isFriends + ", userIconUrl='" + userIconUrl + "'}";
    }
}
