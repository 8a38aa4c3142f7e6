/*
 * Represents one item in the shopping cart: two ids, image, name, type and status codes, a
 * quantity, a remark, and three pricing fields (postage, points and price). The fields are
 * independent; no line total is computed from num and price.
 */
package com.teldaren.integralmall.entity;

/**
 * 购物车中的商品
 */
public class Cart {

    /**
     * id_id and is_id are two separate int identifiers; is_id shares its name with the id field of
     * IntegralGood.
     */
    private int id_id;
    private int is_id;
    private String img;
    private int type;
    /**
     * num starts at 0 and has no lower bound, so zero or negative quantities are stored as given.
     */
    private int num;
    private int status;
    private String remark;
    /**
     * postage and integral are ints while price is a double, so only price can hold fractional
     * amounts.
     */
    private int postage;
    private int integral;
    private double price;
    private String name;

    public int getId_id() {
        return id_id;
    }

    public void setId_id(int id_id) {
        this.id_id = id_id;
    }

    public int getIs_id() {
        return is_id;
    }

    public void setIs_id(int is_id) {
        this.is_id = is_id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setPostage(int postage) {
        this.postage = postage;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
