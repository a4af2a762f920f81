/*
 * Wraps the Baidu LocationClient in a lazily created singleton that fetches a position on request
 * and notifies the waiting callbacks once. It keeps the last known longitude, latitude and
 * district in static fields and in SharedPreferences. getLocation queues a callback, sets up the
 * client if needed, starts it and arms a 20-second timeout on the shared handler.
 * MyLocationListener rounds each fix, uploads it when it is more than 5 whole kilometres from the
 * previous one, caches it and reports success, or reports failure for a null location. When the
 * timeout fires and the client is still started, it deinitialises the client and fails the
 * callbacks, while server replies are only logged.
 */
package com.welviren.mkx.util;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.welviren.mkx.http.MbmAsyncTask;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;

import java.util.ArrayList;
import java.util.List;

public class LocationUtil implements MbmAsyncTask.MbmAsyncTaskCb {
    /**
     * Serves both as the handler's timeout message code and as the request flag of the server
     * update task.
     */
    private static final int GET_UPDATE_LOCATION = 1;
    /**
     * Holds callbacks waiting for the next result. callCb empties the list, so each registered
     * callback fires at most once.
     */
    private List<LocationCallBack> callBackLst = new ArrayList<LocationCallBack>();
    public LocationClient mLocationClient;
    private MyLocationListener mMyLocationListener;
    private static LocationUtil instance;
    /**
     * These fields are static so the static getters and setter work without the instance. They
     * stay (0,0) until a fix arrives or initLastKnowLocation restores cached values.
     */
    private static double lastKnowLon = 0f;
    private static double lastKnowLat = 0f;
    /**
     * The radius is in metres, so distanceofTwoPoints computes metres before converting to
     * kilometres.
     */
    private final static double EARTH_RADIUS = 6378137.0;
    private static String cityName;
    // 定位超时后停止定位并以失败回调
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The isStarted test limits the failure path to a request that is still running. The
            // listener stops the client after every result.
            if (instance != null && instance.mLocationClient != null
                    && instance.mLocationClient.isStarted()) {

                instance.deInit();
                instance.callCb(false);
            }
        }
    };

    public interface LocationCallBack {
        void callBackProc(boolean isSuccess);
    }

    /**
     * Created on first use. The static handler reaches the client and callbacks through this same
     * instance.
     */
    public static LocationUtil getInstance() {
        if (instance == null) {
            instance = new LocationUtil();
        }
        return instance;
    }

    private LocationUtil() {

    }

    public void getLocation(LocationCallBack cb) {
        LogUtil.log(LogUtil.LOG_ENUM.INFO, "即将获取经纬度。");
        // Cancels any pending timeout, so overlapping calls leave a single 20-second timer counted
        // from the latest call.
        handler.removeMessages(GET_UPDATE_LOCATION);
        if (cb != null) {
            callBackLst.add(cb);
        }
        // init does nothing while mLocationInit is still true, so a stopped but initialised client
        // is reused rather than rebuilt.
        if (mLocationClient == null
                || mLocationClient.isStarted() == false)
            init();
        mLocationClient.start();
        mLocationClient.requestLocation();
        // If no fix arrives within 20000 ms, handleMessage deinits the client and calls back with
        // false.
        handler.sendEmptyMessageDelayed(GET_UPDATE_LOCATION, 20000);
    }

    public void init() {
        try {
            // mLocationInit makes client creation and listener registration happen at most once
            // until deInit is called.
            if (mLocationInit == false) {
                mLocationInit = true;
                mLocationClient = new LocationClient(MbmApplication.getInstance());
                mMyLocationListener = new MyLocationListener();
                mLocationClient.registerLocationListener(mMyLocationListener);
                // 设置定位条件
                setLocationOption();
                LogUtil.log(LogUtil.LOG_ENUM.INFO, "初始化百度地图成功。");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log(LogUtil.LOG_ENUM.ERROR, "启动百度地图失败。");
        }

    }

    public void deInit() {
        if (mLocationClient != null) {
            // 退出时销毁定位
            mLocationClient.stop();
            // 注销监听函数
            mLocationClient.unRegisterLocationListener(mMyLocationListener);
            // Resetting the flag lets the next init build a new client and register a new
            // listener.
            mLocationInit = false;
        }
    }

    /**
     * 设置定位参数
     */
    private void setLocationOption() {
        try {
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // Coordinates arrive in the gcj02 system, so cached and uploaded values use that
            // system.
            option.setCoorType("gcj02");
            // 设置定位请求间隔
            option.setScanSpan(5000);
            // 不需要设备方向
            option.setNeedDeviceDirect(false);
            // 需地址信息
            option.setIsNeedAddress(true);
            mLocationClient.setLocOption(option);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 定位回调接口
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                String strLog = String.format("您当前的位置:经度:%f纬度:%f城市:%s",
                        location.getLongitude(), location.getLatitude(),
                        location.getDistrict());
                LogUtil.log(strLog);
                //保留小数点后六位
                double lon = Math.round(location.getLongitude() * 1000000) / 1000000d;
                double lat = Math.round(location.getLatitude() * 1000000) / 1000000d;
                // Before any fix or cached restore, the previous point is (0,0), so almost any
                // real position triggers an upload. A distance of 7,300 m gives 7 > 5 and uploads,
                // while 5,999 m gives 5 and does not.
                if (distanceofTwoPoints(lat,
                        lon, getLastKnowLat(),
                        getLastKnowLon()) > 5) {
                    //移动距离超过阈值就更新到服务器
                    setLastKnowLocation(lon, lat, location.getDistrict());
                    // This must follow setLastKnowLocation, because the URL is built from the
                    // static last-known values.
                    updateLocationToServer();
                }
                String city = location.getDistrict();
                if (StringUtil.isEmptyString(city)) {
                    city = location.getCity();
                }
                if (StringUtil.isEmptyString(city)) {

                }

                // Runs on every fix, so the stored point moves even when nothing is uploaded. The
                // distance check therefore compares against the previous fix, not the last
                // uploaded one.
                setLastKnowLocation(lon, lat,
                        location.getDistrict());
                // Stores cityName, which setLastKnowLocation has just updated for a non-empty
                // district. An empty district stores "".
                saveLocationToCache(lon, lat,
                        StringUtil.isEmptyString(
                                location.getDistrict()) ? "" : cityName);
                callCb(true);
            } else {
                Log.i("test", "onReceiveLocation");
                callCb(false);
            }
            // Stops after any result, so each getLocation call yields one delivery, and a later
            // timeout takes no action.
            mLocationClient.stop();
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    private void callCb(boolean isSuccess) {
        // Callbacks run in registration order, and the list is then cleared so none fires twice.
        if (callBackLst.size() > 0) {
            for (LocationCallBack callBack : callBackLst) {
                callBack.callBackProc(isSuccess);
            }
            callBackLst.clear();
        }

    }

    /**
     * Lets a caller withdraw before the result arrives. remove drops only the first equal entry.
     */
    public void removeCb(LocationCallBack cb) {
        if (callBackLst.contains(cb)) {
            callBackLst.remove(cb);
        }

    }

    public static double getLastKnowLon() {
        return lastKnowLon;
    }

    public static double getLastKnowLat() {
        return lastKnowLat;
    }

    public String getCity() {

        return cityName;
    }

    public static void setLastKnowLocation(double lon, double lat, String city) {
        lastKnowLon = lon;
        lastKnowLat = lat;
        // An empty city keeps the last non-empty name.
        if (!StringUtil.isEmptyString(city)) {
            cityName = city;
        }
    }

    public void initLastKnowLocation() {
        SharedPreferences preferences = MbmApplication.getInstance().getSettings();
        double lon = 0f;
        double lat = 0f;
        String city = "";
        try {
            // The values are strings written by saveLocationToCache. A parse failure skips
            // setLastKnowLocation and leaves the static values unchanged.
            lon = Double.parseDouble(preferences.getString("lon", "0.0"));
            lat = Double.parseDouble(preferences.getString("lat", "0.0"));
            city = preferences.getString("city", "");
            setLastKnowLocation(lon, lat, city);
        } catch (Exception e) {
            LogUtil.log(LogUtil.LOG_ENUM.ERROR, "prefrences读取经纬度出错");
        }

    }

    /**
     * True from a successful init until deInit, which keeps init from creating a second client.
     */
    private boolean mLocationInit = false;

    public void saveLocationToCache(double lon, double lat, String city) {
        SharedPreferences preferences = MbmApplication.getInstance().getSettings();
        SharedPreferences.Editor editor = preferences.edit();
        // "" + lon produces Double.toString text such as "116.407395", which initLastKnowLocation
        // parses back. commit writes synchronously.
        editor.putString("lon", "" + lon);
        editor.putString("lat", "" + lat);
        editor.putString("city", city);
        editor.commit();
    }

    private double distanceofTwoPoints(double lat1, double lng1, double lat2,
                                       double lng2) {
        // 只是单纯的经纬度之间的距离
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        // Haversine formula, where s is the central angle in radians between the two points.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        // s becomes metres, and the return yields whole kilometres, for example 7,345.6 m →
        // round(73,456,000) / 10,000,000 = 7.
        s = s * EARTH_RADIUS;
        // 整数除法，结果为整公里数
        return Math.round(s * 10000) / 10000000L;

    }

    private double rad(double d) {
        return d * Math.PI / 180.0;
    }

    private void updateLocationToServer() {
        String url = Url.getUri(Url.UPDATE_LOCATION_URI);
        // Latitude fills the first placeholder of the URL pattern and longitude the second.
        String urlString = String.format(url,
                LocationUtil.getLastKnowLat(),
                LocationUtil.getLastKnowLon());
        addAsyncTack(GET_UPDATE_LOCATION, urlString, "",
                RestfulHelper.RequestMethod.GET);
    }

    public void addAsyncTack(int requestFlag, String url, String flagStr,
                             RestfulHelper.RequestMethod method) {
        // An empty URL only logs, so no task starts and handleNetWorkData is never called.
        if (!StringUtil.isEmptyString(url)) {
            LogUtil.log(LogUtil.LOG_ENUM.INFO, "创建新的下载任务");
            // Passing this routes the response back to handleNetWorkData along with requestFlag
            // and flagStr.
            MbmAsyncTask task = new MbmAsyncTask(requestFlag, method, this,
                    flagStr);
            task.execute(url);
        } else {
            LogUtil.log(LogUtil.LOG_ENUM.INFO, "传入的url非法：" + url);
        }
    }

    @Override
    public void preRequest() {
    }

    @Override
    public void handleNetWorkData(String result, int requestFlag,
                                  String flagStr) {
        // getCode returns 1 for an empty result or one without an integer code, so such replies
        // log as failures.
        int resultCode = JsonUtil.getCode(result);
        if ((resultCode == JsonUtil.SUCCESS)) {
            LogUtil.log(LogUtil.LOG_ENUM.INFO, "成功更新经纬度到服务器。");
        } else {
            LogUtil.log(LogUtil.LOG_ENUM.INFO, "更新经纬度到服务器失败。");
        }
    }
}
