/*
 * Callback for subscribing: it finds the Activity behind the context and sends OnSubscribeClick
 * with 0, doing nothing when no Activity is found.
 */
package com.symedor.signply.presentation.premium

import android.content.Context
import com.symedor.signply.domain.util.findActivity

internal class SubscribeClick(private val context: Context, private val viewModel: PremiumViewModel) : () -> Unit {
    override fun invoke() {
        val activity = context.findActivity()
        if (activity != null) {
            viewModel.onEvent(PremiumEvent.OnSubscribeClick(activity, 0))
        }
    }
}
