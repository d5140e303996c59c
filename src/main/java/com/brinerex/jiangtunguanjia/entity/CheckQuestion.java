/*
 * Plain holder that pairs a title with a checked flag.
 */
package com.brinerex.jiangtunguanjia.entity;

public class CheckQuestion {

    public String title;
    public boolean isCheck;
}
