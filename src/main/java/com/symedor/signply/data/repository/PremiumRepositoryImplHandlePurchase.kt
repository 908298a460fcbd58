/*
 * Handles a Play Billing purchase once it reaches the purchased state. It patches the stored
 * user's plan to premium on the server, mirrors that in the local database, reports progress
 * through the collector, then acknowledges the purchase. Failures are printed and dropped.
 */
package com.symedor.signply.data.repository

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.acknowledgePurchase
import com.symedor.signply.data.mapper.toUser
import com.symedor.signply.data.remote.model.PatchRequestBody
import com.symedor.signply.domain.model.User
import com.symedor.signply.domain.util.Resource
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal suspend fun PremiumRepositoryImpl.handlePurchase(
    collector: FlowCollector<Resource<User?>>,
    purchase: Purchase,
    billingClient: BillingClient
) {
    try {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            // With no stored user, the function returns before emitting anything and without
            // acknowledging.
            val userEntity = withContext(Dispatchers.IO) { dao.getUser() } ?: return
            collector.emit(Resource.Loading(true))
            val body = listOf(
                PatchRequestBody(path = "plan", value = "premium")
            )
            api.updateUser(userEntity.id, body)
            // Success is emitted only when the local plan actually changes; a user who is already
            // premium gets just the loading toggles.
            if (userEntity.plan != "premium") {
                val updatedUser = withContext(Dispatchers.IO) {
                    dao.updatePlan("premium")
                    dao.getUser()?.toUser()
                }
                collector.emit(Resource.Success(updatedUser))
            }
            collector.emit(Resource.Loading(false))
            // Acknowledgement runs only after the server and local updates, so a failure above
            // skips it.
            if (!purchase.isAcknowledged) {
                val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                withContext(Dispatchers.IO) {
                    billingClient.acknowledgePurchase(acknowledgeParams.build())
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // Rethrowing cancellation keeps coroutine cancellation working despite the broad catch.
        if (e is CancellationException) throw e
    }
}
