/*
 * Links Google Play Billing with the locally stored user so the app knows whether the account is
 * on the free or the premium plan. Each public method returns a cold Flow of Resource values. The
 * flow starts with Loading, runs billing calls and Room reads or writes off the main thread where
 * wrapped in Dispatchers.IO, and then emits Success or Error. checkPurchases and subscribe write
 * the plan string through UserDao, and checkPurchases then re-reads the user, so callers see the
 * plan in the emitted User. The BillingClient is passed in on every call, so the caller owns its
 * connection.
 */
package com.symedor.signply.data.repository

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.symedor.signply.R
import com.symedor.signply.data.local.SignplyDatabase
import com.symedor.signply.data.local.UserDao
import com.symedor.signply.data.mapper.toUser
import com.symedor.signply.data.remote.SignplyApi
import com.symedor.signply.domain.model.User
import com.symedor.signply.domain.repository.PremiumRepository
import com.symedor.signply.domain.util.Resource

import java.util.concurrent.CancellationException

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

class PremiumRepositoryImpl @Inject constructor(
    internal val context: Context,
    internal val api: SignplyApi,
    db: SignplyDatabase
) : PremiumRepository {

    /**
     * The DAO is taken once at construction, and every plan write in this class goes through it.
     */
    internal val dao: UserDao = db.userDao

    override fun getSubscriptionProduct(billingClient: BillingClient): Flow<Resource<ProductDetails?>> = flow {
        try {
            val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(
                    listOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("test_signply_pro")
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()
                    )
                )
                .build()
            emit(Resource.Loading())
            val productDetailsResult = withContext(Dispatchers.IO) {
                billingClient.queryProductDetails(queryProductDetailsParams)
            }

            // Only an OK response code counts as success; any other code clears Loading and emits
            // a localized error message instead of a product.
            if (productDetailsResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                emit(Resource.Loading(false))
                // A successful query whose list is null or empty emits Success(null) rather than
                // Error, so collectors must handle a missing product themselves.
                val product = productDetailsResult.productDetailsList?.firstOrNull()
                emit(Resource.Success(product))
            } else {
                emit(Resource.Loading(false))
                emit(Resource.Error(context.getString(R.string.could_not_load_subscription_details)))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Cancellation is rethrown so the collecting coroutine stops normally; any other
            // exception is only printed, and the flow completes without emitting an Error.
            if (e is CancellationException) throw e
        }
    }

    override fun checkPurchases(billingClient: BillingClient): Flow<Resource<User?>> = flow {
        try {
            emit(Resource.Loading())
            val user = withContext(Dispatchers.IO) { dao.getUser() }
            val queryPurchasesResult = billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
            )

            if (queryPurchasesResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                emit(Resource.Loading(false))
                val purchases = queryPurchasesResult.purchasesList
                if (purchases.isEmpty()) {
                    // No active subscription: fall back to the free plan
                    if (user != null) {
                        // The free plan is written only when a user row existed before the query;
                        // the re-read below can still return null, which is emitted as
                        // Success(null).
                        withContext(Dispatchers.IO) { dao.updatePlan("free") }
                    }
                    val updatedUser = withContext(Dispatchers.IO) { dao.getUser()?.toUser() }
                    emit(Resource.Success(updatedUser))
                } else {
                    // One Success is emitted for each purchase in PURCHASED state, so two active
                    // subscriptions give two emissions; pending or other states emit nothing, and
                    // if none is PURCHASED the flow ends after Loading(false).
                    purchases.forEach { purchase ->
                        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            withContext(Dispatchers.IO) { dao.updatePlan("premium") }
                            // New purchases are acknowledged here because Play Billing requires
                            // acknowledgement; purchases already acknowledged skip the extra call.
                            if (!purchase.isAcknowledged) {
                                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken)
                                withContext(Dispatchers.IO) {
                                    billingClient.acknowledgePurchase(acknowledgePurchaseParams.build())
                                }
                            }
                            val updatedUser = withContext(Dispatchers.IO) { dao.getUser()?.toUser() }
                            emit(Resource.Success(updatedUser))
                        }
                    }
                }
            } else {
                emit(Resource.Loading(false))
                emit(Resource.Error(context.getString(R.string.could_not_query_purchases)))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (e is CancellationException) throw e
        }
    }

    override fun subscribe(
        activity: Activity,
        billingClient: BillingClient,
        productDetails: ProductDetails,
        index: Int
    ): Flow<Resource<Unit>> = flow {
        try {
            emit(Resource.Loading())

            // getOrNull yields null when the index is out of range, for example index 2 with two
            // offers, or when the product has no subscription offers; either case emits Error and
            // ends the flow early.
            val offerToken = productDetails.subscriptionOfferDetails?.getOrNull(index)?.offerToken
            if (offerToken == null) {
                emit(Resource.Error(context.getString(R.string.could_not_load_subscription_details)))
                return@flow
            }

            val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(offerToken)
                    .build()
            )

            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

            emit(Resource.Loading())

            // OK here means the Play purchase screen was launched, not that payment finished; this
            // call does not return the outcome of the purchase.
            val billingResult = billingClient.launchBillingFlow(activity, billingFlowParams)

            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    emit(Resource.Success(Unit))
                }
                // An already owned subscription is treated as success, and the local plan is set
                // to premium without querying Play again.
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    dao.updatePlan("premium")
                    emit(Resource.Success(Unit))
                }
                else -> {
                    emit(Resource.Error(context.getString(R.string.purchase_flow_failed)))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (e is CancellationException) throw e
        }
    }

    // The plan is PATCHed to the server first, then stored locally (PremiumRepositoryImplHandlePurchase).
    override fun handlePurchase(purchase: Purchase, billingClient: BillingClient): Flow<Resource<User?>> = flow {
        // Delegates to a handlePurchase overload that takes this FlowCollector as its first
        // argument, so every emission made by that function goes into the returned flow.
        handlePurchase(this, purchase, billingClient)
    }
}
