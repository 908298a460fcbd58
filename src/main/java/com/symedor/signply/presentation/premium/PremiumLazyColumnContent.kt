/*
 * Returns the builder for the Premium tab's LazyColumn instead of adding items directly, so the
 * caller passes it as the list's content. The plan is read once from user.plan, and only the exact
 * string "premium" counts as premium; any other value shows the free plan and the subscribe
 * button. productPrice controls two things: the price row appears only when it is non-null, and
 * the subscribe button stays disabled until then.
 */
package com.symedor.signply.presentation.premium

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.symedor.signply.R
import com.symedor.signply.domain.model.User

/**
 * The Premium tab's list: the user's plan, the subscription price (absent until the product
 * details arrive) and the subscribe or manage button.
 */
internal fun PremiumLazyColumnContent(
    user: User,
    productPrice: String?,
    context: Context,
    viewModel: PremiumViewModel
): LazyListScope.() -> Unit = {
    val isPremium = user.plan == "premium"
    item {
        Image(
            painter = painterResource(id = R.drawable.premium),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth().padding(20.dp)
        )
    }
    item {
        Text(
            modifier = Modifier.padding(horizontal = 20.dp),
            text = stringResource(id = if (isPremium) R.string.premium_plan else R.string.free_plan),
            style = MaterialTheme.typography.titleLarge
        )
        // This line is shown on both plans. Its string resource is called without arguments.
        Text(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
            text = stringResource(id = R.string.unlimited_signatures),
            style = MaterialTheme.typography.bodyMedium
        )
    }
    if (productPrice != null) {
        item {
            Text(
                modifier = Modifier.padding(horizontal = 20.dp),
                text = productPrice,
                style = MaterialTheme.typography.headlineSmall,
                color = MaterialTheme.colorScheme.primary
            )
        }
    }
    item {
        // Premium users get the manage button. It is always enabled because it does not depend on
        // the price.
        if (isPremium) {
            OutlinedButton(
                modifier = Modifier.fillMaxWidth().padding(20.dp),
                onClick = { viewModel.onEvent(PremiumEvent.OnManageSubscriptionClick) }
            ) { Text(text = stringResource(id = R.string.manage_subscription)) }
        } else {
            // SubscribeClick builds the click handler from the context and view model. The button
            // can only fire it once a price is known.
            Button(
                modifier = Modifier.fillMaxWidth().padding(20.dp),
                enabled = productPrice != null,
                onClick = SubscribeClick(context, viewModel)
            ) { Text(text = stringResource(id = R.string.subscribe)) }
        }
    }
}
