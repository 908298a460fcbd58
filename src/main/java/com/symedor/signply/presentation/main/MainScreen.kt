/*
 * Shows the signed-in area as a Scaffold whose bottom bar and body are both driven by one selected
 * tab index held in MainViewModel state. Tapping a bar item sends MainEvent.OnIndexSelected with
 * that item's list position, and the body's when block swaps in the screen for the new index.
 * Several screens also jump tabs through the same event with fixed indices. DocumentViewModel and
 * DriveViewModel are passed to more than one screen, so those screens share state.
 */
package com.symedor.signply.presentation.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.hilt.navigation.compose.hiltViewModel
import com.symedor.signply.domain.model.User
import com.symedor.signply.drive.DriveViewModel
import com.symedor.signply.presentation.account.AccountScreen
import com.symedor.signply.presentation.article.ArticleViewModel
import com.symedor.signply.presentation.auth.AuthViewModel
import com.symedor.signply.presentation.documents.DocumentViewModel
import com.symedor.signply.presentation.documents.DocumentsScreen
import com.symedor.signply.presentation.general.GeneralScreen
import com.symedor.signply.presentation.home.HomeScreen
import com.symedor.signply.presentation.premium.PremiumScreen
import com.symedor.signply.presentation.premium.PremiumViewModel
import com.symedor.signply.presentation.util.Constants

/**
 * Each hiltViewModel default resolves against the current ViewModelStoreOwner, so switching tabs
 * reuses the same view model instances. AuthViewModel has no default and must come from the
 * caller.
 */
@Composable
fun MainScreen(
    user: User,
    authViewModel: AuthViewModel,
    mainViewModel: MainViewModel = hiltViewModel(),
    documentViewModel: DocumentViewModel = hiltViewModel(),
    driveViewModel: DriveViewModel = hiltViewModel(),
    articleViewModel: ArticleViewModel = hiltViewModel(),
    premiumViewModel: PremiumViewModel = hiltViewModel()
) {

    val state = mainViewModel.state.value
    // Used only to turn each item's resId into its label text.
    val context = LocalContext.current

    Scaffold(
        bottomBar = {
                NavigationBar {

                    // An item's position in NAVIGATION_ITEMS is both the index it sends and the
                    // one compared for selection, so reordering that list changes which branch
                    // below each item opens.
                    Constants.NAVIGATION_ITEMS.forEachIndexed{ index, navItem ->
                        NavigationBarItem(
                            selected = state.selectedNavIndex == index,
                            onClick = { mainViewModel.onEvent(MainEvent.OnIndexSelected(index)) },
                            icon = { Icon(navItem.icon, navItem.id) },
                            label = {
                                Text(
                                    text = context.getString(navItem.resId),
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis // Recorta con "..."
                                )
                            }
                        )
                    }

                }
        }
    ) {contentPadding ->

        Box(modifier = Modifier.padding(contentPadding).fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // There is no else branch, so an index outside 0..4 leaves the box empty.
            when(state.selectedNavIndex) {
                // Home's shortcuts go to tab 1 (documents) and tab 2 (premium) by raw index.
                0 -> HomeScreen(
                    user = user,
                    viewModel = documentViewModel,
                    driveViewModel = driveViewModel,
                    onNavigateToDocuments = { mainViewModel.onEvent(MainEvent.OnIndexSelected(1)) },
                    onNavigateToPremium = { mainViewModel.onEvent(MainEvent.OnIndexSelected(2)) }
                )
                // The create action lands on index 2, which is the PremiumScreen branch.
                1 -> DocumentsScreen(
                    documentViewModel = documentViewModel,
                    driveViewModel = driveViewModel,
                    onOpenCreate = { mainViewModel.onEvent(MainEvent.OnIndexSelected(2)) }
                )
                2 -> PremiumScreen(user, premiumViewModel)
                // Account reuses the same premium index, so all premium links stay in step only
                // while PremiumScreen remains at 2.
                3 -> AccountScreen(
                    user = user,
                    authViewModel = authViewModel,
                    onNavigateToPremium = { mainViewModel.onEvent(MainEvent.OnIndexSelected(2)) }
                )
                // Receives the same DocumentViewModel instance as Home and Documents.
                4 -> GeneralScreen(
                    user = user,
                    articleViewModel = articleViewModel,
                    documentViewModel = documentViewModel
                )
            }
        }
    }
}
