/*
 * Checks the push path. A push message broadcast to the app ends in exactly one notification with
 * the new-order text, on a channel whose sound is the app's raw order tone. Its tap intent opens
 * WebViewActivity.
 */
package com.dorrovio.carmall

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import com.dorrovio.carmall.activity.WebViewActivity
import com.tencent.android.tpush.XGPushBaseReceiver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class OrderPushTest : PageTest() {

    @Test
    fun anOrderPushShowsTheNewOrderNotificationThatOpensTheShop() {
        // setPackage limits the broadcast to this app, so the app's own push receiver gets it.
        app.sendBroadcast(Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.packageName))
        idle()
        val manager = app.getSystemService(NotificationManager::class.java)
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("您有新订单消息", shadowOf(notification).contentText)
        assertEquals(Uri.parse("android.resource://com.dorrovio.carmall/${R.raw.order}"), manager.getNotificationChannel(notification.channelId).sound)
        assertEquals(WebViewActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }
}
