/*
 * Renders the company section of the account screen: a heading in the primary colour, then a
 * clickable list item. Tapping the item sends OnCompanyClick with the given user to the view
 * model. The trailing slot shows a spinner while accState.isEditSignatureBoxTypeLoading is true,
 * and otherwise shows the user's company.
 */
package com.symedor.signply.presentation.account.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.symedor.signply.R
import com.symedor.signply.domain.model.User
import com.symedor.signply.presentation.account.AccountEvent
import com.symedor.signply.presentation.account.AccountState
import com.symedor.signply.presentation.account.AccountViewModel

/**
 * Holds no state of its own; what it shows comes from the user and accState that the caller passes
 * in.
 */
@Composable
fun AccountScreenCompany(
    user: User,
    accViewModel: AccountViewModel,
    accState: AccountState,
) {
    // The two padding calls add up to 30 dp on top and 20 dp on each side.
    Text(
        text = stringResource(R.string.company),
        style = MaterialTheme.typography.bodyLarge,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier
            .padding(top = 30.dp)
            .padding(horizontal = 20.dp)
    )
    // Because clickable comes after padding, the 20 dp bottom padding lies outside the touch area.
    ListItem(
        modifier = Modifier
            .padding(bottom = 20.dp)
            .clickable {
                // The whole user travels with the event.
                accViewModel.onEvent(AccountEvent.OnCompanyClick(user))
            },
        headlineContent = { Text(stringResource(R.string.account)) },
        supportingContent = { Text(stringResource(R.string.company_data)) },
        leadingContent = {
            Icon(ImageVector.vectorResource(R.drawable.company), stringResource(R.string.edit_account))
        },
        trailingContent = {
            if (accState.isEditSignatureBoxTypeLoading) {
                // The spinner has a fixed 24 dp size so it fits in the trailing slot.
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .size(24.dp)
                )
            } else {
                // Shown whenever the loading flag is false.
                Text(
                    text = user.company,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    )
}
