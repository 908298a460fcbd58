// A plain stand-in for Play Billing's ProductDetails: the product the caller asked for, with one plain monthly offer for a subscription, so the premium screen has something to show.
package com.android.billingclient.api

class ProductDetails internal constructor(val productId: String, val productType: String) {

    /** A subscription has one offer; another product type has none. */
    val subscriptionOfferDetails: List<SubscriptionOfferDetails>? =
        if (productType == BillingClient.ProductType.SUBS) listOf(SubscriptionOfferDetails("$productId:monthly")) else null

    class SubscriptionOfferDetails internal constructor(val offerToken: String) {
        val pricingPhases = PricingPhases(listOf(PricingPhase("1.00 €", "P1M")))
    }

    class PricingPhases internal constructor(val pricingPhaseList: List<PricingPhase>)

    class PricingPhase internal constructor(val formattedPrice: String, val billingPeriod: String)
}
