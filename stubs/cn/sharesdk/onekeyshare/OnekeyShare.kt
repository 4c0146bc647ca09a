/*
 * Stand-in for ShareSDK's OnekeyShare, which no registry here serves: a share service, not rebuilt.
 * show hands the title, text and link to Android's own share chooser; what only ShareSDK's own
 * platforms would use is taken and left alone.
 */
package cn.sharesdk.onekeyshare

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap

class OnekeyShare {
    private var title: String? = null
    private var text: String? = null
    private var url: String? = null

    fun disableSSOWhenAuthorize() {}

    fun setTitle(title: String) {
        this.title = title
    }

    fun setTitleUrl(titleUrl: String) {}

    fun setUrl(url: String) {
        this.url = url
    }

    fun setSiteUrl(siteUrl: String) {}

    fun setSite(site: String) {}

    fun setText(text: String) {
        this.text = text
    }

    fun setImageData(imageData: Bitmap?) {}

    fun show(context: Context) {
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, title)
            .putExtra(Intent.EXTRA_TEXT, "$text $url")
        context.startActivity(Intent.createChooser(send, title))
    }
}
