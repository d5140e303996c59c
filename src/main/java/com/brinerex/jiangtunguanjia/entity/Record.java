/*
 * Record entity that xUtils stores in the local Record table, and that JsonResponseParser can also
 * fill from a response. It holds an event position, time, distance and angle, as well as a
 * separate lat/lng and address.
 */
package com.brinerex.jiangtunguanjia.entity;

import com.brinerex.jiangtunguanjia.http.JsonResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.http.annotation.HttpResponse;

@Table(name = "Record")
@HttpResponse(parser = JsonResponseParser.class)
public class Record extends BaseEntity {

    @Column(name = "id", isId = true)
    public int id;
    @Column(name = "ids")
    public String ids;
    @Column(name = "desc")
    public String desc="发现江豚";
    /**
     * Starts as an empty string, so it prints as nothing in toString until a type is set.
     */
    @Column(name = "type")
    public String type="";
    @Column(name = "reserve_ids")
    public String reserve_ids;
    @Column(name = "idss")
    public String idss;
    @Column(name = "patrol_idss")
    public String patrol_idss;
    @Column(name = "eventlat")
    public double eventlat;
    @Column(name = "eventlng")
    public double eventlng;
    @Column(name = "eventtime")
    public String eventtime;
    @Column(name = "eventdistance")
    public int eventdistance;
    @Column(name = "eventangle")
    public float eventangle;
    @Column(name = "eventaddress")
    public String eventaddress;
    @Column(name = "path")
    public String path;
    @Column(name = "route_path")
    public String route_path;
    @Column(name = "lat")
    public double lat;
    @Column(name = "lng")
    public double lng;
    @Column(name = "atd")
    public double atd;
    @Column(name = "address")
    public String address;
    @Column(name = "image")
    public String image;
    @Column(name = "questiontype_ids")
    public String questiontype_ids;
    @Column(name = "recordimageInfos")
    public String recordimageInfos;
    @Column(name = "questionInfos")
    public String questionInfos;
    /**
     * A new instance starts at 0.
     */
    @Column(name = "status")
    public int status=0;

    public float x;
    public float y;
    public List<Question> questions = new ArrayList<>();
    @Override
    public String toString()
    {
        // Fields are joined with dashes, and null strings appear as "null". For example, a new
        // record with only ids "a" set prints "a-null-null--null-" followed by the default desc.
        return ids+"-"+image+"-"+questionInfos+"-"+type+"-"+recordimageInfos+"-"+desc;
    }
}
