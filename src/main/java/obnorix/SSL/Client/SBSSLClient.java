/*
 * Fills parallel lookup arrays when the class loads, one row per suite. Each row holds the suite
 * number together with its encryption, key exchange, signature, digest and export flag, copied
 * from SBSSLCommon's tables, which are indexed by suite number. The SSL 2.0 rows come from a fixed
 * list. The SSL 3.0 and TLS rows come from one scan over all suite numbers, and afterwards any row
 * left unused is filled with a placeholder. SBSSLServer reads these same arrays.
 */
package obnorix.SSL.Client;

import obnorix.SSL.SBSSLCommon;
import obnorix.SSL.SBSSLConstants;
import obnorix.SSL.TSBDigestAlgorithm;
import obnorix.SSL.TSBEncryptAlgorithm;
import obnorix.SSL.TSBKeyExchangeAlgorithm;
import obnorix.SSL.TSBSignatureAlgorithm;

/**
 * The client's per-version cipher-suite tables: which suites each protocol generation offers, with
 * their algorithms taken from the common suite tables of SBSSLCommon. Rows past the suites a
 * generation has hold SB_SUITE_UNKNOWN.
 */
public final class SBSSLClient
{
	/** SSL 2.0 suites: RSA key exchange with MD5, the export ones included. */
	public static final short[] SSL2Suites = {
		SBSSLConstants.SB_SUITE_RSA_RC4_MD5, SBSSLConstants.SB_SUITE_RSA_RC4_MD5_EXPORT,
		SBSSLConstants.SB_SUITE_RSA_RC2_MD5, SBSSLConstants.SB_SUITE_RSA_RC2_MD5_EXPORT,
		SBSSLConstants.SB_SUITE_RSA_IDEA_MD5, SBSSLConstants.SB_SUITE_RSA_DES_MD5,
		SBSSLConstants.SB_SUITE_RSA_3DES_MD5 };
	/**
	 * Sized 7 to match SSL2Suites; if a suite is added to that list, this array and
	 * SSL2SuitesExportables must grow too, or the loop below throws.
	 */
	public static final TSBEncryptAlgorithm[] SSL2SuitesEncryptions = new TSBEncryptAlgorithm[7];
	public static final boolean[] SSL2SuitesExportables = new boolean[7];

	/** SSL 3.0 suites: those with an MD5 or SHA-1 MAC that are not SSL 2.0 only. */
	public static final short[] SSL3Suites = new short[46];
	public static final TSBEncryptAlgorithm[] SSL3SuitesEncryptions = new TSBEncryptAlgorithm[46];
	public static final TSBKeyExchangeAlgorithm[] SSL3SuitesExchanges = new TSBKeyExchangeAlgorithm[46];
	public static final TSBSignatureAlgorithm[] SSL3SuitesSignatures = new TSBSignatureAlgorithm[46];
	public static final TSBDigestAlgorithm[] SSL3SuitesDigests = new TSBDigestAlgorithm[46];
	public static final boolean[] SSL3SuitesExportables = new boolean[46];

	/** TLS suites: every suite but the null one and the SSL 2.0 only ones. */
	public static final short[] TLS1Suites = new short[238];
	public static final TSBEncryptAlgorithm[] TLS1SuitesEncryptions = new TSBEncryptAlgorithm[238];
	public static final TSBKeyExchangeAlgorithm[] TLS1SuitesExchanges = new TSBKeyExchangeAlgorithm[238];
	public static final TSBSignatureAlgorithm[] TLS1SuitesSignatures = new TSBSignatureAlgorithm[238];
	public static final TSBDigestAlgorithm[] TLS1SuitesDigests = new TSBDigestAlgorithm[238];
	public static final boolean[] TLS1SuitesExportables = new boolean[238];

	static
	{
		// The SSL 2.0 rows carry only encryption and exportability; the other algorithm columns
		// exist only for the later generations.
		for (int i = 0; i < SSL2Suites.length; i++)
		{
			SSL2SuitesEncryptions[i] = SBSSLCommon.SSLCipherSuiteEncryptionAlgorithms[SSL2Suites[i]];
			SSL2SuitesExportables[i] = isExportable(SSL2Suites[i]);
		}
		// n3 and n1 count the filled rows of the SSL 3.0 and TLS tables, and each one also gives
		// the next free row.
		int n3 = 0, n1 = 0;
		// The scan starts at 1, so suite index 0 never enters either table. It walks in
		// suite-number order, and that order becomes the row order.
		for (short s = 1; s <= SBSSLConstants.SB_SUITE_LAST; s++)
		{
			// SSL 2.0-only suites are skipped here, so they appear only in SSL2Suites.
			if (isSSL2Only(s))
				continue;
			TSBDigestAlgorithm d = SBSSLCommon.SSLCipherSuiteDigestAlgorithms[s];
			// A suite joins the SSL 3.0 table only if its MAC is MD5 or SHA-1. Once 46 rows are
			// filled, any later qualifying suites are left out.
			if (n3 < SSL3Suites.length && (d == TSBDigestAlgorithm.daMD5 || d == TSBDigestAlgorithm.daSHA))
				n3 = setRow(SSL3Suites, SSL3SuitesEncryptions, SSL3SuitesExchanges, SSL3SuitesSignatures, SSL3SuitesDigests, SSL3SuitesExportables, n3, s);
			// Every suite that is not SSL 2.0-only goes into the TLS table while room remains, up
			// to 238 rows.
			if (n1 < TLS1Suites.length)
				n1 = setRow(TLS1Suites, TLS1SuitesEncryptions, TLS1SuitesExchanges, TLS1SuitesSignatures, TLS1SuitesDigests, TLS1SuitesExportables, n1, s);
		}
		// Pads the remaining rows. For example, if the scan found 40 SSL 3.0 suites, rows 40 to 45
		// get SB_SUITE_UNKNOWN, and the return value of setRow is not needed because the loop
		// itself advances n3.
		for (; n3 < SSL3Suites.length; n3++)
			setRow(SSL3Suites, SSL3SuitesEncryptions, SSL3SuitesExchanges, SSL3SuitesSignatures, SSL3SuitesDigests, SSL3SuitesExportables, n3, SBSSLConstants.SB_SUITE_UNKNOWN);
		for (; n1 < TLS1Suites.length; n1++)
			setRow(TLS1Suites, TLS1SuitesEncryptions, TLS1SuitesExchanges, TLS1SuitesSignatures, TLS1SuitesDigests, TLS1SuitesExportables, n1, SBSSLConstants.SB_SUITE_UNKNOWN);
	}

	/**
	 * These are the three suites that the SSL 2.0 list has and the later tables must not.
	 */
	static boolean isSSL2Only(short suite)
	{
		return suite == SBSSLConstants.SB_SUITE_RSA_IDEA_MD5 || suite == SBSSLConstants.SB_SUITE_RSA_DES_MD5 || suite == SBSSLConstants.SB_SUITE_RSA_3DES_MD5;
	}

	static boolean isExportable(short suite)
	{
		// A negative suite returns false before the array is indexed. Otherwise a suite counts as
		// exportable when its name exists and contains "EXPORT".
		return suite >= 0 && SBSSLConstants.SSLCipherSuiteNames[suite] != null && SBSSLConstants.SSLCipherSuiteNames[suite].contains("EXPORT");
	}

	/**
	 * Writes one row across the six parallel arrays and returns row + 1, so callers can chain the
	 * row counter.
	 */
	static int setRow(short[] suites, TSBEncryptAlgorithm[] enc, TSBKeyExchangeAlgorithm[] kex, TSBSignatureAlgorithm[] sig, TSBDigestAlgorithm[] dig, boolean[] exp, int row, short suite)
	{
		suites[row] = suite;
		// Any negative suite counts as unknown and gets the NULL algorithms. A padding row is
		// filled with NULL values only when SB_SUITE_UNKNOWN is negative.
		boolean known = suite >= 0;
		enc[row] = known ? SBSSLCommon.SSLCipherSuiteEncryptionAlgorithms[suite] : TSBEncryptAlgorithm.eaNULL;
		kex[row] = known ? SBSSLCommon.SSLCipherSuiteKeyExchangeAlgorithms[suite] : TSBKeyExchangeAlgorithm.kaNULL;
		sig[row] = known ? SBSSLCommon.SSLCipherSuiteSignatureAlgorithms[suite] : TSBSignatureAlgorithm.saNull;
		dig[row] = known ? SBSSLCommon.SSLCipherSuiteDigestAlgorithms[suite] : TSBDigestAlgorithm.daNULL;
		exp[row] = isExportable(suite);
		return row + 1;
	}
}
