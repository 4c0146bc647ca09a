/*
 * Receives WeChat's pay result. onCreate passes the launching intent to the WeChat API, which
 * calls onResp. onResp sends the result's errCode, as a string, to every registered page callback
 * and then closes the screen.
 */
package com.dorrovio.carmall.wxapi

import android.app.Activity
import android.os.Bundle
import com.dorrovio.carmall.js.JsCallbackHelper
import com.dorrovio.carmall.othersdk.OtherSdk
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * WeChat hands its pay result to this activity; the result's errCode goes to the page.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A false return means the intent was not one the WeChat API handled, so the screen closes
        // here instead of waiting.
        if (!OtherSdk(this).iwxapi.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        // Every registered callback gets the same code; PayTest expects errCode -2 to reach the
        // page as javascript:wxpayCallback('-2').
        for (callback in JsCallbackHelper.jsInterfaceCallbacks) {
            //执行回调通知
            callback?.wxpayCallback(resp!!.errCode.toString())
        }
        finish()
    }
}
