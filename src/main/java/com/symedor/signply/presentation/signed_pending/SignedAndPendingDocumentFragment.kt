/*
 * Shows local documents in two tabs, pending in tab 0 and signed in tab 1, and sends a tapped
 * document to SignplySDKLauncher for signing. Each list load first passes a storage access check
 * that depends on the platform level: below M it loads directly, from M to below R it needs
 * runtime write permission, and from R on it needs all-files access granted in Settings. The
 * signing result returns through getSignedDocument. On success in tab 0, the signed file is copied
 * into a folder under external storage taken from myPreferences, the temporary output and the
 * tapped original are deleted, and tab 1 is selected. Lists arrive through view model LiveData,
 * which drives the adapter and the empty-state layout.
 */
package com.symedor.signply.presentation.signed_pending

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.net.toFile
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import com.symedor.signply.R
import com.symedor.signply.databinding.FragmentSignedAndPendingDocumentsBinding
import com.symedor.signply.model.LocalDocument
import com.symedor.signply.preference.MyPreferences
import com.symedor.signply.presentation.local.LocalDocumentListAdapter
import com.symedor.signply.presentation.local.LocalDocumentViewModel
import com.symedor.signply.presentation.utility.ensuranceDeletion
import com.symedor.signply.presentation.utility.hide
import com.symedor.signply.presentation.utility.show
import com.symedor.signplysdk.presentation.SignplySDKLauncher
import com.google.android.material.tabs.TabLayout
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject

@AndroidEntryPoint(Fragment::class)
class SignedAndPendingDocumentFragment : Hilt_SignedAndPendingDocumentFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment does not keep a destroyed
     * view hierarchy.
     */
    private var _binding: FragmentSignedAndPendingDocumentsBinding? = null
    /**
     * Throws if read outside that window, for example from a callback that arrives after the view
     * is gone.
     */
    private val binding get() = _binding!!

    private val viewModel: LocalDocumentViewModel by viewModels()
    private val mAdapter = LocalDocumentListAdapter(this::onItemClicked, this::onLongItemClicked)
    /**
     * Becomes true once the all-files-access screen has been launched, so later tab changes or
     * refreshes in this fragment instance do not launch it again.
     */
    private var arePermissionsHandled = false

    @Inject
    lateinit var myPreferences: MyPreferences

    /**
     * Path of the document last tapped for signing. Once its signed copy is saved, the result
     * handler deletes it. It is not reset afterwards.
     */
    private var lastPathSelected: String? = null

    /**
     * This is a property initializer, so it registers before the fragment is created, as the
     * Activity Result API requires.
     */
    private val getSignedDocument =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val uri = it?.data?.data
            // A result is used only when it is OK and carries a Uri. uri.toFile below requires a
            // file scheme Uri.
            if (uri != null && it.resultCode == Activity.RESULT_OK) {
                // Only tab 0 stores the result. If another tab is selected, a successful result is
                // ignored.
                when (binding.tabLayout.selectedTabPosition) {
                    0 -> {
                        // With no custom folder configured, nothing is saved or deleted.
                        myPreferences.customSignedDocumentsRelativeFolderPath?.let { path ->
                            lastPathSelected?.apply {
                                File(this).delete()
                            }
                            val file = uri.toFile()
                            // The preference path is relative to the external storage root, so
                            // "Signed" resolves to <root>/Signed.
                            val newPath = File(Environment.getExternalStorageDirectory(), path)
                            if (!newPath.exists()) {
                                // The return value of mkdir is not checked. copyTo below creates
                                // any missing parent directories of the target itself.
                                newPath.mkdir()
                            }
                            // A file with the same name already in the folder is replaced.
                            file.copyTo(File(newPath, file.name), overwrite = true)

                            // Removes the temporary signed output once the copy exists.
                            file.ensuranceDeletion(requireContext())

                            // Selecting tab 1 fires onTabSelected, which runs handleGetDocuments
                            // again for the signed list.
                            binding.tabLayout.getTabAt(1)?.select()
                            viewModel.getDocuments()
                            viewModel.handleSignedDocument()
                        }
                    }
                }
            } else if (it.resultCode == 1) {
                val e = it?.data?.extras?.getSerializable(
                    "signplySDKThrowable"
                ) as? Throwable
                // Falls back to a plain Exception when the extras are missing or hold no
                // Throwable, so the view model always receives an error.
                viewModel.handleSignplySDKError(e ?: Exception())
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Passes false so the view is not attached here. The fragment manager adds the root to the
        // container itself.
        _binding = FragmentSignedAndPendingDocumentsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.title = activity?.getString(R.string.local_documents)
        // The tab listener, adapter and refresh listener are installed before the first load is
        // triggered.
        initView()
        subscribeObservers()
        //## getPermissions
        handleGetDocuments()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_settings, menu)
        // The shared settings menu is reused here with its search item hidden.
        menu.findItem(R.id.action_search).isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_settings -> {
                view?.findNavController()?.navigate(SignedAndPendingDocumentFragmentDirections.actionSignedAndPendingFragmentToMainSettingsFragment())
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun initView() {
        with(binding) {
            // Every tab change reloads the list through the storage access check.
            tabLayout.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    handleGetDocuments()
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

            })
            documentsRecyclerViewSP.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
            documentsRecyclerViewSP.adapter = mAdapter
            documentsRecyclerViewSP.setHasFixedSize(true)
            // Pull-to-refresh also goes through the access check. The spinner is stopped only when
            // getDocuments is actually reached.
            swipeRefreshLayoutSP.setOnRefreshListener {
                handleGetDocuments()
            }
        }
    }

    private fun signLocalDocument(uri: Uri) {
        // Parameters are built from the FileProvider content Uri and handed to the launcher under
        // "signplySDKParams".
        val params = viewModel.getLocalSignParams(uri)
        val intent = Intent(requireContext(), SignplySDKLauncher::class.java)
        intent.putExtra("signplySDKParams", params)
        getSignedDocument.launch(intent)
    }

    private fun getDocuments() {
        // Stops the refresh spinner right away, before any data has arrived.
        binding.swipeRefreshLayoutSP.isRefreshing = false
        // Tab 0 loads pending documents and tab 1 loads signed ones. Any other position loads
        // nothing.
        when (binding.tabLayout.selectedTabPosition) {
            0 -> viewModel.getPendingDocuments()
            1 -> viewModel.getDocuments()
        }
    }

    private fun onItemClicked(localDocument: LocalDocument) {
        // Kept so that the result handler can delete this original after its signed copy is
        // stored.
        lastPathSelected = localDocument.path
        localDocument.path.apply {
            val file = File(this)
            // Wraps the file in a content Uri for the signing activity. getUriForFile throws if
            // the path lies outside the locations configured for this authority.
            val uri = FileProvider.getUriForFile(
                requireContext(),
                "com.symedor.signply.fileprovider",
                file
            )
            signLocalDocument(uri)
        }
    }

    private fun onLongItemClicked(localDocument: LocalDocument) {
    }

    private fun subscribeObservers() {
        with(viewModel) {
            // Observing with viewLifecycleOwner stops updates at onDestroyView, when the binding
            // becomes null.
            getDocumentsLiveData().observe(viewLifecycleOwner) { list ->
                mAdapter.submitList(list)
                if(list.isEmpty()) {
                    binding.emptyListLayoutDocuments.show()
                } else {
                    binding.emptyListLayoutDocuments.hide()
                    // Scrolls back to the top whenever a non-empty list arrives.
                    binding.documentsRecyclerViewSP.smoothScrollToPosition(0)
                }
            }
        }
    }

    /**
     * The two outer conditions complement each other, so exactly one branch runs on every platform
     * level.
     */
    private fun handleGetDocuments() {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    if (hasWritePermissions()) {
                        getDocuments()
                    } else {
                        // The answer comes back in onRequestPermissionsResult with REQUEST_CODE.
                        requestPermissions(
                            arrayOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE),
                            REQUEST_CODE
                        )
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (hasManageStoragePermission()) {
                        getDocuments()
                    } else {
                        // Opens the all-files-access screen for this package.
                        val intent = Intent(
                            Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                            Uri.parse("package:com.symedor.signply")
                        )
                        // Start the Settings activity and send user to the Settings screen MANAGE_ALL_FILES_PERMISSION.
                        if (!arePermissionsHandled) {
                            // On return, the list loads only if access was granted. Otherwise
                            // nothing loads, and the screen is not offered again in this instance.
                            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                                if (Environment.isExternalStorageManager()) {
                                    getDocuments()
                                }
                            }.apply {
                                arePermissionsHandled = true
                                launch(intent)
                            }
                        }
                    }
                }
            }
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> {
                getDocuments()
            }
        }
    }

    /**
     * Shows a dialog whose OK button opens this app's details page in Settings, so permission can
     * be granted by hand. Cancel shows the same message as a toast instead.
     */
    private fun openSettingsForPermissions() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage(getString(R.string.request_permission))
        builder.setPositiveButton(android.R.string.ok) { _: DialogInterface, _: Int ->
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts(
                "package", requireContext().packageName, null
            )
            intent.data = uri
            startActivity(intent)
        }
        builder.setNegativeButton(android.R.string.cancel) { _: DialogInterface, _: Int ->
            Toast.makeText(
                requireContext(),
                getString(R.string.request_permission),
                Toast.LENGTH_LONG
            ).show()
        }
        builder.show()
    }

    /**
     * From R on this checks all-files access, and below R it checks write permission.
     */
    private fun hasRightPermissions(): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            hasManageStoragePermission()
        } else {
            hasWritePermissions()
        }

    /**
     * isExternalStorageManager exists only from API 30, so callers check the platform level first.
     */
    private fun hasManageStoragePermission(): Boolean = Environment.isExternalStorageManager()

    /**
     * Only write permission is checked, even though read permission is requested alongside it.
     */
    private fun hasWritePermissions(): Boolean = ContextCompat.checkSelfPermission(
        requireContext(),
        WRITE_EXTERNAL_STORAGE
    ) == PackageManager.PERMISSION_GRANTED

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_CODE -> {
                // Index 0 is WRITE_EXTERNAL_STORAGE, the first permission in the requested array,
                // so the list loads when write access is granted.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getDocuments()
                }
            }
            else -> {
                // For other request codes, a denial with no rationale to show (the user chose not
                // to be asked again) leads to the Settings dialog.
                if (grantResults[0] == PackageManager.PERMISSION_DENIED &&
                    !shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE)
                )
                    openSettingsForPermissions()
            }
        }
    }
}

/**
 * Top-level request code that ties the storage permission request to its answer in
 * onRequestPermissionsResult.
 */
const val REQUEST_CODE = 200
