/*
 * Models a merchant category that can nest: a first-level BusinessType lists its second-level
 * categories in secondTypes using the same class, and each item carries its own expand flag.
 */
package com.teldaren.integralmall.entity;

import java.util.List;


/**
 * 商家分类（一级、二级）
 */
public class BusinessType {

    private int id;
    private String name;
    private String icon;
    /**
     * secondTypes is null until setSecondTypes is called, so readers must handle null as well as
     * an empty list; the list is kept by reference, not copied.
     */
    private List<BusinessType> secondTypes;
    /**
     * expand starts false and changes only through setExpand.
     */
    private boolean expand;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<BusinessType> getSecondTypes() {
        return secondTypes;
    }

    public void setSecondTypes(List<BusinessType> secondTypes) {
        this.secondTypes = secondTypes;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }
}
