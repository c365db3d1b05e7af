/*
 * Holds one pending WebView file callback plus the temp photo the camera may fill.
 * createChooserIntent answers any earlier callback with null, stores the new one, and returns a
 * chooser that offers the page's own picker plus a camera capture into a new cache file.
 * handleActivityResult turns the result into URIs, clears all three fields and answers the
 * callback once.
 */
package com.telriro.app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.core.content.FileProvider
import com.telriro.app.R
import java.io.File

/** Builds the chooser for a page's file input and hands the page what was chosen, once. */
class FileUploadManager(private val context: Context) {

    private var callback: ValueCallback<Array<Uri>>? = null
    private var photoFile: File? = null
    private var photoUri: Uri? = null

    fun createChooserIntent(
        callback: ValueCallback<Array<Uri>>,
        params: WebChromeClient.FileChooserParams,
    ): Intent {
        // An earlier callback left unanswered would keep that earlier input waiting.
        this.callback?.onReceiveValue(null)
        this.callback = callback
        val dir = File(context.cacheDir, "photos").apply { mkdirs() }
        // A new empty file for each chooser; its length later shows whether the camera wrote to
        // it.
        val photo = File.createTempFile("photo_", ".jpg", dir)
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", photo)
        photoFile = photo
        photoUri = uri
        val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
        return Intent.createChooser(params.createIntent(), context.getString(R.string.file_chooser_title))
            .putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(camera))
    }

    fun handleActivityResult(resultCode: Int, data: Intent?) {
        val pending = callback ?: return
        val result = if (resultCode != Activity.RESULT_OK) null else {
            // Precedence: a multi-pick ClipData, then a single data Uri, then the photo if its
            // file is not empty. Example: with OK, no data and 4 bytes written by the camera, the
            // result is the photo Uri alone; with 0 bytes it is null.
            data?.clipData?.let { clip -> Array(clip.itemCount) { clip.getItemAt(it).uri } }
                ?: data?.data?.let { arrayOf(it) }
                ?: photoUri?.takeIf { (photoFile?.length() ?: 0L) > 0L }?.let { arrayOf(it) }
        }
        // Cleared before delivering, so a second result for the same chooser finds no callback and
        // returns early.
        callback = null
        photoFile = null
        photoUri = null
        pending.onReceiveValue(result)
    }
}
