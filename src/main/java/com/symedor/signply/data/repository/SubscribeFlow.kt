/*
 * Starts the Play Billing purchase screen for one chosen subscription offer of a product. Errors
 * go to the caller's flow collector as a Resource.Error, with a message from
 * PremiumRepositoryImpl's context. It emits only on failure: either a non-OK launch code or an
 * exception. A successful launch emits nothing, and the purchase result itself is not reported
 * here.
 */
package com.symedor.signply.data.repository

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.symedor.signply.R
import com.symedor.signply.domain.util.Resource
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector

internal class SubscribeFlow(
  private val productDetails: ProductDetails,
  private val index: Int,
  private val billingClient: BillingClient,
  private val activity: Activity,
  private val repository: PremiumRepositoryImpl
) {

  /**
   * index picks the offer from subscriptionOfferDetails. getOrNull turns an out-of-range index,
   * such as 2 when there are two offers, into null, so the method returns without emitting
   * anything.
   */
  suspend operator fun invoke(collector: FlowCollector<Resource<Unit>>) {
    try {
      // Without an offer token for the selected plan there is nothing to launch.
      val offerToken = productDetails.subscriptionOfferDetails?.getOrNull(index)?.offerToken
      if (offerToken != null) {
        val productDetailsParams = listOf(
          BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
            .setOfferToken(offerToken)
            .build()
        )

        val billingFlowParams = BillingFlowParams.newBuilder()
          .setProductDetailsParamsList(productDetailsParams)
          .build()

        val billingLaunchResult = billingClient.launchBillingFlow(
          activity,
          billingFlowParams
        )
        // Only the launch result is checked here; when the response code is OK, the collector
        // receives nothing.
        if (billingLaunchResult.responseCode != BillingClient.BillingResponseCode.OK) {
          collector.emit(Resource.Error(repository.context.getString(R.string.could_not_load_subscription_details)))
        }
      }
    } catch (ex: Exception) {
      collector.emit(Resource.Error(repository.context.getString(R.string.could_not_load_subscription_details)))
      ex.printStackTrace()
      // The error is emitted before cancellation is rethrown, so a cancelled coroutine still ends
      // as cancelled rather than having its cancellation swallowed.
      if (ex is CancellationException) throw ex
    }
  }
}
