/*
 * Holds one goods line shown inside an order: image url, shop name, quantity, points and price. No
 * total is computed from num and price.
 */
package com.teldaren.integralmall.entity;

/**
 * 订单中的商品、商家图片
 */
public class Good {

    private String goodImgUrl;
    private String shop_name;
    private int num;
    /**
     * integral is an int count of points and price is a double amount; both start at 0 when unset.
     */
    private int integral;
    private double price;

    public String getGoodImgUrl() {
        return goodImgUrl;
    }

    public void setGoodImgUrl(String goodImgUrl) {
        this.goodImgUrl = goodImgUrl;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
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
}
