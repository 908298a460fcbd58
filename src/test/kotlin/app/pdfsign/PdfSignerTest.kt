package app.pdfsign

import android.net.Uri
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import biodata.EssCertificate
import biodata.SignRequest
import biodata.SignatureAdvanced
import biodata.SignatureCustomText
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.KeyStore
import javax.imageio.ImageIO
import obnorix.Base.TElMemoryStream
import obnorix.PDF.DocumentSteps
import obnorix.PDF.TElPDFDocument
import obnorix.PDF.TElPDFPasswordSecurityHandler
import org.apache.pdfbox.Loader
import org.apache.pdfbox.contentstream.operator.Operator
import org.apache.pdfbox.cos.COSName
import org.apache.pdfbox.cos.COSNumber
import org.apache.pdfbox.cos.COSString
import org.apache.pdfbox.pdfparser.PDFStreamParser
import org.apache.pdfbox.pdfwriter.compress.CompressParameters
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject
import org.apache.pdfbox.util.Matrix
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Which certificate and key the signer's handler gets from the request; encrypted documents signed with their password; documents with cross-reference streams; the custom texts in the signature box. */
@RunWith(RobolectricTestRunner::class)
class PdfSignerTest {
    private fun handler(certificate: EssCertificate?) = SignRequest(Uri.EMPTY, Uri.EMPTY, documentPassword = null, signatureImage = null,
        widgetHeight = 0, widgetWidth = 0, widgetOffsetX = 0, widgetOffsetY = 0, widgetIndexPage = 0,
        advanced = SignatureAdvanced(false, null, null, null, false), certificate = certificate, licenseUser = "", licenseCompany = "")
        .let { PdfSigner(ApplicationProvider.getApplicationContext(), it).createSecurityHandler(it).certStorage }

    @Test
    fun theChainsFirstCertificateOrTheP12sCarriesTheKey() {
        val key = SignPdfSteps.rsa()
        val ca = SignPdfSteps.certificate("CA", SignPdfSteps.rsa())
        val signer = SignPdfSteps.certificate("Signer", key)
        val chain = handler(EssCertificate(arrayOf(signer, ca), key.private))
        assertEquals(2, chain.count)
        assertTrue(chain.getCertificate(0).privateKeyExists)
        assertFalse(chain.getCertificate(1).privateKeyExists)

        // The library reads PKCS#12 files encrypted as PKCS#12 itself defines (the JDK's legacy format), not yet PBES2.
        System.setProperty("keystore.pkcs12.legacy", "true")
        val p12 = ByteArrayOutputStream().also { out ->
            KeyStore.getInstance("PKCS12").apply { load(null); setKeyEntry("signer", key.private, "pw".toCharArray(), arrayOf(signer)) }.store(out, "pw".toCharArray())
        }.toByteArray()
        System.clearProperty("keystore.pkcs12.legacy")
        val fromP12 = handler(EssCertificate(signingCertificate = p12, signingCertificatePassword = "pw"))
        assertEquals(1, fromP12.count)
        assertTrue(fromP12.getCertificate(0).privateKeyExists)
        assertEquals(0, handler(EssCertificate(signingCertificate = p12, signingCertificatePassword = "wrong")).count)
        assertEquals(0, handler(null).count)
    }

    /** Documents that qpdf encrypted with AES-128 and AES-256 (user password "user") are signed with the password and stay encrypted. */
    @Test
    fun aesEncryptedDocumentsAreSignedWithTheirPassword() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val key = SignPdfSteps.rsa()
        for (name in listOf("aes128.pdf", "aes256.pdf")) {
            val input = File(context.cacheDir, name).apply { writeBytes(PdfSignerTest::class.java.getResourceAsStream("/obnorix/PDF/$name")!!.readBytes()) }
            val output = File(context.cacheDir, "signed-$name")
            val request = SignRequest(Uri.fromFile(input), Uri.fromFile(output), documentPassword = "user", signatureImage = null,
                widgetHeight = 40, widgetWidth = 100, widgetOffsetX = 20, widgetOffsetY = 20, widgetIndexPage = 0,
                advanced = SignatureAdvanced(false, null, null, null, false), certificate = EssCertificate(arrayOf(SignPdfSteps.certificate("Signer", key)), key.private),
                licenseUser = "", licenseCompany = "")
            SignPdfSteps.signPdf(PdfSigner(context, request))
            val signed = output.readBytes()
            val doc = TElPDFDocument().apply { DocumentSteps.open(this, TElMemoryStream(signed, 0, signed.size)) }
            assertTrue("it stays encrypted under its password", (doc.encryptionHandler as TElPDFPasswordSecurityHandler).apply { userPassword = "user" }.isUserPasswordValid)
            assertTrue("with the signature appended", signed.toString(Charsets.ISO_8859_1).contains("/ByteRange"))
            SignPdfSteps.verify(signed, "user")
        }
    }

    /** A document with cross-reference streams (PDFBox's compressed save) is signed into one whose new cross-reference stream reads again. */
    @Test
    fun aDocumentWithCrossReferenceStreamsSignsIntoOneThatReadsAgain() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val key = SignPdfSteps.rsa()
        val input = File(context.cacheDir, "xref-streams.pdf").also { f -> PDDocument().use { it.addPage(PDPage()); it.save(f, CompressParameters.DEFAULT_COMPRESSION) } }
        val output = File(context.cacheDir, "signed-xref-streams.pdf")
        SignPdfSteps.signPdf(PdfSigner(context, SignRequest(Uri.fromFile(input), Uri.fromFile(output), documentPassword = null, signatureImage = null,
            widgetHeight = 40, widgetWidth = 100, widgetOffsetX = 20, widgetOffsetY = 20, widgetIndexPage = 0,
            advanced = SignatureAdvanced(false, null, null, null, false), certificate = EssCertificate(arrayOf(SignPdfSteps.certificate("Signer", key)), key.private),
            licenseUser = "", licenseCompany = "")))
        val signed = output.readBytes()
        SignPdfSteps.verify(signed)
        Loader.loadPDF(signed).use { assertEquals("PDFBox reads the signature through it", 1, it.signatureDictionaries.size) }
    }

    /** Custom texts print in the box in place of the library's captions, each on its own line, none over another, and the drawn image above them. */
    @Test
    fun customTextsReplaceTheLibrarysCaptionsInTheBox() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val key = SignPdfSteps.rsa()
        val input = File(context.cacheDir, "plain.pdf").also { f -> PDDocument().use { it.addPage(PDPage()); it.save(f) } }
        val output = File(context.cacheDir, "signed-texts.pdf")
        val image = ByteArrayOutputStream().also { out ->
            ImageIO.write(BufferedImage(200, 80, BufferedImage.TYPE_INT_RGB).apply { createGraphics().run { color = Color.WHITE; fillRect(0, 0, 200, 80); color = Color.BLUE; drawLine(10, 60, 190, 20) } }, "jpg", out)
        }.toByteArray()
        SignPdfSteps.signPdf(PdfSigner(context, SignRequest(Uri.fromFile(input), Uri.fromFile(output), documentPassword = null, signatureImage = image,
            widgetHeight = 80, widgetWidth = 200, widgetOffsetX = 20, widgetOffsetY = 20, widgetIndexPage = 0,
            customText = listOf(SignatureCustomText("Recibi conforme", 10.0), SignatureCustomText("Ana Perez", 10.0)),
            advanced = SignatureAdvanced(false, null, null, null, false), certificate = EssCertificate(arrayOf(SignPdfSteps.certificate("Signer", key)), key.private),
            licenseUser = "", licenseCompany = "")))
        // Each shown string of the box's appearance and its forms, with the height its text matrix puts it at.
        fun shown(form: PDFormXObject): List<Pair<String, Float>> {
            var y = 0f
            return PDFStreamParser(form).parse().windowed(7, partialWindows = true).mapNotNull { t ->
                if ((t.getOrNull(6) as? Operator)?.name == "Tm") y = (t[5] as COSNumber).floatValue()
                (t[0] as? COSString)?.takeIf { (t.getOrNull(1) as? Operator)?.name == "Tj" }?.let { it.string to y }
            } + form.resources.xObjectNames.mapNotNull { form.resources.getXObject(it) as? PDFormXObject }.flatMap { shown(it) }
        }
        // The height of each image's lower edge, from the matrices (cm, saved and restored by q and Q) its Do draws under.
        fun imageBottoms(form: PDFormXObject, outer: Matrix = Matrix()): List<Float> {
            val saved = ArrayDeque<Matrix>(); var ctm = outer; val args = mutableListOf<Any>()
            return PDFStreamParser(form).parse().flatMap { t ->
                if (t !is Operator) { args += t; return@flatMap listOf() }
                val found = when (t.name) {
                    "q" -> listOf<Float>().also { saved.addLast(ctm) }
                    "Q" -> listOf<Float>().also { ctm = saved.removeLast() }
                    "cm" -> listOf<Float>().also { ctm = args.map { (it as COSNumber).floatValue() }.let { m -> Matrix(m[0], m[1], m[2], m[3], m[4], m[5]) }.multiply(ctm) }
                    "Do" -> form.resources.getXObject(args[0] as COSName).let { if (it is PDFormXObject) imageBottoms(it, ctm) else listOf(ctm.translateY) }
                    else -> listOf()
                }
                found.also { args.clear() }
            }
        }
        val (texts, bottoms) = Loader.loadPDF(output).use { doc ->
            doc.documentCatalog.acroForm.fields.single().widgets.single().normalAppearanceStream.let { shown(it).toMap() to imageBottoms(it) }
        }
        assertEquals("the request's texts and none of the library's captions", setOf("Recibi conforme", "Ana Perez"), texts.keys)
        assertTrue("one line each", texts.getValue("Recibi conforme") - texts.getValue("Ana Perez") >= 10f)
        assertTrue("the image above the upper line's top", bottoms.single() >= texts.getValue("Recibi conforme") + 10f)
    }
}
