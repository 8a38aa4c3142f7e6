/*
 * Holds one logistics trace step: the accept time and the station text, both kept as plain strings
 * exactly as set.
 */
package com.teldaren.integralmall.entity;

/**
 * 物流轨迹
 */
public class TracesBean {

    private String acceptTime;
    private String acceptStation;

    public String getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(String acceptTime) {
        this.acceptTime = acceptTime;
    }

    public String getAcceptStation() {
        return acceptStation;
    }

    public void setAcceptStation(String acceptStation) {
        this.acceptStation = acceptStation;
    }
}
