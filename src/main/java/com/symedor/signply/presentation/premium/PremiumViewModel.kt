/*
 * Runs a subscription purchase screen on the Play Billing library. On creation it builds a
 * BillingClient, stores it in Compose state and connects it. After a successful setup, repository
 * flows collected in viewModelScope load the subscription product and existing purchases. Their
 * Loading and Success results update the shared PremiumState, and some errors become one-shot
 * UiEvents. UI actions arrive through onEvent, and a subscribe click launches a purchase only once
 * both the client and the product details are in state.
 */
package com.symedor.signply.presentation.premium

import android.app.Activity
import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.symedor.signply.R
import com.symedor.signply.domain.repository.PremiumRepository
import com.symedor.signply.domain.repository.UserRepository
import com.symedor.signply.domain.util.Resource
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@HiltViewModel
class PremiumViewModel @Inject constructor(
    private val application: Application,
    private val userRepository: UserRepository,
    private val premiumRepository: PremiumRepository
) : ViewModel() {
    /**
     * Counts reconnect attempts after service disconnects. It is never reset, so the limit covers
     * the whole life of the ViewModel rather than each connection.
     */
    private var currentRetries = 0

    /**
     * One immutable PremiumState holds the client, product details and loading flag. It is
     * replaced through copy, so Compose sees each change.
     */
    private val _state: MutableState<PremiumState> = mutableStateOf(PremiumState())
    val state: State<PremiumState> = _state

    /**
     * Uses the default MutableSharedFlow with no replay, so an event emitted while nothing
     * collects is lost.
     */
    private val _eventFlow = MutableSharedFlow<UiEvent>()
    val eventFlow: SharedFlow<UiEvent> = _eventFlow.asSharedFlow()

    /**
     * Runs after the property initializers above it, which is why _state must be declared before
     * this block.
     */
    init {
        initBillingClient()
    }

    fun onEvent(event: PremiumEvent) {
        when (event) {
            is PremiumEvent.BillingClientDisconnected -> {
                // Because the check is <=, with MAX_RETRIES at 5 reconnects happen at counts 0
                // through 5, six in total, and further disconnects are then ignored.
                if (currentRetries <= MAX_RETRIES) {
                    // Reuses the client already stored in state instead of building a new one.
                    _state.value.billingClient?.let { connectBillingClient(it) }
                    currentRetries++
                }
            }
            is PremiumEvent.BillingClientInitFailed -> {
                // emit suspends, so it is launched in viewModelScope rather than called from this
                // non-suspending handler.
                viewModelScope.launch {
                    _eventFlow.emit(
                        UiEvent.ShowSnackbar(
                            application.getString(R.string.could_not_load_subscription_details)
                        )
                    )
                }
            }
            is PremiumEvent.OnSubscribeClick -> {
                onSubscribeClick(event.activity, event.index)
            }
            PremiumEvent.OnManageSubscriptionClick -> {
                viewModelScope.launch { _eventFlow.emit(UiEvent.OpenManageSubscriptionWeb) }
            }
        }
    }

    private fun initBillingClient() {
        // The listener reports purchase updates. OK with a list hands each purchase to
        // handlePurchase, USER_CANCELED stays silent, and any other code shows a snackbar. OK with
        // a null list also shows the snackbar.
        val billingClient = BillingClient.newBuilder(application)
            .setListener { billingResult, purchases ->
                val responseCode = billingResult.responseCode
                if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (purchase in purchases) {
                        handlePurchase(purchase)
                    }
                } else if (responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
                    // Handle other errors
                    viewModelScope.launch {
                        _eventFlow.emit(
                            UiEvent.ShowSnackbar(
                                application.getString(R.string.could_not_connect_to_server)
                            )
                        )
                    }
                }
            }
            .enablePendingPurchases()
            .build()

        // The client is stored before connecting so that reconnects, purchase handling, subscribe
        // clicks and onCleared can all reach it.
        _state.value = _state.value.copy(billingClient = billingClient)

        connectBillingClient(billingClient)
    }

    private fun connectBillingClient(billingClient: BillingClient) {
        // An IllegalStateException from startConnection is only printed, so no event is sent and
        // the UI gets no message.
        try {
            billingClient.startConnection(
                object : BillingClientStateListener {
                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            // Starts two independent flows, so the product load and the purchase
                            // check may finish in either order.
                            getProducts(billingClient)
                            checkPurchases(billingClient)
                        } else {
                            // A failed setup is not retried. It only posts a snackbar event
                            // through onEvent.
                            onEvent(PremiumEvent.BillingClientInitFailed)
                        }
                    }

                    override fun onBillingServiceDisconnected() {
                        // Sends the disconnect back through onEvent, where the retry limit decides
                        // whether to reconnect.
                        onEvent(PremiumEvent.BillingClientDisconnected)
                    }
                }
            )
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    private fun onSubscribeClick(activity: Activity, index: Int) {
        // The click is logged before the readiness checks, so it is recorded even when no purchase
        // can start.
        userRepository.logSubscribe(index)

        // Until product details have loaded, or if there is no client, the click does nothing
        // further.
        if (_state.value.productDetails != null)
            _state.value.billingClient?.let { billingClient ->
                subscribe(activity, billingClient, _state.value.productDetails!!, index)
            }
    }

    private fun checkPurchases(billingClient: BillingClient) {
        // Only Loading changes state here. Success and Error results are ignored.
        premiumRepository.checkPurchases(billingClient).onEach { response ->
            when (response) {
                is Resource.Success -> { /* Premium purchase handled successfully */ }
                is Resource.Loading ->
                    _state.value = _state.value.copy(isLoading = response.isLoading)
                else -> { }
            }
        }.launchIn(viewModelScope)
    }

    private fun handlePurchase(purchase: Purchase) {
        // If the client is absent from state, the purchase is not passed to the repository.
        _state.value.billingClient?.let { billingClient ->
            premiumRepository.handlePurchase(purchase, billingClient).onEach { response ->
                when (response) {
                    is Resource.Success -> { /* Premium purchase handled successfully */ }
                    is Resource.Loading ->
                        _state.value = _state.value.copy(isLoading = response.isLoading)
                    else -> { }
                }
            }.launchIn(viewModelScope)
        }
    }

    private fun getProducts(billingClient: BillingClient) {
        // Errors emit a snackbar with the repository message, falling back to an empty string when
        // it is null. Success stores response.data as the product details.
        premiumRepository.getSubscriptionProduct(billingClient).onEach { response ->
            when (response) {
                is Resource.Error -> {
                    _eventFlow.emit(
                        UiEvent.ShowSnackbar(message = response.message ?: "")
                    )
                }
                is Resource.Loading ->
                    _state.value = _state.value.copy(isLoading = response.isLoading)
                is Resource.Success ->
                    _state.value = _state.value.copy(productDetails = response.data)
            }
        }.launchIn(viewModelScope)
    }

    private fun subscribe(
        activity: Activity,
        billingClient: BillingClient,
        productDetails: ProductDetails,
        index: Int
    ) {
        // Only Error results reach the UI, with "Error" used when the message is null. Loading and
        // Success are ignored.
        premiumRepository.subscribe(activity, billingClient, productDetails, index)
            .onEach { response ->
                when (response) {
                    is Resource.Error -> {
                        _eventFlow.emit(
                            UiEvent.ShowSnackbar(response.message ?: "Error")
                        )
                    }
                    is Resource.Loading -> { }
                    is Resource.Success -> { }
                }
            }.launchIn(viewModelScope)
    }

    override fun onCleared() {
        super.onCleared()
        // Ends the billing connection when the ViewModel is cleared.
        _state.value.billingClient?.endConnection()
    }

    /**
     * One-shot actions for the screen, kept apart from the persistent state above.
     */
    sealed class UiEvent {
        data class ShowSnackbar(val message: String) : UiEvent()
        data object OpenManageSubscriptionWeb : UiEvent()
    }

    companion object {
        const val MAX_RETRIES = 5
    }
}
