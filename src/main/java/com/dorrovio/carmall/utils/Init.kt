/*
 * Holds an app-wide Context and a Handler for posting work. init must run before post, postDelayed
 * or showToast. showToast reuses a single Toast and swaps its text.
 */
package com.dorrovio.carmall.utils

import android.content.Context
import android.os.Handler
import android.widget.Toast

class Init {
    companion object {
        fun init(context: Context) {
            this.context = context
            // Handler() binds to the calling thread's Looper, so init should run on the main
            // thread.
            handler = Handler()
        }

        lateinit var context: Context
        private lateinit var handler: Handler
        fun post(runnable: Runnable) {
            handler.post(runnable)
        }

        fun postDelayed(runnable: Runnable, delayMillis: Int) {
            handler.postDelayed(runnable, delayMillis.toLong())
        }

        var toast: Toast? = null
        fun showToast(content: String) {
            // Posting lets callers on any thread show toasts, since the Toast is created on the
            // handler's thread.
            post(Runnable {

                if (toast == null) {
                    toast = Toast.makeText(context, content, Toast.LENGTH_SHORT)
                } else {
                    toast?.setText(content)

                }
                toast?.show()
            })
        }
    }
}
