/*
 * Patrol entity that xUtils stores as a row in the local Patrol table, and that JsonResponseParser
 * can also fill from a response. The int id is the table's primary key, while the string ids, idss
 * and recordIdss fields carry separate identifiers as text.
 */
package com.brinerex.jiangtunguanjia.entity;

import com.brinerex.jiangtunguanjia.http.JsonResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.http.annotation.HttpResponse;

@Table(name = "Patrol")
@HttpResponse(parser = JsonResponseParser.class)
public class Patrol extends BaseEntity {

    @Column(name = "id", isId = true)
    public int id;
    @Column(name = "ids")
    public String ids;
    @Column(name = "name")
    public String name;
    @Column(name = "desc")
    public String desc;
    @Column(name = "type")
    public String type;
    @Column(name = "status")
    public int status=0;
    @Column(name = "lng")
    public double lng;
    @Column(name = "lat")
    public double lat;
    @Column(name = "address")
    public String address;
    @Column(name = "path")
    public String path;
    @Column(name = "route_path")
    public String route_path;
    @Column(name = "starttime")
    public String starttime;
    @Column(name = "stoptime")
    public String stoptime="";
    @Column(name = "uid")
    public String uid;
    @Column(name = "idss")
    public String idss;
    @Column(name = "recordIdss")
    public String recordIdss;
    @Column(name = "route_ids")
    public String route_ids;
    @Column(name = "reserve_ids")
    public String reserve_ids;
    @Column(name = "distance")
    public int distance;

    public List<Record> records=new ArrayList<>();

    @Override
    public String toString()
    {
        // Fields are joined with dashes. Null strings print as "null", and an empty stoptime
        // leaves two dashes together: for example, stoptime "" and distance 0 end the text as
        // "...-<starttime>--0".
        return recordIdss+"-"+name+"-"+path+"-"+type+"-"+starttime+"-"+stoptime+"-"+distance;
    }
}
