/*
 * Shows the splash layout for two seconds, then opens GuideActivity if the guide has not yet
 * stored SpKey.FIRST, or WebViewActivity otherwise, finishing itself either way.
 */
package com.dorrovio.carmall.activity

import com.dorrovio.carmall.R
import com.dorrovio.carmall.constant.SpKey
import com.dorrovio.carmall.utils.Sp
import java.util.Timer
import java.util.TimerTask

/**
 * 闪屏页
 */
class SplashActivity : BaseActivity() {
    private val timer = Timer()

    override fun init() {
        val first = !Sp.getInstance().getBoolean(SpKey.FIRST)
        // The task runs on the Timer's own thread after 2000 ms, not on the main thread.
        timer.schedule(object : TimerTask() {
            override fun run() {
                if (first) {
                    startActivity(GuideActivity::class.java)
                    finish()
                } else {
                    startActivity(WebViewActivity::class.java)
                    finish()
                }
            }
        }, 2000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops the pending task from starting another activity after this one is
        // destroyed.
        timer.cancel()
    }

    override fun setLayout(): Int {
        return R.layout.activity_splash
    }
}
