/*
 * Holds one recommended user or merchant entry: nickname, registration date as text, and an int
 * price.
 */
package com.teldaren.integralmall.entity;

/**
 * 推荐的用户、商家
 */
public class Recommend {

    private String nick;
    private String register_dt;
    /**
     * price is an int here, so fractional amounts cannot be stored.
     */
    private int price;

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getRegister_dt() {
        return register_dt;
    }

    public void setRegister_dt(String register_dt) {
        this.register_dt = register_dt;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
