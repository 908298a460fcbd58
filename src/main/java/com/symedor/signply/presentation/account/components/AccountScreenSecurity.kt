/*
 * Renders the account screen's security section as a primary-coloured heading and three rows for
 * the LTV signature, geolocation and certificate settings. Each row takes its switch position from
 * the passed User and its busy flag from AccountState, and sends toggles to AccountViewModel as
 * AccountEvent values. No local state is kept, so a switch changes on screen only when the caller
 * recomposes with new values.
 */
package com.symedor.signply.presentation.account.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.VpnKey
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.symedor.signply.R
import com.symedor.signply.domain.model.User
import com.symedor.signply.presentation.account.AccountEvent
import com.symedor.signply.presentation.account.AccountState
import com.symedor.signply.presentation.account.AccountViewModel

/**
 * The children go straight into the caller's layout with no container of their own, so their
 * stacking depends on the caller's parent, such as a Column.
 */
@Composable
fun AccountScreenSecurity(user: User, accViewModel: AccountViewModel, accState: AccountState) {

    // Chained padding modifiers add up, giving the heading 20dp above, 10dp below and 20dp on each
    // side.
    Text(
        text = stringResource(R.string.security),
        modifier = Modifier
            .padding(top = 20.dp)
            .padding(bottom = 10.dp)
            .padding(horizontal = 20.dp),
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.bodyLarge,
    )

    // The leading icon has a null content description, so accessibility services skip it and read
    // only the headline and supporting text.
    ListItem(
        modifier = Modifier
            .padding(bottom = 20.dp),
        headlineContent = { Text(text = stringResource(R.string.ltv_signature)) },
        supportingContent = { Text(text = stringResource(R.string.ltv_signature_message)) },
        leadingContent = { Icon(Icons.Default.Shield, null) },
        trailingContent = {
            if (accState.isSignatureLtvLoading) {
                // While the LTV flag is set, the spinner takes the switch's place, so the setting
                // cannot be toggled again until the flag clears. Padding comes before size, so the
                // 24dp spinner takes 32dp of width.
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .size(24.dp)
                )
            } else {
                // The new value is only sent as an event, and checked stays bound to
                // user.signatureLtv, so the switch flips only after a User with the new value
                // arrives.
                Switch(
                    checked = user.signatureLtv,
                    onCheckedChange = { accViewModel.onEvent(AccountEvent.OnSignatureLtvChanged(it)) },
                )
            }
        }
    )
    ListItem(
        modifier = Modifier
            .padding(bottom = 20.dp),
        headlineContent = { Text(text = stringResource(R.string.geolocation)) },
        supportingContent = { Text(text = stringResource(R.string.geolocation_message)) },
        leadingContent = { Icon(Icons.Default.LocationOn, null) },
        trailingContent = {
            if (accState.isSignatureGpsLoading) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .size(24.dp)
                )
            } else {
                // Same pattern, keyed to isSignatureGpsLoading and user.signatureGps.
                Switch(
                    checked = user.signatureGps,
                    onCheckedChange = { accViewModel.onEvent(AccountEvent.OnSignatureGpsChanged(it)) },
                )
            }
        }
    )
    ListItem(
        modifier = Modifier
            .padding(bottom = 20.dp),
        headlineContent = { Text(text = stringResource(R.string.certificate)) },
        supportingContent = { Text(text = stringResource(R.string.certificate_message)) },
        leadingContent = { Icon(Icons.Default.VpnKey, null) },
        trailingContent = {
            if (accState.isSignatureUserCertificateLoading) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .size(24.dp)
                )
            } else {
                // Same pattern for the certificate setting, shown from
                // user.signatureUserCertificate.
                Switch(
                    checked = user.signatureUserCertificate,
                    onCheckedChange = { accViewModel.onEvent(AccountEvent.OnSignatureUserCertificateChanged(it)) },
                )
            }
        }
    )
}
