/*
 * Maps WebView page events to the loading and error callbacks and decides how links are handled.
 * Page start and finish toggle loading, and only main-frame errors raise the error callback with
 * the error's description. http and https links stay inside the WebView, while other schemes go to
 * an ACTION_VIEW activity.
 */
package com.telriro.app.web

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.telriro.app.R

/**
 * Reports page loads and main-frame errors; links that are not http or https leave the WebView for
 * the app that handles them.
 */
class TelriRoWebViewClient(
    private val context: Context,
    private val onLoadingChanged: (Boolean) -> Unit,
    private val onErrorChanged: (Boolean, String) -> Unit,
) : WebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        onLoadingChanged(true)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        onLoadingChanged(false)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // A failed image or script does not take the page down.
        if (request?.isForMainFrame == true) onErrorChanged(true, error?.description?.toString().orEmpty())
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // With no request or url, false lets the WebView load it.
        val uri = request?.url ?: return false
        // Lowercased, so HTTPS links also stay in the WebView.
        val scheme = uri.scheme?.lowercase()
        if (scheme == "http" || scheme == "https") return false
        try {
            // NEW_TASK lets this start from a context that is not an Activity.
            context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            // With no app for the scheme, tg and upi get a toast, and any other scheme is dropped
            // silently; both paths still return true so the WebView does not try to load the link.
            val message = when (scheme) {
                "tg" -> R.string.telegram_not_found
                "upi" -> R.string.no_upi_app_found
                else -> return true
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
        return true
    }
}
