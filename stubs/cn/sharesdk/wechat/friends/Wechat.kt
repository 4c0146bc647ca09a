/*
 * Stand-in for ShareSDK's WeChat platform, which no registry here serves: its name alone.
 */
package cn.sharesdk.wechat.friends

class Wechat {
    companion object {
        const val NAME = "Wechat"
    }
}
