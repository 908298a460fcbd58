/*
 * Shows the detail screen for one document set received through navigation args. The header text,
 * status colour and which action buttons appear come straight from args.pscItem. The full detail,
 * downloads, audit trail, cancel, resend and error data are requested from PSCViewModel and come
 * back as DataState values on LiveData streams wired up in subscribeObservers. Each action's
 * observer swaps its button for a progress bar on Loading, then restores the button or shows a
 * toast or dialog on Error and Success. Document and evidence PDFs open in the Signply SDK
 * activity through one activity-result launcher, with LocalDocumentViewModel building its
 * parameters and handling a signed result.
 */
package com.symedor.signply.presentation.psc.detail

import android.annotation.SuppressLint
import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.symedor.signply.R
import com.symedor.signply.api.psc.model.PSCErrorResponse
import com.symedor.signply.api.psc.model.PSCHistoricItemResponse
import com.symedor.signply.api.psc.model.PSCItemDetailResponse
import com.symedor.signply.databinding.FragmentPscItemDetailsBinding
import com.symedor.signply.model.PSCDownloadableDocument
import com.symedor.signply.presentation.local.LocalDocumentViewModel
import com.symedor.signply.presentation.psc.PSCViewModel
import com.symedor.signply.presentation.psc.detail.audittrail.PSCAuditTrailListAdapter
import com.symedor.signply.presentation.psc.detail.document.PSCDetailDocumentListAdapter
import com.symedor.signply.presentation.psc.detail.participant.PSCDetailParticipantListAdapter
import com.symedor.signply.presentation.utility.hide
import com.symedor.signply.presentation.utility.show
import com.symedor.signply.presentation.utility.showToast
import com.symedor.signply.state.DataState
import com.symedor.signply.util.toMillisPrecision
import com.symedor.signplysdk.data.SignplySDKParams
import com.symedor.signplysdk.presentation.SignplySDKLauncher
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Hilt generates the Hilt_PSCFragmentDetail base class, which performs injection so that the
 * viewModels() delegates below can get Hilt-provided view models.
 */
@AndroidEntryPoint(Fragment::class)
class PSCFragmentDetail :
    Hilt_PSCFragmentDetail(R.layout.fragment_psc_item_details) {

    /**
     * Holds the binding only while the view exists: it is set in onCreateView and cleared in
     * onDestroyView, so the fragment does not keep destroyed views alive.
     */
    private var _binding: FragmentPscItemDetailsBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView. Observers are tied to
     * viewLifecycleOwner so their callbacks stay within that window.
     */
    private val binding get() = _binding!!
    /**
     * Stays null until the detail load succeeds and is read only by getTextDatesFormatted, which
     * returns an empty string while it is null.
     */
    private var pscItemDetail: PSCItemDetailResponse? = null

    /*
        Adapter document set documents
     */
    private val mDocumentAdapter: PSCDetailDocumentListAdapter =
        PSCDetailDocumentListAdapter(::onDownloadDocumentClicked, ::onShowDocumentClicked)

    /**
     * Filled from the detail response's recipients. Its currentList feeds both the participants
     * dialog and the audit-trail request.
     */
    private val mParticipantsAdapter =
        PSCDetailParticipantListAdapter()

    /**
     * Filled only when the audit trail arrives; the same instance is reused each time the events
     * dialog opens.
     */
    private val mAudiTrailAdapter = PSCAuditTrailListAdapter()

    private val viewModel: PSCViewModel by viewModels()

    /**
     * Carries pscItem, whose id keys every view-model request made from this screen.
     */
    private val args: PSCFragmentDetailArgs by navArgs()

    private val localViewModel by viewModels<LocalDocumentViewModel>()



    /**
     * Created as a property initializer so the launcher is registered before the fragment starts,
     * as registerForActivityResult requires. Both document viewing and evidence viewing launch
     * through it.
     */
    private val getSignedDocument =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val data = result.data
            // Only a result with RESULT_OK and a data URI counts as a signed document;
            // cancellations and results without a URI are ignored.
            if (data?.data != null && result.resultCode == RESULT_OK) {
                localViewModel.handleSignedDocument()
            }
        }

    /**
     * Row callback from the document adapter. The downloaded file comes back through
     * downloadedUri, where it is matched to a row by document id.
     */
    private fun onDownloadDocumentClicked(documentId: String) {
        viewModel.downloadDocument(args.pscItem.id, documentId)
    }

    /**
     * Row callback for a document that already has a local uri: builds SDK parameters for it and
     * opens the SDK screen, whose result goes to getSignedDocument.
     */
    private fun onShowDocumentClicked(uri: Uri) {
        val signplyParams: SignplySDKParams = localViewModel.getLocalSignParams(uri)

        val intent = Intent(requireContext(), SignplySDKLauncher::class.java).apply {
            // The SDK activity reads its parameters from this extra key; the evidence button uses
            // the same key.
            putExtra("signplySDKParams", signplyParams)
        }

        getSignedDocument.launch(intent)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentPscItemDetailsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        subscribeObservers()
        // Observers are attached before the request, so its Loading, Success and Error states
        // reach the screen. The header filled by initView needs no network data.
        viewModel.getItemDetails(args.pscItem.id)
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        // The header is filled from the navigation item alone, so it shows before the detail
        // request finishes.
        binding.textDocumentSetId.text = "Id: ${args.pscItem.id}"
        binding.textDocumentSetName.text =
            getString(R.string.name, args.pscItem.documentSetName)
        binding.textStatus.text =
            String.format(
                getString(
                    R.string.staus, PSCHistoricItemResponse.getFormattedStatus(
                        requireContext(),
                        args.pscItem.status
                    )
                )
            )

        binding.textStatus.setTextColor(
            PSCHistoricItemResponse.getColorIntStatus(
                requireContext(),
                args.pscItem.status
            )
        )

        binding.recyclerViewDocuments.setHasFixedSize(true)
        binding.recyclerViewDocuments.adapter = mDocumentAdapter

        // Each action button is visible only when the item's own predicate allows it. The evidence
        // observer later recomputes the two evidence buttons with the same predicates.
        binding.buttonDownloadEvidences.visibility =
            if (args.pscItem.isEvidenceDownloadable(requireContext())) View.VISIBLE else View.GONE
        binding.buttonShowEvidences.visibility =
            if (args.pscItem.isEvidenceViewable(requireContext())) View.VISIBLE else View.GONE
        binding.buttonResend.visibility =
            if (args.pscItem.isResendable()) View.VISIBLE else View.GONE
        binding.buttonCancel.visibility =
            if (args.pscItem.isCancelable()) View.VISIBLE else View.GONE
        binding.buttonShowError.visibility =
            if (args.pscItem.isErrorShowable()) View.VISIBLE else View.GONE

        binding.buttonShowError.setOnClickListener {
            viewModel.getDocumentSetError(args.pscItem.id)
        }
        binding.buttonShowEvidences.setOnClickListener {

            // Builds the path as the app's external files directory plus PSC/<id>/evidences.pdf;
            // for id 42 this ends in /PSC/42/evidences.pdf. The button opens whatever file is at
            // that path.
            val filePath =
                requireContext().getExternalFilesDir(null)?.absolutePath + "/PSC/${args.pscItem.id}/evidences.pdf"

            val signplyParams: SignplySDKParams =
                localViewModel.getLocalSignParams(File(filePath).toUri())


            val intent = Intent(requireContext(), SignplySDKLauncher::class.java).apply {
                putExtra("signplySDKParams", signplyParams)
            }

            getSignedDocument.launch(intent)
        }

        binding.buttonDownloadEvidences.setOnClickListener {
            viewModel.downloadEvidence(documentSetId = args.pscItem.id)
        }

        binding.buttonShowParticipants.setOnClickListener {
            showDialogParticipants()
        }

        // Sends the adapters' current contents as copies. Before the detail has loaded, both lists
        // are empty.
        binding.buttonShowEvents.setOnClickListener {
            viewModel.getAudiTrail(
                documentSetId = args.pscItem.id,
                documents = mDocumentAdapter.currentList.toList(),
                recipients = mParticipantsAdapter.currentList.toList()
            )
        }

        binding.buttonResend.setOnClickListener {
            viewModel.resend(args.pscItem.id)
        }

        // Cancelling goes through a confirmation dialog; only its confirm button calls
        // viewModel.cancel.
        binding.buttonCancel.setOnClickListener {
            showDialogCancelConfirm()
        }

        binding.buttonShowDates.setOnClickListener {
            showDialogDates()
        }
    }

    private fun subscribeObservers() {
        // layoutLoadedInfo is hidden on Loading and Error and shown only after documents and
        // participants have been submitted on Success.
        viewModel.pscItemDetailsState.observe(viewLifecycleOwner) { result ->
            when (result) {
                is DataState.Loading -> {
                    showLoading(true)
                    binding.layoutLoadedInfo.visibility = View.GONE
                }
                is DataState.Error -> {
                    showLoading(false)
                    requireActivity().showToast(
                        getString(R.string.could_not_load_detail_psc_info)
                    )
                    binding.layoutLoadedInfo.visibility = View.GONE
                }
                is DataState.Success -> {
                    showLoading(false)
                    // Turns the response into downloadable-document rows using the set id and
                    // context. Each row carries the id and uri that the download observer reads
                    // and updates.
                    mDocumentAdapter.submitList(
                        PSCDownloadableDocument.transformFromPSCDocumentResponse(
                            result.data,
                            args.pscItem.id,
                            requireContext()
                        )
                    )
                    mParticipantsAdapter.submitList(result.data.recipients)
                    binding.layoutLoadedInfo.visibility = View.VISIBLE
                    // Saved for the dates dialog, which formats its timestamps.
                    pscItemDetail = result.data
                }
            }
        }

        viewModel.downloadedUri.observe(viewLifecycleOwner) { result ->
            when (result) {
                is DataState.Success -> {
                    // Treats the downloaded file name without .pdf as the document id. For
                    // example, a uri ending in /abc123.pdf updates the row whose id is abc123; if
                    // no row matches, nothing changes.
                    val documentId = result.data.lastPathSegment?.removeSuffix(".pdf")
                    mDocumentAdapter.currentList
                        .firstOrNull { it.id == documentId }
                        ?.let { downloadableDoc ->
                            val itemPosition =
                                mDocumentAdapter.currentList.indexOf(downloadableDoc)
                            // The row object is changed in place, which ListAdapter diffing cannot
                            // detect. The explicit notifyItemChanged is what makes the row rebind
                            // and show the new uri.
                            mDocumentAdapter.currentList[itemPosition].uri = result.data
                            mDocumentAdapter.notifyItemChanged(itemPosition)
                        }
                }
                is DataState.Error -> {
                    // After a failed download, every row is rebound from its unchanged item.
                    mDocumentAdapter.notifyDataSetChanged()
                    requireActivity().showToast(
                        getString(R.string.could_not_download_document)
                    )
                }
                else -> Unit
            }
        }

        // While the evidence downloads, both evidence buttons give way to one progress bar. On
        // Error or Success their visibility is recomputed from the item predicates rather than
        // simply shown again.
        viewModel.downloadedEvidenceUri.observe(viewLifecycleOwner) { result ->
            when (result) {
                is DataState.Loading -> {
                    binding.buttonDownloadEvidences.hide()
                    binding.buttonShowEvidences.hide()
                    binding.progressBarDownloadEvidences.show()
                }
                is DataState.Error -> {
                    binding.buttonDownloadEvidences.visibility =
                        if (args.pscItem.isEvidenceDownloadable(requireContext()))
                            View.VISIBLE else View.GONE
                    binding.buttonShowEvidences.visibility =
                        if (args.pscItem.isEvidenceViewable(requireContext())) View.VISIBLE else View.GONE
                    binding.progressBarDownloadEvidences.hide()
                    requireActivity().showToast(getString(R.string.could_not_download_document))
                }
                is DataState.Success -> {
                    binding.buttonDownloadEvidences.visibility =
                        if (args.pscItem.isEvidenceDownloadable(requireContext()))
                            View.VISIBLE else View.GONE
                    binding.buttonShowEvidences.visibility =
                        if (args.pscItem.isEvidenceViewable(requireContext())) View.VISIBLE else View.GONE
                    binding.progressBarDownloadEvidences.hide()
                }
            }
        }

        viewModel.pscAuditTrail.observe(viewLifecycleOwner) { state ->
            when (state) {
                is DataState.Loading -> {
                    binding.progressBarShowEvents.show()
                    binding.buttonShowEvents.hide()
                }
                is DataState.Error -> {
                    binding.progressBarShowEvents.hide()
                    binding.buttonShowEvents.show()
                    requireActivity().showToast(getString(R.string.coud_not_recover_events))
                }
                is DataState.Success -> {
                    // Sorts events by eventDateTime, newest first, before submitting them. The
                    // dialog opens after the list is submitted, so every Success opens a new
                    // events dialog that already holds the data.
                    mAudiTrailAdapter.submitList(state.data.sortedByDescending { it.eventDateTime })
                    binding.progressBarShowEvents.hide()
                    binding.buttonShowEvents.show()
                    showDialogEvents()
                }
            }
        }

        viewModel.cancelledDocumentSetId.observe(viewLifecycleOwner) { state ->
            when (state) {
                is DataState.Loading -> {
                    binding.progressBarCancel.show()
                    binding.buttonCancel.hide()
                }
                is DataState.Error -> {
                    binding.progressBarCancel.hide()
                    binding.buttonCancel.show()
                    requireActivity().showToast(
                        getString(R.string.coud_not_cancel_document_set)
                    )
                }
                is DataState.Success -> {
                    // After a successful cancel, the status text and colour are rebuilt from the
                    // fixed status value 400 instead of args.pscItem.status, which still holds the
                    // status from navigation.
                    binding.textStatus.text =
                        String.format(
                            getString(
                                R.string.staus, PSCHistoricItemResponse.getFormattedStatus(
                                    requireContext(),
                                    400
                                )
                            )
                        )
                    binding.textStatus.setTextColor(
                        PSCHistoricItemResponse.getColorIntStatus(
                            requireContext(),
                            400
                        )
                    )
                    // The cancel button hidden during Loading is not shown again, and resend is
                    // hidden as well, so neither action stays offered after a cancel.
                    binding.buttonResend.hide()
                    binding.progressBarCancel.hide()
                }
            }
        }

        viewModel.resendedDocumentSetId.observe(viewLifecycleOwner) { state ->
            when (state) {
                is DataState.Loading -> {
                    binding.progressBarResend.show()
                    binding.buttonResend.hide()
                }
                is DataState.Error -> {
                    binding.progressBarResend.hide()
                    binding.buttonResend.show()
                    requireActivity().showToast(getString(R.string.could_not_resend_documentset))
                }
                is DataState.Success -> {
                    // On success only the progress bar is hidden; the resend button, hidden during
                    // Loading, comes back only on Error.
                    requireActivity().showToast(getString(R.string.documentset_resended))
                    binding.progressBarResend.hide()
                }
            }
        }

        viewModel.documentSetError.observe(viewLifecycleOwner) { state ->
            when (state) {
                is DataState.Loading -> {
                    binding.progressShowError.show()
                    binding.buttonShowError.hide()
                }
                is DataState.Error -> {
                    binding.progressShowError.hide()
                    binding.buttonShowError.show()
                    requireActivity().showToast(getString(R.string.could_not_get_psc_error))
                }
                is DataState.Success -> {
                    // Shows the response's errorInfo text in a dialog, then restores the button so
                    // the error can be fetched again.
                    showDialogError(state.data)
                    binding.progressShowError.hide()
                    binding.buttonShowError.show()
                }
            }
        }
    }

    /**
     * Toggles only the full-screen progress bar; callers handle layoutLoadedInfo separately.
     */
    private fun showLoading(value: Boolean) {
        binding.progressBar.visibility = if (value) View.VISIBLE else View.GONE
    }

    /**
     * Inflates a fresh dialog layout on every call and attaches the shared participants adapter,
     * so the dialog lists whatever the last successful detail load submitted.
     */
    private fun showDialogParticipants() {
        val builder = AlertDialog.Builder(requireContext())
        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.dialog_documentset_participants, null)
        val recyclerView: RecyclerView =
            view.findViewById(R.id.documentset_participants_recycler_view)
        recyclerView.adapter = mParticipantsAdapter
        // The value 1 is RecyclerView's vertical orientation, so dividers are drawn between rows.
        recyclerView.addItemDecoration(DividerItemDecoration(requireContext(), 1))
        builder
            .setView(view)
            .setPositiveButton(getString(R.string.close)
            ) { _, _ -> }
            .setTitle(getString(R.string.participants))
            .setIcon(R.drawable.ic_baseline_people_24)
            .setCancelable(true)
            .create()
            .show()
    }

    /**
     * The negative button only dismisses; the request is sent only from the positive button.
     */
    private fun showDialogCancelConfirm() {
        AlertDialog.Builder(requireContext())
            .setNegativeButton(getString(R.string.close)
            ) { _, _ -> }
            .setPositiveButton(getString(R.string.confirm)
            ) { _, _ -> viewModel.cancel(args.pscItem.id) }
            .setIcon(R.drawable.ic_baseline_cancel_24)
            .setMessage(getString(R.string.cancel_confirm_description))
            .setCancelable(true)
            .create()
            .show()
    }

    private fun showDialogError(item: PSCErrorResponse) {
        AlertDialog.Builder(requireContext())
            .setPositiveButton(getString(R.string.close)
            ) { _, _ -> }
            .setTitle(getString(R.string.show_error))
            .setMessage(item.errorInfo)
            .setIcon(R.drawable.ic_baseline_error_24)
            .setCancelable(true)
            .create()
            .show()
    }

    /**
     * The message is computed when the dialog opens, so it reflects the most recently loaded
     * detail.
     */
    private fun showDialogDates() {
        AlertDialog.Builder(requireContext())
            .setPositiveButton(getString(R.string.close)
            ) { _, _ -> }
            .setTitle(getString(R.string.show_dates))
            .setMessage(getTextDatesFormatted())
            .setIcon(R.drawable.ic_baseline_access_time_24)
            .setCancelable(true)
            .create()
            .show()
    }

    @SuppressLint("SimpleDateFormat")
    private fun getTextDatesFormatted(): String {
        // Returns an empty message when the detail has not loaded yet, so the dates dialog shows
        // only its title.
        val itemDetail =
            pscItemDetail ?: return ""
        try {
            // Expects a UTC timestamp with exactly three fraction digits and a literal Z. Each
            // input passes through toMillisPrecision first, and the parsed instants are then
            // formatted in the device's locale and time zone.
            val inputFormat =
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT)
            inputFormat.timeZone = TimeZone.getTimeZone("UTC")
            // The long-date and time formats follow the device locale and its 12/24-hour setting.
            val outputDate = android.text.format.DateFormat.getLongDateFormat(context)
            val outputHour = android.text.format.DateFormat.getTimeFormat(context)
            var dialogMessage = ""
            // A ParseException from any of these four parses, or any other exception in the block,
            // makes the method return an empty string instead of a partial message.
            val lastStatusTime = inputFormat.parse(toMillisPrecision(itemDetail.statusTime))
            val creationDate = inputFormat.parse(toMillisPrecision(itemDetail.creationDate))
            val expirationDate = inputFormat.parse(toMillisPrecision(itemDetail.expirationDate))
            val estimatedPurgationDate =
                inputFormat.parse(toMillisPrecision(itemDetail.estimatedPurgationDate))
            // Each section is added only when its date parsed to a non-null value. The order is
            // last status change, creation, expiration, purge date, and each entry except the last
            // ends with a blank line.
            if (lastStatusTime != null) {
                val dl = "${outputDate.format(lastStatusTime)} ${
                    outputHour.format(lastStatusTime)
                }"
                dialogMessage +=
                    "\nÚltimo cambio de estado del sobre" + "\n$dl\n\n"
            }
            if (creationDate != null) {
                val dl = "${outputDate.format(creationDate)} ${
                    outputHour.format(creationDate)
                }"
                dialogMessage +=
                    "Creación del sobre" + "\n$dl\n\n"
            }
            if (expirationDate != null) {
                val dl = "${outputDate.format(expirationDate)} ${
                    outputHour.format(expirationDate)
                }"
                dialogMessage +=
                    "Expiración del sobre" + "\n$dl\n\n"
            }
            if (estimatedPurgationDate != null) {
                val dl = "${outputDate.format(estimatedPurgationDate)} ${
                    outputHour.format(estimatedPurgationDate)
                }"
                dialogMessage +=
                    "Fecha de purgado de los documentos" + "\n$dl\n"
            }
            return dialogMessage
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            return ""
        }
    }

    /**
     * Built like the participants dialog but with the audit-trail layout and adapter. It is called
     * from the audit-trail observer once events have been submitted.
     */
    private fun showDialogEvents() {
        val builder = AlertDialog.Builder(requireContext())
        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.dialog_documentset_audit_trail, null)
        val recyclerView: RecyclerView =
            view.findViewById(R.id.documentset_audit_trail_recycler_view)
        recyclerView.adapter = mAudiTrailAdapter
        recyclerView.addItemDecoration(DividerItemDecoration(requireContext(), 1))
        builder
            .setView(view)
            .setPositiveButton(getString(R.string.close)
            ) { _, _ -> }
            .setTitle(getString(R.string.show_events))
            .setIcon(R.drawable.ic_baseline_calendar_today_24)
            .setCancelable(true)
            .create()
            .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding so later access through binding fails fast instead of touching
        // destroyed views.
        _binding = null
    }

}
