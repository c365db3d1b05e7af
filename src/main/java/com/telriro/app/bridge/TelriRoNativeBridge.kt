package com.telriro.app.bridge

import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.telriro.app.service.TelriRoNotificationService

/**
 * The page's way to the app, added to the WebView as "TelriRoNative": the page calls
 * TelriRoNative.onLogin(token) when the user logs in and TelriRoNative.onLogout() when they log out.
 */
class TelriRoNativeBridge(private val context: Context, webView: WebView) {

    private val prefs get() = context.getSharedPreferences("telriro_prefs", Context.MODE_PRIVATE)

    @JavascriptInterface
    fun onLogin(token: String) {
        prefs.edit().putString("auth_token", token).apply()
        TelriRoNotificationService.startService(context)
    }

    @JavascriptInterface
    fun onLogout() {
        prefs.edit().remove("auth_token").apply()
        TelriRoNotificationService.stopService(context)
    }
}
