/*
 * Fetches S3 credentials from the server and stores them in the application singleton. runTask
 * saves the caller's callback and starts a GET request. GetS3KeyCallback parses the reply, decodes
 * each field with Encrypt.decode and reports true or false to that saved callback.
 */
package com.welviren.mkx.http;

import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.S3Access;
import com.welviren.mkx.util.Encrypt;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.StringUtil;

/**
 * 获取S3的Access和密钥
 */
public class GetS3InfoTask {
	/**
	 * Each runTask call overwrites this, so the latest caller gets the result.
	 */
	private GetS3CallBack cbBack;
	public void runTask(GetS3CallBack cbBack){
		this.cbBack = cbBack;
		new MbmAsyncTask(0, RestfulHelper.RequestMethod.GET,new GetS3KeyCallback())
		.execute(new String[]{Url.getUri(Url.S3_URI)});
	}
	public class GetS3KeyCallback implements MbmAsyncTask.MbmAsyncTaskCb{

		@Override
		public void preRequest() {
		}

		@Override
		public void handleNetWorkData(String jsonStr, int requestFlag, String flagStr) {
			// MbmAsyncTask delivers null when a request fails, and a null or empty reply reports
			// false without parsing.
			if(!StringUtil.isEmptyString(jsonStr)){
				int resultCode = JsonUtil.getCode(jsonStr);
				if(resultCode == 0 ){
					// Only the "s3" member is mapped onto S3Access. A result of any other type
					// falls through to the false branch.
					Object resultObj = JsonUtil.json2bean(JsonUtil.getString(jsonStr, "s3"), S3Access.class);
					if(resultObj instanceof S3Access){
						LogUtil.log(LogUtil.LOG_ENUM.INFO, "获取S3信息成功");
						S3Access s3Access = (S3Access)resultObj;
						// All seven values are stored before the callback fires, so a caller told
						// true can read them at once from MbmApplication.
						MbmApplication.getInstance().setS3Account(Encrypt.decode(s3Access.getKeyID()));
						MbmApplication.getInstance().setS3Pwd(Encrypt.decode(s3Access.getKey()));
						MbmApplication.getInstance().setS3BucketName(Encrypt.decode(s3Access.getBucket()));
						MbmApplication.getInstance().setS3ChatKeyID(
								Encrypt.decode(s3Access.getChatKeyID()));
						MbmApplication.getInstance().setS3ChatKey(
								Encrypt.decode(s3Access.getChatKey()));
						MbmApplication.getInstance().setS3ChatBucket(
								Encrypt.decode(s3Access.getChatBucket()));
						MbmApplication.getInstance().setS3Url(
								Encrypt.decode(s3Access.getUrl()));
						cbBack.handleS3CallBack(true);
					}else{
						cbBack.handleS3CallBack(false);
					}
				}else{
					LogUtil.log(LogUtil.LOG_ENUM.ERROR, "获取S3信息失败,json="+jsonStr);
					cbBack.handleS3CallBack(false);
				}
			}else{
				cbBack.handleS3CallBack(false);
			}
		}
		
	}
	public interface GetS3CallBack{
		public void handleS3CallBack(boolean result);
	}
}
