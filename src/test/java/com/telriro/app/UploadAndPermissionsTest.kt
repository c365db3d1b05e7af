/*
 * Drives the WebView's file chooser through the activity and checks what each result delivers to a
 * recording callback. Then it checks the permission request made at launch and the toast for a
 * denied camera.
 */
package com.telriro.app

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Jobs 7 and 8: a page's file input, and the permissions asked for at start. */
@RunWith(RobolectricTestRunner::class)
class UploadAndPermissionsTest {
    /**
     * Minimal chooser params for multiple images; createIntent gives the intent the chooser should
     * wrap.
     */
    private val params = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN_MULTIPLE
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = false
        override fun getTitle() = null
        override fun getFilenameHint() = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
    }

    @Test
    fun chosenFilesOrPhotoReachThePageOnceAndCancelGivesNull() {
        setOnline(true)
        val activity = launch().get()
        val web = activity.webView
        val answers = mutableListOf<List<Uri>?>()
        // Records every delivery in order, with a null result recorded as null.
        val callback = ValueCallback<Array<Uri>> { answers.add(it?.toList()) }
        // Opens a chooser the way the page would and returns the intent the activity started for a
        // result.
        val choose = {
            shadowOf(web).webChromeClient.onShowFileChooser(web, callback, params)
            shadowOf(activity).nextStartedActivityForResult.intent
        }
        val chooser = choose()
        assertEquals(text(R.string.file_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE))
        assertEquals("image/*", chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.type)
        val picked = Uri.parse("content://media/1")
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(picked))
        // A duplicate result finds the callback already cleared, so answers still holds one entry.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(listOf(listOf(picked)), answers)
        // A two-item ClipData wins over data and arrives in item order.
        val two = ClipData.newRawUri("", picked).apply { addItem(ClipData.Item(Uri.parse("content://media/2"))) }
        shadowOf(activity).receiveResult(choose(), Activity.RESULT_OK, Intent().apply { clipData = two })
        assertEquals(listOf(picked, Uri.parse("content://media/2")), answers.last())
        val next = choose()
        // The camera intent is the chooser's first initial intent, and its output Uri names the
        // temp file.
        val camera = next.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS, Intent::class.java)!![0] as Intent
        val photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        assertEquals("com.telriro.app.fileprovider", photo.authority)
        // Four bytes in the file the Uri names make it non-empty, so a result with no data
        // delivers the photo.
        File(app.cacheDir, "photos/${photo.lastPathSegment}").writeText("jpeg")
        shadowOf(activity).receiveResult(next, Activity.RESULT_OK, null)
        assertEquals(listOf(photo), answers.last())
        choose() // left pending: the next chooser hands it null
        // Cancel delivers null. answers is now [picked], [picked, media/2], [photo], null, null,
        // so drop(3) leaves the two nulls.
        shadowOf(activity).receiveResult(choose(), Activity.RESULT_CANCELED, null)
        assertEquals(listOf(null, null), answers.drop(3))
    }

    @Test
    fun asksForCameraNotificationsAndImagesAndToastsWithoutCamera() {
        val activity = launch().get()
        val request = shadowOf(activity).lastRequestedPermission
        // All three are requested together at launch, in this order.
        assertArrayEquals(
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_IMAGES),
            request.requestedPermissions,
        )
        // With the camera denied and the other two granted, the toast names the camera permission.
        val grants = intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants)
        assertEquals(text(R.string.camera_permission_required), ShadowToast.getTextOfLatestToast())
    }
}
