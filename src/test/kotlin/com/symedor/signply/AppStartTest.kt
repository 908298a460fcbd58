/*
 * Checks a cold start with nobody signed in. Robolectric must have created MainApplication as the
 * application context. After AppStart launches the LAUNCHER activity, the first screen's texts
 * must include both the welcome string and the company string.
 */
package com.symedor.signply

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun launcherShowsSignInWhenNobodyIsSignedIn() {
        assertTrue(ApplicationProvider.getApplicationContext<android.content.Context>() is MainApplication)
        AppStart.launch().use {
            rule.waitForIdle()
            val context = ApplicationProvider.getApplicationContext<android.content.Context>()
            val texts = AppStart.texts(rule)
            // The assertion message is the whole text list, so a failure shows what the screen
            // showed instead.
            assertTrue(texts.toString(), context.getString(R.string.welcome_to_signply) in texts)
            assertTrue(texts.toString(), context.getString(R.string.or_if_you_are_a_company) in texts)
        }
    }
}
