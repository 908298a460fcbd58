/*
 * Suspending wrapper around the billing library's product details query. The caller gets the raw
 * result, including its billing response and details.
 */
package com.symedor.signply.data.repository

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.queryProductDetails

suspend fun queryProductDetailsResponse(
    billingClient: BillingClient,
    queryProductDetailsParams: QueryProductDetailsParams
): ProductDetailsResult {
    return billingClient.queryProductDetails(queryProductDetailsParams)
}
