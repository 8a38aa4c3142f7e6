/*
 * Holds one agency application record as a mutable bean. It carries the applicant name, province
 * and city, creation and update times, and a status; every value is stored exactly as set and
 * nothing is checked or derived.
 */
package com.teldaren.integralmall.entity;

/**
 * 代理申请记录
 */
public class Agency {

    private String name;
    /**
     * crtime and uptime are plain strings, so no date parsing or ordering by time happens here;
     * the text comes back exactly as it was set.
     */
    private String crtime;
    private String province;
    private String city;
    private String uptime;
    private String portrait;
    private int cid;
    /**
     * status is a raw int that starts at 0 when never set; this class defines no meaning for its
     * codes.
     */
    private int status;

    public String getName() {
        return name;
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

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getUptime() {
        return uptime;
    }

    public void setUptime(String uptime) {
        this.uptime = uptime;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
