/*
 * Stand-in for ShareSDK's sign-in (cn.sharesdk.framework), which no registry here serves: a sign-in
 * service, not rebuilt. There is no QQ or WeChat client here, so a sign-in reports onError, unless a
 * test's own call has set nextUser, the account that the next sign-in returns.
 */
package cn.sharesdk.framework

object ShareSDK {
    private val platforms = HashMap<String, Platform>()

    fun getPlatform(name: String): Platform {
        return platforms.getOrPut(name) { Platform(name) }
    }
}

class PlatformDb(val userId: String = "", val userIcon: String = "")

class Platform(val name: String) {
    private var listener: PlatformActionListener? = null
    var db = PlatformDb()
    var nextUser: PlatformDb? = null

    fun setPlatformActionListener(listener: PlatformActionListener?) {
        this.listener = listener
    }

    fun removeAccount(removeCookie: Boolean) {
        db = PlatformDb()
    }

    fun showUser(account: String?) {
        val user = nextUser
        if (user == null) {
            listener?.onError(this, 0, IllegalStateException("no $name client here"))
            return
        }
        nextUser = null
        db = user
        listener?.onComplete(this, 0, HashMap())
    }
}

interface PlatformActionListener {
    fun onComplete(platform: Platform?, action: Int, res: HashMap<String, Any>?)

    fun onError(platform: Platform?, action: Int, throwable: Throwable?)

    fun onCancel(platform: Platform?, action: Int)
}
