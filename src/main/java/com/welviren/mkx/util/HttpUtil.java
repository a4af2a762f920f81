/*
 * Builds download addresses for stored file names and signs GET requests to the object store.
 * getFileDownloadUrl maps a name like "42/b_7.amr" to a full address, using the bucket that
 * Utils.getBucketName picks. openFileConnection opens that address and, when it lies under the
 * store's base address, passes the path to addAliyunHttpAuth. Both signing methods use the chat
 * key pair for the chat bucket and the account credentials otherwise, then add Authorization and
 * Date headers, so they must run before the connection is used.
 */
package com.welviren.mkx.util;

import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.model.MbmApplication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class HttpUtil {
	
	/**
	 * Derives the signed resource from the URL itself: the query is cut off and the last two path
	 * pieces are taken as user id and file name, so ".../42/b_7.amr?x" becomes
	 * "/<bucket>/42/b_7.amr".
	 */
	public static void addAliyunHttpAuth(HttpURLConnection con) {
		String  encodedSegment = con.getURL().toString();
		int index = encodedSegment.lastIndexOf("?");
		if ( -1 != index ) {
			encodedSegment = encodedSegment.substring(0, index);
		}
		String[] segmentStr = encodedSegment.split("/");
		if ( null != segmentStr ) {
			int length = segmentStr.length;
			if ( length >= 2 ) {
				String userID   = segmentStr[ length - 2 ];
				String fileName = segmentStr[ length - 1 ];
				String bucketName = Utils.getBucketName(encodedSegment);
				String resource = "/" + bucketName + "/" + userID + "/" + fileName;
				String date     = Utils.getGMTDate(new Date());
				String auth     = "";
				if(!bucketName.equals(MbmApplication.getInstance().getS3ChatBucket())){
					auth = Utils.generateAuthorization(MbmApplication.getInstance().getS3Account(), MbmApplication.getInstance().getS3Pwd(), 
							RestfulHelper.RequestMethod.GET.toString(), "", "", date, "", resource);
				}else{
					auth = Utils.generateAuthorization(MbmApplication.getInstance().getS3ChatKeyID(), MbmApplication.getInstance().getS3ChatKey(), 
							RestfulHelper.RequestMethod.GET.toString(), "", "", date, "", resource);
				}
				
				if ( ! StringUtil.isEmptyString(auth) ) {
					con.addRequestProperty("Authorization", auth);
				}
				if ( ! StringUtil.isEmptyString(date) ) {
					con.addRequestProperty("Date", date);
				}
			}
		}
		
		return ; 
	}
	
	/**
	 * Same signing, but the caller gives the resource path, and the URL is still used to pick the
	 * bucket and so the key pair.
	 */
	public static void addAliyunHttpAuth(HttpURLConnection con,String resource) {
		String  encodedSegment = con.getURL().toString();
		int index = encodedSegment.lastIndexOf("?");
		if ( -1 != index ) {
			encodedSegment = encodedSegment.substring(0, index);
		}
		String[] segmentStr = encodedSegment.split("/");
		if ( null == segmentStr || segmentStr.length < 2 ) {
			return ;
		}
		
		String bucketName = Utils.getBucketName(encodedSegment);
		
		String date = Utils.getGMTDate(new Date());
		String auth = "";
		if(!bucketName.equals(MbmApplication.getInstance().getS3ChatBucket())){
			auth = Utils.generateAuthorization(MbmApplication.getInstance().getS3Account(), MbmApplication.getInstance().getS3Pwd(), 
					RestfulHelper.RequestMethod.GET.toString(), "", "", date, "", resource);
		}else{
			auth = Utils.generateAuthorization(MbmApplication.getInstance().getS3ChatKeyID(), MbmApplication.getInstance().getS3ChatKey(), 
				RestfulHelper.RequestMethod.GET.toString(), "", "", date, "", resource);
		}
		
		if ( ! StringUtil.isEmptyString(auth) ) {
			con.addRequestProperty("Authorization", auth);
		}
		if ( ! StringUtil.isEmptyString(date) ) {
			con.addRequestProperty("Date", date);
		}
		
		return ; 
	}
	
	
	/**
	 * Returns "" for a name without a slash. Names containing "@" get a bucket-specific base
	 * address, and the result stays null when the bucket matches none of the three. Other names
	 * become the store address plus "/<bucket>/<name>". For the chat bucket the second-to-last
	 * piece is appended as x-user, so "42/b_7.amr" gets "?x-user=42".
	 */
	public static String getFileDownloadUrl(String  fileName){
		LogUtil.log("fileName is "+fileName);
		String resource ="";
		String result = null;
		String [] segmentStr = fileName.split("/");
		
		if(segmentStr == null){
			return resource;
		}else{
			int length = segmentStr.length;
			if ( length <= 1 ) {
				return resource ; 
			}
			String bucketName = Utils.getBucketName(fileName);
			if(fileName.contains("@")){
				if(bucketName.equals(MbmApplication.LIMIT_SHOW_BUCKET_NAME)){
					if(fileName.contains("http://")){
						result = fileName;
					}else{
						result = "http://share.example/" +fileName;
					}
					
				}else if (bucketName.equals(MbmApplication.getInstance().getS3ChatBucket())) {
					result  = MbmApplication.getInstance().getS3ChatUrlSmall() + "/" + fileName;
				}else if(bucketName.equals(MbmApplication.getInstance().getS3BucketName())){
					result = MbmApplication.getInstance().getS3OtherUrlSmall() + "/" + fileName;
				}
			}else{
				resource = getResoureString(fileName);
				result = MbmApplication.getInstance().getS3Url() + resource;
				LogUtil.log("fileName is url:"+result);
			}
			
			if(bucketName.equals(MbmApplication.getInstance().getS3ChatBucket())){
				String userId = segmentStr[length-2];
				result +="?x-user=" + userId;
			}
		}
		
		return result;
	}
	
	
	/**
	 * Prefixes the bucket to the name, giving "/<bucket>/42/b_7.amr" for "42/b_7.amr"; a name with
	 * no slash gives "".
	 */
	public static String getResoureString(String fileName){
		String resource ="";
		String [] segmentStr = fileName.split("/");
		
		if(segmentStr == null){
			return resource;
		}else{
			int length = segmentStr.length;
			if ( length <= 1 ) {
				return resource ; 
			}
			String bucketName = Utils.getBucketName(fileName);
			
			resource = "/" + bucketName + "/" + fileName;
		}
		
		return resource;
		
	}
	
	/**
	 * Opens a GET for a file given by its stored name (e.g. "42/b_7.amr") or its address. A request
	 * to the file store's address is signed.
	 */
	public static HttpURLConnection openFileConnection(String fileName) throws IOException {
		String url = StringUtil.isHttpUrl(fileName) ? fileName : getFileDownloadUrl(fileName);
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// Timeouts are in milliseconds: 15s to connect, 30s to read.
		con.setConnectTimeout(15000);
		con.setReadTimeout(30000);
		String s3Url = MbmApplication.getInstance().getS3Url();
		if (!StringUtil.isEmptyString(s3Url) && url.startsWith(s3Url)) {
			// Takes the path after the base with any query removed, so base +
			// "/bkt/42/b_7.amr?x-user=42" gives "/bkt/42/b_7.amr".
			String resource = url.substring(s3Url.length()).split("\\?")[0];
			addAliyunHttpAuth(con, resource);
		}
		return con;
	}

}
