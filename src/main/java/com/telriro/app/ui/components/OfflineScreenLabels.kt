/*
 * Holds two reusable text labels for retry and network-settings actions, typed as RowScope
 * extension lambdas so either can be passed directly as a button's content slot.
 */
package com.telriro.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.telriro.app.R
import com.telriro.app.theme.TelriRoCyan

/**
 * The label text comes from string resources at composition, and leaving color unset lets the
 * surrounding content color apply.
 */
val RetryButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.btn_retry),
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold
    )
}

/**
 * The explicit TelriRoCyan color overrides the content color the enclosing button provides.
 */
val OpenNetworkSettingsLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "Open Network Settings",
        color = TelriRoCyan,
        fontSize = 14.sp
    )
}
