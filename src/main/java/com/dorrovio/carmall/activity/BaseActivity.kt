package com.dorrovio.carmall.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

/**
 * 所有活动继承BaseActivity
 */
abstract class BaseActivity : AppCompatActivity() {

    lateinit public var activity: AppCompatActivity

    /**
     * 设置布局文件
     */
    abstract fun setLayout(): Int

    /**
     * 初始化
     */
    abstract fun init()

    override fun onCreate(savedInstanceState: Bundle?) {
        //竖屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)

        // Assigned before setContentView and init(), so subclasses can use activity and
        // findViewById inside init().
        activity = this
        setContentView(setLayout())

        init()
    }

    /**
     * Starts clazz with no extras.
     */
    fun startActivity(clazz: Class<out BaseActivity>) {
        startActivity(Intent(this, clazz))
    }

}
