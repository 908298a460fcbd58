/*
 * Shows a paged list of PSC historic items and drives the creation of a new one. A PDF comes from
 * the picker or from a "uri" argument. The SDK launcher activity then starts with the sender's
 * name and email, and the PSCCreateItem it returns goes to the view model with the file. The list
 * comes from the view model's pscItemsState and feeds PSCListAdapter, whose load states drive the
 * refresh spinner, error toasts and empty view. selectedFileUri must be set before the SDK
 * launches and is read again when its result arrives; saving a status filter or creating an item
 * reloads the list.
 */
package com.symedor.signply.presentation.psc

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.paging.LoadState
import androidx.recyclerview.widget.DividerItemDecoration
import com.symedor.signply.R
import com.symedor.signply.api.psc.model.PSCHistoricItemResponse
import com.symedor.signply.databinding.FragmentPscItemsBinding
import com.symedor.signply.preference.MyPreferences
import com.symedor.signply.presentation.utility.FabExtendingOnScrollListener
import com.symedor.signply.presentation.utility.showToast
import com.symedor.signply.repository.user.AuthStateManager
import com.symedor.signplypscsdk.activity.SignplySDKPSCLauncher
import com.symedor.signplypscsdk.model.PSCCreateItem
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest

@AndroidEntryPoint(Fragment::class)
class PSCFragment : Hilt_PSCFragment(R.layout.fragment_psc_items) {

    private var _binding: FragmentPscItemsBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    private val viewModel: PSCViewModel by viewModels()

    @Inject
    lateinit var myPreferences: MyPreferences

    /**
     * Set by the picker result or the "uri" argument just before launching the SDK, then read in
     * the SDK result callback to pair the returned item with this file.
     */
    private var selectedFileUri: Uri? = null

    /**
     * Built with the fragment rather than the view, so the same adapter is reattached when the
     * view is recreated.
     */
    val mAdapter: PSCListAdapter = PSCListAdapter(this::onItemClicked)

    private fun onItemClicked(pscItem: PSCHistoricItemResponse) {
        val action =
            PSCFragmentDirections.actionRemoteFragmentToPSCFragmentDetail(pscItem)
        // The clicked item travels as the navigation argument of the detail screen.
        findNavController().navigate(action)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and the filter action never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_psc, menu)

        val filterMenuItem = menu.findItem(R.id.action_filter_psc)
        // The filter is shown only if the user is authorized at the moment the menu is built.
        filterMenuItem.isVisible = AuthStateManager.getInstance(requireContext()).current.isAuthorized

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_filter_psc -> {
                // Returning true marks the selection as handled.
                showPSCFilterDialog()
                true
            }
            else ->
                super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentPscItemsBinding.inflate(inflater, container, false)
        // A "uri" argument skips the picker and opens the SDK at once; the argument is then
        // removed so the SDK opens only once for it.
        arguments
            ?.getParcelable<Uri>("uri")
            ?.let { uri ->
                arguments?.remove("uri")
                selectedFileUri = uri // save file uri
                // Launching here works because both result launchers are registered in property
                // initializers, which run at construction, before onCreateView.
                instantiatePSCSDK()
            }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.apply {
            title = this.getString(R.string.remote_documents)
        }

        initView()
        subscribeObservers()

        // Runs on every view creation, including a return from the detail screen, so the list is
        // reloaded each time.
        viewModel.getHistoricPSCItems()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the fragment does not hold a destroyed view tree.
        _binding = null
    }

    private fun initView() {
        binding.pscItemsRecyclerView.addItemDecoration(
            DividerItemDecoration(
                requireContext(),
                DividerItemDecoration.VERTICAL
            )
        )
        binding.pscItemsRecyclerView.setHasFixedSize(true)
        binding.pscItemsRecyclerView.adapter = mAdapter
        // Scroll events of the list are passed to FabExtendingOnScrollListener together with the
        // create button.
        binding.pscItemsRecyclerView.addOnScrollListener(
            FabExtendingOnScrollListener(
                binding.createPSCButton
            )
        )

        binding.swipeRefreshLayout.setOnRefreshListener {
            // Re-runs the paging source's initial load; the spinner is then driven by the
            // load-state collector below, not by this listener.
            mAdapter.refresh()
        }

        // collectLatest drops the handling of an older state as soon as a newer one arrives.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            mAdapter.loadStateFlow.collectLatest { states ->
                val isLoading = (states.refresh is LoadState.Loading)
                binding.swipeRefreshLayout.isRefreshing = isLoading

                // Only one error is shown per emission, picked in this order: prepend, append,
                // refresh. If append and refresh both failed, only the append message is toasted.
                val error = when {
                    states.prepend is LoadState.Error -> states.prepend as LoadState.Error
                    states.append is LoadState.Error -> states.append as LoadState.Error
                    states.refresh is LoadState.Error -> states.refresh as LoadState.Error
                    else -> null
                }

                error?.let {
                    requireActivity().showToast(
                        it.error.message ?: getString(R.string.could_not_load_remote_data)
                    )

                    // The empty layout is updated only when an error occurs, so an empty but
                    // successful load leaves it in its previous state.
                    binding.emptyListLayoutPscItems.visibility =
                        if (mAdapter.itemCount == 0) View.VISIBLE else View.GONE
                }
            }
        }

        binding.createPSCButton.setOnClickListener {
            // Restricts the picker to PDF documents.
            getContent.launch("application/pdf")
        }
    }

    /**
     * Open SignplyPSCSDK
     */
    private fun instantiatePSCSDK() {
        val intent = Intent(requireContext(), SignplySDKPSCLauncher::class.java)
        intent.putExtra("senderName", myPreferences.getUserFullname())
        intent.putExtra("senderMail", myPreferences.getUserEmail())
        intent.data = selectedFileUri
        // Without this grant the SDK activity could not read the picked content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        // The outcome arrives in getCreateItemPSCBody.
        getCreateItemPSCBody.launch(intent)
    }

    /**
     * Here is process SignplySDKPSCLauncher result
     */
    private val getCreateItemPSCBody =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // A result without data or without the "pscCreateItem" extra, as when the user backs
            // out, is ignored; the result code is not checked.
            it?.data
                ?.extras
                ?.getParcelable<PSCCreateItem>("pscCreateItem")
                ?.also { pscCItem ->
                    // now we can has the createSetItemBody

                    selectedFileUri?.let { fileUri ->
                        try {
                            // upload file
                            viewModel.createPSCItem(pscCItem, fileUri)
                        } catch (e: Exception) {
                            // Only synchronous exceptions from createPSCItem land here, and they
                            // are just logged.
                            e.printStackTrace()
                        }
                    }
                }
        }

    /**
     * File Picker to creating process
     */
    private val getContent = registerForActivityResult(ActivityResultContracts.GetContent()) {
        // The URI is null when the picker is cancelled, and then nothing happens.
        it?.also { uri ->
            selectedFileUri = uri // save file uri
            instantiatePSCSDK()
        }
    }

    private fun subscribeObservers() {
        viewModel.pscItemsState.observe(viewLifecycleOwner) { state ->
            mAdapter.submitData(viewLifecycleOwner.lifecycle, state)
        }

        // when an item is created
        // fetch the state again!
        viewModel.createdDocumentSetName.observe(viewLifecycleOwner) {
            // Any emission, whatever its value, triggers a full reload.
            viewModel.getHistoricPSCItems()
        }
    }

    private fun showPSCFilterDialog() {
        // Labels and ids are paired by index, so both arrays must have the same length and order.
        val allStatus = resources.getStringArray(R.array.pref_status_psc_entries)
        val allStatusIds = resources.getStringArray(R.array.pref_status_psc_values)
        val checkedStatusIds = myPreferences.getPSCStatusFilter()
        // For ids [a, b, c] and a saved filter {b}, this gives [false, true, false]; a null saved
        // filter leaves every box unchecked.
        val selectedStatusIds = allStatusIds.map { statusId ->
            checkedStatusIds?.contains(statusId) ?: false
        }
            .toBooleanArray()

        val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        dialogBuilder.setTitle(getString(R.string.status_filter))
        // The listener can stay empty because the dialog writes each toggle straight into
        // selectedStatusIds, which the OK handler reads.
        dialogBuilder.setMultiChoiceItems(allStatus, selectedStatusIds) { _, _, _ ->

        }
        dialogBuilder.setCancelable(false)
        dialogBuilder.setPositiveButton(
            "OK"
        ) { _, _ ->
            val newStatusIds = mutableSetOf<String>()
            // Rebuilds the id set from the toggled flags, so checking nothing saves an empty set.
            for (i in selectedStatusIds.indices) {
                if (selectedStatusIds[i]) {
                    newStatusIds.add(allStatusIds[i])
                }
            }
            myPreferences.savePSCStatusFilter(newStatusIds.toSet())
            viewModel.getHistoricPSCItems()
        }
        // Cancel discards the toggles; only OK stores them and reloads the list.
        dialogBuilder.setNegativeButton(getString(R.string.cancel)) { _, _ -> }
        dialogBuilder.create()
        val dialog = dialogBuilder.create()
        dialog.show()
    }

}
