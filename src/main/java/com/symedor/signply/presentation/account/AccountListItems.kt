/*
 * Adds the account screen's content to a lazy list: header, company, automation, utilities and
 * security sections, each given the same user, view model and state.
 */
package com.symedor.signply.presentation.account

import androidx.compose.foundation.lazy.LazyListScope

import com.symedor.signply.domain.model.User
import com.symedor.signply.presentation.account.components.AccountScreenAutomate
import com.symedor.signply.presentation.account.components.AccountScreenCompany
import com.symedor.signply.presentation.account.components.AccountScreenHeader
import com.symedor.signply.presentation.account.components.AccountScreenSecurity
import com.symedor.signply.presentation.account.components.AccountScreenUtilities

/** Static list sections for [AccountScreen]. */
fun LazyListScope.AccountListItems(user: User, accViewModel: AccountViewModel, accState: AccountState) {
    // All five sections share this one item, so they are composed and scrolled as a single block
    // in the order written here rather than as separate lazy entries.
    item {
        AccountScreenHeader(user, accViewModel, accState)
        AccountScreenCompany(user, accViewModel, accState)
        AccountScreenAutomate(user, accViewModel, accState)
        AccountScreenUtilities(user, accViewModel, accState)
        AccountScreenSecurity(user, accViewModel, accState)
    }
}
