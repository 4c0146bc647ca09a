/*
 * Tests both pay paths from the page. alipay must answer alipayCallback with a JSON result. For
 * WeChat, the test installs a package posing as WeChat that the SDK accepts, and checks the PayReq
 * the bridge sends. It then replays WeChat's answer into WXPayEntryActivity and expects the
 * errCode to reach the page.
 */
package com.dorrovio.carmall

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import com.dorrovio.carmall.activity.WebViewActivity
import com.dorrovio.carmall.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PayTest : PageTest() {

    @Test
    fun alipayHandsThePayResultToThePageAsJson() {
        val screen = start(WebViewActivity::class.java)
        bridge(screen).alipay("app_id=2021000000000000&biz_content={}&sign=x")
        val url = js(screen, "javascript:alipayCallback('")
        assertTrue(url, url.startsWith("javascript:alipayCallback('{") && url.contains("\"resultStatus\":"))
    }

    @Test
    fun wxpaySendsThePayReqAndHandsWeChatsAnswerToThePage() {
        val screen = start(WebViewActivity::class.java)
        // WeChat as installed on a phone, with its own signature, which the SDK checks.
        val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(signature))
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                metaData = Bundle().apply { putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry") }
            }
        })
        // The JSON keys match WxBean's fields; timestamp is a number here and must come back in
        // the PayReq as the string "1412000000".
        bridge(screen).wxpay("""{"partnerid":"1900000109","prepayid":"wx201410272009395522","noncestr":"5K8264ILTKCH16CQ","timestamp":1412000000,"sign":"C380BEC2BFD727A4B6845133519F3AD6"}""")
        // The started activity's extras carry the PayReq as a Bundle, so fromBundle rebuilds what
        // the bridge sent.
        val sent = PayReq().apply { fromBundle(shadowOf(app).nextStartedActivity.extras) }
        // packageValue is not in the page's JSON, so "Sign=WXPay" must be filled in by the app.
        assertEquals(listOf("1900000109", "wx201410272009395522", "5K8264ILTKCH16CQ", "1412000000", "C380BEC2BFD727A4B6845133519F3AD6", "Sign=WXPay"),
            listOf(sent.partnerId, sent.prepayId, sent.nonceStr, sent.timeStamp, sent.sign, sent.packageValue))
        // WeChat's answer, sent to the app as WeChat's SDK sends it.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXPayEntryActivity::class.java.name
            content = "weixin://"
            bundle = Bundle().also { PayResp().apply { errCode = -2 }.toBundle(it) }
        })
        // MMessageActV2.send only starts an activity. The test takes that intent, adds WeChat's
        // message token, and starts WXPayEntryActivity with it by hand.
        val answer = shadowOf(app).nextStartedActivity.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
        val payEntry = Robolectric.buildActivity(WXPayEntryActivity::class.java, answer).setup().get()
        assertEquals("javascript:wxpayCallback('-2')", js(screen, "javascript:wxpayCallback"))
        // The entry screen must close after passing the result on.
        assertTrue(payEntry.isFinishing)
    }
}
