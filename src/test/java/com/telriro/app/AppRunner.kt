package com.telriro.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry
import java.io.File

/**
 * Not a test (surefire's default includes skip it): starts the app as Android does, under Robolectric.
 *   mvn test -Dtest=AppRunner [-Dlink=<deep link>] [-Doffline=true] [-Drobolectric.graphicsMode=NATIVE]
 * Sends the launcher intent (or a VIEW intent for the link) to MainActivity, runs the clock on until the splash
 * has gone, prints what the app shows and, in NATIVE graphics (x86_64 only), saves target/app.png.
 */
@RunWith(RobolectricTestRunner::class)
class AppRunner {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun run() {
        setOnline(System.getProperty("offline") != "true")
        val controller = launch(System.getProperty("link")?.takeIf { it.isNotBlank() })
        val activity = controller.get()
        compose.waitForSplashToGo()
        val offline = compose.onAllNodesWithText(text(R.string.offline_title)).fetchSemanticsNodes().isNotEmpty()
        println(if (offline) "APP: the offline screen is up" else "APP: the WebView shows ${shadowOf(activity.webView).lastLoadedUrl}")
        if (ConfigurationRegistry.get(GraphicsMode.Mode::class.java) == GraphicsMode.Mode.NATIVE) {
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File("target/app.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("APP: screenshot ${file.absolutePath}")
        }
        controller.pause().stop().destroy()
    }
}
