/*
 * Stand-in for the ShareSDK sign-in and share SDK, which no registry serves: the error a WeChat
 * share reports when the WeChat client is missing.
 */
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
}
