/*
 * Entity holding a name/value pair and a check flag. The two-argument constructor runs the empty
 * constructor first.
 */
package com.brinerex.jiangtunguanjia.entity;

public class Item extends BaseEntity {

    public Item() {

    }

    public Item(String name, String value) {
        this();
        this.name = name;
        this.value = value;
    }

    public String name;
    public String value;
    public boolean check;
}
