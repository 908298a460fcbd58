/*
 * Queries Play Billing for the subscription product's details and manages a redeem code, whose
 * value and the user's subscription flag are kept in MyPreferences. redeemCode stores the code
 * only after the server accepts its activation. checkRedeemCode later clears a stored code only
 * when the server answers 404; other responses and thrown errors leave it in place.
 */
package com.symedor.signply.repository.billing

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResult
import com.android.billingclient.api.querySkuDetails
import com.symedor.signply.R
import com.symedor.signply.analytic.AnalyticsService
import com.symedor.signply.api.file_private.CodeActivateBody
import com.symedor.signply.api.file_private.SIGNplyFilePrivateService
import com.symedor.signply.preference.MyPreferences
import com.symedor.signply.state.DataState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BillingRepository(
    private val myPreferences: MyPreferences,
    private val context: Context,
    private val filePrivateService: SIGNplyFilePrivateService,
    private val analyticsService: AnalyticsService
) {

    suspend fun querySkuDetails(billingClient: BillingClient): SkuDetailsResult {
        val skuList = ArrayList<String>()
        skuList.add("test_signply_pro")
        val params = SkuDetailsParams.newBuilder()
        // The builder is changed in place, so the SKU list and subscription type set here are
        // carried into the params.build() call below.
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)

        // The billing query runs on the IO dispatcher, so callers may invoke this from the main
        // thread.
        return withContext(Dispatchers.IO) {
            billingClient.querySkuDetails(params.build())
        }
    }

    suspend fun redeemCode(guid: String): DataState<Unit> {
        try {
            val codeActivateBody = CodeActivateBody(guid)
            val response = filePrivateService.codeActivate(codeActivateBody)

            if (response.isSuccessful) {
                myPreferences.updateSubscriptionRedeemCode(guid)
                return DataState.Success(Unit)
            }
            // A completed but unsuccessful response is reported as an invalid code, while a thrown
            // exception is reported as a connection error and sent to analytics.
            return DataState.Error(Exception(context.getString(R.string.invalid_redeem_code)))
        } catch (e: Exception) {
            e.printStackTrace()
            analyticsService.sendSignplySDKError(e)
            return DataState.Error(Exception(context.getString(R.string.server_connection_error)))
        }
    }

    suspend fun checkRedeemCode() {
        val currentRedeemCode = myPreferences.subscriptionRedeemCode
        if (currentRedeemCode != null) {
            try {
                val response = filePrivateService.codeCheck(currentRedeemCode)
                // Only 404 clears the code, so a stored code survives server errors and offline
                // checks.
                if (response.code() == 404) {
                    myPreferences.updateSubscriptionRedeemCode(null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                analyticsService.sendSignplySDKError(e)
            }
        }
    }

    fun removeRedeemCode() {
        myPreferences.updateSubscriptionRedeemCode(null)
    }

    fun updateUserSubscription(value: Boolean) {
        myPreferences.updateUserSubscription(value)
    }

}
