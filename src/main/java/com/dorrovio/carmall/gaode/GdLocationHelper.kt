/*
 * Wraps an AMap location client set up for a single, high-accuracy fix, and hands each result to
 * the listener passed to the constructor. Call initGDLocation first: it creates and configures the
 * client. getGDLocation then restarts locating, and returns false until init has run.
 */
package com.dorrovio.carmall.gaode

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.dorrovio.carmall.utils.Init

class GdLocationHelper (private val locationListener: AMapLocationListener) {
    /**
     * Options built by initGDLocation; null until then.
     */
    private var mLocationOption: AMapLocationClientOption? = null
    /**
     * Client created by initGDLocation; while null, getGDLocation does nothing and returns false.
     */
    private var mLocationClient: AMapLocationClient? = null

    /**
     * 初始化
     */
    fun initGDLocation() {
        //初始化定位
        mLocationClient = AMapLocationClient(Init.context.applicationContext)
        //设置定位回调监听
        mLocationClient!!.setLocationListener(locationListener)
        //初始化AMapLocationClientOption对象
        mLocationOption = AMapLocationClientOption()
        if (null != mLocationClient) {
            //获取一次定位
            mLocationOption!!.locationPurpose =
                AMapLocationClientOption.AMapLocationPurpose.SignIn
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            mLocationOption!!.locationMode =
                AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            //单次定位时取最近的定位结果
            mLocationOption!!.isOnceLocationLatest = true
            //给定位客户端对象设置定位参数
            mLocationClient!!.setLocationOption(mLocationOption)
        }
    }

    /**
     * 开始定位
     *
     * @return 定位客户端未初始化时返回false
     */
    fun getGDLocation(): Boolean {
        //先停止定位
        if (null != mLocationClient) {
            // Stopping first resets any request still running, so each call takes a fresh single
            // fix.
            mLocationClient!!.stopLocation()
            //再开启定位
            mLocationClient!!.startLocation()
            // True only means locating was started; the fix itself arrives later through the
            // listener.
            return true
        } else {
            return false
        }
    }

}
