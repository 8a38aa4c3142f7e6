/*
 * Describes one package a merchant sells: bs_id, name, price, a remark and a url string. toString
 * joins all five fields into one line and wraps the string fields in single quotes.
 */
package com.teldaren.integralmall.entity;

/**
 * 商家商品（套餐）
 */
public class FoodPackage {

    private int bs_id;
    private String name;
    private double price;
    private String remark;
    private String url;

    public int getBs_id() {
        return bs_id;
    }

    public void setBs_id(int bs_id) {
        this.bs_id = bs_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    @Override
    public String toString() {
        // A null string field prints as the text null inside its quotes, e.g. remark='null',
        // because string concatenation turns null into that text.
        return "FoodPackage{bs_id=" + bs_id + ", name='" + name + "', price=" + price + ", remark='" + remark
                + "', url='" + url + "'}";
    }
}
