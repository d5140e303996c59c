/*
 * Reserve entity that xUtils stores in the local Reserve table, and that JsonResponseParser can
 * also fill from a response. It holds a name, description, coordinates, address and a shape kept
 * as text.
 */
package com.brinerex.jiangtunguanjia.entity;

import com.brinerex.jiangtunguanjia.http.JsonResponseParser;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.http.annotation.HttpResponse;

@Table(name = "Reserve")
@HttpResponse(parser = JsonResponseParser.class)
public class Reserve extends BaseEntity implements Serializable {
    @Column(name = "id", isId = true)
    public int id;
    //ids
    @Column(name = "ids")
    public String ids;
    //名称
    @Column(name = "name")
    public String name;
    //描述
    @Column(name = "desc")
    public String desc;
    /**
     * The deletion flag is stored as a string, not a boolean, so any check must compare text
     * values.
     */
    @Column(name = "isdelete")
    public String isdelete;
    //经度
    @Column(name = "lng")
    public double lng;
    //纬度
    @Column(name = "lat")
    public double lat;
    //地址
    @Column(name = "address")
    public String address;
    //形状
    @Column(name = "shape")
    public String shape;

}
