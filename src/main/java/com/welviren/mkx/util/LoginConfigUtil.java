/*
 * Caches the medal configuration. saveMedalConfigData writes the raw response to "medalConfigFile"
 * in the image cache folder and parses its "medals" field into a static list. When that list is
 * null, getAllMedalList lazily rebuilds it from the file. The id and sex lookups both read through
 * getAllMedalList. The two update methods change the status of matching medals in memory only, and
 * only when the list is already loaded.
 */
package com.welviren.mkx.util;

import android.annotation.SuppressLint;

import com.welviren.mkx.model.MedalInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 登陆接口配置数据工具类
 */
@SuppressLint("UseSparseArrays")
public class LoginConfigUtil {

	private static LoginConfigUtil configUtil;

	/**
	 * Builds the instance on the first call, with no locking; every instance shares the static
	 * medalInfos list anyway.
	 */
	public static LoginConfigUtil getInstance() {
		if (configUtil == null) {
			configUtil = new LoginConfigUtil();
		}
		return configUtil;
	}

	/**
	 * Shared by all instances; null means not loaded yet, which makes getAllMedalList try the
	 * cache file again.
	 */
	private static List<MedalInfo> medalInfos = null;

	/**
	 * 保存勋章配置数据，存为文件
	 * 
	 * @param resultStr
	 */
	public void saveMedalConfigData(String resultStr) {
		if (!StringUtil.isEmptyString(resultStr)) {
			// 保存
			FileUtil.createFileByData(FileUtil.getImageCachePath()
					.getAbsolutePath()
					+ File.separator + "medalConfigFile", StringUtil
					.getBytesUtf8(resultStr));

			// 转换成model保存
			String medString = JsonUtil.getString(resultStr, "medals");
			// changeMedalStrToList assigns medalInfos itself on success; if parsing fails or
			// yields null, it returns the previous list, so the old data stays.
			medalInfos = changeMedalStrToList(medString);
		}
	}

	/**
	 * Marks every medal with this id as status 2; nothing is written back to the cache file, and
	 * the call does nothing before the list is loaded.
	 */
	public void updateMedalState(int id) {
		if (medalInfos != null) {
			for (MedalInfo medalInfo : medalInfos) {
				if (medalInfo.getId() == id) {
					medalInfo.setStatus(2);
				}
			}
		}
	}

	/**
	 * Same as updateMedalState, but sets status 1.
	 */
	public void updateMedalCanGet(int id) {
		if (medalInfos != null) {
			for (MedalInfo medalInfo : medalInfos) {
				if (medalInfo.getId() == id) {
					medalInfo.setStatus(1);
				}
			}
		}
	}

	public List<MedalInfo> getAllMedalList() {
		if (medalInfos == null) {
			byte[] medalDb = FileUtil.getFileDataByPath(FileUtil
					.getImageCachePath().getAbsolutePath()
					+ File.separator + "medalConfigFile");
			if (medalDb != null) {
				String resultStr = StringUtil.newStringUtf8(medalDb);

				String medString = JsonUtil.getString(resultStr, "medals");
				// A blank "medals" field leaves the list null, so the next call reads the file
				// again.
				if (!StringUtil.isEmptyString(medString)) {
					medalInfos = changeMedalStrToList(medString);
				}
			}
		}
		return medalInfos;
	}

	/**
	 * 通过id查找勋章
	 * 
	 * @param id
	 * @return
	 */
	public MedalInfo getMedalInfoById(int id) {
		List<MedalInfo> infos = getAllMedalList();
		if (infos != null) {
			for (MedalInfo info : infos) {
				if (info.getId() == id) {
					return info;
				}
			}
		}
		return null;
	}

	/**
	 * 根据性别获取勋章列表
	 * 
	 * @param sex
	 * @return
	 */
	public List<MedalInfo> getMedalListBySex(int sex) {
		List<MedalInfo> result = new ArrayList<MedalInfo>();
		List<MedalInfo> infos = getAllMedalList();
		if (infos != null) {
			for (MedalInfo info : infos) {
				// Medals with sex 0 match any sex: for sex=1 the result holds the sex-1 and sex-0
				// medals. With nothing loaded, the result is an empty list, not null.
				if (info.getSex() == sex || info.getSex() == 0) {
					result.add(info);
				}
			}
		}
		return result;
	}

	/**
	 * 将勋章配置字段转换成model保存
	 * 
	 * @param medalListStr
	 */
	private List<MedalInfo> changeMedalStrToList(String medalListStr) {
		// Exceptions are printed and swallowed, and a null parse result leaves medalInfos
		// unchanged.
		try {
			List<MedalInfo> list = JsonUtil.json2List(medalListStr,
					MedalInfo.class);
			if (list != null) {
				medalInfos = list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return medalInfos;
	}

}
