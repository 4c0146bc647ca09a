/*
 * Handles XG push broadcasts: a text message raises a local "new order" notification with a custom
 * sound that opens WebViewActivity, while the other callbacks do nothing or only print. The
 * notification is built fresh each time, with the channel and the pending intent set up on every
 * call.
 */
package com.dorrovio.carmall.receiver

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationCompat

import com.dorrovio.carmall.R
import com.dorrovio.carmall.activity.WebViewActivity
import com.tencent.android.tpush.XGPushBaseReceiver
import com.tencent.android.tpush.XGPushClickedResult
import com.tencent.android.tpush.XGPushRegisterResult
import com.tencent.android.tpush.XGPushShowedResult
import com.tencent.android.tpush.XGPushTextMessage

/**
 * description:信鸽推送广播接收器
 */

class OrderInfoReceiver : XGPushBaseReceiver() {


    override fun onRegisterResult(context: Context?, errorCode: Int, result: XGPushRegisterResult?) {
    }

    override fun onSetTagResult(context: Context?, errorCode: Int, tagName: String?) {
    }

    override fun onUnregisterResult(context: Context?, errorCode: Int) {
    }

    override fun onDeleteTagResult(context: Context?, errorCode: Int, tagName: String?) {
    }

    override fun onTextMessage(context: Context?, message: XGPushTextMessage?) {
        // context is asserted non-null; the message content itself is not used, and every text
        // message shows the same notification.
        showNotification(context!!)
    }

    override fun onNotifactionShowedResult(context: Context?, result: XGPushShowedResult?) {
        // The shown notification's content is only printed to standard output.
        val text = result!!.content
        println(text)

    }

    override fun onNotifactionClickedResult(context: Context?, result: XGPushClickedResult?) {
    }


    /**
     * Uses the raw resource order as the sound, from the app's own package.
     */
    private fun showNotification(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        //通知渠道的id
        val channelId = "static"
        //通知渠道的名称
        val channelName = "Primary Channel"

        //订单提示音
        val sound = Uri.parse("android.resource://${context.packageName}/${R.raw.order}")

        val notification: NotificationCompat.Builder
        // From Android O the sound comes from the channel; re-creating an existing channel id does
        // not change its sound, so the first setting persists. Older versions use setSound on the
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel =
                NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT)
            manager.createNotificationChannel(notificationChannel)
            notification = NotificationCompat.Builder(context, channelId)
        } else {
            notification = NotificationCompat.Builder(context)
        }

        notification
            .setContentTitle("同城未来e车")
            .setContentText("您有新订单消息")
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.logo))
            .setSmallIcon(R.mipmap.logo)
            .setWhen(System.currentTimeMillis())
            .setAutoCancel(true)
            .setSound(sound)

        val intent = Intent(context, WebViewActivity::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, which always opens
        // WebViewActivity with no extras.
        notification.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))

        // The fixed id 0 makes each new order notification replace the previous one instead of
        // stacking.
        manager.notify(0, notification.build())
    }

}
