/*
 * Reads the provinces and their cities from a JSON asset on first use and keeps them in a static
 * map for the rest of the process. getProcLst and getCitys both get the map from the synchronized
 * lazy loader, so whichever runs first triggers the parse. Later calls only read the cached map.
 */
package com.welviren.mkx.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welviren.mkx.model.Citys;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.Province;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 省份和城市: read once from assets/citys.json, an array of {"id", "name", "citys": [{"cityname",
 * "latitude", "longitude"}]}.
 */
public class CitysUtils {

	private static final String CITYS_FILE = "citys.json";
	/**
	 * Set once by getProvinces and never reset; a LinkedHashMap, so provinces keep the order of
	 * the file.
	 */
	private static Map<Province, List<Citys>> provinces;

	private static synchronized Map<Province, List<Citys>> getProvinces() {
		if (provinces == null) {
			provinces = new LinkedHashMap<Province, List<Citys>>();
			JSONArray array = JSON.parseArray(readCitysFile());
			// Checking array != null makes the loop add nothing when the text gives no array.
			for (int i = 0; array != null && i < array.size(); i++) {
				JSONObject item = array.getJSONObject(i);
				Province province = new Province();
				province.id = item.getIntValue("id");
				province.name = item.getString("name");
				// The nested "citys" value is parsed straight into Citys objects.
				provinces.put(province, JSON.parseArray(item.getString("citys"), Citys.class));
			}
		}
		return provinces;
	}

	private static String readCitysFile() {
		InputStream in = null;
		try {
			in = MbmApplication.getInstance().getAssets().open(CITYS_FILE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return StringUtil.newStringUtf8(out.toByteArray());
		} catch (IOException e) {
			LogUtil.log(LogUtil.LOG_ENUM.ERROR, "读取城市数据失败");
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					LogUtil.log(LogUtil.LOG_ENUM.ERROR, "关闭城市数据失败");
				}
			}
		}
	}

	/**
	 * 省份列表; the first entry is "不限" (no province) with id -1.
	 */
	public static List<Province> getProcLst() {
		List<Province> list = new ArrayList<Province>();
		Province all = new Province();
		all.id = -1;
		all.name = "不限";
		list.add(all);
		// The provinces follow the "不限" entry in file order.
		list.addAll(getProvinces().keySet());
		return list;
	}

	/**
	 * The cities of the province, in a new list that the caller may change; empty for an unknown
	 * id.
	 */
	public static List<Citys> getCitys(int provinceId) {
		for (Map.Entry<Province, List<Citys>> entry : getProvinces().entrySet()) {
			if (entry.getKey().id == provinceId) {
				// A copy, so a caller changing the list cannot change the cached one.
				return new ArrayList<Citys>(entry.getValue());
			}
		}
		// Also returned for -1, because the "不限" entry is never put in the map.
		return new ArrayList<Citys>();
	}
}
