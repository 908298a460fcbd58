/*
 * Launches two AppCompat screens in Robolectric with the intents they expect, then checks what
 * each shows or starts. The web test sends "url" and "title" extras and reads them back from the
 * activity title and the WebView. The onboarding test taps skip, checks that the main screen is
 * started and the activity finishes, then builds a second onboarding instance to see it forward at
 * once.
 */
package com.symedor.signply.presentation

import android.content.Intent
import android.webkit.WebView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.symedor.signply.R
import com.symedor.signply.presentation.main.MainActivity
import com.symedor.signply.presentation.onboarding.OnBoardingActivity
import com.symedor.signply.presentation.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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
            // shadowOf on the WebView exposes lastLoadedUrl, the URL given to its latest load
            // call, so this proves the "url" extra reached the view unchanged.
            assertEquals("https://docsign.example/signply", shadowOf(it.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        }
    }

    @Test
    fun onBoardingSkipOpensTheMainScreenAndIsNotShownAgain() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        ActivityScenario.launch<OnBoardingActivity>(Intent(context, OnBoardingActivity::class.java)).onActivity {
            // Nothing has been started before the tap, so the start checked after it can only come
            // from the skip view.
            assertEquals(null, shadowOf(it).nextStartedActivity)
            it.findViewById<android.view.View>(R.id.tvSkip).performClick()
            assertEquals(MainActivity::class.java.name, shadowOf(it).nextStartedActivity.component?.className)
            assertTrue(it.isFinishing)
        }
        // A fresh instance taken only through create() already starts the main screen, so skipping
        // is kept beyond the first activity.
        val again = Robolectric.buildActivity(OnBoardingActivity::class.java).create().get()
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component?.className)
    }
}
