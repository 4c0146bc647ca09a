/*
 * Stand-in for MobSDK (com.mob), which no registry here serves: the share and sign-in service's
 * start, not rebuilt; the stand-ins in cn.sharesdk need nothing from it.
 */
package com.mob

import android.content.Context

object MobSDK {
    fun init(context: Context) {}
}
