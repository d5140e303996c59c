/*
 * Question entity that xUtils stores in the local Question table, and that JsonResponseParser can
 * also fill from a response. The int id is the primary key. Flags such as isrequired and isdelete
 * are kept as strings, and links to other rows are kept in the *_ids and *_idss text fields.
 */
package com.brinerex.jiangtunguanjia.entity;

import com.brinerex.jiangtunguanjia.http.JsonResponseParser;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.http.annotation.HttpResponse;

@Table(name = "Question")
@HttpResponse(parser = JsonResponseParser.class)
public class Question extends BaseEntity implements Serializable {

    @Column(name = "id", isId = true)
    public int id;
    @Column(name = "ids")
    public String ids;
    @Column(name = "content")
    public String content;
    @Column(name = "type")
    public String type;
    @Column(name = "title")
    public String title;
    @Column(name = "answerdesc")
    public String answerdesc;
    @Column(name = "isrequired")
    public String isrequired;
    @Column(name = "isdelete")
    public String isdelete;
    @Column(name = "reserve_ids")
    public String reserve_ids;
    @Column(name = "image")
    public String image;
    @Column(name = "desc")
    public String desc;
    @Column(name = "questiontype_ids")
    public String questiontype_ids;
    @Column(name = "record_idss")
    public String record_idss;
    @Column(name = "answer")
    public String answer;
    /**
     * A new instance starts at 0. It is a plain int column, so it is never null in the table.
     */
    @Column(name = "status")
    public int status=0;
}
