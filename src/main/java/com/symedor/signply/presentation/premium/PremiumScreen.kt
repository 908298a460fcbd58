/*
 * Shows the premium subscription screen: a top bar, a snackbar host, and either a centered spinner
 * while the view model's state is loading or a lazy list built by PremiumLazyColumnContent. It
 * reads product details from that state and passes the first offer's first formatted price to the
 * list. A one-time effect collects the view model's UI events, showing snackbars or opening the
 * subscription management page in a custom tab.
 */
package com.symedor.signply.presentation.premium

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.symedor.signply.domain.model.User
import com.symedor.signply.domain.util.openUrlCustomTab
import kotlinx.coroutines.flow.collectLatest

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PremiumScreen(
    user: User,
    viewModel: PremiumViewModel
) {

    // Remembered so the same host, and its queue of snackbars, survives recomposition.
    val snackbarHostState = remember { SnackbarHostState() }
    val state = viewModel.state.value

    // Extraer datos necesarios para la UI desde el estado
    val premiumProduct = state.productDetails
    // Precio de la primera oferta de la suscripción
    val repliedNowOffer = premiumProduct?.subscriptionOfferDetails?.firstOrNull()
    // Null when product details are absent, there are no offers, or the first offer has no pricing
    // phases; the list receives that null unchanged.
    val repliedNowPrice = repliedNowOffer?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice

    // Precio de la segunda oferta (se calcula pero no se usa)
    val repliedMonthlyOffer = premiumProduct?.subscriptionOfferDetails?.getOrNull(1)
    val repliedMonthlyPrice = repliedMonthlyOffer?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice

    // Used to open the custom tab and handed on to the list content.
    val context = LocalContext.current

    // Observar los eventos de UI emitidos por el ViewModel
    LaunchedEffect(key1 = true) {
        // collectLatest cancels the handler of the previous event when a new one arrives, so a
        // showSnackbar call still suspended is cancelled by the next event.
        viewModel.eventFlow.collectLatest { event ->
            when (event) {
                is PremiumViewModel.UiEvent.ShowSnackbar -> {
                    snackbarHostState.showSnackbar(event.message)
                }
                is PremiumViewModel.UiEvent.OpenManageSubscriptionWeb -> {
                    // Abrir la gestión de suscripciones de Google Play
                    openUrlCustomTab(
                        context,
                        "https://play.google.com/store/account/subscriptions?sku=test_signply_pro&package=com.symedor.signply"
                    )
                }
            }
        }
    }

    Scaffold(
        topBar = { TopAppBar(title = { Text("Premium") }) },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) }
    ) { paddingValues ->
        if (state.isLoading) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                CircularProgressIndicator()
            }
        } else {
            // The scaffold padding goes into contentPadding so the first items are not covered by
            // the top bar.
            LazyColumn(
                contentPadding = paddingValues,
                content = PremiumLazyColumnContent(
                    user = user,
                    productPrice = repliedNowPrice,
                    context = context,
                    viewModel = viewModel
                )
            )
        }
    }
}
