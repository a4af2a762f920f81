/*
 * Defines the numeric result codes found in server responses, maps some of them to user-facing
 * Chinese messages, and wraps fastjson parsing in helpers that do not throw on bad input. Each
 * parsing helper first rejects an empty string or a null class or key, then parses inside a try.
 * On a parse failure it logs through LogUtil at ERROR level and returns a default: null for
 * objects, strings and lists, and 0 for numbers. getCode builds on getObject to read a response's
 * "code" field so that callers can compare it with these constants.
 */
package com.welviren.mkx.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * json处理工具类
 */
public class JsonUtil {
    /**
     * Values are sparse and not declared in numeric order, so add a new code by checking existing
     * values rather than by position.
     */
    public static final int SUCCESS = 0; // 成功
    public static final int FAILED = 1; // 失败
    public static final int ERROR_DB = 2; // DB错误
    public static final int ERROR_INPUT = 3; // 输入参数错误
    public static final int ERROR_TIMEOUT = 4; // 会话超时
    public static final int ERROR_OPERATION = 6; // 操作错误
    public static final int ERROR_NOT_FOUND = 13; // NOT FOUND
    public static final int ERROR_CREDITPOINT_SHORTAGE = 14; // 积分不足
    public static final int ERROR_IS_NOT_VIP = 16; // 不是VIP
    public static final int ERROR_NO_MEMBERS_CEILING = 20; // 没有上限的权限
    public static final int ERROR_MEMBERS_CEILING = 21; // 达到上限
    public static final int ERROR_READY_TICKET = 23; // 已经拥有对该话题的票
    public static final int ERROR_TICKET = 24; // 没有票
    public static final int ERROR_NOT_TICEKT = 25; // 没有可用票
    public static final int ERROR_WEIBO_AUTHPRIZE = 28; // 微博授权失败
    public static final int ERROR_EMEIL_USED = 10; // 邮箱已被使用
    public static final int ERROR_PWD = 12;
    public static final int ERROR_NO_USER = 11; // 用户不存在
    public static final int ERROR_ACCOUNT_ABNORMAL = 19; // 账号被封停
    public static final int ERROR_MUST_EMAIL_LOGIN = 46;//必须用邮箱登录
    public static final int ERROR_DEVICE_DISABLED = 57; // 设备被禁用
    public static final int ERROR_CAN_NOT_REPLY = 53;//不能回复自己
    public static final int ERROR_HAVE_NO_GANG_CARD = 74;//无卡片权限
    public static final int ERROR_HAVE_ENOUGH_GROUPER = 77;//已到达帮派上限
    public static final int ERROR_NO_FRIEND = 100;//被拉黑

    public static final int ERROR_AUTHCODE_ERROR = 98;//验证码错误
    public static final int ERROR_AUTHCODE_VALIDATE = 97;//验证码失效

    public static final int ERROR_PHONE_ALREADY_REGISTER = 96;//手机已被注册
    public static final int ACCOUT_IS_EXIST = 103;  //账号已存在

    public static final int ERROR_LIVE_NOT_EXIST = 101;  //创建的活动不存在
    public static final int ACCOUT_NOT_EXIST = 104;  //账号不存在
    public static final int ERROR_NO_PERMISS_CREATE = 102;  // 您暂时没有权限创建(公告，活动)
    public static final int PHONE_IS_EXIST = 105;  //该手机号已被使用
    public static final int NO_BIND_PHONE = 106;  //该账号没有绑定手机号


    // 帮派相关错误码
    public static final int ERROR_HAVE_NOT_GANG_CARD = 42;//卡牌不足
    public static final int ERROR_NOT_IN_GANG = 64;//未在此帮派
    public static final int ERROR_TIME_YET_TO_COME = 61;//报名时间未到
    public static final int ERROR_HAVE_CREATE_GANG = 63;//已经创建帮派
    public static final int ERROR_HAVE_JOININ_OTHER_GANG = 65;
    public static final int ERROR_GANG_NOT_EXIST = 72;
    public static final int ERROR_IN_BLACK = 80;//在帮派黑名单中
    public static final int ERROR_ALREADY_ATTENTION = 84;//已加关注
    public static final int ERROR_ENROLL_SELF_DATE = 85;//自定义日期不合法
    public static final int ERROR_ENROLL_HAVE_END = 86;//排名已经结束

    /**
     * 获取错误信息描述
     *
     * @param code 错误码
     */
    public static String getErrorMsg(Integer code) {
        // Only codes with a case below get a message. Any other code, such as ERROR_NOT_FOUND
        // (13), leaves this null, and the caller receives null.
        String errorMsg = null;
        // Switching on an Integer unboxes it, so a null code throws NullPointerException instead
        // of returning null.
        switch (code) {
            case SUCCESS:
                errorMsg = "成功";
                break;
            // FAILED and ERROR_DB deliberately share the same network-timeout text.
            case FAILED:
                errorMsg = "网络连接超时，请检查您的网络状况。";
                break;
            case ERROR_DB:
                errorMsg = "网络连接超时，请检查您的网络状况。";
                break;
            case ERROR_INPUT:
                errorMsg = "您输入的信息错误，请检查。";
                break;
            case ERROR_TIMEOUT:
                errorMsg = "操作超时，请重新登录。";
                break;
            case ERROR_OPERATION:
                errorMsg = "操作失败，请重试。";
                break;
            case ERROR_WEIBO_AUTHPRIZE:
                errorMsg = "微博授权失败，请重试";
                break;
            case ERROR_EMEIL_USED:
                errorMsg = "该邮箱已被使用，请使用其它邮箱。";
                break;
            case ERROR_NO_USER:
                errorMsg = "用户不存在，请检查您输入的账号是否正确。";
                break;
            case ERROR_ACCOUNT_ABNORMAL:
                errorMsg = "您的账号已被封停，如有疑问，请联系客服。";
                break;
            case ERROR_PWD:
                errorMsg = "您输入的密码有误，请重新输入。";
                break;
            case ERROR_MUST_EMAIL_LOGIN:
                errorMsg = "已绑定邮箱，必须用邮箱登录";
                break;
            case ERROR_DEVICE_DISABLED:
                errorMsg = "对不起，你的设备已被封闭";
                break;
        }

        return errorMsg;
    }


    /**
     * 将json字符串转为bean对象
     *
     * @param jsonStr jsonString
     * @param clazz   要转的bean的类
     * @return jsonObject
     */
    public static <T> T json2bean(String jsonStr, Class<T> clazz) {
        T resultObject = null;
        // A null or empty string, or a null class, returns null without attempting to parse.
        if (!StringUtil.isEmptyString(jsonStr) && clazz != null) {
            try {
                // Malformed text or a value that cannot fit a field of clazz throws here and is
                // caught below, so callers must check the result for null.
                resultObject = JSON.parseObject(jsonStr, clazz);
            } catch (Exception e) {
                LogUtil.log(LogUtil.LOG_ENUM.ERROR, "不能转化为bean对象：" + jsonStr + ",因为：" + e.getMessage());
            }
        }
        return resultObject;
    }

    /**
     * 把json字符串转成List
     *
     * @param jsonStr jsonString
     * @param clazz   List元素类的class
     * @return List
     */
    public static <T> List<T> json2List(String jsonStr, Class<T> clazz) {
        List<T> list = null;
        if (!StringUtil.isEmptyString(jsonStr) && clazz != null) {
            try {
                // Expects JSON array text and converts each element to clazz. Object text or
                // malformed text ends in the catch, and the method returns null.
                list = JSON.parseArray(jsonStr, clazz);
            } catch (Exception e) {
                LogUtil.log(LogUtil.LOG_ENUM.ERROR, "不能转化为json数组：" + ",因为：" + e.getMessage());
            }
        }
        return list;
    }

    /**
     * int类型
     *
     * @param jsonStr 应为jsonObject类型
     * @return code
     */
    public static int getCode(String jsonStr) {
        // The default 1 equals FAILED. A missing, unparsable or non-integer "code" therefore reads
        // as failure to callers that compare against SUCCESS.
        int result = 1;
        Object obj = getObject(jsonStr, "code");
        // Only an Integer value is accepted. {"code":0} gives 0 (SUCCESS), but {"code":"0"} yields
        // a String, so the result stays 1.
        if (obj instanceof Integer) {
            result = (Integer) obj;
        }

        return result;
    }

    /**
     * string类型
     */
    public static String getString(String jsonStr, String key) {
        String resultStr = null;

        if (!StringUtil.isEmptyString(jsonStr) && !StringUtil.isEmptyString(key)) {
            try {
                // The null check guards against parseObject returning no object, leaving the
                // default in place.
                JSONObject json = JSON.parseObject(jsonStr);
                if (json != null) {
                    // A non-string value comes back as its text, and an absent key gives null.
                    resultStr = json.getString(key);
                }
            } catch (Exception e) {
                LogUtil.log(LogUtil.LOG_ENUM.ERROR, "不能转化为json对象：" + jsonStr + ",因为：" + e.getMessage());
            }
        }

        return resultStr;
    }

    /**
     * long类型
     */
    public static long getLong(String jsonStr, String key) {
        long result = 0;

        if (!StringUtil.isEmptyString(jsonStr) && !StringUtil.isEmptyString(key)) {
            try {
                JSONObject json = JSON.parseObject(jsonStr);
                if (json != null) {
                    // getLong returns a Long that is unboxed here. For an absent key the unboxing
                    // throws, the generic catch logs it, and 0 is returned.
                    result = json.getLong(key);
                }
            } catch (Exception e) {
                LogUtil.log(LogUtil.LOG_ENUM.ERROR, "不能转化为json对象：" + jsonStr + ",因为：" + e.getMessage());
            }
        }

        return result;
    }

    /**
     * int类型
     */
    public static int getInt(String jsonStr, String key) {
        int result = 0;

        if (!StringUtil.isEmptyString(jsonStr) && !StringUtil.isEmptyString(key)) {
            try {
                JSONObject json = JSON.parseObject(jsonStr);
                if (json != null) {
                    // getIntValue yields 0 for an absent or null key without throwing, so 0 cannot
                    // be told apart from a missing key.
                    result = json.getIntValue(key);
                }
            } catch (Exception e) {
                LogUtil.log(LogUtil.LOG_ENUM.ERROR, "不能转化为json对象：" + jsonStr + ",因为：" + e.getMessage());
            }
        }

        return result;
    }

    /**
     * double类型
     */
    public static double getDouble(String jsonStr, String key) {
        double result = 0.0;

        if (!StringUtil.isEmptyString(jsonStr) && !StringUtil.isEmptyString(key)) {
            try {
                JSONObject json = JSON.parseObject(jsonStr);
                if (json != null) {
                    // As with getInt, an absent key gives 0.0 rather than an exception.
                    result = json.getDoubleValue(key);
                }
            } catch (Exception e) {
                LogUtil.log(LogUtil.LOG_ENUM.ERROR, "不能转化为json对象：" + jsonStr + ",因为：" + e.getMessage());
            }
        }

        return result;
    }

    /**
     * Object类型
     */
    public static Object getObject(String jsonStr, String key) {
        Object resultObject = null;

        if (!StringUtil.isEmptyString(jsonStr)
                && !StringUtil.isEmptyString(key)) {
            JSONObject json = null;

            try {
                // Only the parse sits inside the try; the lookup below runs only when parsing
                // produced an object.
                json = JSON.parseObject(jsonStr);
            } catch (Exception e) {
                LogUtil.log(LogUtil.LOG_ENUM.ERROR, "不能转化为json对象：" + jsonStr + ",因为：" + e.getMessage());
            }

            // A key that is present with a JSON null value also yields null, so callers cannot
            // tell it from an absent key.
            if (json != null && json.containsKey(key)) {
                // The value keeps the runtime type fastjson gave it, such as Integer, Long, String
                // or JSONObject, and getCode relies on that type.
                resultObject = json.get(key);
            }
        }

        return resultObject;
    }
}
