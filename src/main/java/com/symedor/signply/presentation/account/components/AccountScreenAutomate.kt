/*
 * Renders the automate section of the account screen as a heading and two list rows. Each row
 * takes its displayed value from User and its loading flag from AccountState, and shows a small
 * spinner in place of its trailing control while that flag is set. Nothing is changed here: both
 * rows only send an AccountEvent to AccountViewModel.onEvent. The displayed values update only
 * when the caller passes in a new User.
 */
package com.symedor.signply.presentation.account.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Share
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
 * Emits three sibling elements with no wrapping layout, so their placement comes from the caller's
 * layout.
 */
@Composable
fun AccountScreenAutomate(
    user: User,
    accViewModel: AccountViewModel,
    accState: AccountState
) {

    // The chained paddings add up, giving 20dp above, 10dp below and 20dp on each side.
    Text(
        text = stringResource(id = R.string.automate),
        modifier = Modifier
            .padding(top = 20.dp)
            .padding(bottom = 10.dp)
            .padding(horizontal = 20.dp),
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.bodyLarge
    )

    ListItem(
        headlineContent = {
            Text(text = stringResource(id = R.string.upload_google_drive))
        },
        modifier = Modifier
            .padding(bottom = 20.dp),
        supportingContent = {
            Text(text = stringResource(id = R.string.upload_google_drive_description))
        },
        leadingContent = {
            Icon(imageVector = Icons.Default.Share, contentDescription = null)
        },
        trailingContent = {
            if (accState.isUploadGoogleDriveLoading) {
                // While the upload flag is set, a 24dp spinner with 8dp start padding replaces the
                // switch, so the switch cannot be toggled again until the flag clears.
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .size(24.dp)
                )
            } else {
                // checked is bound to the user's stored value rather than local state, so a tap
                // does not move the switch until a new User arrives. The requested value `it`
                // travels in the event.
                Switch(
                    checked = user.uploadGoogleDrive,
                    onCheckedChange = {
                        accViewModel.onEvent(AccountEvent.OnUploadGoogleDriveChanged(it))
                    }
                )
            }
        }
    )

    ListItem(
        headlineContent = {
            Text(text = stringResource(id = R.string.action_after_signing))
        },
        modifier = Modifier
            .padding(bottom = 20.dp)
            .clickable {
                // The whole row is clickable and the click is not gated on the loading flag; only
                // the trailing content changes while loading.
                accViewModel.onEvent(AccountEvent.OnEditActionAfterSigningClick(user))
            },
        supportingContent = {
            Text(text = stringResource(id = R.string.action_after_signing_description))
        },
        leadingContent = {
            Icon(imageVector = Icons.Default.Edit, contentDescription = null)
        },
        trailingContent = {
            if (accState.isEditActionAfterSigningLoading) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .size(24.dp)
                )
            } else {
                // Shows the label of the current actionAfterSigning through its stringRes resource
                // id.
                Text(
                    text = stringResource(id = user.actionAfterSigning.stringRes),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    )

}
