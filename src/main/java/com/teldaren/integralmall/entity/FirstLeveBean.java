/*
 * Holds one first-level category with an int id, an icon string and a name; unlike BusinessType it
 * has no list of child categories.
 */
package com.teldaren.integralmall.entity;

/**
 * 一级分类
 */
public class FirstLeveBean {

    private int id;
    private String icon;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
