/*
 * Draws a fixed-height header row with two side-by-side cards for the home screen. The left card
 * shows the user's plan and signature allowance, picking its labels and icon from `isFreeUser`.
 * The right card is a styled card with no content whose click handler would open
 * `Constants.DEFAULT_URL_SDK` in a Chrome Custom Tab. The composable keeps no state of its own and
 * redraws only from its two parameters.
 */
package com.symedor.signply.presentation.home

import android.annotation.SuppressLint
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.symedor.signply.R
import com.symedor.signply.domain.util.Constants

/**
 * Suppresses the lint check that suggests a KTX extension such as `String.toUri` in place of the
 * `Uri.parse` call in the click handler below.
 */
@SuppressLint("UseKtx")
@Composable
fun HomeScreenHeader(isFreeUser: Boolean, remainingSignatures: Int) {
    // The context is read here during composition because the click lambda runs outside
    // composition, where `LocalContext` cannot be read, and `launchUrl` needs a context.
    val context = LocalContext.current

    // Both cards fill this 60dp height, and their weights of 1 and 1.4 share the width left after
    // the 6dp spacer. For example, a 366dp row leaves 360dp, split into 150dp and 210dp.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // First Card - current plan and remaining signatures
        Card(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.secondaryContainer,
                contentColor = MaterialTheme.colorScheme.onSecondaryContainer
            )
        ) {
            // The 6dp padding insets both the text column and the icon from the card's rounded
            // edges.
            Row(
                modifier = Modifier
                    .padding(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // `weight(1f)` gives the text column all width not taken by the 24dp icon, so the
                // icon is pushed to the card's trailing edge.
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f)
                        .padding(end = 4.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Free users get the count line in `labelLarge`, which is larger than the
                    // `labelMedium` used for every other line here.
                    if (isFreeUser) {
                        Text(
                            text = stringResource(R.string.free_plan),
                            style = MaterialTheme.typography.labelMedium
                        )
                        // `remainingSignatures` is passed to the string resource unchanged, with
                        // no clamping, so zero or a negative value is shown exactly as received.
                        Text(
                            text = stringResource(R.string.available_signatures_small, remainingSignatures),
                            style = MaterialTheme.typography.labelLarge
                        )
                    }
                    else {
                        Text(
                            text = stringResource(R.string.premium_plan),
                            style = MaterialTheme.typography.labelMedium
                        )
                        // The count is passed here too; whether premium users see it depends only
                        // on the `unlimited_signatures` resource text.
                        Text(
                            text = stringResource(R.string.unlimited_signatures, remainingSignatures),
                            style = MaterialTheme.typography.labelMedium
                        )
                    }
                }
                // The icon is chosen by the same flag as the text above, so the plan label and
                // icon always match.
                if(isFreeUser) {
                    Image(
                        painter = painterResource(R.drawable.free),
                        contentDescription = "free",
                        modifier = Modifier.size(24.dp)
                    )
                }
                else {
                    Image(
                        painter = painterResource(R.drawable.premium),
                        contentDescription = "premium",
                        modifier = Modifier.size(24.dp)
                    )
                }
            }
        }
        // This gap is the 6dp that the card weights are measured after.
        Spacer(Modifier.width(6.dp))
        // Second Card - opens the SDK page in a custom tab (currently disabled)
        Card(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1.4f),
            enabled = false,
            onClick = {
                val url = Constants.DEFAULT_URL_SDK
                val builder = CustomTabsIntent.Builder()
                val customTabsIntent = builder.build()
                customTabsIntent.launchUrl(context, Uri.parse(url))
            },
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.primaryContainer,
                contentColor = MaterialTheme.colorScheme.onPrimaryContainer
            )
        ) {
        }
    }
}
