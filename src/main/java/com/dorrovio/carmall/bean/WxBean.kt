package com.dorrovio.carmall.bean

/**
 * The page's WeChat pay order, parsed from its JSON by OtherSdk.wxpay.
 */
class WxBean {
    var partnerid: String? = null
    var prepayid: String? = null
    var noncestr: String? = null
    var timestamp: Long = 0
    var sign: String? = null
}
