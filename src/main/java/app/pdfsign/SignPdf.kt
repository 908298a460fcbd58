/*
 * Signs a PDF read from a content URI by opening it with the signing library, decrypting it when
 * needed, adding a signature field and a security handler, and then writing it out when the
 * document is closed. A file that cannot be parsed goes to protectPdfCopy and is not signed.
 * Biometric data is encoded after the encryption certificate is settled. The extra signature space
 * is then read from that data before the handler's texts and timestamp are configured.
 */
package app.pdfsign

import android.util.Base64
import biodata.BioDataEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import obnorix.Base.TElMemoryStream
import obnorix.PDF.AdES.TSBPAdESSignatureSizeEstimationStrategy
import obnorix.PDF.AdES.TSBPDFCertValidatorPreparedEvent
import obnorix.PDF.EElPDFParseError
import obnorix.PDF.TElPDFDocument
import obnorix.PDF.TElPDFPasswordSecurityHandler

/**
 * Reads the input URI and writes the signed document to the output URI. On OutOfMemoryError it
 * retries itself once on Dispatchers.IO, guarded by retriedAfterOutOfMemory.
 */
internal suspend fun PdfSigner.signPdf() {
    essSign.inputUri.let { inputUri ->
        context.contentResolver.openInputStream(inputUri).let { docInput ->
            if (docInput == null)
                // The resolver can return null instead of a stream, and that case is raised here
                // before the output URI is touched.
                throw Exception("Invalid input file")
            essSign.outputUri.let { outputUri ->
                context.contentResolver.openOutputStream(outputUri).let { docOutput ->
                    if (docOutput == null)
                        throw Exception("Invalid output file")
                    // Both streams are closed by use when this block ends, including on the early
                    // return after a parse error and when an exception propagates.
                    docInput.use {
                        docOutput.use {
                            val memStream = TElMemoryStream(docInput, docOutput)
                            val doc = TElPDFDocument()
                            doc.ownActivatedSecurityHandlers = true
                            doc.decryptionMode = 2
                            doc.adobe8Compatibility = false
                            try {
                                doc.open(memStream)
                            } catch (e: EElPDFParseError) {
                                // An unparsable file goes to protectPdfCopy and signPdf returns at
                                // once. Because let and use are inline, this return leaves the
                                // whole function, and use still closes both streams.
                                protectPdfCopy(e, essSign)
                                return
                            }
                            val password = essSign.documentPassword
                            if (doc.encrypted) {
                                (doc.encryptionHandler as? TElPDFPasswordSecurityHandler)?.let { handler ->
                                    handler.userPassword = password ?: ""
                                    // The same password is tried first as the user password and,
                                    // only if the handler rejects it, as the owner password. A
                                    // null password is tried as an empty string.
                                    if (!handler.isUserPasswordValid)
                                        handler.ownerPassword = password ?: ""
                                }
                                // Runs for any encrypted document, even when its handler is not a
                                // password handler and no password was set.
                                doc.decrypt()
                            }
                            createSignatureField(doc, essSign).let { sig ->
                                (essSign.certificate?.biometricDataEncryptionCertificate ?: Base64.decode(defaultEncryptionCertificate, Base64.DEFAULT)).let {
                                    essSign.certificate?.biometricDataEncryptionCertificate = it
                                }
                                // Runs after the encryption certificate is settled and before the
                                // signature space below is sized from the compressed and encrypted
                                // lengths.
                                BioDataEncoder.encodeBioData(essSign)
                                createSecurityHandler(essSign).let { handler ->
                                    sig.setHandler(handler)
                                    handler.signatureSizeEstimationStrategy = TSBPAdESSignatureSizeEstimationStrategy.psesSmart
                                    handler.setOnCertValidatorPrepared(TSBPDFCertValidatorPreparedEvent(certValidatorCallback))
                                    // Extra space is the sum of both lengths, with missing data
                                    // counted as zero; for example 1200 compressed plus 800
                                    // encrypted reserves 2000 more.
                                    essSign.biometric.bioData.let { bioInfo ->
                                        sig.setExtraSpace((bioInfo?.compressedData?.length ?: 0) + (bioInfo?.encryptedData?.length ?: 0))
                                    }
                                    addSignatureTexts(sig, essSign)
                                    configureTimestamp(essSign, handler)
                                    try {
                                        // Only this write-out block is covered for
                                        // OutOfMemoryError. close(true) writes the signed document
                                        // through memStream, and the handler is destroyed only
                                        // after the write succeeds.
                                        doc.compress = true
                                        doc.close(true)
                                        memStream.close()
                                        handler.Destroy()
                            } catch (oe: OutOfMemoryError) {
                                        // Retry once on the IO dispatcher; a second failure is rethrown
                                        if (retriedAfterOutOfMemory) {
                                            throw oe
                                        } else {
                                            retriedAfterOutOfMemory = true
                                            // The retry runs signPdf from the start and reopens
                                            // both URIs, while this call's streams stay open until
                                            // the retry returns.
                                            withContext(Dispatchers.IO) {
                                                signPdf()
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
