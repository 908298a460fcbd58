/*
 * Drives the subscription flow. On start it asks the billing client for subscription purchases,
 * then either processes the first one or loads the products for sale. Processing records the
 * user's subscription flag in the repository and acknowledges the purchase when needed. Products
 * are reloaded whenever the user ends up unsubscribed. Results reach the UI through three LiveData
 * streams that go from Loading to a Success or Error DataState.
 */
package com.symedor.signply.presentation.billing

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetailsResult
import com.android.billingclient.api.acknowledgePurchase
import com.symedor.signply.repository.billing.BillingRepository
import com.symedor.signply.state.DataState
import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class BillingViewModel @Inject constructor(
    internal val billingRepository: BillingRepository
) : ViewModel() {

    /**
     * postValue can replace a value that has not been delivered yet, so observers may never see
     * Loading.
     */
    private val _getProductsEvent = MutableLiveData<DataState<SkuDetailsResult>>()
    val getProductsEvent: LiveData<DataState<SkuDetailsResult>> = _getProductsEvent

    private val _purchaseSubscriptionEvent = MutableLiveData<DataState<Boolean>>()
    val purchaseSubscriptionEvent: LiveData<DataState<Boolean>> = _purchaseSubscriptionEvent

    private val _redeemCodeEvent = MutableLiveData<DataState<Unit>>()
    val redemCodeEvent: LiveData<DataState<Unit>> = _redeemCodeEvent

    /**
     * A non-OK response ends here without recording state or posting any event.
     */
    fun handleInit(
        billingClient: BillingClient
    ) {
        viewModelScope.launch {
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { billingResult, purchaseList ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Only the first subscription is examined. An empty list clears the flag and
                    // offers products instead.
                    val purchase = purchaseList.firstOrNull()
                    if (purchase != null)
                        handlePurchase(billingClient, purchase)
                    else {
                        billingRepository.updateUserSubscription(false)
                        getProducts(billingClient)
                    }
                }
            }
        }
    }

    internal fun getProducts(
        billingClient: BillingClient
    ) {
        viewModelScope.launch {
            _getProductsEvent.postValue(DataState.Loading)
            val result = billingRepository.querySkuDetails(billingClient)
            if (result.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                _getProductsEvent.postValue(DataState.Success(result))
            } else {
                _getProductsEvent.postValue(DataState.Error(Exception(result.billingResult.debugMessage)))
            }
        }
    }

    /**
     * Success(true) means subscribed and acknowledged. Success(false) always comes with a product
     * reload.
     */
    fun handlePurchase(
        billingClient: BillingClient,
        purchase: Purchase
    ) {
        viewModelScope.launch {
            _purchaseSubscriptionEvent.postValue(DataState.Loading)

            // Pending or unspecified states count as not subscribed.
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) { // not yet purchased
                billingRepository.updateUserSubscription(false)
                _purchaseSubscriptionEvent.postValue(DataState.Success(false))
                getProducts(billingClient)
                return@launch
            }

            // The flag is set before acknowledgement, so an already-acknowledged purchase finishes
            // right after this.
            billingRepository.updateUserSubscription(true)

            // Acknowledge the purchase if it hasn't already been acknowledged.
            if (purchase.isAcknowledged) {
                _purchaseSubscriptionEvent.postValue(DataState.Success(true))
                return@launch
            }

            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)

            // This is the billing library's suspending extension; it returns the BillingResult
            // checked below.
            val ackPurchaseResult = withContext(Dispatchers.IO) {
                billingClient.acknowledgePurchase(acknowledgePurchaseParams.build())
            }

            if (ackPurchaseResult.responseCode == BillingClient.BillingResponseCode.OK) {
                _purchaseSubscriptionEvent.postValue(DataState.Success(true))
            } else {
                // A failed acknowledgement is reported as Success(false), not Error.
                _purchaseSubscriptionEvent.postValue(DataState.Success(false))
                getProducts(billingClient)
            }
        }
    }

    /**
     * Posts whatever DataState the repository returns, including its errors.
     */
    fun redeemCode(guid: String) {
        viewModelScope.launch {
            _redeemCodeEvent.postValue(DataState.Loading)
            val result = billingRepository.redeemCode(guid)
            _redeemCodeEvent.postValue(result)
        }
    }

    /**
     * No result is exposed; any effect happens inside the repository.
     */
    fun checkRedeemCode() {
        viewModelScope.launch {
            billingRepository.checkRedeemCode()
        }
    }

    fun unredeemCode(){
        viewModelScope.launch {
            billingRepository.removeRedeemCode()
        }

    }
}
