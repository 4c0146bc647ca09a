package com.dorrovio.carmall.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.webkit.WebView
import com.dorrovio.carmall.constant.Constant
import com.orhanobut.logger.Logger

/**
 * 所有活动继承BaseActivity
 */
abstract class BaseActivity : AppCompatActivity() {

    lateinit public var activity: AppCompatActivity

    /**
     * 设置布局文件
     */
    abstract fun setLayout(): Int

    /**
     * 初始化
     */
    abstract fun init()

    override fun onCreate(savedInstanceState: Bundle?) {
        //竖屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)

        // Assigned before setContentView and init(), so subclasses can use activity and
        // findViewById inside init().
        activity = this
        setContentView(setLayout())

        init()
    }

    /**
     * Starts clazz with no extras.
     */
    fun startActivity(clazz: Class<out BaseActivity>) {
        startActivity(Intent(this, clazz))
    }

    /**
     * For a WebView's shouldOverrideUrlLoading: same-host http(s) links stay in the WebView, where the
     * bridge is; anything else goes to the system via ACTION_VIEW.
     */
    protected fun loadOrOpen(view: WebView?, url: String): Boolean {
        if (isAppPage(url)) {
            view?.loadUrl(url)
            return true
        }
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Logger.e(e.toString())
        }
        // True stops the WebView from loading the link itself as well, even when no app could
        // open it.
        return true
    }

    /**
     * Whether url is an http(s) page on the shop's host (Constant.H5_URL's), which the WebView loads
     * itself.
     */
    private fun isAppPage(url: String): Boolean {
        val target = Uri.parse(url)
        val base = Uri.parse(Constant.H5_URL)
        // A URL without a host, such as mailto: or a relative path, never counts as an app page;
        // port and path are ignored.
        val host = target.host ?: return false
        return host.equals(base.host, ignoreCase = true)
                && (target.scheme.equals("https", ignoreCase = true) || target.scheme.equals("http", ignoreCase = true))
    }

}
