/*
 * Keeps one lazily created shared instance that forwards every JSON cache call (save, list read,
 * single read and delete) straight to the CacheDao singleton. Each call is keyed by a JSON ID,
 * such as the two constants below.
 */
package com.welviren.mkx.service;

import com.welviren.mkx.dao.CacheDao;

import java.util.List;

/**
 *  Service层--根据业务需求，调用到对应的DAO基类
 */
public class CacheService {
    
    /**
     * Fetched once, when the single instance is built, so every call on this service reaches the
     * same CacheDao.
     */
    private CacheDao dao = CacheDao.getInstance();
    private static CacheService cacheService = null;
    
    /**需要预缓存的Json类型，以便区分保存使用*/
    public static final String JSON_ID_PRE_EMOJI = "emoji";                    // 预缓存表情的json
    public static final String JSON_ID_CHAT_BG = "chatBg";                    // 聊天背景的json
    
    private CacheService(){
    }
    
    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static CacheService getInstance(){
        if(cacheService == null){
            cacheService = new CacheService();
        }
        return cacheService;
    }

   /** 保存Json数据，根据Type */
    public void saveJson(String jsonID, String json) {
        dao.saveJson(jsonID, json);
    }
    
    /** 获得某个Type的多条数据 */
    public List<?> getCacheLst(String jsonID, Class<?> clazz) {
        // clazz is passed through unchanged; this method fixes no element type for the returned
        // list.
        return dao.getCacheLst(jsonID, clazz);
    }
    /** 获得某个Type的单条数据 */
    public Object getCacheObj(String jsonID, Class<?> clazz) {
        return dao.getCacheObj(jsonID, clazz);
    }
    
    /** 删除某个Type的数据 */
    public void deleteJson(String jsonID) {
        dao.deleteJson(jsonID);
    }
    
}
