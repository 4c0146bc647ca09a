/*
 * Checks WebViewActivity and its bridge one behaviour per test: page loading, link routing,
 * permission and notification dialogs, calls, map routing, sharing, sign-in, push binding, file
 * picking and script escaping. Each test starts a fresh screen, most with every permission the
 * page needs granted. Answers are read as the WebView's last javascript: URL through PageTest.js.
 */
package com.dorrovio.carmall

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.webkit.ValueCallback
import android.widget.TextView
import cn.sharesdk.framework.PlatformDb
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.tencent.qq.QQ
import com.dorrovio.carmall.activity.WebViewActivity
import com.dorrovio.carmall.constant.Constant
import com.dorrovio.carmall.constant.SpKey
import com.dorrovio.carmall.utils.Sp
import com.tencent.android.tpush.XGPushManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class WebViewActivityTest : PageTest() {

    /**
     * The latest dialog is cast to the support AlertDialog, so a test fails if the screen shows a
     * dialog of another type.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun loadsTheShopWithTheBridgeStartsLocationAndBackWalksHistory() {
        grant(*WEBVIEW_PERMISSIONS)
        val screen = start(WebViewActivity::class.java)
        val webView = webView(screen)
        assertEquals(Constant.H5_URL, shadowOf(webView).lastLoadedUrl)
        bridge(screen)
        // getGDLocation must answer true for a screen started with all permissions granted.
        assertTrue(screen.gdLocationHelper.getGDLocation())
        shadowOf(webView).setCanGoBack(true)
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(1, shadowOf(webView).goBackInvocations)
    }

    @Test
    fun linksOnTheShopsHostLoadOnceAndOthersGoToTheSystem() {
        grant(*WEBVIEW_PERMISSIONS)
        val screen = start(WebViewActivity::class.java)
        val webView = webView(screen)
        val client = shadowOf(webView).webViewClient
        // A link on the shop's host loads in the WebView and starts no activity.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://app.carshop.example/cart"))
        assertEquals("https://app.carshop.example/cart", shadowOf(webView).lastLoadedUrl)
        assertNull(shadowOf(screen).nextStartedActivity)
        // Another host and a non-web scheme such as tel: both leave the page where it was and go
        // out as ACTION_VIEW with the link as data.
        for (link in listOf("https://other.example/page", "tel:10086")) {
            assertTrue(client.shouldOverrideUrlLoading(webView, link))
            assertEquals("https://app.carshop.example/cart", shadowOf(webView).lastLoadedUrl)
            val outside = shadowOf(screen).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, outside.action)
            assertEquals(link, outside.dataString)
        }
    }

    @Test
    fun refusedPermissionsShowADialogThatClosesTheScreen() {
        val screen = start(WebViewActivity::class.java)
        // Nothing was granted, so start-up asked for permissions; the test refuses every one in
        // that request.
        val request = shadowOf(screen).lastRequestedPermission
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertEquals(screen.getString(R.string.no_permission_hint), dialog().findViewById<TextView>(android.R.id.message)!!.text)
        // The dialog's positive button closes the screen once the looper runs.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun notificationsOffOfferTheAppsSystemSettings() {
        // With notifications off, start-up shows a dialog whose positive button opens this app's
        // details page in system settings.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        grant(*WEBVIEW_PERMISSIONS)
        val screen = start(WebViewActivity::class.java)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val settings = shadowOf(screen).nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.action)
        assertEquals("package:com.dorrovio.carmall", settings.dataString)
    }

    @Test
    fun callDialsOnlyWithThePermission() {
        grant(*WEBVIEW_PERMISSIONS)
        val screen = start(WebViewActivity::class.java)
        // With CALL_PHONE granted, call dials at once through ACTION_CALL with a tel: URI; once
        // the permission is denied, call starts nothing.
        bridge(screen).call("10086")
        val call = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:10086", call.dataString)
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE)
        bridge(screen).call("10086")
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun openGdMapRoutesInTheMapAppOrAsksForIt() {
        grant(*WEBVIEW_PERMISSIONS)
        val screen = start(WebViewActivity::class.java)
        // Without the map app installed, openGdMap shows a toast and starts nothing.
        bridge(screen).openGdMap("31.23", "121.47", "A&B 店")
        idle()
        assertEquals("请先下载高德地图再进行此操作", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(screen).nextStartedActivity)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap" })
        bridge(screen).openGdMap("31.23", "121.47", "A&B 店")
        // The store name is URL-encoded in dname: "A&B 店" becomes A%26B%20%E5%BA%97, with the
        // ampersand as %26, the space as %20, and the Chinese character as its UTF-8 bytes.
        assertEquals("androidamap://route?sourceApplication=amap&dlat=31.23&dlon=121.47&dname=A%26B%20%E5%BA%97&dev=0&t=1",
            shadowOf(screen).nextStartedActivity.dataString)
    }

    @Test
    fun shareFallsBackToTheDefaultTitleAndText() {
        grant(*WEBVIEW_PERMISSIONS)
        val screen = start(WebViewActivity::class.java)
        // With null title, text and image, the defaults are used; the shared text is the default
        // text, a space, then the link, as the OnekeyShare stub joins them.
        bridge(screen).share("https://app.carshop.example/invite", null, null, null)
        // The stub's show wraps the send intent in a chooser, so the started intent is the chooser
        // and the send intent is its EXTRA_INTENT.
        val send = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("邀请好友有奖励", send.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("在线预约洗车修车，上同城未来e车。 https://app.carshop.example/invite", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun qqAndWxLoginAnswerTheAccountOrEmpty() {
        grant(*WEBVIEW_PERMISSIONS)
        val screen = start(WebViewActivity::class.java)
        // The ShareSDK stub hands nextUser to the next QQ sign-in. WeChat has none set, so its
        // sign-in reports onError and the page gets an empty id and icon with the platform 'wx'.
        ShareSDK.getPlatform(QQ.NAME).nextUser = PlatformDb("openid-1", "https://img.example/1.png")
        bridge(screen).qqLogin()
        assertEquals("javascript:loginCallback ('openid-1','https://img.example/1.png','qq')", js(screen))
        bridge(screen).wxLogin()
        // The wait text includes the empty id, so it does not match the QQ answer still held in
        // lastLoadedUrl.
        assertEquals("javascript:loginCallback ('','','wx')", js(screen, "javascript:loginCallback ('',"))
    }

    @Test
    fun loginBindsPushAndLogoutUnbindsIt() {
        grant(*WEBVIEW_PERMISSIONS)
        val screen = start(WebViewActivity::class.java)
        // An empty number must leave USER reading as empty.
        bridge(screen).login("")
        assertEquals("", Sp.getInstance().getString(SpKey.USER))
        bridge(screen).login("13800000000")
        assertEquals("13800000000", Sp.getInstance().getString(SpKey.USER))
        assertEquals("13800000000", XGPushManager.account)
        assertTrue(XGPushManager.tags.contains("13800000000"))
        // logout must clear USER and undo both the push account and the tag bound at login.
        bridge(screen).logout()
        assertEquals("", Sp.getInstance().getString(SpKey.USER))
        assertNull(XGPushManager.account)
        assertFalse(XGPushManager.tags.contains("13800000000"))
    }

    @Test
    fun fileInputHandsBackThePickedPhotoOrNullOnCancel() {
        grant(*WEBVIEW_PERMISSIONS)
        val screen = start(WebViewActivity::class.java)
        val webView = webView(screen)
        // picked starts as an empty array, so a null at the end shows the cancel reached the
        // callback.
        var picked: Array<Uri>? = arrayOf()
        val page = ValueCallback<Array<Uri>> { picked = it }
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, page, null)
        // Item 1 of the chooser dialog must start a gallery pick, checked here as ACTION_PICK.
        dialog().listView.performItemClick(null, 1, 1)
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The TakePhoto stub reads a file URI's path without a content query, so the page gets the
        // picked file back as a file URI.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File("/sdcard/DCIM/car.jpg"))))
        assertEquals("file:///sdcard/DCIM/car.jpg", picked!!.single().toString())
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, page, null)
        // Cancelling the dialog must answer the page's pending chooser with null.
        dialog().cancel()
        idle()
        assertNull(picked)
    }

    @Test
    fun sendDataToJsEscapesEachValueAsAJsString() {
        grant(*WEBVIEW_PERMISSIONS)
        val screen = start(WebViewActivity::class.java)
        bridge(screen).sendDataToJs("f", "it's", "a\\b\nc")
        // Each value is quoted in single quotes with quote, backslash and newline escaped. it's
        // becomes 'it\'s', and a, backslash, b, newline, c becomes 'a\\b\nc'.
        assertEquals("javascript:f('it\\'s','a\\\\b\\nc')", js(screen))
        // With no values, the function is called with empty parentheses.
        bridge(screen).sendDataToJs("g")
        assertEquals("javascript:g()", js(screen, "javascript:g"))
    }
}
