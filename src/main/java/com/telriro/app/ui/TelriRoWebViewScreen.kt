/*
 * Shows web content in one composable: a configured WebView fills a dark Box, or an offline screen
 * replaces it when the caller says the app is offline. Loading, error and progress state is all
 * held by the caller. The WebView's client objects report page events through the callback
 * parameters, and the caller passes the resulting values back in. Those values drive the progress
 * bar drawn over the top edge, and the created WebView is handed to the caller through
 * onWebViewCreated.
 */
package com.telriro.app.ui

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.telriro.app.bridge.TelriRoNativeBridge
import com.telriro.app.theme.DarkBackground
import com.telriro.app.theme.TelriRoBlue
import com.telriro.app.theme.TelriRoCyan
import com.telriro.app.ui.components.OfflineScreen
import com.telriro.app.web.TelriRoWebChromeClient
import com.telriro.app.web.TelriRoWebViewClient

/**
 * This composable holds no state of its own, so isLoading, loadProgress and isOffline only change
 * when the caller updates them from the callbacks.
 */
@Composable
fun TelriRoWebViewScreen(
    url: String,
    isOffline: Boolean,
    errorMessage: String?,
    isLoading: Boolean,
    loadProgress: Int,
    onLoadingChanged: (Boolean) -> Unit,
    onErrorChanged: (Boolean, String) -> Unit,
    onProgressChanged: (Int) -> Unit,
    onOpenFileChooser: (ValueCallback<Array<Uri>>, WebChromeClient.FileChooserParams) -> Unit,
    onRetry: () -> Unit,
    onWebViewCreated: (WebView) -> Unit,
    modifier: Modifier = Modifier
) {
    // Box draws its children in order, so the progress bar declared last overlays the top of the
    // WebView or offline screen.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(DarkBackground),
        contentAlignment = Alignment.TopStart
    ) {
        // Switching to offline removes the AndroidView from composition, so returning online runs
        // factory again, building a fresh WebView that reloads url.
        if (isOffline) {
            // ── Offline / Error Screen ──
            OfflineScreen(errorMessage, onRetry)
        } else {
            // ── Main WebView ──
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        // Painting the view dark means areas the page has not yet drawn match the
                        // Compose background instead of showing white.
                        setBackgroundColor(DarkBackground.toArgb())

                        // ── Settings ──
                        settings.apply {
                            javaScriptEnabled = true
                            domStorageEnabled = true
                            allowFileAccess = true
                            allowContentAccess = true
                            javaScriptCanOpenWindowsAutomatically = true
                            setSupportMultipleWindows(true)
                            useWideViewPort = true
                            loadWithOverviewMode = true
                            // Built-in zoom keeps pinch-to-zoom, while the on-screen zoom buttons
                            // stay hidden.
                            setDisplayZoomControls(false)
                            builtInZoomControls = true
                            setSupportZoom(true)
                            // Fixing text zoom at 100 percent keeps page text at its CSS size
                            // whatever the system font scale is.
                            textZoom = 100
                            cacheMode = WebSettings.LOAD_DEFAULT
                            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                            // Custom user agent
                            userAgentString = "$userAgentString TelriRoApp/1.0 Mobile"
                        }

                        // ── Cookie Manager ──
                        val cookieManager = CookieManager.getInstance()
                        cookieManager.setAcceptCookie(true)
                        // Third-party cookie acceptance is set per WebView, so it must be called
                        // with this instance.
                        cookieManager.setAcceptThirdPartyCookies(this, true)

                        // ── JavaScript Bridge ──
                        addJavascriptInterface(
                            TelriRoNativeBridge(context, this),
                            "TelriRoNative"
                        )

                        // ── WebViewClient ──
                        webViewClient = TelriRoWebViewClient(
                            context = context,
                            onLoadingChanged = onLoadingChanged,
                            onErrorChanged = onErrorChanged
                        )

                        // ── WebChromeClient (file upload, progress) ──
                        webChromeClient = TelriRoWebChromeClient(
                            onProgressChanged = onProgressChanged,
                            onOpenFileChooser = onOpenFileChooser
                        )

                        // ── Scroll behavior ──
                        isVerticalScrollBarEnabled = false
                        isHorizontalScrollBarEnabled = false
                        scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
                        // Overscroll effects appear only when the page is actually scrollable.
                        overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS

                        // ── Load URL ──
                        loadUrl(url)
                        // The caller receives the instance after loading has started, and receives
                        // a new one each time factory runs.
                        onWebViewCreated(this)
                    }
                },
                modifier = Modifier.fillMaxSize(),
                update = { webView ->
                    if (webView.url.isNullOrBlank()) {
                        // update runs on recomposition, and a reload happens only while the
                        // WebView reports no URL. Once a page is set, a changed url argument is
                        // not loaded here.
                        webView.loadUrl(url)
                    }
                }
            )
        }

        // ── Animated Loading Progress Bar (Top) ──
        AnimatedVisibility(
            visible = isLoading && !isOffline && loadProgress < 100,
            modifier = Modifier.align(Alignment.TopCenter),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // The bar hides once loadProgress reaches 100 even if isLoading is still true; for
            // example, 45 fills 0.45 of the width.
            LinearProgressIndicator(
                progress = { loadProgress / 100f },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(3.dp),
                color = TelriRoCyan,
                trackColor = TelriRoBlue.copy(alpha = 0.3f)
            )
        }
    }
}
