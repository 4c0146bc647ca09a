/*
 * Wraps several third-party SDKs behind one Activity: WeChat and Alipay payment, ShareSDK sharing,
 * QQ and WeChat login, and starting route navigation in an installed map app. Alipay results and
 * login results go back asynchronously to every entry in JsCallbackHelper.jsInterfaceCallbacks.
 * The login methods write the shared tag field before authorizing, and onComplete, onCancel and
 * onError read it back, so a second login started before the first finishes changes the tag the
 * first one reports. The WeChat API object is created and registered in init, which wxpay relies
 * on.
 */
package com.dorrovio.carmall.othersdk

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat

import com.alibaba.fastjson.JSON
import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.dorrovio.carmall.R
import com.dorrovio.carmall.bean.WxBean
import com.dorrovio.carmall.js.JsCallbackHelper
import com.dorrovio.carmall.utils.Init
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * description:第三方SDK实用类
 */

class OtherSdk(activity: Activity): PlatformActionListener {

    //微信appid
    var WX_APPID = "WX_APP_ID_PLACEHOLDER"

    var activity: Activity
    /**
     * Holds "qq" or "wx" once qqLogin or wxLogin has run, and is passed unchanged to every login
     * callback; it is empty before either runs.
     */
    var tag = ""

    /**
     * Registered with WX_APPID in init; wxpay sends its PayReq through this instance.
     */
    var iwxapi: IWXAPI

    init {
        this.activity = activity
        iwxapi = WXAPIFactory.createWXAPI(activity, WX_APPID)
        //注册 appid 到微信
        iwxapi.registerApp(WX_APPID)
    }


    /**
     * 调用高德地图
     */
    fun openGdMap(context: Context, lat: String, lon:String, storeName : String){
        //先判断是否安装高德地图应用
        if(!isInstalled("com.autonavi.minimap")){
            // Returns without starting anything when the package is absent, so startActivity is
            // never reached with no app to handle the scheme.
            Init.showToast("请先下载高德地图再进行此操作")
            return
        }
        val mIntent = Intent()
            mIntent.action = "android.intent.action.VIEW"
            mIntent.addCategory("android.intent.category.DEFAULT")
            // Uri.encode escapes the store name so characters such as & or spaces cannot split the
            // query; for example "A&B" becomes "A%26B".
            val url = "androidamap://route?sourceApplication=amap&dlat=$lat&dlon=$lon&dname=${Uri.encode(storeName)}&dev=0&t=1"
            mIntent.data = Uri.parse(url)
            context.startActivity(mIntent)
    }

    /**
     * 微信支付
     */
    fun wxpay(orderInfo : String){
        // The order JSON must have WxBean's field names; timestamp is turned into a string below
        // because PayReq takes text.
        var orderInfoBean = Gson().fromJson(orderInfo,WxBean::class.java)

        var req = PayReq()
        req.appId = WX_APPID
        req.partnerId = orderInfoBean.partnerid    //商户id
        req.prepayId = orderInfoBean.prepayid      //预支付码
        // Fixed package value sent with every app payment request instead of one taken from the
        // order.
        req.packageValue = "Sign=WXPay"
        req.nonceStr = orderInfoBean.noncestr            //随机字符串
        req.timeStamp = orderInfoBean.timestamp.toString()
        req.sign = orderInfoBean.sign
        iwxapi.sendReq(req)

    }

    /**
     * 支付宝付款
     */
    @SuppressLint("CheckResult")
    fun alipay(orderInfo: String){
        // payV2 blocks until the user finishes paying, so it runs on the io scheduler and the
        // result is handled on the main thread.
        Observable.create(ObservableOnSubscribe<Map<String,String>> {
            //获取支付对象
            val alipay = PayTask(activity)
            //调用支付宝支付接口，获取支付结果
            val result = alipay.payV2(orderInfo, true)
            it.onNext(result)
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe {

                    // The result map is serialized to a JSON string and sent to every registered
                    // callback; null entries are skipped by the safe call.
                    val result = JSON.toJSONString(it)
                   for (callback in JsCallbackHelper.jsInterfaceCallbacks) {
                       //执行回调通知
                       callback?.alipayCallback(result)
                   }
                }
    }

    /**
     * 第三方分享
     */
    fun share(url:String, title:String?, info:String?, imageUrl: String?) {
        // When title or info is null, the fixed invitation text below is used instead.
        val oks = OnekeyShare()
        //关闭sso授权
        oks.disableSSOWhenAuthorize()
        //分享的标题，不设置默认显示分享title
        if (title != null) {
            oks.setTitle(title);
        }else{
            oks.setTitle("邀请好友有奖励");
        }
        //点开分享的链接
        oks.setTitleUrl(url);
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl(url);
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSiteUrl(url);
        oks.setSite("同城未来e车");
        //分享的内容，不设置默认显示文字
        if (info != null) {
            oks.setText(info);
        }else{
            oks.setText("在线预约洗车修车，上同城未来e车。");
        }
        //使用本地图片
        oks.setImageData(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.logo));
        // 启动分享GUI
        oks.show(activity);
    }

    /**
     * removeAccount(true) clears any cached QQ authorization so showUser always asks again; the
     * outcome reaches onComplete, onCancel or onError on this object.
     */
    fun qqLogin(){
        tag = "qq"
        val plat = ShareSDK
                .getPlatform(QQ.NAME)
        //设置监听器
        plat.setPlatformActionListener(this);
        //取消授权
        plat.removeAccount(true);
        //执行授权,获取用户信息
        plat.showUser(null);
    }

    /**
     * Same flow as qqLogin with the WeChat platform and tag "wx".
     */
    fun wxLogin(){
        tag = "wx"
        val plat = ShareSDK
                .getPlatform(Wechat.NAME)
        //设置监听器
        plat.setPlatformActionListener(this);
        //移除授权
        plat.removeAccount(true);
        //执行授权,获取用户信息
        plat.showUser(null);
    }

    override fun onComplete(platform: Platform?, action: Int, res: HashMap<String, Any>?) {
        Logger.w("授权成功")
        // platform is asserted non-null; its stored userId is reported as the openId together with
        // the user icon.
        val openId = platform!!.db.userId
        val headimg = platform.db.userIcon
        for (callback in JsCallbackHelper.jsInterfaceCallbacks) {
                //执行回调通知
                callback?.loginCallback(openId,headimg,tag)
        }
    }

    /**
     * A cancelled login reports null openId and icon, with the tag of the login that was started.
     */
    override fun onCancel(platform: Platform?, action: Int) {
        for (callback in JsCallbackHelper.jsInterfaceCallbacks) {
            //执行回调通知
            callback?.loginCallback(null,null,tag)
    }
    }

    /**
     * Errors are reported the same way as a cancel, and the throwable is not passed on.
     */
    override fun onError(platform: Platform?, action: Int, throwable: Throwable?) {
        for (callback in JsCallbackHelper.jsInterfaceCallbacks) {
            //执行回调通知
            callback?.loginCallback(null,null,tag)
        }
    }

    /**
     * 是否安装app
     */
    private fun isInstalled(packageName: String): Boolean{
       val packageManager = activity.packageManager // 获取packagemanager
       // Flag 0 requests basic package info; the list is scanned linearly, and a null list counts
       // as not installed.
       val pinfo = packageManager.getInstalledPackages(0)// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (i in pinfo.indices) {
                if (pinfo[i].packageName.equals(packageName))
                        return true
            }
        }
        return false
    }

}
