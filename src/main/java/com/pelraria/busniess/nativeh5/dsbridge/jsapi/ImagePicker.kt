/*
 * Lets an H5 page pick a gallery photo and get back the path of a re-encoded copy of it.
 * openImagePicker starts the system picker, and the result Intent is later handed to
 * onImagePicked. That method turns the content Uri into a file path and loads the file as a Bitmap
 * through ImageLoader. It then writes the Bitmap as PNG or JPG on a background thread and reports
 * the path and extension to JS on the main thread. A missing Uri, an unresolved path, an absent
 * file or a failed load all report empty img and format. The loading dialog appears only when the
 * host is a BaseActivity, and it is hidden on both the success and the failure path.
 */
package com.pelraria.busniess.nativeh5.dsbridge.jsapi

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.provider.MediaStore
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension
import com.pelraria.business.AppContext
import com.pelraria.business.ParseUtils
import com.pelraria.business.app.base.BaseActivity
import com.pelraria.busniess.nativeh5.dsbridge.JsCallback
import com.pelraria.lib.common.image.ImageLoader
import com.pelraria.lib.common.utils.BitmapUtils
import com.pelraria.lib.common.utils.FileUtils
import com.pelraria.lib.common.utils.MainHandlerHolder
import com.pelraria.lib.common.utils.ThreadUtils
import java.io.File

/**
 * 从相册选图并把结果回调给 H5 的逻辑
 */
class ImagePicker(
    private val activity: Activity,
    private val callbackName: String,
    private val jsCallback: JsCallback<*>?
) {

    fun openImagePicker() {
        try {
            val intent = Intent(Intent.ACTION_PICK, null)
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            // The pick result comes back through the activity's onActivityResult with request code
            // 2, and onImagePicked expects the Intent delivered there.
            activity.startActivityForResult(intent, 2)
        } catch (e: Exception) {
            // If launching fails, the error is only logged and JS receives no callback at all.
            ThrowableExtension.printStackTrace(e)
        }
    }

    /**
     * 处理相册选图结果，解码为 Bitmap 后重新编码输出
     */
    fun onImagePicked(data: Intent?) {
        val uri = data?.data
        // A null Intent, or one without a Uri, ends the flow at once with an empty result for JS.
        if (uri == null) {
            invokeJsCallback("", "")
            return
        }

        // A blank path means the Uri could not be mapped to a file on disk.
        val path = FileUtils.getPathFromUri(AppContext.getContext(), uri)
        if (ParseUtils.isBlank(path)) {
            invokeJsCallback("", "")
            return
        }

        val file = File(path)
        if (!file.exists()) {
            invokeJsCallback("", "")
            return
        }

        // 显示加载弹窗
        if (activity is BaseActivity) {
            activity.showLoading()
        }

        // The output format follows only the source extension: "photo.PNG" is saved as PNG, while
        // ".jpeg", ".webp" or any other name is saved as JPG.
        val isPng = path.endsWith(".png", ignoreCase = true)

        ImageLoader.load(AppContext.getContext(), file, object : com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            override fun onResourceReady(bitmap: Bitmap, transition: com.bumptech.glide.request.animation.GlideAnimation<in Bitmap>?) {
                // Encoding and writing run on a ThreadUtils worker. The result is then posted to
                // the main handler, so the dialog is hidden and JS is called on the UI thread.
                ThreadUtils.execute(Runnable {
                    val filePath = if (isPng) {
                        BitmapUtils.saveAsPng(bitmap)
                    } else {
                        BitmapUtils.saveAsJpg(bitmap)
                    }
                    val format = if (isPng) ".png" else ".jpg"
                    MainHandlerHolder.getHandler().post(Runnable {
                        // 关闭加载弹窗
                        if (activity is BaseActivity) {
                            activity.hideLoading()
                        }
                        // If saving returns null, JS still receives the format but with an empty
                        // img.
                        invokeJsCallback(filePath ?: "", format)
                    })
                })
            }

            override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                // 解码失败：关闭加载弹窗并回调空结果
                if (activity is BaseActivity) {
                    activity.hideLoading()
                }
                invokeJsCallback("", "")
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    /**
     * 回调给 JS 端
     */
    private fun invokeJsCallback(img: String, format: String) {
        // Built by plain concatenation: callbackName "onPick", img "/sdcard/a.jpg" and format
        // ".jpg" give javascript:onPick({"img":"/sdcard/a.jpg","format":".jpg"}).
        val jsonData = "{\"img\":\"$img\",\"format\":\"$format\"}"
        val result = "javascript:" + callbackName + "(" + jsonData + ")"
        // With no JsCallback, the result is dropped without notice.
        if (jsCallback != null) {
            jsCallback.complete(result)
        }
    }
}
