/*
 * Carries one merchant review together with the data needed to show it. It holds the reviewer's
 * uid, nick and portrait, the review text, star rating and per-capita spend, an optional merchant
 * reply, and merchant fields (business_id, name, cover, address, tel). All fields are independent
 * and start at null or 0 when unset.
 */
package com.teldaren.integralmall.entity;

/**
 * 商家评论
 */
public class Comment {

    private int cid;
    private String content;
    private String nick;
    private String crtime;
    private String portrait;
    /**
     * star_level is an int with no range check, so whatever value is set is stored.
     */
    private int star_level;
    private double per_capita;
    /**
     * reply stays null until setReply is called, so a review with no answer reads back as null
     * rather than an empty string.
     */
    private String reply;
    /**
     * uid is a String here, while SearchedUser keeps uid as an int, so comparing the two needs a
     * conversion.
     */
    private String uid;
    private String cover;
    private String name;
    private int business_id;
    private String address;
    private String tel;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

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

    public int getStar_level() {
        return star_level;
    }

    public void setStar_level(int star_level) {
        this.star_level = star_level;
    }

    public void setPer_capita(double per_capita) {
        this.per_capita = per_capita;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(int business_id) {
        this.business_id = business_id;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
