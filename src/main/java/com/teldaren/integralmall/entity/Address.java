/*
 * Serializable holder for one delivery address: recipient name and phone, province, city and town
 * names, province, city and area ids, a detail line, a default flag and local_area. It has only
 * getters and setters. Being Serializable, it can travel in an Intent extra or a Bundle.
 */
package com.teldaren.integralmall.entity;

import java.io.Serializable;


/**
 * 收货地址
 */
public class Address implements Serializable {

    private String aid;
    private String phone;
    private String receiveName;
    private String province_name;
    private String city_name;
    private String town_name;
    private String detail_address;
    private String local_area;
    /**
     * Primitive, so a new instance reads false until setIs_default is called. Its getter is named
     * getIs_default.
     */
    private boolean is_default;
    private String area_id;
    /**
     * Province and city are each stored twice, as an id and as a name, and the setters do not link
     * the two, so callers must set both.
     */
    private String province_id;
    private String city_id;

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public void setReceiveName(String receiveName) {
        this.receiveName = receiveName;
    }

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getTown_name() {
        return town_name;
    }

    public void setTown_name(String town_name) {
        this.town_name = town_name;
    }

    public String getDetail_address() {
        return detail_address;
    }

    public void setDetail_address(String detail_address) {
        this.detail_address = detail_address;
    }

    public void setLocal_area(String local_area) {
        this.local_area = local_area;
    }

    public boolean getIs_default() {
        return is_default;
    }

    public void setIs_default(boolean is_default) {
        this.is_default = is_default;
    }

    public String getArea_id() {
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public String getProvince_id() {
        return province_id;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }
}
