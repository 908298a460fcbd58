/*
 * Builds a document-signing request: the activity checks the launching intent for a sender name, a
 * sender mail and a PDF URI, renders the PDF, and collects recipients through dialogs into the
 * single createItem. A recipient with action type 30 gets one draggable, resizable box over the
 * PDF, and the box's view tag holds that recipient's email, which is what ties the box to the
 * recipient. Send checks the box position, turns it into page coordinates stored on that
 * recipient, and then opens a summary dialog. That dialog fills in the set name, expiration and
 * reminder days and returns createItem with RESULT_OK. Bad intent parameters or a load failure
 * return RESULT_FIRST_USER with an "error" extra. Most handlers sit in the companion object and
 * take the activity as a parameter, so they can read and change its private state.
 */
package com.symedor.signplypscsdk.activity

import adapter.ParticipantLayoutListener
import adapter.ParticipantsAdapter
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Patterns
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.symedor.signplypscsdk.model.PSCCreateItem
import com.symedor.signplypscsdk.model.PSCRecipient
import com.symedor.signplypscsdk.model.PSCWidget
import com.symedor.signplypscsdk.model.PSCWidgetPosition
import com.symedor.signplysdk.R
import com.google.android.material.slider.Slider
import com.google.android.material.textfield.TextInputLayout
import databinding.ActivitySignplyPscLauncherBinding
import helper.WidgetPositionHelper
import touch.DragStartListener
import touch.ItemTouchCallback
import util.DensityUtils
import java.io.File
import java.util.Date
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

/**
 * Implements DragStartListener so the participants adapter can hand a row's ViewHolder back here,
 * where it is passed to itemTouchHelper to start a drag.
 */
class SignplySDKPSCLauncher : AppCompatActivity(), DragStartListener {
    private lateinit var binding: ActivitySignplyPscLauncherBinding
    private lateinit var menuShowParticipantImageButton: ImageButton
    private lateinit var menuShowParticipantTextNumber: TextView
    private var participantsDialog: AlertDialog? = null
    /**
     * The object returned to the caller. onCreate sets the sender fields, the add and delete
     * dialogs grow and shrink recipients, and the summary dialog sets the set name, expiration and
     * reminder days just before it is put into the result intent.
     */
    private var createItem = PSCCreateItem("", "", "", 0, 0, 0, ArrayList(), ArrayList())
    private lateinit var mParticipantsAdapter: ParticipantsAdapter
    /**
     * Created in onCreate around the same adapter and attached again to the new RecyclerView each
     * time the participants dialog opens.
     */
    private var itemTouchHelper: ItemTouchHelper? = null

    /**
     * Difference between the box's position and the finger's raw screen position, recorded on
     * ACTION_DOWN. Adding it back on each move keeps the grabbed point of the box under the
     * finger.
     */
    private var touchOffsetX = 0f
    private var touchOffsetY = 0f

    /**
     * Stays 0 until setupWidgetDragListener converts 12dp to pixels. Drag clamping and the
     * position check and coordinate calculation done on Send all read it.
     */
    private var widgetMargin = 0

    /**
     * Only ever incremented, so recipient ids are not reused after a deletion.
     */
    private var participantsAdded = 0


    companion object {
        /**
         * The layout's tag is the email of the type-30 recipient, so the close button leads to the
         * same confirm-delete dialog as the participants list. When the tag is null or matches no
         * recipient, nothing happens.
         */
        fun onWidgetCloseClicked(widgetLayout: ConstraintLayout, activity: SignplySDKPSCLauncher, view: View) {
            val tag = widgetLayout.tag
            val recipient = activity.createItem.recipients.find { it.email == tag }
            if (recipient != null) {
                activity.onParticipantDeleteClicked(recipient)
            }
        }

        fun onSendClicked(activity: SignplySDKPSCLauncher, view: View) {
            // At least one recipient is required before anything is validated or the summary
            // opens.
            if (activity.createItem.recipients.isEmpty()) {
                Toast.makeText(
                    activity,
                    activity.getString(R.string.should_add_one_participant),
                    Toast.LENGTH_LONG,
                ).show()
                return
            }

            // The box position is only checked when a type-30 recipient exists, because the box is
            // only shown for one.
            val signer = activity.createItem.recipients.find { it.actionType == 30 }
            if (signer != null) {
                val isValidPosition = WidgetPositionHelper.isPositionValid(
                    activity.binding.pscCreateWidgetSignatureView1.root,
                    activity.binding.pdfView,
                    activity.widgetMargin
                )
                if (!isValidPosition) {
                    Toast.makeText(
                        activity,
                        activity.getString(R.string.widget_box_position_incorrect),
                        Toast.LENGTH_LONG,
                    ).show()
                    return
                }
            }
            // The tag is null after the signer was deleted, so in that case no widget is written
            // to any recipient.
            val participantEmail = activity.binding.pscCreateWidgetSignatureView1.root.tag as? String
            if (participantEmail != null) {
                val participant = activity.createItem.recipients.find { it.email == participantEmail }
                if (participant != null) {
                    val coords = WidgetPositionHelper.calculateCoordinates(
                        activity.binding.pscCreateWidgetSignatureView1.root,
                        activity.binding.pdfView,
                        activity.widgetMargin
                    )
                    val widget = PSCWidget(
                        page = coords.page,
                        x = coords.x,
                        y = coords.y,
                        width = coords.width,
                        height = coords.height
                    )
                    // Replaces the list instead of appending, so pressing Send several times
                    // leaves a single widget. Every widget refers to the document id "1".
                    participant.widgets = mutableListOf(PSCWidgetPosition(documentId = "1", widget))
                }
            }
            activity.showCreateSummaryDialog()
        }

        fun onAddParticipantClicked(activity: SignplySDKPSCLauncher, view: View) {
            activity.showAddParticipantDialog()
        }

        fun onParticipantsButtonClicked(activity: SignplySDKPSCLauncher, view: View) {
            if (activity.createItem.recipients.isEmpty()) {
                Toast.makeText(
                    activity,
                    activity.getString(R.string.should_add_one_participant),
                    Toast.LENGTH_LONG,
                ).show()
                return
            }
            activity.showParticipantsDialog()
        }

        /**
         * Returns only the localized message under "error", with the same result code and extra
         * key as the missing-parameter path in onCreate.
         */
        fun onDocumentLoadError(activity: SignplySDKPSCLauncher, t: Throwable) {
            val error = activity.getString(R.string.could_not_load_document)
            // Send the error back to the main application
            val resultIntent = Intent().apply {
                putExtra("error", error)
            }
            activity.setResult(Activity.RESULT_FIRST_USER, resultIntent)
            activity.finish()
        }

        /**
         * Hides the keyboard through the name field's window token before cancelling, so the
         * keyboard does not stay open over the activity.
         */
        fun hideKeyboardAndCancel(nameLayout: TextInputLayout, dialog: DialogInterface, which: Int) {
            val inputMethodManager =
                nameLayout.context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(nameLayout.windowToken, 0)
            dialog.cancel()
        }

        /**
         * Every field is checked before deciding, so all errors show at once. Errors are cleared
         * first, so a field the user has corrected no longer blocks the add. The positive button
         * is wired by hand in showAddParticipantDialog, so the dialog stays open while any error
         * is set.
         */
        fun onAddParticipantConfirmed(
            emailLayout: TextInputLayout, nameLayout: TextInputLayout, typeView: AutoCompleteTextView, activity: SignplySDKPSCLauncher, dialog: AlertDialog, view: View
        ) {
            nameLayout.error = null
            emailLayout.error = null
            val participantName = nameLayout.editText?.text.toString()
            val participantEmail = emailLayout.editText?.text.toString()
            val actionTypeDescription = typeView.text.toString()

            if (!Patterns.EMAIL_ADDRESS.matcher(participantEmail).matches()) {
                emailLayout.error = activity.getString(R.string.participant_email_error)
            }
            val repeatedParticipant = activity.createItem.recipients.find { it.email == participantEmail }
            if (repeatedParticipant != null) {
                emailLayout.error = activity.getString(R.string.participant_email_error_repeated)
            }
            // The length is taken after trimming: " Ana " becomes "Ana", length 3, which is an
            // error.
            if (participantName.trim().length < 4) {
                nameLayout.error = activity.getString(R.string.participant_name_error)
            }
            if (nameLayout.error == null && emailLayout.error == null) {
                // The id is the 1-based count of participants added so far, deletions included.
                // Example: the third participant ever added gets "3".
                val id = (++activity.participantsAdded).toString()
                // Maps the visible dropdown text back to an action code by comparing it with the
                // same localized strings that fill the dropdown. Text that matches none of them
                // gives -1.
                val actionType = when (actionTypeDescription) {
                    activity.getString(R.string.signply_sdk_notification) -> 10
                    activity.getString(R.string.signply_sdk_acceptance) -> 20
                    activity.getString(R.string.signature_manuscript) -> 30
                    else -> -1
                }
                val participant = PSCRecipient(id, participantName, participantEmail, actionType = actionType, widgets = mutableListOf())
                // For a type-30 recipient, the box is shown, labelled with the recipient's name
                // and tagged with the email that Send and the close button look up. A
                // ParticipantLayoutListener is also registered on pdfView's view tree observer.
                if (participant.actionType == 30) {
                    activity.binding.pscCreateWidgetSignatureView1.root.tag = participant.email
                    activity.binding.pscCreateWidgetSignatureView1.root.visibility = View.VISIBLE
                    activity.binding.pscCreateWidgetSignatureView1.root.findViewById<TextView>(R.id.text_participant_widget_psc).text = participant.name
                    activity.binding.pdfView.viewTreeObserver.addOnGlobalLayoutListener(
                        ParticipantLayoutListener(activity)
                    )
                }
                activity.createItem.recipients.add(participant)
                activity.mParticipantsAdapter.submitList(activity.createItem.recipients)
                // The menu counter shows the recipient count after the add, for example "2" after
                // the second recipient.
                activity.menuShowParticipantTextNumber.text = activity.createItem.recipients.size.toString()
                activity.updateSendButtonState()
                dialog.cancel()
            }
        }

        /**
         * Removes the recipient from a copy of the adapter's current list, submits that copy, and
         * makes it createItem's recipients list, so both refer to the same list afterwards.
         */
        private fun deleteParticipant(activity: SignplySDKPSCLauncher, pscRecipient: PSCRecipient, dialog: DialogInterface, which: Int) {
            val newList = activity.mParticipantsAdapter.currentList.toMutableList()
            newList.remove(pscRecipient)
            activity.mParticipantsAdapter.submitList(newList)
            activity.createItem.recipients = newList
            activity.menuShowParticipantTextNumber.text = activity.createItem.recipients.size.toString()
            activity.updateSendButtonState()
            // Clearing the tag hides the box and makes Send skip writing a widget, and the add
            // dialog offers the manuscript option again.
            if (pscRecipient.actionType == 30) {
                activity.binding.pscCreateWidgetSignatureView1.root.tag = null
                activity.binding.pscCreateWidgetSignatureView1.root.visibility = View.INVISIBLE
            }
            // participantsDialog is null when the deletion came from the box's close button before
            // the list was ever opened. The safe call then does nothing.
            if (newList.isEmpty()) {
                activity.participantsDialog?.cancel()
            }
        }

        fun onDocumentLoaded(pageCount: Int) {
        }

        fun cancelDialog(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }

        fun closeDialog(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }

        fun cancelSummaryDialog(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }

        fun onSummaryPositive(dialog: DialogInterface, which: Int) {
        }

        /**
         * The reminder value is only copied when the box is checked. Ref.IntRef starts at 0, so an
         * unchecked box sends 0 reminder days. Slider values are rounded, for example 7.4 becomes
         * 7.
         */
        fun onCreateSummaryConfirmed(
            rememberCheckBox: CheckBox, daysRemember: Ref.IntRef, rememberSlider: Slider, activity: SignplySDKPSCLauncher, documentSetNameLayout: TextInputLayout, expirationSlider: Slider, dialog: AlertDialog, view: View
        ) {
            if (rememberCheckBox.isChecked) {
                daysRemember.element = rememberSlider.value.roundToInt()
            }
            activity.createItem.documentSetName = documentSetNameLayout.editText?.text.toString()
            activity.createItem.expirationDaysTimeout = expirationSlider.value.roundToInt()
            activity.createItem.reminderDays = daysRemember.element
            dialog.cancel()
            // Handle document set creation
            val resultIntent = Intent().apply {
                putExtra("pscCreateItem", activity.createItem)
            }
            activity.setResult(RESULT_OK, resultIntent)
            activity.finish()
        }

        fun onRememberCheckedChanged(
            view: LinearLayout, button: CompoundButton, isChecked: Boolean
        ) {
            // Reads the state from the button instead of the isChecked parameter. Both give the
            // same value, which shows or hides the reminder slider container.
            view.visibility = if (button.isChecked) View.VISIBLE else View.GONE
        }

        fun updateRememberDateText(
            view: TextView, activity: SignplySDKPSCLauncher, rememberSlider: Slider, slider: Slider, value: Float, fromUser: Boolean
        ) {
            view.text = String.format(activity.getString(R.string.rememeber_psc_date), rememberSlider.value.roundToInt())
        }

        fun updateExpirationDateText(
            view: TextView, activity: SignplySDKPSCLauncher, expirationSlider: Slider, slider: Slider, value: Float, fromUser: Boolean
        ) {
            view.text = String.format(activity.getString(R.string.expiration_psc_date), expirationSlider.value.roundToInt())
        }

        fun onPageChanged(activity: SignplySDKPSCLauncher, page: Int, pageCount: Int) {
            // The viewer reports zero-based pages. Page 0 of 5 is shown as page 1 of 5.
            val displayPage = page + 1
            val pageText = String.format(activity.getString(R.string.signply_sdk_page_count), displayPage, pageCount)
            activity.supportActionBar?.subtitle = pageText
        }

        fun fillSenderData(nameLayout: TextInputLayout, activity: SignplySDKPSCLauncher, emailLayout: TextInputLayout, view: android.view.View) {
            nameLayout.editText?.setText(activity.createItem.senderName)
            emailLayout.editText?.setText(activity.createItem.senderMail)
        }

        /**
         * The handle's event.x is relative to the handle itself. Subtracting half its width makes
         * its centre follow the finger. For example, width 300, handle 40 wide and event.x 30 give
         * a width of 290. Height is always width / 2.
         */
        fun onResizeTouch(textParticipantWidgetPsc: TextView, rightMaxBound: Int, bottomMaxBound: Int, activity: SignplySDKPSCLauncher, resizeButton: View, event: MotionEvent): Boolean {
            resizeButton.performClick()
            // ACTION_DOWN returns true so that later move events keep arriving. Any other action
            // returns false.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                }
                MotionEvent.ACTION_MOVE -> {
                    var nextWidth =
                        textParticipantWidgetPsc.layoutParams.width + (event.x - (resizeButton.measuredWidth / 2)).roundToInt()
                    val nextHeight = nextWidth / 2
                    val margin = 50
                    // Keep the widget inside the document and not below its minimum size
                    if (nextWidth > rightMaxBound - margin) {
                        nextWidth = rightMaxBound - margin
                    }
                    // This uses the height derived before the width clamp. When it is too tall,
                    // the width becomes twice the allowed height. For example, bottomMaxBound 400
                    // allows height 350, so width becomes 700.
                    if (nextHeight > bottomMaxBound - margin) {
                        nextWidth = (bottomMaxBound - margin) * 2
                    }
                    // The minimum is applied last, so it wins over the bounds: height at least
                    // 40dp, width at least 80dp.
                    val minSizePx = DensityUtils.dpToPx(activity, 40f)
                    when {
                        nextWidth < 2 * minSizePx -> {
                            nextWidth = (2 * minSizePx).roundToInt()
                        }
                    }
                    textParticipantWidgetPsc.layoutParams.width = nextWidth
                    textParticipantWidgetPsc.layoutParams.height = nextWidth / 2
                    textParticipantWidgetPsc.requestLayout()
                }
                else -> return false
            }
            return true
        }

        /**
         * Drags the box inside the viewer's measured bounds. Each out-of-range edge below issues a
         * second zero-length animation that overrides the first target on that axis.
         */
        fun onWidgetTouch(activity: SignplySDKPSCLauncher, rightMaxBound: Int, bottomMaxBound: Int, v: View, event: MotionEvent): Boolean {
            v.performClick()
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    activity.touchOffsetX = v.x - event.rawX
                    activity.touchOffsetY = v.y - event.rawY
                }
                MotionEvent.ACTION_MOVE -> {
                    // Moving is skipped only when the box's width and height both equal the
                    // bounds.
                    if (v.width != rightMaxBound || v.height != bottomMaxBound) {
                        v.animate()
                            .x(event.rawX + activity.touchOffsetX)
                            .y(event.rawY + activity.touchOffsetY)
                            .setDuration(0)
                            .start()
                    }
                    // With rightMaxBound 1000, width 300 and margin 36, x is held at most at 664.
                    if (event.rawX + activity.touchOffsetX + v.width + activity.widgetMargin > rightMaxBound) {
                        v.animate()
                            .x(rightMaxBound - v.width - activity.widgetMargin.toFloat())
                            .setDuration(0)
                            .start()
                    }
                    // The left limit places the box at -widgetMargin. For example, with a 36 px
                    // margin the box can reach x = -36.
                    if (event.rawX + activity.touchOffsetX + activity.widgetMargin < 0) {
                        v.animate()
                            .x(-activity.widgetMargin.toFloat())
                            .setDuration(0)
                            .start()
                    }
                    // This clamp works the same way as the right edge, using height and
                    // bottomMaxBound.
                    if (event.rawY + activity.touchOffsetY + v.height + activity.widgetMargin > bottomMaxBound) {
                        v.animate()
                            .y(bottomMaxBound - v.height - activity.widgetMargin.toFloat())
                            .setDuration(0)
                            .start()
                    }
                    if (event.rawY + activity.touchOffsetY + activity.widgetMargin < 0) {
                        v.animate()
                            .y(-activity.widgetMargin.toFloat())
                            .setDuration(0)
                            .start()
                    }
                }
                else -> return false
            }
            return true
        }
    }



    /**
     * The adapter and touch helper are built before the intent is checked. The click listeners at
     * the end are attached even when the checks fail and finish() has been called.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySignplyPscLauncherBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Set up the adapter with the drag start callback
        mParticipantsAdapter = ParticipantsAdapter(
            dragStartListener = this,
            onDeleteClick = ::onParticipantDeleteClicked
        )
        val callback: ItemTouchHelper.Callback = ItemTouchCallback(mParticipantsAdapter)
        itemTouchHelper = ItemTouchHelper(callback)

        // Extract senderName, senderMail, and pdfUri from the intent
        val senderName = intent.getStringExtra("senderName")
        val senderMail = intent.getStringExtra("senderMail")
        val pdfUri = intent.data

        // isNullOrEmpty counts an empty string as missing, so "" for a name or mail also ends with
        // RESULT_FIRST_USER and the psc_incorrect_params message.
        if (senderMail.isNullOrEmpty() || senderName.isNullOrEmpty() || pdfUri == null) {
            // Send an error back to the main application if any required value is missing
            val error = getString(R.string.psc_incorrect_params)
            val resultIntent = Intent().apply {
                putExtra("error", error)
            }
            setResult(RESULT_FIRST_USER, resultIntent)
            finish()
        } else {
            createItem.senderName = senderName
            createItem.senderMail = senderMail
            loadDocument(pdfUri)
        }

        binding.sendPscButton.setOnClickListener{ onSendClicked(this, it)}
        binding.createPscButton.setOnClickListener{ onAddParticipantClicked(this, it)}
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Sets the title from the intent's data, which is the same URI as pdfUri. Content URIs are
     * queried for DISPLAY_NAME, file URIs use the last path segment through File.name, and
     * anything else, or a failed lookup, falls back to "documento.pdf".
     */
    private fun loadDocument(pdfUri: Uri) {
        // Show the document's file name as the Action Bar title
        supportActionBar?.title = this.intent.data?.let { fileUri ->
            val file = File(fileUri.toString())
            val fileName = when {
                fileUri.toString().startsWith("content://") -> {
                    var cursor: Cursor? = null
                    try {
                        cursor = contentResolver.query(fileUri, null, null, null, null)
                        if (cursor != null && cursor.moveToFirst()) {
                            val displayName: String = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                            displayName
                        } else {
                            null
                        }
                    } finally {
                        // The cursor is closed in finally, whether the lookup returns a name or
                        // null.
                        cursor?.close()
                    }
                }
                fileUri.toString().startsWith("file://") -> {
                    file.name
                }
                else -> null
            }
            fileName ?: "documento.pdf" // Default name if file name is not found
        } ?: "documento.pdf"
        // Starts on page 0 with 1 unit of spacing. Page changes update the subtitle, load
        // completion does nothing, and a load error ends the activity with RESULT_FIRST_USER.
        binding.pdfView.fromUri(pdfUri)
            .enableAnnotationRendering(true)
            .defaultPage(0)
            .spacing(1)
            .onPageChange { page: Int, pageCount: Int ->
                onPageChanged(
                    this,
                    page,
                    pageCount
                )
            }
            .onLoad { nbPages: Int -> onDocumentLoaded(nbPages) }
            .onError { t: Throwable ->
                onDocumentLoadError(
                    this,
                    t
                )
            }
            .load()
    }

    /**
     * Relies on the menu views that onCreateOptionsMenu assigns, because both lateinit fields are
     * touched here. With no recipients, Send is disabled and the icon and count turn the disabled
     * colour; otherwise they turn white.
     */
    private fun updateSendButtonState() {
        // Holds a colour int, not a ColorStateList, and is used only for the count text.
        val colorStateList: Int
        if (createItem.recipients.isEmpty()) {
            binding.sendPscButton.isEnabled = false
            menuShowParticipantImageButton.imageTintList = ContextCompat.getColorStateList(this, R.color.signply_sdk_disabled)
            colorStateList = ContextCompat.getColor(this, R.color.signply_sdk_disabled)
        } else {
            binding.sendPscButton.isEnabled = true
            menuShowParticipantImageButton.imageTintList = ContextCompat.getColorStateList(this, android.R.color.white)
            colorStateList = Color.WHITE
        }
        menuShowParticipantTextNumber.setTextColor(colorStateList)
    }

    override fun onStartDrag(holder: RecyclerView.ViewHolder) {
        itemTouchHelper?.startDrag(holder)
    }

    /**
     * A confirmation dialog always comes before the removal. Cancel only closes it, and Delete
     * runs deleteParticipant for this recipient.
     */
    private fun onParticipantDeleteClicked(recipient: PSCRecipient) {
        AlertDialog.Builder(this@SignplySDKPSCLauncher).setTitle(getString(R.string.signply_sdk_delete_participant))
            .setMessage(String.format(getString(R.string.delete_participant_message), recipient.email))
            .setNegativeButton(getString(R.string.signply_sdk_cancel)) { dialog, which -> cancelDialog(dialog, which) }
            .setPositiveButton(getString(R.string.signply_sdk_delete)) { dialog, which -> deleteParticipant(this, recipient, dialog, which) }.show()
    }


    /**
     * The bounds are read once from pdfView's measured size when this runs and stay fixed in the
     * listeners, so they are only meaningful after pdfView has been measured.
     */
    fun setupWidgetListeners() {
        val rightMaxBound = binding.pdfView.measuredWidth
        val bottomMaxBound = binding.pdfView.measuredHeight

        val widgetLayout = findViewById<ConstraintLayout>(R.id.psc_create_widget_signature_view_1)
        val signatureButtonResize = widgetLayout.findViewById<ImageButton>(R.id.created_signature_button_resize)
        val signatureButtonClose = widgetLayout.findViewById<ImageButton>(R.id.created_signature_button_close)
        val textParticipantWidgetPsc = widgetLayout.findViewById<TextView>(R.id.text_participant_widget_psc)

        // Set click listener for close button
        signatureButtonClose.setOnClickListener { onWidgetCloseClicked(widgetLayout, this, it) }

        // Set touch listener for resizing
        signatureButtonResize.setOnTouchListener { it, event ->
            onResizeTouch(textParticipantWidgetPsc, rightMaxBound, bottomMaxBound, this, it, event)
        }
    }

    /**
     * This also sets widgetMargin. At density 3, 12dp gives 36 px. The bounds are captured the
     * same way as in setupWidgetListeners.
     */
    fun setupWidgetDragListener() {
        val rightMaxBound = binding.pdfView.measuredWidth
        val bottomMaxBound = binding.pdfView.measuredHeight

        widgetMargin = (12 * resources.displayMetrics.density).roundToInt()

        binding.pscCreateWidgetSignatureView1.root.setOnTouchListener { v, event ->
            onWidgetTouch(this, rightMaxBound, bottomMaxBound, v, event)
        }
    }

    /**
     * The dropdown's default is the manuscript signature, unless a type-30 recipient already
     * exists.
     */
    private fun showAddParticipantDialog() {
        val dialogBuilder = AlertDialog.Builder(this@SignplySDKPSCLauncher)
        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.dialog_add_psc_participant, null)

        val nameLayout = dialogLayout.findViewById<TextInputLayout>(R.id.participant_name_til)
        val emailLayout = dialogLayout.findViewById<TextInputLayout>(R.id.participant_email_til)

        dialogLayout.findViewById<Button>(R.id.fill_participant_data_button)
            .setOnClickListener { fillSenderData(nameLayout, this, emailLayout, it) }

        val typeView = dialogLayout.findViewById<AutoCompleteTextView>(R.id.tv_with_spinner_behavior)

        typeView.setText(R.string.signature_manuscript)
        var signManuscriptMenuItems = arrayOf(
            getString(R.string.signply_sdk_notification),
            getString(R.string.signply_sdk_acceptance),
            getString(R.string.signature_manuscript)
        )
        // Once a type-30 recipient exists, the dropdown offers only notification and acceptance
        // and defaults to acceptance, because there is only one signature box.
        createItem.recipients.find { it.actionType == 30 }?.let {
            signManuscriptMenuItems = arrayOf(
                getString(R.string.signply_sdk_notification),
                getString(R.string.signply_sdk_acceptance)
            )
            typeView.setText(getString(R.string.signply_sdk_acceptance))
        }

        val arrayAdapter = ArrayAdapter(this, R.layout.dropdown_item, signManuscriptMenuItems)
        typeView.setAdapter(arrayAdapter)

        // The positive button gets a null listener and is rewired after show(). getButton returns
        // the button only once the dialog is shown, and the custom listener keeps the dialog open
        // when validation fails.
        val dialog = dialogBuilder.setView(dialogLayout)
            .setTitle(getString(R.string.psc_add_participant))
            .setNegativeButton(getString(R.string.signply_sdk_cancel)) { dialog, which -> hideKeyboardAndCancel(nameLayout, dialog, which) }
            .setPositiveButton(android.R.string.ok, null)
            .show()

        val positiveButton: Button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton.setOnClickListener { onAddParticipantConfirmed(emailLayout, nameLayout, typeView, this, dialog, it) }
    }

    /**
     * Each opening inflates a new RecyclerView that shares mParticipantsAdapter and
     * itemTouchHelper. The dialog is stored so deleteParticipant can close it when the list
     * becomes empty.
     */
    private fun showParticipantsDialog() {
        val dialogBuilder = AlertDialog.Builder(this@SignplySDKPSCLauncher)
        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.dialog_participants, null)
        val psc_participants_rv = dialogLayout.findViewById<RecyclerView>(R.id.recycler_view_psc_participants)
        psc_participants_rv.adapter = mParticipantsAdapter
        itemTouchHelper?.attachToRecyclerView(psc_participants_rv)

        psc_participants_rv.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        val dialog = dialogBuilder
            .setView(dialogLayout)
            .setTitle(getString(R.string.signply_sdk_participants))
            .setNegativeButton(getString(R.string.signply_sdk_close)) { dialog, which -> closeDialog(dialog, which) }
            .create()
        participantsDialog = dialog
        participantsDialog?.show()
    }


    private fun showCreateSummaryDialog() {
        val dialogBuilder = AlertDialog.Builder(this@SignplySDKPSCLauncher)
        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.dialog_create_psc_summary, null)

        val date = Date()
        val dateText = android.text.format.DateFormat.getLongDateFormat(this).format(date)

        // Display default expiration dates
        val expirationSlider = dialogLayout.findViewById<Slider>(R.id.expiration_date_slider)
        val expirationDateText = dialogLayout.findViewById<TextView>(R.id.expiration_date_text)
        val participantsCountText = dialogLayout.findViewById<TextView>(R.id.participants_count_text)
        val documentSetNameTil = dialogLayout.findViewById<TextInputLayout>(R.id.documentset_name_til)

        val rememberCheckbox = dialogLayout.findViewById<CheckBox>(R.id.remember_psc_checkbox)
        val rememberDateContainer = dialogLayout.findViewById<LinearLayout>(R.id.remeber_date_container)
        val rememberDateText = dialogLayout.findViewById<TextView>(R.id.remember_date_text)
        val rememberSlider = dialogLayout.findViewById<Slider>(R.id.remember_date_slider)

        // Display default remember dates
        rememberDateText.text = String.format(getString(R.string.rememeber_psc_date), rememberSlider.value.roundToInt())
        // Update the remember days text when the slider changes
        rememberSlider.addOnChangeListener { slider, value, fromUser ->
            updateRememberDateText(rememberDateText, this, rememberSlider, slider, value, fromUser)
        }

        // Set up remember checkbox
        rememberCheckbox.setOnCheckedChangeListener { view, isChecked ->
            onRememberCheckedChanged(rememberDateContainer, view, isChecked)
        }

        // Initialize document set name
        documentSetNameTil.editText?.setText("Firmar Online $dateText")

        // Show participants count
        participantsCountText.text = String.format(getString(R.string.signply_sdk_participants_count), createItem.recipients.size.toString())

        expirationDateText.text = String.format(getString(R.string.expiration_psc_date), expirationSlider.value.roundToInt())

        expirationSlider.addOnChangeListener { slider, value, fromUser ->
            updateExpirationDateText(expirationDateText, this, expirationSlider, slider, value, fromUser)
        }
        val dialog = dialogBuilder.setView(dialogLayout)
            .setTitle(getString(R.string.signply_sdk_documentset_details))
            .setNegativeButton(getString(R.string.signply_sdk_cancel)) { dialog, which -> cancelSummaryDialog(dialog, which) }
            .setPositiveButton(R.string.confirm_documentset_creation) { dialog, which -> onSummaryPositive(dialog, which) }
            .show()
        val positiveButton: Button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        // A mutable Int box captured by the click lambda, so that onCreateSummaryConfirmed can
        // write the reminder days into it.
        val daysRemember = Ref.IntRef()
        positiveButton.setOnClickListener {
            onCreateSummaryConfirmed(rememberCheckbox, daysRemember, rememberSlider, this, documentSetNameTil, expirationSlider, dialog, it)

        }
    }

    /**
     * The participants item uses a custom action view, so the non-null assertions require the menu
     * layout to define one. The image button and count text found here are what
     * updateSendButtonState recolours.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_add_psc_item, menu)

        menuShowParticipantImageButton = menu.findItem(R.id.action_show_psc_participants).actionView!!
            .findViewById(R.id.menu_show_participant_image_button)

        menuShowParticipantTextNumber = menu.findItem(R.id.action_show_psc_participants).actionView!!
            .findViewById(R.id.text_participants_number)

        menuShowParticipantImageButton.setOnClickListener { onParticipantsButtonClicked(this, it) }
        return true
    }
}
