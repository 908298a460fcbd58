/*
 * Tests the sign-in screen against the backend that AppStart starts. Google sign-in must create a
 * free-plan user and then sign out. The Microsoft dialog must refuse an empty code and accept one
 * issued by the backend. Refused sign-ins must leave the user on the sign-in screen. The top-level
 * helpers here are also imported by HomeTest: text reads a string resource, waitForText polls, and
 * signInWithGoogle and signOut move between the sign-in and main screens.
 */
package com.symedor.signply.auth

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.symedor.signply.AppStart
import com.symedor.signply.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

fun text(id: Int, vararg args: Any): String = ApplicationProvider.getApplicationContext<Context>().getString(id, *args)

/**
 * Polls for up to 60 seconds and idles on each try, so the app's pending main-thread work runs.
 * Substring matching also finds the text inside a longer label.
 */
fun ComposeTestRule.waitForText(value: String) =
    waitUntil(60_000) { waitForIdle(); onAllNodesWithText(value, substring = true).fetchSemanticsNodes().isNotEmpty() }

/** Signs in with the device's Google account (the stand-in's identity) and waits for the main screen. */
fun ComposeTestRule.signInWithGoogle(email: String) {
    // Sets the identity that the sign-in will report before anything is tapped. Waiting for the
    // button first lets this be called right after launch.
    GoogleSignIn.setTestIdentity(email, "New User", null)
    waitForText(text(R.string.sign_in_with_google))
    onNodeWithText(text(R.string.sign_in_with_google)).performClick()
    // Success is judged by the Home label appearing.
    waitForText(text(R.string.home))
}

fun ComposeTestRule.signOut() {
    // Sign-out goes through the Account tab. The confirmation dialog must then be answered with
    // the "Sí, salir" button.
    onNodeWithText(text(R.string.account)).performClick()
    onNodeWithContentDescription("Sign out").performClick()
    onNodeWithText("Sí, salir").performClick()
    waitForText(text(R.string.sign_in_with_google))
}

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun googleSignInOpensMainScreenAndSignOutReturnsToSignIn() {
        AppStart.launch().use {
            rule.signInWithGoogle("ana@example.com")
            // A new Google user is stored with plan "free". The !! fails the test if no record was
            // created.
            assertEquals("free", AppStart.backend.signply().userByEmail("ana@example.com")!!.get("plan").asString)
            rule.signOut()
        }
    }

    @Test
    fun microsoftDialogRefusesAnEmptyCodeThenSignsInWithTheIssuedOne() {
        AppStart.launch().use {
            rule.onNodeWithText(text(R.string.sign_in_with_microsoft)).performClick()
            // Tapping OK with the field still empty must show the empty-code message.
            rule.onNodeWithText(text(R.string.ok)).performClick()
            rule.onNodeWithText(text(R.string.microsoft_auth_code_empty)).assertExists()
            // The backend's Microsoft login host issues a code for this address, so a successful
            // sign-in must create that user.
            val code = AppStart.backend.microsoftLogin().issueCode("bo@example.com")
            rule.onNode(hasSetTextAction()).performTextInput(code)
            rule.onNodeWithText(text(R.string.ok)).performClick()
            rule.waitForText(text(R.string.home))
            assertNotNull(AppStart.backend.signply().userByEmail("bo@example.com"))
        }
    }

    @Test
    fun refusedIdentityStaysOnSignIn() {
        AppStart.launch().use {
            // An identity token that names no e-mail address: the backend answers 401.
            GoogleSignIn.setTestIdentity("cy@example.com", "Cy", "no-address")
            rule.onNodeWithText(text(R.string.sign_in_with_google)).performClick()
            rule.waitForText(text(R.string.could_not_sign_in))
            rule.onNodeWithText(text(R.string.sign_in_with_google)).assertExists()
            // The snackbar goes after its time and uncovers the Microsoft button.
            rule.mainClock.advanceTimeBy(6_000)
            // Advancing the Compose clock by 6 seconds lets the snackbar time out without waiting
            // in real time.
            rule.onNodeWithText(text(R.string.could_not_sign_in)).assertDoesNotExist()
            // A Microsoft code that was never issued is refused by the login host.
            rule.onNodeWithText(text(R.string.sign_in_with_microsoft)).performClick()
            rule.onNode(hasSetTextAction()).performTextInput("unknown")
            rule.onNodeWithText(text(R.string.ok)).performClick()
            rule.waitForText(text(R.string.could_not_sign_in))
            // Neither refusal may leave a user record for the Google identity.
            assertNull(AppStart.backend.signply().userByEmail("cy@example.com"))
        }
    }
}
