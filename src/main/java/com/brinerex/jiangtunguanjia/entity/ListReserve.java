/*
 * Response wrapper that JsonResponseParser fills. It holds a list of Reserve entries, and the list
 * starts empty rather than null.
 */
package com.brinerex.jiangtunguanjia.entity;

import com.brinerex.jiangtunguanjia.http.JsonResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class ListReserve extends BaseEntity {

    public List<Reserve> reserves = new ArrayList<>();
}
