/*
 * Package-private constants for DTLS server code: a handshake content type, two pairs of version
 * bytes, two handshake message types and a cookie salt expiration period.
 */
package obnorix.SSL.Server;

public final class SBDTLSServer {

    static final byte SSL3_CT_HANDSHAKE = 22;

    static final byte DTLS_VERSION_LOW_OPENSSL = 0;
    static final byte DTLS_VERSION_HIGH_OPENSSL = 1;
    /**
     * 255 and 254 exceed the byte range, so the casts store them as -1 and -2.
     */
    static final byte DTLS_VERSION_LOW_GOOD = (byte) 255;
    static final byte DTLS_VERSION_HIGH_GOOD = (byte) 254;
    static final byte SSL3_HT_HELLO_VERIFY_REQUEST = 3;
    static final int DTLS_COOKIE_SALT_EXPIRATION_PERIOD = 300000;

    static final byte SSL3_HT_CLIENT_HELLO = (byte) 1;
}
