/*
 * Hosts a WebView that loads the H5 page and bridges it to native location and Alipay payment. The
 * page calls into jsInterface, and JsCallbackHelper routes those requests to
 * jsInterfaceCallbackImpl, which starts a location fix or a payment. Results flow back to the page
 * through jsInterface.sendDataToJs: location fixes via gdLocationListener, and payment results as
 * JSON. init must assign jsInterface and gdLocationHelper before setWebView and the permission
 * callback use them. A hint dialog covers the screen until the first page finishes loading.
 */
package com.dorrovio.carmall.activity

import android.Manifest
import android.annotation.SuppressLint
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alibaba.fastjson.JSON
import com.alipay.sdk.app.PayTask
import com.amap.api.location.AMapLocationListener
import com.dorrovio.carmall.utils.Init
import com.orhanobut.logger.Logger
import com.dorrovio.carmall.R
import com.dorrovio.carmall.constant.Constant
import com.dorrovio.carmall.gaode.GdLocationHelper
import com.dorrovio.carmall.js.JsCallbackHelper
import com.dorrovio.carmall.js.JsInterface
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {
    override fun setLayout(): Int {
        return R.layout.activity_main
    }

    private val URL: String = Constant.H5_URL
    private lateinit var alertDialog: AlertDialog

    @SuppressLint("CheckResult")
    override fun init() {
        // Assigned first because setWebView registers this object with the WebView, and
        // gdLocationListener later sends results through it.
        jsInterface = JsInterface(webView)
        // Lets page-triggered location and payment requests reach this activity; onDestroy removes
        // the registration.
        JsCallbackHelper.addJsCallback(jsInterfaceCallbackImpl)
        gdLocationHelper = GdLocationHelper(gdLocationListener)
        setWebView()
        // Location is only initialised once coarse location is granted; a refusal just shows a
        // toast.
        RxPermissions(activity)
                .request(Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe {
                    if (it) {
                        gdLocationHelper.initGDLocation()
                    } else {
                        Init.showToast(getString(R.string.no_location_permission))

                    }
                }
        // init runs on the main thread, where page callbacks arrive later, so alertDialog is
        // assigned before onPageFinished reads it.
        alertDialog = AlertDialog.Builder(activity).create()
        alertDialog.setView(View.inflate(activity, R.layout.dialog_hint, null))
        alertDialog.show()
    }

    private fun setWebView() {
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        // Page scripts reach jsInterface under the name JsInterface.BY_NAME.
        webView.addJavascriptInterface(jsInterface, JsInterface.BY_NAME)
        webView.loadUrl(URL)
        webView.webChromeClient = object : WebChromeClient() {
            // Page alerts are logged and confirmed straight away.
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                Logger.d(message!!)
                result!!.confirm()
                return super.onJsAlert(view, url, message, result)
            }
        }
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // A null URL falls back to the default handling; every other URL goes through
                // loadOrOpen.
                if (url == null) {
                    return super.shouldOverrideUrlLoading(view, url as String?)
                }
                return loadOrOpen(view, url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                alertDialog.dismiss()
            }
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        // Back steps through the WebView's history first; only with no history left does the
        // activity handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops the helper from holding this activity after it is destroyed.
        JsCallbackHelper.removeJsCallback(jsInterfaceCallbackImpl)
    }

    private lateinit var jsInterface: JsInterface
    // Logs each fix with its error info and forwards the toStr text to the page under GET_ANDROID.
    private val gdLocationListener = AMapLocationListener {
        Logger.d(it.toStr())
        Logger.e(it.errorInfo + it.errorCode)
        jsInterface.sendDataToJs(JsInterface.GET_ANDROID, it.toStr())
    }
    private lateinit var gdLocationHelper: GdLocationHelper

    private
    val jsInterfaceCallbackImpl
            : JsCallbackHelper.JsCallbackImpl
            = object : JsCallbackHelper.JsCallbackImpl() {
        override fun getLocation() {
            super.getLocation()
            gdLocationHelper.getGDLocation()
        }

        override fun alipay(orderInfo: String) {
            super.alipay(orderInfo)
            this@MainActivity.alipay(orderInfo)
        }
    }

    // Needs storage and phone-state permissions before paying, and shows a toast if either is
    // refused.
    @SuppressLint("CheckResult")
    fun alipay(orderInfo: String) {
        RxPermissions(activity)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                .subscribe {
                    if (it) {
                        // payV2 blocks until payment ends, so it runs on the io scheduler; the
                        // single result map is turned into JSON on the main thread and sent under
                        // ALIPAY_CALLBACK.
                        Observable.create { emitter: ObservableEmitter<Map<String, String>> ->
                            // 构造PayTask 对象
                            val alipay = PayTask(activity)
                            // 调用支付接口，获取支付结果
                            val result = alipay.payV2(orderInfo, true)
                            emitter.onNext(result)
                        }
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe {
                                    val callbackData = JSON.toJSONString(it)
                                    jsInterface.sendDataToJs(JsInterface.ALIPAY_CALLBACK, callbackData)
                                }

                    } else {
                        Init.showToast("权限被拒绝,无法调用支付宝进行支付")
                    }

                }
    }
}
