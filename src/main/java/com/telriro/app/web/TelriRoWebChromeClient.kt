/*
 * Forwards WebView load progress (0 to 100) and file-chooser requests to two lambdas supplied by
 * the screen.
 */
package com.telriro.app.web

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/** Hands the page's load progress and its file chooser on to the screen. */
class TelriRoWebChromeClient(
    private val onProgressChanged: (Int) -> Unit,
    private val onOpenFileChooser: (ValueCallback<Array<Uri>>, FileChooserParams) -> Unit,
) : WebChromeClient() {

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        onProgressChanged.invoke(newProgress)
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams,
    ): Boolean {
        onOpenFileChooser(filePathCallback, fileChooserParams)
        // True claims the request, so the callback must later get a result or null, or the page's
        // file input stays waiting.
        return true
    }
}
