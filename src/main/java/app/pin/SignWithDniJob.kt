/*
 * Reads the card over NFC, signs the document with its key and reports the outcome through the
 * view model. It registers the card provider, loads its keystore with the CAN and tag, and takes
 * the signing key, the certificate chain and the data group 7 image, re-encoded from JPEG 2000 to
 * JPEG. State moves from reading to signing on the main dispatcher before signDocument runs. The
 * inner handler catches every Throwable from signing, so the outer handlers see only failures from
 * the reading phase. Coroutine cancellation is rethrown by both handlers.
 */
package app.pin

import android.content.Context
import android.graphics.Bitmap
import android.nfc.Tag
import android.util.Log
import androidx.lifecycle.viewModelScope
import com.symedor.pdfium.pdfviewer.PDFView
import com.symedor.signplysdk.data.SignplySDKInvalidLicenseException
import com.symedor.signplysdk.data.SignplySDKInvalidParamsException
import com.symedor.signplysdk.data.SignplySDKRenderPDFException
import com.symedor.signplysdk.data.SignplySDKSignPDFException
import com.symedor.signplysdkdni.data.SignplySdkDniParams
import de.tsenger.androsmex.iso7816.command.exception.AuthenticationModeLockedException
import es.gob.jmulticard.jse.provider.DnieLoadParameter
import es.gob.jmulticard.jse.provider.DnieProvider
import es.gob.jmulticard.jse.provider.exception.InvalidCanException
import es.gob.jmulticard.ui.passwordcallback.CancelledOperationException
import image.jp2.Jp2Decoder
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.security.KeyStore
import java.security.PrivateKey
import java.security.Security
import java.security.SignatureException
import java.security.cert.X509Certificate
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun signWithDniJob(params: SignplySdkDniParams, tag: Tag, viewModel: LauncherViewModel, context: Context, pdfView: PDFView) {
    try {
        Log.i("SignplySdkDniViewModel", "Starting signature")
        // Position 1 puts this provider ahead of all others, so the keystore type below resolves
        // to it; if the provider is already installed, the call leaves the list unchanged.
        Security.insertProviderAt(DnieProvider(), 1)

        val ks = KeyStore.getInstance("DNIeKS")
        // A CAN that does not match the card surfaces as InvalidCanException in the outer handler.
        val dnieLoadParameter = DnieLoadParameter.getBuilder(params.can, tag).build()
        ks.load(dnieLoadParameter)

        val privateKey: PrivateKey = ks.getKey("CertFirmaDigital", null) as PrivateKey
        val certificateChain: Array<X509Certificate> = ks.getCertificateChain("CertFirmaDigital") as Array<X509Certificate>
        val signatureGroup = dnieLoadParameter.mrtdCardInfo.dataGroup7
        val bitmap = Jp2Decoder.decode(ByteArrayInputStream(signatureGroup.imageBytes))
        val byteArrayImage = ByteArrayOutputStream()
        // Quality 100 keeps JPEG loss to a minimum; recycle frees the pixels, so the bitmap must
        // not be used after this line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayImage)
        bitmap.recycle()

        // The state write is done on the main dispatcher, after which execution returns to the
        // caller's context.
        withContext(Dispatchers.Main) {
            viewModel.mutableState.value = viewModel.mutableState.value.copy(
                readingDni = false,
                signing = true,
            )
        }

        try {
            val outputUri = viewModel.signDocument(
                params,
                context,
                pdfView,
                privateKey,
                certificateChain,
                byteArrayImage.toByteArray(),
            )
            // Emission runs in its own coroutine on the view model scope, so this function does
            // not wait for it.
            viewModel.viewModelScope.launch {
                UriResultEmitter(viewModel, outputUri).emit()
            }
        } catch (e: SignatureException) {
            viewModel.showDniError(e.message ?: "Error al realizar la firma", true)
        } catch (e: Throwable) {
            e.printStackTrace()
            // Rethrown so the enclosing coroutine still cancels instead of treating cancellation
            // as a signing error.
            if (e is CancellationException) {
                throw e
            }
            // An operation cancelled by the user just closes the dialog, with no error shown.
            if (e is CancelledOperationException) {
                viewModel.mutableState.value = viewModel.mutableState.value.copy(signWithDniDialog = false)
                return
            }
            // These SDK errors, out-of-memory and EOF are emitted unchanged.
            if (e is SignplySDKInvalidLicenseException || e is SignplySDKSignPDFException || e is SignplySDKRenderPDFException || e is SignplySDKInvalidParamsException || e is OutOfMemoryError || e is EOFException) {
                viewModel.viewModelScope.launch {
                    ErrorEmitter(viewModel, e).emit()
                }
            }
            else if (e is AuthenticationModeLockedException) {
                // A locked card is shown with retry disabled, since another attempt cannot
                // succeed.
                viewModel.showDniError(e.message ?: "Error, número máximo de intentos alcanzado. El DNIe está bloqueado", false)
            } else {
                // Any other failure is wrapped as a sign error that keeps the original message.
                viewModel.viewModelScope.launch {
                    ErrorEmitter(
                        viewModel,
                        SignplySDKSignPDFException(e.message)
                    ).emit()
                }
            }

        }
    } catch (e: CancellationException) {
        e.printStackTrace()
        throw e
    } catch (e: InvalidCanException) {
        // Wrong CAN: retry is off, because the same CAN would fail again.
        viewModel.showDniError("El número CAN introducido no se corresponde con el DNI", false)
    } catch (e: Exception) {
        e.printStackTrace()
        // Remaining reading failures, such as a lost NFC link, offer retry.
        viewModel.showDniError("Se ha perdido la conexión: Vuelve a acercar el DNI al dispositivo hasta sentir una vibración y no los muevas.", true)
    }
}
