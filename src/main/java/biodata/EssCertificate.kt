/*
 * Groups optional signer key material: certificate chain, private key, a signing certificate with
 * password, and a mutable biometric encryption certificate.
 */
package biodata

import java.security.PrivateKey
import java.security.cert.X509Certificate

data class EssCertificate(
    val userCertificate: Array<X509Certificate>? = null,
    val userCertificatePrivateKey: PrivateKey? = null,
    val signingCertificate: ByteArray? = null,
    val signingCertificatePassword: String? = null,
    var biometricDataEncryptionCertificate: ByteArray? = null
)
