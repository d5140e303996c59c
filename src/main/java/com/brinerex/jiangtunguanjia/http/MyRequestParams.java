/*
 * Builds xUtils request parameters for the server. The path is appended to the base URL. A JSON
 * envelope is sent as "params": head holds the API path, app version and a millisecond timestamp,
 * and body holds the caller's map. An 8-character mac header is derived from that envelope text,
 * and device, location and login fields come from stored config.
 */
package com.brinerex.jiangtunguanjia.http;

import android.os.Build;

import com.brinerex.jiangtunguanjia.base.Constans;
import com.brinerex.jiangtunguanjia.base.TCommmUtil;
import com.brinerex.jiangtunguanjia.base.Util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class MyRequestParams extends RequestParams {

	public MyRequestParams() {
	}

	/**
	 * Delegates with an empty map, so the body is {}; retry count and timeout are set again after
	 * the delegate has already set them.
	 */
	public MyRequestParams(String url) {
		this(url, new HashMap<String, String>());
		this.setMaxRetryCount(3);
		this.setReadTimeout(60000);
	}

	public MyRequestParams(String url, Map<String, String> paramMaps) {
		super(Constans.BASE_URL + url);
		this.setMaxRetryCount(3);
		this.setReadTimeout(60000);// 超时60秒

		try {
			JSONObject jObject = new JSONObject();
			JSONObject head = new JSONObject();
			// The head path repeats the relative url; for example, "patrol/list" becomes
			// "/dolphin/v1/patrol/list".
			head.put("url", "/dolphin/v1/" + url);
			head.put("version", TCommmUtil.getVersionName());
			// 时间戳 需要
			head.put("time", new Date().getTime());
			jObject.put("head", head);

			// body Information
			JSONObject body = new JSONObject();
			// Values go in as strings, and the map's iteration order fixes the body text that both
			// the mac and params use.
			for (Map.Entry<String, String> entry : paramMaps.entrySet()) {
				body.put(entry.getKey(), entry.getValue());
			}
			jObject.put("body", body);

			// 生成mac
			String mac = TCommmUtil.MD5(jObject.toString() + "MAC_SALT_PLACEHOLDER").substring(0, 8);
			// The mac is the first 8 characters of the MD5 of the envelope text plus a fixed
			// suffix; params is built from the same text, so changing jObject after this point
			// would break that match.
			this.addHeader("mac", mac);
			// 加入参数
			this.addBodyParameter("params", jObject.toString());

			// system
			this.addBodyParameter("app_version", TCommmUtil.getVersionName());
			this.addBodyParameter("systemversion",
					String.valueOf(android.os.Build.VERSION.RELEASE));
			this.addBodyParameter("open_ids", TCommmUtil.getOpenIds());
			this.addBodyParameter("ostype", "android");
			this.addBodyParameter("devicetype", "android");
			this.addBodyParameter("mobile",
					Util.getConfigtValueByKey(Constans.UMOBILE));
			this.addBodyParameter("clientid",
					Util.getConfigtValueByKey(Constans.CLIENT_ID));
			this.addBodyParameter("address",
					Util.getConfigtValueByKey(Constans.ADDRES));
			// Latitude and longitude come from the same stored position that JsonResponseParser
			// uses for warn distances.
			this.addBodyParameter("lat", String.valueOf(Util.getConstansLat()));
			this.addBodyParameter("lng", String.valueOf(Util.getConstansLng()));
			this.addBodyParameter("location",
					Util.getConfigtValueByKey(Constans.LOCATION));
			this.addBodyParameter("user_ids",
					Util.getConfigtValueByKey(Constans.UID));
			// 登录成功获得
			this.addBodyParameter("logintoken",
					Util.getConfigtValueByKey(Constans.LOGIN_TOKEN));
		} catch (Exception e) {
		}
	}
}
