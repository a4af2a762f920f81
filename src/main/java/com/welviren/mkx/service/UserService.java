/*
 * Passes every call unchanged to the single UserDao instance and returns its result, so storage
 * rules and failure handling are the DAO's.
 */
package com.welviren.mkx.service;

import com.welviren.mkx.dao.UserDao;
import com.welviren.mkx.model.BaseUserInfo;
import com.welviren.mkx.model.User;

import java.util.List;

/**
 *  Service层--根据业务需求，调用到对应的DAO基类
 */
public class UserService {

	private UserDao dao = UserDao.getInstance();
	private static UserService userService = null;

	private UserService() {
	}

	/**
	 * The instance is created on the first call and reused afterwards.
	 */
	public static UserService getInstance() {
		if (userService == null) {
			userService = new UserService();
		}
		return userService;
	}

	/** 保存登录用户 */
	public boolean saveLoginUser(User user, String jsonStr) {
		return dao.saveLoginUser(user, jsonStr);
	}

	/** 保存一个用户 */
	public boolean saveUser(User user) {
		return dao.saveUser(user);
	}

	/** 保存用户列表 */
	public boolean saveUserList(List<User> userList) {
		return dao.saveUserList(userList);
	}

	/** 保存用户基本信息列表 */
	public boolean saveBaseUserList(List<BaseUserInfo> userList) {
		return dao.saveBaseUserList(userList);
	}

	/** 根据用户ID获取本地用户, null when not stored */
	public User getUserByUserID(int userID) {
		return dao.getUserByUserID(userID);
	}

	/**
	 * 获取多个本地用户
	 * 
	 * @param userIDs
	 *            12,34,56...格式
	 */
	public List<User> getAllMessageUser(String userIDs) {
		// The comma-separated id string goes to the DAO untouched.
		return dao.getAllMessageUser(userIDs);
	}
}
