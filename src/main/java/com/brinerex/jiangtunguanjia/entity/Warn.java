/*
 * Warn entity that xUtils stores in the local Warn table, and that JsonResponseParser can also
 * fill from a response. It ties a notice to a record, through its id, type, coordinates and image,
 * and to the notified user, through id, mobile and name.
 */
package com.brinerex.jiangtunguanjia.entity;

import com.brinerex.jiangtunguanjia.http.JsonResponseParser;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.http.annotation.HttpResponse;

@Table(name = "Warn")
@HttpResponse(parser = JsonResponseParser.class)
public class Warn extends BaseEntity implements Serializable {

    /**
     * id
     */
    @Column(name = "id", isId = true)
    public int id;
    /**
     * A string identifier kept separately from the int primary key.
     */
    @Column(name = "ids")
    public String ids;
    /**
     * 标题
     */
    @Column(name = "title")
    public String title;
    /**
     * 内容
     */
    @Column(name = "content")
    public String content;
    /**
     * 新增时间
     */
    @Column(name = "addtime")
    public String addtime;
    /**
     * A user identifier kept as text, separate from warning_user_ids below.
     */
    @Column(name = "user_ids")
    public String user_ids;
    /**
     * 发现记录id
     */
    @Column(name = "record_ids")
    public String record_ids;
    /**
     * 发现记录类型
     */
    @Column(name = "record_type")
    public String record_type;
    /**
     * 发现记录坐标
     */
    @Column(name = "record_lng")
    public double record_lng;
    /**
     * Latitude that pairs with record_lng above.
     */
    @Column(name = "record_lat")
    public double record_lat;
    /**
     * Image of the linked record, kept as text.
     */
    @Column(name = "record_image")
    public String record_image;
    /**
     * 被通知人id
     */
    @Column(name = "warning_user_ids")
    public String warning_user_ids;
    /**被通知人电话号码
     *
     */
    @Column(name = "warning_user_mobile")
    public String warning_user_mobile;
    /**
     * 被通知人姓名
     */
    @Column(name = "warning_user_name")
    public String warning_user_name;
    /**
     * 距离
     */
    @Column(name = "distance")
    public int distance;

    public float x;
    public float y;
}
