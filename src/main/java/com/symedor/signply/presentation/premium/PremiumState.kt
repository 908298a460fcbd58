package com.symedor.signply.presentation.premium

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails

/**
 * Premium screen state: a billing client that can be reassigned in place, a loading flag that
 * starts true, and optional product details.
 */
data class PremiumState(
    var billingClient: BillingClient? = null,
    val isLoading: Boolean = true,
    val productDetails: ProductDetails? = null
)
