/*
 * Keeps one global list of JsCallback listeners. JsInterface passes every request from the web
 * page to all of them. A listener joins with addJsCallback and leaves with removeJsCallback.
 * JsCallbackImpl gives empty bodies, so a listener overrides only the events it handles.
 */
package com.dorrovio.carmall.js

import java.util.concurrent.CopyOnWriteArrayList

object JsCallbackHelper {

    /**
     * A copy-on-write list lets JsInterface loop over a snapshot on the JavaScript bridge thread
     * while other threads add or remove listeners, without a ConcurrentModificationException. The
     * element type is nullable, so callers use safe calls.
     */
    var jsInterfaceCallbacks: CopyOnWriteArrayList<JsCallback?> =
        CopyOnWriteArrayList<JsCallback?>()

    /**
     * 添加回调
     */
    fun addJsCallback(jsInterfaceCallback: JsCallback) {
        // Duplicates are not checked: adding the same listener twice makes it receive each event
        // twice.
        jsInterfaceCallbacks.add(jsInterfaceCallback)

    }

    /**
     * 移除回调
     */
    fun removeJsCallback(jsInterfaceCallback: JsCallback) {
        // Removes only the first matching entry; removing a listener that was never added does
        // nothing.
        jsInterfaceCallbacks.remove(jsInterfaceCallback)
    }

    /**
     * JsCallback
     */
    interface JsCallback {
        /**
         * 原生登录调用
         */
        fun login(user: String)

        /**
         * 原生登出
         */
        fun logout()

        /**
         * 登录回调
         */
        fun loginCallback(openId: String?, headUrl: String?, tag: String)

        /**
         * 定位
         */
        fun getLocation()

        /**
         * 调用支付宝
         *
         * @param orderInfo
         */
        fun alipay(orderInfo: String)

        /**
         * 支付宝回调
         *
         * @param payCode
         */
        fun alipayCallback(payCode: String)

        /**
         * 调用微信
         *
         * @param orderInfo
         */
        fun wxpay(orderInfo: String)

        /**
         * 微信回调
         *
         * @param payCode
         */
        fun wxpayCallback(payCode: String)

        /**
         * 拨打电话
         *
         * @param phone
         */
        fun call(phone: String)

        /**
         * 导航到地图位置
         *
         * @param lat
         * @param lon
         * @param storeName
         */
        fun openGdMap(lat: String, lon: String, storeName: String)

        /**
         * 分享
         * @param url
         * @param title
         * @param info
         * @param imageUrl
         */
        fun share(url: String, title: String?, info: String?, imageUrl: String?)

        /**
         * qq登录
         */
        fun qqLogin()

        /**
         * 微信登录
         */
        fun wxLogin()


    }

    /**
     * 空实现，按需重写
     */
    open class JsCallbackImpl : JsCallback {
        /**
         * Each method is empty, so an event the subclass does not override is silently ignored.
         */
        override fun login(user: String) {}
        override fun logout() {}
        override fun loginCallback(openId: String?, headUrl: String?, tag: String) {}
        override fun getLocation() {}
        override fun alipay(orderInfo: String) {}
        override fun alipayCallback(payCode: String) {}
        override fun wxpay(orderInfo: String) {}
        override fun wxpayCallback(payCode: String) {}
        override fun call(phone: String) {}
        override fun openGdMap(lat: String, lon: String, storeName: String) {}
        override fun share(
            url: String,
            title: String?,
            info: String?,
            imageUrl: String?
        ) {
        }

        override fun qqLogin() {}
        override fun wxLogin() {}

    }
}
