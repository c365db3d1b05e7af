/*
 * Robolectric tests of launch and splash, Back handling and deep links, each run online.
 */
package com.telriro.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 1, 4 and 5: launch and splash, Back, deep links. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun online() = setOnline(true)

    @Test
    fun splashPlaysAndGoesOverTheAppUrl() {
        // A frozen clock keeps the splash on screen so it can be seen; once released, the
        // animation runs to its end.
        compose.mainClock.autoAdvance = false
        val activity = launch().get()
        compose.onNodeWithTag("splash").assertExists()
        compose.mainClock.autoAdvance = true
        compose.waitForSplashToGo()
        assertEquals(appUrl, shadowOf(activity.webView).lastLoadedUrl)
    }

    @Test
    fun backClosesSplashThenGoesBackThenAsksTwice() {
        val activity = launch().get()
        val back = { activity.onBackPressedDispatcher.onBackPressed(); compose.waitForIdle() }
        // The first Back during the splash only dismisses it, with no exit toast.
        back()
        compose.onNodeWithTag("splash").assertDoesNotExist()
        assertNull(ShadowToast.getTextOfLatestToast())
        // Two history entries give the WebView one step back.
        shadowOf(activity.webView).pushEntryToHistory("$appUrl/a")
        shadowOf(activity.webView).pushEntryToHistory("$appUrl/b")
        back()
        assertEquals(1, shadowOf(activity.webView).goBackInvocations)
        // With no history left, the activity warns instead of finishing, and only the next Back
        // finishes it.
        back()
        assertEquals(text(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        back()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun linksOfTheAppOriginOpenInTheAppAndOthersDoNot() {
        // A deep link with a path and query is loaded exactly as given.
        val controller = launch("$appUrl/post/7?x=1")
        val web = shadowOf(controller.get().webView)
        assertEquals("$appUrl/post/7?x=1", web.lastLoadedUrl)
        controller.newIntent(view("$appUrl/chat"))
        assertEquals("$appUrl/chat", web.lastLoadedUrl)
        // A link of another origin leaves the last loaded URL at /chat.
        controller.newIntent(view("https://other.example/chat"))
        assertEquals("$appUrl/chat", web.lastLoadedUrl)
    }
}
