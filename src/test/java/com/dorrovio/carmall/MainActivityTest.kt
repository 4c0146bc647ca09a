/*
 * Exercises MainActivity. The page loads with a hint dialog that closes once loading finishes. The
 * WebViewClient keeps the shop's own links inside and hands others to the system. alipay answers
 * the page, and Back walks the WebView's history.
 */
package com.dorrovio.carmall

import android.Manifest
import android.content.Intent
import android.view.KeyEvent
import com.dorrovio.carmall.activity.MainActivity
import com.dorrovio.carmall.constant.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MainActivityTest : PageTest() {

    @Test
    fun loadsThePageWithAHintKeepsItsOwnLinksPaysAndWalksBack() {
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        val screen = start(MainActivity::class.java)
        val webView = webView(screen)
        val client = shadowOf(webView).webViewClient
        assertEquals(Constant.H5_URL, shadowOf(webView).lastLoadedUrl)
        // The latest dialog is the loading hint: it must be showing before onPageFinished and gone
        // after it.
        val hint = ShadowDialog.getLatestDialog()
        assertTrue(hint.isShowing)
        client.onPageFinished(webView, Constant.H5_URL)
        assertFalse(hint.isShowing)

        // The host is written in upper case and has a port, yet it still loads in the WebView, so
        // the host match must ignore case and port.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://APP.carshop.example:8080/cart"))
        assertEquals("http://APP.carshop.example:8080/cart", shadowOf(webView).lastLoadedUrl)
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://pay.example.com/order"))
        val outside = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, outside.action)
        assertEquals("https://pay.example.com/order", outside.dataString)
        // This link is on the shop's host but has the ftp scheme, and it still goes out to the
        // system, so the scheme counts as well as the host.
        assertTrue(client.shouldOverrideUrlLoading(webView, "ftp://app.carshop.example/file"))
        assertEquals("ftp://app.carshop.example/file", shadowOf(screen).nextStartedActivity.dataString)

        // Only the reply's shape is checked: alipayCallback with a JSON object holding
        // resultStatus.
        bridge(screen).alipay("app_id=2021000000000000&biz_content={}&sign=x")
        assertTrue(js(screen, "javascript:alipayCallback('{").contains("\"resultStatus\":"))

        // With history to go back to, Back steps the WebView back once and reports the key as
        // handled instead of leaving the screen.
        shadowOf(webView).setCanGoBack(true)
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(1, shadowOf(webView).goBackInvocations)
    }
}
