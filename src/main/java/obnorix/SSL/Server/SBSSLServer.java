/*
 * Gives the server the same cipher-suite tables as the client by referring to SBSSLClient's arrays
 * rather than building its own, and holds the default size of the Diffie-Hellman group.
 */
package obnorix.SSL.Server;

import obnorix.SSL.Client.SBSSLClient;
import obnorix.SSL.TSBDigestAlgorithm;
import obnorix.SSL.TSBEncryptAlgorithm;
import obnorix.SSL.TSBKeyExchangeAlgorithm;
import obnorix.SSL.TSBSignatureAlgorithm;

/**
 * The server's per-version cipher-suite tables, the same generations the client offers, and the
 * default size of the server's Diffie-Hellman group.
 */
public final class SBSSLServer
{
	/** Bits of the DH group a server environment generates when none is asked for. */
	public static int G_SSLDHKeyLength = 2048;

	/**
	 * These are the same array objects as in SBSSLClient. Reading this class first loads
	 * SBSSLClient, whose static block has filled them, and a change made through either class
	 * shows in both.
	 */
	public static final short[] SSL2Suites = SBSSLClient.SSL2Suites;
	public static final TSBEncryptAlgorithm[] SSL2SuitesEncryptions = SBSSLClient.SSL2SuitesEncryptions;
	public static final boolean[] SSL2SuitesExportables = SBSSLClient.SSL2SuitesExportables;

	/**
	 * The SSL 3.0 columns are shared with the client's arrays, 46 rows each.
	 */
	public static final short[] SSL3Suites = SBSSLClient.SSL3Suites;
	public static final TSBEncryptAlgorithm[] SSL3SuitesEncryptions = SBSSLClient.SSL3SuitesEncryptions;
	public static final TSBKeyExchangeAlgorithm[] SSL3SuitesExchanges = SBSSLClient.SSL3SuitesExchanges;
	public static final TSBSignatureAlgorithm[] SSL3SuitesSignatures = SBSSLClient.SSL3SuitesSignatures;
	public static final TSBDigestAlgorithm[] SSL3SuitesDigests = SBSSLClient.SSL3SuitesDigests;
	public static final boolean[] SSL3SuitesExportables = SBSSLClient.SSL3SuitesExportables;

	/**
	 * The TLS columns are shared with the client's arrays, 238 rows each, including the padding
	 * rows.
	 */
	public static final short[] TLS1Suites = SBSSLClient.TLS1Suites;
	public static final TSBEncryptAlgorithm[] TLS1SuitesEncryptions = SBSSLClient.TLS1SuitesEncryptions;
	public static final TSBKeyExchangeAlgorithm[] TLS1SuitesExchanges = SBSSLClient.TLS1SuitesExchanges;
	public static final TSBSignatureAlgorithm[] TLS1SuitesSignatures = SBSSLClient.TLS1SuitesSignatures;
	public static final TSBDigestAlgorithm[] TLS1SuitesDigests = SBSSLClient.TLS1SuitesDigests;
	public static final boolean[] TLS1SuitesExportables = SBSSLClient.TLS1SuitesExportables;
}
