/*
 * Models one item in the points mall: is_id, name, image, a type code, its points cost and money
 * price, a remark, a discount, a reference price and postage. Only bazaar_consult_price has a
 * non-default starting value; the other numbers start at 0 and the other strings at null.
 */
package com.teldaren.integralmall.entity;

/**
 * 积分商城商品
 */
public class IntegralGood {

    private int is_id;
    private String name;
    private String goodImgUrl;
    private int type;
    private int integral;
    private double price;
    private String remark;
    /**
     * discount is a raw double; this class never applies it to price.
     */
    private double discount;
    /**
     * bazaar_consult_price is a String that starts as "0.0", so a new IntegralGood returns "0.0"
     * rather than null, and callers must parse it to do arithmetic.
     */
    private String bazaar_consult_price = "0.0";
    /**
     * postage is a double here, whereas Cart stores postage as an int.
     */
    private double postage;

    public int getIs_id() {
        return is_id;
    }

    public void setIs_id(int is_id) {
        this.is_id = is_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGoodImgUrl() {
        return goodImgUrl;
    }

    public void setGoodImgUrl(String goodImgUrl) {
        this.goodImgUrl = goodImgUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getBazaar_consult_price() {
        return bazaar_consult_price;
    }

    public void setBazaar_consult_price(String bazaar_consult_price) {
        this.bazaar_consult_price = bazaar_consult_price;
    }

    public void setPostage(double postage) {
        this.postage = postage;
    }
}
