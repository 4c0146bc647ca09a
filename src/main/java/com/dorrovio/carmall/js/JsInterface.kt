/*
 * Exposes methods that page JavaScript calls through the WebView bridge. Each one forwards its
 * arguments unchanged to every listener in JsCallbackHelper, in list order. sendDataToJs works the
 * other way: it builds a javascript: URL that calls a named page function with quoted, escaped
 * string arguments. It then loads that URL on the WebView's thread. The companion constants hold
 * the bridge name and the page function names as strings.
 */
package com.dorrovio.carmall.js

import android.webkit.JavascriptInterface
import android.webkit.WebView

open class JsInterface(webView: WebView) {

    var webView: WebView? = webView

    companion object {
        var BY_NAME = "Android"
        var ALIPAY_CALLBACK = "alipayCallback"
        var WXPAY_CALLBACK = "wxpayCallback"
        var LOGIN_CALLBACK = "loginCallback "
        var GET_ANDROID = "getAndroid"

    }

    /**
     * 获取定位
     */
    @JavascriptInterface
    fun getLocation() {

        // Android runs @JavascriptInterface methods on a background bridge thread, not the UI
        // thread, so listeners that touch views must switch threads themselves. With no listener
        // registered, the call does nothing.
        for (jsInterfaceCallback in JsCallbackHelper.jsInterfaceCallbacks) {
            jsInterfaceCallback?.getLocation()
        }
    }

    /**
     * 调起支付宝支付
     * @param orderInfo 支付信息
     */
    @JavascriptInterface
    fun alipay(orderInfo: String) {

        for (jsInterfaceCallback in JsCallbackHelper.jsInterfaceCallbacks) {
            jsInterfaceCallback?.alipay(orderInfo)
        }
    }

    /**
     * 调起微信支付
     * @param orderInfo 支付信息
     */
    @JavascriptInterface
    fun wxpay(orderInfo: String) {
        for (jsInterfaceCallback in JsCallbackHelper.jsInterfaceCallbacks) {
            jsInterfaceCallback?.wxpay(orderInfo)
        }
    }

    /**
     * 拨号功能
     */
    @JavascriptInterface
    fun call(phone: String) {

        for (jsInterfaceCallback in JsCallbackHelper.jsInterfaceCallbacks) {
            jsInterfaceCallback?.call(phone)
        }
    }

    /**
     * 打开地图位置
     */
    @JavascriptInterface
    fun openGdMap(lat: String, lon: String, storeName: String) {

        for (jsInterfaceCallback in JsCallbackHelper.jsInterfaceCallbacks) {
            jsInterfaceCallback?.openGdMap(lat, lon, storeName)
        }
    }

    /**
     * 分享功能
     */
    @JavascriptInterface
    fun share(url: String, title: String?, info: String?, imageUrl: String?) {

        for (jsInterfaceCallback in JsCallbackHelper.jsInterfaceCallbacks) {
            jsInterfaceCallback?.share(url, title, info, imageUrl)
        }
    }

    /**
     * qq登录
     */
    @JavascriptInterface
    fun qqLogin() {

        for (jsInterfaceCallback in JsCallbackHelper.jsInterfaceCallbacks) {
            jsInterfaceCallback?.qqLogin()
        }
    }

    /**
     * 微信登录
     */
    @JavascriptInterface
    fun wxLogin() {

        for (jsInterfaceCallback in JsCallbackHelper.jsInterfaceCallbacks) {
            jsInterfaceCallback?.wxLogin()
        }
    }

    /**
     * 登录
     */
    @JavascriptInterface
    fun login(user: String) {

        for (jsInterfaceCallback in JsCallbackHelper.jsInterfaceCallbacks) {
            jsInterfaceCallback?.login(user)
        }
    }

    /**
     * 登出
     */
    @JavascriptInterface
    fun logout() {

        for (jsInterfaceCallback in JsCallbackHelper.jsInterfaceCallbacks) {
            jsInterfaceCallback?.logout()
        }


    }


    /**
     * @param jsMethodName js方法名
     * @param datas        要传给js的数据
     */
    fun sendDataToJs(jsMethodName: String, vararg datas: String) {
        // Example: sendDataToJs("f", "a'b", "c") builds javascript:f('a\'b','c'); with no data it
        // builds javascript:f().
        val builder = StringBuilder()
        builder.append("javascript:")
        builder.append(jsMethodName)
        builder.append("(")
        val length = datas.size
        if (length != 0) {
            for (i in 0 until length) {
                // Each value becomes a single-quoted JS string literal. Backslashes are escaped
                // first, so the backslashes added for quotes and line breaks are not doubled
                // again.
                builder.append("'")
                //转义后作为js字符串字面量传入
                builder.append(
                    datas[i].replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r")
                )
                builder.append("'")
                // A comma goes between arguments but not after the last one.
                if (i != datas.size - 1) {
                    builder.append(",")
                }
            }
        }
        builder.append(")")
        val jsMethod = builder.toString()
        // Posting moves loadUrl onto the WebView's UI thread, because this method may be called
        // from the bridge thread. The !! throws if webView has been set to null.
        webView!!.post {
            webView?.loadUrl(
                jsMethod
            )
        }
    }


}
