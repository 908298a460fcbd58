/*
 * Billing client failures and user actions the premium screen reports; a subscribe click carries
 * the Activity and an index.
 */
package com.symedor.signply.presentation.premium

import android.app.Activity

sealed class PremiumEvent {
    object BillingClientInitFailed: PremiumEvent()

    object BillingClientDisconnected: PremiumEvent()

    data class OnSubscribeClick(
        val activity: Activity,
        val index: Int
    ): PremiumEvent()

    object OnManageSubscriptionClick: PremiumEvent()
}
