// A plain stand-in for Play Billing's older SkuDetails query (params, result, the suspend querySkuDetails), which goes with the billing stand-in BillingClient: each asked subscription comes back with one plain monthly price.
package com.android.billingclient.api

class SkuDetails internal constructor(val sku: String, val type: String) {
    val price: String = "1.00 €"
}

class SkuDetailsParams private constructor(val skusList: List<String>, val skuType: String) {
    class Builder internal constructor() {
        private var skusList: List<String> = emptyList()
        private var skuType = BillingClient.SkuType.SUBS

        fun setSkusList(skusList: List<String>): Builder = apply { this.skusList = skusList }
        fun setType(skuType: String): Builder = apply { this.skuType = skuType }
        fun build(): SkuDetailsParams = SkuDetailsParams(skusList, skuType)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}

data class SkuDetailsResult(val billingResult: BillingResult, val skuDetailsList: List<SkuDetails>?)

suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult =
    SkuDetailsResult(BillingResult(BillingClient.BillingResponseCode.OK), params.skusList.map { SkuDetails(it, params.skuType) })
