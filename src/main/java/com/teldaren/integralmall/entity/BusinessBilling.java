/*
 * Records one line of a merchant's bill: the other party's nick and portrait, the creation time as
 * text, the points amount, a trade_type code and a money price. It has plain getters and setters
 * only.
 */
package com.teldaren.integralmall.entity;

/**
 * 商家账单
 */
public class BusinessBilling {

    private String nick;
    private String crtime;
    private String portrait;
    /**
     * integral is an int count of points and price is a double amount; they sit side by side and
     * are never converted into each other here.
     */
    private int integral;
    private int trade_type;
    private double price;

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getCrtime() {
        return crtime;
    }

    public void setCrtime(String crtime) {
        this.crtime = crtime;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public int getTrade_type() {
        return trade_type;
    }

    public void setTrade_type(int trade_type) {
        this.trade_type = trade_type;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
