/*
 * Uploads locally stored patrol data to the server in the background and then refreshes reference
 * lists from it. onHandleIntent runs on the IntentService worker thread and only when the network
 * is connected. It first uploads every pending record (status 0) through one of two
 * image-plus-data paths chosen by type. It then posts each finished patrol of the current user
 * with the server ids those records just received, fetches reserve, route and warning lists, and
 * broadcasts a refresh on the main thread. The local database from Util.getDbManager() is the
 * shared state: records must get their server ids before the patrol query re-reads them. Every
 * helper catches and discards its own errors, so one failed item does not stop the rest.
 */
package com.brinerex.jiangtunguanjia.http;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.brinerex.jiangtunguanjia.base.Constans;
import com.brinerex.jiangtunguanjia.base.ToastUtil;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.entity.ListAllWarn;
import com.brinerex.jiangtunguanjia.entity.ListReserve;
import com.brinerex.jiangtunguanjia.entity.ListRoute;
import com.brinerex.jiangtunguanjia.entity.Patrol;
import com.brinerex.jiangtunguanjia.entity.Question;
import com.brinerex.jiangtunguanjia.entity.Record;
import com.brinerex.jiangtunguanjia.entity.Reserve;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PatrolIntentService extends IntentService {
	public PatrolIntentService() {
		// The string names the worker thread that runs onHandleIntent.
		super("PatrolIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// When offline nothing is sent, and all pending rows keep status 0 for a later run.
			if (Util.isNetworkConnect()) {
				List<Record> records = Util.getDbManager()
						.selector(Record.class).where("status", "=", 0)
						.findAll();
				if (records != null && records.size() > 0) {
					for (Record record : records) {
						// Type "0" goes through the single-image path and "1" through the
						// multi-image path; a record with any other type is not sent here.
						if(record.type.equals("0")){
							postPicRecordImg(record);
						}else if(record.type.equals("1")){
							postRecordImg(record);
						}
						
					}
				}
				// Only patrols with status 0, a non-empty stoptime and the logged-in user's uid
				// are posted.
				List<Patrol> patrols = Util.getDbManager()
						.selector(Patrol.class).where("status", "=", 0)
						.and("stoptime", "!=", "")
						.and("uid", "=", Util.getConfigtValueByKey(Constans.UID))
						.findAll();
				if (patrols != null && patrols.size() > 0) {
					for (Patrol patrol : patrols) {
						JSONArray jsonArray = new JSONArray();
						// The records are re-read from the database so that server ids written by
						// the uploads above are visible.
						List<Record> recordss = Util.getDbManager()
								.selector(Record.class)
								.where("patrol_idss", "=", patrol.idss)
								.findAll();
						if (recordss != null && recordss.size() > 0) {
							for (final Record record : recordss) {
								// Records without a server id (for example a failed upload) are
								// left out of the id list.
								if (!Util.isNull(record.ids)) {
									jsonArray.put(record.ids);
								}
								// Each record overwrites the value, so the last record's reserve
								// wins unless postPatrolData later finds a reserve containing the
								// patrol point.
								patrol.reserve_ids = record.reserve_ids;
								Log.i("PatrolIntentService",
										"postPatrolData record.image : "
												+ record.image + "-\n");
							}

						}
						// For example, two uploaded records give the string ["12","15"].
						patrol.recordIdss = jsonArray.toString();
						postPatrolData(patrol, recordss);
					}
				}

				getReserve();
				
				getRoute();
				
				getWarnMessage();

				// The broadcast is posted to the main looper only after every upload and fetch
				// above has finished or failed.
				final Intent intentLink = new Intent("action.refresh");
				Handler mHandler = new Handler(getMainLooper());
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						sendBroadcast(intentLink);
					}
				});

			}
		} catch (Throwable ex) {
			// An exception that escapes the helpers ends the run, and its text is shown through
			// ToastUtil.
			ToastUtil.getInstance().shortShow(ex.toString());
		}
	}

	private void postPatrolData(Patrol patrol, List<Record> records) {
		try {
			// A patrol that already has a server id is skipped.
			if (Util.isNull(patrol.ids)) {
				GeoPoint geoPoint = new GeoPoint(patrol.lat, patrol.lng);
				JSONArray pathJsonArray = new JSONArray(patrol.path);

				// Path entries are [lng, lat] pairs, and the middle entry becomes the patrol
				// point: 5 points give index 2, and 4 points also give index 2. An empty path
				// keeps the stored lat and lng.
				if (pathJsonArray.length() > 0) {
					geoPoint = new GeoPoint(pathJsonArray.getJSONArray(
							pathJsonArray.length() / 2).getDouble(1),
							pathJsonArray.getJSONArray(pathJsonArray.length() /  2).getDouble(
									0));
				}

				patrol.lat = geoPoint.getLatitude();
				patrol.lng = geoPoint.getLongitude();

				LatLng latLngRecord = new LatLng(geoPoint.getLatitude(),
						geoPoint.getLongitude());
				List<Reserve> list = Util.getDbManager()
						.findAll(Reserve.class);
				if (list != null && list.size() > 0) {
					List<Reserve> reserveList = new ArrayList<Reserve>();
					for (Reserve reserve : list) {
						// Reserve shapes also store [lng, lat] pairs, so they are swapped into
						// LatLng(lat, lng).
						JSONArray jsonArray = new JSONArray(reserve.shape);
						List<LatLng> latLngs = new ArrayList<LatLng>();
						for (int i = 0; i < jsonArray.length(); i++) {
							LatLng latLng = new LatLng(jsonArray
									.getJSONArray(i).getDouble(1), jsonArray
									.getJSONArray(i).getDouble(0));
							latLngs.add(latLng);
						}

						// The false argument makes polygon edges non-geodesic.
						boolean isIn = PolyUtil.containsLocation(latLngRecord,
								latLngs, false);// 在多边形内返回true
						if (isIn) {
							reserveList.add(reserve);
						}
					}
					// Among the reserves whose shape contains the point, the one whose lat/lng is
					// closest wins. A tie keeps the earlier reserve because the comparison is
					// strict.
					if (reserveList.size() > 0) {
						Reserve reserveMin = reserveList.get(0);
						for (Reserve reserve : reserveList) {
							Log.i("PatrolIntentService","reserve:name:"+reserve.name+"  距离："+geoPoint.distanceTo(new GeoPoint(reserve.lat, reserve.lng)));
							if (geoPoint.distanceTo(new GeoPoint(reserve.lat,
									reserve.lng)) < geoPoint
									.distanceTo(new GeoPoint(
											reserveMin.lat, reserveMin.lng))) {
								reserveMin = reserve;
							}
						}

						patrol.reserve_ids = reserveMin.ids;

					}
				}

				Map<String, String> maps = new HashMap<String, String>();
				maps.put("desc", patrol.desc);
				maps.put("distance", String.valueOf(patrol.distance));
				maps.put("lat", String.valueOf(patrol.lat));
				maps.put("lng", String.valueOf(patrol.lng));
				maps.put("address", patrol.address);
				maps.put("name", patrol.name);
				maps.put("path", patrol.path);
				maps.put("recordIdss", patrol.recordIdss);
				maps.put("reserve_ids", patrol.reserve_ids);
				maps.put("route_ids", patrol.route_ids);
				maps.put("starttime",  patrol.starttime);
				maps.put("stoptime",  patrol.stoptime);
				MyRequestParams myRequestParams = new MyRequestParams(
						"patrol/finish", maps);
				String result = x.http().postSync(myRequestParams, String.class);
				// The response nests a JSON string at body.result, which is parsed again to read
				// the boolean result and patrol_ids.
				JSONObject jsonObject = new JSONObject(result);
				jsonObject = jsonObject.getJSONObject("body");
				jsonObject = new JSONObject(jsonObject.getString("result"));
				// Only a true result marks the patrol and its uploaded records (those with a server
				// id) as uploaded. Otherwise they stay at status 0 and are sent again on the next run.
				if (jsonObject.getBoolean("result")) {
					patrol.status = 1;
					patrol.ids = jsonObject.getString("patrol_ids");
					// 更新数据库
					Util.getDbManager().update(patrol, "ids", "status");
					if (records != null && records.size() > 0) {
						for (Record record : records) {
							if (!Util.isNull(record.ids)) {
								record.status = 1;
								Util.getDbManager().update(record, "status");
							}
						}
					}
				}
			}

		} catch (Throwable e) {

		}

	}

	private void postRecordImg(Record record) {
		// A record that already has a server id is not uploaded again.
		if (!Util.isNull(record.ids)) {
			return;
		}
		
		try {
			final List<File> files = new ArrayList<File>();
			// The main image is sent as avatarfile. Extra images come from the path field of each
			// recordimageInfos entry.
			final File file = new File(record.image);
			if (file.exists()) {
				final RequestParams requestParams = new RequestParams(
						Constans.BASE_URL + "record/upload");
				// The same four identity values are sent as query parameters in both upload paths.
				requestParams.addQueryStringParameter("user_ids",
						Util.getConfigtValueByKey(Constans.UID));
				requestParams.addQueryStringParameter("logintoken",
						Util.getConfigtValueByKey(Constans.LOGIN_TOKEN));
				requestParams.addQueryStringParameter("clientid",
						Util.getConfigtValueByKey(Constans.CLIENT_ID));
				requestParams.addQueryStringParameter("open_ids",
						Util.getConfigtValueByKey(Constans.OPEN_IDS));
				requestParams.setMultipart(true);
				requestParams.addBodyParameter("avatarfile", file,
						"coverphoto/jpeg");
				files.add(file);
				JSONArray jsonArray = new JSONArray(record.recordimageInfos);
				for (int i = 0; i < jsonArray.length(); i++) {
					final File file2 = new File(jsonArray.getJSONObject(i)
							.getString("path"));
					if (file2.exists()) {
						// Extra parts are named avatarfile0, avatarfile1 and so on by their
						// original index, so a missing file leaves a gap in the numbering.
						requestParams.addBodyParameter("avatarfile" + i, file2,
								"coverphoto/jpeg");
						files.add(file2);
					}
				}
				String result = x.http().postSync(requestParams, String.class);
				// The server returns one stored path per uploaded file. The first replaces image,
				// and the rest rebuild recordimageInfos with empty descriptions: for [a, b, c],
				// image is a and the infos are b and c.
				jsonArray = new JSONObject(result).getJSONArray("result");
				record.image = jsonArray.getString(0);
				JSONArray recordimageInfos = new JSONArray();
				for (int i = 1; i < jsonArray.length(); i++) {
					JSONObject jsonObjectItems = new JSONObject();
					jsonObjectItems.put("desc", "");
					jsonObjectItems.put("path", jsonArray.getString(i));
					recordimageInfos.put(jsonObjectItems);
				}
				record.recordimageInfos = recordimageInfos.toString();
				postRecordData(record, files);
			}else{
				// When the main image file is missing, the record data is still posted with its
				// local image values.
				postRecordData(record, files);
			}
		} catch (Throwable e) {
		}
		
	}

	private void postRecordData(Record record, List<File> files) {
		try {
			if (!Util.isNull(record.ids)) {
				return;
			}

			// An empty description is replaced with the default text before sending.
			if (Util.isNull(record.desc)) {
				record.desc = "无备注";
			}

			// Any negative atd is normalised to -999.
			if (record.atd < 0) {
				record.atd = -999;
			}

			Map<String, String> maps = new HashMap<String, String>();
			maps.put("atd", String.valueOf(record.atd));
			maps.put("address", record.address);
			maps.put("desc", record.desc);
			maps.put("lat", String.valueOf(record.lat));
			maps.put("lng", String.valueOf(record.lng));
			maps.put("eventaddress", record.eventaddress);
			maps.put("eventdistance", String.valueOf(record.eventdistance));
			maps.put("eventangle", String.valueOf(record.eventangle));
			maps.put("eventlat", String.valueOf(record.eventlat));
			maps.put("eventlng", String.valueOf(record.eventlng));
			maps.put("eventtime", record.eventtime);
			maps.put("image", record.image);
			maps.put("questionInfos", record.questionInfos);
			maps.put("questiontype_ids", record.questiontype_ids);
			maps.put("recordimageInfos", record.recordimageInfos);
			// This path always sends type "1", whatever the record holds.
			maps.put("type", "1");
			MyRequestParams myRequestParams = new MyRequestParams("record", maps);
			String result = x.http().postSync(myRequestParams, String.class);
			JSONObject messageObject = new JSONObject(result)
					.getJSONObject("body");
			JSONObject resultJsonObject = new JSONObject(
					messageObject.getString("result"));
			record.ids = resultJsonObject.getString("record_ids");
			// Only ids and image are persisted, so the record's status stays 0 until
			// postPatrolData marks it after its patrol is accepted.
			Util.getDbManager().update(record, "ids", "image");
			Log.i("PatrolIntentService", "修改record 成功" + record.toString() + "-\n");
			// Questions are linked by the record's local idss and are marked status 1 once the
			// record has a server id.
			List<Question> questions = Util.getDbManager()
					.selector(Question.class)
					.where("record_idss", "=", record.idss).findAll();
			if (questions != null && questions.size() > 0) {
				for (Question question : questions) {
					question.status = 1;
					Util.getDbManager().update(question, "status");
					Log.i("PatrolIntentService", "question 成功" + question.title
							+ "-\n");
				}
			}
		} catch (Throwable e) {

		}
	}
	
	private void postPicRecordImg(Record record) {
		
		try {
			// As in the multi-image path, records with a server id are skipped.
			if (!Util.isNull(record.ids)) {
				return;
			}
			final File file = new File(record.image);
			if (file.exists()) {
				final RequestParams requestParams = new RequestParams(
						Constans.BASE_URL + "record/upload");
				requestParams.addQueryStringParameter("user_ids",
						Util.getConfigtValueByKey(Constans.UID));
				requestParams.addQueryStringParameter("logintoken",
						Util.getConfigtValueByKey(Constans.LOGIN_TOKEN));
				requestParams.addQueryStringParameter("clientid",
						Util.getConfigtValueByKey(Constans.CLIENT_ID));
				requestParams.addQueryStringParameter("open_ids",
						Util.getConfigtValueByKey(Constans.OPEN_IDS));
				requestParams.setMultipart(true);
				requestParams.addBodyParameter("avatarfile", file,
						"coverphoto/jpeg");
				String result = x.http().postSync(requestParams, String.class);
				// Only the first returned path is used, and it replaces the local image path.
				String s = new JSONObject(result).getJSONArray("result").getString(0);
				record.image = s;
				Log.i("PatrolIntentService", "文件已上传"+record.image+"-\n");
				JSONArray recordimageInfos = new JSONArray();
				JSONObject jsonObjectItems = new JSONObject();
				// recordimageInfos is rebuilt as a single entry holding the uploaded path and the
				// record's description.
				jsonObjectItems.put("desc", record.desc);
				jsonObjectItems.put("path", s);
				recordimageInfos.put(jsonObjectItems);
				record.recordimageInfos = recordimageInfos.toString();
				postPicRecordData(record, file);
			}else{
				Log.i("PatrolIntentService", "111111111111111111111111111");
				// With no local file, the data is posted as-is and there is nothing to delete
				// afterwards.
				postPicRecordData(record, null);
			}
		} catch (Throwable e) {
		}
		
	}

	private void postPicRecordData(Record record, File file) {
		try {
			if (!Util.isNull(record.ids)) {
				return;
			}

			if (Util.isNull(record.desc)) {
				record.desc = "无备注";
			}

			if (record.atd < 0) {
				record.atd = -999;
			}

			Map<String, String> maps = new HashMap<String, String>();
			maps.put("atd", String.valueOf(record.atd));
			maps.put("address", record.address);
			maps.put("recordimageInfos", record.recordimageInfos);
			// The record's own type is sent here, which is "0" when reached from onHandleIntent.
			maps.put("type", record.type);
			maps.put("desc", record.desc);
			maps.put("lat", String.valueOf(record.lat));
			maps.put("lng", String.valueOf(record.lng));
			maps.put("eventaddress", record.eventaddress);
			maps.put("eventdistance", String.valueOf(record.eventdistance));
			maps.put("eventangle", String.valueOf(record.eventangle));
			maps.put("eventlat", String.valueOf(record.eventlat));
			maps.put("eventlng", String.valueOf(record.eventlng));
			maps.put("eventtime", record.eventtime);
			Log.i("PatrolIntentService", "参数 record.image: "+record.image+"-\n");
			maps.put("image", record.image);
			MyRequestParams myRequestParams = new MyRequestParams("record", maps);
			String result = x.http().postSync(myRequestParams, String.class);
			JSONObject messageObject = new JSONObject(result)
					.getJSONObject("body");
			JSONObject resultJsonObject = new JSONObject(
					messageObject.getString("result"));
			record.ids = resultJsonObject.getString("record_ids");
			// Saving ids and image before deleting the file matters: if the post fails, the local
			// file and the old database image path remain, so the next run uploads it again.
			Util.getDbManager().update(record, "ids", "image");
			Log.i("PatrolIntentService", "修改record 成功: " + record.image+"-\n");
			if(file != null){
				Log.i("PatrolIntentService", "文件删除"+file.getPath()+"-\n");
				// The local image is removed only after the record has been accepted and saved.
				file.delete();
			}
		} catch (Throwable e) {

		}
	}
	/**
	 * Requests the reserve list and has xUtils parse the reply into ListReserve; failures are
	 * ignored.
	 */
	private void getReserve() {
		try {
			MyRequestParams myRequestParams = new MyRequestParams(
					"reserve");
			x.http().postSync(myRequestParams, ListReserve.class);
		} catch (Throwable ex) {

		}
	}
	
	/**
	 * Requests the user's routes, parsed into ListRoute; failures are ignored.
	 */
	private void getRoute() {
		try {
			MyRequestParams myRequestParams = new MyRequestParams(
					"userroute");
			x.http().postSync(myRequestParams, ListRoute.class);
		} catch (Throwable ex) {

		}
	}
	
	/**
	 * Requests the warning messages, parsed into ListAllWarn; failures are ignored.
	 */
	private void getWarnMessage() {
		try {
			MyRequestParams myRequestParams = new MyRequestParams(
					"warningmessage");
			x.http().postSync(myRequestParams, ListAllWarn.class);
		} catch (Throwable ex) {

		}
	}
}
