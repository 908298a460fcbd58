package obnorix.SSH;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.ShortString;

import java.util.Collections;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCryptoProvManager;
import obnorix.Base.SBDumper;
import obnorix.Base.SBMath;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElRC4SymmetricCrypto;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TLInt;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TPlConverter;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.Base.TZlibContext;

/**
 * Implements IElSSHAuthHandlerContainer through addAuthHandler, removeAuthHandler, getAuthHandler
 * and getControl, which returns this instance. Tunnel, channel-data and algorithm-list methods
 * here either throw EElSSHError, do nothing or return empty arrays, and none of them is final, so
 * a subclass can replace them.
 */
public class TElSSHClass extends TSBBaseObject
	implements IElSSHAuthHandlerContainer {
	/**
	 * Default prioritized lists used by adjustAlgorithmPriorities, one per algorithm family. Each
	 * array has one slot per valid algorithm index of its family (3, 37, 29, 21 and 41 slots), and
	 * each slot holds an algorithm index that receives a priority.
	 */
	static int[] adjustAlgorithmPriorities$$989$SB_DEF_CA_PRIORITIZED_LIST;
	static int[] adjustAlgorithmPriorities$$989$SB_DEF_EA_PRIORITIZED_LIST;
	static int[] adjustAlgorithmPriorities$$989$SB_DEF_KEX_PRIORITIZED_LIST;
	static int[] adjustAlgorithmPriorities$$989$SB_DEF_MA_PRIORITIZED_LIST;
	static int[] adjustAlgorithmPriorities$$989$SB_DEF_PK_PRIORITIZED_LIST;
	/**
	 * Base value added to each list position in adjustAlgorithmPriorities; set to 10 in the static
	 * initializer.
	 */
	static int adjustAlgorithmPriorities$$989$SB_LOWEST_DEFINITE_PRIORITY;
	/**
	 * Each event object is created once here and kept for the life of the instance. Its setter
	 * deep-copies the caller's value into it and its getter deep-copies it out, so the field
	 * reference never changes. The do* methods fire an event only when its method.method is
	 * non-null.
	 */
	protected TSSHSendEvent FOnSend = new TSSHSendEvent();
	protected TSSHReceiveEvent FOnReceive = new TSSHReceiveEvent();
	protected TSSHOpenConnectionEvent FOnOpenConnection = new TSSHOpenConnectionEvent();
	protected TSSHCloseConnectionEvent FOnCloseConnection = new TSSHCloseConnectionEvent();
	protected TSSHDataEvent FOnDataDebug = new TSSHDataEvent();
	protected TSSHErrorEvent FOnError = new TSSHErrorEvent();
	protected TSSHKeyValidateEvent FOnKeyValidate = new TSSHKeyValidateEvent();
	protected TNotifyEvent FOnAuthenticationSuccess = new TNotifyEvent();
	protected TSSHAuthenticationFailedEvent FOnAuthenticationFailed = new TSSHAuthenticationFailedEvent();
	protected TSSHAuthenticationKeyboardEvent FOnAuthenticationKeyboard = new TSSHAuthenticationKeyboardEvent();
	protected TSSHAuthenticationStartEvent FOnAuthenticationStart = new TSSHAuthenticationStartEvent();
	protected TSSHAuthenticationAttemptEvent FOnAuthenticationAttempt = new TSSHAuthenticationAttemptEvent();
	protected TSSHCertificateValidateEvent FOnCertificateValidate = new TSSHCertificateValidateEvent();
	protected TSSHBannerEvent FOnBanner = new TSSHBannerEvent();
	protected TNotifyEvent FOnCiphersNegotiated = new TNotifyEvent();
	protected TSSHKexInitReceivedEvent FOnKexInitReceived = new TSSHKexInitReceivedEvent();
	protected TSSHDebugEvent FOnDebug = new TSSHDebugEvent();
	/**
	 * Two 16-byte cookie buffers, one for each side, allocated with the instance.
	 */
	protected byte[] FClientCookie = new byte[16];
	protected byte[] FServerCookie = new byte[16];
	/**
	 * Enabled flags per family, each sized to the highest index plus one: encryption 0..36,
	 * compression 0..2, MAC 0..20, key exchange 0..28 and public key 0..40. The same bounds are
	 * hard-coded in the loops of the constructor, configure, adjustAlgorithmPriorities and
	 * sortAlgorithmsByPriority, so a size change must be made in all of them.
	 */
	protected boolean[] FEncryptionAlgorithms = new boolean[36 + 1];
	protected boolean[] FCompressionAlgorithms = new boolean[2 + 1];
	protected boolean[] FMACAlgorithms = new boolean[20 + 1];
	protected boolean[] FKexAlgorithms = new boolean[28 + 1];
	protected boolean[] FPublicKeyAlgorithms = new boolean[40 + 1];
	/**
	 * Priority values that run parallel to the flag arrays above, index for index. They are
	 * written by configure and adjustAlgorithmPriorities, and sortAlgorithmsByPriority reads them
	 * as the sort key.
	 */
	protected int[] FEncryptionAlgorithmPriorities = new int[36 + 1];
	protected int[] FCompressionAlgorithmPriorities = new int[2 + 1];
	protected int[] FMACAlgorithmPriorities = new int[20 + 1];
	protected int[] FKexAlgorithmPriorities = new int[28 + 1];
	protected int[] FPublicKeyAlgorithmPriorities = new int[40 + 1];
	/**
	 * Outputs of sortAlgorithmsByPriority: the enabled (and, for encryption, MAC and public key,
	 * provider-supported) algorithm indices in sorted order. Each array is resized to the number
	 * of entries found, so it is empty when nothing qualifies. Destroy releases them.
	 */
	protected int[] FSortedEncryptionAlgorithms;
	protected int[] FSortedRevEncryptionAlgorithms;
	protected int[] FSortedCompressionAlgorithms;
	protected int[] FSortedRevCompressionAlgorithms;
	protected int[] FSortedMacAlgorithms;
	protected int[] FSortedRevMacAlgorithms;
	protected int[] FSortedKexAlgorithms;
	protected int[] FSortedPublicKeyAlgorithms;
	/**
	 * Read and written through getForceCompression and setForceCompression.
	 */
	protected boolean FRequestCompression;
	/**
	 * Negotiated algorithm indices by direction. The CS fields are returned by the
	 * ...ClientToServer getters and the SC fields by the ...ServerToClient getters.
	 */
	protected short FCompressionAlgorithmCS;
	protected short FCompressionAlgorithmSC;
	protected short FEncryptionAlgorithmCS;
	protected short FEncryptionAlgorithmSC;
	protected short FMacAlgorithmCS;
	protected short FMacAlgorithmSC;
	protected int FKexBits;
	protected short FKexAlgorithm;
	protected short FPublicKeyAlgorithm;
	protected int FPaddingSize;
	protected int FDebugLevel;
	/**
	 * The six big integers inside FDHParams are created by SBMath.lCreate in the constructor and
	 * destroyed with SBMath.lDestroy in Destroy. Any added TLInt member needs the same pairing.
	 */
	protected TDHParams FDHParams = new TDHParams();
	protected TECDHParams FECDHParams = new TECDHParams();
	protected TC25519Params FC25519Params = new TC25519Params();
	protected TC448Params FC448Params = new TC448Params();
	/**
	 * Byte arrays of the handshake (version strings, KEXINIT payloads, host key and group values)
	 * are released one by one in Destroy.
	 */
	protected THandshakeParams FHandshakeParams = new THandshakeParams();
	protected TElSSHCustomKeyStorage FKeyStorage;
	protected TElCustomCertStorage FCertStorage;
	protected TElOCSPResponseStorage FOCSPStorage;
	protected TElX509Certificate FPeerCert;
	protected TElSSHCustomKeyStorage FTrustedKeys;
	protected short FVersion;
	protected int FLastAuthMask;
	protected int FLastKeyIndex;
	protected TSSHReceiveState FReceiveState;
	protected byte[] FPreDecryptedBuf;
	protected TSSH1State FSSH2State;
	protected TZlibContext FSSH2CompressionCtx = new TZlibContext();
	protected TZlibContext FSSH2DecompressionCtx = new TZlibContext();
	protected int FSSH2ClientSequenceNumber;
	protected int FSSH2ServerSequenceNumber;
	protected TSSH2Params FSSH2Params = new TSSH2Params();
	protected int FSSH2ClientLastMessage;
	protected int FSSH2ServerLastMessage;
	protected int FSSH2LastUserauthMethod;
	protected int FSSH2EnabledAuthTypes;
	protected byte[] FSSH2UserauthAlgName;
	protected byte[] FSSH2UserauthKeyBlob;
	protected byte[] FSSH2UserauthServerAlgs;
	protected int FSSH2LastKeyIndex;
	protected boolean FSSH2AuthenticationPassed;
	/**
	 * Declared before the buffers below because Java initializes fields in textual order. Each
	 * getArray call therefore sees the flag value that Destroy and setUseArrayManager later use to
	 * release or transfer the same arrays.
	 */
	protected boolean FUseArrayManager = SBSSHCommon.sshMemoryManager().getEnabled();
	/**
	 * Three 0x40400-byte (263168-byte) working buffers obtained from the SSH memory manager. Their
	 * ownership follows FUseArrayManager and changes in setUseArrayManager.
	 */
	protected byte[] FInBuffer = SBSSHCommon.sshMemoryManager().getArray(0x40400, FUseArrayManager);
	protected byte[] FRecvBuffer = SBSSHCommon.sshMemoryManager().getArray(0x40400, FUseArrayManager);
	protected byte[] FTmpBuffer = SBSSHCommon.sshMemoryManager().getArray(0x40400, FUseArrayManager);
	/**
	 * 0x203E8-byte (132072-byte) output buffer from the same memory manager, released in Destroy.
	 */
	protected byte[] FOutBuffer = SBSSHCommon.sshMemoryManager().getArray(0x203E8, FUseArrayManager);
	protected int FInBufferIndex = 0;
	protected byte[] FInBufferHeader;
	protected int FInBufferNeeded;
	protected int FInBufferOffset;
	/**
	 * Bytes queued for doReceive to return before it calls the OnReceive handler. doReceive
	 * shrinks it as the bytes are consumed.
	 */
	protected byte[] FInSpool;
	/**
	 * Accumulates outgoing bytes while a packet batch is open. doSend grows it through resizeArray
	 * when a write does not fit, and FBatchBufferLen counts the valid bytes at its start.
	 */
	protected byte[] FBatchBuffer = SBSSHCommon.sshMemoryManager().getArray(0x203E8, FUseArrayManager);
	protected int FBatchBufferLen = 0;
	protected String FSoftwareName = "ObnoRix 24.0.8970.0";
	protected int FCompressionLevel;
	protected int FInBufferDeobfuscatedBytes;
	protected boolean FUseCompression;
	protected byte[] FServerNewLine;
	protected TElSSHTunnelList FTunnelList;
	protected short FVersions;
	protected ArrayList FChannels;
	protected ArrayList FAuthHandlers;
	protected int FLastError;
	protected int FLastChannelIndex;
	protected int FLastTunnelIndex;
	protected int FCurrentRSAAuth;
	protected boolean FActive;
	protected int FAuthenticationTypes;
	protected boolean FCloseIfNoActiveTunnels;
	/**
	 * Created in the constructor and freed in Destroy.
	 */
	protected TElSharedResource FSharedResource;
	protected String FClientHostName;
	protected String FClientUserName;
	protected String FPassword;
	protected String FUserName;
	/**
	 * Current per-direction ciphers and their key material, plus a second set with the suffix 1.
	 * doCloseConnection and Destroy free all eight when non-null and set them to null.
	 */
	protected TElSymmetricCrypto FInputCrypto;
	protected TElSymmetricKeyMaterial FInputKeyMaterial;
	protected TElSymmetricCrypto FOutputCrypto;
	protected TElSymmetricKeyMaterial FOutputKeyMaterial;
	protected TElSymmetricCrypto FInputCrypto1;
	protected TElSymmetricKeyMaterial FInputKeyMaterial1;
	protected TElSymmetricCrypto FOutputCrypto1;
	protected TElSymmetricKeyMaterial FOutputKeyMaterial1;
	protected boolean FUseUTF8;
	protected String FRemoteCharset;
	protected TPlConverter FRemoteEncodingToLocal;
	protected TPlConverter FRemoteEncodingFromLocal;
	protected TElSSHKey FServerKey;
	/**
	 * Running byte counters. doSend adds each call's bufSize when it is handed in, even if
	 * batching sends it later, and doReceive adds only what the OnReceive handler reports.
	 */
	protected long FTotalBytesSent;
	protected long FTotalBytesReceived;
	protected boolean FKexActive;
	protected boolean FObfuscateHandshake;
	protected boolean FObfuscatePackets;
	protected byte[] FObfuscationSeed;
	protected String FObfuscationPassword;
	protected TElSymmetricCrypto FObfuscationInputCrypto;
	protected TElSymmetricKeyMaterial FObfuscationInputKey;
	protected TElSymmetricCrypto FObfuscationOutputCrypto;
	protected TElSymmetricKeyMaterial FObfuscationOutputKey;
	/**
	 * When null, isAlgorithmSupported falls back to
	 * SBCryptoProvManager.defaultCryptoProviderManager(). The crypto factories and hash objects
	 * created in this class receive the field as it stands.
	 */
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	/**
	 * Upper bound on the size of one OnSend call while batching. The constructor sets 0, and
	 * doSend and ssh2EndPacketBatch treat 0 as no batching limit.
	 */
	protected int FMaxPacketBatchSize;
	protected boolean FBatchOpInProgress;
	protected TSBSSHStrictKexMode FStrictKexMode;
	protected boolean FPeerSupportsStrictKex;
	
	static {
		// caList is only a local alias for the compression list. Each array gets one slot per
		// index of its family, and ArrayHelper.initInt fills it.
		int[] caList = adjustAlgorithmPriorities$$989$SB_DEF_CA_PRIORITIZED_LIST = new int[3];
		adjustAlgorithmPriorities$$989$SB_DEF_EA_PRIORITIZED_LIST = new int[37];
		adjustAlgorithmPriorities$$989$SB_DEF_KEX_PRIORITIZED_LIST = new int[29];
		adjustAlgorithmPriorities$$989$SB_DEF_MA_PRIORITIZED_LIST = new int[21];
		adjustAlgorithmPriorities$$989$SB_DEF_PK_PRIORITIZED_LIST = new int[41];
		ArrayHelper.initInt("", caList, 3);
		ArrayHelper.initInt("", adjustAlgorithmPriorities$$989$SB_DEF_EA_PRIORITIZED_LIST, 37);
		ArrayHelper.initInt("", adjustAlgorithmPriorities$$989$SB_DEF_KEX_PRIORITIZED_LIST, 29);
		ArrayHelper.initInt("", adjustAlgorithmPriorities$$989$SB_DEF_MA_PRIORITIZED_LIST, 21);
		ArrayHelper.initInt("", adjustAlgorithmPriorities$$989$SB_DEF_PK_PRIORITIZED_LIST, 41);
		// Lowest priority handed out by adjustAlgorithmPriorities. The last entry of each default
		// list gets exactly this value.
		adjustAlgorithmPriorities$$989$SB_LOWEST_DEFINITE_PRIORITY = 10;
		// Empty in this class, so the call has no effect.
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Base version rejects the operation outright. Callers that need tunnels must use a type that
	 * overrides it.
	 */
	public void connectTunnel(TElCustomSSHTunnel tunnel, DestructibleObject params, TElCustomSSHTunnelParams tunnelParams) {
		throw new EElSSHError("Unsupported operation");
	}
	
	/**
	 * Fires OnAuthenticationAttempt with this instance, the auth type and the structure as given.
	 * Nothing is done when no handler is assigned.
	 */
	public final void doAuthenticationAttempt(int authType, DestructibleObject authStruct) {
		TSSHAuthenticationAttemptEvent event;
		event = FOnAuthenticationAttempt;
		if (event.method.method != null) {
			event.invoke(this, authType, authStruct);
		}
	}
	
	/**
	 * Forwards the error to the tunnel's own doError. The tunnel must be non-null.
	 */
	public void doTunnelError(TElCustomSSHTunnel tunnel, int errorCode, DestructibleObject errorStruct) {
		tunnel.doError(errorCode, errorStruct);
	}
	
	/**
	 * Returns the negotiated key-exchange index. The overload taking a short index instead reads
	 * the enabled flag.
	 */
	public final short getKexAlgorithm() {
		return FKexAlgorithm;
	}
	
	public final short getPublicKeyAlgorithm() {
		return FPublicKeyAlgorithm;
	}
	
	/**
	 * The short index is widened with & 0xffff, so a negative value such as -1 becomes 65535 and
	 * raises ArrayIndexOutOfBoundsException instead of reading a wrapped slot. The same masking is
	 * used by every indexed flag and priority accessor below.
	 */
	public final boolean getKexAlgorithm(short index) {
		return FKexAlgorithms[index & 0xffff];
	}
	
	public final boolean getPublicKeyAlgorithm(short index) {
		return FPublicKeyAlgorithms[index & 0xffff];
	}
	
	/**
	 * Asks the crypto provider manager whether the asymmetric or symmetric algorithm pair is
	 * available. It uses the instance reached through nestedVars.$self, or the global default
	 * manager when that instance has none, and sortAlgorithmsByPriority uses it to drop
	 * unsupported entries.
	 */
	public static final boolean isAlgorithmSupported(SBSSHCommonSortAlgorithmsByPriorityNestedVars nestedVars, int asymmetricCryptoAlg, int symmetricCryptoAlg) {
		TElCustomCryptoProviderManager manager = nestedVars.$self.FCryptoProviderManager;
		if (manager == null) {
			manager = SBCryptoProvManager.defaultCryptoProviderManager();
		}
		else {
			manager = nestedVars.$self.FCryptoProviderManager;
		}
		return manager.isAlgorithmSupported(asymmetricCryptoAlg, symmetricCryptoAlg);
	}
	
	/**
	 * Builds the DH big integers, enables a default algorithm set and assigns default settings.
	 * The ordering matters: configure resets the algorithm tables before adjustAlgorithmPriorities
	 * applies the global priority template.
	 */
	public TElSSHClass() {
		// lCreate returns each new big integer through a one-element array, which is then stored
		// in FDHParams. Destroy passes the same fields back to lDestroy.
		TLInt lintP[] = new TLInt[1];
		SBMath.lCreate(lintP);
		FDHParams.P = lintP[0];
		TLInt lintG[] = new TLInt[1];
		SBMath.lCreate(lintG);
		FDHParams.G = lintG[0];
		TLInt lintX[] = new TLInt[1];
		SBMath.lCreate(lintX);
		FDHParams.X = lintX[0];
		TLInt lintE[] = new TLInt[1];
		SBMath.lCreate(lintE);
		FDHParams.E = lintE[0];
		TLInt lintQ[] = new TLInt[1];
		SBMath.lCreate(lintQ);
		FDHParams.Q = lintQ[0];
		TLInt lintK[] = new TLInt[1];
		SBMath.lCreate(lintK);
		FDHParams.K = lintK[0];
		{
			// The five enable loops below are overwritten a few lines later, because configure
			// first clears every flag and priority slot of all five tables.
			int i = -1;
			do {
				i++;
				FEncryptionAlgorithms[i] = true;
				FEncryptionAlgorithmPriorities[i] = 0;
			}
			while (i < 36);
		}
		{
			int i = -1;
			do {
				i++;
				FCompressionAlgorithms[i] = true;
				FCompressionAlgorithmPriorities[i] = 0;
			}
			while (i < 2);
		}
		{
			int i = -1;
			do {
				i++;
				FMACAlgorithms[i] = true;
				FMACAlgorithmPriorities[i] = 0;
			}
			while (i < 20);
		}
		{
			int i = -1;
			do {
				i++;
				FPublicKeyAlgorithms[i] = true;
				FPublicKeyAlgorithmPriorities[i] = 0;
			}
			while (i < 40);
		}
		{
			int i = -1;
			do {
				i++;
				FKexAlgorithms[i] = true;
				FKexAlgorithmPriorities[i] = 0;
			}
			while (i < 3);
		}
		// Compression level default 6. Compression itself starts off through FUseCompression.
		FCompressionLevel = 6;
		FUseCompression = false;
		FTunnelList = null;
		// Applies the default predefined configuration, which decides which algorithms start
		// enabled.
		configure(TSBSSHPredefinedConfiguration.shpcDefault);
		// Stored as given. These values are read only through their getters.
		FVersions = 3;
		FChannels = new ArrayList();
		FAuthHandlers = new ArrayList();
		FLastChannelIndex = 0;
		FLastTunnelIndex = -1;
		FCurrentRSAAuth = 0;
		FActive = false;
		FAuthenticationTypes = 4;
		FCloseIfNoActiveTunnels = true;
		FSharedResource = new TElSharedResource();
		FClientHostName = "";
		FClientUserName = "";
		FPassword = "";
		FUserName = "";
		FInputCrypto = null;
		FInputKeyMaterial = null;
		FOutputCrypto = null;
		FOutputKeyMaterial = null;
		FInputCrypto1 = null;
		FInputKeyMaterial1 = null;
		FOutputCrypto1 = null;
		FOutputKeyMaterial1 = null;
		FUseUTF8 = true;
		FRemoteCharset = "";
		FRemoteEncodingToLocal = null;
		FRemoteEncodingFromLocal = null;
		FServerKey = new TElSSHKey();
		FTotalBytesSent = 0;
		FTotalBytesReceived = 0;
		FKexActive = false;
		FObfuscateHandshake = false;
		FObfuscatePackets = false;
		FObfuscationPassword = "";
		FObfuscationInputCrypto = null;
		FObfuscationInputKey = null;
		FObfuscationOutputCrypto = null;
		FObfuscationOutputKey = null;
		// Runs after configure so that the template's priorities replace those written by
		// configure. Enabled flags are left as configure set them, because
		// adjustAlgorithmPriorities touches only priorities.
		adjustAlgorithmPriorities(SBSSHCommon.G_DefaultAlgorithmPriorityTemplate);
		// Batching is off until setMaxPacketBatchSize gives a positive limit and
		// ssh2BeginPacketBatch opens a batch.
		FMaxPacketBatchSize = 0;
		FBatchOpInProgress = false;
		FStrictKexMode = TSBSSHStrictKexMode.skmTry;
		FPeerSupportsStrictKex = false;
	}
	
	/**
	 * Does nothing; the static initializer calls it after filling the default lists.
	 */
	public static void fpc_init_typed_consts_helper() {
	}
	
	/**
	 * Frees everything the instance owns and then calls the base Destroy. Every freeAndNil step
	 * passes the field through a one-element holder so that the field is set to whatever the
	 * helper leaves there, normally null.
	 */
	@Override
	public void Destroy() {
		{
			Object holder[] = new Object[1];
			holder[0] = FServerKey;
			SBUtils.freeAndNil(holder);
			FServerKey = (TElSSHKey)holder[0];
		}
		// clearChannels must run before FChannels itself is freed, because it walks that list to
		// detach each connection from its tunnel and free the unlocked ones.
		clearChannels();
		{
			Object holder[] = new Object[1];
			holder[0] = FChannels;
			SBUtils.freeAndNil(holder);
			FChannels = (ArrayList)holder[0];
		}
		{
			Object holder[] = new Object[1];
			holder[0] = FSharedResource;
			SBUtils.freeAndNil(holder);
			FSharedResource = (TElSharedResource)holder[0];
		}
		// Crypto objects may never have been created when no key exchange took place, so each one
		// is freed only when non-null.
		if (FInputCrypto != null) {
			Object holder[] = new Object[1];
			holder[0] = FInputCrypto;
			SBUtils.freeAndNil(holder);
			FInputCrypto = (TElSymmetricCrypto)holder[0];
		}
		if (FInputKeyMaterial != null) {
			Object holder[] = new Object[1];
			holder[0] = FInputKeyMaterial;
			SBUtils.freeAndNil(holder);
			FInputKeyMaterial = (TElSymmetricKeyMaterial)holder[0];
		}
		if (FOutputCrypto != null) {
			Object holder[] = new Object[1];
			holder[0] = FOutputCrypto;
			SBUtils.freeAndNil(holder);
			FOutputCrypto = (TElSymmetricCrypto)holder[0];
		}
		if (FOutputKeyMaterial != null) {
			Object holder[] = new Object[1];
			holder[0] = FOutputKeyMaterial;
			SBUtils.freeAndNil(holder);
			FOutputKeyMaterial = (TElSymmetricKeyMaterial)holder[0];
		}
		if (FInputCrypto1 != null) {
			Object holder[] = new Object[1];
			holder[0] = FInputCrypto1;
			SBUtils.freeAndNil(holder);
			FInputCrypto1 = (TElSymmetricCrypto)holder[0];
		}
		if (FInputKeyMaterial1 != null) {
			Object holder[] = new Object[1];
			holder[0] = FInputKeyMaterial1;
			SBUtils.freeAndNil(holder);
			FInputKeyMaterial1 = (TElSymmetricKeyMaterial)holder[0];
		}
		if (FOutputCrypto1 != null) {
			Object holder[] = new Object[1];
			holder[0] = FOutputCrypto1;
			SBUtils.freeAndNil(holder);
			FOutputCrypto1 = (TElSymmetricCrypto)holder[0];
		}
		if (FOutputKeyMaterial1 != null) {
			Object holder[] = new Object[1];
			holder[0] = FOutputKeyMaterial1;
			SBUtils.freeAndNil(holder);
			FOutputKeyMaterial1 = (TElSymmetricKeyMaterial)holder[0];
		}
		if (FObfuscationInputCrypto != null) {
			Object holder[] = new Object[1];
			holder[0] = FObfuscationInputCrypto;
			SBUtils.freeAndNil(holder);
			FObfuscationInputCrypto = (TElSymmetricCrypto)holder[0];
		}
		if (FObfuscationInputKey != null) {
			Object holder[] = new Object[1];
			holder[0] = FObfuscationInputKey;
			SBUtils.freeAndNil(holder);
			FObfuscationInputKey = (TElSymmetricKeyMaterial)holder[0];
		}
		if (FObfuscationOutputCrypto != null) {
			Object holder[] = new Object[1];
			holder[0] = FObfuscationOutputCrypto;
			SBUtils.freeAndNil(holder);
			FObfuscationOutputCrypto = (TElSymmetricCrypto)holder[0];
		}
		if (FObfuscationOutputKey != null) {
			Object holder[] = new Object[1];
			holder[0] = FObfuscationOutputKey;
			SBUtils.freeAndNil(holder);
			FObfuscationOutputKey = (TElSymmetricKeyMaterial)holder[0];
		}
		if (FPeerCert != null) {
			Object holder[] = new Object[1];
			holder[0] = FPeerCert;
			SBUtils.freeAndNil(holder);
			FPeerCert = (TElX509Certificate)holder[0];
		}
		// The two converters are created and freed together in setRemoteCharset, so the presence
		// of the to-local converter decides whether both are freed.
		if (FRemoteEncodingToLocal != null) {
			Object holder[] = new Object[1];
			holder[0] = FRemoteEncodingToLocal;
			SBUtils.freeAndNil(holder);
			FRemoteEncodingToLocal = (TPlConverter)holder[0];
			Object fromLocalHolder[] = new Object[1];
			fromLocalHolder[0] = FRemoteEncodingFromLocal;
			SBUtils.freeAndNil(fromLocalHolder);
			FRemoteEncodingFromLocal = (TPlConverter)fromLocalHolder[0];
		}
		{
			Object holder[] = new Object[1];
			holder[0] = FAuthHandlers;
			SBUtils.freeAndNil(holder);
			FAuthHandlers = (ArrayList)holder[0];
		}
		// Matches the lCreate calls in the constructor. Each big integer is handed to lDestroy
		// through a holder and the field receives whatever comes back.
		TLInt lintP[] = new TLInt[1];
		lintP[0] = FDHParams.P;
		SBMath.lDestroy(lintP);
		FDHParams.P = lintP[0];
		TLInt lintG[] = new TLInt[1];
		lintG[0] = FDHParams.G;
		SBMath.lDestroy(lintG);
		FDHParams.G = lintG[0];
		TLInt lintX[] = new TLInt[1];
		lintX[0] = FDHParams.X;
		SBMath.lDestroy(lintX);
		FDHParams.X = lintX[0];
		TLInt lintE[] = new TLInt[1];
		lintE[0] = FDHParams.E;
		SBMath.lDestroy(lintE);
		FDHParams.E = lintE[0];
		TLInt lintQ[] = new TLInt[1];
		lintQ[0] = FDHParams.Q;
		SBMath.lDestroy(lintQ);
		FDHParams.Q = lintQ[0];
		TLInt lintK[] = new TLInt[1];
		lintK[0] = FDHParams.K;
		SBMath.lDestroy(lintK);
		FDHParams.K = lintK[0];
		{
			// Pooled buffers go back to the SSH memory manager with the current FUseArrayManager
			// flag. setUseArrayManager keeps that flag in step with the arrays' actual ownership.
			byte holder[][] = new byte[1][];
			ArrayHelper.initByteArrays(holder, 0);
			holder[0] = FOutBuffer;
			SBSSHCommon.sshMemoryManager().releaseArray(holder, FUseArrayManager);
			FOutBuffer = holder[0];
		}
		{
			byte holder[][] = new byte[1][];
			ArrayHelper.initByteArrays(holder, 0);
			holder[0] = FInBuffer;
			SBSSHCommon.sshMemoryManager().releaseArray(holder, FUseArrayManager);
			FInBuffer = holder[0];
		}
		{
			byte holder[][] = new byte[1][];
			ArrayHelper.initByteArrays(holder, 0);
			holder[0] = FRecvBuffer;
			SBSSHCommon.sshMemoryManager().releaseArray(holder, FUseArrayManager);
			FRecvBuffer = holder[0];
		}
		{
			byte holder[][] = new byte[1][];
			ArrayHelper.initByteArrays(holder, 0);
			holder[0] = FTmpBuffer;
			SBSSHCommon.sshMemoryManager().releaseArray(holder, FUseArrayManager);
			FTmpBuffer = holder[0];
		}
		{
			byte holder[][] = new byte[1][];
			ArrayHelper.initByteArrays(holder, 0);
			holder[0] = FBatchBuffer;
			SBSSHCommon.sshMemoryManager().releaseArray(holder, FUseArrayManager);
			FBatchBuffer = holder[0];
		}
		{
			// Strings, including the password, are passed through SBUtils.releaseString and the
			// field takes whatever comes back.
			String holder[] = new String[1];
			ArrayHelper.arraySetLengthTail(holder, 0);
			holder[0] = FSoftwareName;
			SBUtils.releaseString(holder);
			FSoftwareName = holder[0];
		}
		{
			String holder[] = new String[1];
			ArrayHelper.arraySetLengthTail(holder, 0);
			holder[0] = FUserName;
			SBUtils.releaseString(holder);
			FUserName = holder[0];
		}
		{
			String holder[] = new String[1];
			ArrayHelper.arraySetLengthTail(holder, 0);
			holder[0] = FClientUserName;
			SBUtils.releaseString(holder);
			FClientUserName = holder[0];
		}
		{
			String holder[] = new String[1];
			ArrayHelper.arraySetLengthTail(holder, 0);
			holder[0] = FClientHostName;
			SBUtils.releaseString(holder);
			FClientHostName = holder[0];
		}
		{
			String holder[] = new String[1];
			ArrayHelper.arraySetLengthTail(holder, 0);
			holder[0] = FPassword;
			SBUtils.releaseString(holder);
			FPassword = holder[0];
		}
		{
			// Plain arrays not drawn from the memory manager are released through
			// SBUtils.releaseArray instead.
			byte holder[][] = new byte[1][];
			ArrayHelper.initByteArrays(holder, 0);
			holder[0] = FInBufferHeader;
			SBUtils.releaseArray(holder);
			FInBufferHeader = holder[0];
		}
		{
			byte holder[][] = new byte[1][];
			ArrayHelper.initByteArrays(holder, 0);
			holder[0] = FInSpool;
			SBUtils.releaseArray(holder);
			FInSpool = holder[0];
		}
		{
			byte holder[][] = new byte[1][];
			ArrayHelper.initByteArrays(holder, 0);
			holder[0] = FServerNewLine;
			SBUtils.releaseArray(holder);
			FServerNewLine = holder[0];
		}
		{
			int holder[][] = new int[1][];
			ArrayHelper.initIntArrays(holder, 0);
			holder[0] = FSortedEncryptionAlgorithms;
			SBUtils.releaseArray(holder);
			FSortedEncryptionAlgorithms = holder[0];
		}
		{
			int holder[][] = new int[1][];
			ArrayHelper.initIntArrays(holder, 0);
			holder[0] = FSortedRevEncryptionAlgorithms;
			SBUtils.releaseArray(holder);
			FSortedRevEncryptionAlgorithms = holder[0];
		}
		{
			int holder[][] = new int[1][];
			ArrayHelper.initIntArrays(holder, 0);
			holder[0] = FSortedCompressionAlgorithms;
			SBUtils.releaseArray(holder);
			FSortedCompressionAlgorithms = holder[0];
		}
		{
			int holder[][] = new int[1][];
			ArrayHelper.initIntArrays(holder, 0);
			holder[0] = FSortedRevCompressionAlgorithms;
			SBUtils.releaseArray(holder);
			FSortedRevCompressionAlgorithms = holder[0];
		}
		{
			int holder[][] = new int[1][];
			ArrayHelper.initIntArrays(holder, 0);
			holder[0] = FSortedMacAlgorithms;
			SBUtils.releaseArray(holder);
			FSortedMacAlgorithms = holder[0];
		}
		{
			int holder[][] = new int[1][];
			ArrayHelper.initIntArrays(holder, 0);
			holder[0] = FSortedRevMacAlgorithms;
			SBUtils.releaseArray(holder);
			FSortedRevMacAlgorithms = holder[0];
		}
		{
			int holder[][] = new int[1][];
			ArrayHelper.initIntArrays(holder, 0);
			holder[0] = FSortedKexAlgorithms;
			SBUtils.releaseArray(holder);
			FSortedKexAlgorithms = holder[0];
		}
		{
			int holder[][] = new int[1][];
			ArrayHelper.initIntArrays(holder, 0);
			holder[0] = FSortedPublicKeyAlgorithms;
			SBUtils.releaseArray(holder);
			FSortedPublicKeyAlgorithms = holder[0];
		}
		{
			byte holder[][] = new byte[1][];
			ArrayHelper.initByteArrays(holder, 0);
			holder[0] = FHandshakeParams.ClientVersionString;
			SBUtils.releaseArray(holder);
			FHandshakeParams.ClientVersionString = holder[0];
		}
		{
			byte holder[][] = new byte[1][];
			ArrayHelper.initByteArrays(holder, 0);
			holder[0] = FHandshakeParams.ServerVersionString;
			SBUtils.releaseArray(holder);
			FHandshakeParams.ServerVersionString = holder[0];
		}
		{
			byte holder[][] = new byte[1][];
			ArrayHelper.initByteArrays(holder, 0);
			holder[0] = FHandshakeParams.ClientKexInit;
			SBUtils.releaseArray(holder);
			FHandshakeParams.ClientKexInit = holder[0];
		}
		{
			byte holder[][] = new byte[1][];
			ArrayHelper.initByteArrays(holder, 0);
			holder[0] = FHandshakeParams.ServerKexInit;
			SBUtils.releaseArray(holder);
			FHandshakeParams.ServerKexInit = holder[0];
		}
		{
			byte holder[][] = new byte[1][];
			ArrayHelper.initByteArrays(holder, 0);
			holder[0] = FHandshakeParams.PubHostKey;
			SBUtils.releaseArray(holder);
			FHandshakeParams.PubHostKey = holder[0];
		}
		{
			byte holder[][] = new byte[1][];
			ArrayHelper.initByteArrays(holder, 0);
			holder[0] = FHandshakeParams.Min;
			SBUtils.releaseArray(holder);
			FHandshakeParams.Min = holder[0];
		}
		{
			byte holder[][] = new byte[1][];
			ArrayHelper.initByteArrays(holder, 0);
			holder[0] = FHandshakeParams.Max;
			SBUtils.releaseArray(holder);
			FHandshakeParams.Max = holder[0];
		}
		{
			byte holder[][] = new byte[1][];
			ArrayHelper.initByteArrays(holder, 0);
			holder[0] = FHandshakeParams.N;
			SBUtils.releaseArray(holder);
			FHandshakeParams.N = holder[0];
		}
		{
			byte holder[][] = new byte[1][];
			ArrayHelper.initByteArrays(holder, 0);
			holder[0] = FHandshakeParams.P;
			SBUtils.releaseArray(holder);
			FHandshakeParams.P = holder[0];
		}
		{
			byte holder[][] = new byte[1][];
			ArrayHelper.initByteArrays(holder, 0);
			holder[0] = FHandshakeParams.G;
			SBUtils.releaseArray(holder);
			FHandshakeParams.G = holder[0];
		}
		{
			byte holder[][] = new byte[1][];
			ArrayHelper.initByteArrays(holder, 0);
			holder[0] = FHandshakeParams.E;
			SBUtils.releaseArray(holder);
			FHandshakeParams.E = holder[0];
		}
		{
			byte holder[][] = new byte[1][];
			ArrayHelper.initByteArrays(holder, 0);
			holder[0] = FHandshakeParams.F;
			SBUtils.releaseArray(holder);
			FHandshakeParams.F = holder[0];
		}
		{
			byte holder[][] = new byte[1][];
			ArrayHelper.initByteArrays(holder, 0);
			holder[0] = FSSH2Params.SessionID;
			SBUtils.releaseArray(holder);
			FSSH2Params.SessionID = holder[0];
		}
		{
			byte holder[][] = new byte[1][];
			ArrayHelper.initByteArrays(holder, 0);
			holder[0] = FSSH2UserauthAlgName;
			SBUtils.releaseArray(holder);
			FSSH2UserauthAlgName = holder[0];
		}
		{
			byte holder[][] = new byte[1][];
			ArrayHelper.initByteArrays(holder, 0);
			holder[0] = FSSH2UserauthKeyBlob;
			SBUtils.releaseArray(holder);
			FSSH2UserauthKeyBlob = holder[0];
		}
		{
			byte holder[][] = new byte[1][];
			ArrayHelper.initByteArrays(holder, 0);
			holder[0] = FSSH2UserauthServerAlgs;
			SBUtils.releaseArray(holder);
			FSSH2UserauthServerAlgs = holder[0];
		}
		// The base class is destroyed last, after all fields of this class are released.
		super.Destroy();
	}
	
	/**
	 * Adds the handler only if indexOf finds no entry for it, so adding the same handler twice
	 * leaves one entry.
	 */
	@Override
	public final void addAuthHandler(TElSSHAuthHandler value) {
		if (FAuthHandlers.indexOf(value) == -1) {
			FAuthHandlers.add_2(value);
		}
	}
	
	/**
	 * Rewrites priorities only. Ordinals 0 and 1 assign priorities from the default lists, ordinal
	 * 2 sets every slot to 0, and any other ordinal changes nothing.
	 */
	public void adjustAlgorithmPriorities(TSSHStandardAlgorithmPriorityTemplate template) {
		int ordinal = template.fpcOrdinal();
		// ordinals 0 and 1 apply the default prioritized lists, ordinal 2 resets every priority
		if ((ordinal == 0) || (ordinal == 1)) {
			// Walks each list from its last slot to its first and assigns 10 plus the distance
			// from the end. For the 3-slot compression list, slot 2 gets 10, slot 1 gets 11 and
			// slot 0 gets 12. If a list names the same algorithm twice, the earlier slot is
			// written last and its value wins.
			for (int i = 2; i >= 0; i--) {
				setCompressionAlgorithmPriorities((short)adjustAlgorithmPriorities$$989$SB_DEF_CA_PRIORITIZED_LIST[i], adjustAlgorithmPriorities$$989$SB_LOWEST_DEFINITE_PRIORITY + (2 - i));
			}
			// The same scheme over 37 slots gives the first encryption entry 10 + 36 = 46 and the
			// last one 10.
			for (int i = 36; i >= 0; i--) {
				setEncryptionAlgorithmPriorities((short)adjustAlgorithmPriorities$$989$SB_DEF_EA_PRIORITIZED_LIST[i], adjustAlgorithmPriorities$$989$SB_LOWEST_DEFINITE_PRIORITY + (36 - i));
			}
			for (int i = 20; i >= 0; i--) {
				setMacAlgorithmPriorities((short)adjustAlgorithmPriorities$$989$SB_DEF_MA_PRIORITIZED_LIST[i], adjustAlgorithmPriorities$$989$SB_LOWEST_DEFINITE_PRIORITY + (20 - i));
			}
			for (int i = 40; i >= 0; i--) {
				setPublicKeyAlgorithmPriorities((short)adjustAlgorithmPriorities$$989$SB_DEF_PK_PRIORITIZED_LIST[i], adjustAlgorithmPriorities$$989$SB_LOWEST_DEFINITE_PRIORITY + (40 - i));
			}
			for (int i = 28; i >= 0; i--) {
				setKexAlgorithmPriorities((short)adjustAlgorithmPriorities$$989$SB_DEF_KEX_PRIORITIZED_LIST[i], adjustAlgorithmPriorities$$989$SB_LOWEST_DEFINITE_PRIORITY + (28 - i));
			}
		}
		else if (ordinal == 2) {
			// Clears all priorities in each family up to its highest index, the same bounds as the
			// flag arrays.
			for (int i = 0; i <= 2; i++) {
				setCompressionAlgorithmPriorities((short) i, 0);
			}
			for (int i = 0; i <= 36; i++) {
				setEncryptionAlgorithmPriorities((short) i, 0);
			}
			for (int i = 0; i <= 20; i++) {
				setMacAlgorithmPriorities((short) i, 0);
			}
			for (int i = 0; i <= 40; i++) {
				setPublicKeyAlgorithmPriorities((short) i, 0);
			}
			for (int i = 0; i <= 28; i++) {
				setKexAlgorithmPriorities((short) i, 0);
			}
		}
	}
	
	/**
	 * Base version rejects the operation.
	 */
	public void cancelTunnel(TElCustomSSHTunnel t) {
		throw new EElSSHError("Unsupported operation");
	}
	
	/**
	 * Removes and frees each connection whose FLockFlag is clear. Locked connections stay in
	 * FChannels but are marked dirty and detached from their tunnel. i advances only past kept
	 * entries, because removeAt shifts the next item into the current position.
	 */
	public final void clearChannels() {
		int i = 0;
		while (FChannels.getCount() > i) {
			TElSSHTunnelConnection connectionObj = (TElSSHTunnelConnection)FChannels.getItem(i);
			if (connectionObj == null) {
				continue;
			}
			// A locked connection is in use elsewhere, so it is not freed here. FDirtyFlag records
			// that it was cleared.
			if (!connectionObj.FLockFlag) {
				FChannels.removeAt(i);
				// Removing the connection from its tunnel's FConnections keeps the tunnel from
				// holding an entry that is about to be freed.
				if (connectionObj.getTunnel() != null) {
					connectionObj.getTunnel().FConnections.remove(connectionObj);
				}
				{
					Object holder[] = new Object[1];
					holder[0] = connectionObj;
					SBUtils.freeAndNil(holder);
					connectionObj = (TElSSHTunnelConnection)holder[0];
				}
			}
			else {
				connectionObj.FDirtyFlag = true;
				if (connectionObj.getTunnel() != null) {
					connectionObj.getTunnel().FConnections.remove(connectionObj);
				}
				i++;
			}
		}
	}
	
	/**
	 * The force flag is ignored here; the call always goes straight to doCloseConnection.
	 */
	public void close(boolean force) {
		doCloseConnection();
	}
	
	/**
	 * Base version rejects the operation.
	 */
	public void closeTunnel(TElSSHTunnelConnection connection, boolean discardInputDataIfAny) {
		throw new EElSSHError("Unsupported operation");
	}
	
	/**
	 * Resets all five families to disabled with priority 0, then enables the set for the given
	 * predefined configuration. An ordinal other than 0 to 3 leaves every algorithm disabled.
	 */
	public final void configure(TSBSSHPredefinedConfiguration config) {
		{
			int i = -1;
			do {
				i++;
				FEncryptionAlgorithms[i] = false;
				FEncryptionAlgorithmPriorities[i] = 0;
			}
			while (i < 36);
		}
		{
			int i = -1;
			do {
				i++;
				FCompressionAlgorithms[i] = false;
				FCompressionAlgorithmPriorities[i] = 0;
			}
			while (i < 2);
		}
		{
			int i = -1;
			do {
				i++;
				FMACAlgorithms[i] = false;
				FMACAlgorithmPriorities[i] = 0;
			}
			while (i < 20);
		}
		{
			int i = -1;
			do {
				i++;
				FPublicKeyAlgorithms[i] = false;
				FPublicKeyAlgorithmPriorities[i] = 0;
			}
			while (i < 40);
		}
		{
			int i = -1;
			do {
				i++;
				FKexAlgorithms[i] = false;
				FKexAlgorithmPriorities[i] = 0;
			}
			while (i < 28);
		}
		// Case 1 enables a narrower set than case 0 (no encryption indices 16 to 18 or 35 to 36
		// and only key-exchange indices 0 to 6), and also enables public key 0 and encryption 1,
		// 4, 11, 13 and 29.
		switch (config.fpcOrdinal()) {
			case 1:
				{
					FEncryptionAlgorithms[0] = true;
					FEncryptionAlgorithmPriorities[0] = 0;
					FEncryptionAlgorithms[1] = true;
					FEncryptionAlgorithmPriorities[1] = 1;
					FEncryptionAlgorithms[4] = true;
					FEncryptionAlgorithmPriorities[4] = 1;
					FEncryptionAlgorithms[5] = true;
					FEncryptionAlgorithmPriorities[5] = 2;
					FEncryptionAlgorithms[6] = true;
					FEncryptionAlgorithmPriorities[6] = 2;
					FEncryptionAlgorithms[7] = true;
					FEncryptionAlgorithmPriorities[7] = 2;
					FEncryptionAlgorithms[11] = true;
					FEncryptionAlgorithmPriorities[11] = 1;
					FEncryptionAlgorithms[13] = true;
					FEncryptionAlgorithmPriorities[13] = 1;
					FEncryptionAlgorithms[29] = true;
					FEncryptionAlgorithmPriorities[29] = 1;
					FEncryptionAlgorithms[31] = true;
					FEncryptionAlgorithmPriorities[31] = 2;
					FEncryptionAlgorithms[32] = true;
					FEncryptionAlgorithmPriorities[32] = 2;
					FEncryptionAlgorithms[33] = true;
					FEncryptionAlgorithmPriorities[33] = 2;
					FEncryptionAlgorithms[34] = true;
					FEncryptionAlgorithmPriorities[34] = 2;
					FCompressionAlgorithms[0] = true;
					FCompressionAlgorithmPriorities[0] = 1;
					FCompressionAlgorithms[1] = true;
					FCompressionAlgorithmPriorities[1] = 0;
					FMACAlgorithms[0] = true;
					FMACAlgorithmPriorities[0] = 1;
					FMACAlgorithms[1] = true;
					FMACAlgorithmPriorities[1] = 1;
					FMACAlgorithms[2] = true;
					FMACAlgorithmPriorities[2] = 0;
					FMACAlgorithms[3] = true;
					FMACAlgorithmPriorities[3] = 0;
					FMACAlgorithms[5] = true;
					FMACAlgorithmPriorities[5] = 1;
					FMACAlgorithms[8] = true;
					FMACAlgorithmPriorities[8] = 2;
					FMACAlgorithms[16] = true;
					FMACAlgorithmPriorities[16] = 2;
					FMACAlgorithms[17] = true;
					FMACAlgorithmPriorities[17] = 2;
					FKexAlgorithms[1] = true;
					FKexAlgorithmPriorities[1] = 0;
					FKexAlgorithms[0] = true;
					FKexAlgorithmPriorities[0] = 1;
					FKexAlgorithms[2] = true;
					FKexAlgorithmPriorities[2] = 1;
					FKexAlgorithms[3] = true;
					FKexAlgorithmPriorities[3] = 1;
					FKexAlgorithms[4] = true;
					FKexAlgorithmPriorities[4] = 0;
					FKexAlgorithms[5] = true;
					FKexAlgorithmPriorities[5] = 1;
					FKexAlgorithms[6] = true;
					FKexAlgorithmPriorities[6] = 1;
					FPublicKeyAlgorithms[0] = true;
					FPublicKeyAlgorithmPriorities[0] = 0;
					FPublicKeyAlgorithms[1] = true;
					FPublicKeyAlgorithmPriorities[1] = 1;
					FPublicKeyAlgorithms[8] = true;
					FPublicKeyAlgorithmPriorities[8] = 1;
				}
				break;
			// Case 0 enables encryption, MAC, key-exchange and public-key entries with priorities
			// from 0 to 3. Key-exchange indices 21 to 23 and public-key indices 2 to 7 stay
			// disabled.
			case 0:
				{
					FEncryptionAlgorithms[0] = true;
					FEncryptionAlgorithmPriorities[0] = 0;
					FEncryptionAlgorithms[5] = true;
					FEncryptionAlgorithmPriorities[5] = 1;
					FEncryptionAlgorithms[6] = true;
					FEncryptionAlgorithmPriorities[6] = 1;
					FEncryptionAlgorithms[7] = true;
					FEncryptionAlgorithmPriorities[7] = 1;
					FEncryptionAlgorithms[16] = true;
					FEncryptionAlgorithmPriorities[16] = 2;
					FEncryptionAlgorithms[17] = true;
					FEncryptionAlgorithmPriorities[17] = 2;
					FEncryptionAlgorithms[18] = true;
					FEncryptionAlgorithmPriorities[18] = 2;
					FEncryptionAlgorithms[31] = true;
					FEncryptionAlgorithmPriorities[31] = 3;
					FEncryptionAlgorithms[32] = true;
					FEncryptionAlgorithmPriorities[32] = 3;
					FEncryptionAlgorithms[33] = true;
					FEncryptionAlgorithmPriorities[33] = 3;
					FEncryptionAlgorithms[34] = true;
					FEncryptionAlgorithmPriorities[34] = 3;
					FEncryptionAlgorithms[35] = true;
					FEncryptionAlgorithmPriorities[35] = 3;
					FEncryptionAlgorithms[36] = true;
					FEncryptionAlgorithmPriorities[36] = 3;
					FCompressionAlgorithms[0] = true;
					FCompressionAlgorithmPriorities[0] = 1;
					FCompressionAlgorithms[1] = true;
					FCompressionAlgorithmPriorities[1] = 0;
					FMACAlgorithms[0] = true;
					FMACAlgorithmPriorities[0] = 0;
					FMACAlgorithms[8] = true;
					FMACAlgorithmPriorities[8] = 2;
					FMACAlgorithms[9] = true;
					FMACAlgorithmPriorities[9] = 2;
					FMACAlgorithms[10] = true;
					FMACAlgorithmPriorities[10] = 1;
					FMACAlgorithms[11] = true;
					FMACAlgorithmPriorities[11] = 1;
					FMACAlgorithms[14] = true;
					FMACAlgorithmPriorities[14] = 2;
					FMACAlgorithms[15] = true;
					FMACAlgorithmPriorities[15] = 2;
					FMACAlgorithms[16] = true;
					FMACAlgorithmPriorities[16] = 2;
					FMACAlgorithms[17] = true;
					FMACAlgorithmPriorities[17] = 2;
					FMACAlgorithms[18] = true;
					FMACAlgorithmPriorities[18] = 2;
					FMACAlgorithms[19] = true;
					FMACAlgorithmPriorities[19] = 2;
					FMACAlgorithms[20] = true;
					FMACAlgorithmPriorities[20] = 2;
					FKexAlgorithms[1] = true;
					FKexAlgorithmPriorities[1] = 0;
					FKexAlgorithms[0] = true;
					FKexAlgorithmPriorities[0] = 0;
					FKexAlgorithms[2] = true;
					FKexAlgorithmPriorities[2] = 1;
					FKexAlgorithms[3] = true;
					FKexAlgorithmPriorities[3] = 1;
					FKexAlgorithms[4] = true;
					FKexAlgorithmPriorities[4] = 0;
					FKexAlgorithms[5] = true;
					FKexAlgorithmPriorities[5] = 1;
					FKexAlgorithms[6] = true;
					FKexAlgorithmPriorities[6] = 2;
					FKexAlgorithms[7] = true;
					FKexAlgorithmPriorities[7] = 2;
					FKexAlgorithms[8] = true;
					FKexAlgorithmPriorities[8] = 2;
					FKexAlgorithms[18] = true;
					FKexAlgorithmPriorities[18] = 2;
					FKexAlgorithms[19] = true;
					FKexAlgorithmPriorities[19] = 2;
					FKexAlgorithms[20] = true;
					FKexAlgorithmPriorities[20] = 2;
					FKexAlgorithms[24] = true;
					FKexAlgorithmPriorities[24] = 2;
					FKexAlgorithms[25] = true;
					FKexAlgorithmPriorities[25] = 2;
					FKexAlgorithms[26] = true;
					FKexAlgorithmPriorities[26] = 2;
					FKexAlgorithms[27] = true;
					FKexAlgorithmPriorities[27] = 2;
					FKexAlgorithms[28] = true;
					FKexAlgorithmPriorities[28] = 2;
					FPublicKeyAlgorithms[1] = true;
					FPublicKeyAlgorithmPriorities[1] = 0;
					FPublicKeyAlgorithms[8] = true;
					FPublicKeyAlgorithmPriorities[8] = 1;
					FPublicKeyAlgorithms[9] = true;
					FPublicKeyAlgorithmPriorities[9] = 1;
					FPublicKeyAlgorithms[10] = true;
					FPublicKeyAlgorithmPriorities[10] = 1;
					FPublicKeyAlgorithms[20] = true;
					FPublicKeyAlgorithmPriorities[20] = 1;
					FPublicKeyAlgorithms[24] = true;
					FPublicKeyAlgorithmPriorities[24] = 0;
					FPublicKeyAlgorithms[25] = true;
					FPublicKeyAlgorithmPriorities[25] = 0;
					FPublicKeyAlgorithms[26] = true;
					FPublicKeyAlgorithmPriorities[26] = 0;
					FPublicKeyAlgorithms[36] = true;
					FPublicKeyAlgorithmPriorities[36] = 0;
					FPublicKeyAlgorithms[37] = true;
					FPublicKeyAlgorithmPriorities[37] = 1;
					FPublicKeyAlgorithms[38] = true;
					FPublicKeyAlgorithmPriorities[38] = 1;
					FPublicKeyAlgorithms[39] = true;
					FPublicKeyAlgorithmPriorities[39] = 1;
					FPublicKeyAlgorithms[40] = true;
					FPublicKeyAlgorithmPriorities[40] = 1;
				}
				break;
			case 2:
				{
					// everything except a few excluded entries, priorities stay 0
					for (int i = 0; i <= 36; i++) {
						// Encryption index 14 is the one left out. ssh2GetSymmetricCrypto also has
						// no case for it and returns null.
						if (i != 14) {
							FEncryptionAlgorithms[i] = true;
						}
					}
					for (int i = 0; i <= 2; i++) {
						FCompressionAlgorithms[i] = true;
					}
					for (int i = 0; i <= 20; i++) {
						// MAC index 4 is left out; ssh2GetHMACAlgorithmConstant maps it to 0x7FFF.
						if (i != 4) {
							FMACAlgorithms[i] = true;
						}
					}
					for (int i = 0; i <= 28; i++) {
						// Key-exchange indices 21, 22 and 23 are left out.
						if ((i < 21) || (i > 23)) {
							FKexAlgorithms[i] = true;
						}
					}
					for (int i = 0; i <= 40; i++) {
						// Public-key indices 2 through 7 are left out, including 2 and 3, which
						// isX509Algorithm accepts.
						if ((i < 2) || (i > 7)) {
							FPublicKeyAlgorithms[i] = true;
						}
					}
				}
				break;
			// Case 3 enables only encryption 31 to 36, MAC 8 and 14 to 20, a subset of key
			// exchange and a subset of public keys, giving most of them priority 1.
			case 3:
				{
					FEncryptionAlgorithms[31] = true;
					FEncryptionAlgorithmPriorities[31] = 1;
					FEncryptionAlgorithms[32] = true;
					FEncryptionAlgorithmPriorities[32] = 1;
					FEncryptionAlgorithms[33] = true;
					FEncryptionAlgorithmPriorities[33] = 1;
					FEncryptionAlgorithms[34] = true;
					FEncryptionAlgorithmPriorities[34] = 1;
					FEncryptionAlgorithms[35] = true;
					FEncryptionAlgorithmPriorities[35] = 1;
					FEncryptionAlgorithms[36] = true;
					FEncryptionAlgorithmPriorities[36] = 1;
					FCompressionAlgorithms[0] = true;
					FCompressionAlgorithmPriorities[0] = 1;
					FCompressionAlgorithms[1] = true;
					FCompressionAlgorithmPriorities[1] = 0;
					FMACAlgorithms[8] = true;
					FMACAlgorithmPriorities[8] = 1;
					FMACAlgorithms[14] = true;
					FMACAlgorithmPriorities[14] = 1;
					FMACAlgorithms[15] = true;
					FMACAlgorithmPriorities[15] = 1;
					FMACAlgorithms[16] = true;
					FMACAlgorithmPriorities[16] = 1;
					FMACAlgorithms[17] = true;
					FMACAlgorithmPriorities[17] = 1;
					FMACAlgorithms[18] = true;
					FMACAlgorithmPriorities[18] = 1;
					FMACAlgorithms[19] = true;
					FMACAlgorithmPriorities[19] = 1;
					FMACAlgorithms[20] = true;
					FMACAlgorithmPriorities[20] = 1;
					FKexAlgorithms[3] = true;
					FKexAlgorithmPriorities[3] = 0;
					FKexAlgorithms[5] = true;
					FKexAlgorithmPriorities[5] = 1;
					FKexAlgorithms[6] = true;
					FKexAlgorithmPriorities[6] = 1;
					FKexAlgorithms[7] = true;
					FKexAlgorithmPriorities[7] = 1;
					FKexAlgorithms[8] = true;
					FKexAlgorithmPriorities[8] = 1;
					FKexAlgorithms[18] = true;
					FKexAlgorithmPriorities[18] = 1;
					FKexAlgorithms[19] = true;
					FKexAlgorithmPriorities[19] = 1;
					FKexAlgorithms[20] = true;
					FKexAlgorithmPriorities[20] = 1;
					FKexAlgorithms[24] = true;
					FKexAlgorithmPriorities[24] = 1;
					FKexAlgorithms[25] = true;
					FKexAlgorithmPriorities[25] = 1;
					FKexAlgorithms[26] = true;
					FKexAlgorithmPriorities[26] = 1;
					FKexAlgorithms[27] = true;
					FKexAlgorithmPriorities[27] = 1;
					FKexAlgorithms[28] = true;
					FKexAlgorithmPriorities[28] = 1;
					FPublicKeyAlgorithms[1] = true;
					FPublicKeyAlgorithmPriorities[1] = 0;
					FPublicKeyAlgorithms[8] = true;
					FPublicKeyAlgorithmPriorities[8] = 1;
					FPublicKeyAlgorithms[9] = true;
					FPublicKeyAlgorithmPriorities[9] = 1;
					FPublicKeyAlgorithms[10] = true;
					FPublicKeyAlgorithmPriorities[10] = 1;
					FPublicKeyAlgorithms[20] = true;
					FPublicKeyAlgorithmPriorities[20] = 1;
					FPublicKeyAlgorithms[23] = true;
					FPublicKeyAlgorithmPriorities[23] = 1;
					FPublicKeyAlgorithms[24] = true;
					FPublicKeyAlgorithmPriorities[24] = 1;
					FPublicKeyAlgorithms[25] = true;
					FPublicKeyAlgorithmPriorities[25] = 1;
					FPublicKeyAlgorithms[26] = true;
					FPublicKeyAlgorithmPriorities[26] = 1;
					FPublicKeyAlgorithms[36] = true;
					FPublicKeyAlgorithmPriorities[36] = 1;
					FPublicKeyAlgorithms[37] = true;
					FPublicKeyAlgorithmPriorities[37] = 1;
					FPublicKeyAlgorithms[38] = true;
					FPublicKeyAlgorithmPriorities[38] = 1;
					FPublicKeyAlgorithms[39] = true;
					FPublicKeyAlgorithmPriorities[39] = 1;
					FPublicKeyAlgorithms[40] = true;
					FPublicKeyAlgorithmPriorities[40] = 1;
				}
				break;
		}
	}
	
	/**
	 * Converts bytes from the peer to a string. It uses UTF-8 when FUseUTF8 is set, and otherwise
	 * the charset converter made by setRemoteCharset, which is null when no charset is set.
	 */
	public final String decodeString(byte[] buffer) {
		return SBSSHCommon.sshDecodeString(buffer, FUseUTF8, FRemoteEncodingToLocal);
	}
	
	public final void deobfuscateInput(byte[] buffer, int startIndex, int count) {
		byte[] wbuffer = new byte[0];
		wbuffer = (byte[])ArrayHelper.arraySetLength(wbuffer, new byte[count], false, true);
		byte holder[][] = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = wbuffer;
		FObfuscationInputCrypto.decryptUpdate(buffer, startIndex, count, holder, 0, count);
		wbuffer = holder[0];
		SBBufferUtils.sbMove(wbuffer, 0, buffer, startIndex, count);
	}
	
	/**
	 * Fires OnAuthenticationFailed with the failure count when a handler is assigned.
	 */
	public final void doAuthenticationFailed(int failCount) {
		TSSHAuthenticationFailedEvent event;
		event = FOnAuthenticationFailed;
		if (event.method.method != null) {
			event.invoke(this, failCount);
		}
	}
	
	/**
	 * Fires OnAuthenticationStart with the auth type when a handler is assigned.
	 */
	public final void doAuthenticationStart(int authType) {
		TSSHAuthenticationStartEvent event;
		event = FOnAuthenticationStart;
		if (event.method.method != null) {
			event.invoke(this, authType);
		}
	}
	
	/**
	 * Presets validate to true before asking the handler, so without an OnCertificateValidate
	 * handler the result stays true. A handler can set it to false.
	 */
	public final void doCertificateValidate(TElCustomCertStorage certificateStorage, TElOCSPResponseStorage OCSPStorage, TSBBoolean validate) {
		TSBBoolean.assign(true).fpcDeepCopy(validate);
		TSSHCertificateValidateEvent event;
		event = FOnCertificateValidate;
		if (event.method.method != null) {
			event.invoke(this, certificateStorage, OCSPStorage, validate);
		}
	}
	
	/**
	 * Fires OnCiphersNegotiated when a handler is assigned.
	 */
	public final void doCiphersNegotiated() {
		TNotifyEvent event;
		event = FOnCiphersNegotiated;
		if (event.method.method != null) {
			event.invoke(this);
		}
	}
	
	public void doCloseConnection() {
		FBatchOpInProgress = false;
		FActive = false;
		clearChannels();
		if (FInputCrypto != null) {
			Object holder[] = new Object[1];
			holder[0] = FInputCrypto;
			SBUtils.freeAndNil(holder);
			FInputCrypto = (TElSymmetricCrypto)holder[0];
		}
		if (FOutputCrypto != null) {
			Object holder[] = new Object[1];
			holder[0] = FOutputCrypto;
			SBUtils.freeAndNil(holder);
			FOutputCrypto = (TElSymmetricCrypto)holder[0];
		}
		if (FInputKeyMaterial != null) {
			Object holder[] = new Object[1];
			holder[0] = FInputKeyMaterial;
			SBUtils.freeAndNil(holder);
			FInputKeyMaterial = (TElSymmetricKeyMaterial)holder[0];
		}
		if (FOutputKeyMaterial != null) {
			Object holder[] = new Object[1];
			holder[0] = FOutputKeyMaterial;
			SBUtils.freeAndNil(holder);
			FOutputKeyMaterial = (TElSymmetricKeyMaterial)holder[0];
		}
		if (FInputCrypto1 != null) {
			Object holder[] = new Object[1];
			holder[0] = FInputCrypto1;
			SBUtils.freeAndNil(holder);
			FInputCrypto1 = (TElSymmetricCrypto)holder[0];
		}
		if (FOutputCrypto1 != null) {
			Object holder[] = new Object[1];
			holder[0] = FOutputCrypto1;
			SBUtils.freeAndNil(holder);
			FOutputCrypto1 = (TElSymmetricCrypto)holder[0];
		}
		if (FInputKeyMaterial1 != null) {
			Object holder[] = new Object[1];
			holder[0] = FInputKeyMaterial1;
			SBUtils.freeAndNil(holder);
			FInputKeyMaterial1 = (TElSymmetricKeyMaterial)holder[0];
		}
		if (FOutputKeyMaterial1 != null) {
			Object holder[] = new Object[1];
			holder[0] = FOutputKeyMaterial1;
			SBUtils.freeAndNil(holder);
			FOutputKeyMaterial1 = (TElSymmetricKeyMaterial)holder[0];
		}
		// The handler runs last, when the state above is already reset.
		TSSHCloseConnectionEvent event;
		event = FOnCloseConnection;
		if (event.method.method != null) {
			event.invoke(this);
		}
	}
	
	/**
	 * Fires OnDebugData with the raw bytes when a handler is assigned.
	 */
	public final void doDataDebug(byte[] data) {
		TSSHDataEvent event;
		event = FOnDataDebug;
		if (event.method.method != null) {
			event.invoke(this, data);
		}
	}
	
	/**
	 * Writes the message to the global dumper at trace level, but only when a dumper exists and
	 * its level ordinal is non-zero. msgType is not used and the OnDebug event is not fired here.
	 */
	public final void doDebug(String logMsg, int msgType) {
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SSH", "", "", "DoDebug", logMsg);
		}
	}
	
	/**
	 * Stores the code in FLastError before firing OnError, so a handler that reads the last error
	 * sees the new value.
	 */
	public final void doError(int errorCode) {
		FLastError = errorCode;
		TSSHErrorEvent event;
		event = FOnError;
		if (event.method.method != null) {
			event.invoke(this, errorCode);
		}
	}
	
	/**
	 * Stores a copy of the offered key in FServerKey and decides validate in three ways. A key
	 * found in FTrustedKeys is accepted without calling the handler. Otherwise OnKeyValidate
	 * decides. With neither trusted keys nor a handler, EElSSHError is thrown.
	 */
	public final void doKeyValidate(TElSSHKey key, TSBBoolean validate) {
		TSBObject serverKey = new TSBObject();
		// key.copy writes into the object held by the TSBObject wrapper, which starts as the
		// current FServerKey, and the field is then taken back from the wrapper.
		TSBObject.assign((Object) FServerKey).fpcDeepCopy(serverKey);
		key.copy(serverKey);
		FServerKey = (TElSSHKey)serverKey.value;
		if (FTrustedKeys != null) {
			// validate becomes true when indexOf finds the key and false otherwise, and that value
			// stays if the handler is also missing.
			TSBBoolean.assign(FTrustedKeys.indexOf(key) >= 0).fpcDeepCopy(validate);
			if (TSBBoolean.assign(validate)) {
				return;
			}
		}
		TSSHKeyValidateEvent event;
		event = FOnKeyValidate;
		if (event.method.method != null) {
			event.invoke(this, key, validate);
		}
		else if (FTrustedKeys == null) {
			throw new EElSSHError("Key validation handler is not assigned. Please handle the OnKeyValidate event and implement proper key validation code there.");
		}
	}
	
	/**
	 * Sets FActive before firing OnOpenConnection, so the handler already sees the instance as
	 * active.
	 */
	public void doOpenConnection() {
		FActive = true;
		TSSHOpenConnectionEvent event;
		event = FOnOpenConnection;
		if (event.method.method != null) {
			event.invoke(this);
		}
	}
	
	/**
	 * Fills buffer[0] with up to bufSize bytes and reports the count in n. Spooled bytes are
	 * served first without calling the handler, and only handler-supplied counts are added to
	 * FTotalBytesReceived. buffer[0] must be able to hold bufSize bytes.
	 */
	public final void doReceive(byte[][] buffer, int bufSize, TSBInteger n) {
		TSBInteger.assign(0).fpcDeepCopy(n);
		// Example: a 10-byte spool with bufSize 4 gives n = 4. Bytes 0 to 3 are copied out, bytes
		// 4 to 9 are shifted to the front and the spool is resized to 6.
		if ((FInSpool != null) && (FInSpool.length > 0)) {
			TSBInteger.assign((int)SBUtils.min((long)(FInSpool != null ? FInSpool.length : 0), (long)bufSize)).fpcDeepCopy(n);
			SBBufferUtils.sbMove(FInSpool, 0, buffer[0], 0, TSBInteger.assign(n));
			SBBufferUtils.sbMove(FInSpool, TSBInteger.assign(n), FInSpool, 0, TSBInteger.assign(TSBInteger.minus((FInSpool != null ? FInSpool.length : 0), n)));
			byte spool[] = FInSpool;
			FInSpool = (byte[])ArrayHelper.arraySetLength(spool, new byte[TSBInteger.assign(TSBInteger.minus((spool != null ? spool.length : 0), n))], false, true);
		}
		else {
			// With an empty spool the handler supplies the data. If no handler is assigned, n
			// stays 0.
			TSSHReceiveEvent event;
			event = FOnReceive;
			if (event.method.method != null) {
				event.invoke(this, buffer[0], bufSize, n);
				if (TSBInteger.greater(n, 0)) {
					FTotalBytesReceived += TSBInteger.assign(n);
				}
			}
		}
		if (SBDumper.Dumper != null) {
			SBDumper.Dumper.getLevel().fpcOrdinal();
		}
		// Logs both the per-call and the running count through doDebug when the dumper is active.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			{
				String logString[] = new String[1];
				ArrayHelper.arraySetLengthTail(logString, 0);
				logString[0] = "";
				ArrayHelper.concatInto("Current bytes received: ", SBStrUtils.intToStr(n.value), logString);
				doDebug(logString[0], 3);
			}
			{
				String logString[] = new String[1];
				ArrayHelper.arraySetLengthTail(logString, 0);
				logString[0] = "";
				ArrayHelper.concatInto("Total bytes received since session start: ", SBStrUtils.intToStr(FTotalBytesReceived), logString);
				doDebug(logString[0], 3);
			}
		}
	}
	
	/**
	 * Hands bufSize bytes of buffer to OnSend, either at once or through the batch buffer. Each
	 * OnSend call gets its own copy of exactly the bytes being sent, never the shared batch
	 * buffer, and the finally block releases that copy.
	 */
	public final void doSend(byte[] buffer, int bufSize) {
		byte[] wbuffer = new byte[0];
		try {
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			}
			// Batching needs both an open batch (from ssh2BeginPacketBatch) and a positive
			// FMaxPacketBatchSize. Otherwise the else branch sends immediately.
			if ((FBatchOpInProgress) && (FMaxPacketBatchSize > 0)) {
				// Example with limit 1000: 700 buffered plus 400 new gives 1100 >= 1000, so the
				// 700 bytes go out first. The 400 new bytes are below the limit and start a new
				// batch with FBatchBufferLen 400.
				if (FBatchBufferLen + bufSize >= FMaxPacketBatchSize) {
					wbuffer = (byte[])ArrayHelper.arraySetLength(wbuffer, new byte[FBatchBufferLen], false, true);
					SBBufferUtils.sbMove(FBatchBuffer, 0, wbuffer, 0, FBatchBufferLen);
					{
						TSSHSendEvent event;
						event = FOnSend;
						if (event.method.method != null) {
							event.invoke(this, wbuffer);
						}
					}
					FBatchBufferLen = 0;
					// A single write at or above the limit is not buffered. It goes straight to
					// OnSend after the flush.
					if (FMaxPacketBatchSize <= bufSize) {
						wbuffer = (byte[])ArrayHelper.arraySetLength(wbuffer, new byte[bufSize], false, true);
						SBBufferUtils.sbMove(buffer, 0, wbuffer, 0, bufSize);
						{
							TSSHSendEvent event;
							event = FOnSend;
							if (event.method.method != null) {
								event.invoke(this, wbuffer);
							}
						}
					}
					else {
						// The batch buffer is grown only when the new bytes do not fit; it is
						// never shrunk here.
						if ((FBatchBuffer != null ? FBatchBuffer.length : 0) < bufSize) {
							{
								byte holder[][] = new byte[1][];
								ArrayHelper.initByteArrays(holder, 0);
								holder[0] = FBatchBuffer;
								SBSSHCommon.sshMemoryManager().resizeArray(holder, bufSize, FUseArrayManager);
								FBatchBuffer = holder[0];
							}
						}
						SBBufferUtils.sbMove(buffer, 0, FBatchBuffer, 0, bufSize);
						FBatchBufferLen = bufSize;
					}
				}
				else {
					// Room for the append is checked against the current length plus the new
					// bytes, and resizeArray grows the buffer if needed.
					if ((FBatchBuffer != null ? FBatchBuffer.length : 0) < FBatchBufferLen + bufSize) {
						{
							byte holder[][] = new byte[1][];
							ArrayHelper.initByteArrays(holder, 0);
							holder[0] = FBatchBuffer;
							SBSSHCommon.sshMemoryManager().resizeArray(holder, FBatchBufferLen + bufSize, FUseArrayManager);
							FBatchBuffer = holder[0];
						}
					}
					SBBufferUtils.sbMove(buffer, 0, FBatchBuffer, FBatchBufferLen, bufSize);
					FBatchBufferLen = FBatchBufferLen + bufSize;
				}
			}
			else {
				wbuffer = (byte[])ArrayHelper.arraySetLength(wbuffer, new byte[bufSize], false, true);
				SBBufferUtils.sbMove(buffer, 0, wbuffer, 0, bufSize);
				{
					TSSHSendEvent event;
					event = FOnSend;
					if (event.method.method != null) {
						event.invoke(this, wbuffer);
					}
				}
			}
			// Counted when the bytes are handed in, so bytes still waiting in the batch are
			// already included in FTotalBytesSent.
			FTotalBytesSent += bufSize;
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				{
					String logString[] = new String[1];
					ArrayHelper.arraySetLengthTail(logString, 0);
					logString[0] = "";
					ArrayHelper.concatInto("Current bytes sent: ", SBStrUtils.intToStr(bufSize), logString);
					doDebug(logString[0], 3);
				}
				{
					String logString[] = new String[1];
					ArrayHelper.arraySetLengthTail(logString, 0);
					logString[0] = "";
					ArrayHelper.concatInto("Total bytes sent since session start: ", SBStrUtils.intToStr(FTotalBytesSent), logString);
					doDebug(logString[0], 3);
				}
			}
		}
		finally {
			byte holder[][] = new byte[1][];
			ArrayHelper.initByteArrays(holder, 0);
			holder[0] = wbuffer;
			SBUtils.releaseArray(holder);
			wbuffer = holder[0];
		}
	}
	
	/**
	 * Does nothing in this class.
	 */
	public void doTunnelOpen(TElSSHTunnelConnection connection) {
	}
	
	/**
	 * True for algorithm IDs 17 through 21 and false for all others.
	 */
	public final boolean ecdsaCheckAlgorithm(int algID) {
		return (algID == 21) || (algID == 17) || (algID == 18) || (algID == 19) || (algID == 20);
	}
	
	/**
	 * Reverse of decodeString: UTF-8 when FUseUTF8 is set, otherwise the from-local converter,
	 * which is null when no remote charset is set.
	 */
	public final byte[] encodeString(String str) {
		return SBSSHCommon.sshEncodeString(str, FUseUTF8, FRemoteEncodingFromLocal);
	}
	
	public final void finalizeObfuscation() {
		if (FObfuscationInputCrypto != null) {
			{
				Object holder[] = new Object[1];
				holder[0] = FObfuscationInputCrypto;
				SBUtils.freeAndNil(holder);
				FObfuscationInputCrypto = (TElSymmetricCrypto)holder[0];
			}
			{
				Object holder[] = new Object[1];
				holder[0] = FObfuscationInputKey;
				SBUtils.freeAndNil(holder);
				FObfuscationInputKey = (TElSymmetricKeyMaterial)holder[0];
			}
		}
		if (FObfuscationOutputCrypto != null) {
			{
				Object holder[] = new Object[1];
				holder[0] = FObfuscationOutputCrypto;
				SBUtils.freeAndNil(holder);
				FObfuscationOutputCrypto = (TElSymmetricCrypto)holder[0];
			}
			{
				Object holder[] = new Object[1];
				holder[0] = FObfuscationOutputKey;
				SBUtils.freeAndNil(holder);
				FObfuscationOutputKey = (TElSymmetricKeyMaterial)holder[0];
			}
		}
		FObfuscatePackets = false;
	}
	
	/**
	 * Renders count bytes as lowercase hex pairs, each followed by a colon. For example, {0x0F,
	 * 0xA5} becomes "0f:a5:", 3 * count characters with a trailing colon. A count of zero or less
	 * returns an empty string. buffer must hold at least count bytes.
	 */
	public final String formatBuf(byte[] buffer, int count) {
		String result = "";
		if (count > 0) {
			String lengthHolder[] = new String[1];
			ArrayHelper.arraySetLengthTail(lengthHolder, 0);
			lengthHolder[0] = "";
			ArrayHelper.setStringLength(lengthHolder, count * 3);
			result = lengthHolder[0];
			int i = -1;
			do {
				i++;
				// string positions are 1-based: two hex digits and a colon per byte
				result = ArrayHelper.arraySetCharInUtf8String(result, (i * 3) + 1, ArrayHelper.byteToChar((byte)(ShortString.fromString("0123456789abcdef").byteAt((((buffer[i] & 0xFF) >>> 4) + 1 & 0xFF) - 1) & 0xFF)));
				// The low nibble (byte & 0x0F) picks the second digit. The +1 and -1 around each
				// lookup cancel out, so each nibble indexes the digit string from 0 to 15.
				result = ArrayHelper.arraySetCharInUtf8String(result, (i * 3) + 2, ArrayHelper.byteToChar((byte)(ShortString.fromString("0123456789abcdef").byteAt(((short)((short)(buffer[i] & 0xFF) & 0x0F) + 1 & 0xFF) - 1) & 0xFF)));
				result = ArrayHelper.arraySetCharInUtf8String(result, (i * 3) + 3, ':');
			}
			while (count - 1 > i);
		}
		return result;
	}
	
	/**
	 * Derives a 16-byte key by hashing bytes 0 to 31 of the argument and then rehashing the digest
	 * 6000 more times. The argument therefore needs at least 32 bytes and the digest at least 16.
	 * The hash object is freed even if hashing fails.
	 */
	public final byte[] generateObfuscationKey(byte[] hash) {
		byte[] result = new byte[0];
		byte[] tmp = new byte[0];
		// 0x7101 is the algorithm identifier handed to TElHashFunction, resolved through
		// FCryptoProviderManager.
		TElHashFunction hf = new TElHashFunction(0x7101, (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
		try {
			hf.update(hash, 0, 32);
			tmp = hf.finish();
			int i = -1;
			// i runs from 0 to 5999, so the loop performs 6000 reset, update and finish rounds,
			// each hashing the previous digest.
			do {
				i++;
				hf.reset();
				hf.update(tmp);
				tmp = hf.finish();
			}
			while (i < 5999);
		}
		finally {
			Object holder[] = new Object[1];
			holder[0] = hf;
			SBUtils.freeAndNil(holder);
			hf = (TElHashFunction)holder[0];
		}
		// Only the first 16 bytes of the final digest are kept.
		result = (byte[])ArrayHelper.arraySetLength(result, new byte[16], false, true);
		SBBufferUtils.sbMove(tmp, 0, result, 0, 16);
		return result;
	}
	
	public boolean getActive() {
		return FActive;
	}
	
	@Override
	public final TElSSHAuthHandler getAuthHandler(int index) {
		// An index equal to or beyond the count returns null. Negative indices are passed to
		// getItem unchecked.
		if (FAuthHandlers.getCount() <= index) {
			return null;
		}
		else {
			return (TElSSHAuthHandler)FAuthHandlers.getItem(index);
		}
	}
	
	public int getAuthenticationTypes() {
		return FAuthenticationTypes;
	}
	
	public final TElCustomCertStorage getCertStorage() {
		return FCertStorage;
	}
	
	public boolean getCloseIfNoActiveTunnels() {
		return FCloseIfNoActiveTunnels;
	}
	
	public final boolean getCompressionAlgorithm(short index) {
		return FCompressionAlgorithms[index & 0xffff];
	}
	
	public short getCompressionAlgorithmClientToServer() {
		return FCompressionAlgorithmCS;
	}
	
	/**
	 * The *Priorities and *Priority accessors of each family read and write the same array slot;
	 * the plural forms only delegate.
	 */
	public final int getCompressionAlgorithmPriorities(short index) {
		return getCompressionAlgorithmPriority(index);
	}
	
	public final int getCompressionAlgorithmPriority(short index) {
		return FCompressionAlgorithmPriorities[index & 0xffff];
	}
	
	public short getCompressionAlgorithmServerToClient() {
		return FCompressionAlgorithmSC;
	}
	
	public int getCompressionLevel() {
		return FCompressionLevel;
	}
	
	/**
	 * Returns this instance for the auth-handler container interface.
	 */
	@Override
	public final TElSSHClass getControl() {
		return this;
	}
	
	public TElCustomCryptoProviderManager getCryptoProviderManager() {
		return FCryptoProviderManager;
	}
	
	public int getDebugLevel() {
		return FDebugLevel;
	}
	
	public final boolean getEncryptionAlgorithm(short index) {
		return FEncryptionAlgorithms[index & 0xffff];
	}
	
	public short getEncryptionAlgorithmClientToServer() {
		return FEncryptionAlgorithmCS;
	}
	
	public final int getEncryptionAlgorithmPriorities(short index) {
		return getEncryptionAlgorithmPriority(index);
	}
	
	public final int getEncryptionAlgorithmPriority(short index) {
		return FEncryptionAlgorithmPriorities[index & 0xffff];
	}
	
	public short getEncryptionAlgorithmServerToClient() {
		return FEncryptionAlgorithmSC;
	}
	
	public boolean getForceCompression() {
		return FRequestCompression;
	}
	
	public final int getKexAlgorithmPriorities(short index) {
		return getKexAlgorithmPriority(index);
	}
	
	public final int getKexAlgorithmPriority(short index) {
		return FKexAlgorithmPriorities[index & 0xffff];
	}
	
	public int getKexBits() {
		return FKexBits;
	}
	
	public final TElSSHCustomKeyStorage getKeyStorage() {
		return FKeyStorage;
	}
	
	public final boolean getMACAlgorithm(short index) {
		return FMACAlgorithms[index & 0xffff];
	}
	
	public final int getMACAlgorithmPriority(short index) {
		return FMACAlgorithmPriorities[index & 0xffff];
	}
	
	public short getMacAlgorithmClientToServer() {
		return FMacAlgorithmCS;
	}
	
	public final int getMacAlgorithmPriorities(short index) {
		return getMACAlgorithmPriority(index);
	}
	
	public short getMacAlgorithmServerToClient() {
		return FMacAlgorithmSC;
	}
	
	public int getMaxPacketBatchSize() {
		return FMaxPacketBatchSize;
	}
	
	public final TElOCSPResponseStorage getOCSPStorage() {
		return FOCSPStorage;
	}
	
	public boolean getObfuscateHandshake() {
		return FObfuscateHandshake;
	}
	
	public String getObfuscationPassword() {
		return FObfuscationPassword;
	}
	
	/**
	 * Each event getter returns a new event object with the stored handler deep-copied into it, so
	 * changing the returned object does not change the registered handler.
	 */
	public TSSHAuthenticationAttemptEvent getOnAuthenticationAttempt() {
		TSSHAuthenticationAttemptEvent result;
		result = new TSSHAuthenticationAttemptEvent();
		FOnAuthenticationAttempt.fpcDeepCopy(result);
		return result;
	}
	
	public TSSHAuthenticationFailedEvent getOnAuthenticationFailed() {
		TSSHAuthenticationFailedEvent result;
		result = new TSSHAuthenticationFailedEvent();
		FOnAuthenticationFailed.fpcDeepCopy(result);
		return result;
	}
	
	public TSSHAuthenticationKeyboardEvent getOnAuthenticationKeyboard() {
		TSSHAuthenticationKeyboardEvent result;
		result = new TSSHAuthenticationKeyboardEvent();
		FOnAuthenticationKeyboard.fpcDeepCopy(result);
		return result;
	}
	
	public TSSHAuthenticationStartEvent getOnAuthenticationStart() {
		TSSHAuthenticationStartEvent result;
		result = new TSSHAuthenticationStartEvent();
		FOnAuthenticationStart.fpcDeepCopy(result);
		return result;
	}
	
	public TNotifyEvent getOnAuthenticationSuccess() {
		TNotifyEvent result;
		result = new TNotifyEvent();
		FOnAuthenticationSuccess.fpcDeepCopy(result);
		return result;
	}
	
	public TSSHBannerEvent getOnBanner() {
		TSSHBannerEvent result;
		result = new TSSHBannerEvent();
		FOnBanner.fpcDeepCopy(result);
		return result;
	}
	
	public TSSHCertificateValidateEvent getOnCertificateValidate() {
		TSSHCertificateValidateEvent result;
		result = new TSSHCertificateValidateEvent();
		FOnCertificateValidate.fpcDeepCopy(result);
		return result;
	}
	
	public TNotifyEvent getOnCiphersNegotiated() {
		TNotifyEvent result;
		result = new TNotifyEvent();
		FOnCiphersNegotiated.fpcDeepCopy(result);
		return result;
	}
	
	public TSSHCloseConnectionEvent getOnCloseConnection() {
		TSSHCloseConnectionEvent result;
		result = new TSSHCloseConnectionEvent();
		FOnCloseConnection.fpcDeepCopy(result);
		return result;
	}
	
	public TSSHDebugEvent getOnDebug() {
		TSSHDebugEvent result;
		result = new TSSHDebugEvent();
		FOnDebug.fpcDeepCopy(result);
		return result;
	}
	
	public TSSHDataEvent getOnDebugData() {
		TSSHDataEvent result;
		result = new TSSHDataEvent();
		FOnDataDebug.fpcDeepCopy(result);
		return result;
	}
	
	public TSSHErrorEvent getOnError() {
		TSSHErrorEvent result;
		result = new TSSHErrorEvent();
		FOnError.fpcDeepCopy(result);
		return result;
	}
	
	public TSSHKexInitReceivedEvent getOnKexInitReceived() {
		TSSHKexInitReceivedEvent result;
		result = new TSSHKexInitReceivedEvent();
		FOnKexInitReceived.fpcDeepCopy(result);
		return result;
	}
	
	public TSSHKeyValidateEvent getOnKeyValidate() {
		TSSHKeyValidateEvent result;
		result = new TSSHKeyValidateEvent();
		FOnKeyValidate.fpcDeepCopy(result);
		return result;
	}
	
	public TSSHOpenConnectionEvent getOnOpenConnection() {
		TSSHOpenConnectionEvent result;
		result = new TSSHOpenConnectionEvent();
		FOnOpenConnection.fpcDeepCopy(result);
		return result;
	}
	
	public TSSHReceiveEvent getOnReceive() {
		TSSHReceiveEvent result;
		result = new TSSHReceiveEvent();
		FOnReceive.fpcDeepCopy(result);
		return result;
	}
	
	public TSSHSendEvent getOnSend() {
		TSSHSendEvent result;
		result = new TSSHSendEvent();
		FOnSend.fpcDeepCopy(result);
		return result;
	}
	
	public String getPassword() {
		return FPassword;
	}
	
	/**
	 * Re-sorts the algorithm tables and then appends ten name lists in KEXINIT order: key
	 * exchange, host key, encryption both ways, MAC both ways, compression both ways and languages
	 * both ways. In this class every write* method returns an empty array, so each entry is the
	 * conversion of an empty byte array.
	 */
	public void getProvisionalKexInit(TElStringList algList) {
		algList.clear();
		sortAlgorithmsByPriority();
		algList.add(SBStrUtils.utf8ToStr(writeKexAlgorithms(false)));
		algList.add(SBStrUtils.utf8ToStr(writeServerHostKeyAlgorithms(false)));
		algList.add(SBStrUtils.utf8ToStr(writeEncAlgorithmsCS(false)));
		algList.add(SBStrUtils.utf8ToStr(writeEncAlgorithmsSC(false)));
		algList.add(SBStrUtils.utf8ToStr(writeMACAlgorithmsCS(false)));
		algList.add(SBStrUtils.utf8ToStr(writeMACAlgorithmsSC(false)));
		algList.add(SBStrUtils.utf8ToStr(writeCompAlgorithmsCS(false)));
		algList.add(SBStrUtils.utf8ToStr(writeCompAlgorithmsSC(false)));
		algList.add(SBStrUtils.utf8ToStr(writeLanguagesCS(false)));
		algList.add(SBStrUtils.utf8ToStr(writeLanguagesSC(false)));
	}
	
	public final int getPublicKeyAlgorithmPriorities(short index) {
		return getPublicKeyAlgorithmPriority(index);
	}
	
	public final int getPublicKeyAlgorithmPriority(short index) {
		return FPublicKeyAlgorithmPriorities[index & 0xffff];
	}
	
	public String getRemoteCharset() {
		return FRemoteCharset;
	}
	
	public int getSSH2ParamsKexAlg() {
		return FSSH2Params.KexAlgorithm;
	}
	
	public TElSSHKey getServerKey() {
		return FServerKey;
	}
	
	public String getSoftwareName() {
		return FSoftwareName;
	}
	
	/**
	 * Returns the stored mode. The skmUnaware initial value is always replaced by FStrictKexMode.
	 */
	public TSBSSHStrictKexMode getStrictKexMode() {
		TSBSSHStrictKexMode result = TSBSSHStrictKexMode.skmUnaware;
		result = FStrictKexMode;
		return result;
	}
	
	public long getTotalBytesReceived() {
		return FTotalBytesReceived;
	}
	
	public long getTotalBytesSent() {
		return FTotalBytesSent;
	}
	
	public TElSSHCustomKeyStorage getTrustedKeys() {
		return FTrustedKeys;
	}
	
	public TElSSHTunnelList getTunnelList() {
		return FTunnelList;
	}
	
	public boolean getUseArrayManager() {
		return FUseArrayManager;
	}
	
	public boolean getUseUTF8() {
		return FUseUTF8;
	}
	
	public String getUserName() {
		return FUserName;
	}
	
	public final void initializeObfuscation(boolean isServer) {
		if (!isServer) {
			FObfuscationSeed = (byte[])ArrayHelper.arraySetLength(FObfuscationSeed, new byte[16], false, true);
			SBRandom.sbRndGenerate(FObfuscationSeed, 16);
		}
		byte[] rv = SBBufferUtils.cloneArray(FObfuscationSeed);
		// The password is appended as UTF-8 after the seed. With an empty or null password nothing
		// is appended.
		if ((FObfuscationPassword != null) && (FObfuscationPassword.length() > 0)) {
			byte[] pass = SBStrUtils.strToUTF8(FObfuscationPassword);
			int oldLength = rv != null ? rv.length : 0;
			rv = (byte[])ArrayHelper.arraySetLength(rv, new byte[(pass != null ? pass.length : 0) + oldLength], false, true);
			SBBufferUtils.sbMove(pass, 0, rv, oldLength, pass != null ? pass.length : 0);
		}
		// Example without a password: 16 seed bytes plus the 16-byte label gives a 32-byte input
		// at label offset 16. With a 5-byte password the offset is 21 and the input is 37 bytes.
		byte cts[] = SBUtils.bytesOfString("client_to_server");
		// both direction labels are written at the same offset after seed and password
		int labelOffset = rv != null ? rv.length : 0;
		rv = (byte[])ArrayHelper.arraySetLength(rv, new byte[(cts != null ? cts.length : 0) + labelOffset], false, true);
		SBBufferUtils.sbMove(cts, 0, rv, labelOffset, cts != null ? cts.length : 0);
		byte[] ctsKey = generateObfuscationKey(rv);
		byte[] stc = SBUtils.bytesOfString("server_to_client");
		// "server_to_client" has the same 16-byte length as "client_to_server", so it overwrites
		// the first label exactly without resizing rv.
		SBBufferUtils.sbMove(stc, 0, rv, labelOffset, stc != null ? stc.length : 0);
		byte[] stcKey = generateObfuscationKey(rv);
		FObfuscationInputKey = new TElSymmetricKeyMaterial(null);
		FObfuscationOutputKey = new TElSymmetricKeyMaterial(null);
		if (!isServer) {
			FObfuscationInputKey.setKey(stcKey);
			FObfuscationOutputKey.setKey(ctsKey);
		}
		else {
			FObfuscationInputKey.setKey(ctsKey);
			FObfuscationOutputKey.setKey(stcKey);
		}
		// Both ciphers use algorithm identifier 0x7001 in default mode. The input side is set up
		// for decryption and the output side for encryption, and the factory is freed whether or
		// not creation succeeds.
		TElSymmetricCryptoFactory crFact = new TElSymmetricCryptoFactory();
		try {
			crFact.setCryptoProviderManager(FCryptoProviderManager);
			FObfuscationInputCrypto = crFact.createInstance(0x7001, TSBSymmetricCryptoMode.cmDefault);
			FObfuscationOutputCrypto = crFact.createInstance(0x7001, TSBSymmetricCryptoMode.cmDefault);
			FObfuscationInputCrypto.setKeyMaterial(FObfuscationInputKey);
			FObfuscationOutputCrypto.setKeyMaterial(FObfuscationOutputKey);
			FObfuscationInputCrypto.initializeDecryption();
			FObfuscationOutputCrypto.initializeEncryption();
		}
		finally {
			Object holder[] = new Object[1];
			holder[0] = crFact;
			SBUtils.freeAndNil(holder);
			crFact = (TElSymmetricCryptoFactory)holder[0];
		}
		FObfuscatePackets = true;
	}
	
	/**
	 * True for the contiguous range 21 through 36.
	 */
	public final boolean isNewX509Algorithm(int algID) {
		return (algID == 21) || (algID == 22) || (algID == 23) || ((algID >= 24) && (algID <= 36));
	}
	
	/**
	 * Adds IDs 2 and 3 to the range accepted by isNewX509Algorithm.
	 */
	public final boolean isX509Algorithm(int algID) {
		return isNewX509Algorithm(algID) || (algID == 2) || (algID == 3);
	}
	
	public final void obfuscateOutput(byte[] buffer, int startIndex, int count) {
		byte[] wbuffer = new byte[0];
		wbuffer = (byte[])ArrayHelper.arraySetLength(wbuffer, new byte[count], false, true);
		byte holder[][] = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = wbuffer;
		FObfuscationOutputCrypto.encryptUpdate(buffer, startIndex, count, holder, 0, count);
		wbuffer = holder[0];
		SBBufferUtils.sbMove(wbuffer, 0, buffer, startIndex, count);
	}
	
	@Override
	public final void removeAuthHandler(TElSSHAuthHandler value) {
		// Removes the handler if present.
		FAuthHandlers.remove(value);
	}
	
	/**
	 * Does nothing in this class.
	 */
	public void renegotiateCiphers() {
	}
	
	/**
	 * Serializes the key's certificate chain and OCSP responses. The layout is a 4-byte big-endian
	 * certificate count (storage count plus one for the key's own certificate), each certificate
	 * written through SBSSHUtils.writeString, then a 4-byte big-endian OCSP count and each
	 * response. Example: 2 stored certificates and 1 response give count 3, three strings, count 1
	 * and one string.
	 */
	public final byte[] saveCertsAndOCSPs(TElSSHKey key) {
		TSBInteger rl = new TSBInteger();
		byte[] res = new byte[0];
		byte[] outS = new byte[0];
		byte[] s = new byte[0];
		if (getCertStorage() == null) {
			outS = SBBufferUtils.getByteArrayFromDWordBE(1);
		}
		else {
			outS = SBBufferUtils.getByteArrayFromDWordBE(getCertStorage().getCount() + 1);
		}
		// The key's own certificate is always written first, so key.getCertificate() must be
		// non-null.
		s = SBSSHUtils.writeString(key.getCertificate().getCertificateBinary(), false);
		outS = SBBufferUtils.sbConcatArrays(outS, s);
		{
			byte holder[][] = new byte[1][];
			ArrayHelper.initByteArrays(holder, 0);
			holder[0] = s;
			SBUtils.releaseArray(holder);
			s = holder[0];
		}
		if (getCertStorage() != null) {
			for (int i = 0; i <= getCertStorage().getCount() - 1; i++) {
				s = SBSSHUtils.writeString(getCertStorage().getCertificate(i).getCertificateBinary(), false);
				outS = SBBufferUtils.sbConcatArrays(outS, s);
				{
					byte holder[][] = new byte[1][];
					ArrayHelper.initByteArrays(holder, 0);
					holder[0] = s;
					SBUtils.releaseArray(holder);
					s = holder[0];
				}
			}
		}
		// A missing OCSP storage still writes a zero count, so the layout keeps its fixed shape.
		if (getOCSPStorage() == null) {
			s = SBBufferUtils.getByteArrayFromDWordBE(0);
		}
		else {
			s = SBBufferUtils.getByteArrayFromDWordBE(getOCSPStorage().getCount());
		}
		outS = SBBufferUtils.sbConcatArrays(outS, s);
		{
			byte holder[][] = new byte[1][];
			ArrayHelper.initByteArrays(holder, 0);
			holder[0] = s;
			SBUtils.releaseArray(holder);
			s = holder[0];
		}
		if (getOCSPStorage() != null) {
			for (int i = 0; i <= getOCSPStorage().getCount() - 1; i++) {
				// rl is reset to 0 for each response so that the first save call starts with an
				// empty buffer.
				TSBInteger.assign(0).fpcDeepCopy(rl);
				// first save reports the needed size, second one writes the response
				res = (byte[])ArrayHelper.arraySetLength(res, new byte[TSBInteger.assign(rl)], false, true);
				getOCSPStorage().getResponse(i).save(res, 0, rl);
				res = (byte[])ArrayHelper.arraySetLength(res, new byte[TSBInteger.assign(rl)], false, true);
				getOCSPStorage().getResponse(i).save(res, 0, rl);
				// The third resize trims res to the length the second save reported before it is
				// written.
				res = (byte[])ArrayHelper.arraySetLength(res, new byte[TSBInteger.assign(rl)], false, true);
				s = SBSSHUtils.writeString(res, false);
				outS = SBBufferUtils.sbConcatArrays(outS, s);
				{
					byte sHolder[][] = new byte[1][];
					ArrayHelper.initByteArrays(sHolder, 0);
					sHolder[0] = s;
					byte resHolder[][] = new byte[1][];
					ArrayHelper.initByteArrays(resHolder, 0);
					resHolder[0] = res;
					SBUtils.releaseArrays(sHolder, resHolder);
					res = resHolder[0];
				}
			}
		}
		return outS;
	}
	
	/**
	 * Replaces the stored peer certificate with a clone of the first certificate in certStorage.
	 * An empty storage leaves FPeerCert null, because the old one is freed first. certStorage must
	 * be non-null.
	 */
	public final void savePeerCertificate(TElCustomCertStorage certStorage) {
		if (FPeerCert != null) {
			Object holder[] = new Object[1];
			holder[0] = FPeerCert;
			SBUtils.freeAndNil(holder);
			FPeerCert = (TElX509Certificate)holder[0];
		}
		if (certStorage.getCount() > 0) {
			FPeerCert = new TElX509Certificate(null);
			certStorage.getCertificate(0).clone(FPeerCert, true);
		}
	}
	
	/**
	 * Does nothing in this class.
	 */
	public void sendTerminalResize(int channelID, int ColCount, int rowCount, int width, int height) {
	}
	
	/**
	 * Base version rejects the operation, as do the EOF and signal senders below.
	 */
	public void sendTunnelData(int channelID, byte[] data, int dataOffset, int dataSize) {
		throw new EElSSHError("Unsupported operation");
	}
	
	public void sendTunnelEOF(int channelID) {
		throw new EElSSHError("Unsupported operation");
	}
	
	public void sendTunnelSignal(int channelID, byte[] signal) {
		throw new EElSSHError("Unsupported operation");
	}
	
	public void setAuthenticationTypes(int value) {
		FAuthenticationTypes = value;
	}
	
	public final void setCertStorage(TElCustomCertStorage value) {
		FCertStorage = value;
	}
	
	public void setCloseIfNoActiveTunnels(boolean value) {
		FCloseIfNoActiveTunnels = value;
	}
	
	/**
	 * Writes the flag for one compression index. The enabled and priority setters for all families
	 * mask the index the same way as the getters.
	 */
	public final void setCompressionAlgorithm(short index, boolean value) {
		FCompressionAlgorithms[index & 0xffff] = value;
	}
	
	public final void setCompressionAlgorithmPriorities(short index, int pr) {
		setCompressionAlgorithmPriority(index, pr);
	}
	
	public final void setCompressionAlgorithmPriority(short index, int value) {
		FCompressionAlgorithmPriorities[index & 0xffff] = value;
	}
	
	public void setCompressionLevel(int value) {
		FCompressionLevel = value;
	}
	
	public final void setCryptoProviderManager(TElCustomCryptoProviderManager value) {
		FCryptoProviderManager = value;
	}
	
	public void setDebugLevel(int value) {
		FDebugLevel = value;
	}
	
	public final void setEncryptionAlgorithm(short index, boolean value) {
		FEncryptionAlgorithms[index & 0xffff] = value;
	}
	
	public final void setEncryptionAlgorithmPriorities(short index, int pr) {
		setEncryptionAlgorithmPriority(index, pr);
	}
	
	public final void setEncryptionAlgorithmPriority(short index, int value) {
		FEncryptionAlgorithmPriorities[index & 0xffff] = value;
	}
	
	public void setForceCompression(boolean value) {
		FRequestCompression = value;
	}
	
	public final void setKexAlgorithm(short index, boolean value) {
		FKexAlgorithms[index & 0xffff] = value;
	}
	
	public final void setKexAlgorithmPriorities(short index, int pr) {
		setKexAlgorithmPriority(index, pr);
	}
	
	public final void setKexAlgorithmPriority(short index, int value) {
		FKexAlgorithmPriorities[index & 0xffff] = value;
	}
	
	public final void setKeyStorage(TElSSHCustomKeyStorage value) {
		FKeyStorage = value;
	}
	
	public final void setMACAlgorithm(short index, boolean value) {
		FMACAlgorithms[index & 0xffff] = value;
	}
	
	public final void setMACAlgorithmPriority(short index, int value) {
		FMACAlgorithmPriorities[index & 0xffff] = value;
	}
	
	public final void setMacAlgorithmPriorities(short index, int pr) {
		setMACAlgorithmPriority(index, pr);
	}
	
	public void setMaxPacketBatchSize(int value) {
		FMaxPacketBatchSize = value;
	}
	
	public final void setOCSPStorage(TElOCSPResponseStorage value) {
		FOCSPStorage = value;
	}
	
	public void setObfuscateHandshake(boolean value) {
		FObfuscateHandshake = value;
	}
	
	public void setObfuscationPassword(String value) {
		FObfuscationPassword = value;
	}
	
	/**
	 * Event setters deep-copy the caller's value into the existing field object, so the caller
	 * keeps no shared reference to the stored handler.
	 */
	public void setOnAuthenticationAttempt(TSSHAuthenticationAttemptEvent value) {
		value.fpcDeepCopy(FOnAuthenticationAttempt);
	}
	
	public void setOnAuthenticationFailed(TSSHAuthenticationFailedEvent value) {
		value.fpcDeepCopy(FOnAuthenticationFailed);
	}
	
	public void setOnAuthenticationKeyboard(TSSHAuthenticationKeyboardEvent value) {
		value.fpcDeepCopy(FOnAuthenticationKeyboard);
	}
	
	public void setOnAuthenticationStart(TSSHAuthenticationStartEvent value) {
		value.fpcDeepCopy(FOnAuthenticationStart);
	}
	
	public void setOnAuthenticationSuccess(TNotifyEvent value) {
		value.fpcDeepCopy(FOnAuthenticationSuccess);
	}
	
	public void setOnBanner(TSSHBannerEvent value) {
		value.fpcDeepCopy(FOnBanner);
	}
	
	public void setOnCertificateValidate(TSSHCertificateValidateEvent value) {
		value.fpcDeepCopy(FOnCertificateValidate);
	}
	
	public void setOnCiphersNegotiated(TNotifyEvent value) {
		value.fpcDeepCopy(FOnCiphersNegotiated);
	}
	
	public void setOnCloseConnection(TSSHCloseConnectionEvent value) {
		value.fpcDeepCopy(FOnCloseConnection);
	}
	
	public void setOnDebug(TSSHDebugEvent value) {
		value.fpcDeepCopy(FOnDebug);
	}
	
	public void setOnDebugData(TSSHDataEvent value) {
		value.fpcDeepCopy(FOnDataDebug);
	}
	
	public void setOnError(TSSHErrorEvent value) {
		value.fpcDeepCopy(FOnError);
	}
	
	public void setOnKexInitReceived(TSSHKexInitReceivedEvent value) {
		value.fpcDeepCopy(FOnKexInitReceived);
	}
	
	public void setOnKeyValidate(TSSHKeyValidateEvent value) {
		value.fpcDeepCopy(FOnKeyValidate);
	}
	
	public void setOnOpenConnection(TSSHOpenConnectionEvent value) {
		value.fpcDeepCopy(FOnOpenConnection);
	}
	
	public void setOnReceive(TSSHReceiveEvent value) {
		value.fpcDeepCopy(FOnReceive);
	}
	
	public void setOnSend(TSSHSendEvent value) {
		value.fpcDeepCopy(FOnSend);
	}
	
	public void setPassword(String value) {
		FPassword = value;
	}
	
	public final void setPublicKeyAlgorithm(short index, boolean value) {
		FPublicKeyAlgorithms[index & 0xffff] = value;
	}
	
	public final void setPublicKeyAlgorithmPriorities(short index, int pr) {
		setPublicKeyAlgorithmPriority(index, pr);
	}
	
	public final void setPublicKeyAlgorithmPriority(short index, int value) {
		FPublicKeyAlgorithmPriorities[index & 0xffff] = value;
	}
	
	/**
	 * An empty or null value frees both converters and clears the charset, which makes
	 * encodeString and decodeString fall back to passing null converters. Otherwise the converter
	 * pair is created on first use and both are pointed at the new charset.
	 */
	public final void setRemoteCharset(String value) {
		if ((value == null) || (value.length() == 0)) {
			if (FRemoteEncodingToLocal != null) {
				{
					Object holder[] = new Object[1];
					holder[0] = FRemoteEncodingToLocal;
					SBUtils.freeAndNil(holder);
					FRemoteEncodingToLocal = (TPlConverter)holder[0];
				}
				{
					Object holder[] = new Object[1];
					holder[0] = FRemoteEncodingFromLocal;
					SBUtils.freeAndNil(holder);
					FRemoteEncodingFromLocal = (TPlConverter)holder[0];
				}
			}
			FRemoteCharset = "";
		}
		else {
			// The local side of each converter is fixed to "unicode" once, when the pair is
			// created; later calls change only the remote side.
			if (FRemoteEncodingToLocal == null) {
				FRemoteEncodingToLocal = new TPlConverter();
				FRemoteEncodingFromLocal = new TPlConverter();
				FRemoteEncodingToLocal.setDstCharsetName("unicode");
				FRemoteEncodingFromLocal.setSrcCharsetName("unicode");
			}
			FRemoteCharset = value;
			// The remote charset is the source for decoding and the destination for encoding.
			FRemoteEncodingToLocal.setSrcCharsetName(value);
			FRemoteEncodingFromLocal.setDstCharsetName(value);
		}
	}
	
	public void setSSH2ParamsKexAlg(int value) {
		FSSH2Params.KexAlgorithm = value;
	}
	
	public void setSoftwareName(String newValue) {
		FSoftwareName = newValue;
	}
	
	public void setStrictKexMode(TSBSSHStrictKexMode value) {
		FStrictKexMode = value;
	}
	
	/**
	 * Only the reference is stored; the store is not copied.
	 */
	public void setTrustedKeys(TElSSHCustomKeyStorage value) {
		if (FTrustedKeys != value) {
			FTrustedKeys = value;
		}
	}
	
	/**
	 * Sets the back-link on the new list so that it refers to this instance. Passing null only
	 * clears the field.
	 */
	public void setTunnelList(TElSSHTunnelList value) {
		FTunnelList = value;
		if (value != null) {
			value.FSSHClass = this;
		}
	}
	
	/**
	 * Transfers ownership of the five pooled buffers to or away from the memory manager before the
	 * flag changes, so Destroy later releases them under the flag that matches their ownership.
	 * Setting the current value does nothing.
	 */
	public final void setUseArrayManager(boolean value) {
		if (FUseArrayManager != value) {
			{
				byte holder[][] = new byte[1][];
				ArrayHelper.initByteArrays(holder, 0);
				holder[0] = FOutBuffer;
				SBSSHCommon.sshMemoryManager().changeArrayOwnership(holder, value);
				FOutBuffer = holder[0];
			}
			{
				byte holder[][] = new byte[1][];
				ArrayHelper.initByteArrays(holder, 0);
				holder[0] = FInBuffer;
				SBSSHCommon.sshMemoryManager().changeArrayOwnership(holder, value);
				FInBuffer = holder[0];
			}
			{
				byte holder[][] = new byte[1][];
				ArrayHelper.initByteArrays(holder, 0);
				holder[0] = FRecvBuffer;
				SBSSHCommon.sshMemoryManager().changeArrayOwnership(holder, value);
				FRecvBuffer = holder[0];
			}
			{
				byte holder[][] = new byte[1][];
				ArrayHelper.initByteArrays(holder, 0);
				holder[0] = FTmpBuffer;
				SBSSHCommon.sshMemoryManager().changeArrayOwnership(holder, value);
				FTmpBuffer = holder[0];
			}
			{
				byte holder[][] = new byte[1][];
				ArrayHelper.initByteArrays(holder, 0);
				holder[0] = FBatchBuffer;
				SBSSHCommon.sshMemoryManager().changeArrayOwnership(holder, value);
				FBatchBuffer = holder[0];
			}
			FUseArrayManager = value;
		}
	}
	
	public void setUseUTF8(boolean value) {
		FUseUTF8 = value;
	}
	
	public void setUserName(String value) {
		FUserName = value;
	}
	
	/**
	 * Rebuilds the sorted index arrays from the enabled flags and priorities. Encryption, MAC and
	 * public-key entries must also pass isAlgorithmSupported, while compression and key-exchange
	 * entries are checked only against their flags. The order comes from TSSHCipherSortFuncClass.
	 */
	public final void sortAlgorithmsByPriority() {
		SBSSHCommonSortAlgorithmsByPriorityNestedVars nestedVars = new SBSSHCommonSortAlgorithmsByPriorityNestedVars();
		nestedVars.$self = this;
		ArrayList list = new ArrayList();
		try {
			// Entries are added in ascending index order. Collections.sort is stable, so entries
			// with equal priority keep that ascending order.
			for (int i = 0; i <= 36; i++) {
				if (getEncryptionAlgorithm((short) i) && isAlgorithmSupported(nestedVars, SBSSHConstants.SSH2CipherConversionTable[i], SBSSHConstants.SSH2CipherModeConversionTable[i])) {
					list.add_2(new TElSSHCipherSortHelper(i, nestedVars.$self.FEncryptionAlgorithmPriorities[i]));
				}
			}
			Collections.sort(list, new TSSHCipherSortFuncClass());
			// Both arrays are resized to the number of qualifying entries, so with nothing enabled
			// they become empty rather than null.
			nestedVars.$self.FSortedEncryptionAlgorithms = (int[])ArrayHelper.arraySetLength(nestedVars.$self.FSortedEncryptionAlgorithms, new int[list.getCount()], false, true);
			nestedVars.$self.FSortedRevEncryptionAlgorithms = (int[])ArrayHelper.arraySetLength(nestedVars.$self.FSortedRevEncryptionAlgorithms, new int[list.getCount()], false, true);
			// Each helper is freed as soon as its index has been copied out; the list is cleared
			// before it is reused for the next family.
			for (int i = 0; i <= list.getCount() - 1; i++) {
				nestedVars.$self.FSortedEncryptionAlgorithms[i] = ((TElSSHCipherSortHelper)list.getItem(i)).FIndex;
				nestedVars.$self.FSortedRevEncryptionAlgorithms[i] = ((TElSSHCipherSortHelper)list.getItem(i)).FIndex;
				((TElSSHCipherSortHelper)list.getItem(i)).Free();
			}
			list.clear();
			for (int i = 0; i <= 20; i++) {
				// MAC availability is checked with 0 as the second algorithm argument.
				if (getMACAlgorithm((short) i) && isAlgorithmSupported(nestedVars, SBSSHConstants.SSH2MacConversionTable[i], 0)) {
					list.add_2(new TElSSHCipherSortHelper(i, nestedVars.$self.FMACAlgorithmPriorities[i]));
				}
			}
			Collections.sort(list, new TSSHCipherSortFuncClass());
			nestedVars.$self.FSortedMacAlgorithms = (int[])ArrayHelper.arraySetLength(nestedVars.$self.FSortedMacAlgorithms, new int[list.getCount()], false, true);
			nestedVars.$self.FSortedRevMacAlgorithms = (int[])ArrayHelper.arraySetLength(nestedVars.$self.FSortedRevMacAlgorithms, new int[list.getCount()], false, true);
			for (int i = 0; i <= list.getCount() - 1; i++) {
				nestedVars.$self.FSortedMacAlgorithms[i] = ((TElSSHCipherSortHelper)list.getItem(i)).FIndex;
				nestedVars.$self.FSortedRevMacAlgorithms[i] = ((TElSSHCipherSortHelper)list.getItem(i)).FIndex;
				((TElSSHCipherSortHelper)list.getItem(i)).Free();
			}
			list.clear();
			for (int i = 0; i <= 2; i++) {
				if (getCompressionAlgorithm((short) i)) {
					list.add_2(new TElSSHCipherSortHelper(i, nestedVars.$self.FCompressionAlgorithmPriorities[i]));
				}
			}
			Collections.sort(list, new TSSHCipherSortFuncClass());
			nestedVars.$self.FSortedCompressionAlgorithms = (int[])ArrayHelper.arraySetLength(nestedVars.$self.FSortedCompressionAlgorithms, new int[list.getCount()], false, true);
			nestedVars.$self.FSortedRevCompressionAlgorithms = (int[])ArrayHelper.arraySetLength(nestedVars.$self.FSortedRevCompressionAlgorithms, new int[list.getCount()], false, true);
			for (int i = 0; i <= list.getCount() - 1; i++) {
				nestedVars.$self.FSortedCompressionAlgorithms[i] = ((TElSSHCipherSortHelper)list.getItem(i)).FIndex;
				nestedVars.$self.FSortedRevCompressionAlgorithms[i] = ((TElSSHCipherSortHelper)list.getItem(i)).FIndex;
				((TElSSHCipherSortHelper)list.getItem(i)).Free();
			}
			list.clear();
			// Key exchange is not checked against the provider, so an enabled index is kept even
			// if its primitives are missing.
			for (int i = 0; i <= 28; i++) {
				if (getKexAlgorithm((short) i)) {
					list.add_2(new TElSSHCipherSortHelper(i, nestedVars.$self.FKexAlgorithmPriorities[i]));
				}
			}
			Collections.sort(list, new TSSHCipherSortFuncClass());
			nestedVars.$self.FSortedKexAlgorithms = (int[])ArrayHelper.arraySetLength(nestedVars.$self.FSortedKexAlgorithms, new int[list.getCount()], false, true);
			for (int i = 0; i <= list.getCount() - 1; i++) {
				nestedVars.$self.FSortedKexAlgorithms[i] = ((TElSSHCipherSortHelper)list.getItem(i)).FIndex;
				((TElSSHCipherSortHelper)list.getItem(i)).Free();
			}
			list.clear();
			for (int i = 0; i <= 40; i++) {
				if (getPublicKeyAlgorithm((short) i) && isAlgorithmSupported(nestedVars, SBSSHConstants.SSH2PublicKeyConversionTable[i], 0)) {
					list.add_2(new TElSSHCipherSortHelper(i, nestedVars.$self.FPublicKeyAlgorithmPriorities[i]));
				}
			}
			Collections.sort(list, new TSSHCipherSortFuncClass());
			nestedVars.$self.FSortedPublicKeyAlgorithms = (int[])ArrayHelper.arraySetLength(nestedVars.$self.FSortedPublicKeyAlgorithms, new int[list.getCount()], false, true);
			for (int i = 0; i <= list.getCount() - 1; i++) {
				nestedVars.$self.FSortedPublicKeyAlgorithms[i] = ((TElSSHCipherSortHelper)list.getItem(i)).FIndex;
				((TElSSHCipherSortHelper)list.getItem(i)).Free();
			}
			list.clear();
		}
		finally {
			// The list itself is freed even if a sort or provider query throws.
			Object holder[] = new Object[1];
			holder[0] = list;
			SBUtils.freeAndNil(holder);
			list = (ArrayList)holder[0];
		}
	}
	
	/**
	 * Opens a batch with an empty buffer. Opening a second batch before ending the first throws
	 * EElSSHError.
	 */
	public final void ssh2BeginPacketBatch() {
		if (FBatchOpInProgress) {
			throw new EElSSHError("Internal error");
		}
		FBatchBufferLen = 0;
		FBatchOpInProgress = true;
	}
	
	/**
	 * Flushes the open batch through OnSend and closes it. Without an open batch it returns at
	 * once, and an empty batch is closed without sending anything.
	 */
	public final void ssh2EndPacketBatch() {
		byte[] wbuffer = new byte[0];
		if (!FBatchOpInProgress) {
			return;
		}
		if (FBatchBufferLen > 0) {
			// A batch at or above the limit is sent in limit-sized pieces. With limit 1000 and
			// 2500 buffered, OnSend gets 1000, 1000 and 500 bytes. With no limit or a smaller
			// batch, one call sends everything.
			if ((FMaxPacketBatchSize > 0) && (FMaxPacketBatchSize <= FBatchBufferLen)) {
				int p = 0;
				while (FBatchBufferLen > p) {
					int r = (int)SBUtils.min((long)FMaxPacketBatchSize, (long)(FBatchBufferLen - p));
					wbuffer = (byte[])ArrayHelper.arraySetLength(wbuffer, new byte[r], false, true);
					SBBufferUtils.sbMove(FBatchBuffer, p, wbuffer, 0, r);
					{
						TSSHSendEvent event;
						event = FOnSend;
						if (event.method.method != null) {
							event.invoke(this, wbuffer);
						}
					}
					p += r;
				}
			}
			else {
				wbuffer = (byte[])ArrayHelper.arraySetLength(wbuffer, new byte[FBatchBufferLen], false, true);
				SBBufferUtils.sbMove(FBatchBuffer, 0, wbuffer, 0, FBatchBufferLen);
				{
					TSSHSendEvent event;
					event = FOnSend;
					if (event.method.method != null) {
						event.invoke(this, wbuffer);
					}
				}
			}
			// ssh2ResetPacketBatch also clears FBatchOpInProgress, so both branches end with the
			// batch closed.
			FBatchBufferLen = 0;
			ssh2ResetPacketBatch();
		}
		else {
			FBatchOpInProgress = false;
		}
	}
	
	/**
	 * Creates an AEAD cipher for algorithm 0x7024 with a 16-byte tag and no padding. If creation
	 * fails, SBBaseClasses.defaultExceptionHandler decides whether the exception is rethrown or
	 * null is returned.
	 */
	public final TElSymmetricCrypto ssh2GetChaCha20SymmetricCrypto() {
		TElSymmetricCrypto result = null;
		TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
		try {
			factory.setCryptoProviderManager(FCryptoProviderManager);
			try {
				result = factory.createInstance(0x7024, TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305);
				result.setTagSize(16);
				result.setPadding(TSBSymmetricCipherPadding.cpNone);
			}
			finally {
				Object holder[] = new Object[1];
				holder[0] = factory;
				SBUtils.freeAndNil(holder);
				factory = (TElSymmetricCryptoFactory)holder[0];
			}
		}
		catch (Exception E) {
			if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) {
				throw E;
			}
			result = null;
		}
		return result;
	}
	
	/**
	 * Maps a MAC index to the algorithm constant used by the crypto layer. Several indices share a
	 * constant (8, 9, 14 and 19 all give 0x7303; 15 and 20 give 0x7305). Indices 4, 16, 17 and any
	 * unlisted value return 0x7FFF.
	 */
	public final int ssh2GetHMACAlgorithmConstant(int algID) {
		switch (algID) {
			case 0:
			case 1:
				return 0x7301;
			case 2:
			case 3:
				return 0x7306;
			case 5:
			case 6:
			case 7:
				return 0x7307;
			case 8:
			case 9:
				return 0x7303;
			case 10:
				return 0x7310;
			case 11:
				return 0x7311;
			case 12:
				return 0x7312;
			case 13:
				return 0x7313;
			case 14:
				return 0x7303;
			case 15:
				return 0x7305;
			case 18:
				return 0x7316;
			case 19:
				return 0x7303;
			case 20:
				return 0x7305;
			default:
				return 0x7FFF;
		}
	}
	
	/**
	 * Creates the symmetric cipher for an encryption index, with padding disabled. Most cases only
	 * choose algorithm and mode and leave the creation to the shared createInstance below. Index
	 * 14, negative values and values above 36 create nothing and return null.
	 */
	public final TElSymmetricCrypto ssh2GetSymmetricCrypto(int algID) {
		TElSymmetricCrypto result = null;
		try {
			TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
			try {
				factory.setCryptoProviderManager(FCryptoProviderManager);
				TSBSymmetricCryptoMode mode = TSBSymmetricCryptoMode.cmDefault;
				// alg stays 0 when the case creates the crypto itself or the algorithm is unknown
				int alg = 0;
				switch (algID) {
					case 0:
						mode = TSBSymmetricCryptoMode.cmCBC;
						alg = 0x7003;
						break;
					case 1:
						mode = TSBSymmetricCryptoMode.cmCBC;
						alg = 0x7010;
						break;
					case 2:
					case 3:
					case 4:
						mode = TSBSymmetricCryptoMode.cmCBC;
						alg = 0x7011;
						break;
					case 5:
						mode = TSBSymmetricCryptoMode.cmCBC;
						alg = 0x7007;
						break;
					case 6:
						mode = TSBSymmetricCryptoMode.cmCBC;
						alg = 0x7006;
						break;
					case 7:
						mode = TSBSymmetricCryptoMode.cmCBC;
						alg = 0x7005;
						break;
					case 8:
					case 9:
					case 10:
						mode = TSBSymmetricCryptoMode.cmCBC;
						alg = 0x7015;
						break;
					case 11:
						mode = TSBSymmetricCryptoMode.cmDefault;
						alg = 0x7001;
						break;
					case 12:
						mode = TSBSymmetricCryptoMode.cmCBC;
						alg = 0x7014;
						break;
					case 13:
						mode = TSBSymmetricCryptoMode.cmCBC;
						alg = 0x7013;
						break;
					case 15:
						mode = TSBSymmetricCryptoMode.cmCBC;
						alg = 0x7002;
						break;
					case 16:
						mode = TSBSymmetricCryptoMode.cmCTR;
						alg = 0x7005;
						break;
					case 17:
						mode = TSBSymmetricCryptoMode.cmCTR;
						alg = 0x7006;
						break;
					case 18:
						mode = TSBSymmetricCryptoMode.cmCTR;
						alg = 0x7007;
						break;
					case 19:
						mode = TSBSymmetricCryptoMode.cmCTR;
						alg = 0x7003;
						break;
					case 20:
						mode = TSBSymmetricCryptoMode.cmCTR;
						alg = 0x7010;
						break;
					case 21:
					case 22:
					case 23:
						mode = TSBSymmetricCryptoMode.cmCTR;
						alg = 0x7011;
						break;
					case 24:
					case 25:
					case 26:
						mode = TSBSymmetricCryptoMode.cmCTR;
						alg = 0x7015;
						break;
					case 27:
						mode = TSBSymmetricCryptoMode.cmCTR;
						alg = 0x7014;
						break;
					case 28:
						mode = TSBSymmetricCryptoMode.cmCTR;
						alg = 0x7013;
						break;
					case 29:
					case 30:
						// Indices 29 and 30 build a TElRC4SymmetricCrypto directly and set it to
						// skip the first 1536 keystream bytes.
						result = new TElRC4SymmetricCrypto(0x7001, TSBSymmetricCryptoMode.cmDefault, FCryptoProviderManager, null);
						((TElRC4SymmetricCrypto) result).setSkipKeystreamBytes(1536);
						break;
					case 31:
					case 33:
						// GCM cases create the cipher themselves with a 16-byte tag; 31 and 33 use
						// one algorithm identifier and 32 and 34 another.
						result = factory.createInstance(0x7005, TSBSymmetricCryptoMode.cmGCM);
						result.setTagSize(16);
						break;
					case 32:
					case 34:
						result = factory.createInstance(0x7007, TSBSymmetricCryptoMode.cmGCM);
						result.setTagSize(16);
						break;
					case 35:
					case 36:
						// Indices 35 and 36 use the three-argument createInstance with 0x7316, the
						// same constant that ssh2GetHMACAlgorithmConstant returns for MAC index
						// 18.
						result = factory.createInstance(0x7024, 0x7316, TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305);
						result.setTagSize(16);
						break;
					default:
						break;
				}
				// alg is non-zero only for the table-driven cases, so a cipher already built by a
				// case is not replaced.
				if (alg != 0) {
					result = factory.createInstance(alg, mode);
				}
				if (result != null) {
					result.setPadding(TSBSymmetricCipherPadding.cpNone);
				}
			}
			finally {
				Object holder[] = new Object[1];
				holder[0] = factory;
				SBUtils.freeAndNil(holder);
				factory = (TElSymmetricCryptoFactory)holder[0];
			}
		}
		catch (Exception E) {
			// Exceptions from creation pass through defaultExceptionHandler. Unless it asks for a
			// rethrow, the method returns null instead of throwing.
			if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) {
				throw E;
			}
			result = null;
		}
		return result;
	}
	
	/**
	 * Closes the batch and discards any buffered bytes without sending them.
	 */
	public final void ssh2ResetPacketBatch() {
		FBatchOpInProgress = false;
		FBatchBufferLen = 0;
	}
	
	/**
	 * Maps curve IDs 0 to 12 to algorithm IDs by adding 24, so 0 gives 24 and 12 gives 36. Any
	 * other curve ID throws EElSSHError.
	 */
	public final int sshCurveIDToAlgID(int curveID) {
		switch (curveID) {
			case 0:
				return 24;
			case 1:
				return 25;
			case 2:
				return 26;
			case 3:
				return 27;
			case 4:
				return 28;
			case 5:
				return 29;
			case 6:
				return 30;
			case 7:
				return 31;
			case 8:
				return 32;
			case 9:
				return 33;
			case 10:
				return 34;
			case 11:
				return 35;
			case 12:
				return 36;
		}
		throw new EElSSHError("Unsupported ECDSA curve");
	}
	
	/**
	 * Returns the same field as getKexAlgorithm().
	 */
	public final short tElSSHClass$KexAlgorithm$public$getter$1048() {
		return FKexAlgorithm;
	}
	
	/**
	 * Returns the same field as getPublicKeyAlgorithm().
	 */
	public final short tElSSHClass$PublicKeyAlgorithm$public$getter$1051() {
		return FPublicKeyAlgorithm;
	}
	
	/**
	 * Maps disconnect reason codes 1 to 15 to error codes 101 to 115, except that 4 maps to 110.
	 * Every other code, including 0, also gives 110. For example, 7 gives 107.
	 */
	public final int translateDisconnectReasonCodeToErrorCode(int code) {
		switch (code) {
			case 1:
				return 101;
			case 2:
				return 102;
			case 3:
				return 103;
			case 4:
				return 110;
			case 5:
				return 105;
			case 6:
				return 106;
			case 7:
				return 107;
			case 8:
				return 108;
			case 9:
				return 109;
			case 10:
				return 110;
			case 11:
				return 111;
			case 12:
				return 112;
			case 13:
				return 113;
			case 14:
				return 114;
			case 15:
				return 115;
			default:
				return 110;
		}
	}
	
	/**
	 * Each write* list builder here returns SBUtils.emptyArray(). Because none of them is final, a
	 * subclass can supply the real lists that getProvisionalKexInit collects.
	 */
	public byte[] writeCompAlgorithmsCS(boolean clientMode) {
		return SBUtils.emptyArray();
	}
	
	public byte[] writeCompAlgorithmsSC(boolean clientMode) {
		return SBUtils.emptyArray();
	}
	
	public byte[] writeEncAlgorithmsCS(boolean clientMode) {
		return SBUtils.emptyArray();
	}
	
	public byte[] writeEncAlgorithmsSC(boolean clientMode) {
		return SBUtils.emptyArray();
	}
	
	public byte[] writeKexAlgorithms(boolean clientMode) {
		return SBUtils.emptyArray();
	}
	
	public byte[] writeLanguagesCS(boolean clientMode) {
		return SBUtils.emptyArray();
	}
	
	public byte[] writeLanguagesSC(boolean clientMode) {
		return SBUtils.emptyArray();
	}
	
	public byte[] writeMACAlgorithmsCS(boolean clientMode) {
		return SBUtils.emptyArray();
	}
	
	public byte[] writeMACAlgorithmsSC(boolean clientMode) {
		return SBUtils.emptyArray();
	}
	
	public byte[] writeServerHostKeyAlgorithms(boolean clientMode) {
		return SBUtils.emptyArray();
	}
}
