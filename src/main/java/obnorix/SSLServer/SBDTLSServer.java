/*
 * Holds DTLS server constants: record and handshake type bytes, a cookie salt expiration period
 * and version bytes.
 */
package obnorix.SSLServer;

public final class SBDTLSServer 
{
	static final byte SSL3_CT_HANDSHAKE = 22;
	// Handshake 
	static final byte SSL3_HT_CLIENT_HELLO = 1;
	static final byte SSL3_HT_HELLO_VERIFY_REQUEST = 3;
	static final int DTLS_COOKIE_SALT_EXPIRATION_PERIOD = 300000;
	static final byte DTLS_VERSION_LOW_OPENSSL = 0;
	static final byte DTLS_VERSION_HIGH_OPENSSL = 1;
	/**
	 * -2 and -1 are the unsigned bytes 0xFE and 0xFF.
	 */
	static final byte DTLS_VERSION_HIGH_GOOD = -2;
	static final byte DTLS_VERSION_LOW_GOOD = -1;
}
