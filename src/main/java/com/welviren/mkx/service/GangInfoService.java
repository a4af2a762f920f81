/*
 * Wraps the GangInfoDao singleton behind one lazily created shared instance, so callers read, save
 * and delete gang records without holding a Context. Each method passes its argument straight to
 * the DAO and returns the DAO's result unchanged.
 */
package com.welviren.mkx.service;

import android.content.Context;

import com.welviren.mkx.dao.GangInfoDao;
import com.welviren.mkx.model.GangInfo;
import com.welviren.mkx.model.MbmApplication;

import java.util.List;

public class GangInfoService {
	private static GangInfoService gangInfoService = null;
	/**
	 * Taken from the application object when the instance is built. MbmApplication.getInstance()
	 * must therefore already return an instance before the first getInstance call here.
	 */
	private Context context = MbmApplication.getInstance().getApplicationContext();
	private GangInfoDao gangInfoDao = GangInfoDao.getInstance(context);
	
	private GangInfoService() {
	}

	/**
	 * Builds the instance on the first call and returns that same object on every later call.
	 */
	public static GangInfoService getInstance() {
		if (gangInfoService == null) {
			gangInfoService = new GangInfoService();
		}
		return gangInfoService;
	}

	/**
	 * 功能描述：获取gang列表数据
	 */
	public List<GangInfo> getGangList() {
		return gangInfoDao.getGangList();
	}

	/**
	 * 根据gangID获取gang的信息
	 * 
	 * @param gangID
	 */
	public GangInfo getGangInfoById(int gangID) {
		return gangInfoDao.getGangInfoById(gangID);
	}
	/**
	 *根据多个gangID获取gang的信息
	 * 
	 * @param gangIDs
	 *            192,143,146...格式
	 */
	public List<GangInfo> getGangInfoListByIds(String gangIDs) {
		// gangIDs is passed as a single comma-separated string, for example "192,143,146", and is
		// not split here.
		return gangInfoDao.getGangInfoListByIds(gangIDs);
	}
	/**
	 * 功能描述：保存gang列表数据
	 * 
	 * @return boolean
	 */
	public boolean saveGangList(List<GangInfo> list) {
		return gangInfoDao.saveGangList(list);
	}

	/**
	 * 保存某个gang信息
	 * 
	 * @param gangInfo
	 *            gang的信息 boolean
	 */
	public boolean saveGangInfo(GangInfo gangInfo) {
		return gangInfoDao.saveGangInfo(gangInfo);
	}

	/**
	 * 根据群ID移除某个群的信息
	 * 
	 * @param gangID
	 * @return true移除成功，false移除失败
	 */
	public boolean delGangInfoByID(int gangID) {
		return gangInfoDao.delGangInfoByID(gangID);
	}

	/**
	 * 记录某个群的ID
	 * 
	 * @param gangID
	 *            群的ID
	 */
	public boolean saveGangID(int gangID) {
		return gangInfoDao.saveGangID(gangID);
	}
}
