package com.symedor.signply.presentation.external.web

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.symedor.signply.R
import com.symedor.signply.api.external_web.model.ExternalWebEvent
import com.symedor.signply.databinding.ActivityExternalWebBinding
import com.symedor.signply.presentation.utility.hide
import com.symedor.signply.presentation.utility.show
import com.symedor.signply.state.DataState
import com.symedor.signplysdk.presentation.SignplySDKLauncher
import dagger.hilt.android.AndroidEntryPoint
import java.io.Serializable

@AndroidEntryPoint(androidx.appcompat.app.AppCompatActivity::class)
class ExternalWebActivity: Hilt_ExternalWebActivity() {

    private lateinit var binding: ActivityExternalWebBinding
    /**
     * The view model is scoped to this activity, so its LiveData outlives configuration changes.
     */
    private val externalWebViewModel: ExternalWebViewModel by viewModels()

    /* Instanciación del ActivityResultContracts para poder obtener un contrato del tipo
    * StartActivityForResult y obtener el resultado en el callback del lanzamiento. */
    private val getSignedDocument =
        /* La función registerForActivityResult registra el callback. */
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            /* Obtenemos el resultado. */
            res ->

            /* Ahora devolvemos el resultado que obtenemos de SIGNplySDKLauncher. */
            setResult(res.resultCode)

            // The caller already has the SDK's result code from setResult above, so the dialogs
            // below only decide when this activity finishes.
            val uri = res.data?.data

            // Upload needs both a data URI and RESULT_OK; an OK result without a URI matches no
            // branch, so no dialog appears and the activity does not finish.
            if (uri != null && res.resultCode == RESULT_OK) {

                /* Enviamos el evento de firma. */
                externalWebViewModel.sendEvent(ExternalWebEvent.SIGNED_FILE, true)

                /* La firma ha ido bien y subimos el documento. */
                externalWebViewModel.uploadDocument(uri!!)
            }
            else if (res.resultCode == RESULT_FIRST_USER) {

                /* Enviamos el evento de firma. */
                externalWebViewModel.sendEvent(ExternalWebEvent.SIGNED_FILE, false)

                // The safe cast gives null when the extra is missing or is not a Throwable, and
                // the dialog then shows an empty message.
                val throwable = res.data?.extras?.getSerializable("signplySDKThrowable") as? Throwable

                /* Hay un error. */
                displayErrorDialog(throwable?.message ?: "")
            }
            else if (res.resultCode == RESULT_CANCELED) {
                // Cancelling is shown as a warning rather than an error, but OK still finishes the
                // activity.
                val cancelled = getString(R.string.cancelled)

                displayWarningDialog(cancelled)
            }
        }

    /* Activity Life Cycle */
    override fun onCreate(savedInstanceState: Bundle?) {

        // The theme is set before super.onCreate so it applies to everything inflated afterwards.
        setTheme(R.style.Theme_SIGNply)
        super.onCreate(savedInstanceState)

        /* Inflate binding and load it to the view. */
        binding = ActivityExternalWebBinding.inflate(layoutInflater)
        // Views must exist before subscribeObservers, because the observers write to the binding.
        setContentView(binding.root)

        /* Subscribe to the LiveData properties exposed to UI state. */
        subscribeObservers()

        /* Procesamos la URI. */
        externalWebViewModel.handleUri(intent.data)

        /* Subimos los documentos pendientes. */
        externalWebViewModel.uploadPengingDocuments()
    }

    /* PRIVATE FUNCTIONS */

    private fun subscribeObservers() {

        // Both observers use the activity as LifecycleOwner, so LiveData delivers states only
        // while it is started and removes them when it is destroyed.
        lifecycleScope.launchWhenCreated {

            /* Observamos los parámetros del SDK y el estado de subida del documento
            * para mostrar el progreso y el resultado. */
            externalWebViewModel.signplySDKParams.observe(this@ExternalWebActivity) { state ->
                when (state) {
                    /* Success */
                    is DataState.Success -> {
                        hide(binding.loadingLayout)

                        /* Mostrar el signplySDK para el usuario firme. */
                        val signplySDKLauncherIntent = Intent(this@ExternalWebActivity, SignplySDKLauncher::class.java)
                        // The cast throws ClassCastException at runtime if the success payload is
                        // not Serializable.
                        signplySDKLauncherIntent.putExtra(
                            "signplySDKParams",
                            state.data as Serializable
                        )

                        /* Lanzamos el SIGNplySDKLauncher y esperamos su resultado. */
                        getSignedDocument.launch(signplySDKLauncherIntent)
                    }

                    /* Error */
                    is DataState.Error -> {
                        hide(binding.loadingLayout)
                        // An exception with no message falls back to the generic error text.
                        val errorText = state.exception.message ?: getString(R.string.unexpected_error_occurred)

                        /* Mostramos el error y salimos. */
                        displayErrorDialog(errorText)
                    }

                    /* Loading */
                    is DataState.Loading -> {

                        /* Ponemos el mensaje de progreso. */
                        binding.loadingText.text = getString(R.string.downloading)

                        show(binding.loadingLayout)
                    }

                    else -> {}
                }
            }

            // This observer shares loadingLayout with the parameters observer; each state hides or
            // shows it again, so the later state wins.
            externalWebViewModel.uploadDocumentState.observe(this@ExternalWebActivity) { state ->
                when (state) {
                    /* Success */
                    is DataState.Success -> {
                        hide(binding.loadingLayout)

                        val extra = getString(R.string.document_uploaded_success)

                        displayOKDialog(extra)
                    }

                    /* Error */
                    is DataState.Error -> {
                        hide(binding.loadingLayout)
                        val errorText = state.exception.message ?: getString(R.string.unexpected_error_occurred)

                        /* Mostramos el error y salimos. */
                        displayErrorDialog(errorText)
                    }

                    /* Loading */
                    is DataState.Loading -> {
                        /* Ponemos el mensaje de progreso. */
                        binding.loadingText.text = getString(R.string.uploading)

                        show(binding.loadingLayout)
                    }

                    else -> {}
                }
            }
        }
    }

    /* Función para generar alertDialog personalizado con el layout alert_error.xml */
    private fun displayErrorDialog(message: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        // Not cancelable, so back or an outside tap cannot dismiss it; only OK closes it, and OK
        // always finishes the activity.
        builder.setCancelable(false)

        val inflater: LayoutInflater = getLayoutInflater()
        // No parent is passed because the dialog supplies its own container once setView is
        // called.
        val dialogLayout : View = inflater.inflate(R.layout.alert_error, null)
        val error: TextView = dialogLayout.findViewById(R.id.error_text)
        error.text = message

        builder.setView(dialogLayout)
        builder.setPositiveButton("OK") { dialogInterface, i -> finish() }.show()
    }

    /* Función para generar alertDialog personalizado con el layout alert_ok.xml */
    private fun displayOKDialog(extra: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setCancelable(false)

        val inflater: LayoutInflater = getLayoutInflater()
        val dialogLayout : View = inflater.inflate(R.layout.alert_ok, null)
        val extraText: TextView = dialogLayout.findViewById(R.id.message_text)
        extraText.text = extra

        builder.setView(dialogLayout)
        builder.setPositiveButton("OK") { dialogInterface, i -> finish() }.show()
    }

    /* Función para generar alertDialog personalizado con el layout alert_warning.xml */
    private fun displayWarningDialog(message: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setCancelable(false)

        val inflater: LayoutInflater = getLayoutInflater()
        val dialogLayout : View = inflater.inflate(R.layout.alert_warning, null)
        val error: TextView = dialogLayout.findViewById(R.id.message_text)
        error.text = message

        builder.setView(dialogLayout)
        builder.setPositiveButton("OK") { dialogInterface, i -> finish() }.show()
    }

}
