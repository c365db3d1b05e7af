/*
 * Tests the activity's WebView setup, the loading bar driven by the clients' callbacks, the
 * offline screen's retry and settings actions, error display, and non-web links. Requests and
 * errors are hand-built fakes passed straight to the clients the activity installed.
 */
package com.telriro.app

import android.net.Uri
import android.provider.Settings
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.telriro.app.bridge.TelriRoNativeBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 2, 3 and 6: the WebView and its clients, the offline screen, links to other apps. */
@RunWith(RobolectricTestRunner::class)
class WebViewTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Only the url and the main-frame flag matter to the client; the other members are fixed.
     */
    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun error(description: String) = object : WebResourceError() {
        override fun getErrorCode() = -2
        override fun getDescription() = description
    }

    @Test
    fun webViewIsSetUpAndShowsLoadProgress() {
        setOnline(true)
        val controller = launch()
        val web = controller.get().webView
        compose.waitForSplashToGo()
        assertTrue(web.settings.javaScriptEnabled && web.settings.domStorageEnabled)
        assertTrue(web.settings.userAgentString.endsWith(" TelriRoApp/1.0 Mobile"))
        assertTrue(shadowOf(web).getJavascriptInterface("TelriRoNative") is TelriRoNativeBridge)
        // Progress 40 of 100 shows as 0.4 on a 0 to 1 bar.
        val loading = hasProgressBarRangeInfo(ProgressBarRangeInfo(0.4f, 0f..1f))
        shadowOf(web).webViewClient.onPageStarted(web, appUrl, null)
        shadowOf(web).webChromeClient.onProgressChanged(web, 40)
        // The bar shows only between page start and page finish.
        compose.onNode(loading).assertExists()
        shadowOf(web).webViewClient.onPageFinished(web, appUrl)
        compose.onNode(loading).assertDoesNotExist()
        // A full lifecycle with one extra resume, to check that the activity passes pause, resume
        // and destroy on to the WebView.
        controller.pause().resume().pause().stop().destroy()
        assertTrue(shadowOf(web).wasOnPauseCalled() && shadowOf(web).wasOnResumeCalled() && shadowOf(web).wasDestroyCalled())
    }

    @Test
    fun offlineScreenRetriesAndOpensNetworkSettings() {
        setOnline(false)
        val activity = launch().get()
        // With no page error yet, the default message shows.
        compose.onNodeWithText(text(R.string.offline_desc)).assertExists()
        // Matched by its literal text rather than a string resource.
        compose.onNodeWithText("Open Network Settings").performClick()
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // Retry while still offline keeps the screen up and toasts its title.
        compose.onNodeWithText(text(R.string.btn_retry)).performClick()
        assertEquals(text(R.string.offline_title), ShadowToast.getTextOfLatestToast())
        setOnline(true)
        // Back online, retry swaps the screen for the WebView, which loads app_url.
        compose.onNodeWithText(text(R.string.btn_retry)).performClick()
        compose.onNodeWithText(text(R.string.offline_title)).assertDoesNotExist()
        val web = activity.webView
        assertEquals(appUrl, shadowOf(web).lastLoadedUrl)
        // A sub-resource error does not bring the offline screen back.
        shadowOf(web).webViewClient.onReceivedError(web, request("$appUrl/logo.png", mainFrame = false), error("image"))
        compose.onNodeWithText(text(R.string.offline_title)).assertDoesNotExist()
        shadowOf(web).webViewClient.onReceivedError(web, request(appUrl), error("net::ERR_NAME_NOT_RESOLVED"))
        // For a main-frame error, its description replaces the default message.
        compose.onNodeWithText("net::ERR_NAME_NOT_RESOLVED").assertExists()
    }

    @Test
    fun linksToOtherAppsLeaveTheWebViewOrToast() {
        setOnline(true)
        val activity = launch().get()
        val client = shadowOf(activity.webView).webViewClient
        // An app-origin link stays in the WebView, so the result is false.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request("$appUrl/next")))
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("mailto:a@b.c")))
        // mailto leaves for an activity, which Robolectric starts even though nothing handles it.
        assertEquals("mailto:a@b.c", shadowOf(app).nextStartedActivity.dataString)
        // From here on, unresolvable intents throw ActivityNotFoundException, so the tg and upi
        // links reach their toasts.
        shadowOf(app).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("tg://resolve?domain=telriro")))
        assertEquals(text(R.string.telegram_not_found), ShadowToast.getTextOfLatestToast())
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("upi://pay?pa=x@y")))
        assertEquals(text(R.string.no_upi_app_found), ShadowToast.getTextOfLatestToast())
    }
}
