/*
 * Stand-in for TakePhoto's model (com.jph.takephoto.model), which no registry here serves.
 */
package com.jph.takephoto.model

import android.app.Activity
import java.lang.reflect.Method

/** A pick that waits for its permissions: method, called on target with args. */
class InvokeParam(val target: Any, val method: Method, val args: Array<out Any?>?)

class TContextWrap private constructor(val activity: Activity) {
    companion object {
        fun of(activity: Activity): TContextWrap {
            return TContextWrap(activity)
        }
    }
}

class TImage(val originalPath: String)

class TResult(val image: TImage)
