/*
 * Records one transaction entry: price, status, trade id, name, creation time, trade type and
 * points. Only price, crtime and trade_type have getters; the other fields can only be set.
 */
package com.teldaren.integralmall.entity;

/**
 * 交易记录
 */
public class TransactionBean {

    /**
     * price is a double money amount and integral is an int points count; neither is derived from
     * the other.
     */
    private double price;
    private int status;
    private int trade_id;
    private String name;
    private String crtime;
    private int trade_type;
    private int integral;

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTrade_id(int trade_id) {
        this.trade_id = trade_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCrtime() {
        return crtime;
    }

    public void setCrtime(String crtime) {
        this.crtime = crtime;
    }

    public int getTrade_type() {
        return trade_type;
    }

    public void setTrade_type(int trade_type) {
        this.trade_type = trade_type;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }
}
