package com.dorrovio.carmall

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import com.dorrovio.carmall.js.JsCallbackHelper
import com.dorrovio.carmall.js.JsInterface
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Plays the shop's page: starts a screen, calls the bridge `Android` as page scripts would, and
 * reads what goes back as the WebView's last `javascript:` URL.
 */
@RunWith(RobolectricTestRunner::class)
abstract class PageTest {
    companion object {
        val WEBVIEW_PERMISSIONS = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
    }

    val app: App get() = RuntimeEnvironment.getApplication() as App

    /** JsCallbackHelper is the process's: the screens of one test leave nothing to the next. */
    @After
    fun unregister() {
        JsCallbackHelper.jsInterfaceCallbacks.clear()
    }

    fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun <T : Activity> start(screen: Class<T>): T = Robolectric.buildActivity(screen).setup().get()

    fun webView(screen: Activity): WebView = screen.findViewById(R.id.webView)

    fun bridge(screen: Activity) = shadowOf(webView(screen)).getJavascriptInterface("Android") as JsInterface

    /**
     * Runs the main looper, moving the clock, with tick between the rounds, until the last URL
     * contains text or 15 s have passed.
     */
    fun js(screen: Activity, text: String = "javascript:", tick: () -> Unit = {}): String {
        val deadline = System.currentTimeMillis() + 15000
        while (true) {
            tick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val url = shadowOf(webView(screen)).lastLoadedUrl
            if (url.contains(text) || System.currentTimeMillis() > deadline) return url
            Thread.sleep(50)
        }
    }
}
