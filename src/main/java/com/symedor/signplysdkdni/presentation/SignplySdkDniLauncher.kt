/*
 * Activity that hosts the DNI signing UI and passes NFC tags to a LauncherViewModel. onCreate
 * reads SignplySdkDniParams from the intent, parses the document Uri, resolves its display name
 * and then sets the Compose content. Reader mode is turned on in onResume and off in onPause, so
 * tags reach onTagDiscovered only while the activity is in the foreground. A tag is forwarded only
 * while the view model's state shows the sign-with-DNI dialog, together with the params, this
 * activity and pdfView.
 */
package com.symedor.signplysdkdni.presentation

import android.content.Intent
import android.net.Uri
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import app.pin.LauncherScaffold
import app.pin.OnTagDiscovered
import app.pin.LauncherViewModel
import sign.PdfSigner
import com.symedor.pdfium.pdfviewer.PDFView
import com.symedor.signplysdk.data.SignplySDKInvalidParamsException
import com.symedor.signplysdkdni.data.SignplySdkDniParams
import es.gob.fnmt.dniedroid.gui.PasswordUI

class SignplySdkDniLauncher: ComponentActivity(), NfcAdapter.ReaderCallback {
    var nfcAdapter: NfcAdapter? = null
    private lateinit var params: SignplySdkDniParams
    lateinit var fileUri: Uri
    private var fileName: String? = null
    /**
     * onTagDiscovered reads this field, so it must be assigned before a tag is forwarded, because
     * reading an unset lateinit throws.
     */
    lateinit var pdfView: PDFView

    /**
     * Scoped to this activity by viewModels(), so it survives configuration changes.
     */
    val viewModel: LauncherViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            // A missing extra is reported as RESULT_FIRST_USER with SignplySDKInvalidParamsException,
            // then the activity finishes.
            if (intent.getSerializableExtra("signplySdkDniParams") as SignplySdkDniParams? != null) {
                params = intent.getSerializableExtra("signplySdkDniParams") as SignplySdkDniParams
                fileUri = Uri.parse(params.uriString)
                fileName = PdfSigner.resolveDisplayName(null, fileUri, this)
            } else {
                setResult(
                    RESULT_FIRST_USER,
                    Intent().putExtra(
                        "signplySdkDniThrowable",
                        SignplySDKInvalidParamsException("Incorrect SignplySdkDni params")
                    )
                )
                finish()
            }
        } catch (error: Throwable) {
            setResult(
                RESULT_FIRST_USER,
                Intent().putExtra(
                    "signplySdkDniThrowable",
                    SignplySDKInvalidParamsException(error.message)
                )
            )
            finish()
        }

        // getDefaultAdapter returns null on devices without NFC, and the safe calls then skip
        // enabling and disabling reader mode.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        PasswordUI.setAppContext(this)

        setContent {
            LauncherScaffold(this)
        }
    }

    override fun onResume() {
        super.onResume()
        Log.i("SignplySdkDniLauncher", "Enabling Nfc Reader..")
        val options = Bundle()
        // Checks every 1000 ms whether the card is still in the field.
        options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 1000)
        // Polls only NFC-A and NFC-B and skips the NDEF check, so raw tags go straight to this
        // activity's onTagDiscovered.
        nfcAdapter?.enableReaderMode(
            this,
            this,
            NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK,
            options
        )
    }

    override fun onTagDiscovered(tag: Tag?) {
        // Null tags are dropped, and so are tags that arrive while the dialog flag is off, so a
        // card held near the device before the dialog opens starts nothing.
        if (viewModel.state.value.signWithDniDialog && tag != null) {
            viewModel.onEvent(
                OnTagDiscovered(
                    tag = tag,
                    params = params,
                    context = this,
                    pdfView = pdfView
                )
            )
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (NfcAdapter.ACTION_TAG_DISCOVERED == intent.action) {
        }
    }

    override fun onPause() {
        super.onPause()
        nfcAdapter?.disableReaderMode(this)
    }

    companion object {
        /**
         * Gives callers that hold only the activity access to its view model.
         */
        fun getViewModel(launcher: SignplySdkDniLauncher): LauncherViewModel = launcher.viewModel
    }
}
