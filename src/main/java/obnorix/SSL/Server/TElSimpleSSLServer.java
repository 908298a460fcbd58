/*
 * Extends a TCP server with a full set of SSL/TLS handshake settings (cipher suite switches and
 * priorities, compression flags, curve and point extensions, certificate and key stores, event
 * handlers) and routes per-connection calls to the TElSimpleSSLServerThread created for each
 * client. The constructor fills in the defaults, and the setters change them afterwards.
 * setActive(true) first runs ensureKeysReady, so a TLS server whose certificate store is empty
 * gets a generated certificate before it starts. sendData, sendKeepAlive and getConnectionInfo
 * each take the inherited connections read lock, look up the client thread by ID and forward the
 * call to it. Event handlers live in private objects that the get and set methods deep-copy out of
 * and into, and Destroy frees the owned resources before the base teardown.
 */
package obnorix.SSL.Server;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElKeyMaterialStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElSRPCredentialStore;
import obnorix.Base.TElTCPServer;
import obnorix.Base.TElTCPServerClientThread;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBErrorEvent;
import obnorix.PKI.TElX509CertificateEx;
import obnorix.SSL.TElServerSSLExtensions;
import obnorix.SSL.TSBCiphersNegotiatedEvent;
import obnorix.SSL.TSBExtensionsPreparedEvent;
import obnorix.SSL.TSBExtensionsReceivedEvent;
import obnorix.SSL.TSBRenegotiationAttackPreventionMode;
import obnorix.SSL.TSBRenegotiationStartEvent;
import obnorix.SSL.TSBSSLPredefinedConfiguration;

/**
 * Settings are plain fields with no locking of their own, so they are meant to be changed while no
 * connection is using them; only the per-connection calls go through the inherited
 * FConnectionsAccess lock.
 */
public class TElSimpleSSLServer extends TElTCPServer {
	/**
	 * Each event field below is created once in the constructor and is never replaced; its setter
	 * deep-copies the caller's handler into it, and its getter hands back a copy.
	 */
	protected TSBErrorEvent FOnSSLError;
	protected TSBServerKeyNeededEvent FOnKeyNeeded;
	protected TSBRenegotiationStartEvent FOnRenegotiationStart;
	protected TSBCertificateURLsEvent FOnCertificateURLs;
	protected TSBServerSessionReusedEvent FOnSessionReused;
	protected TSBServerSessionCreatedEvent FOnSessionCreated;
	protected TSBDataEvent FOnData;
	protected TSBCertificateValidateEvent FOnCertificateValidate;
	protected TSBCiphersNegotiatedEvent FOnCiphersNegotiated;
	protected TSBExtensionsReceivedEvent FOnExtensionsReceived;
	protected TSBExtensionsPreparedEvent FOnExtensionsPrepared;
	protected TSBSimpleSSLServerDataEvent FOnDataFromClient;
	protected TSBSimpleSSLServerRemoteSignEvent FOnRemoteSign;
	protected TSBSimpleSSLServerRemoteDecryptEvent FOnRemoteDecrypt;
	protected TSBServerSrpDbNeededEvent FSRPDbNeeded;
	/**
	 * Subject name for the certificate generated in ensureKeysReady; null or empty falls back to
	 * "localhost".
	 */
	protected String FCommonName;
	protected boolean FUseTLS;
	/**
	 * One flag per cipher suite index 0..241 (242 entries); true means the suite is switched on.
	 */
	protected boolean[] FCipherSuites;
	protected TElServerSSLExtensions FExtensions;
	/**
	 * True while FCertStorage is the storage built in the constructor; it decides whether Destroy
	 * frees that storage.
	 */
	protected boolean FOwnCertStorage;
	protected TElCustomCertStorage FCertStorage;
	protected TElRemoteSigningParams FRemoteSigningParams;
	/**
	 * Parallel to FCipherSuites, same 242 indices; holds a priority tier per suite, which is
	 * independent of whether the suite is enabled.
	 */
	protected int[] FCipherSuitePriorities;
	/**
	 * Kept in the range 1..3 by setECCurveType; the constructor starts it at 3.
	 */
	protected int FECCurveType;
	protected short FVersions;
	/**
	 * Two flags, indices 0 and 1 only, checked by getCompressionAlgorithm and
	 * setCompressionAlgorithm.
	 */
	protected boolean[] FCompressionAlgorithms;
	protected short FOptions;
	protected TSBRenegotiationAttackPreventionMode FRenegotiationAttackPreventionMode;
	protected int FSessionTicketLifetime;
	protected TElSRPCredentialStore FSRPCredentialStore;
	protected boolean FAllowPSKOnly;
	protected TElKeyMaterialStorage FKeyStorage;
	protected TSBAuthenticationLevel FAuthenticationLevel;
	protected boolean FClientAuthentication;
	protected TElCustomCertStorage FClientCertStorage;
	protected short FCompressionAlgorithm;
	protected boolean FForceCertificateChain;
	protected TElSessionPool FSessionPool;
	protected TSBSSLPredefinedConfiguration FConfiguration;
	protected boolean FIgnoreServerNameExtension;
	protected boolean FForceFullAuthWithPSK;
	protected boolean FOnlyWithExtendedMasterSecret;
	/**
	 * Starts at -1; stored and returned as is, with no check against the certificate store.
	 */
	protected int FServerCertIndex;
	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * A null array is forwarded with length 0 instead of dereferencing it.
	 */
	public final void sendData(int connectionId, byte[] data) {
		sendData(connectionId, data, 0, ((data != null)) ? (data.length) : (0));
	}

	public final void sendData(int connectionId, byte[] data, int offset, int len) {
		// The read lock keeps the connection list stable while the client thread is looked up and
		// used; done() in the finally block releases it even when the ID is unknown.
		FConnectionsAccess.waitToRead();
		try {
			// The NoLock lookup is used because this method already holds the lock; the cast
			// relies on createSessionThread producing TElSimpleSSLServerThread instances.
			TElSimpleSSLServerThread client = (TElSimpleSSLServerThread) getClientThreadByIDNoLock(connectionId);
			if (client == null) {
				// An ID with no matching client thread is reported as an exception rather than
				// silently ignored.
				throw new EElSimpleSSLServerError("Wrong connection ID");
			}
			client.sendData(data, offset, len);
		} finally {
			FConnectionsAccess.done();
		}
	}
	/**
	 * Builds the defaults in a fixed order: event holders, the extensions object and the owned
	 * certificate storage, then the cipher suite flag and priority tables, then curve and point
	 * extensions, and finally versions, compression and modes.
	 */
	public TElSimpleSSLServer() {
		FOnSSLError = new TSBErrorEvent();
		FOnKeyNeeded = new TSBServerKeyNeededEvent();
		FOnRenegotiationStart = new TSBRenegotiationStartEvent();
		FOnCertificateURLs = new TSBCertificateURLsEvent();
		FOnSessionReused = new TSBServerSessionReusedEvent();
		FOnSessionCreated = new TSBServerSessionCreatedEvent();
		FOnData = new TSBDataEvent();
		FOnCertificateValidate = new TSBCertificateValidateEvent();
		FOnCiphersNegotiated = new TSBCiphersNegotiatedEvent();
		FOnExtensionsReceived = new TSBExtensionsReceivedEvent();
		FOnExtensionsPrepared = new TSBExtensionsPreparedEvent();
		FOnDataFromClient = new TSBSimpleSSLServerDataEvent();
		FOnRemoteSign = new TSBSimpleSSLServerRemoteSignEvent();
		FOnRemoteDecrypt = new TSBSimpleSSLServerRemoteDecryptEvent();
		FSRPDbNeeded = new TSBServerSrpDbNeededEvent();
		FCommonName = "";
		FUseTLS = false;
		// Produces the 242-entry flag table that the loop below and every cipher suite accessor
		// index into.
		FCipherSuites = (boolean[]) ArrayHelper.copyArray(FCipherSuites, new boolean[242], false, true);
		FExtensions = new TElServerSSLExtensions();
		// The extensions object is created here, and this class owns it; Destroy frees it.
		FExtensions.setStrictCertRequest(false);
		FOwnCertStorage = true;
		// The constructor's own storage, empty at first; FOwnCertStorage stays true until
		// setCertStorage replaces it.
		FCertStorage = new TElMemoryCertStorage();
		FRemoteSigningParams = new TElRemoteSigningParams();
		{
			// Starts at -1 and increments before use, so it writes indices 0 through 241 and stops
			// after 241, enabling every suite before the list below turns some off.
			int index = -1;
			do {
				++index;
				FCipherSuites[index] = true;
			} while (!(index >= 241));
		}
		// Priority table of the same size; the loop that follows zeroes every entry so that
		// unlisted suites end in tier 0.
		FCipherSuitePriorities = (int[]) ArrayHelper.copyArray(FCipherSuitePriorities, new int[242], false, true);
		{
			int index = -1;
			do {
				++index;
				FCipherSuitePriorities[index] = 0;
			} while (!(index >= 241));
		}
		// Assigns tiers 1 to 5 to selected indices; every index not named here keeps 0. For
		// example index 30 ends with 1, index 3 with 2, index 44 with 3, index 109 with 4 and
		// index 159 with 5.
		FCipherSuitePriorities[30] = 1;
		FCipherSuitePriorities[31] = 1;
		FCipherSuitePriorities[32] = 1;
		FCipherSuitePriorities[33] = 1;
		FCipherSuitePriorities[34] = 1;
		FCipherSuitePriorities[35] = 1;
		FCipherSuitePriorities[36] = 1;
		FCipherSuitePriorities[37] = 1;
		FCipherSuitePriorities[38] = 1;
		FCipherSuitePriorities[39] = 1;
		FCipherSuitePriorities[40] = 1;
		FCipherSuitePriorities[41] = 1;
		FCipherSuitePriorities[42] = 1;
		FCipherSuitePriorities[43] = 1;
		FCipherSuitePriorities[73] = 1;
		FCipherSuitePriorities[49] = 1;
		FCipherSuitePriorities[55] = 1;
		FCipherSuitePriorities[104] = 1;
		FCipherSuitePriorities[105] = 1;
		FCipherSuitePriorities[106] = 1;
		FCipherSuitePriorities[107] = 1;
		FCipherSuitePriorities[119] = 1;
		FCipherSuitePriorities[120] = 1;
		FCipherSuitePriorities[131] = 1;
		FCipherSuitePriorities[132] = 1;
		FCipherSuitePriorities[172] = 1;
		FCipherSuitePriorities[197] = 1;
		FCipherSuitePriorities[198] = 1;
		FCipherSuitePriorities[178] = 1;
		FCipherSuitePriorities[3] = 2;
		FCipherSuitePriorities[5] = 2;
		FCipherSuitePriorities[6] = 2;
		FCipherSuitePriorities[8] = 2;
		FCipherSuitePriorities[10] = 2;
		FCipherSuitePriorities[7] = 2;
		FCipherSuitePriorities[9] = 2;
		FCipherSuitePriorities[11] = 2;
		FCipherSuitePriorities[14] = 2;
		FCipherSuitePriorities[15] = 2;
		FCipherSuitePriorities[18] = 2;
		FCipherSuitePriorities[19] = 2;
		FCipherSuitePriorities[22] = 2;
		FCipherSuitePriorities[23] = 2;
		FCipherSuitePriorities[26] = 2;
		FCipherSuitePriorities[27] = 2;
		FCipherSuitePriorities[57] = 2;
		FCipherSuitePriorities[61] = 2;
		FCipherSuitePriorities[65] = 2;
		FCipherSuitePriorities[74] = 2;
		FCipherSuitePriorities[75] = 2;
		FCipherSuitePriorities[76] = 2;
		FCipherSuitePriorities[84] = 2;
		FCipherSuitePriorities[89] = 2;
		FCipherSuitePriorities[94] = 2;
		FCipherSuitePriorities[99] = 2;
		FCipherSuitePriorities[4] = 2;
		FCipherSuitePriorities[56] = 2;
		FCipherSuitePriorities[60] = 2;
		FCipherSuitePriorities[64] = 2;
		FCipherSuitePriorities[44] = 3;
		FCipherSuitePriorities[45] = 3;
		FCipherSuitePriorities[46] = 3;
		FCipherSuitePriorities[47] = 3;
		FCipherSuitePriorities[48] = 3;
		FCipherSuitePriorities[50] = 3;
		FCipherSuitePriorities[51] = 3;
		FCipherSuitePriorities[52] = 3;
		FCipherSuitePriorities[53] = 3;
		FCipherSuitePriorities[54] = 3;
		FCipherSuitePriorities[58] = 3;
		FCipherSuitePriorities[59] = 3;
		FCipherSuitePriorities[62] = 3;
		FCipherSuitePriorities[63] = 3;
		FCipherSuitePriorities[66] = 3;
		FCipherSuitePriorities[67] = 3;
		FCipherSuitePriorities[68] = 3;
		FCipherSuitePriorities[69] = 3;
		FCipherSuitePriorities[70] = 3;
		FCipherSuitePriorities[71] = 3;
		FCipherSuitePriorities[72] = 3;
		FCipherSuitePriorities[77] = 3;
		FCipherSuitePriorities[78] = 3;
		FCipherSuitePriorities[79] = 3;
		FCipherSuitePriorities[80] = 3;
		FCipherSuitePriorities[81] = 3;
		FCipherSuitePriorities[82] = 3;
		FCipherSuitePriorities[16] = 3;
		FCipherSuitePriorities[17] = 3;
		FCipherSuitePriorities[20] = 3;
		FCipherSuitePriorities[21] = 3;
		FCipherSuitePriorities[85] = 3;
		FCipherSuitePriorities[86] = 3;
		FCipherSuitePriorities[87] = 3;
		FCipherSuitePriorities[90] = 3;
		FCipherSuitePriorities[91] = 3;
		FCipherSuitePriorities[92] = 3;
		FCipherSuitePriorities[95] = 3;
		FCipherSuitePriorities[96] = 3;
		FCipherSuitePriorities[97] = 3;
		FCipherSuitePriorities[100] = 3;
		FCipherSuitePriorities[101] = 3;
		FCipherSuitePriorities[102] = 3;
		FCipherSuitePriorities[12] = 3;
		FCipherSuitePriorities[13] = 3;
		FCipherSuitePriorities[24] = 3;
		FCipherSuitePriorities[25] = 3;
		FCipherSuitePriorities[28] = 3;
		FCipherSuitePriorities[29] = 3;
		FCipherSuitePriorities[109] = 4;
		FCipherSuitePriorities[110] = 4;
		FCipherSuitePriorities[111] = 4;
		FCipherSuitePriorities[112] = 4;
		FCipherSuitePriorities[115] = 4;
		FCipherSuitePriorities[116] = 4;
		FCipherSuitePriorities[135] = 4;
		FCipherSuitePriorities[136] = 4;
		FCipherSuitePriorities[139] = 4;
		FCipherSuitePriorities[140] = 4;
		FCipherSuitePriorities[155] = 4;
		FCipherSuitePriorities[156] = 4;
		FCipherSuitePriorities[163] = 4;
		FCipherSuitePriorities[164] = 4;
		FCipherSuitePriorities[121] = 4;
		FCipherSuitePriorities[122] = 4;
		FCipherSuitePriorities[125] = 4;
		FCipherSuitePriorities[126] = 4;
		FCipherSuitePriorities[129] = 4;
		FCipherSuitePriorities[130] = 4;
		FCipherSuitePriorities[143] = 4;
		FCipherSuitePriorities[144] = 4;
		FCipherSuitePriorities[147] = 4;
		FCipherSuitePriorities[148] = 4;
		FCipherSuitePriorities[149] = 4;
		FCipherSuitePriorities[150] = 4;
		FCipherSuitePriorities[153] = 4;
		FCipherSuitePriorities[154] = 4;
		FCipherSuitePriorities[207] = 4;
		FCipherSuitePriorities[208] = 4;
		FCipherSuitePriorities[211] = 4;
		FCipherSuitePriorities[212] = 4;
		FCipherSuitePriorities[213] = 4;
		FCipherSuitePriorities[214] = 4;
		FCipherSuitePriorities[217] = 4;
		FCipherSuitePriorities[218] = 4;
		FCipherSuitePriorities[221] = 4;
		FCipherSuitePriorities[222] = 4;
		FCipherSuitePriorities[223] = 4;
		FCipherSuitePriorities[224] = 4;
		FCipherSuitePriorities[167] = 4;
		FCipherSuitePriorities[168] = 4;
		FCipherSuitePriorities[169] = 4;
		FCipherSuitePriorities[173] = 4;
		FCipherSuitePriorities[174] = 4;
		FCipherSuitePriorities[175] = 4;
		FCipherSuitePriorities[181] = 4;
		FCipherSuitePriorities[182] = 4;
		FCipherSuitePriorities[185] = 4;
		FCipherSuitePriorities[186] = 4;
		FCipherSuitePriorities[187] = 4;
		FCipherSuitePriorities[188] = 4;
		FCipherSuitePriorities[191] = 4;
		FCipherSuitePriorities[192] = 4;
		FCipherSuitePriorities[195] = 4;
		FCipherSuitePriorities[196] = 4;
		FCipherSuitePriorities[201] = 4;
		FCipherSuitePriorities[202] = 4;
		FCipherSuitePriorities[205] = 4;
		FCipherSuitePriorities[206] = 4;
		FCipherSuitePriorities[159] = 5;
		FCipherSuitePriorities[160] = 5;
		FCipherSuitePriorities[137] = 5;
		FCipherSuitePriorities[138] = 5;
		FCipherSuitePriorities[133] = 5;
		FCipherSuitePriorities[134] = 5;
		FCipherSuitePriorities[117] = 5;
		FCipherSuitePriorities[118] = 5;
		FCipherSuitePriorities[113] = 5;
		FCipherSuitePriorities[114] = 5;
		FCipherSuitePriorities[123] = 5;
		FCipherSuitePriorities[124] = 5;
		FCipherSuitePriorities[127] = 5;
		FCipherSuitePriorities[128] = 5;
		FCipherSuitePriorities[141] = 5;
		FCipherSuitePriorities[142] = 5;
		FCipherSuitePriorities[145] = 5;
		FCipherSuitePriorities[146] = 5;
		FCipherSuitePriorities[151] = 5;
		FCipherSuitePriorities[152] = 5;
		FCipherSuitePriorities[209] = 5;
		FCipherSuitePriorities[210] = 5;
		FCipherSuitePriorities[215] = 5;
		FCipherSuitePriorities[216] = 5;
		FCipherSuitePriorities[219] = 5;
		FCipherSuitePriorities[220] = 5;
		FCipherSuitePriorities[225] = 5;
		FCipherSuitePriorities[226] = 5;
		FCipherSuitePriorities[170] = 5;
		FCipherSuitePriorities[171] = 5;
		FCipherSuitePriorities[176] = 5;
		FCipherSuitePriorities[177] = 5;
		FCipherSuitePriorities[179] = 5;
		FCipherSuitePriorities[180] = 5;
		FCipherSuitePriorities[183] = 5;
		FCipherSuitePriorities[184] = 5;
		FCipherSuitePriorities[189] = 5;
		FCipherSuitePriorities[190] = 5;
		FCipherSuitePriorities[193] = 5;
		FCipherSuitePriorities[194] = 5;
		FCipherSuitePriorities[199] = 5;
		FCipherSuitePriorities[200] = 5;
		FCipherSuitePriorities[203] = 5;
		FCipherSuitePriorities[204] = 5;
		FCipherSuitePriorities[237] = 5;
		FCipherSuitePriorities[238] = 5;
		FCipherSuitePriorities[239] = 5;
		// Switches off selected suites after all were enabled. Priority and enable flag are
		// separate: index 30 keeps priority 1 but is disabled, while index 109 keeps priority 4
		// and stays enabled, and index 44 stays enabled at tier 3.
		FCipherSuites[0] = false;
		FCipherSuites[1] = false;
		FCipherSuites[2] = false;
		FCipherSuites[227] = false;
		FCipherSuites[228] = false;
		FCipherSuites[229] = false;
		FCipherSuites[7] = false;
		FCipherSuites[6] = false;
		FCipherSuites[56] = false;
		FCipherSuites[57] = false;
		FCipherSuites[58] = false;
		FCipherSuites[59] = false;
		FCipherSuites[60] = false;
		FCipherSuites[61] = false;
		FCipherSuites[62] = false;
		FCipherSuites[63] = false;
		FCipherSuites[64] = false;
		FCipherSuites[65] = false;
		FCipherSuites[66] = false;
		FCipherSuites[67] = false;
		FCipherSuites[149] = false;
		FCipherSuites[150] = false;
		FCipherSuites[151] = false;
		FCipherSuites[152] = false;
		FCipherSuites[153] = false;
		FCipherSuites[154] = false;
		FCipherSuites[155] = false;
		FCipherSuites[156] = false;
		FCipherSuites[159] = false;
		FCipherSuites[160] = false;
		FCipherSuites[163] = false;
		FCipherSuites[164] = false;
		FCipherSuites[207] = false;
		FCipherSuites[208] = false;
		FCipherSuites[209] = false;
		FCipherSuites[210] = false;
		FCipherSuites[211] = false;
		FCipherSuites[212] = false;
		FCipherSuites[213] = false;
		FCipherSuites[214] = false;
		FCipherSuites[215] = false;
		FCipherSuites[216] = false;
		FCipherSuites[217] = false;
		FCipherSuites[218] = false;
		FCipherSuites[219] = false;
		FCipherSuites[220] = false;
		FCipherSuites[221] = false;
		FCipherSuites[222] = false;
		FCipherSuites[223] = false;
		FCipherSuites[224] = false;
		FCipherSuites[225] = false;
		FCipherSuites[226] = false;
		FCipherSuites[68] = false;
		FCipherSuites[69] = false;
		FCipherSuites[70] = false;
		FCipherSuites[71] = false;
		FCipherSuites[72] = false;
		FCipherSuites[73] = false;
		FCipherSuites[74] = false;
		FCipherSuites[75] = false;
		FCipherSuites[76] = false;
		FCipherSuites[77] = false;
		FCipherSuites[78] = false;
		FCipherSuites[79] = false;
		FCipherSuites[80] = false;
		FCipherSuites[81] = false;
		FCipherSuites[82] = false;
		FCipherSuites[14] = false;
		FCipherSuites[16] = false;
		FCipherSuites[17] = false;
		FCipherSuites[30] = false;
		FCipherSuites[31] = false;
		FCipherSuites[32] = false;
		FCipherSuites[33] = false;
		FCipherSuites[34] = false;
		FCipherSuites[42] = false;
		FCipherSuites[43] = false;
		FCipherSuites[45] = false;
		FCipherSuites[46] = false;
		FCipherSuites[49] = false;
		FCipherSuites[51] = false;
		FCipherSuites[52] = false;
		FCipherSuites[55] = false;
		FCipherSuites[83] = false;
		FCipherSuites[88] = false;
		FCipherSuites[93] = false;
		FCipherSuites[98] = false;
		FCipherSuites[103] = false;
		FCipherSuites[104] = false;
		FCipherSuites[105] = false;
		FCipherSuites[106] = false;
		FCipherSuites[107] = false;
		FCipherSuites[172] = false;
		FCipherSuites[197] = false;
		FCipherSuites[198] = false;
		FCipherSuites[178] = false;
		FCipherSuites[4] = false;
		FCipherSuites[99] = false;
		FCipherSuites[3] = false;
		FCipherSuites[36] = false;
		FCipherSuites[37] = false;
		FCipherSuites[5] = false;
		FCipherSuites[8] = false;
		FCipherSuites[10] = false;
		FCipherSuites[9] = false;
		FCipherSuites[18] = false;
		FCipherSuites[22] = false;
		FCipherSuites[26] = false;
		FCipherSuites[35] = false;
		FCipherSuites[38] = false;
		FCipherSuites[39] = false;
		FCipherSuites[40] = false;
		FCipherSuites[41] = false;
		FCipherSuites[42] = false;
		FCipherSuites[43] = false;
		FCipherSuites[108] = false;
		FCipherSuites[119] = false;
		FCipherSuites[120] = false;
		FCipherSuites[131] = false;
		FCipherSuites[132] = false;
		FCipherSuites[157] = false;
		FCipherSuites[158] = false;
		FCipherSuites[165] = false;
		FCipherSuites[166] = false;
		FCipherSuites[161] = false;
		FCipherSuites[162] = false;
		FCipherSuites[83] = false;
		FCipherSuites[84] = false;
		FCipherSuites[85] = false;
		FCipherSuites[86] = false;
		FCipherSuites[87] = false;
		FCipherSuites[88] = false;
		FCipherSuites[89] = false;
		FCipherSuites[90] = false;
		FCipherSuites[91] = false;
		FCipherSuites[92] = false;
		FCipherSuites[93] = false;
		FCipherSuites[94] = false;
		FCipherSuites[95] = false;
		FCipherSuites[96] = false;
		FCipherSuites[97] = false;
		FCipherSuites[98] = false;
		FCipherSuites[99] = false;
		FCipherSuites[100] = false;
		FCipherSuites[101] = false;
		FCipherSuites[102] = false;
		FCipherSuites[103] = false;
		FCipherSuites[104] = false;
		FCipherSuites[105] = false;
		FCipherSuites[106] = false;
		FCipherSuites[107] = false;
		{
			// Starts at 0 and increments before use, so setECCurves runs for curves 1 through 30
			// and stops once curve reaches 30.
			int curve = 0;
			do {
				++curve;
				// Each call also sets the curve extension's type and switches the extension on;
				// lines further down switch it off again.
				setECCurves(curve, true);
			} while (!(curve >= 30));
		}
		{
			// Covers point values 0, 1 and 2 in the same increment-then-test pattern.
			int point = -1;
			do {
				++point;
				setECPoints(point, true);
			} while (!(point >= 2));
		}
		FECCurveType = 3;
		// Both extensions were enabled by every set call above, so they are disabled here; the
		// curve and point flags stay recorded and come back into force once any setECCurves or
		// setECPoints call re-enables the extension.
		FExtensions.getECCurves().setEnabled(false);
		FExtensions.getECPoints().setEnabled(false);
		// Stored as a raw short and passed through unchanged by getVersions and setVersions.
		FVersions = 48;
		// Two compression flags: index 0 on and index 1 off by default.
		FCompressionAlgorithms = (boolean[]) ArrayHelper.copyArray(FCompressionAlgorithms, new boolean[2], false, true);
		FCompressionAlgorithms[0] = true;
		FCompressionAlgorithms[1] = false;
		FOptions = 0;
		FRenegotiationAttackPreventionMode = TSBRenegotiationAttackPreventionMode.rapmCompatible;
		FConfiguration = TSBSSLPredefinedConfiguration.spcDefault;
		FServerCertIndex = -1;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		// Each release below wraps the field in a one-element array, passes it to the SBUtils
		// helper, and copies back whatever the helper leaves in the slot, so the field ends up
		// with the helper's result.
		String[] commonNameRef = new String[1];
		ArrayHelper.initString(commonNameRef, 0);
		commonNameRef[0] = FCommonName;
		SBUtils.releaseString(commonNameRef);
		FCommonName = commonNameRef[0];
		Object[] extensionsRef = new Object[1];
		extensionsRef[0] = FExtensions;
		SBUtils.freeAndNil(extensionsRef);
		FExtensions = (TElServerSSLExtensions) extensionsRef[0];
		Object[] signingParamsRef = new Object[1];
		signingParamsRef[0] = FRemoteSigningParams;
		SBUtils.freeAndNil(signingParamsRef);
		FRemoteSigningParams = (TElRemoteSigningParams) signingParamsRef[0];
		boolean[][] cipherSuitesRef = new boolean[1][];
		ArrayHelper.initArray(cipherSuitesRef, 0);
		cipherSuitesRef[0] = FCipherSuites;
		SBUtils.releaseArray(cipherSuitesRef);
		FCipherSuites = cipherSuitesRef[0];
		boolean[][] compressionRef = new boolean[1][];
		ArrayHelper.initArray(compressionRef, 0);
		compressionRef[0] = FCompressionAlgorithms;
		SBUtils.releaseArray(compressionRef);
		FCompressionAlgorithms = compressionRef[0];
		int[][] prioritiesRef = new int[1][];
		ArrayHelper.initArray(prioritiesRef, 0);
		prioritiesRef[0] = FCipherSuitePriorities;
		SBUtils.releaseArray(prioritiesRef);
		FCipherSuitePriorities = prioritiesRef[0];
		// Only a storage built in the constructor is freed; one supplied through setCertStorage
		// belongs to the caller and is left alone.
		if (FOwnCertStorage) {
			Object[] certStorageRef = new Object[1];
			certStorageRef[0] = FCertStorage;
			SBUtils.freeAndNil(certStorageRef);
			FCertStorage = (TElCustomCertStorage) certStorageRef[0];
		}
		// The base teardown runs last, after this class has released its own fields.
		super.Destroy();
	}

	/**
	 * Only records the predefined configuration; nothing else in this class changes in response.
	 */
	public final void configure(TSBSSLPredefinedConfiguration value) {
		FConfiguration = value;
	}

	/**
	 * Gives every accepted client its own TElSimpleSSLServerThread; the casts in the
	 * per-connection methods depend on this type.
	 */
	@Override
	public TElTCPServerClientThread createSessionThread() {
		return new TElSimpleSSLServerThread();
	}

	/**
	 * Does nothing unless TLS is on. With TLS on and a certificate storage that exists but is
	 * empty, it generates one sample server certificate and adds it, so a server started without
	 * certificates still has one.
	 */
	public void ensureKeysReady() {
		if (getUseTLS()) {
			// A null storage is skipped, and so is a storage that already holds any certificate,
			// so repeated activations add at most one generated certificate.
			if ((FCertStorage != null) && (FCertStorage.getCount() == 0)) {
				TElX509CertificateEx cert = null;
				cert = new TElX509CertificateEx(null);
				try {
					// With FCommonName null or "" the subject becomes "localhost"; with "example"
					// it becomes "example".
					cert.generateSampleForTLSServer(((FCommonName != null) && (FCommonName.length() > 0)) ? (FCommonName) : ("localhost"),
							false);
					FCertStorage.add(cert, true);
				} finally {
					// The local certificate is freed in finally, so it is also released when
					// generation or add throws.
					Object[] certRef = new Object[1];
					certRef[0] = cert;
					SBUtils.freeAndNil(certRef);
					cert = (TElX509CertificateEx) certRef[0];
				}
			}
		}
	}

	public boolean getAllowPSKOnly() {
		return FAllowPSKOnly;
	}

	/**
	 * The alRequestCert start value is overwritten at once; since the constructor never sets
	 * FAuthenticationLevel, this returns null until setAuthenticationLevel is called.
	 */
	public TSBAuthenticationLevel getAuthenticationLevel() {
		TSBAuthenticationLevel result = TSBAuthenticationLevel.alRequestCert;
		result = FAuthenticationLevel;
		return result;
	}

	public TElCustomCertStorage getCertStorage() {
		return FCertStorage;
	}

	/**
	 * Indices above 241 raise EElSimpleSSLServerError with the index in the message; for example
	 * 242 throws, while 241 reads the last flag.
	 */
	public final boolean getCipherSuite(short index) {
		if (index > 241) {
			throw new EElSimpleSSLServerError("Invalid cipher suite index [%d]", new Object[] { Integer.valueOf((int) index) });
		}
		return FCipherSuites[index];
	}

	/**
	 * Same bound as getCipherSuite and reads the parallel priority table; for example index 109
	 * returns 4 with the constructor defaults.
	 */
	public final int getCipherSuitePriority(short index) {
		if (index > 241) {
			throw new EElSimpleSSLServerError("Invalid cipher suite index [%d]", new Object[] { Integer.valueOf((int) index) });
		}
		return FCipherSuitePriorities[index];
	}

	public boolean getClientAuthentication() {
		return FClientAuthentication;
	}

	public TElCustomCertStorage getClientCertStorage() {
		return FClientCertStorage;
	}

	public String getCommonName() {
		return FCommonName;
	}

	/**
	 * Only 0 and 1 are accepted; any other value throws with the index in the message.
	 */
	public final boolean getCompressionAlgorithm(short alg) {
		if ((alg < 0) || (alg > 1)) {
			throw new EElSimpleSSLServerError("Invalid compression algorithm index [%d]", new Object[] { Integer.valueOf((int) alg) });
		}
		return FCompressionAlgorithms[alg];
	}

	public TSBSSLPredefinedConfiguration getConfiguration() {
		TSBSSLPredefinedConfiguration result = TSBSSLPredefinedConfiguration.spcDefault;
		result = FConfiguration;
		return result;
	}

	/**
	 * Fills the caller's connectionInfo and certificates objects from the client thread, under the
	 * same read lock and unknown-ID check as sendData.
	 */
	public final void getConnectionInfo(int connectionID, TElSimpleSSLServerConnectionInfo connectionInfo, TElMemoryCertStorage certificates) {
		FConnectionsAccess.waitToRead();
		try {
			TElSimpleSSLServerThread client = (TElSimpleSSLServerThread) getClientThreadByIDNoLock(connectionID);
			if (client == null) {
				throw new EElSimpleSSLServerError("Wrong connection ID");
			}
			client.getConnectionInfo(connectionInfo, certificates);
		} finally {
			FConnectionsAccess.done();
		}
	}

	/**
	 * Reads the curve flag directly and does not consult the extension's enabled flag, so after
	 * construction it reports curves 1..30 as set even though the extension is off.
	 */
	public final boolean getECCurves(int curve) {
		return FExtensions.getECCurves().isCurveEnabled(curve);
	}

	/**
	 * Returns false whenever the point extension is disabled, whatever the stored flag; otherwise
	 * only the low 8 bits of point are used, so 258 reads the same flag as 2.
	 */
	public final boolean getECPoints(int point) {
		return !FExtensions.getECPoints().getEnabled() ? (false) : (FExtensions.getECPoints().getPointType((byte) (point & 0xFF)));
	}

	public TElServerSSLExtensions getExtensions() {
		return FExtensions;
	}

	public boolean getForceCertificateChain() {
		return FForceCertificateChain;
	}

	public boolean getForceFullAuthWithPSK() {
		return FForceFullAuthWithPSK;
	}

	public boolean getIgnoreServerNameExtension() {
		return FIgnoreServerNameExtension;
	}

	public TElKeyMaterialStorage getKeyStorage() {
		return FKeyStorage;
	}

	/**
	 * Each event getter returns a fresh deep copy, so changing the returned object affects nothing
	 * until it is passed back to the matching setter.
	 */
	public TSBCertificateURLsEvent getOnCertificateURLs() {
		TSBCertificateURLsEvent result = new TSBCertificateURLsEvent();
		FOnCertificateURLs.fpcDeepCopy(result);
		return result;
	}

	public TSBCertificateValidateEvent getOnCertificateValidate() {
		TSBCertificateValidateEvent result = new TSBCertificateValidateEvent();
		FOnCertificateValidate.fpcDeepCopy(result);
		return result;
	}

	public TSBCiphersNegotiatedEvent getOnCiphersNegotiated() {
		TSBCiphersNegotiatedEvent result = new TSBCiphersNegotiatedEvent();
		FOnCiphersNegotiated.fpcDeepCopy(result);
		return result;
	}

	public TSBDataEvent getOnData() {
		TSBDataEvent result = new TSBDataEvent();
		FOnData.fpcDeepCopy(result);
		return result;
	}

	public TSBSimpleSSLServerDataEvent getOnDataFromClient() {
		TSBSimpleSSLServerDataEvent result = new TSBSimpleSSLServerDataEvent();
		FOnDataFromClient.fpcDeepCopy(result);
		return result;
	}

	public TSBExtensionsPreparedEvent getOnExtensionsPrepared() {
		TSBExtensionsPreparedEvent result = new TSBExtensionsPreparedEvent();
		FOnExtensionsPrepared.fpcDeepCopy(result);
		return result;
	}

	public TSBExtensionsReceivedEvent getOnExtensionsReceived() {
		TSBExtensionsReceivedEvent result = new TSBExtensionsReceivedEvent();
		FOnExtensionsReceived.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Reads the FSRPDbNeeded holder, which is exposed under the OnGetSrpDb name.
	 */
	public TSBServerSrpDbNeededEvent getOnGetSrpDb() {
		TSBServerSrpDbNeededEvent result = new TSBServerSrpDbNeededEvent();
		FSRPDbNeeded.fpcDeepCopy(result);
		return result;
	}

	public TSBServerKeyNeededEvent getOnKeyNeeded() {
		TSBServerKeyNeededEvent result = new TSBServerKeyNeededEvent();
		FOnKeyNeeded.fpcDeepCopy(result);
		return result;
	}

	public TSBSimpleSSLServerRemoteDecryptEvent getOnRemoteDecrypt() {
		TSBSimpleSSLServerRemoteDecryptEvent result = new TSBSimpleSSLServerRemoteDecryptEvent();
		FOnRemoteDecrypt.fpcDeepCopy(result);
		return result;
	}

	public TSBSimpleSSLServerRemoteSignEvent getOnRemoteSign() {
		TSBSimpleSSLServerRemoteSignEvent result = new TSBSimpleSSLServerRemoteSignEvent();
		FOnRemoteSign.fpcDeepCopy(result);
		return result;
	}

	public TSBRenegotiationStartEvent getOnRenegotiationStart() {
		TSBRenegotiationStartEvent result = new TSBRenegotiationStartEvent();
		FOnRenegotiationStart.fpcDeepCopy(result);
		return result;
	}

	public TSBErrorEvent getOnSSLError() {
		TSBErrorEvent result = new TSBErrorEvent();
		FOnSSLError.fpcDeepCopy(result);
		return result;
	}

	public TSBServerSessionCreatedEvent getOnSessionCreated() {
		TSBServerSessionCreatedEvent result = new TSBServerSessionCreatedEvent();
		FOnSessionCreated.fpcDeepCopy(result);
		return result;
	}

	public TSBServerSessionReusedEvent getOnSessionReused() {
		TSBServerSessionReusedEvent result = new TSBServerSessionReusedEvent();
		FOnSessionReused.fpcDeepCopy(result);
		return result;
	}

	public boolean getOnlyWithExtendedMasterSecret() {
		return FOnlyWithExtendedMasterSecret;
	}

	public short getOptions() {
		return FOptions;
	}

	public TElRemoteSigningParams getRemoteSigningParams() {
		return FRemoteSigningParams;
	}

	public TSBRenegotiationAttackPreventionMode getRenegotiationAttackPreventionMode() {
		TSBRenegotiationAttackPreventionMode result = TSBRenegotiationAttackPreventionMode.rapmCompatible;
		result = FRenegotiationAttackPreventionMode;
		return result;
	}

	public TElSRPCredentialStore getSRPCredentialStore() {
		return FSRPCredentialStore;
	}

	/**
	 * Returns -1 until setServerCertIndex changes it.
	 */
	public int getServerCertIndex() {
		return FServerCertIndex;
	}

	public TElSessionPool getSessionPool() {
		return FSessionPool;
	}

	public int getSessionTicketLifetime() {
		return FSessionTicketLifetime;
	}

	public boolean getUseTLS() {
		return FUseTLS;
	}

	public short getVersions() {
		return FVersions;
	}

	/**
	 * Returns the client thread's own keep-alive result; an unknown ID throws instead of returning
	 * false.
	 */
	public final boolean sendKeepAlive(int connectionID) {
		boolean result = false;
		FConnectionsAccess.waitToRead();
		try {
			TElSimpleSSLServerThread client = (TElSimpleSSLServerThread) getClientThreadByIDNoLock(connectionID);
			if (client == null) {
				throw new EElSimpleSSLServerError("Wrong connection ID");
			}
			result = client.sendKeepAlive();
		} finally {
			FConnectionsAccess.done();
		}
		return result;
	}

	/**
	 * Converts the text with SBStrUtils.strToUTF8 and sends it through sendData, then hands the
	 * temporary byte array to releaseArray; an unknown ID throws before the release step.
	 */
	public final void sendText(int connectionId, String text) {
		byte[] tmp = SBStrUtils.strToUTF8(text);
		sendData(connectionId, tmp);
		byte[][] tmpRef = new byte[1][];
		ArrayHelper.initArray(tmpRef, 0);
		tmpRef[0] = tmp;
		SBUtils.releaseArray(tmpRef);
	}

	/**
	 * Activation prepares keys first so that the base server never starts with an empty TLS
	 * certificate store; deactivation goes straight to the base class.
	 */
	@Override
	public void setActive(boolean value) {
		if (value) {
			ensureKeysReady();
		}
		super.setActive(value);
	}

	public void setAllowPSKOnly(boolean value) {
		FAllowPSKOnly = value;
	}

	public void setAuthenticationLevel(TSBAuthenticationLevel newValue) {
		FAuthenticationLevel = newValue;
	}

	/**
	 * Stores the caller's storage and clears FOwnCertStorage, so Destroy will not free it;
	 * ensureKeysReady may still add a generated certificate to it if it is empty when TLS starts.
	 */
	public final void setCertStorage(TElCustomCertStorage value) {
		FCertStorage = value;
		FOwnCertStorage = false;
	}

	/**
	 * Same upper bound as getCipherSuite; changing the flag leaves the suite's priority untouched.
	 */
	public final void setCipherSuite(short index, boolean value) {
		if (index > 241) {
			throw new EElSimpleSSLServerError("Invalid cipher suite index [%d]", new Object[] { Integer.valueOf((int) index) });
		}
		FCipherSuites[index] = value;
	}

	/**
	 * Stores any int as the priority; only the index is checked.
	 */
	public final void setCipherSuitePriority(short index, int value) {
		if (index > 241) {
			throw new EElSimpleSSLServerError("Invalid cipher suite index [%d]", new Object[] { Integer.valueOf((int) index) });
		}
		FCipherSuitePriorities[index] = value;
	}

	public void setClientAuthentication(boolean value) {
		FClientAuthentication = value;
	}

	public final void setClientCertStorage(TElCustomCertStorage newStorage) {
		FClientCertStorage = newStorage;
	}

	public void setCommonName(String newCommonName) {
		FCommonName = newCommonName;
	}

	public final void setCompressionAlgorithm(short alg, boolean value) {
		if ((alg < 0) || (alg > 1)) {
			throw new EElSimpleSSLServerError("Invalid compression algorithm index [%d]", new Object[] { Integer.valueOf((int) alg) });
		}
		FCompressionAlgorithms[alg] = value;
	}

	/**
	 * Values outside 1..3 are replaced by 3 rather than rejected, so 0 or 4 store 3 while 2 stores
	 * 2.
	 */
	public final void setECCurveType(int value) {
		if ((value < 1) || (value > 3)) {
			FECCurveType = 3;
		} else {
			FECCurveType = value;
		}
	}

	/**
	 * Besides the single curve flag, every call resets the extension type and re-enables the curve
	 * extension, undoing the constructor's disable.
	 */
	public final void setECCurves(int curve, boolean value) {
		FExtensions.getECCurves().setCurves(curve, value);
		FExtensions.getECCurves().setExtensionType(10);
		FExtensions.getECCurves().setEnabled(true);
	}

	/**
	 * Masks point to its low byte like getECPoints and also re-enables the point extension on
	 * every call, including calls with value false.
	 */
	public final void setECPoints(int point, boolean value) {
		FExtensions.getECPoints().setPointType((byte) (point & 0xFF), value);
		FExtensions.getECPoints().setExtensionType(11);
		FExtensions.getECPoints().setEnabled(true);
	}

	public void setForceCertificateChain(boolean value) {
		FForceCertificateChain = value;
	}

	public void setForceFullAuthWithPSK(boolean value) {
		FForceFullAuthWithPSK = value;
	}

	public void setIgnoreServerNameExtension(boolean value) {
		FIgnoreServerNameExtension = value;
	}

	public final void setKeyStorage(TElKeyMaterialStorage newKeyStorage) {
		FKeyStorage = newKeyStorage;
	}

	/**
	 * Each event setter copies the given handler into the existing field object, so a null value
	 * raises a NullPointerException and the field itself is never replaced.
	 */
	public void setOnCertificateURLs(TSBCertificateURLsEvent value) {
		value.fpcDeepCopy(FOnCertificateURLs);
	}

	public void setOnCertificateValidate(TSBCertificateValidateEvent value) {
		value.fpcDeepCopy(FOnCertificateValidate);
	}

	public void setOnCiphersNegotiated(TSBCiphersNegotiatedEvent value) {
		value.fpcDeepCopy(FOnCiphersNegotiated);
	}

	public void setOnData(TSBDataEvent value) {
		value.fpcDeepCopy(FOnData);
	}

	public void setOnDataFromClient(TSBSimpleSSLServerDataEvent value) {
		value.fpcDeepCopy(FOnDataFromClient);
	}

	public void setOnExtensionsPrepared(TSBExtensionsPreparedEvent value) {
		value.fpcDeepCopy(FOnExtensionsPrepared);
	}

	public void setOnExtensionsReceived(TSBExtensionsReceivedEvent value) {
		value.fpcDeepCopy(FOnExtensionsReceived);
	}

	/**
	 * Writes into the FSRPDbNeeded holder that getOnGetSrpDb reads.
	 */
	public void setOnGetSrpDb(TSBServerSrpDbNeededEvent value) {
		value.fpcDeepCopy(FSRPDbNeeded);
	}

	public void setOnKeyNeeded(TSBServerKeyNeededEvent value) {
		value.fpcDeepCopy(FOnKeyNeeded);
	}

	public void setOnRemoteDecrypt(TSBSimpleSSLServerRemoteDecryptEvent value) {
		value.fpcDeepCopy(FOnRemoteDecrypt);
	}

	public void setOnRemoteSign(TSBSimpleSSLServerRemoteSignEvent value) {
		value.fpcDeepCopy(FOnRemoteSign);
	}

	public void setOnRenegotiationStart(TSBRenegotiationStartEvent value) {
		value.fpcDeepCopy(FOnRenegotiationStart);
	}

	public void setOnSSLError(TSBErrorEvent value) {
		value.fpcDeepCopy(FOnSSLError);
	}

	public void setOnSessionCreated(TSBServerSessionCreatedEvent value) {
		value.fpcDeepCopy(FOnSessionCreated);
	}

	public void setOnSessionReused(TSBServerSessionReusedEvent value) {
		value.fpcDeepCopy(FOnSessionReused);
	}

	public void setOnlyWithExtendedMasterSecret(boolean value) {
		FOnlyWithExtendedMasterSecret = value;
	}

	public void setOptions(short newOptions) {
		FOptions = newOptions;
	}

	public void setRenegotiationAttackPreventionMode(TSBRenegotiationAttackPreventionMode newMode) {
		FRenegotiationAttackPreventionMode = newMode;
	}

	public final void setSRPCredentialStore(TElSRPCredentialStore SRPCredentialStore) {
		FSRPCredentialStore = SRPCredentialStore;
	}

	/**
	 * Stored without checking it against the certificate store's count.
	 */
	public void setServerCertIndex(int value) {
		FServerCertIndex = value;
	}

	public final void setSessionPool(TElSessionPool newValue) {
		FSessionPool = newValue;
	}

	/**
	 * Stored as given; the constructor leaves it at the Java default of 0.
	 */
	public void setSessionTicketLifetime(int value) {
		FSessionTicketLifetime = value;
	}

	/**
	 * Only read when setActive(true) calls ensureKeysReady, which decides whether a certificate is
	 * generated.
	 */
	public void setUseTLS(boolean value) {
		FUseTLS = value;
	}

	/**
	 * Overwrites the whole default taken from the constructor with the new short value.
	 */
	public void setVersions(short newVersions) {
		FVersions = newVersions;
	}

	/**
	 * Returns a value in 1..3, because both the constructor and setECCurveType keep the field in
	 * that range.
	 */
	public final int getECCurveType() {
		return FECCurveType;
	}
}
