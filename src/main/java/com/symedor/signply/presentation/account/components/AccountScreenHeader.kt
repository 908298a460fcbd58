/*
 * Renders the top of the account screen: a circular avatar with the user's initials, the full name
 * with an edit control, the email and, on the free plan, a signature quota bar. Each tappable
 * element (avatar, name row and edit icon) sends the same OnEditUsernameClick event carrying the
 * user to the AccountViewModel. Results come back only through accState. While
 * isEditUsernameLoading is true, the edit icon becomes a spinner, but the avatar and name row
 * still accept taps.
 */
package com.symedor.signply.presentation.account.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.symedor.signply.R
import com.symedor.signply.domain.model.User
import com.symedor.signply.presentation.account.AccountEvent
import com.symedor.signply.presentation.account.AccountState
import com.symedor.signply.presentation.account.AccountViewModel

@Composable
fun AccountScreenHeader(
    user: User,
    accViewModel: AccountViewModel,
    accState: AccountState
) {
    // The color is read here because drawBehind runs in a draw scope, where the composable
    // MaterialTheme lookup cannot be made.
    val primaryContainer = MaterialTheme.colorScheme.primaryContainer
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Modifier order matters: clip comes before clickable so the ripple stays circular, and
        // padding comes before drawBehind so the background covers the padded area.
        Text(
            text = user.initials,
            modifier = Modifier
                .clip(shape = CircleShape)
                .clickable { accViewModel.onEvent(AccountEvent.OnEditUsernameClick(user = user)) }
                .padding(16.dp)
                .drawBehind {
                    // The radius equals the larger side of the padded box, so the circle overflows
                    // it. What shows is the clip's shape; for example, a 60×56dp box gets a
                    // 60dp-radius circle, cut to the clip.
                    drawCircle(primaryContainer, radius = this.size.maxDimension)
                },
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            style = MaterialTheme.typography.titleLarge
        )

        // Padding sits before clickable, so the 12dp top and 16dp side margins are not part of the
        // touch area.
        Row(
            modifier = Modifier
                .padding(top = 12.dp)
                .padding(horizontal = 16.dp)
                .clickable { accViewModel.onEvent(AccountEvent.OnEditUsernameClick(user = user)) },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {

            Text(
                text = "${user.username} ${user.surname}",
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleLarge
            )

            if (accState.isEditUsernameLoading)
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .size(24.dp)
                )
            else
                IconButton(
                    onClick = { accViewModel.onEvent(AccountEvent.OnEditUsernameClick(user = user)) }) {
                    Icon(
                        painter = painterResource(id = R.drawable.edit_24px),
                        contentDescription = stringResource(id = R.string.edit_name_icon_description)
                    )
                }
        }

        // Long emails are kept to one line and cut with an ellipsis instead of wrapping.
        Text(
            text = user.email,
            modifier = Modifier.padding(horizontal = 20.dp),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        // The plan is compared to the exact string "free"; any other value hides the quota block.
        if (user.plan == "free") {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .padding(top = 20.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.available_signatures, user.availableSignatures)
                )
                // The count is divided by 100, so 25 available signatures draws a bar at 0.25.
                RoundedProgressIndicator((user.availableSignatures / 100f))
            }
        }
    }
}
