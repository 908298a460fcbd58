/*
 * Shows one address in an embedded WebView beneath a top bar whose back button pops the navigation
 * stack. A remembered loading flag starts true and is shared between the composition and the
 * WebView client. While the flag is true, a progress bar is drawn over the content. The client's
 * page-finished callback clears the flag, and the screen recomposes without the bar. The WebView
 * is created and given the address only when its factory runs.
 */
package com.symedor.signply.presentation.webview

import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import androidx.navigation.NavController

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WebViewScreen(navController: NavController, url: String, title: String) {
    // This flag is only ever set to false, so the bar shows for the first page load and not for
    // links followed later.
    val isLoading = remember { mutableStateOf(true) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(
                            imageVector = Icons.Default.ArrowBack,
                            contentDescription = null
                        )
                    }
                }
            )
        },
        content = { padding ->
            if (isLoading.value) {
                // A zIndex of 1 draws the bar above the WebView, and the shared scaffold padding
                // places both below the top bar.
                LinearProgressIndicator(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(padding)
                        .zIndex(1f)
                )
            }
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        // Supplying a client keeps followed links inside this view instead of
                        // handing them to another app.
                        webViewClient = object : WebViewClient() {
                            override fun onPageFinished(view: WebView, url: String) {
                                // Writing the state from the callback triggers the recomposition
                                // that removes the progress bar.
                                isLoading.value = false
                                super.onPageFinished(view, url)
                            }
                        }
                        settings.javaScriptEnabled = true
                        // This runs inside the factory, so the load happens only when the view is
                        // first created, not on every recomposition.
                        loadUrl(url)
                    }
                },
                modifier = Modifier.padding(padding)
            )
        }
    )
}
