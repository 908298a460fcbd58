/*
 * Takes a document URI from the intent that launched this activity and hands it to
 * LocalDocumentViewModel, first asking for storage read permission on API 23 to 29. The view
 * model's getUri LiveData then drives the screen. Loading shows a spinner. Success opens
 * MainActivity with the URI, and Error goes either to MainActivity's billing dialog or to a local
 * error dialog. Errors thrown at once by handleDocumentUri are caught here, reported to the view
 * model and shown in the same dialog. Every path that ends the flow calls finish().
 */
package com.symedor.signply.presentation.external.content

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.symedor.signply.R
import com.symedor.signply.databinding.ActivityExternalWebBinding
import com.symedor.signply.presentation.local.LocalDocumentViewModel
import com.symedor.signply.presentation.main.MainActivity
import com.symedor.signply.presentation.utility.hide
import com.symedor.signply.presentation.utility.show
import com.symedor.signply.state.DataState
import com.symedor.signply.util.FormatSingFileException
import com.symedor.signply.util.LimitSignaturesException
import com.symedor.signply.util.hasReadPermission
import dagger.hilt.android.AndroidEntryPoint
import java.io.EOFException
import java.io.IOException

/**
 * Receives documents opened or shared from other apps and forwards them to MainActivity.
 */
@AndroidEntryPoint(androidx.appcompat.app.AppCompatActivity::class)
class ExternalContentActivity : Hilt_ExternalContentActivity() {

    /**
     * Set in onCreate before subscribeObservers runs, and used by the observers and dialogs
     * afterwards.
     */
    private lateinit var binding: ActivityExternalWebBinding

    private val viewModel: LocalDocumentViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and inflation so that the layout is inflated with
        // it.
        setTheme(R.style.Theme_SIGNply)
        super.onCreate(savedInstanceState)
        binding = ActivityExternalWebBinding.inflate(layoutInflater)
        setContentView(binding.root)
        subscribeObservers()
    }

    private fun subscribeObservers() {
        // The observer is added once per onCreate with the activity as lifecycle owner, so results
        // are delivered only while the activity is active.
        lifecycleScope.launchWhenCreated {
            viewModel.getUri().observe(this@ExternalContentActivity) {
                when (it) {
                    is DataState.Success -> {
                        hide(binding.loadingLayout)
                        val intent = Intent(this@ExternalContentActivity, MainActivity::class.java)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        // Success data is cast to Uri and passed as a string under the "uri" key,
                        // with a read grant flag added for the receiving activity.
                        intent.putExtra("uri", (it.data as Uri).toString())
                        startActivity(intent)
                        overridePendingTransition(R.anim.left_in, R.anim.left_out)
                        finish()
                    }
                    is DataState.Error -> {
                        hide(binding.loadingLayout)
                        // Both billing-related exceptions take the same route;
                        // displayBillingDialog tells them apart with a boolean extra.
                        if (it.exception is LimitSignaturesException) {
                            displayBillingDialog(it.exception)
                        } else if (it.exception is FormatSingFileException) {
                            displayBillingDialog(it.exception)
                        } else {
                            displayErrorDialog(it.exception.message ?: getString(R.string.unexpected_error_occurred))
                        }
                    }
                    is DataState.Loading -> {
                        binding.loadingText.text = getString(R.string.loading)
                        show(binding.loadingLayout)
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including the return from the app settings screen, so permission is
        // checked again and the document is handled again each time.
        handleExternalLaunch()
    }

    private fun displayBillingDialog(exception: Exception) {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("displayBillingDialog", true)
        // For example, a FormatSingFileException sends true and a LimitSignaturesException sends
        // false.
        intent.putExtra("formatSignException", exception is FormatSingFileException)
        startActivity(intent)
        overridePendingTransition(R.anim.left_in, R.anim.left_out)
        finish()
    }

    private fun handleExternalLaunch() {
        // The runtime request is made only on API 23 to 29. For example, API 29 checks permission
        // first, while API 30 goes straight to handleDocument.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (hasReadPermission(this)) {
                handleDocument()
            } else {
                // The answer arrives in onRequestPermissionsResult under this request code.
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_STORAGE_CODE_PERMISSION)
            }
        } else {
            handleDocument()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_STORAGE_CODE_PERMISSION -> {
                // Checks the permission again instead of reading grantResults.
                if (hasReadPermission(this)) {
                    handleDocument()
                } else {
                    openSettingsForPermissions()
                }
            }
        }
    }

    private fun openSettingsForPermissions() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.apply {
            setMessage(getString(R.string.request_permission))
            // OK opens this app's details page in system settings. The activity stays open, and
            // onStart retries when the user comes back.
            setPositiveButton(android.R.string.ok) { _, _ ->
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                startActivity(intent)
            }
            // Cancel ends the flow with a toast and closes the activity.
            setNegativeButton(android.R.string.cancel) { _, _ ->
                Toast.makeText(this@ExternalContentActivity, getString(R.string.request_permission), Toast.LENGTH_LONG).show()
                finish()
            }
            show()
        }
    }

    private fun handleDocument() {
        // Intents with any other action start no load and show no dialog.
        if (intent.action == Intent.ACTION_VIEW) {
            val uri = intent.data
            handleUri(uri)
        } else if (intent.action == Intent.ACTION_SEND) {
            // If the extra is missing or is not a Uri, this passes null, which leads to the error
            // branch in handleUri.
            handleUri(intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri)
        } else if (intent.action == Intent.ACTION_SEND_MULTIPLE) {
            val uri = intent.getParcelableArrayListExtra<Parcelable>(Intent.EXTRA_STREAM)
            // Only the first shared stream is used. A null or empty list does nothing.
            if (uri?.isNotEmpty() == true) {
                handleUri(uri[0] as? Uri)
            }
        }
    }

    private fun handleUri(uri: Uri?) {
        if (uri != null) {
            // Only failures thrown at once are caught here; later failures come through
            // DataState.Error. EOFException must be caught before IOException, which it extends.
            try {
                viewModel.handleDocumentUri(uri)
            } catch (exception: OutOfMemoryError) {
                viewModel.handleSignplySDKError(exception)
                displayErrorDialog(getString(R.string.oom_error))
            } catch (exception: EOFException) {
                viewModel.handleSignplySDKError(exception)
                displayErrorDialog(getString(R.string.eof_error))
            } catch (exception: IOException) {
                viewModel.handleSignplySDKError(exception)
                displayErrorDialog(getString(R.string.file_no_permission))
            } catch (exception: Throwable) {
                viewModel.handleSignplySDKError(exception)
                displayErrorDialog(getString(R.string.unexpected_error_occurred))
            }
        } else {
            // A missing URI is reported as a generic exception before the dialog is shown.
            viewModel.handleSignplySDKError(Exception("Unexpected error, uri null on external pdf activity"))
            displayErrorDialog(getString(R.string.unexpected_error_occurred))
        }
    }

    private fun displayErrorDialog(errorMessage: String) {
        val mBuilder = AlertDialog.Builder(this)
        // The dialog cannot be cancelled, so OK is the only way out, and OK closes the activity.
        mBuilder.setCancelable(false)
        val inflater = layoutInflater
        val dialogLayout: View = inflater.inflate(R.layout.alert_error, null)
        val errorTextView = dialogLayout.findViewById<TextView>(R.id.error_text)
        errorTextView.text = errorMessage
        mBuilder.setView(dialogLayout)
        mBuilder.setPositiveButton(getString(android.R.string.ok)) { _, _ ->
            finish()
        }.show()
    }

    companion object {
        /**
         * Matched in onRequestPermissionsResult to spot the storage permission answer.
         */
        private const val REQUEST_STORAGE_CODE_PERMISSION = 2000
    }
}
