/*
 * Plain holder for a scareValue label with two lengths and an optional scareDp.
 */
package com.brinerex.jiangtunguanjia.entity;

public class Scare {

    public String scareValue;
    public int scareLength;
    public int length;
    public float scareDp;

    /**
     * Takes length second and scareLength third, which is the reverse of the field order. scareDp
     * stays at 0.
     */
    public Scare(String scareValue, int length, int scareLength) {
        this.scareValue = scareValue;
        this.scareLength = scareLength;
        this.length = length;
    }

    public Scare(String scareValue, int length, int scareLength, float scareDp) {
        this.scareValue = scareValue;
        this.scareLength = scareLength;
        this.length = length;
        this.scareDp = scareDp;
    }
}
