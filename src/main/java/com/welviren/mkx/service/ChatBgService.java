/*
 * Keeps one shared instance that forwards saving, reading and deleting the chat background for a
 * peer, keyed by that peer's user ID toUid, to the ChatBgDao singleton.
 */
package com.welviren.mkx.service;

import com.welviren.mkx.dao.ChatBgDao;
import com.welviren.mkx.model.ChatBgInfo;

/**
 *  Service层--根据业务需求，调用到对应的DAO基类
 */
public class ChatBgService {
    
    private ChatBgDao dao = ChatBgDao.getInstance();
    private static ChatBgService cacheService = null;
    
    private ChatBgService(){
    }
    
    /**
     * Builds the instance on the first call, stored in the field named cacheService, and returns
     * it afterwards.
     */
    public static ChatBgService getInstance(){
        if(cacheService == null){
            cacheService = new ChatBgService();
        }
        return cacheService;
    }

   /** 保存与某用户的聊天背景 */
    public void saveChatBg(int toUid, ChatBgInfo chatBgInfo) {
        dao.saveChatBg(toUid, chatBgInfo);
    }
    
    public ChatBgInfo getChatBg(int toUid) {
        return dao.getChatBg(toUid);
    }
    
    /** 删除与某用户的聊天背景 */
    public void deleteChatBg(int toUid) {
        dao.deleteChatBg(toUid);
    }
    
}
