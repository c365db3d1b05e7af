/*
 * Lays out a centred column of title, message, retry button and settings link with 16 dp gaps.
 * Retry only calls back to the caller, while the link opens the system wireless settings.
 */
package com.telriro.app.ui.components

import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.telriro.app.R

/** Shown instead of the WebView when there is no network or the page failed to load. */
@Composable
fun OfflineScreen(errorMessage: String?, onRetry: () -> Unit) {
    // Read during composition because the click lambda runs outside it, where a composition local
    // cannot be read.
    val context = LocalContext.current
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.offline_title),
            style = MaterialTheme.typography.headlineSmall,
            color = MaterialTheme.colorScheme.onBackground,
        )
        Text(
            text = errorMessage ?: stringResource(R.string.offline_desc),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        // What retry does, such as rechecking the network, is decided by the caller.
        Button(onClick = onRetry, content = RetryButtonLabel)
        TextButton(
            onClick = { context.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS)) },
            content = OpenNetworkSettingsLabel,
        )
    }
}
