/*
 * Stand-in for ShareSDK's QQ platform, which no registry here serves: its name alone.
 */
package cn.sharesdk.tencent.qq

class QQ {
    companion object {
        const val NAME = "QQ"
    }
}
