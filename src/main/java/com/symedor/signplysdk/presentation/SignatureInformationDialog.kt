/*
 * Shows a modal dialog that reports the digital signatures found in a document. The layout is
 * inflated, its list is wired to a SignatureAdapter and the dialog is shown at once, so the
 * progress bar is visible while reading runs. The document is then opened through the content
 * resolver and read by SignatureReader in a coroutine. When reading finishes, the coroutine hides
 * the progress bar and fills the summary text and the list.
 */
package com.symedor.signplysdk.presentation

import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.symedor.signplysdk.R

import reader.SignatureReader

import adapter.SignatureAdapter

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class SignatureInformationDialog {
    companion object {
        fun show(
            activityContext: Activity,
            documentPath: String,
            documentPassword: String?,
            licenseB64: String
        ) {
            val dialogBuilder = android.app.AlertDialog.Builder(activityContext)
            val inflater: LayoutInflater = activityContext.layoutInflater
            val dialogLayout: View = inflater.inflate(R.layout.dialog_info_signatures, null)
            // documentPath is parsed as a URI string, because it is opened through the content
            // resolver below rather than as a file.
            val uri = Uri.parse(documentPath)
            val progressBar = dialogLayout.findViewById(R.id.progress_bar) as ProgressBar
            val textViewSigVerified = dialogLayout.findViewById(R.id.text_view_info_signatures) as TextView
            val recyclerView = dialogLayout.findViewById(R.id.recycler_view) as RecyclerView
            val signatureAdapter = SignatureAdapter()
            recyclerView.adapter = signatureAdapter
            recyclerView.addItemDecoration(
                DividerItemDecoration(
                    activityContext,
                    DividerItemDecoration.VERTICAL
                )
            )
            // With setCancelable(false), back presses and outside taps do not dismiss the dialog,
            // so the close button is the only way out.
            dialogBuilder
                .setCancelable(false)
                .setView(dialogLayout)
                .setTitle(activityContext.getString(R.string.digital_signatures))
                .setNegativeButton(
                    activityContext.getString(R.string.signply_sdk_close)
                ) { dialog, id ->
                    dialog.cancel()
                }
                .show()
            // The stream is opened outside the try block below. If it is null, no reader runs and
            // the dialog keeps its initial layout with the progress bar visible.
            val stream = activityContext.contentResolver.openInputStream(uri)
            if (stream != null) {
                val signatureReader = SignatureReader(licenseB64, activityContext)
                // MainScope dispatches on the main thread, so the view updates inside this
                // coroutine are made on the UI thread.
                MainScope().launch {
                    try {
                        val signatures = signatureReader.readSignatures(stream, documentPassword)
                        progressBar.visibility = View.GONE
                    // Three outcomes: null means validation failed, a non-empty list shows its
                    // count, and an empty list means no signatures.
                    if (signatures == null) {
                        textViewSigVerified.text =
                            activityContext.getString(R.string.could_not_validate_document)
                    } else if (signatures.isNotEmpty()) {
                        // For example, a list of three signatures puts 3 into the count format
                        // string.
                        textViewSigVerified.text =
                            String.format(
                                activityContext.getString(R.string.document_has_count_signatures),
                                signatures.size
                            )
                        signatureAdapter.submitList(signatures)
                    } else {
                        textViewSigVerified.text =
                            activityContext.getString(R.string.document_no_digital_signatures)
                    }
                    } catch (e: Exception) {
                        // Any exception is shown to the user the same way as a null result.
                        e.printStackTrace()
                        progressBar.visibility = View.GONE
                        textViewSigVerified.text =
                            activityContext.getString(R.string.could_not_validate_document)
                    }
                }
            }
        }
    }
}
