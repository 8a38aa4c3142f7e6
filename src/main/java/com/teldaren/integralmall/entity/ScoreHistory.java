/*
 * Records one points history entry: creation time, points change, a trade type code, a money
 * price, a status and a trade id. Only crtime, integral and trade_type can be read back through
 * getters.
 */
package com.teldaren.integralmall.entity;

/**
 * 积分记录
 */
public class ScoreHistory {

    private String crtime;
    /**
     * integral and trade_type are plain ints; this class gives their values no meaning and checks
     * neither sign nor range.
     */
    private int integral;
    private int trade_type;
    private double price;
    private int status;
    private int trade_id;

    public String getCrtime() {
        return crtime;
    }

    public void setCrtime(String crtime) {
        this.crtime = crtime;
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

    public void setPrice(double price) {
        this.price = price;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTrade_id(int trade_id) {
        this.trade_id = trade_id;
    }
}
