/*
 * Loads the raw animation, plays it once and reports the end once the composition has loaded and
 * progress reaches 1. The box carries the "splash" test tag, which the tests wait on to disappear.
 */
package com.telriro.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.telriro.app.R
import com.telriro.app.theme.DarkBackground

/** Plays res/raw/splash_animation once over the dark background, then calls onAnimationFinish. */
@Composable
fun LottieSplashScreen(onAnimationFinish: () -> Unit) {
    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.splash_animation))
    val progress by animateLottieCompositionAsState(composition, iterations = 1)
    // Keyed on both values, so the effect reruns on every progress change and fires when the last
    // frame is reached.
    LaunchedEffect(composition, progress) {
        if (composition != null && progress == 1f) onAnimationFinish()
    }
    Box(Modifier.fillMaxSize().background(DarkBackground).testTag("splash"), contentAlignment = Alignment.Center) {
        // Progress is passed as a lambda so the animation reads the current value when it draws.
        LottieAnimation(composition, { progress }, Modifier.size(200.dp))
    }
}
