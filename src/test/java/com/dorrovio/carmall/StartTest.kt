package com.dorrovio.carmall

import android.content.Intent
import com.dorrovio.carmall.activity.GuideActivity
import com.dorrovio.carmall.activity.SplashActivity
import com.dorrovio.carmall.activity.WebViewActivity
import com.dorrovio.carmall.utils.Init
import com.dorrovio.carmall.utils.Sp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private fun nextScreenAfterSplash(): Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        Thread.sleep(2500)
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun launcherRoutesToGuideOnFirstRunThenToWebView() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        assertEquals(RuntimeEnvironment.getApplication(), Init.context)
        assertEquals(GuideActivity::class.java.name, nextScreenAfterSplash().component!!.className)
        Sp.getInstance().putBoolean("first", true)
        assertEquals(WebViewActivity::class.java.name, nextScreenAfterSplash().component!!.className)
    }
}
