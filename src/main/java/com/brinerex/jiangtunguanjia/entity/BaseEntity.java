/*
 * Serializable base type whose result field holds the raw response text that CustomCallback parses
 * as JSON.
 */
package com.brinerex.jiangtunguanjia.entity;

import java.io.Serializable;

public class BaseEntity implements Serializable {
    public String result;
}
