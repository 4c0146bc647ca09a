/*
 * Stand-in for TakePhoto's permissions (com.jph.takephoto.permission), which no registry here
 * serves: a pick asks for the camera and storage permissions it needs and waits for them.
 */
package com.jph.takephoto.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import com.jph.takephoto.app.TakePhoto
import com.jph.takephoto.model.InvokeParam
import com.jph.takephoto.model.TContextWrap
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

interface InvokeListener {
    fun invoke(invokeParam: InvokeParam?): PermissionManager.TPermissionType
}

object PermissionManager {
    const val REQUEST_CODE = 2000

    /**
     * This stub's enum has four values, unlike TakePhoto's, which also has ONLY_CAMERA_DENIED and
     * ONLY_STORAGE_DENIED; here a partial refusal becomes plain DENIED.
     */
    enum class TPermissionType { GRANTED, DENIED, WAIT, NOT_NEED }

    fun checkPermission(contextWrap: TContextWrap, method: Method): TPermissionType {
        val permissions = if (method.name == "onPickFromCapture")
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (permissions.all { ActivityCompat.checkSelfPermission(contextWrap.activity, it) == PackageManager.PERMISSION_GRANTED }) {
            return TPermissionType.GRANTED
        }
        ActivityCompat.requestPermissions(contextWrap.activity, permissions, REQUEST_CODE)
        return TPermissionType.WAIT
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): TPermissionType {
        if (requestCode != REQUEST_CODE) return TPermissionType.NOT_NEED
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        return if (granted) TPermissionType.GRANTED else TPermissionType.DENIED
    }

    fun handlePermissionsResult(activity: Activity, type: TPermissionType, invokeParam: InvokeParam?, listener: TakePhoto.TakeResultListener) {
        if (type == TPermissionType.GRANTED && invokeParam != null) {
            invokeParam.method.invoke(invokeParam.target, *(invokeParam.args ?: arrayOf()))
        } else if (type == TPermissionType.DENIED) {
            listener.takeFail(null, "permission denied")
        }
    }
}

/**
 * A TakePhoto whose picks first ask the InvokeListener, and go on only when it answers GRANTED.
 */
class TakePhotoInvocationHandler private constructor(private val listener: InvokeListener) : InvocationHandler {
    private lateinit var target: TakePhoto

    companion object {
        fun of(listener: InvokeListener): TakePhotoInvocationHandler {
            return TakePhotoInvocationHandler(listener)
        }
    }

    fun bind(target: TakePhoto): Any {
        this.target = target
        return Proxy.newProxyInstance(target.javaClass.classLoader, arrayOf(TakePhoto::class.java), this)
    }

    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
        if (method.name.startsWith("onPick")
            && listener.invoke(InvokeParam(target, method, args)) != PermissionManager.TPermissionType.GRANTED) {
            return null
        }
        return method.invoke(target, *(args ?: arrayOf()))
    }
}
