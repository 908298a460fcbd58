package biodata

import android.net.Uri
import android.util.Base64
import core.BioDataException
import core.CertificateLoadException
import model.BiometricInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What stops the biometric data's encoding before the library encrypts it. */
@RunWith(RobolectricTestRunner::class)
class BioDataEncoderTest {
    private fun request(raw: String, active: Boolean = true) = SignRequest(inputUri = Uri.EMPTY, outputUri = Uri.EMPTY, documentPassword = null,
        signatureImage = null, widgetHeight = 0, widgetWidth = 0, widgetOffsetX = 0, widgetOffsetY = 0, widgetIndexPage = 0,
        biometric = EssBiometric(active, BiometricInfo().apply { rawData = Base64.encodeToString(raw.toByteArray(), Base64.DEFAULT) }),
        advanced = SignatureAdvanced(false, null, null, null, false),
        certificate = EssCertificate(biometricDataEncryptionCertificate = byteArrayOf(1, 2, 3)), licenseUser = "", licenseCompany = "")

    @Test
    fun offMalformedDataAndAnUnreadableCertificateStopTheEncoding() {
        val off = request("X;Y\n", active = false)
        BioDataEncoder.encodeBioData(off)
        assertNull(off.biometric.bioData!!.compressedData)

        val error = assertThrows(BioDataException::class.java) { BioDataEncoder.encodeBioData(request("X;Y;PRESS;SW;TIME\n1;2;3;1;0\n")) }
        assertTrue(error.message!!.startsWith("bioData is corrupted or malformed"))

        // The header lines are compressed before the certificate is read.
        val good = request("MAX_X;MAX_Y;MAX_PRESS;LCD_WIDTH;LCD_HEIGHT;LX;RX;TY;BY\n100;50;512;100;50;0;100;0;50\nX;Y;PRESS;SW;TIME\n1;2;3;1;0\n4;5;6;1;10\n")
        val refused = assertThrows(CertificateLoadException::class.java) { BioDataEncoder.encodeBioData(good) }
        assertTrue(refused.message!!.startsWith("Error loading Encryption Certificate: "))
        assertNotNull(good.biometric.bioData!!.compressedData)
        assertNull(good.biometric.bioData!!.encryptedData)
        val header = java.util.zip.InflaterInputStream(Base64.decode(good.biometric.bioData!!.compressedData, Base64.DEFAULT).inputStream()).readBytes()
        assertEquals("MAX_X;MAX_Y;MAX_PRESS;LCD_WIDTH;LCD_HEIGHT;LX;RX;TY;BY\n100;50;512;100;50;0;100;0;50", header.decodeToString())
    }
}
