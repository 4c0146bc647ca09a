/*
 * Hosts the H5 site in a WebView and bridges it to native features such as location, payments,
 * sharing, social login, phone calls, push account binding and photo picking. init builds the
 * helpers, registers jsInterfaceCallbackImpl with JsCallbackHelper and then configures and loads
 * the WebView. Native results return to the page through jsInterface.sendDataToJs. A file-input
 * request is kept in filePathCallback until the photo dialog or the TakePhoto listener answers it.
 * The callback is unregistered in onDestroy.
 */
package com.dorrovio.carmall.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.v4.app.ActivityCompat
import android.support.v4.app.NotificationManagerCompat
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.jph.takephoto.app.TakePhoto
import com.jph.takephoto.app.TakePhotoImpl
import com.jph.takephoto.model.InvokeParam
import com.jph.takephoto.model.TContextWrap
import com.jph.takephoto.model.TResult
import com.jph.takephoto.permission.InvokeListener
import com.jph.takephoto.permission.PermissionManager
import com.jph.takephoto.permission.TakePhotoInvocationHandler
import com.orhanobut.logger.Logger
import com.dorrovio.carmall.R
import com.dorrovio.carmall.constant.Constant
import com.dorrovio.carmall.constant.SpKey
import com.dorrovio.carmall.gaode.GdLocationHelper
import com.dorrovio.carmall.js.JsCallbackHelper
import com.dorrovio.carmall.js.JsInterface
import com.dorrovio.carmall.js.JsInterface.Companion.ALIPAY_CALLBACK
import com.dorrovio.carmall.js.JsInterface.Companion.BY_NAME
import com.dorrovio.carmall.js.JsInterface.Companion.GET_ANDROID
import com.dorrovio.carmall.js.JsInterface.Companion.LOGIN_CALLBACK
import com.dorrovio.carmall.js.JsInterface.Companion.WXPAY_CALLBACK
import com.dorrovio.carmall.othersdk.OtherSdk
import com.dorrovio.carmall.utils.Init
import com.dorrovio.carmall.utils.Sp
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.android.tpush.XGPushManager

import kotlinx.android.synthetic.main.activity_webview.*

import java.io.File

@SuppressLint("CheckResult")
class WebViewActivity : BaseActivity() {
    /**
     * Loaded once by setWebView; later navigation goes through webViewClient.
     */
    private val URL: String = Constant.H5_URL

    /**
     * Holds the WebView's pending file-input request; each answer path passes either a one-element
     * URI array or null.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Assigned in init before setWebView, because setWebView exposes it to the page and the
     * listeners below send data through it.
     */
    private lateinit var jsInterface: JsInterface
    private lateinit var otherSdk: OtherSdk
    lateinit var gdLocationHelper: GdLocationHelper
    /**
     * Created lazily by getTakePhoto and wrapped in a proxy so that its calls are checked by
     * invokeListener first.
     */
    private var takePhoto: TakePhoto? = null
    /**
     * Saved only when a permission check must wait, so onRequestPermissionsResult can resume that
     * call.
     */
    private var invokeParam: InvokeParam? = null

    private val webChromeClient = object : WebChromeClient() {
        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            Logger.d(message!!)
            // Confirming the result lets the page's alert call return instead of waiting for a
            // dialog.
            result!!.confirm()
            return super.onJsAlert(view, url, message, result)
        }

        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
            this@WebViewActivity.filePathCallback = filePathCallback
            showFileSel()
            // Returning true tells the WebView the app will answer filePathCallback later.
            return true
        }

        override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) { // location
            // Allows geolocation for any origin, with retain false so the grant is not remembered
            // across prompts.
            callback!!.invoke(origin, true, false)
            super.onGeolocationPermissionsShowPrompt(origin, callback)
        }
    }

    private val webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // The boolean decides whether the WebView loads the URL itself; true means loadOrOpen
            // handled it.
            return loadOrOpen(view, url!!)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }
    }

    private val gdLocationListener = object : AMapLocationListener {
        override fun onLocationChanged(location: AMapLocation?) {
            println(location!!.toStr())
            // Each location fix is sent to the page under GET_ANDROID as the toStr text.
            jsInterface.sendDataToJs(GET_ANDROID, location.toStr())
        }
    }

    /**
     * Each override calls the base method first, then runs the native action or relays a result
     * back to the page.
     */
    private val jsInterfaceCallbackImpl = object : JsCallbackHelper.JsCallbackImpl() {
        override fun getLocation() {
            super.getLocation()
            gdLocationHelper.getGDLocation()
        }

        override fun alipay(orderInfo: String) {
            super.alipay(orderInfo)
            otherSdk.alipay(orderInfo)
        }

        override fun call(phone: String) {
            super.call(phone)
            val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone"))
            // Without CALL_PHONE the method returns silently, with no dial and no new request; the
            // permission is only asked for in init.
            val permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
            if (permission != PackageManager.PERMISSION_GRANTED) {
                return
            }
            startActivity(intent)
        }

        override fun openGdMap(lat: String, lon: String, storeName: String) {
            super.openGdMap(lat, lon, storeName)
            otherSdk.openGdMap(activity, lat, lon, storeName)
        }

        override fun wxpay(orderInfo: String) {
            super.wxpay(orderInfo)
            otherSdk.wxpay(orderInfo)
        }

        override fun share(url: String, title: String?, info: String?, imageUrl: String?) {
            super.share(url, title, info, imageUrl)
            otherSdk.share(url, title, info, imageUrl)
        }

        override fun qqLogin() {
            super.qqLogin()
            otherSdk.qqLogin()
        }

        override fun wxLogin() {
            super.wxLogin()
            otherSdk.wxLogin()
        }

        override fun wxpayCallback(payCode: String) {
            super.wxpayCallback(payCode)
            jsInterface.sendDataToJs(WXPAY_CALLBACK, payCode)
        }

        override fun alipayCallback(payCode: String) {
            super.alipayCallback(payCode)
            jsInterface.sendDataToJs(ALIPAY_CALLBACK, payCode)
        }

        override fun loginCallback(openId: String?, headUrl: String?, tag: String) {
            super.loginCallback(openId, headUrl, tag)
            // Null openId or headUrl becomes an empty string, so the page always gets all three
            // values.
            jsInterface.sendDataToJs(LOGIN_CALLBACK, openId ?: "", headUrl ?: "", tag)
        }

        override fun login(user: String) {
            super.login(user)
            // An empty user is ignored. A non-empty one is stored under SpKey.USER so logout can
            // later unbind the same value from push.
            if (user.isNotEmpty()) {
                Sp.getInstance().putString(SpKey.USER, user)
                // 信鸽 绑定账号
                XGPushManager.bindAccount(activity, user)
                // 信鸽 设置标签
                XGPushManager.setTag(activity, user)
            }
        }

        override fun logout() {
            super.logout()
            // Reads the value saved by login; the push tag and account are removed only if it is
            // non-empty, and the key is cleared either way.
            var user = Sp.getInstance().getString(SpKey.USER)
            if (user.isNotEmpty()) {
                // 信鸽 删除标签
                XGPushManager.deleteTag(activity, user)
                // 信鸽 解绑账号
                XGPushManager.delAccount(activity, user)
            }
            Sp.getInstance().putString(SpKey.USER, "")
        }
    }

    private val invokeListener = object : InvokeListener {
        override fun invoke(invokeParam: InvokeParam?): PermissionManager.TPermissionType {
            // Checks the permissions for the TakePhoto method the proxy intercepted; WAIT means a
            // system request is pending.
            val type = PermissionManager.checkPermission(TContextWrap.of(activity), invokeParam!!.method)
            if (PermissionManager.TPermissionType.WAIT == type) {
                this@WebViewActivity.invokeParam = invokeParam
            }
            return type
        }
    }

    private val takeResultListener = object : TakePhoto.TakeResultListener {
        override fun takeSuccess(result: TResult?) {
            // Wraps the picked image's original path into the one-element URI array the WebView
            // expects.
            val uris = result!!.image.originalPath.run {
                val uri = Uri.fromFile(File(this))
                arrayOf(uri)
            }
            filePathCallback?.onReceiveValue(uris)
        }

        override fun takeCancel() {
            filePathCallback?.onReceiveValue(null)
        }

        override fun takeFail(result: TResult?, msg: String?) {
            filePathCallback?.onReceiveValue(null)
        }
    }

    /**
     * Order matters: takePhoto and jsInterface must exist before setWebView registers and loads
     * the page, and gdLocationHelper before the permission result arrives.
     */
    override fun init() {
        getTakePhoto()
        otherSdk = OtherSdk(activity)
        jsInterface = JsInterface(webView)
        JsCallbackHelper.addJsCallback(jsInterfaceCallbackImpl)
        gdLocationHelper = GdLocationHelper(gdLocationListener)
        setWebView()
        // RxPermissions emits true only when all seven permissions are granted. Location starts
        // only in that case; otherwise a dialog ends the activity.
        RxPermissions(activity)
                .request(Manifest.permission.ACCESS_COARSE_LOCATION
                        , Manifest.permission.ACCESS_FINE_LOCATION
                        , Manifest.permission.CALL_PHONE
                        , Manifest.permission.CAMERA
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.READ_EXTERNAL_STORAGE
                        , Manifest.permission.READ_PHONE_STATE
                )
                .subscribe({
                    if (it) {
                        gdLocationHelper.initGDLocation()
                        gdLocationHelper.getGDLocation()
                    } else {
                        val dialog = AlertDialog.Builder(activity)
                                .setMessage(getString(R.string.no_permission_hint))
                                .setPositiveButton(getString(R.string.confirm), { _: DialogInterface, _: Int -> finish() }).create()
                        dialog.show()
                        // Set after show, so any dismissal, not just the confirm button, finishes
                        // the activity.
                        dialog.setOnDismissListener({
                            this.finish()
                        })
                    }
                })

        // Runs right after the permission request starts, without waiting for its result.
        checkNotification()
    }

    private fun checkNotification() {
        // Asks through Init.context whether notifications are allowed for this app; the dialog
        // appears only when they are not.
        val notification = NotificationManagerCompat.from(Init.context).areNotificationsEnabled()
        if (!notification) {
            AlertDialog.Builder(activity)
                    .setMessage(getString(R.string.notification_no_permission_hint))
                    .setNegativeButton(getString(R.string.no), null)
                    .setPositiveButton(getString(R.string.yes), { _: DialogInterface, _: Int ->
                        /**
                         * 跳转系统设置相应的页面
                         */
                        var intent = Intent()
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // On API 9 and above the intent opens the app-details settings page for
                        // this package. The FROYO branch targets the older InstalledAppDetails
                        // component.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                            intent.data = Uri.fromParts("package", packageName, null);
                        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                            intent.action = Intent.ACTION_VIEW;
                            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                            intent.putExtra("com.android.settings.ApplicationPkgName", packageName);
                        }
                        startActivity(intent);
                    })
                    .show()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setWebView() {
        val setting = webView.settings
        setting.javaScriptEnabled = true
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.cacheMode = WebSettings.LOAD_NO_CACHE;
        setting.useWideViewPort = true
        setting.loadWithOverviewMode = true
        setting.databaseEnabled = true
        // Private app directory named database, used as the WebView's geolocation database path.
        var dir = applicationContext.getDir("database", Context.MODE_PRIVATE).path
        setting.setGeolocationEnabled(true)
        setting.setGeolocationDatabasePath(dir)
        setting.setDomStorageEnabled(true)
        // The bridge is registered under BY_NAME before loadUrl, so page scripts can reach it once
        // the page runs.
        webView.addJavascriptInterface(jsInterface, BY_NAME)

        webView.loadUrl(URL)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            // Lets an HTTPS page load HTTP resources on API 21 and above.
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

        webView.webChromeClient = webChromeClient
        webView.webViewClient = webViewClient
    }

    override fun setLayout(): Int {
        return R.layout.activity_webview
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back first walks the WebView history; only when there is none does the activity handle
        // the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private fun showFileSel() {
        /* 创建拍照图片的存储路径 */
        val file: File = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "carmall")
        // Camera captures go into a carmall folder under public Pictures, created on first use.
        if (!file.exists()) file.mkdirs()
        // Each call makes a new name of the form IMG_<current millis>.jpg, so captures do not
        // overwrite each other.
        val file1: File = File(file.toString() + File.separator + "IMG_" + System.currentTimeMillis().toString() + ".jpg");
        val imageUri = Uri.fromFile(file1)

        val items = arrayOf(getString(R.string.camera), getString(R.string.photo))
        var dialog = AlertDialog.Builder(activity)
                .setItems(items, { _, i ->
                    if (items[0].equals(items[i])) {
                        takePhoto!!.onPickFromCapture(imageUri)
                    }
                    if (items[1].equals(items[i])) {
                        takePhoto!!.onPickFromGallery()
                    }
                })
                .create()
        dialog.setOnCancelListener {
            // Answering null on cancel closes the WebView's pending request, which lets the page
            // open the chooser again.
            filePathCallback?.onReceiveValue(null)
        }
        dialog.show()

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Converts the system result and resumes or drops the saved invokeParam call, reporting to
        // takeResultListener.
        val type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionManager.handlePermissionsResult(this, type, invokeParam, takeResultListener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result so TakePhotoImpl can finish a camera or gallery pick; takePhoto is
        // set in init.
        takePhoto!!.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Builds the proxy only once; later calls keep the existing instance.
     */
    fun getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = TakePhotoInvocationHandler.of(invokeListener).bind(TakePhotoImpl(activity, takeResultListener)) as TakePhoto
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters this instance so JsCallbackHelper no longer calls into the destroyed
        // activity.
        JsCallbackHelper.removeJsCallback(jsInterfaceCallbackImpl)
    }
}
