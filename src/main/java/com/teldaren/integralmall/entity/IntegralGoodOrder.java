/*
 * Holds one points-mall order as shown to the user. It carries the order id io_id, the item name
 * and image, creation time, quantity, an order_type code and a status, plus totals in points and
 * in money with their postage. Totals are stored as given; nothing recomputes total_integral or
 * total_price from num and a unit amount.
 */
package com.teldaren.integralmall.entity;

/**
 * 积分商品订单
 */
public class IntegralGoodOrder {

    private String name;
    private String img;
    /**
     * cr_dt is the creation time as unparsed text.
     */
    private String cr_dt;
    private int io_id;
    private int num;
    private int order_type;
    /**
     * Points and money are kept in parallel pairs: total_integral with integral_postage as ints,
     * and total_price with postage as doubles, so a points total and a money total each have their
     * own postage field.
     */
    private int total_integral;
    private int integral_postage;
    private double total_price;
    private double postage;
    private int integral;
    private int status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getCr_dt() {
        return cr_dt;
    }

    public void setCr_dt(String cr_dt) {
        this.cr_dt = cr_dt;
    }

    public int getIo_id() {
        return io_id;
    }

    public void setIo_id(int io_id) {
        this.io_id = io_id;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getOrder_type() {
        return order_type;
    }

    public void setOrder_type(int order_type) {
        this.order_type = order_type;
    }

    public int getTotal_integral() {
        return total_integral;
    }

    public void setTotal_integral(int total_integral) {
        this.total_integral = total_integral;
    }

    public int getIntegral_postage() {
        return integral_postage;
    }

    public void setIntegral_postage(int integral_postage) {
        this.integral_postage = integral_postage;
    }

    public double getTotal_price() {
        return total_price;
    }

    public void setTotal_price(double total_price) {
        this.total_price = total_price;
    }

    public double getPostage() {
        return postage;
    }

    public void setPostage(double postage) {
        this.postage = postage;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
