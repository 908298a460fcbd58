/*
 * Declares the subscription steps over a caller-supplied Play BillingClient: fetch the product,
 * start a purchase from its details and an index, then handle or re-check purchases. Each step is
 * emitted as a Resource flow, and handling or checking yields a nullable User.
 */
package com.symedor.signply.domain.repository

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.symedor.signply.domain.model.User
import com.symedor.signply.domain.util.Resource
import kotlinx.coroutines.flow.Flow

interface PremiumRepository {

    fun handlePurchase(purchase: Purchase, billingClient: BillingClient): Flow<Resource<User?>>
    fun getSubscriptionProduct(billingClient: BillingClient): Flow<Resource<ProductDetails?>>
    fun subscribe(
        activity: Activity,
        billingClient: BillingClient,
        productDetails: ProductDetails,
        index: Int,
    ): Flow<Resource<Unit>>

    fun checkPurchases(billingClient: BillingClient): Flow<Resource<User?>>
}
