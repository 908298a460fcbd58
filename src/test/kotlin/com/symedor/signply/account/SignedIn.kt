package com.symedor.signply.account

import android.app.Activity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.symedor.signply.AppStart
import com.symedor.signply.R

/** The program started as the host starts it, signed in through the Google stand-in as a new user would. */
object SignedIn {
    fun string(id: Int, vararg args: Any): String = ApplicationProvider.getApplicationContext<android.content.Context>().getString(id, *args)

    /** Each test signs in as its own new user ([email]); no purchase is left from another test. */
    fun launch(rule: ComposeTestRule, email: String): ActivityScenario<Activity> {
        GoogleSignIn.setTestIdentity(email, "Test User", null)
        BillingClient.setTestPurchase(null)
        val scenario = AppStart.launch()
        val signIn = hasText(string(R.string.sign_in_with_google))
        waitFor(rule) { rule.onAllNodes(tab(R.string.general) or signIn).fetchSemanticsNodes().isNotEmpty() }
        if (rule.onAllNodes(tab(R.string.general)).fetchSemanticsNodes().isEmpty()) {
            // on a restart a signed-in user's sign-in screen may already be giving way to the tabs by itself
            runCatching { rule.onNodeWithText(string(R.string.sign_in_with_google)).performClick() }
        }
        waitFor(rule) { rule.onAllNodes(tab(R.string.general)).fetchSemanticsNodes().isNotEmpty() }
        return scenario
    }

    fun tab(id: Int) = hasText(string(id)) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)

    fun openTab(rule: ComposeTestRule, id: Int) {
        rule.onNode(tab(id)).performClick()
        rule.waitForIdle()
    }

    /** Idles the main looper on each try, so that the app's coroutines run on while a server-side condition is polled. */
    fun waitFor(rule: ComposeTestRule, condition: () -> Boolean) = rule.waitUntil(60_000) { rule.waitForIdle(); condition() }

    fun shows(rule: ComposeTestRule, text: String) = rule.onAllNodes(hasText(text, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    fun user(email: String) = AppStart.backend.signply().userByEmail(email)
}
