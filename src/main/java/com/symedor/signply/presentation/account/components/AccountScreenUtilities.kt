/*
 * Renders the utilities section of the account screen: a heading followed by five list rows for
 * the user's signature settings. Each row reads its current value from the User and its loading
 * flag from AccountState, and reports taps to AccountViewModel.onEvent as an AccountEvent. While a
 * row's loading flag is true, its trailing slot shows a small spinner in place of the value. The
 * composable keeps no state of its own, so a row only changes when the caller recomposes it with a
 * new user or state.
 */
package com.symedor.signply.presentation.account.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.symedor.signply.R
import com.symedor.signply.domain.model.User
import com.symedor.signply.presentation.account.AccountEvent
import com.symedor.signply.presentation.account.AccountState
import com.symedor.signply.presentation.account.AccountViewModel

/**
 * The heading and rows are emitted without a wrapping layout, so they are arranged by whatever
 * layout the caller places this composable in.
 */
@Composable
fun AccountScreenUtilities(
    user: User,
    accViewModel: AccountViewModel,
    accState: AccountState
) {
    // The two padding calls stack, giving 10dp below and 20dp on each side.
    Text(
        text = stringResource(id = R.string.utilities),
        modifier = Modifier
            .padding(bottom = 10.dp)
            .padding(horizontal = 20.dp),
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.bodyLarge,
    )

    // Both the icon and the trailing label come from user.signatureBoxType (iconRes and
    // stringRes), so they always describe the same type. Because padding comes before clickable in
    // the chain, the 20dp bottom gap is outside the tap area. A tap sends the whole user with
    // OnEditSignatureBoxTypeClick rather than a chosen value.
    ListItem(
        leadingContent = {
            Icon(
                painter = painterResource(id = user.signatureBoxType.iconRes),
                contentDescription = stringResource(user.signatureBoxType.stringRes)
            )
        },
        headlineContent = { Text(text = stringResource(id = R.string.signature_box)) },
        modifier = Modifier
            .padding(bottom = 20.dp)
            .clickable { accViewModel.onEvent(AccountEvent.OnEditSignatureBoxTypeClick((user))) },
        supportingContent = { Text(text = stringResource(R.string.signatuare_box_s)) },
        trailingContent = {
            if (accState.isEditSignatureBoxTypeLoading)
                CircularProgressIndicator(modifier = Modifier
                    .padding(start = 8.dp)
                    .size(24.dp))
            else
                Text(
                    text = stringResource(id = user.signatureBoxType.stringRes),
                    style = MaterialTheme.typography.bodyMedium
                )
        }
    )

    // This row follows the same pattern as the box-type row, driven by user.signatureThickness and
    // isEditSignatureThicknessLoading. The spinner is 24dp with an 8dp start inset, matching every
    // other row.
    ListItem(
        leadingContent = {
            Icon(
                painter = painterResource(id = user.signatureThickness.iconRes),
                contentDescription = stringResource(user.signatureThickness.stringRes)
            )
        },
        headlineContent = { Text(text = stringResource(id = R.string.signature_thickness)) },
        modifier = Modifier
            .padding(bottom = 20.dp)
            .clickable { accViewModel.onEvent(AccountEvent.OnEditSignatureThicknessClick((user))) },
        supportingContent = { Text(text = stringResource(R.string.signatuare_thickness_s)) },
        trailingContent = {
            if (accState.isEditSignatureThicknessLoading)
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .size(24.dp))
            else
                Text(
                    text = stringResource(id = user.signatureThickness.stringRes),
                    style = MaterialTheme.typography.bodyMedium
                )
        }
    )

    // This row follows the same pattern for user.signatureColor. A tap sends
    // OnEditSignatureColorClick with the user, and isEditSignatureColorLoading swaps the label for
    // a spinner.
    ListItem(
        leadingContent = {
            Icon(
                painter = painterResource(id = user.signatureColor.iconRes),
                contentDescription = stringResource(user.signatureColor.stringRes)
            )
        },
        headlineContent = { Text(text = stringResource(id = R.string.signature_color)) },
        modifier = Modifier
            .padding(bottom = 20.dp)
            .clickable { accViewModel.onEvent(AccountEvent.OnEditSignatureColorClick((user))) },
        supportingContent = { Text(text = stringResource(R.string.signatuare_color_s)) },
        trailingContent = {
            if (accState.isEditSignatureColorLoading)
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .size(24.dp))
            else
                Text(
                    text = stringResource(id = user.signatureColor.stringRes),
                    style = MaterialTheme.typography.bodyMedium
                )
        }
    )

    // Unlike the rows above, the icon here is a fixed edit drawable. The trailing text is
    // user.signatureCustomText shown as is, not a string resource.
    ListItem(
        leadingContent = {
            Icon(
                painter = painterResource(id = R.drawable.ic_edit),
                contentDescription = stringResource(R.string.custom)
            )
        },
        headlineContent = { Text(text = stringResource(id = R.string.signature_custom_text)) },
        modifier = Modifier
            .padding(bottom = 20.dp)
            .clickable { accViewModel.onEvent(AccountEvent.OnEditSignatureCustomTextClick((user))) },
        supportingContent = { Text(text = stringResource(R.string.signatuare_custom_text_s)) },
        trailingContent = {
            if (accState.isEditSignatureCustomTextLoading)
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .size(24.dp))
            else
                Text(
                    text = user.signatureCustomText,
                    style = MaterialTheme.typography.bodyMedium
                )
        }
    )

    // This row has no clickable modifier, so tapping the row itself does nothing. Only the switch
    // in its trailing slot reacts to input.
    ListItem(
        leadingContent = {
            Icon(
                painter = painterResource(id = R.drawable.ic_file_copy),
                contentDescription = stringResource(R.string.all_pages)
            )
        },
        headlineContent = { Text(text = stringResource(R.string.sign_all_pages)) },
        modifier = Modifier
            .padding(bottom = 20.dp),
        supportingContent = { Text(text = stringResource(R.string.sign_all_pages_s)) },
        trailingContent = {
            if (accState.isEditSignAllPagesLoading)
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .size(24.dp))
            else{
                // The switch's checked value is bound to user.signAllPages, so it only moves once
                // the caller supplies an updated user. onCheckedChange sends just the new boolean
                // through OnSignAllPagesChanged, without the user.
                Switch(
                    checked = user.signAllPages,
                    onCheckedChange = { accViewModel.onEvent(AccountEvent.OnSignAllPagesChanged(it)) }
                )
            }
        }
    )
}
