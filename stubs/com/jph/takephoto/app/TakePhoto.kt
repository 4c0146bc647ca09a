/*
 * Stand-in for TakePhoto (com.jph.takephoto.app), which no registry here serves: photo capture and
 * pick through the system's camera and gallery, with only what the app calls.
 */
package com.jph.takephoto.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.jph.takephoto.model.TImage
import com.jph.takephoto.model.TResult

interface TakePhoto {
    /**
     * This stub's interface declares only three calls, unlike TakePhoto's own, which also has
     * multi-pick, crop, compression and option calls.
     */
    fun onPickFromCapture(outPutUri: Uri)

    fun onPickFromGallery()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    interface TakeResultListener {
        fun takeSuccess(result: TResult?)

        fun takeCancel()

        fun takeFail(result: TResult?, msg: String?)
    }
}

class TakePhotoImpl(private val activity: Activity, private val listener: TakePhoto.TakeResultListener) : TakePhoto {
    companion object {
        const val CAPTURE = 1001
        const val GALLERY = 1002
    }

    private var outPutUri: Uri? = null

    override fun onPickFromCapture(outPutUri: Uri) {
        this.outPutUri = outPutUri
        activity.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, outPutUri), CAPTURE)
    }

    override fun onPickFromGallery() {
        activity.startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), GALLERY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != CAPTURE && requestCode != GALLERY) return
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel()
            return
        }
        val uri = if (requestCode == CAPTURE) outPutUri else data?.data
        val path = if (uri == null || uri.scheme == "file") uri?.path else
            activity.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null }
        if (path == null) {
            listener.takeFail(null, "no file for $uri")
        } else {
            listener.takeSuccess(TResult(TImage(path)))
        }
    }
}
