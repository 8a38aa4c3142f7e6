/*
 * Carries the values used to start a WeChat Pay payment: order id, app id, nonce string, package,
 * partner id, signature, prepay id and timestamp, all as strings. The fields are only stored and
 * returned; no signing or checking happens here.
 */
package com.teldaren.integralmall.entity;

/**
 * 微信支付下单信息
 */
public class Order {

    private String order_id;
    private String appid;
    private String noncestr;
    private String order_package;
    /**
     * package alone is a reserved word in Java and cannot name a field, which is why the field is
     * order_package.
     */
    private String partnerid;
    private String pay_sign;
    private String prepay_id;
    /**
     * timestamp is a String, not a number, so it is passed through exactly as received.
     */
    private String timestamp;

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getOrder_package() {
        return order_package;
    }

    public void setOrder_package(String order_package) {
        this.order_package = order_package;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPay_sign() {
        return pay_sign;
    }

    public void setPay_sign(String pay_sign) {
        this.pay_sign = pay_sign;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public void setPrepay_id(String prepay_id) {
        this.prepay_id = prepay_id;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
    @Override
    public String toString() {
        // order_id and appid have no getters, so this string is the only way their values leave
        // the object.
        return "Order{order_id='" + order_id + "', appid='" + appid + "', noncestr='" + noncestr
                + "', order_package='" + order_package + "', partnerid='" + partnerid + "', pay_sign='" + pay_sign
                + "', prepay_id='" + prepay_id + "', timestamp='" + timestamp + "'}";
    }
}
