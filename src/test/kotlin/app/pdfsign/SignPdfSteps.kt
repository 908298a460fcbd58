package app.pdfsign

import android.content.Context
import android.util.Base64
import biodata.BioDataEncoder
import biodata.SignRequest
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.cert.X509Certificate
import java.util.Date
import javax.security.auth.x500.X500Principal
import obnorix.Base.EElLicenseError
import obnorix.Base.TElMemoryCertStorage
import obnorix.Base.TElMemoryStream
import obnorix.Base.TElMessageEncryptor
import obnorix.Base.TElPKCS7Message
import obnorix.Base.TElX509Certificate
import obnorix.Base.TSBPKCS7ContentType
import obnorix.PDF.AdES.TElPDFAdvancedPublicKeySecurityHandler
import obnorix.PDF.AdES.TSBPAdESSignatureSizeEstimationStrategy
import obnorix.PDF.AdES.TSBPDFCertValidatorPreparedEvent
import obnorix.PDF.AdES.ValidateSteps
import obnorix.PDF.DocumentSteps
import obnorix.PDF.EElPDFParseError
import obnorix.PDF.TElPDFDocument
import obnorix.PDF.TElPDFPasswordSecurityHandler
import org.bouncycastle.x509.X509V3CertificateGenerator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue

/**
 * signPdf's steps (SignPdf.kt) for a request the SDK's licence check has let through, with the
 * library's own licence gates passed the same way: TElPDFDocument.open and close(true), the biometric
 * data's encryptor and the handler's signHash run from the step after their checks.
 */
object SignPdfSteps {
    fun rsa(): KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

    @Suppress("DEPRECATION")
    fun certificate(name: String, key: KeyPair): X509Certificate = X509V3CertificateGenerator().run {
        setSerialNumber(BigInteger.valueOf(System.nanoTime()))
        setSubjectDN(X500Principal("CN=$name"))
        setIssuerDN(X500Principal("CN=$name"))
        setNotBefore(Date(System.currentTimeMillis() - 86_400_000))
        setNotAfter(Date(System.currentTimeMillis() + 86_400_000))
        setPublicKey(key.public)
        setSignatureAlgorithm("SHA256WithRSA")
        generate(key.private)
    }

    /** The app's handler as one whose signHash runs what the library's runs after its licence checks. */
    class PastGate(app: TElPDFAdvancedPublicKeySecurityHandler) : TElPDFAdvancedPublicKeySecurityHandler() {
        init {
            certStorage = app.certStorage
            autoCollectRevocationInfo = app.autoCollectRevocationInfo
            setOnBeforeSign(app.onBeforeSign)
            tspClient = app.tspClient
        }

        override fun signHash(hash: ByteArray, offset: Int, size: Int): ByteArray = internalSignHash(hash, offset, size, false)
    }

    /** What TElMessageEncryptor.encrypt runs after its licence check, as BioDataEncoder sets it up (AES-256). */
    private fun encrypt(recipient: ByteArray, data: ByteArray): ByteArray {
        val enc = TElMessageEncryptor().apply {
            certStorage = TElMemoryCertStorage().apply { add(TElX509Certificate().apply { loadFromBufferAuto(recipient, 0, recipient.size, "") }, false) }
            algorithm = 28679
            bitsInKey = 256
        }
        val msg = TElPKCS7Message().apply { setContentType(TSBPKCS7ContentType.ctEnvelopedData) }
        msg.envelopedData.setVersion(enc.appropriateEnvDataVersion)
        val key = arrayOf(ByteArray(0)); val iv = arrayOf(ByteArray(0)); val other = arrayOf(ByteArray(0))
        enc.adjustKeyAndIVLengths(key, iv, other)
        enc.generateContentKey(key, iv, other)
        enc.setRecipients(msg, key[0])
        enc.setOtherInfo(msg)
        msg.envelopedData.encryptedContent.apply {
            setContentType(obnorix.Base.TByteArrayConst.assign_2(obnorix.Base.SBPKCS7.SB_OID_PKCS7_DATA))
            setContentEncryptionAlgorithm(obnorix.Base.SBConstants.getOIDByAlgorithm(28679))
            setEncryptedContent(enc.encryptContent(ByteArray(0), data, key[0], iv[0], other[0], arrayOf(ByteArray(0))))
            enc.setupAlgorithmParams(this, key[0], iv[0], other[0], 0)
        }
        val out = arrayOf(ByteArray(0)); val size = intArrayOf(0)
        msg.saveToBuffer(out, size)
        out[0] = ByteArray(size[0])
        msg.saveToBuffer(out, size)
        return out[0].copyOf(size[0])
    }

    /** BioDataEncoder.encodeBioData up to the encryptor's gate, then the encryption that follows it. */
    private fun encodeBioData(request: SignRequest) {
        if (request.biometric.bioData == null) return BioDataEncoder.encodeBioData(request)
        assertThrows(EElLicenseError::class.java) { BioDataEncoder.encodeBioData(request) }
        val lines = String(Base64.decode(request.biometric.bioData!!.rawData, Base64.DEFAULT), Charsets.ISO_8859_1).split("\n").dropLast(2)
        fun call(name: String, type: Class<*>, arg: Any) = BioDataEncoder::class.java.getDeclaredMethod(name, type).apply { isAccessible = true }.invoke(null, arg) as ByteArray
        val sdi = call("compressData", ByteArray::class.java, call("sdiEncode", List::class.java, lines))
        request.biometric.bioData!!.encryptedData = Base64.encodeToString(encrypt(request.certificate!!.biometricDataEncryptionCertificate!!, sdi), Base64.DEFAULT)
    }

    fun signPdf(signer: PdfSigner) {
        val essSign = signer.essSign
        signer.context.contentResolver.openInputStream(essSign.inputUri)!!.use { docInput ->
            signer.context.contentResolver.openOutputStream(essSign.outputUri)!!.use { docOutput ->
                val memStream = TElMemoryStream(docInput, docOutput)
                val doc = TElPDFDocument().apply { ownActivatedSecurityHandlers = true; decryptionMode = 2; adobe8Compatibility = false }
                try {
                    DocumentSteps.open(doc, memStream)
                } catch (e: EElPDFParseError) {
                    return signer.protectPdfCopy(e, essSign)
                }
                if (doc.encrypted) {
                    (doc.encryptionHandler as TElPDFPasswordSecurityHandler).apply {
                        userPassword = essSign.documentPassword ?: ""
                        if (!isUserPasswordValid) ownerPassword = essSign.documentPassword ?: ""
                    }
                    doc.decrypt()
                }
                val sig = signer.createSignatureField(doc, essSign)
                essSign.certificate?.apply { biometricDataEncryptionCertificate = biometricDataEncryptionCertificate ?: Base64.decode(signer.defaultEncryptionCertificate, Base64.DEFAULT) }
                encodeBioData(essSign)
                val handler = PastGate(signer.createSecurityHandler(essSign))
                sig.setHandler(handler)
                handler.signatureSizeEstimationStrategy = TSBPAdESSignatureSizeEstimationStrategy.psesSmart
                handler.setOnCertValidatorPrepared(TSBPDFCertValidatorPreparedEvent(signer.certValidatorCallback))
                essSign.biometric.bioData.let { sig.setExtraSpace((it?.compressedData?.length ?: 0) + (it?.encryptedData?.length ?: 0)) }
                signer.addSignatureTexts(sig, essSign)
                signer.configureTimestamp(essSign, handler)
                doc.compress = true
                DocumentSteps.closeSigned(doc)
                memStream.close()
            }
        }
    }

    /** What TElPDFSignature.validate checks, past the handler's licence gate: the CMS over the signed byte ranges (validateHash); with a password, once the document is decrypted. */
    fun verify(signed: ByteArray, password: String? = null): TElPDFAdvancedPublicKeySecurityHandler {
        val doc = TElPDFDocument().apply { DocumentSteps.open(this, TElMemoryStream(signed, 0, signed.size)) }
        password?.let { (doc.encryptionHandler as TElPDFPasswordSecurityHandler).userPassword = it; doc.decrypt() }
        val sig = doc.getSignatureEntry(doc.signatureEntryCount - 1)
        val handler = sig.handler as TElPDFAdvancedPublicKeySecurityHandler
        handler.initializeVerifying(doc.pdfFile)
        handler.beginHashCalculation()
        for (i in 0 until sig.byteRangeCount) sig.getByteRanges(i).let { handler.hashBlock(signed, it.startOffset, it.count) }
        val hash = handler.endHashCalculation()
        assertTrue("the signature and its signing-certificate attribute check out", ValidateSteps.validateHash(handler, hash, 0, hash.size))
        val last = sig.getByteRanges(sig.byteRangeCount - 1)
        assertEquals("the ranges reach the end of the file", signed.size, last.startOffset + last.count)
        return handler
    }
}
