/*
 * Drives an OpenID login and logout through AppAuth and shows the signed-in user's name, email,
 * credits and credit packages. performLogin fetches the provider configuration, stores a fresh
 * AuthState and launches the authorization intent. Its result callback exchanges the code for
 * tokens and, once authorized, hands off to the ViewModel. Three LiveData observers toggle
 * progress bars, cache profile and credit values in MyPreferences and update the views.
 * authService and authStateManager are created in onViewCreated and must exist before any click
 * handler or result callback runs.
 */
package com.symedor.signply.presentation.account

import android.app.AlertDialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.symedor.signply.R
import com.symedor.signply.api.user.model.UserCreditPackageItemResponse
import com.symedor.signply.api.user.model.UserCreditsResponse
import com.symedor.signply.api.user.model.UserProfileResponse
import com.symedor.signply.databinding.FragmentAccountBinding
import com.symedor.signply.preference.MyPreferences
import com.symedor.signply.presentation.main.CurrentFragmentEnum
import com.symedor.signply.presentation.utility.hide
import com.symedor.signply.presentation.utility.show
import com.symedor.signply.presentation.utility.showToast
import com.symedor.signply.repository.user.AuthStateManager
import com.symedor.signply.state.DataState
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.EndSessionRequest
import net.openid.appauth.EndSessionResponse
import net.openid.appauth.ResponseTypeValues
import timber.log.Timber

/**
 * Hilt generates the Hilt_AccountFragment base class, which fills myPreferences before
 * onViewCreated uses it.
 */
@AndroidEntryPoint(Fragment::class)
class AccountFragment : Hilt_AccountFragment(){

    // Hilt Injections
    @Inject
    lateinit var myPreferences: MyPreferences

    // ViewModel
    private val viewModel: AccountViewModel by viewModels()

    /**
     * Sent as the client id in every AuthorizationRequest that performLogin builds.
     */
    private val AUTH_CLIENT_ID = "YOUR_CLIENT_ID"

    // Uri para la redireccion después del login
    private val REDIRECT_URI = Uri.parse("com.symedor.psc.oauth://")

    // Uri para la redireccion despúes del cierre de sesión
    private val REDIRECT_URI_ENDSESSION = Uri.parse("com.symedor.psc.oauth://logout")

    // Alcances para la solicitud de autenticación: data devuelta al hacer login, entre otras
    private val AUTH_SCOPES = "openid profile publicapi.psc offline_access email"

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws.
     */
    private var _binding: FragmentAccountBinding? = null
    private val binding get() = _binding!!

    /**
     * Set in onViewCreated and shared by the authorization intent, the token exchange and the
     * end-session intent.
     */
    private lateinit var authService: AuthorizationService

    /**
     * Holds the AuthState whose isAuthorized flag every guard in this class checks.
     */
    private lateinit var authStateManager: AuthStateManager

    /**
     * Registered as a field initializer because Activity Result launchers must be registered
     * before the fragment is started; handles the return from the end-session flow.
     */
    private val getEndSessionResponse =
        registerForActivityResult(
            StartActivityForResult()
        ) { result: ActivityResult? ->
            val intent = result!!.data
            // When the result carries no intent, nothing is cleared and the layout stays as it
            // was.
            intent?.let {
                val resp = EndSessionResponse.fromIntent(it)
                val ex = AuthorizationException.fromIntent(it)
                // The local state is reset to an empty AuthState whatever the provider answered,
                // so isAuthorized becomes false and the cached name and email are wiped.
                authStateManager.replace(AuthState())
                myPreferences.saveUserFullname(null)
                myPreferences.saveUserEmail(null)
                showUnauthorizedLayout()
            }

        }


    /**
    register to start auth intent
     */
    private val getAuthenticationResponse =
        registerForActivityResult(
            StartActivityForResult()
        ) { result: ActivityResult? ->

            val intent = result!!.data
            intent?.let {
                val resp = AuthorizationResponse.fromIntent(intent)
                val ex = AuthorizationException.fromIntent(intent)
                // Records the authorization response or error in the stored state before the token
                // exchange, so the state keeps the latest authorization result.
                authStateManager.updateAfterAuthorization(resp, ex)
                // Only a non-null authorization response has a code to exchange; otherwise the
                // failure is just logged.
                resp?.let {
                    // The callback runs after the token request completes; the state is updated
                    // first and then checked for isAuthorized.
                    authService.performTokenRequest(
                        resp.createTokenExchangeRequest()
                    ) { tokenResp, tokenEx ->
                        authStateManager.updateAfterTokenResponse(tokenResp, tokenEx)
                        if (authStateManager.current.isAuthorized) {

                            viewModel.handleUserLoggedIn()
                            // Credits can be fetched now because refreshUserCredits' isAuthorized
                            // guard passes.
                            refreshUserCredits()
                        } else {
                            requireActivity().showToast(
                                getString(R.string.server_connection_error)
                            )
                            Timber.e("Authorization failed ${ex?.message}")
                            ex?.printStackTrace()
                        }
                    }
                } ?: Timber.e("Authorization failed response null")
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        _binding = FragmentAccountBinding.inflate(inflater, container, false)
        val root: View = binding.root

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Created before the click listeners are wired, since every handler and launcher callback
        // dereferences these lateinit fields.
        authService = AuthorizationService(requireContext())
        authStateManager = AuthStateManager.getInstance(requireContext())

        binding.loginButton.setOnClickListener { performLogin() }
        binding.logoutButton.setOnClickListener { permormLogout() }
        binding.showCreditPackagesButton.setOnClickListener { performGetCreditPackages() }

        // Observers are attached first so the Loading and Success states triggered by
        // refreshUserCredits reach the UI.
        subscribeObservers()
        // Chooses the layout from the stored auth state, so a user still authorized from a
        // previous session sees the authorized layout straight away.
        updateViews()
        refreshUserCredits()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding releases the view hierarchy; the fragment instance can outlive its
        // view.
        _binding = null
    }

    /**
     * No credits request is made without an authorized state; the credits text then keeps its
     * previous content.
     */
    private fun refreshUserCredits(){
        if (authStateManager.current.isAuthorized) {
            viewModel.getUserCredits()
        }
    }

    private fun performGetCreditPackages(){
        if (authStateManager.current.isAuthorized) {
            viewModel.getUserCreditPackages()
        }
    }

    private fun updateViews(){
        if (authStateManager.current.isAuthorized) {
            showAuthorizedLayout()
        } else {
            showUnauthorizedLayout()
        }
    }

    /**
     * Both layouts are toggled together so exactly one is visible.
     */
    private fun showUnauthorizedLayout() {
        binding.unauthorizedLayout.show()
        binding.authorizedLayout.hide()
    }

    private fun showAuthorizedLayout(){
        binding.authorizedLayout.show()
        binding.unauthorizedLayout.hide()
        // Name and email come from the values the profile observer cached, and they are null after
        // a logout.
        binding.nameText.setText(myPreferences.getUserFullname())
        binding.emailText.setText(myPreferences.getUserEmail())
    }

    private fun subscribeObservers() {

        viewModel.userProfileState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is DataState.Success -> {
                    // Joins first and last name with a space, for example "A" and "B" give "A B".
                    val name =
                        "${(state.data as UserProfileResponse).firstName} ${(state.data as UserProfileResponse).lastName}"
                    myPreferences.saveUserEmail((state.data as UserProfileResponse).email)
                    myPreferences.saveUserFullname(name)
                    binding.nameText.setText(name)
                    binding.emailText.setText((state.data as UserProfileResponse).email)
                    binding.loginProgressBar.hide()
                    binding.loginButton.show()
                    // Re-runs the layout choice; showAuthorizedLayout reads back the name and
                    // email just saved.
                    updateViews()
                }

                is DataState.Error -> {
                    // On failure the login button returns so the user can try again, but the
                    // layout is not changed.
                    requireActivity().showToast(getString(R.string.cannot_recover_user_data))
                    binding.loginProgressBar.hide()
                    binding.loginButton.show()
                }

                is DataState.Loading -> {
                    binding.loginProgressBar.show()
                    binding.loginButton.hide()
                }
            }

        }

        viewModel.userCreditsState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is DataState.Success -> {
                    // Both counts are saved to preferences before the text is built.
                    val totalCredits = (state.data as UserCreditsResponse).totalCredits
                    val consumedCredits = (state.data as UserCreditsResponse).consumedCredits

                    myPreferences.saveConsumedCredits(consumedCredits)
                    myPreferences.saveTotalCredits(totalCredits)

                    // The consumed count fills the first placeholder and the total the second, so
                    // consumed 3 and total 10 are inserted in that order.
                    binding.creditsText.text =
                        String.format(
                            getString(R.string.signature_requests_sent),
                            consumedCredits,
                            totalCredits
                        )
                    binding.creditsProgressBar.hide()
                }

                is DataState.Error -> {
                    requireActivity().showToast(getString(R.string.get_user_credit_error))
                    binding.creditsProgressBar.hide()
                }

                is DataState.Loading -> {
                    // Only the progress bar changes here; the credits text keeps its previous
                    // content while loading.
                    binding.creditsProgressBar.show()
                }
            }
        }

        viewModel.userCreditPackagesState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is DataState.Success -> {
                    binding.creditPackagesProgressBar.hide()
                    binding.showCreditPackagesButton.show()
                    // The button is restored before the dialog opens, so it can be tapped again
                    // once the dialog closes.
                    showCreditPackagesDialog(state.data as List<UserCreditPackageItemResponse>)
                }

                is DataState.Error -> {
                    requireActivity().showToast(getString(R.string.get_packages_error))
                    binding.creditPackagesProgressBar.hide()
                    binding.showCreditPackagesButton.show()
                }

                is DataState.Loading -> {
                    binding.creditPackagesProgressBar.show()
                    binding.showCreditPackagesButton.hide()
                }
            }
        }
    }

    private fun showCreditPackagesDialog(creditPackages: List<UserCreditPackageItemResponse>) {
        val builder = AlertDialog.Builder(requireContext())
        val inflater = requireActivity().layoutInflater

        // Inflated with a null parent because the AlertDialog provides the container.
        val dialogView = inflater.inflate(R.layout.dialog_credit_packages, null)

        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.credit_packages_recycler_view)
        val adapter = CreditPackageListAdapter()
        // Adds a divider line between the stacked package rows.
        val itemDecoration = DividerItemDecoration(requireContext(), RecyclerView.VERTICAL)
        recyclerView.addItemDecoration(itemDecoration)
        recyclerView.adapter = adapter
        adapter.submitList(creditPackages)

        val dialog = builder.setView(dialogView)
            .setPositiveButton(
                getString(R.string.close),
                DialogInterface.OnClickListener { dialog, which -> })
            .setTitle(getString(R.string.my_credit_packages))
            .setIcon(R.mipmap.ic_launcher_round)
            .setCancelable(true)
            .create()
        dialog.show()

        // Applied after show(); copying the current attributes means only width and height change,
        // stretching the dialog to the screen width.
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window?.attributes)
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.window?.attributes = layoutParams

    }

    /**
     * An end-session request needs both the provider configuration and the id token. Without
     * either, the session is cleared locally only.
     */
    private fun permormLogout() {
        val config = authStateManager.current.authorizationServiceConfiguration
        val idToken = authStateManager.current.idToken
        if (config != null && idToken != null) {
            val endSessionRequest = EndSessionRequest.Builder(config, idToken, REDIRECT_URI_ENDSESSION).build()
            val endSessionIntent = authService.getEndSessionRequestIntent(endSessionRequest)
            // Local state is cleared later, in getEndSessionResponse, once the end-session flow
            // returns.
            getEndSessionResponse.launch(endSessionIntent)
        } else {
            authStateManager.replace(AuthState())
            myPreferences.saveUserFullname(null)
            myPreferences.saveUserEmail(null)
            showUnauthorizedLayout()
        }
        // Runs immediately on both paths, before any end-session result arrives.
        myPreferences.saveCurrentFragment(CurrentFragmentEnum.LOCAL)
    }

    private fun performLogin() {
        // Discovery is asynchronous; the callback receives either a configuration or an exception.
        AuthorizationServiceConfiguration.fetchFromIssuer(
            Uri.parse("https://auth.example/")
        ) { serviceConfig, ex ->
            if (ex != null || serviceConfig == null) {
                ex?.printStackTrace()
                Timber.e("Auth failed to fetch configuration")
                requireActivity().showToast(getString(R.string.server_connection_error))
                return@fetchFromIssuer
            }

            val authState = AuthState(serviceConfig)
            // Replacing the state with one built from the fetched configuration discards any
            // earlier tokens and gives updateAfterAuthorization a configuration to attach to.
            authStateManager.replace(authState)

            // Requests the authorization-code response type, so getAuthenticationResponse must
            // exchange the returned code for tokens.
            val request = AuthorizationRequest.Builder(
                serviceConfig,
                AUTH_CLIENT_ID,
                ResponseTypeValues.CODE,
                REDIRECT_URI
            )
                .setDisplay("popup")
                .setScope(AUTH_SCOPES)
                .build()
            val authIntent = authService.getAuthorizationRequestIntent(request)
            getAuthenticationResponse.launch(authIntent)

        }
    }
}
