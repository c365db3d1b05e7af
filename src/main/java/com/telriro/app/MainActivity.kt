/*
 * Hosts one web view inside Compose and starts it on a deep link whose scheme and host match
 * app_url, or on app_url itself. onCreate builds the upload helper, sets up notification channels,
 * asks for missing permissions and starts the notification service when a non-blank auth_token is
 * stored. TelriRoApp holds the loading, offline, error and progress state and passes the created
 * WebView up, so the activity can send it later deep links and drive its pause, resume and
 * destroy. File picks go from the screen to FileUploadManager.createChooserIntent, are launched
 * here, and their result returns to handleActivityResult. A splash overlay covers the web view
 * until its animation ends or back is pressed.
 */
package com.telriro.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import com.telriro.app.service.TelriRoNotificationService
import com.telriro.app.theme.TelriRoTheme
import com.telriro.app.ui.TelriRoWebViewScreen
import com.telriro.app.ui.components.LottieSplashScreen
import com.telriro.app.util.FileUploadManager
import com.telriro.app.util.NetworkUtils

/**
 * MainActivity — host del WebView.
 * Edge-to-edge con WindowInsets.
 */
class MainActivity : ComponentActivity() {

    /**
     * Assigned in onCreate before setContent, so the chooser launcher's callback, which can only
     * fire after the UI launches an intent, always finds it set.
     */
    private lateinit var fileUploadManager: FileUploadManager
    /**
     * Set through onWebViewReady once the screen creates its WebView, and cleared in onDestroy;
     * until then the safe calls in onNewIntent, onPause and onResume do nothing.
     */
    private var webViewInstance: WebView? = null

    // ── File chooser launcher ─────────────────────────────────────────────────

    private val fileChooserLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        fileUploadManager.handleActivityResult(result.resultCode, result.data)
    }

    /** Permisos en tiempo de ejecución; avisa si falta la cámara */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions: Map<String, Boolean> ->
        // Camera is only in the map when it was asked for; otherwise it was already granted.
        val cameraGranted = permissions[Manifest.permission.CAMERA]
            ?: (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        // Only a missing camera grant shows the toast; a refused notification or media permission
        // passes silently.
        if (!cameraGranted) {
            Toast.makeText(this, getString(R.string.camera_permission_required), Toast.LENGTH_SHORT).show()
        }
    }

    // ── Ciclo de vida ─────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        // Built here because it takes the activity, while both launchers are registered as field
        // initializers, before the activity starts, as the Activity Result API requires.
        fileUploadManager = FileUploadManager(this)

        // Inicializar notificaciones y arrancar el servicio si hay usuario logueado
        TelriRoNotificationService.createNotificationChannels(this)
        // Runs on every creation, so permissions that are still missing are asked for again each
        // time.
        checkAndRequestPermissions()

        val prefs = getSharedPreferences("telriro_prefs", MODE_PRIVATE)
        // A stored non-blank token is the only test for a signed-in user; no other check is made
        // here.
        if (!prefs.getString("auth_token", null).isNullOrBlank()) {
            TelriRoNotificationService.startService(this)
        }

        // A link from another origin is ignored and the app opens app_url instead.
        val url = deepLinkUrl(intent) ?: getString(R.string.app_url)

        setContent {
            TelriRoTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background,
                ) {
                    TelriRoApp(
                        initialUrl          = url,
                        onOpenFileChooser   = { callback, params ->
                            val intent = fileUploadManager.createChooserIntent(callback, params)
                            fileChooserLauncher.launch(intent)
                        },
                        onWebViewReady      = { wv -> webViewInstance = wv },
                    )
                }
            }
        }
    }

    /**
     * setIntent makes later getIntent calls return this intent rather than the one that created
     * the activity.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // If the web view does not exist yet, a matching link is dropped because webViewInstance
        // is null.
        val dataString = deepLinkUrl(intent)
        if (!dataString.isNullOrBlank()) {
            // El WebView existente navega directamente a la URL del deep link
            webViewInstance?.loadUrl(dataString)
        }
    }

    /** Devuelve la URL del deep link solo si pertenece al mismo origen que app_url */
    private fun deepLinkUrl(intent: Intent?): String? {
        val data = intent?.data ?: return null
        val appUri = Uri.parse(getString(R.string.app_url))
        // The explicit null checks stop a link with no scheme or host from matching when app_url
        // also lacks one, since a nullable equals treats two nulls as equal.
        val sameScheme = data.scheme != null && data.scheme.equals(appUri.scheme, ignoreCase = true)
        val sameHost = data.host != null && data.host.equals(appUri.host, ignoreCase = true)
        return if (sameScheme && sameHost) intent.dataString else null
    }

    // ── Permisos ──────────────────────────────────────────────────────────────

    private fun checkAndRequestPermissions() {
        // Collects only the permissions not yet granted, so they can all go out in a single
        // request.
        val permsNeeded = mutableListOf<String>()

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED) permsNeeded.add(Manifest.permission.CAMERA)

        // From Android 13, notifications need their own grant and image access uses
        // READ_MEDIA_IMAGES instead of READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) permsNeeded.add(Manifest.permission.POST_NOTIFICATIONS)
            
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
                != PackageManager.PERMISSION_GRANTED) permsNeeded.add(Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) permsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        // With nothing missing no request is made, so the permission callback never runs.
        if (permsNeeded.isNotEmpty()) permissionLauncher.launch(permsNeeded.toTypedArray())
    }

    override fun onPause()  { super.onPause();  webViewInstance?.onPause() }
    override fun onResume() { super.onResume(); webViewInstance?.onResume() }
    /**
     * The WebView is destroyed and the reference dropped before super.onDestroy, so nothing keeps
     * the destroyed view alive.
     */
    override fun onDestroy() {
        webViewInstance?.destroy()
        webViewInstance = null
        super.onDestroy()
    }

    // ── UI ────────────────────────────────────────────────────────────────────

    @Composable
    private fun TelriRoApp(
        initialUrl: String,
        onOpenFileChooser: (ValueCallback<Array<Uri>>, WebChromeClient.FileChooserParams) -> Unit,
        onWebViewReady: (WebView) -> Unit,
    ) {
        // Changed only by retryAction, and only when no web view exists yet.
        var currentUrl     by remember { mutableStateOf(initialUrl) }
        // Connectivity is read once on first composition; after that, only onErrorChanged and
        // retryAction change it.
        var isOffline      by remember { mutableStateOf(!NetworkUtils.isNetworkAvailable(this@MainActivity)) }
        var error          by remember { mutableStateOf<String?>(null) }
        var isLoading      by remember { mutableStateOf(false) }
        var progress       by remember { mutableIntStateOf(0) }
        var webViewState   by remember { mutableStateOf<WebView?>(null) }
        var showSplash     by remember { mutableStateOf(true) }
        // Starts at 0, so the first back press with no history always shows the toast instead of
        // exiting.
        var lastBackPress  by remember { mutableLongStateOf(0L) }

        // Back press order: close the splash first, then step back in web history, and exit only
        // on a second press within 2000 ms.
        BackHandler(enabled = true) {
            if (showSplash) {
                showSplash = false
                return@BackHandler
            }
            val canGoBack = webViewState?.canGoBack() ?: false
            if (canGoBack) {
                webViewState?.goBack()
            } else {
                val now = System.currentTimeMillis()
                // Example: a press at 10000 ms is stored, one at 11500 ms gives 1500 < 2000 and
                // finishes, while one at 12500 ms shows the toast again and becomes the new
                // reference.
                if (now - lastBackPress < 2000) {
                    finish()
                } else {
                    lastBackPress = now
                    Toast.makeText(
                        this@MainActivity,
                        getString(R.string.press_back_again_to_exit),
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            }
        }

        // Connectivity is checked again on each retry; the offline and error flags are cleared
        // only when a network is reported.
        val retryAction: () -> Unit = {
            if (NetworkUtils.isNetworkAvailable(this@MainActivity)) {
                isOffline = false
                error = null
                if (webViewState != null) {
                    webViewState?.reload()
                } else {
                    currentUrl = initialUrl
                }
            } else {
                Toast.makeText(this@MainActivity, getString(R.string.offline_title), Toast.LENGTH_SHORT).show()
            }
        }

        // Keeps a copy in Compose state for back and retry handling and hands it to the activity
        // for lifecycle calls and deep links.
        val handleWebViewReady: (WebView) -> Unit = { wv ->
            webViewState = wv
            onWebViewReady(wv)
        }

        Box(modifier = Modifier.fillMaxSize()) {
            // safeDrawingPadding keeps page content clear of the system bars, which edge-to-edge
            // drawing would otherwise overlap.
            TelriRoWebViewScreen(
                url                  = currentUrl,
                isOffline            = isOffline,
                errorMessage         = error,
                isLoading            = isLoading,
                loadProgress         = progress,
                onLoadingChanged     = { isLoading = it },
                onErrorChanged       = { off, err -> isOffline = off; error = err },
                onProgressChanged    = { progress = it },
                onOpenFileChooser    = onOpenFileChooser,
                onRetry              = retryAction,
                onWebViewCreated     = handleWebViewReady,
                modifier             = Modifier
                    .fillMaxSize()
                    .safeDrawingPadding(),
            )

            // Declared after the web view in the Box, so it draws on top while the page loads
            // beneath it; hiding fades it out over 500 ms.
            AnimatedVisibility(
                visible = showSplash,
                enter = fadeIn(),
                exit = fadeOut(animationSpec = tween(500))
            ) {
                // Either the end of the animation or a back press sets showSplash false, so the
                // splash can only be dismissed once.
                LottieSplashScreen(
                    onAnimationFinish = { showSplash = false }
                )
            }
        }
    }
}
