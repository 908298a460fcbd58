/*
 * Drives the account screen through sign-in, the credit and package views, and sign-out, against
 * the test backend reached through AppStart.backend. The sign-in page is never shown: each click's
 * started-for-result intent is fed straight back as an OK result. Account data fills in
 * asynchronously, so FragmentHost.waitFor is polled before texts or dialogs are read.
 */
package com.symedor.signply.presentation.account

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import com.symedor.signply.AppStart
import com.symedor.signply.R
import com.symedor.signply.presentation.FragmentHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class AccountActivityTest {
    @Test
    fun loginShowsTheAccountsCreditsAndPackagesAndLogoutForgetsIt() {
        // Seeds one package of 10 for the test user before launch; the credits line expected below
        // shows this 10, and the packages dialog must list exactly this one row.
        AppStart.backend.accounts().addCreditPackage("test.user@example.com", "P10", "Pack of 10", 10, 30)
        ActivityScenario.launch(AccountActivity::class.java).onActivity { activity ->
            fun visible(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
            fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
            fun answerTheSignInPage(click: Int) {
                activity.findViewById<View>(click).performClick()
                val page = shadowOf(activity).nextStartedActivityForResult
                // Answers the page with RESULT_OK, using the request intent itself as the result
                // data, so the activity handles the result as if the page had returned.
                shadowOf(activity).receiveResult(page.intent, Activity.RESULT_OK, page.intent)
            }
            assertEquals(true, visible(R.id.unauthorized_layout))
            answerTheSignInPage(R.id.login_button)
            // Both texts are filled later than the click, so reading them before they are
            // non-empty would see blanks.
            FragmentHost.waitFor { text(R.id.credits_text).isNotEmpty() && text(R.id.email_text).isNotEmpty() }
            assertEquals(true, visible(R.id.authorized_layout))
            assertEquals("test.user@example.com", text(R.id.email_text))
            assertEquals("0 of 10 signature requests sent", text(R.id.credits_text))

            activity.findViewById<View>(R.id.show_credit_packages_button).performClick()
            FragmentHost.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
            val packages = ShadowAlertDialog.getLatestAlertDialog().findViewById<RecyclerView>(R.id.credit_packages_recycler_view)
            assertEquals(1, packages.adapter!!.itemCount)

            // Logout goes through the same page round trip as login; after its OK result only the
            // unauthorized layout is visible.
            answerTheSignInPage(R.id.logout_button)
            assertEquals(true, visible(R.id.unauthorized_layout))
            assertEquals(false, visible(R.id.authorized_layout))
        }
    }
}
