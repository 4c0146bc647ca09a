/*
 * Tests the app's start: App's setup, and the splash routing to the guide on first run and to the
 * shop afterwards. It also covers binding a stored user for push, and the guide's last page
 * storing the first-run flag. Sp reads real SharedPreferences, so each test sets the values it
 * needs before acting.
 */
package com.dorrovio.carmall

import android.content.Intent
import android.support.v4.view.ViewPager
import com.dorrovio.carmall.activity.GuideActivity
import com.dorrovio.carmall.activity.SplashActivity
import com.dorrovio.carmall.activity.WebViewActivity
import com.dorrovio.carmall.constant.SpKey
import com.dorrovio.carmall.utils.Init
import com.dorrovio.carmall.utils.Sp
import com.tencent.android.tpush.XGPushManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class StartTest : PageTest() {

    /** Starts the manifest's launcher, as the phone's home screen does, and waits out the splash. */
    private fun nextScreenAfterSplash(): Intent {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // The sleep is in real time, not on the looper's clock; the splash must have finished and
        // started its next screen within 2.5 s.
        Thread.sleep(2500)
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun launcherRoutesToGuideOnFirstRunThenToWebView() {
        // App.onCreate has already run when the test starts, so Init.context is the application.
        assertEquals(app, Init.context)
        idle()
        // idle runs the work posted at start-up, and the latest toast it leaves must be the
        // notification_start_fail string.
        assertEquals(app.getString(R.string.notification_start_fail), ShadowToast.getTextOfLatestToast())
        assertEquals(GuideActivity::class.java.name, nextScreenAfterSplash().component!!.className)
        // With FIRST stored as true, the next launch skips the guide and goes to WebViewActivity.
        Sp.getInstance().putBoolean(SpKey.FIRST, true)
        assertEquals(WebViewActivity::class.java.name, nextScreenAfterSplash().component!!.className)
    }

    @Test
    fun aStoredUserIsBoundAsPushAccountAndTagAtStart() {
        Sp.getInstance().putString(SpKey.USER, "13900000000")
        // onCreate is called again so App reads the user stored after its first start.
        app.onCreate()
        assertEquals("13900000000", XGPushManager.account)
        assertTrue(XGPushManager.tags.contains("13900000000"))
    }

    @Test
    fun aTapOnTheLastGuidePageStoresTheFlagAndOpensTheShop() {
        val guide = start(GuideActivity::class.java)
        val pager = guide.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(3, pager.adapter!!.count)
        // A tap on the first page must not store the flag.
        pager.getChildAt(0).performClick()
        assertFalse(Sp.getInstance().getBoolean(SpKey.FIRST))
        pager.currentItem = 2
        idle()
        (0 until pager.childCount).map { pager.getChildAt(it) }.single { it.hasOnClickListeners() }.performClick()
        assertTrue(Sp.getInstance().getBoolean(SpKey.FIRST))
        assertEquals(WebViewActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
        assertTrue(guide.isFinishing)
    }
}
