/*
 * Holds one merchant the user has saved: the saved entry's own id, the merchant's business_id, and
 * copies of display fields such as name, cover, address, phone and star level. It repeats part of
 * Business as a separate class, so changing one type does not change the other.
 */
package com.teldaren.integralmall.entity;

/**
 * 收藏的商家
 */
public class Collection {

    private String cover;
    private String address;
    private String name;
    private String tel;
    /**
     * collect_id identifies the saved entry and business_id identifies the merchant; these are two
     * different keys.
     */
    private int collect_id;
    private int business_id;
    private int star_level;
    /**
     * crtime is kept as unparsed text.
     */
    private String crtime;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getCollect_id() {
        return collect_id;
    }

    public void setCollect_id(int collect_id) {
        this.collect_id = collect_id;
    }

    public int getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(int business_id) {
        this.business_id = business_id;
    }

    public int getStar_level() {
        return star_level;
    }

    public void setStar_level(int star_level) {
        this.star_level = star_level;
    }

    public void setCrtime(String crtime) {
        this.crtime = crtime;
    }
}
