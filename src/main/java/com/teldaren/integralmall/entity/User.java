/*
 * Holds the state of the logged-in user as one mutable object. It covers identity and login
 * fields, profile text, balance and points, a location, and fields for a payment in progress
 * (order id, price, goods info). Three booleans, goodWechatPay, agencyWechatPay and wechatCash,
 * start false and change only through their setters. Each field is set on its own, so callers must
 * keep the payment fields and flags consistent themselves; toString prints only a subset of
 * fields.
 */
package com.teldaren.integralmall.entity;

/**
 * 当前登录用户
 */
public class User {

    private String userId;
    private String userphone;
    /**
     * userpwd has a setter but no getter, and toString leaves it out, so this class never hands
     * the stored value back.
     */
    private String userpwd;
    private String nickname;
    private String myPortraitUrl;
    private String vid;
    private String birth;
    /**
     * balance is a double amount and integral is an int points count; both start at 0.
     */
    private double balance;
    private int integral;
    private int status;
    private String addStr;
    /**
     * longtitude keeps this spelling in getLongtitude and setLongtitude, so code that binds by
     * property name must use the same spelling.
     */
    private double longtitude;
    private double latitude;
    private String openId;
    /**
     * order_id, price and goodInfo are plain fields with no link between them; setting one does
     * not reset the others.
     */
    private String order_id;
    private double price;
    private String goodInfo;
    /**
     * Each flag starts false and nothing in this class clears it, so a true value stays until a
     * caller sets it to false.
     */
    private boolean goodWechatPay;
    private boolean agencyWechatPay;
    private boolean wechatCash;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserphone() {
        return userphone;
    }

    public void setUserphone(String userphone) {
        this.userphone = userphone;
    }

    public void setUserpwd(String userpwd) {
        this.userpwd = userpwd;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMyPortraitUrl() {
        return myPortraitUrl;
    }

    public void setMyPortraitUrl(String myPortraitUrl) {
        this.myPortraitUrl = myPortraitUrl;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAddStr() {
        return addStr;
    }

    public void setAddStr(String addStr) {
        this.addStr = addStr;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(double longtitude) {
        this.longtitude = longtitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getGoodInfo() {
        return goodInfo;
    }

    public void setGoodInfo(String goodInfo) {
        this.goodInfo = goodInfo;
    }

    public boolean isGoodWechatPay() {
        return goodWechatPay;
    }

    public void setGoodWechatPay(boolean goodWechatPay) {
        this.goodWechatPay = goodWechatPay;
    }

    public boolean isAgencyWechatPay() {
        return agencyWechatPay;
    }

    public void setAgencyWechatPay(boolean agencyWechatPay) {
        this.agencyWechatPay = agencyWechatPay;
    }

    public boolean isWechatCash() {
        return wechatCash;
    }

    public void setWechatCash(boolean wechatCash) {
        this.wechatCash = wechatCash;
    }
    @Override
    public String toString() {
        // The text covers userId, phone, nickname, vid, balance, integral, status, the address
        // string, both coordinates and openId; the portrait, birth, the payment fields and the
        // three flags are left out.
        return "User{userId='" + userId + "', userphone='" + userphone + "', nickname='" + nickname
                + "', vid='" + vid + "', balance=" + balance + ", integral=" + integral + ", status=" + status
                + ", addStr='" + addStr + "', longtitude=" + longtitude + ", latitude=" + latitude
                + ", openId='" + openId + "'}";
    }
}
