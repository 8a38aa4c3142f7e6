/*
 * Holds one second-level category as an int id and a name, with no link back to its parent.
 */
package com.teldaren.integralmall.entity;

/**
 * 二级分类
 */
public class SecondLevelBean {

    private int id;
    private String name;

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
}
