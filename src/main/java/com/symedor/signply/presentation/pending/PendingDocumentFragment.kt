/*
 * Shows the documents waiting to be signed, keeps that list in step with the view model, hands a
 * chosen document to the signing SDK activity and records what comes back. All of this is wired up
 * only when the preference says the device is associated with sign-from-app. The view model's
 * pendingDocuments LiveData drives the adapter and the empty placeholder. Its fetchDocumentFlow
 * drives the refresh spinner, snackbars and toasts. Taps and auto-open go through
 * signPendingDocument, and selectedPendingDocument carries the chosen item over to the
 * activity-result callback, which updates the view model and then calls
 * handlePendingDocumentsNotUploaded.
 */
package com.symedor.signply.presentation.pending

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.symedor.signply.R
import com.symedor.signply.model.PendingDocument
import com.symedor.signply.preference.MyPreferences
import com.symedor.signply.presentation.utility.showToast
import com.symedor.signplysdk.presentation.SignplySDKLauncher
import com.google.android.material.snackbar.Snackbar
import dagger.hilt.android.AndroidEntryPoint
import java.io.Serializable
import javax.inject.Inject
import kotlinx.coroutines.flow.collect

@AndroidEntryPoint(Fragment::class)
class PendingDocumentFragment : Hilt_PendingDocumentFragment(R.layout.fragment_pending_documents) {

    @Inject
    lateinit var myPreferences: MyPreferences
    /**
     * viewModels() scopes the view model to this fragment, so it survives view recreation while
     * the fragment lives.
     */
    private val viewModel: PendingDocumentViewModel by viewModels()
    /**
     * The adapter is built with the fragment, before any view exists, and each row tap forwards
     * its document to onItemClicked.
     */
    private val mAdapter = PendingDocumentListAdapter {
        onItemClicked(it)
    }

    /**
     * This is set just before the SDK is launched and read in the result callback. It is never
     * cleared, so any later result is matched to the last launched document.
     */
    private var selectedPendingDocument: PendingDocument? = null
    private lateinit var pendingDocumentsRecyclerView: RecyclerView
    private lateinit var swipeRefreshPendingLayout: SwipeRefreshLayout
    private lateinit var emptyListLayoutPendingDocuments: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is never invoked and the settings action does not
        // appear.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.title = activity?.getString(R.string.pending_documents)
        pendingDocumentsRecyclerView = view.findViewById(R.id.pendingDocumentsRecyclerView)
        swipeRefreshPendingLayout = view.findViewById(R.id.swipeRefreshPendingLayout)
        emptyListLayoutPendingDocuments = view.findViewById(R.id.empty_list_layout_pending_documents)
        // initView uses the three views found above, so the lookups must run first.
        initView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_settings_sfa, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_settings) {
            val action = PendingDocumentFragmentDirections.actionPendingFragmentToMainSettingsFragment()
            view?.findNavController()?.navigate(action)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // This refetches on every resume, including the return from the SDK activity, but only for
        // an associated device.
        if (myPreferences.isDeviceAssociatedWithSignFromApp) {
            viewModel.fetchDocuments()
        }
    }

    private fun initView() {
        // When the device is not associated, no observer, adapter, refresh listener or swipe
        // handler is set up, so the screen stays blank.
        if (myPreferences.isDeviceAssociatedWithSignFromApp) {
            viewModel.handlePendingDocumentsNotUploaded()
            subscribeObservers()

            pendingDocumentsRecyclerView.addItemDecoration(
                DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
            )
            pendingDocumentsRecyclerView.adapter = mAdapter
            // Pull to refresh runs handlePendingDocumentsNotUploaded before fetching, the same
            // order used in initView.
            swipeRefreshPendingLayout.setOnRefreshListener {
                viewModel.handlePendingDocumentsNotUploaded()
                viewModel.fetchDocuments()
            }

            // Drag is allowed up and down, and swipe down and left. onMove returns true without
            // moving anything in the adapter, so a drag is accepted but changes no data.
            val itemTouchHelper = ItemTouchHelper(object: ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP or ItemTouchHelper.DOWN,
                ItemTouchHelper.DOWN or ItemTouchHelper.LEFT
            ) {
                override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder
                ): Boolean {
                    return true
                }

                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    // The swiped row's position indexes the adapter's current list to pick the
                    // document. The view model marks it deleted with a fixed reason string, and
                    // the changed list arrives back through the pendingDocuments observer.
                    val position = viewHolder.adapterPosition
                    val itemToRemove = mAdapter.currentList[position]
                    viewModel.makeDeletedPendingDocument(itemToRemove, "Eliminado desde app")
                    view?.let {
                        Snackbar.make(it, getString(R.string.document_deleted_success), Snackbar.LENGTH_LONG).show()
                    }
                    viewModel.handlePendingDocumentsNotUploaded()
                }
            })

            itemTouchHelper.attachToRecyclerView(pendingDocumentsRecyclerView)
        }
    }

    private fun onItemClicked(pendingDocument: PendingDocument) {
        signPendingDocument(pendingDocument)
    }

    private fun signPendingDocument(pendingDocument: PendingDocument) {
        // The view model builds the SDK parameters, which go under the "signplySDKParams" extra.
        // The cast throws ClassCastException if they are not Serializable.
        val params = viewModel.getPendingDocumentParams(pendingDocument)
        val intent = Intent(
            requireContext(),
            SignplySDKLauncher::class.java
        )
        intent.putExtra("signplySDKParams", params as Serializable)
        // This is recorded before launching so the result callback knows which document the result
        // belongs to.
        selectedPendingDocument = pendingDocument
        getSignedPendingDocument.launch(intent)
    }

    private fun subscribeObservers() {
        // Each emission replaces the adapter list and toggles the empty placeholder. A non-empty
        // list also runs the auto-open check, so an item flagged autoOpen starts signing as soon
        // as it appears.
        viewModel.pendingDocuments.observe(viewLifecycleOwner) { items ->
            mAdapter.submitList(items)
            emptyListLayoutPendingDocuments.isVisible = items.isEmpty()
            if (items.isNotEmpty()) {
                launchSignPendingDocumentIfAutoOpen()
            }
        }

        // launchWhenStarted suspends the collector while the view is below STARTED, so fetch
        // events touch the UI only while it is visible.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.fetchDocumentFlow.collect {
                // Loading shows the spinner and hides the list, and Success and Failure both
                // restore it. Success adds a short snackbar, Failure shows the event's errorText
                // as a long toast, and any other event is ignored.
                when (it) {
                    is PendingDocumentViewModel.FetchDocumentEvent.Success -> {
                        setLoading(false)
                        view?.let { v ->
                            Snackbar.make(v, getString(R.string.sync_success), Snackbar.LENGTH_SHORT).show()
                        }
                    }
                    is PendingDocumentViewModel.FetchDocumentEvent.Failure -> {
                        setLoading(false)
                        activity?.let { a ->
                            a.showToast(it.errorText, Toast.LENGTH_LONG)
                        }
                    }
                    is PendingDocumentViewModel.FetchDocumentEvent.Loading -> {
                        setLoading(true)
                    }
                    else -> Unit
                }
            }
        }
    }

    private fun launchSignPendingDocumentIfAutoOpen() {
        // Only the first item flagged autoOpen is taken, and it is marked opened in the view model
        // before signing starts.
        val autoOpenItem = viewModel.pendingDocuments.value?.firstOrNull { it.autoOpen }
        if (autoOpenItem != null) {
            viewModel.makeOpenedPendingDocument(autoOpenItem)
            signPendingDocument(autoOpenItem)
        }
    }

    private fun setLoading(value: Boolean) {
        // For example, setLoading(true) shows the refresh spinner and hides the list, and
        // setLoading(false) does the reverse.
        swipeRefreshPendingLayout.isRefreshing = value
        pendingDocumentsRecyclerView.isVisible = !value
    }

    /**
     * Registration happens as a property initializer, during construction, which the Activity
     * Result API requires before the fragment reaches STARTED.
     */
    private val getSignedPendingDocument = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val fileUri = result.data?.data
        val pendingDocument = selectedPendingDocument

        // The branches are checked in order. A RESULT_OK (-1) result with no data URI, a cancel
        // (0) or any other code matches none of them and changes nothing.
        when {
            // This branch needs a returned file URI in the result intent's data, RESULT_OK and a
            // selected document. The URI is handed to makeSignedPendingDocument.
            fileUri != null && result.resultCode == Activity.RESULT_OK && pendingDocument != null -> {
                // Handle document successfully signed
                viewModel.makeSignedPendingDocument(pendingDocument, fileUri)
                viewModel.handlePendingDocumentsNotUploaded()
            }
            // A result code of 1 is treated as an error. The message of the SDK's
            // "signplySDKThrowable" extra is used if present, otherwise the generic
            // unexpected-error text.
            result.resultCode == 1 && pendingDocument != null -> {
                // Handle error
                val errorReason = (result.data?.extras?.getSerializable("signplySDKThrowable") as? Throwable)?.message
                    ?: getString(R.string.unexpected_error_occurred)
                // The reason fills the sign_error format string, whether it is the throwable's
                // message or the generic text.
                requireActivity().showToast(
                    String.format(
                        getString(R.string.sign_error),
                        errorReason
                    )
                )
                // The same reason string shown in the toast is stored with the document.
                viewModel.makeErroneousPendingDocument(pendingDocument, errorReason)
                viewModel.handlePendingDocumentsNotUploaded()
            }
            // A result code of -2 marks a rejection, but it is recorded only when the result
            // carries a "reject_reason" string. Without one, nothing changes.
            result.resultCode == -2 && pendingDocument != null -> {
                result.data?.getStringExtra("reject_reason")?.let {
                    viewModel.makeRejectedPendingDocument(
                        pendingDocument,
                        it
                    )
                    viewModel.handlePendingDocumentsNotUploaded()
                }
            }
        }
    }
}
