/*
 * Checks that the bridge's getLocation answers the page through getAndroid. The test asks for a
 * location, feeds a simulated GPS fix into the shadowed LocationManager, and waits for a JSON
 * reply with errorCode 0.
 */
package com.dorrovio.carmall

import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import com.dorrovio.carmall.activity.WebViewActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LocationTest : PageTest() {

    @Test
    fun getLocationAnswersTheFixThroughGetAndroid() {
        grant(*WEBVIEW_PERMISSIONS)
        val screen = start(WebViewActivity::class.java)
        bridge(screen).getLocation()
        // GPS fixes as the device gives them, with satellites and an altitude.
        val url = js(screen, "\"errorCode\":0") {
            // The fix is simulated inside tick, so it is fed again on each round of js until the
            // reply arrives.
            shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 31.23
                longitude = 121.47
                altitude = 12.0
                accuracy = 5f
                time = System.currentTimeMillis()
                extras = Bundle().apply { putInt("satellites", 8) }
            })
        }
        // The reply must contain a latitude starting 31.228, not the 31.23 fed in, so the page is
        // not given the raw fix.
        assertTrue(url, url.startsWith("javascript:getAndroid('{") && url.contains("\"lat\":31.228"))
    }
}
