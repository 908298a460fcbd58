/*
 * Brings the cached user's plan in line with the subscription purchases that Play Billing reports,
 * and reports progress as Resource values. It reads one user row from userDao and queries SUBS
 * purchases. If there are no purchases, the plan is not "free" and subscriptionCode is null, the
 * user is moved to "free". Each PURCHASED purchase instead patches the server plan to "premium",
 * updates the local row, emits the reloaded user and acknowledges the purchase if needed. Network
 * failures are printed and followed by Loading(false); no error Resource is emitted. With no
 * cached user, the flow completes without emitting.
 */
package com.symedor.signply.data.repository

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryPurchasesAsync
import com.symedor.signply.data.remote.model.PatchRequestBody
import com.symedor.signply.domain.model.User
import com.symedor.signply.domain.util.Resource
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * A cold flow, so every collection runs the whole check again using the repository's userDao and
 * api.
 */
internal fun PremiumRepositoryImpl.checkPurchases(billingClient: BillingClient): Flow<Resource<User>> = flow {
    val user = withContext(Dispatchers.IO) {
        // Only the first row returned by getUser is considered.
        userDao.getUser().firstOrNull()
    } ?: return@flow

    val queryParams = QueryPurchasesParams.newBuilder()
        .setProductType(BillingClient.ProductType.SUBS)
        .build()
    val result = billingClient.queryPurchasesAsync(queryParams)

    // On any non-OK billing response the flow completes without emitting anything.
    if (result.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
        val purchases = result.purchasesList

        if (purchases.isEmpty()) {
            // Example: plan "premium", null subscriptionCode and zero purchases is downgraded; the
            // same user with a subscriptionCode keeps its plan.
            if (user.plan != "free" && user.subscriptionCode == null) {
                emit(Resource.Loading(isLoading = true))
                // The local downgrade is written before the server call, so it remains even if the
                // PATCH fails.
                withContext(Dispatchers.IO) { updateLocalPlanFree(user) }
                try {
                    api.updateUser(user.id, listOf(PatchRequestBody(path = "plan", value = "free")))
                    emit(Resource.Loading(isLoading = false))
                    val updatedUser = withContext(Dispatchers.IO) { userDao.getUser().firstOrNull()?.toDomain() }
                    emit(Resource.Success(updatedUser))
                } catch (e: java.io.IOException) {
                    e.printStackTrace()
                    emit(Resource.Loading(isLoading = false))
                } catch (e: HttpException) {
                    e.printStackTrace()
                    emit(Resource.Loading(isLoading = false))
                }
            }
        }
        // Reached for every OK response, including right after a downgrade and when the list is
        // empty.
        emit(Resource.Loading())

        for (purchase in purchases) {
            try {
                // Purchases in other states, such as pending, produce no emission.
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    try {
                        // If this PATCH throws, the local premium update and acknowledgement are
                        // skipped for this purchase and the loop moves on.
                        api.updateUser(user.id, listOf(PatchRequestBody(path = "plan", value = "premium")))
                        withContext(Dispatchers.IO) { updateLocalPremium(user) }
                        val updatedUser = withContext(Dispatchers.IO) {
                            userDao.getUser().firstOrNull()?.toDomain()
                        }
                        emit(Resource.Success(updatedUser))
                        if (!purchase.isAcknowledged) {
                            val ackParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                            withContext(Dispatchers.IO) { billingClient.acknowledgePurchase(ackParams.build()) }
                        }
                        emit(Resource.Loading(isLoading = false))
                    } catch (e: java.io.IOException) {
                        emit(Resource.Loading(isLoading = false))
                        e.printStackTrace()
                    } catch (e: HttpException) {
                        emit(Resource.Loading(isLoading = false))
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                emit(Resource.Loading(isLoading = false))
                e.printStackTrace()
                // Cancellation is rethrown after the loading reset, so a cancelled collector stops
                // the flow instead of the loop continuing.
                if (e is CancellationException) throw e
            }
        }
        emit(Resource.Loading(isLoading = false))
    }
}
