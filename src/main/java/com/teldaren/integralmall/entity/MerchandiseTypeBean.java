/*
 * Flattens a goods category pair into one row: a first-level id and name with a show flag, plus
 * the id of a second-level category.
 */
package com.teldaren.integralmall.entity;

/**
 * 商品分类
 */
public class MerchandiseTypeBean {

    /**
     * first_is_show is an int flag rather than a boolean and starts at 0.
     */
    private int first_is_show;
    private int first_id;
    private String first_name;
    private int second_id;

    public void setFirst_is_show(int first_is_show) {
        this.first_is_show = first_is_show;
    }

    public int getFirst_id() {
        return first_id;
    }

    public void setFirst_id(int first_id) {
        this.first_id = first_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public int getSecond_id() {
        return second_id;
    }

    public void setSecond_id(int second_id) {
        this.second_id = second_id;
    }
}
