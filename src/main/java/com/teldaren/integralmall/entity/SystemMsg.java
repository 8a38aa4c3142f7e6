/*
 * Holds one system message: an int mid, a title, the content and the creation time.
 */
package com.teldaren.integralmall.entity;

/**
 * 系统消息
 */
public class SystemMsg {

    private int mid;
    private String title;
    private String content;
    /**
     * crtime is plain text; no date parsing happens here.
     */
    private String crtime;

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCrtime() {
        return crtime;
    }

    public void setCrtime(String crtime) {
        this.crtime = crtime;
    }
}
