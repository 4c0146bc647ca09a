/*
 * Stand-in for the XG push SDK (com.tencent.android.tpush), which no registry here serves: a push
 * service, not rebuilt. There is no push server here, so registration fails; the bound account and
 * tags are kept in memory, and XGPushBaseReceiver turns the broadcasts that XG's service would send
 * into the receiver's callbacks. Only what the app calls is here.
 */
package com.tencent.android.tpush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

interface XGIOperateCallback {
    fun onSuccess(data: Any, flag: Int)

    fun onFail(data: Any, errCode: Int, msg: String)
}

object XGPushConfig {
    fun enableDebug(context: Context, debug: Boolean) {}
}

object XGPushManager {
    /** The account bound by bindAccount, null when none is. */
    var account: String? = null
    val tags = LinkedHashSet<String>()

    fun registerPush(context: Context, callback: XGIOperateCallback) {
        callback.onFail(context.packageName, -1, "no push server here")
    }

    fun bindAccount(context: Context, account: String) {
        this.account = account
    }

    fun delAccount(context: Context, account: String) {
        if (this.account == account) this.account = null
    }

    fun setTag(context: Context, tag: String) {
        tags.add(tag)
    }

    fun deleteTag(context: Context, tag: String) {
        tags.remove(tag)
    }
}

class XGPushTextMessage

class XGPushShowedResult(val content: String?)

class XGPushRegisterResult

class XGPushClickedResult

abstract class XGPushBaseReceiver : BroadcastReceiver() {
    companion object {
        /** A pushed text message. */
        const val ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE"
        /** A notification that was shown; the extra "content" holds its text. */
        const val ACTION_NOTIFICATION_SHOWED = "com.tencent.android.tpush.action.NOTIFICATION_SHOWED"
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ACTION_PUSH_MESSAGE -> onTextMessage(context, XGPushTextMessage())
            ACTION_NOTIFICATION_SHOWED -> onNotifactionShowedResult(context, XGPushShowedResult(intent.getStringExtra("content")))
        }
    }

    abstract fun onRegisterResult(context: Context?, errorCode: Int, result: XGPushRegisterResult?)

    abstract fun onSetTagResult(context: Context?, errorCode: Int, tagName: String?)

    abstract fun onUnregisterResult(context: Context?, errorCode: Int)

    abstract fun onDeleteTagResult(context: Context?, errorCode: Int, tagName: String?)

    abstract fun onTextMessage(context: Context?, message: XGPushTextMessage?)

    abstract fun onNotifactionShowedResult(context: Context?, result: XGPushShowedResult?)

    abstract fun onNotifactionClickedResult(context: Context?, result: XGPushClickedResult?)
}
