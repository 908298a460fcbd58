// A plain stand-in for Play Billing's Kotlin extensions (suspend queryProductDetails, queryPurchasesAsync, acknowledgePurchase) over the billing stand-in BillingClient.
package com.android.billingclient.api

data class ProductDetailsResult(val billingResult: BillingResult, val productDetailsList: List<ProductDetails>?)

data class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

suspend fun BillingClient.queryProductDetails(params: QueryProductDetailsParams): ProductDetailsResult =
    ProductDetailsResult(BillingResult(BillingClient.BillingResponseCode.OK), productDetailsOf(params))

/** Every purchase the stand-in knows is a test's subscription purchase (see setTestPurchase). */
suspend fun BillingClient.queryPurchasesAsync(params: QueryPurchasesParams): PurchasesResult =
    PurchasesResult(
        BillingResult(BillingClient.BillingResponseCode.OK),
        if (params.productType == BillingClient.ProductType.SUBS) BillingClient.ownedPurchases() else emptyList()
    )

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult =
    acknowledge(params.purchaseToken)
