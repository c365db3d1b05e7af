/*
 * Test helpers over Robolectric: the application context and string lookups, a faked connectivity
 * state, launching MainActivity through a full lifecycle, finding its WebView in the view tree,
 * and waiting out the splash.
 */
package com.telriro.app

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.hasTestTag
import androidx.core.view.children
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities

/** What the tests and AppRunner need of the host: the network, the launch, the WebView. */
val app: Application get() = ApplicationProvider.getApplicationContext()
val appUrl: String get() = app.getString(R.string.app_url)
fun text(id: Int): String = app.getString(id)

fun setOnline(online: Boolean) {
    val cm = app.getSystemService(ConnectivityManager::class.java)!!
    // Offline clears the active network, so activeNetwork is null and the app's network check
    // returns false.
    if (!online) return shadowOf(cm).setActiveNetworkInfo(null)
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    // Online attaches the internet capability to whatever network is active.
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
}

/** Starts MainActivity as the launcher does, or with a VIEW link. */
fun launch(link: String? = null): ActivityController<MainActivity> {
    val intent = if (link == null) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER) else view(link)
    // setClass makes the intent explicit; setup runs the activity from create through resume and
    // makes it visible.
    return Robolectric.buildActivity(MainActivity::class.java, intent.setClass(app, MainActivity::class.java)).setup()
}

fun view(link: String) = Intent(Intent.ACTION_VIEW, Uri.parse(link))

/**
 * Depth-first: returns the view itself, else the first WebView found in its children's subtrees.
 */
fun View.webView(): WebView? = this as? WebView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.webView() }

/**
 * Throws NullPointerException when the window holds no WebView.
 */
val MainActivity.webView: WebView get() = window.decorView.webView()!!

/**
 * Polls until no splash-tagged node remains, failing after 15 seconds.
 */
fun ComposeTestRule.waitForSplashToGo() = waitUntil(15_000) {
    onAllNodes(hasTestTag("splash")).fetchSemanticsNodes().isEmpty()
}
