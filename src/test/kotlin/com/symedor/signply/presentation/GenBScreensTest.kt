package com.symedor.signply.presentation

import android.content.Intent
import android.webkit.WebView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.symedor.signply.R
import com.symedor.signply.presentation.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The AppCompat generation's screens, each started by the intent its callers send. */
@RunWith(RobolectricTestRunner::class)
class GenBScreensTest {

    @Test
    fun webViewShowsThePageUnderItsTitle() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val intent = Intent(context, WebViewActivity::class.java)
            .putExtra("url", "https://docsign.example/signply").putExtra("title", "SIGNply web")
        ActivityScenario.launch<WebViewActivity>(intent).onActivity {
            assertEquals("SIGNply web", it.title)
            assertEquals("https://docsign.example/signply", shadowOf(it.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        }
    }
}
