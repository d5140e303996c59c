/*
 * Question type entity that xUtils stores in the local QuestionType table, and that
 * JsonResponseParser can also fill from a response. Its warning settings are kept as strings.
 */
package com.brinerex.jiangtunguanjia.entity;

import com.brinerex.jiangtunguanjia.http.JsonResponseParser;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.http.annotation.HttpResponse;

@Table(name = "QuestionType")
@HttpResponse(parser = JsonResponseParser.class)
public class QuestionType extends BaseEntity implements Serializable {

    @Column(name = "id", isId = true)
    public int id;
    @Column(name = "ids")
    public String ids;
    @Column(name = "name")
    public String name;
    @Column(name = "isdelete")
    public String isdelete;
    @Column(name = "reserve_ids")
    public String reserve_ids;
    @Column(name = "warningdistance")
    public String warningdistance;
    @Column(name = "image")
    public String image;
    @Column(name = "iswarning")
    public String iswarning;
    
    public boolean isCheck;
}
