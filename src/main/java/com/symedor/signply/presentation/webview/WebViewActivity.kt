/*
 * Opens a web page in its own activity. The address and the window title come from intent extras,
 * and a progress view shows while each page loads.
 */
package com.symedor.signply.presentation.webview

import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.symedor.signply.R
import com.symedor.signply.databinding.ActivityWebViewBinding
import com.symedor.signply.presentation.utility.hide
import com.symedor.signply.presentation.utility.show

/** Shows the page of the "url" extra under the "title" extra. */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate, so the window and the inflated views use it.
        setTheme(R.style.Theme_SIGNply)
        super.onCreate(savedInstanceState)
        val binding = ActivityWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        title = intent.getStringExtra(EXTRA_TITLE)
        // The progress view is shown at every page start and hidden at every finish, so redirects
        // and links followed inside the page show it again. Setting a WebViewClient also keeps
        // those navigations inside this WebView.
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) = binding.progress.show()
            override fun onPageFinished(view: WebView?, url: String?) = binding.progress.hide()
        }
        // Without a url extra nothing is loaded, and the page stays blank.
        intent.getStringExtra(EXTRA_URL)?.let { binding.webView.loadUrl(it) }
    }

    companion object {
        /**
         * Callers must use these keys when building the intent. A missing title extra leaves the
         * activity's title null.
         */
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"
    }
}
