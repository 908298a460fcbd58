// A plain stand-in for Play Billing's BillingClient, a billing service: it answers unpaid (no purchases, and a launched purchase flow never completes); only a test's own setTestPurchase call makes a purchase.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import java.util.UUID

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
    }

    /** The older name of the product types, used by the SkuDetails queries. */
    object SkuType {
        const val SUBS = "subs"
        const val INAPP = "inapp"
    }

    object ProductType {
        const val SUBS = "subs"
        const val INAPP = "inapp"
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener): Builder = apply { this.listener = listener }

        fun enablePendingPurchases(): Builder = this

        fun build(): BillingClient = BillingClient(listener)
    }

    /** The stand-in's store is always there, so setup finishes at once with OK. */
    fun startConnection(listener: BillingClientStateListener) {
        synchronized(connected) { connected.add(this) }
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
    }

    fun endConnection() {
        synchronized(connected) { connected.remove(this) }
    }

    /**
     * There is no store sheet: a product already owned answers ITEM_ALREADY_OWNED, any other launch
     * answers OK and the purchase never completes.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val owned = (params.productDetailsParamsList.map { it.productDetails.productId } + listOfNotNull(params.skuDetails?.sku))
            .any { id -> ownedPurchases().any { id in it.products } }
        return BillingResult(if (owned) BillingResponseCode.ITEM_ALREADY_OWNED else BillingResponseCode.OK)
    }

    /** The older purchase query: the test's subscription purchase for SUBS, nothing else. */
    fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) {
        listener.onQueryPurchasesResponse(
            BillingResult(BillingResponseCode.OK),
            if (skuType == SkuType.SUBS) ownedPurchases() else emptyList()
        )
    }

    internal fun productDetailsOf(params: QueryProductDetailsParams): List<ProductDetails> =
        params.productList.map { ProductDetails(it.productId, it.productType) }

    internal fun acknowledge(purchaseToken: String): BillingResult {
        val purchase = ownedPurchases().firstOrNull { it.purchaseToken == purchaseToken }
            ?: return BillingResult(BillingResponseCode.ITEM_NOT_OWNED)
        purchase.isAcknowledged = true
        return BillingResult(BillingResponseCode.OK)
    }

    companion object {
        private val connected = mutableSetOf<BillingClient>()
        private val purchases = mutableListOf<Purchase>()

        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder()

        internal fun ownedPurchases(): List<Purchase> = synchronized(purchases) { purchases.toList() }

        /**
         * Test hook (stand-in only, never called by the app): a test's own purchase of the
         * subscription productId, reported to every connected client's PurchasesUpdatedListener
         * and from then on by queryPurchasesAsync; null clears the purchases again.
         */
        @JvmStatic
        fun setTestPurchase(productId: String?) {
            val purchase = productId?.let { Purchase(listOf(it), UUID.randomUUID().toString()) }
            synchronized(purchases) {
                purchases.clear()
                purchase?.let { purchases.add(it) }
            }
            if (purchase == null) return
            val clients = synchronized(connected) { connected.toList() }
            clients.forEach { it.listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), mutableListOf(purchase)) }
        }
    }
}

class BillingResult internal constructor(val responseCode: Int) {
    val debugMessage: String = ""
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

class Purchase internal constructor(val products: List<String>, val purchaseToken: String) {

    object PurchaseState {
        const val PURCHASED = 1
    }

    val purchaseState: Int = PurchaseState.PURCHASED

    var isAcknowledged: Boolean = false
        internal set
}
