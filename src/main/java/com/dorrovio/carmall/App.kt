/*
 * Sets up the app's libraries once per process in onCreate: the Init helper, MobSDK, the log
 * adapter, Bugly crash reporting and then push. isPrintLog switches the log adapter and the Bugly
 * and push debug modes together. initXg registers the device for push and reports a failed
 * registration by log and toast. When a user value is stored, initXg binds it as both account and
 * tag right after calling registerPush, without waiting for its callback.
 */
package com.dorrovio.carmall

import android.support.multidex.MultiDexApplication
import com.mob.MobSDK
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.dorrovio.carmall.constant.SpKey
import com.dorrovio.carmall.utils.Init
import com.dorrovio.carmall.utils.Sp
import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGPushConfig
import com.tencent.android.tpush.XGPushManager
import com.tencent.bugly.Bugly

/**
 * APP配置
 */
class App : MultiDexApplication() {
    private var isPrintLog = true
    override fun onCreate() {
        super.onCreate()
        Init.init(this)
        MobSDK.init(this)
        if (isPrintLog)
            Logger.addLogAdapter(AndroidLogAdapter())
        //收集异常信息
        Bugly.init(applicationContext, "YOUR_BUGLY_APP_ID", isPrintLog)
        //信鸽推送
        initXg()
    }

    private fun initXg() {
        XGPushConfig.enableDebug(this, isPrintLog)
        XGPushManager.registerPush(this, object : XGIOperateCallback {

            override fun onSuccess(data: Any, flag: Int) {
                Logger.d("TPush注册成功，设备token为：$data")
            }

            override fun onFail(data: Any, errCode: Int, msg: String) {
                Logger.d("TPush注册失败，错误码：$errCode,错误信息：$msg")
                Init.showToast(getString(R.string.notification_start_fail))
            }
        })
        val user = Sp.getInstance().getString(SpKey.USER)
        // An empty stored value skips both bind calls.
        if (user.isNotEmpty()) {
            XGPushManager.bindAccount(this, user)
            XGPushManager.setTag(this, user)
        }
    }
}
