/*
 * Describes one merchant listing as a mutable bean. It holds the merchant id and display fields
 * (cover, address, category name, phone), location text, a star rating, per-capita spend, a single
 * location number, an int collected flag and a comment count. Every field is set and read on its
 * own and nothing is derived; numbers start at 0 and strings at null until a setter runs.
 */
package com.teldaren.integralmall.entity;

/**
 * 商家
 */
public class Business {

    /**
     * Snake-case field names carry into the accessor names, so the properties are exposed as
     * getBusiness_id, setSub_type_name, getStar_level and so on.
     */
    private int business_id;
    private String name;
    private String cover;
    private String address;
    private String sub_type_name;
    /**
     * rebate is a String, not a number, so any arithmetic on it needs parsing outside this class.
     */
    private String rebate;
    private String province;
    private String city;
    private String area;
    private int star_level;
    private double per_capita;
    /**
     * location is one double, not a coordinate pair; per_capita is a separate double amount.
     */
    private double location;
    private String tel;
    /**
     * isCollect is an int rather than a boolean, so callers compare it against integer values; it
     * starts at 0.
     */
    private int isCollect;
    private int commentCount;

    public int getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(int business_id) {
        this.business_id = business_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSub_type_name() {
        return sub_type_name;
    }

    public void setSub_type_name(String sub_type_name) {
        this.sub_type_name = sub_type_name;
    }

    public String getRebate() {
        return rebate;
    }

    public void setRebate(String rebate) {
        this.rebate = rebate;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getStar_level() {
        return star_level;
    }

    public void setStar_level(int star_level) {
        this.star_level = star_level;
    }

    public double getPer_capita() {
        return per_capita;
    }

    public void setPer_capita(double per_capita) {
        this.per_capita = per_capita;
    }

    public double getLocation() {
        return location;
    }

    public void setLocation(double location) {
        this.location = location;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
}
