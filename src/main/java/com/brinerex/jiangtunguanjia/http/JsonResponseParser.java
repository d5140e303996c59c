/*
 * Turns server response strings into entity list objects and, as it parses, replaces the matching
 * cached rows in the local database. parse chooses a branch by the requested result class. Most
 * branches read an envelope whose body.result field is itself JSON text, which stringToArray
 * decodes. Each branch first clears or drops the tables it refills, then maps each element with
 * Gson, saves it and adds it to the returned list, keeping the raw string in result. Any exception
 * gives an otherwise empty instance of the requested class holding only the raw string.
 */
package com.brinerex.jiangtunguanjia.http;

import android.util.Log;

import com.google.gson.Gson;
import com.brinerex.jiangtunguanjia.base.TCommmUtil;
import com.brinerex.jiangtunguanjia.base.TimeHelper;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.entity.BaseEntity;
import com.brinerex.jiangtunguanjia.entity.ListAllWarn;
import com.brinerex.jiangtunguanjia.entity.ListPatrol;
import com.brinerex.jiangtunguanjia.entity.ListReserve;
import com.brinerex.jiangtunguanjia.entity.ListRoute;
import com.brinerex.jiangtunguanjia.entity.ListWarn;
import com.brinerex.jiangtunguanjia.entity.Patrol;
import com.brinerex.jiangtunguanjia.entity.Question;
import com.brinerex.jiangtunguanjia.entity.QuestionType;
import com.brinerex.jiangtunguanjia.entity.Record;
import com.brinerex.jiangtunguanjia.entity.Reserve;
import com.brinerex.jiangtunguanjia.entity.Route;
import com.brinerex.jiangtunguanjia.entity.Warn;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

/**
 * 把返回的字符串 解析成需要格式的Bean
 */
public class JsonResponseParser implements ResponseParser {

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Exception {
        // rs stays null when resultClass matches none of the five branches, so such a call returns
        // null.
        BaseEntity rs = null;
        Gson gson = new Gson();

        try {
            if (resultClass.equals(ListRoute.class)) {
                // The drop comes before stringToArray, so a response that cannot be parsed still
                // leaves the route table empty.
                Util.getDbManager().dropTable(Route.class);// 删除所有
                JSONArray array = stringToArray(result);
                ListRoute list = new ListRoute();
                for (int i = 0; i < array.length(); i++) {
                    Route route = gson.fromJson(array.getJSONObject(i).toString(),
                            Route.class);
                    list.routes.add(route);
                    Util.getDbManager().save(route);
                }
                // result keeps the unparsed response text so callers can read it alongside the
                // mapped routes.
                list.result = result;
                rs = list;
            } else if (resultClass.equals(ListReserve.class)) {
                JSONArray array = stringToArray(result);
                // All three tables are dropped before the first reserve is read, and every
                // question type and question below is saved again under its enclosing reserve.
                Util.getDbManager().dropTable(Reserve.class);
                Util.getDbManager().dropTable(QuestionType.class);
                Util.getDbManager().dropTable(Question.class);
                List<Reserve> reserves = new ArrayList<Reserve>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);

                    // Each element has the shape {reserve, reserveQuestionList:[{questiontype,
                    // questionList:[...]}]}, walked here in three nested loops.
                    Reserve reserve = gson.fromJson(obj.getJSONObject("reserve").toString(),
                            Reserve.class);
                    Log.i("ListReserve", "------------------------------------");
                    Log.i("ListReserve", "保护区 " + reserve.name + "\n");
                    Util.getDbManager().save(reserve);

                    JSONArray questionArray = obj.getJSONArray("reserveQuestionList");
                    for (int j = 0; j < questionArray.length(); j++) {
                        JSONObject questionObj = questionArray.getJSONObject(j);
                        // 问题类型
                        QuestionType qt = gson.fromJson(
                                questionObj.getJSONObject("questiontype").toString(),
                                QuestionType.class);
                        // reserve_ids is copied from the enclosing reserve before saving so each
                        // stored type can be looked up by reserve; questions get the same link
                        // below.
                        qt.reserve_ids = reserve.ids;
                        Util.getDbManager().save(qt);
                        Log.i("ListReserve", "问题类型 " + qt.name
                                + " reserve_ids:" + qt.reserve_ids + "\n");

                        // 问题列表
                        JSONArray questions = questionObj.getJSONArray("questionList");
                        for (int k = 0; k < questions.length(); k++) {
                            Question q = gson.fromJson(questions.getJSONObject(k).toString(),
                                    Question.class);
                            q.reserve_ids = reserve.ids;
                            Util.getDbManager().save(q);
                            Log.i("ListReserve", "问题 " + q.title + " content:" + q.content);
                        }
                    }
                    reserves.add(reserve);
                }
                ListReserve list = new ListReserve();
                list.reserves = reserves;
                list.result = result;
                rs = list;
            } else if (resultClass.equals(ListPatrol.class)) {
                JSONArray array = stringToArray(result);
                ListPatrol list = new ListPatrol();
                // Only rows with status 1 are deleted, and this branch stamps status 1 on every
                // patrol, record and question-bearing record it saves, so rows with any other
                // status are kept.
                Util.getDbManager().delete(Patrol.class, WhereBuilder.b("status", "=", 1));
                Util.getDbManager().delete(Record.class, WhereBuilder.b("status", "=", 1));
                Util.getDbManager().delete(Question.class, WhereBuilder.b("status", "=", 1));
                for (int i = 0; i < array.length(); i++) {
                    // 巡护
                    Patrol patrol = gson.fromJson(array.getJSONObject(i).getJSONObject("patrol")
                            .toString(), Patrol.class);

                    // idss mirrors ids and is the key that records point at through patrol_idss.
                    patrol.idss = patrol.ids;
                    patrol.status = 1;

                    // 拼接desc
                    String time = TimeHelper.getInstance().getTime(patrol.starttime, patrol.stoptime);
                    // These counters feed the desc summary: records of type "0" count as photos,
                    // all other types count as records.
                    int picRecordNum = 0;
                    int recordNum = 0;

                    JSONArray records = array.getJSONObject(i).getJSONArray("recordDetailList");
                    // 记录
                    for (int j = 0; j < records.length(); j++) {
                        Record record = gson.fromJson(records.getJSONObject(j).getJSONObject("record")
                                .toString(), Record.class);
                        record.patrol_idss = patrol.idss;
                        record.idss = record.ids;
                        record.status = 1;
                        if (record.type.equals("0")) {
                            picRecordNum++;
                            // A photo record without its own image takes image and desc from the
                            // first recordimageList entry; an empty list throws and sends the
                            // whole parse to the catch.
                            if (Util.isNull(record.image)) {
                                record.image = records.getJSONObject(j).getJSONArray("recordimageList").getJSONObject(0).getString("image");
                                record.desc = records.getJSONObject(j).getJSONArray("recordimageList").getJSONObject(0).getString("desc");
                            }
                        } else {
                            recordNum++;
                            // When questiontype is present, desc becomes its name, and its
                            // questions are linked via record_idss, attached and saved.
                            if (!records.getJSONObject(j).isNull("questiontype")) {
                                record.desc = records.getJSONObject(j).getJSONObject("questiontype").getString("name");
                                JSONArray questions = records.getJSONObject(j).getJSONArray("questionList");
                                for (int k = 0; k < questions.length(); k++) {
                                    Question question = gson.fromJson(questions.getJSONObject(k).toString(),
                                            Question.class);
                                    question.record_idss = record.idss;
                                    record.questions.add(question);
                                    Util.getDbManager().save(question);
                                }
                            }
                            // With no questions (no type, or an empty questionList), desc is
                            // overwritten with the plain-event label even if a type name was set.
                            if (record.questions.size() <= 0) {
                                record.desc = "普通事件";
                            }
                        }
                        patrol.records.add(record);
                        Util.getDbManager().save(record);
                    }

                    // Example: 2 records of type "0" and 3 others give a desc ending "，3记录，2照片",
                    // after the formatted distance and time span.
                    patrol.desc = TCommmUtil.getDistance(patrol.distance) + "，" + time + "，"
                            + recordNum + "记录，" + picRecordNum + "照片";

                    // 路线
                    if (!array.getJSONObject(i).isNull("route")) {
                        patrol.route_path = array.getJSONObject(i).getJSONObject("route").getString("path");
                    }

                    list.patrols.add(patrol);
                    Util.getDbManager().save(patrol);
                }
                list.result = result;
                rs = list;
            } else if (resultClass.equals(ListWarn.class)) {
                // ListWarn and ListAllWarn both drop and refill the same Warn table, so each call
                // replaces the rows the other saved.
                Util.getDbManager().dropTable(Warn.class);
                // 此接口的result是带list字段的对象
                JSONObject o = new JSONObject(result).getJSONObject("body");
                // Unlike stringToArray, body.result here decodes to an object, and its list field
                // holds the array.
                JSONArray array = new JSONObject(o.getString("result")).getJSONArray("list");
                ListWarn list = new ListWarn();
                // The current position is read once before the loop, and each warn's distance is
                // measured from it with osmdroid distanceTo, in meters.
                GeoPoint curLocation = new GeoPoint(Util.getConstansLat(), Util.getConstansLng());
                for (int i = 0; i < array.length(); i++) {
                    Warn warn = gson.fromJson(array.getJSONObject(i).toString(), Warn.class);

                    // 当前位置与此记录的距离
                    GeoPoint geoPoint = new GeoPoint(warn.record_lat, warn.record_lng);
                    warn.distance = geoPoint.distanceTo(curLocation);

                    Util.getDbManager().save(warn);

                    list.warns.add(warn);
                }
                list.result = result;
                rs = list;
            } else if (resultClass.equals(ListAllWarn.class)) {
                Util.getDbManager().dropTable(Warn.class);
                // Same steps as the ListWarn branch, except that body.result is the array itself.
                JSONArray array = stringToArray(result);
                ListAllWarn list = new ListAllWarn();
                GeoPoint curLocation = new GeoPoint(Util.getConstansLat(), Util.getConstansLng());
                for (int i = 0; i < array.length(); i++) {
                    Warn warn = gson.fromJson(array.getJSONObject(i).toString(), Warn.class);

                    // 当前位置与此记录的距离
                    GeoPoint geoPoint = new GeoPoint(warn.record_lat, warn.record_lng);
                    warn.distance = geoPoint.distanceTo(curLocation);

                    Util.getDbManager().save(warn);

                    list.warns.add(warn);
                }
                list.result = result;
                rs = list;
            }
        } catch (Exception e) {
            // Any exception, from JSON shape or from the database, lands here; rows saved before
            // it stay in the database.
            Log.e("exx", e.toString());
            // The requested class must have an accessible no-arg constructor, or newInstance
            // throws out of parse.
            rs = (BaseEntity) resultClass.newInstance();
            rs.result = result;
        }

        return rs;
    }

    /** 不对response做校验 */
    @Override
    public void checkResponse(UriRequest request) throws Throwable {
    }

    /**
     * Example: {"body":{"result":"[{...}]"}} holds the array as a string, so the text of result is
     * parsed a second time.
     */
    private JSONArray stringToArray(String result) throws JSONException {
        JSONObject o = new JSONObject(result);
        o = o.getJSONObject("body");
        return new JSONArray(o.getString("result"));
    }

}
