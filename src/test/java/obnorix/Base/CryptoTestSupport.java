package obnorix.Base;

import java.security.KeyPair;

/** Hex helpers and certificates with their keys for the library's crypto tests. */
public final class CryptoTestSupport {
    static byte[] unhex(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b)
            s.append(String.format("%02x", x));
        return s.toString();
    }

    public static KeyPair rsa() throws Exception {
        return X509CertificateTest.rsa();
    }

    /** A certificate of subject for key (private key loaded), issued by issuer with issuerKey, valid for ten days. */
    public static TElX509Certificate certificate(String subject, KeyPair key, String issuer, KeyPair issuerKey, boolean ca) throws Exception {
        TElX509Certificate cert = X509CertificateTest.load(X509CertificateTest.make(subject, key, issuer, issuerKey.getPrivate(), -1, 10, ca, null));
        cert.loadKeyFromBufferPKCS8(key.getPrivate().getEncoded(), "");
        return cert;
    }
}
