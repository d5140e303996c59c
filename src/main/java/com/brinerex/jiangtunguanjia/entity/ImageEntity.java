/*
 * Serializable holder for an image, a title, an avatar, text content and a latitude/longitude
 * pair.
 */
package com.brinerex.jiangtunguanjia.entity;

import java.io.Serializable;

public class ImageEntity implements Serializable {

    public String image;
    public String title;
    public String avatar;
    public String content;
    public double lat;
    public double lng;
}
