/*
 * Lists the app's locally stored documents and sends any of them, or a newly picked file, to the
 * Signply SDK signing activity, then handles its result. The view model supplies the document list
 * and a DataState stream for picked files; observers set up once in onCreate feed the adapter and
 * either start signing or open the billing dialog. Every route into signing passes through
 * signLocalDocument, which asks the view model whether signing is allowed before launching the
 * SDK. Long-pressing a row starts a contextual action mode for share, delete, rename and
 * request-signature, and finishing that mode always clears every item's selection flag.
 */
package com.symedor.signply.presentation.local

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.SearchView
import androidx.core.content.FileProvider
import androidx.core.net.toFile
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import com.symedor.signply.R
import com.symedor.signply.databinding.FragmentLocalDocumentsBinding
import com.symedor.signply.model.LocalDocument
import com.symedor.signply.preference.MyPreferences
import com.symedor.signply.presentation.billing.BillingFragment
import com.symedor.signply.presentation.utility.FabExtendingOnScrollListener
import com.symedor.signply.presentation.utility.hide
import com.symedor.signply.presentation.utility.hideKeyboard
import com.symedor.signply.presentation.utility.show
import com.symedor.signply.presentation.utility.showKeyboard
import com.symedor.signply.presentation.utility.showToast
import com.symedor.signply.repository.user.AuthStateManager
import com.symedor.signply.state.DataState
import com.symedor.signply.domain.util.Constants
import com.symedor.signply.util.CustomizationClient
import com.symedor.signply.util.FormatSingFileException
import com.symedor.signply.util.LimitSignaturesException
import com.symedor.signplysdk.data.SignplySDKRenderPDFException
import com.symedor.signplysdk.data.SignplySDKSignPDFException
import com.symedor.signplysdk.presentation.SignplySDKLauncher
import com.google.android.material.textfield.TextInputEditText
import dagger.hilt.android.AndroidEntryPoint
import java.io.EOFException
import java.io.File
import java.security.InvalidKeyException
import javax.inject.Inject
import obnorix.PDF.EElPDFParseError

@AndroidEntryPoint(Fragment::class)
class LocalDocumentFragment : Hilt_LocalDocumentFragment() {

    private var _binding: FragmentLocalDocumentsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException because of the non-null assertion.
     */
    private val binding get() = _binding!!

    private val viewModel by viewModels<LocalDocumentViewModel>()
    /**
     * Created with the fragment instead of the view, so the same adapter and its list survive view
     * recreation; both callbacks work on its currentList.
     */
    private val mAdapter = LocalDocumentListAdapter(::onItemClicked, ::onLongItemClicked)

    @Inject lateinit var myPreferences: MyPreferences

    private var actionMode: ActionMode? = null

    /**
     * Activity result launchers must be registered before the fragment is started, which is why
     * this and getSignedDocument are property initializers.
     */
    private val getContent =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            uri?.let {
                try {
                    // Reading one byte checks that the picked file is accessible
                    val inputStream = requireContext().contentResolver.openInputStream(uri)
                    inputStream?.read()

                    // Only reached when opening and reading the stream did not throw; a resolver
                    // exception or a null-safe skip on a null stream leads to different outcomes,
                    // since only the first goes to the catch below.
                    viewModel.handleDocumentUri(uri)
                } catch (exception: Exception) {
                    exception.printStackTrace()
                    viewModel.handleSignplySDKError(exception)
                    Toast.makeText(requireContext(), getString(R.string.invalid_file), Toast.LENGTH_SHORT).show()
                }
            }
        }

    private val getSignedDocument =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
            val uri = activityResult.data?.data
            // Both a returned URI and RESULT_OK are needed; a cancelled run returns
            // RESULT_CANCELED (0) and matches neither branch, so nothing happens.
            if (uri != null && activityResult.resultCode == Activity.RESULT_OK) {
                viewModel.getDocuments()
                viewModel.handleSignedDocument()

                try {
                    // toFile only accepts file-scheme URIs and throws otherwise, which lands in
                    // the catch and skips the follow-up signing.
                    val localDocument = LocalDocument.createLocalDocument(uri.toFile())
                    // The signed output is turned into a FileProvider URI and passed straight back
                    // to signLocalDocument, which launches the SDK again with that file.
                    signLocalDocument(getUriToShareFromDocument(localDocument))
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }

            } else if (activityResult.resultCode == 1) {
                // The SDK reports a failure with result code 1
                val throwable = activityResult.data?.extras?.getSerializable("signplySDKThrowable") as? Throwable

                // The URI can be null here; handleSIGNplySDKError then falls back to a toast
                // instead of the report dialog.
                handleSIGNplySDKError(throwable, uri)
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with attachToParent false because the fragment manager adds the returned root
        // to the container itself.
        _binding = FragmentLocalDocumentsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Called in onCreate, so the observers are registered once per fragment instance, not once
        // per view.
        subscribeObservers()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Updates Actionbar Title
        activity?.title = activity?.getString(R.string.local_documents)

        // Creates RecyclerView
        initView()

        val document = arguments?.getString("uri")
        // Both flags default to false when the key is missing or the fragment has no arguments at
        // all.
        val displayBillingDialog = arguments?.getBoolean("displayBillingDialog", false) ?: false
        val showSignException = arguments?.getBoolean("formatSignException", false) ?: false

        if (document != null) {
            // The argument is cleared before use so that onViewCreated, which runs again whenever
            // the view is recreated, does not relaunch signing for the same document.
            arguments?.putString("uri", null)

            val uri = Uri.parse(document)
            signLocalDocument(uri)
        } else if (displayBillingDialog) {
            // The URI takes precedence: when both a URI and the billing flag are present, only
            // signing starts.
            showBillingFragment(showSignException)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume so documents written while the SDK activity was in front, or
        // renamed elsewhere, appear in the list.
        viewModel.getDocuments()
    }

    override fun onPause() {
        super.onPause()

        // Finishing the mode triggers onDestroyActionMode, which clears all selections, so the
        // selection never survives the fragment leaving the foreground.
        actionMode?.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_settings, menu)

        (menu.findItem(R.id.action_search).actionView as SearchView).setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            // Returning false leaves submit handling to the SearchView; filtering already happens
            // on each text change below.
            override fun onQueryTextSubmit(query: String?): Boolean = false

            override fun onQueryTextChange(newText: String?): Boolean {
                // Each keystroke reloads the list with the current text as filter; a cleared field
                // passes an empty or null value.
                viewModel.getDocuments(newText)
                return true
            }

        })

        val menuSettings = menu.findItem(R.id.action_settings)
        val actionView = menuSettings.actionView
        val settingsBtn = actionView.findViewById<ImageButton>(R.id.layout_settings_image_button)
        val settingsBadgeBtn = actionView.findViewById<ImageView>(R.id.layout_settings_image_badge)
        // The badge is hidden when shouldDisplayPendingDocuments() returns true and shown
        // otherwise.
        settingsBadgeBtn.visibility = if (myPreferences.shouldDisplayPendingDocuments()) View.GONE else View.VISIBLE
        settingsBtn.setOnClickListener {
            view?.findNavController()?.navigate(LocalDocumentFragmentDirections.actionLocalFragmentToMainSettingsFragment())
        }

        // Uses the settings item's custom action view, so navigation is wired to the inner
        // ImageButton instead of onOptionsItemSelected.
        super.onCreateOptionsMenu(menu, inflater)
    }

    private fun initView() {
        // For better UI Performance
        binding.documentsRecyclerView.apply {
            addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
            adapter = mAdapter
            // The list size changes through submitList, not through item layout size, so fixed
            // size is allowed here.
            setHasFixedSize(true)
            addOnScrollListener(FabExtendingOnScrollListener(binding.fab))
        }

        binding.swipeRefreshLayout.setOnRefreshListener {
            // getLocalDocuments stops the spinner at once instead of waiting for the reload.
            getLocalDocuments()
        }

        // Add Listeners
        binding.fab.setOnClickListener {
            // In this mode a bundled asset is copied once into the app's external files directory
            // and signed directly, skipping the system picker.
            if (CustomizationClient.isFirebaseLab) {
                val testFile = File(requireContext().getExternalFilesDir(null), "File500KB.pdf")
                if (!testFile.exists()) {
                    val testFileInputStream = requireContext().assets.open("File500KB.pdf")
                    testFile.writeBytes(testFileInputStream.readBytes())
                }
                // The file must be exposed through the FileProvider so the SDK activity can be
                // granted read access to it.
                val testFileUri = FileProvider.getUriForFile(requireContext(), FILE_PROVIDER_AUTHORITY, testFile)

                signLocalDocument(testFileUri)

            } else {
                // The picker is restricted to the MIME types in Constants.SUPPORTED_MIME_TYPES;
                // its result arrives in getContent.
                getContent.launch(Constants.SUPPORTED_MIME_TYPES)
            }
        }
    }

    private fun showBillingFragment(formatSignException: Boolean) {
        // Cleared for the same reason as the URI argument: a recreated view must not show the
        // dialog a second time.
        arguments?.putBoolean("displayBillingDialog", false)

        val billingFragment = BillingFragment().also {
            it.arguments = bundleOf("formatSignException" to formatSignException)
        }
        billingFragment.show(requireActivity().supportFragmentManager, "billing_dialog")
    }

    private fun handleSIGNplySDKError(signplySDKThrowable: Throwable?, uri: Uri?) {
        // A parse error with a known URI lets the user send the file as a report; without a URI,
        // or for any other throwable, a toast is shown, and a null throwable becomes a plain
        // Exception so it maps to the unexpected-error message.
        when (signplySDKThrowable) {
            is EElPDFParseError -> uri?.let { showDialogSendFileReport(signplySDKThrowable, uri) } ?: showSDKError(signplySDKThrowable)
            else -> showSDKError(signplySDKThrowable ?: Exception())
        }
    }

    private fun showSDKError(signplySDKThrowable: Throwable) {
        // The message is inserted into the sign_error format; for example an OutOfMemoryError
        // yields sign_error filled with oom_error.
        val message = when (signplySDKThrowable) {
            is SignplySDKRenderPDFException -> getString(R.string.could_not_load_document)
            is SignplySDKSignPDFException -> getString(R.string.could_not_sign)
            is OutOfMemoryError -> getString(R.string.oom_error)
            is EOFException -> getString(R.string.eof_error)
            is InvalidKeyException -> getString(R.string.certificate_error)
            else -> getString(R.string.unexpected_error_occurred)
        }

        // The error is handed to the view model before the toast, whichever message was chosen.
        viewModel.handleSignplySDKError(signplySDKThrowable)
        showToast(requireActivity(), String.format(getString(R.string.sign_error), message), Toast.LENGTH_LONG)
    }

    private fun showDialogSendFileReport(signplySDKThrowable: Throwable, uri: Uri) {
        // The dialog is not cancelable, so one of its two buttons always reports the error to the
        // view model.
        val title = when (signplySDKThrowable) {
            is SignplySDKRenderPDFException -> getString(R.string.could_not_load_document)
            else -> getString(R.string.could_not_sign)
        }

        AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setIcon(R.drawable.ic_baseline_error_24)
            .setMessage(R.string.report_pdf)
            .setCancelable(false)
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                dialog.cancel()
                // Cancel reports the error without the file; Report below passes the URI as well.
                viewModel.handleSignplySDKError(signplySDKThrowable)
            }
            .setPositiveButton(getString(R.string.report)) { _, _ ->
                viewModel.handleSignplySDKError(signplySDKThrowable, uri)
            }
            .show()
    }

    private fun onLongItemClicked(item: LocalDocument) {
        // Selection state lives on the LocalDocument objects themselves, so flipping the flag and
        // notifying that position redraws the row.
        mAdapter.currentList.indexOf(item).let { lastSelectedItemPos ->
            mAdapter.currentList[lastSelectedItemPos].isSelected = !mAdapter.currentList[lastSelectedItemPos].isSelected
            mAdapter.notifyItemChanged(lastSelectedItemPos)
        }
        toggleActionBar()
    }

    private fun onItemClicked(item: LocalDocument) {
        // While any item is selected, a tap toggles selection instead of opening the document.
        if (mAdapter.currentList.any { it.isSelected }) {
            mAdapter.currentList.indexOf(item).let { lastSelectedItemPos ->
                if (lastSelectedItemPos != -1) {
                    // When the last selected item is deselected, toggleActionBar finishes the
                    // action mode.
                    mAdapter.currentList[lastSelectedItemPos].isSelected = !mAdapter.currentList[lastSelectedItemPos].isSelected
                    mAdapter.notifyItemChanged(lastSelectedItemPos)
                    toggleActionBar()
                }
            }
        } else {
            signLocalDocument(getUriToShareFromDocument(item))
        }
    }

    fun getUriToShareFromDocument(document: LocalDocument): Uri {
        // getUriForFile throws IllegalArgumentException when the path lies outside the provider's
        // configured roots; callers that share documents catch this.
        return FileProvider.getUriForFile(requireContext(), FILE_PROVIDER_AUTHORITY, File(document.path))
    }

    private fun signLocalDocument(uri: Uri) {
        // When the resolver cannot report a type, the document is treated as a PDF.
        val mimeType = requireContext().contentResolver.getType(uri) ?: MIME_TYPE_PDF

        // When signing is not allowed the billing dialog opens without the formatSignException
        // argument.
        if (viewModel.canSign(mimeType)) {
            val params = viewModel.getLocalSignParams(uri)

            val signplySDKIntent = Intent(requireContext(), SignplySDKLauncher::class.java).apply {
                // The read grant lets the SDK activity open the content URI passed in the params.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                putExtra("signplySDKParams", params)
            }
            getSignedDocument.launch(signplySDKIntent)
        } else {
            BillingFragment().show(requireActivity().supportFragmentManager, "billing_dialog")
        }
    }

    private fun getLocalDocuments() {
        actionMode?.finish()
        binding.swipeRefreshLayout.isRefreshing = false
        viewModel.getDocuments()
    }

    private fun subscribeObservers() {
        // The fragment itself is the LiveData owner, so updates keep arriving while the fragment
        // exists, independent of the view lifecycle.
        lifecycleScope.launchWhenCreated {
            viewModel.getDocumentsLiveData().observe(this@LocalDocumentFragment, Observer { localDocuments ->
                mAdapter.submitList(localDocuments)
                // An empty list shows the placeholder; otherwise the list is scrolled to the top
                // so the newest-first position is visible.
                if (localDocuments.isEmpty()) {
                    binding.emptyListLayoutDocuments.show()
                } else {
                    binding.emptyListLayoutDocuments.hide()
                    binding.documentsRecyclerView.smoothScrollToPosition(0)
                }
            })

            viewModel.getUri().observe(this@LocalDocumentFragment) { state ->
                when (state) {
                    is DataState.Loading -> {
                        // During loading both the list and the empty placeholder are hidden so
                        // only the progress layout is visible.
                        binding.loadingLayout.show()
                        binding.emptyListLayoutDocuments.hide()
                        binding.documentsRecyclerView.hide()
                    }

                    is DataState.Error -> {
                        binding.loadingLayout.hide()
                        binding.documentsRecyclerView.show()
                        // The signature limit opens billing with false and the file-format error
                        // with true; every other exception is reported and shown as an invalid
                        // file.
                        when (state.exception) {
                            is LimitSignaturesException -> showBillingFragment(false)
                            is FormatSingFileException -> showBillingFragment(true)
                            else -> {
                                state.exception.printStackTrace()
                                viewModel.handleSignplySDKError(state.exception)
                                Toast.makeText(requireContext(), getString(R.string.invalid_file), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                    is DataState.Success -> {
                        binding.loadingLayout.hide()
                        binding.documentsRecyclerView.show()
                        // A successful result carries the URI to sign, so picked files end up in
                        // signLocalDocument just like tapped rows.
                        signLocalDocument(state.data)
                    }
                }
            }
        }
    }

    private fun shareSelectedDocuments() {
        try {
            // URIs are collected before the action mode is finished, because finishing it clears
            // every isSelected flag.
            val selectedDocuments = mAdapter.currentList.filter {
                it.isSelected
            }
            // Wrapped in ArrayList because putParcelableArrayListExtra requires that type.
            val uris = ArrayList(selectedDocuments.map {
                getUriToShareFromDocument(it)
            })

            actionMode?.finish()

            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND_MULTIPLE
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            // All shared files are declared as PDF regardless of their actual type.
            shareIntent.type = MIME_TYPE_PDF
            viewModel.handleShareDocument()

            // Errors from building URIs or from a missing target activity are caught and shown as
            // one share-error toast.
            startActivity(shareIntent)
        } catch (exception: Exception) {
            exception.printStackTrace()
            showToast(requireActivity(), getString(R.string.share_document_error))
        }
    }

    private fun showDialogRenameDocument(localDocument: LocalDocument) {
        val builder = AlertDialog.Builder(requireContext())
        val inflater = layoutInflater
        // Inflated without a parent because the dialog supplies its own container through setView.
        val dialogRenameLayout = inflater.inflate(R.layout.alert_dialog_rename_text_input_layout, null)
        val fileNameTIL = dialogRenameLayout.findViewById<TextInputEditText>(R.id.name_til)
        fileNameTIL.setText(localDocument.name)
        // Selecting the whole name lets typing replace it directly.
        fileNameTIL.selectAll()
        fileNameTIL.requestFocus()
        showKeyboard(fileNameTIL)

        builder.setView(dialogRenameLayout)
            .setTitle(getString(R.string.rename_document_title))
            .setIcon(R.drawable.ic_baseline_edit_24)
            .setMessage(String.format(getString(R.string.rename_document_message), localDocument.name))
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                hideKeyboard(fileNameTIL)
                dialog.cancel()
            }
            .setPositiveButton(getString(R.string.rename)) { _, _ ->
                actionMode?.finish()

                // The action mode is already finished at this point, so a blank name ends the
                // selection without renaming.
                val newName = fileNameTIL.text.toString()
                if (newName.isBlank()) {
                    showToast(requireActivity(), getString(R.string.rename_document_error))
                } else {
                    hideKeyboard(fileNameTIL)
                    // The document passed in was captured when the dialog opened, so clearing
                    // selections does not affect which file is renamed.
                    viewModel.renameDocument(localDocument, newName)
                }

            }
            .show()
    }

    private fun showDialogRemoveSelectedDocuments() {
        // Captured when the dialog opens; the later finish clears the flags but this list keeps
        // the chosen documents.
        val selectedDocuments = mAdapter.currentList.filter {
            it.isSelected
        }

        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.delete_document_title))
            .setIcon(R.drawable.ic_baseline_delete_24)
            .setMessage(getString(R.string.delete_document_message))
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                dialog.cancel()
            }
            .setPositiveButton(getString(R.string.delete)) { _, _ ->
                actionMode?.finish()
                viewModel.removeDocuments(selectedDocuments)
            }
            .show()
    }

    private fun toggleActionBar() {
        if (actionMode == null) {
            // Starting the mode calls onCreateActionMode and onPrepareActionMode; the mode is
            // stored so later toggles only refresh it.
            actionMode = (requireActivity() as AppCompatActivity).startSupportActionMode(actionModeCallback)
        }
        toggleSelection()
    }

    private fun toggleSelection() {
        // Zero selections end the mode; any other count re-runs onPrepareActionMode to update the
        // title and item visibility.
        if (mAdapter.currentList.count { it.isSelected } == 0) {
            actionMode?.finish()
        } else {
            actionMode?.invalidate()
        }
    }

    private val actionModeCallback = object : ActionMode.Callback {

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            val inflater = mode.menuInflater
            inflater.inflate(R.menu.menu_context, menu)
            return true
        }

        // Called each time the action mode is shown.
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            val selectedItems = mAdapter.currentList.filter { it.isSelected }

            // The title shows the selection count, for example "3" with three rows selected.
            mode.title = selectedItems.size.toString()
            menu.findItem(R.id.action_require_sign).isVisible =
                AuthStateManager.getInstance(requireContext()).current.isAuthorized && selectedItems.size == 1
            // Rename is offered only for a single selection, which is why the handler below takes
            // the first selected item.
            menu.findItem(R.id.action_rename).isVisible = selectedItems.size == 1
            return true
        }

        // Called when the user selects a contextual menu item.
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.action_share -> {
                    shareSelectedDocuments()
                }

                R.id.action_delete -> {
                    showDialogRemoveSelectedDocuments()
                }

                R.id.action_rename -> {
                    val selectedDocument = mAdapter.currentList.find {
                        it.isSelected
                    }

                    selectedDocument?.let { showDialogRenameDocument(it) }
                }

                R.id.action_require_sign -> {
                    val selectedItems = mAdapter.currentList.filter { it.isSelected }

                    if (selectedItems.size == 1) {
                        val args = Bundle().apply {
                            // The single selected document is passed to RemoteFragment as a
                            // FileProvider URI under the "uri" key.
                            putParcelable("uri", getUriToShareFromDocument(selectedItems[0]))
                        }
                        findNavController().navigate(R.id.RemoteFragment, args)
                    }
                }
                else -> return false
            }
            return true
        }

        // Called when the user exits the action mode.
        override fun onDestroyActionMode(mode: ActionMode) {
            mAdapter.currentList.forEach { it.isSelected = false }
            // Any row may have changed, so the whole list is redrawn.
            mAdapter.notifyDataSetChanged()
            // Resetting the field lets the next long press start a new action mode.
            actionMode = null
        }
    }

    companion object {
        /**
         * Must equal the authority declared for the FileProvider in the manifest, otherwise
         * getUriForFile fails.
         */
        const val FILE_PROVIDER_AUTHORITY = "com.symedor.signply.fileprovider"
        const val MIME_TYPE_PDF = "application/pdf"
    }
}
