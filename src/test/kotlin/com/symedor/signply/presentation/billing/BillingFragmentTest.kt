/*
 * Tests the billing fragment hosted by FragmentHost, with BillingClient.setTestPurchase deciding
 * which purchase the store reports. The first test clicks the price with no purchase and expects
 * nothing to change. It then sets a test purchase and waits for the subscribed layout, the stored
 * flag and an acknowledged purchase. The second test seeds a redeem code on the test backend and
 * enters a wrong code, then the right code with spaces around it, through the code dialog.
 */
package com.symedor.signply.presentation.billing

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.symedor.signply.AppStart
import com.symedor.signply.R
import com.symedor.signply.preference.MyPreferences
import com.symedor.signply.presentation.FragmentHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BillingFragmentTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val preferences = MyPreferences(context)

    /**
     * Runs after every test, so a purchase set in one test is never reported to the next.
     */
    @After
    fun noPurchase() = BillingClient.setTestPurchase(null)

    @Test
    fun subscribingWithoutAPurchaseStaysUnpaidAndATestPurchaseIsAcknowledged() {
        val (_, billing) = FragmentHost.show(BillingFragment())
        val view = billing.requireView()
        FragmentHost.waitFor { view.findViewById<View>(R.id.layout_pro).visibility == View.VISIBLE }
        view.findViewById<View>(R.id.button_price).performClick()
        // The condition is already true; the wait only gives queued work its turn before the
        // checks that the click alone bought nothing.
        FragmentHost.waitFor { true }
        assertFalse(preferences.isUserSubscribed)
        assertEquals(View.GONE, view.findViewById<View>(R.id.layout_subscribed).visibility)

        BillingClient.setTestPurchase("test_signply_pro")
        FragmentHost.waitFor { view.findViewById<View>(R.id.layout_subscribed).visibility == View.VISIBLE }
        assertTrue(preferences.isUserSubscribed)
        // A new client queries the subscriptions and gets the same test purchase; the callback
        // demands exactly one purchase and that it is acknowledged.
        BillingClient.newBuilder(context).build().queryPurchasesAsync(BillingClient.SkuType.SUBS) { _, purchases ->
            assertTrue(purchases.single().isAcknowledged)
        }
    }

    @Test
    fun aRedeemCodeIsCheckedAgainstTheServer() {
        AppStart.backend.accounts().addRedeemCode("GOOD-CODE")
        val (_, billing) = FragmentHost.show(BillingFragment())
        fun redeem(code: String) {
            billing.requireView().findViewById<View>(R.id.redeem_code_button).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<EditText>(R.id.til)!!.setText(code)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Waiting for the redeem button to be enabled again marks the end of each server check
            // before the toast is read.
            FragmentHost.waitFor { billing.requireView().findViewById<View>(R.id.redeem_code_button).isEnabled }
        }
        redeem("BAD-CODE")
        assertEquals(context.getString(R.string.invalid_redeem_code), ShadowToast.getTextOfLatestToast())
        assertFalse(preferences.isUserSubscribedWithCode)

        // The spaces around the code are dropped: the padded input is accepted and stored as
        // "GOOD-CODE".
        redeem(" GOOD-CODE ")
        assertEquals(context.getString(R.string.redeem_code_success), ShadowToast.getTextOfLatestToast())
        assertEquals("GOOD-CODE", preferences.subscriptionRedeemCode)
    }
}
