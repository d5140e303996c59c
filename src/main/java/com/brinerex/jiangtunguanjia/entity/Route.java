/*
 * One route, stored as a row of the local Route table and read from server replies by
 * JsonResponseParser. id is the table key, and path is kept as a single text column, so callers
 * parse its points themselves.
 */
package com.brinerex.jiangtunguanjia.entity;

import com.brinerex.jiangtunguanjia.http.JsonResponseParser;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.http.annotation.HttpResponse;

@Table(name = "Route")
@HttpResponse(parser = JsonResponseParser.class)
public class Route extends BaseEntity implements Serializable {
    @Column(name = "id", isId = true)
    public int id;
    @Column(name = "route_ids")
    public String route_ids;
    //名称
    @Column(name = "name")
    public String name;
    //路线 [[lng, lat], ...]
    @Column(name = "path")
    public String path;
    //纬度
    @Column(name = "lat")
    public double lat;
    //经度
    @Column(name = "lng")
    public double lng;
    //距离 米
    @Column(name = "distance")
    public int distance;
}
