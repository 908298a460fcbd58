package obnorix.SSHCommon;

import java.util.Collections;

import app.crypto.support.ArrayHelper;
import app.crypto.support.CharTable;
import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBCryptoProvManager;
import obnorix.Base.SBDumper;
import obnorix.Base.SBMath;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayManager;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElDumper;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElRC4SymmetricCrypto;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TLInt;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TPlConverter;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.Base.TZlibContext;

/**
 * Auxiliary class, the obligatory part of SSH2 Client and Server classes.
 */
public abstract class TElSSHClass extends TSBBaseObject implements IElSSHAuthHandlerContainer
{

    /**
     * Default priority tables for compression, encryption, MAC, public-key and kex indices. Their
     * lengths (3, 37, 21, 41 and 29) match the per-instance flag and priority arrays, and
     * adjustAlgorithmPriorities reads each table from its last entry back to its first.
     */
    static int[] defaultCaPriorities;
    static int[] defaultEaPriorities;
    static int[] defaultKexPriorities;
    static int[] defaultMaPriorities;
    static int[] defaultPkPriorities;
    /**
     * Base value for template priorities: adjustAlgorithmPriorities gives the last entry of each
     * default table this value and each earlier entry one more.
     */
    static int lowestDefinitePriority;

    /**
     * Runs once when the class is loaded, before any instance exists, so the constructor's call to
     * adjustAlgorithmPriorities always finds the tables filled. Each unpack call is given an
     * element count equal to the length of the array it fills.
     */
    static
    {
        defaultCaPriorities = new int[3];
        defaultEaPriorities = new int[37];
        defaultKexPriorities = new int[29];
        defaultMaPriorities = new int[21];
        defaultPkPriorities = new int[41];
        ArrayHelper.unpackIntArray(3, "", defaultCaPriorities);
        ArrayHelper.unpackIntArray(37, "", defaultEaPriorities);
        ArrayHelper.unpackIntArray(29, "", defaultKexPriorities);
        ArrayHelper.unpackIntArray(21, "", defaultMaPriorities);
        ArrayHelper.unpackIntArray(41, "", defaultPkPriorities);
        lowestDefinitePriority = 10;
    }

    /**
     * Passed to every symmetric-crypto factory and hash object this class creates. When it is
     * null, isAlgorithmSupported falls back to the default provider manager.
     */
    protected TElCustomCryptoProviderManager FCryptoProviderManager;
    /**
     * Handlers in insertion order; addAuthHandler keeps the list free of duplicates, and
     * getAuthHandler reads it by position.
     */
    protected ArrayList FAuthHandlers;
    /**
     * Negotiated indices per direction, returned by the ClientToServer and ServerToClient getters
     * below; this class only reads them.
     */
    protected short FCompressionAlgorithmCS;
    protected short FCompressionAlgorithmSC;
    protected short FEncryptionAlgorithmCS;
    protected short FEncryptionAlgorithmSC;
    protected short FKexAlgorithm;
    protected int FKexBits;
    protected short FMacAlgorithmCS;
    protected short FMacAlgorithmSC;
    protected short FPublicKeyAlgorithm;
    /**
     * Holds the last code passed to doError; it is stored before the OnError handler runs, so the
     * handler can already see it.
     */
    protected int FLastError;
    protected TElOCSPResponseStorage FOCSPStorage;
    protected TElCustomCertStorage FCertStorage;
    protected TElSSHCustomKeyStorage FKeyStorage;
    protected TElSSHCustomKeyStorage FTrustedKeys;
    protected int FDebugLevel;
    protected int FLastAuthMask;
    /**
     * Each event holder is created once here. The setters copy into these objects instead of
     * replacing them, so the do* methods can test method.method without first checking the holder
     * for null.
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
     * Two fixed 16-byte cookie buffers, allocated with the instance.
     */
    protected byte[] FClientCookie = new byte[16];
    protected byte[] FServerCookie = new byte[16];
    /**
     * Enable flags indexed by algorithm index. The get/set accessors and sortAlgorithmsByPriority
     * use the index directly, so a valid index lies in 0 to length minus 1 of the matching array.
     */
    protected boolean[] FEncryptionAlgorithms = new boolean[37];
    protected boolean[] FCompressionAlgorithms = new boolean[3];
    protected boolean[] FMACAlgorithms = new boolean[21];
    protected boolean[] FKexAlgorithms = new boolean[29];
    protected boolean[] FPublicKeyAlgorithms = new boolean[41];
    /**
     * Priorities parallel to the flag arrays. The constructor zeroes them and then lets the
     * priority template overwrite them; sortAlgorithmsByPriority pairs each enabled index with its
     * entry here.
     */
    protected int[] FEncryptionAlgorithmPriorities = new int[37];
    protected int[] FCompressionAlgorithmPriorities = new int[3];
    protected int[] FMACAlgorithmPriorities = new int[21];
    protected int[] FKexAlgorithmPriorities = new int[29];
    protected int[] FPublicKeyAlgorithmPriorities = new int[41];
    protected short FVersion;
    /**
     * DH parameter set whose six big integers are created one by one in the constructor and
     * destroyed in Destroy.
     */
    protected TDHParams FDHParams = new TDHParams();
    protected TECDHParams FECDHParams = new TECDHParams();
    protected TC25519Params FC25519Params = new TC25519Params();
    protected TC448Params FC448Params = new TC448Params();
    protected THandshakeParams FHandshakeParams = new THandshakeParams();
    protected TSSH2Params FSSH2Params = new TSSH2Params();
    /**
     * Separate zlib contexts for the outgoing and incoming directions.
     */
    protected TZlibContext FSSH2CompressionCtx = new TZlibContext();
    protected TZlibContext FSSH2DecompressionCtx = new TZlibContext();
    protected int FSSH2ClientLastMessage;
    protected int FSSH2ServerLastMessage;
    protected int FSSH2ClientSequenceNumber;
    protected int FSSH2ServerSequenceNumber;
    protected byte[] FSSH2UserauthAlgName;
    protected int FSSH2LastKeyIndex;
    protected TSSH1State FSSH2State;
    protected byte[] FSSH2UserauthKeyBlob;
    protected int FSSH2LastUserauthMethod;
    protected byte[] FSSH2UserauthServerAlgs;
    protected int FSSH2EnabledAuthTypes;
    protected boolean FSSH2AuthenticationPassed;
    /**
     * Bytes already received but not yet handed out; doReceive serves from here first and shrinks
     * the array by the amount it copied.
     */
    protected byte[] FInSpool;
    protected TSSHReceiveState FReceiveState;
    protected int FPaddingSize;
    protected byte[] FServerNewLine;
    /**
     * Index lists rebuilt by sortAlgorithmsByPriority. Each list holds only enabled indices, and
     * for encryption, MAC and public key only those the provider manager supports, in the order
     * the sort comparator gives.
     */
    protected int[] FSortedEncryptionAlgorithms;
    protected int[] FSortedRevEncryptionAlgorithms;
    protected int[] FSortedCompressionAlgorithms;
    protected int[] FSortedRevCompressionAlgorithms;
    protected int[] FSortedMacAlgorithms;
    protected int[] FSortedRevMacAlgorithms;
    protected int[] FSortedKexAlgorithms;
    protected int[] FSortedPublicKeyAlgorithms;
    protected byte[] FInBufferHeader;
    protected int FLastKeyIndex;
    protected int FInBufferNeeded;
    protected int FInBufferDeobfuscatedBytes;
    protected int FInBufferOffset;
    /**
     * Declared before the buffers because Java runs field initializers in textual order, and the
     * buffer allocations below read this flag. The same flag has to be given back when the buffers
     * are released or resized, which is why setUseArrayManager moves buffer ownership before it
     * changes the flag.
     */
    protected boolean FUseArrayManager = SBSSHCommon.sshMemoryManager().getEnabled();
    /**
     * The in, receive and temporary buffers share one size, and the out and batch buffers share
     * another. All five come from the shared SSH memory manager and go back to it in Destroy.
     */
    protected byte[] FInBuffer = SBSSHCommon.sshMemoryManager().getArray(263168, FUseArrayManager);
    protected byte[] FRecvBuffer = SBSSHCommon.sshMemoryManager().getArray(263168, FUseArrayManager);
    protected byte[] FTmpBuffer = SBSSHCommon.sshMemoryManager().getArray(263168, FUseArrayManager);
    protected byte[] FOutBuffer = SBSSHCommon.sshMemoryManager().getArray(132072, FUseArrayManager);
    protected int FInBufferIndex = 0;
    /**
     * Collects outgoing bytes while a batch is open. FBatchBufferLen counts the valid bytes at its
     * start, not its capacity, and doSend may enlarge the array through the memory manager.
     */
    protected byte[] FBatchBuffer = SBSSHCommon.sshMemoryManager().getArray(132072, FUseArrayManager);
    protected int FBatchBufferLen = 0;

    public short getCompressionAlgorithmClientToServer()
    {
        return FCompressionAlgorithmCS;
    }

    public short getCompressionAlgorithmServerToClient()
    {
        return FCompressionAlgorithmSC;
    }

    public short getEncryptionAlgorithmClientToServer()
    {
        return FEncryptionAlgorithmCS;
    }

    public short getEncryptionAlgorithmServerToClient()
    {
        return FEncryptionAlgorithmSC;
    }

    public short getMacAlgorithmClientToServer()
    {
        return FMacAlgorithmCS;
    }

    public short getMacAlgorithmServerToClient()
    {
        return FMacAlgorithmSC;
    }

    /**
     * Exposed under the name ForceCompression by the accessor pair below.
     */
    protected boolean FRequestCompression;

    public boolean getForceCompression()
    {
        return FRequestCompression;
    }

    public void setForceCompression(boolean value)
    {
        FRequestCompression = value;
    }

    /**
     * Default value for the software name; Destroy hands this string to releaseString.
     */
    protected String FSoftwareName = "ObnoRix 20.0.7919.0";

    public String getSoftwareName()
    {
        return FSoftwareName;
    }

    public void setSoftwareName(String value)
    {
        FSoftwareName = value;
    }

    /**
     * The constructor sets this to 6; the accessors store and return it without a range check.
     */
    protected int FCompressionLevel;

    public int getCompressionLevel()
    {
        return FCompressionLevel;
    }

    public void setCompressionLevel(int value)
    {
        this.FCompressionLevel = value;
    }

    /**
     * The constructor sets this to false; nothing else in this class reads it.
     */
    protected boolean FUseCompression;

    protected TElSSHTunnelList FTunnelList;

    public TElSSHTunnelList getTunnelList()
    {
        return FTunnelList;
    }

    /**
     * Besides storing the list, this points the list back at this instance through FSSHClass so
     * the list can reach its owner. A null value only clears the field.
     */
    public void setTunnelList(TElSSHTunnelList value)
    {
        this.FTunnelList = value;
        if (value != null)
        {
            value.FSSHClass = this;
        }
    }

    protected short FVersions;

    protected ArrayList FChannels;

    protected int FLastChannelIndex;

    /**
     * Each lCreate call fills slot 0 of a one-element array, and that big integer is then stored
     * in the matching DH field. Destroy undoes this with lDestroy in the same order.
     */
    public TElSSHClass()
    {
        TLInt[] tli = new TLInt[1];
        SBMath.lCreate(tli);
        this.FDHParams.P = tli[0];
        tli = new TLInt[1];
        SBMath.lCreate(tli);
        this.FDHParams.G = tli[0];
        tli = new TLInt[1];
        SBMath.lCreate(tli);
        this.FDHParams.X = tli[0];
        tli = new TLInt[1];
        SBMath.lCreate(tli);
        this.FDHParams.E = tli[0];
        tli = new TLInt[1];
        SBMath.lCreate(tli);
        this.FDHParams.Q = tli[0];
        tli = new TLInt[1];
        SBMath.lCreate(tli);
        this.FDHParams.K = tli[0];
        // The encryption, compression, MAC and public-key loops each cover every index of their
        // arrays, so those algorithms all start enabled with priority 0 before the template runs.
        for (int i = 0; i <= 36; i++)
        {
            FEncryptionAlgorithms[i] = true;
            FEncryptionAlgorithmPriorities[i] = 0;
        }
        for (int i = 0; i <= 2; i++)
        {
            FCompressionAlgorithms[i] = true;
            FCompressionAlgorithmPriorities[i] = 0;
        }
        for (int i = 0; i <= 20; i++)
        {
            FMACAlgorithms[i] = true;
            FMACAlgorithmPriorities[i] = 0;
        }
        for (int i = 0; i <= 40; i++)
        {
            FPublicKeyAlgorithms[i] = true;
            FPublicKeyAlgorithmPriorities[i] = 0;
        }
        for (int i = 0; i <= 3; i++)
        {
            FKexAlgorithms[i] = true;
            FKexAlgorithmPriorities[i] = 0;
        }
        // Starting values for the session: compression level 6, no tunnel list, a new channel list
        // and an empty auth handler list. The channel index starts at 0 and the tunnel index at
        // -1.
        FCompressionLevel = 6;
        FUseCompression = false;
        FTunnelList = null;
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
        // Strings start empty rather than null, so getUserName and getPassword return "" until
        // they are set.
        FClientHostName = "";
        FClientUserName = "";
        FPassword = "";
        FUserName = "";
        // Both cipher sets start null; doCloseConnection and Destroy test each for null before
        // freeing it.
        FInputCrypto = null;
        FInputKeyMaterial = null;
        FOutputCrypto = null;
        FOutputKeyMaterial = null;
        FInputCrypto1 = null;
        FInputKeyMaterial1 = null;
        FOutputCrypto1 = null;
        FOutputKeyMaterial1 = null;
        // UTF-8 on and no remote charset, so encodeString and decodeString start with null
        // converters.
        FUseUTF8 = true;
        FRemoteCharset = "";
        FRemoteEncodingToLocal = null;
        FRemoteEncodingFromLocal = null;
        // A fresh key object that doKeyValidate copies the peer's key into and Destroy frees.
        FServerKey = new TElSSHKey();
        FTotalBytesSent = 0L;
        FTotalBytesReceived = 0L;
        FKexActive = false;
        FObfuscateHandshake = false;
        FObfuscatePackets = false;
        FObfuscationPassword = "";
        FObfuscationInputCrypto = null;
        FObfuscationInputKey = null;
        FObfuscationOutputCrypto = null;
        FObfuscationOutputKey = null;
        // Runs after the loops above have zeroed the priorities, so the global template decides
        // the starting values. A template whose ordinal falls outside 0 to 2 leaves every priority
        // at 0.
        adjustAlgorithmPriorities(SBSSHCommon.G_DefaultAlgorithmPriorityTemplate);
        // A batch size of 0 means doSend never buffers, even while a batch is open.
        FMaxPacketBatchSize = 0;
        FBatchOpInProgress = false;
    }

    /**
     * Releases owned objects in a fixed order. clearChannels has to run before the FChannels list
     * itself is freed, because it walks and empties that list. Each free goes through a
     * one-element array so that freeAndNil can write null back into the field.
     */
    @Override
    public void Destroy()
    {
        Object[] ref = {this.FServerKey};
        SBUtils.freeAndNil(ref);
        this.FServerKey = (TElSSHKey) ref[0];
        clearChannels();
        ref = new Object[] {this.FChannels};
        SBUtils.freeAndNil(ref);
        this.FChannels = (ArrayList) ref[0];
        ref = new Object[] {this.FSharedResource};
        SBUtils.freeAndNil(ref);
        this.FSharedResource = (TElSharedResource) ref[0];
        if (this.FInputCrypto != null)
        {
            ref = new Object[] {this.FInputCrypto};
            SBUtils.freeAndNil(ref);
            this.FInputCrypto = (TElSymmetricCrypto) ref[0];
        }
        if (this.FInputKeyMaterial != null)
        {
            ref = new Object[] {this.FInputKeyMaterial};
            SBUtils.freeAndNil(ref);
            this.FInputKeyMaterial = (TElSymmetricKeyMaterial) ref[0];
        }
        if (this.FOutputCrypto != null)
        {
            ref = new Object[] {this.FOutputCrypto};
            SBUtils.freeAndNil(ref);
            this.FOutputCrypto = (TElSymmetricCrypto) ref[0];
        }
        if (this.FOutputKeyMaterial != null)
        {
            ref = new Object[] {this.FOutputKeyMaterial};
            SBUtils.freeAndNil(ref);
            this.FOutputKeyMaterial = (TElSymmetricKeyMaterial) ref[0];
        }
        if (this.FInputCrypto1 != null)
        {
            ref = new Object[] {this.FInputCrypto1};
            SBUtils.freeAndNil(ref);
            this.FInputCrypto1 = (TElSymmetricCrypto) ref[0];
        }
        if (this.FInputKeyMaterial1 != null)
        {
            ref = new Object[] {this.FInputKeyMaterial1};
            SBUtils.freeAndNil(ref);
            this.FInputKeyMaterial1 = (TElSymmetricKeyMaterial) ref[0];
        }
        if (this.FOutputCrypto1 != null)
        {
            ref = new Object[] {this.FOutputCrypto1};
            SBUtils.freeAndNil(ref);
            this.FOutputCrypto1 = (TElSymmetricCrypto) ref[0];
        }
        if (this.FOutputKeyMaterial1 != null)
        {
            ref = new Object[] {this.FOutputKeyMaterial1};
            SBUtils.freeAndNil(ref);
            this.FOutputKeyMaterial1 = (TElSymmetricKeyMaterial) ref[0];
        }
        if (this.FObfuscationInputCrypto != null)
        {
            ref = new Object[] {this.FObfuscationInputCrypto};
            SBUtils.freeAndNil(ref);
            this.FObfuscationInputCrypto = (TElSymmetricCrypto) ref[0];
        }
        if (this.FObfuscationInputKey != null)
        {
            ref = new Object[] {this.FObfuscationInputKey};
            SBUtils.freeAndNil(ref);
            this.FObfuscationInputKey = (TElSymmetricKeyMaterial) ref[0];
        }
        if (this.FObfuscationOutputCrypto != null)
        {
            ref = new Object[] {this.FObfuscationOutputCrypto};
            SBUtils.freeAndNil(ref);
            this.FObfuscationOutputCrypto = (TElSymmetricCrypto) ref[0];
        }
        if (this.FObfuscationOutputKey != null)
        {
            ref = new Object[] {this.FObfuscationOutputKey};
            SBUtils.freeAndNil(ref);
            this.FObfuscationOutputKey = (TElSymmetricKeyMaterial) ref[0];
        }
        if (this.FPeerCert != null)
        {
            ref = new Object[] {this.FPeerCert};
            SBUtils.freeAndNil(ref);
            this.FPeerCert = (TElX509Certificate) ref[0];
        }
        // setRemoteCharset creates and frees the two converters together, so one null test covers
        // both.
        if (this.FRemoteEncodingToLocal != null)
        {
            ref = new Object[] {this.FRemoteEncodingToLocal};
            SBUtils.freeAndNil(ref);
            this.FRemoteEncodingToLocal = (TPlConverter) ref[0];
            ref = new Object[] {this.FRemoteEncodingFromLocal};
            SBUtils.freeAndNil(ref);
            this.FRemoteEncodingFromLocal = (TPlConverter) ref[0];
        }
        // The auth handler list is freed here, but the handlers it refers to are not freed.
        ref = new Object[] {this.FAuthHandlers};
        SBUtils.freeAndNil(ref);
        this.FAuthHandlers = (ArrayList) ref[0];
        // These calls pair with the six lCreate calls in the constructor.
        TLInt[] tli = {this.FDHParams.P};
        SBMath.lDestroy(tli);
        this.FDHParams.P = tli[0];
        tli = new TLInt[] {this.FDHParams.G};
        SBMath.lDestroy(tli);
        this.FDHParams.G = tli[0];
        tli = new TLInt[] {this.FDHParams.X};
        SBMath.lDestroy(tli);
        this.FDHParams.X = tli[0];
        tli = new TLInt[] {this.FDHParams.E};
        SBMath.lDestroy(tli);
        this.FDHParams.E = tli[0];
        tli = new TLInt[] {this.FDHParams.Q};
        SBMath.lDestroy(tli);
        this.FDHParams.Q = tli[0];
        tli = new TLInt[] {this.FDHParams.K};
        SBMath.lDestroy(tli);
        this.FDHParams.K = tli[0];
        // Each buffer goes back with FUseArrayManager, the flag it was obtained with or last moved
        // to by setUseArrayManager.
        byte[][] buffer = {FOutBuffer};
        SBSSHCommon.sshMemoryManager().releaseArray(buffer, FUseArrayManager);
        FOutBuffer = buffer[0];
        buffer = new byte[][] {FInBuffer};
        SBSSHCommon.sshMemoryManager().releaseArray(buffer, FUseArrayManager);
        FInBuffer = buffer[0];
        buffer = new byte[][] {FRecvBuffer};
        SBSSHCommon.sshMemoryManager().releaseArray(buffer, FUseArrayManager);
        FRecvBuffer = buffer[0];
        buffer = new byte[][] {FTmpBuffer};
        SBSSHCommon.sshMemoryManager().releaseArray(buffer, FUseArrayManager);
        FTmpBuffer = buffer[0];
        buffer = new byte[][] {FBatchBuffer};
        SBSSHCommon.sshMemoryManager().releaseArray(buffer, FUseArrayManager);
        FBatchBuffer = buffer[0];
        // The software name, user names, host name and password strings each go through
        // releaseString.
        String[] str = {FSoftwareName};
        SBUtils.releaseString(str);
        FSoftwareName = str[0];
        str = new String[] {FUserName};
        SBUtils.releaseString(str);
        FUserName = str[0];
        str = new String[] {FClientUserName};
        SBUtils.releaseString(str);
        FClientUserName = str[0];
        str = new String[] {FClientHostName};
        SBUtils.releaseString(str);
        FClientHostName = str[0];
        str = new String[] {FPassword};
        SBUtils.releaseString(str);
        FPassword = str[0];
        // The remaining byte and int arrays, including the handshake copies and session ID, go
        // through SBUtils.releaseArray rather than the memory manager.
        buffer = new byte[][] {FInBufferHeader};
        SBUtils.releaseArray(buffer);
        FInBufferHeader = buffer[0];
        buffer = new byte[][] {FInSpool};
        SBUtils.releaseArray(buffer);
        FInSpool = buffer[0];
        buffer = new byte[][] {FServerNewLine};
        SBUtils.releaseArray(buffer);
        FServerNewLine = buffer[0];
        int[][] ints = {FSortedEncryptionAlgorithms};
        SBUtils.releaseArray(ints);
        FSortedEncryptionAlgorithms = ints[0];
        ints = new int[][] {FSortedRevEncryptionAlgorithms};
        SBUtils.releaseArray(ints);
        FSortedRevEncryptionAlgorithms = ints[0];
        ints = new int[][] {FSortedCompressionAlgorithms};
        SBUtils.releaseArray(ints);
        FSortedCompressionAlgorithms = ints[0];
        ints = new int[][] {FSortedRevCompressionAlgorithms};
        SBUtils.releaseArray(ints);
        FSortedRevCompressionAlgorithms = ints[0];
        ints = new int[][] {FSortedMacAlgorithms};
        SBUtils.releaseArray(ints);
        FSortedMacAlgorithms = ints[0];
        ints = new int[][] {FSortedRevMacAlgorithms};
        SBUtils.releaseArray(ints);
        FSortedRevMacAlgorithms = ints[0];
        ints = new int[][] {FSortedKexAlgorithms};
        SBUtils.releaseArray(ints);
        FSortedKexAlgorithms = ints[0];
        ints = new int[][] {FSortedPublicKeyAlgorithms};
        SBUtils.releaseArray(ints);
        FSortedPublicKeyAlgorithms = ints[0];
        buffer = new byte[][] {FHandshakeParams.ClientVersionString};
        SBUtils.releaseArray(buffer);
        FHandshakeParams.ClientVersionString = buffer[0];
        buffer = new byte[][] {FHandshakeParams.ServerVersionString};
        SBUtils.releaseArray(buffer);
        FHandshakeParams.ServerVersionString = buffer[0];
        buffer = new byte[][] {FHandshakeParams.ClientKexInit};
        SBUtils.releaseArray(buffer);
        FHandshakeParams.ClientKexInit = buffer[0];
        buffer = new byte[][] {FHandshakeParams.ServerKexInit};
        SBUtils.releaseArray(buffer);
        FHandshakeParams.ServerKexInit = buffer[0];
        buffer = new byte[][] {FHandshakeParams.PubHostKey};
        SBUtils.releaseArray(buffer);
        FHandshakeParams.PubHostKey = buffer[0];
        buffer = new byte[][] {FHandshakeParams.Min};
        SBUtils.releaseArray(buffer);
        FHandshakeParams.Min = buffer[0];
        buffer = new byte[][] {FHandshakeParams.Max};
        SBUtils.releaseArray(buffer);
        FHandshakeParams.Max = buffer[0];
        buffer = new byte[][] {FHandshakeParams.N};
        SBUtils.releaseArray(buffer);
        FHandshakeParams.N = buffer[0];
        buffer = new byte[][] {FHandshakeParams.P};
        SBUtils.releaseArray(buffer);
        FHandshakeParams.P = buffer[0];
        buffer = new byte[][] {FHandshakeParams.G};
        SBUtils.releaseArray(buffer);
        FHandshakeParams.G = buffer[0];
        buffer = new byte[][] {FHandshakeParams.E};
        SBUtils.releaseArray(buffer);
        FHandshakeParams.E = buffer[0];
        buffer = new byte[][] {FHandshakeParams.F};
        SBUtils.releaseArray(buffer);
        FHandshakeParams.F = buffer[0];
        buffer = new byte[][] {FSSH2Params.SessionID};
        SBUtils.releaseArray(buffer);
        FSSH2Params.SessionID = buffer[0];
        buffer = new byte[][] {FSSH2UserauthAlgName};
        SBUtils.releaseArray(buffer);
        FSSH2UserauthAlgName = buffer[0];
        buffer = new byte[][] {FSSH2UserauthKeyBlob};
        SBUtils.releaseArray(buffer);
        FSSH2UserauthKeyBlob = buffer[0];
        buffer = new byte[][] {FSSH2UserauthServerAlgs};
        SBUtils.releaseArray(buffer);
        FSSH2UserauthServerAlgs = buffer[0];
        // The base class is destroyed last, after every field of this class has been released.
        super.Destroy();
    }

    //
    //from interface IElSSHAuthHandlerContainer
    //
    @Override
    public final void addAuthHandler(TElSSHAuthHandler value)
    {
        // Adds the handler only when indexOf does not find it, so adding the same handler twice
        // leaves one entry.
        if (this.FAuthHandlers.indexOf(value) == -1)
            this.FAuthHandlers.add_2(value);
    }

    /**
     * Returns null for any index at or past the end of the list instead of failing.
     */
    @Override
    public final TElSSHAuthHandler getAuthHandler(int index)
    {
        return this.FAuthHandlers.getCount() <= index ? null : (TElSSHAuthHandler) this.FAuthHandlers.getItem(index);
    }

    /**
     * Lets code that holds only the auth handler container interface reach this instance.
     */
    @Override
    public final TElSSHClass getControl()
    {
        return this;
    }

    /**
     * Template ordinals 0 and 1 load the default priority tables, ordinal 2 resets every priority
     * to 0, and any other ordinal changes nothing. Enable flags are never touched; only priority
     * values change.
     */
    public void adjustAlgorithmPriorities(TSSHStandardAlgorithmPriorityTemplate template)
    {
        int c1 = template.fpcOrdinal();
        if (c1 >= 0)
        {
            if (c1 <= 1)
            {
                // Walks each default table from its last entry down to entry 0, giving entry k the
                // value lowestDefinitePriority + (length - 1 - k). For compression that is 10 for
                // entry 2, 11 for entry 1 and 12 for entry 0. If an index appears twice in a
                // table, the earlier entry is written last, so its higher value stays.
                int c2 = 3;
                do
                {
                    c2--;
                    setCompressionAlgorithmPriorities((short)(defaultCaPriorities[c2]), lowestDefinitePriority + (2 - c2));
                } while (c2 > 0);
                c2 = 37;
                do
                {
                    c2--;
                    setEncryptionAlgorithmPriorities((short)(defaultEaPriorities[c2]), lowestDefinitePriority + (36 - c2));
                } while (c2 > 0);
                c2 = 21;
                do
                {
                    c2--;
                    setMacAlgorithmPriorities((short)(defaultMaPriorities[c2]), lowestDefinitePriority + (20 - c2));
                } while (c2 > 0);
                c2 = 41;
                do
                {
                    c2--;
                    setPublicKeyAlgorithmPriorities((short)(defaultPkPriorities[c2]), lowestDefinitePriority + (40 - c2));
                } while (c2 > 0);
                c2 = 29;
                do
                {
                    c2--;
                    setKexAlgorithmPriorities((short)(defaultKexPriorities[c2]), lowestDefinitePriority + (28 - c2));
                } while (c2 > 0);
            }
            else
            {
                if (c1 == 2)
                {
                    // Each loop starts c3 at -1 and increments before use, so it writes indices 0
                    // through the last index of its category and then stops.
                    int c3 = -1;
                    do
                    {
                        c3++;
                        setCompressionAlgorithmPriorities((short)(c3), 0);
                    } while (c3 < 2);
                    c3 = -1;
                    do
                    {
                        c3++;
                        setEncryptionAlgorithmPriorities((short)(c3), 0);
                    } while (c3 < 36);
                    c3 = -1;
                    do
                    {
                        c3++;
                        setMacAlgorithmPriorities((short)(c3), 0);
                    } while (c3 < 20);
                    c3 = -1;
                    do
                    {
                        c3++;
                        setPublicKeyAlgorithmPriorities((short)(c3), 0);
                    } while (c3 < 40);
                    c3 = -1;
                    do
                    {
                        c3++;
                        setKexAlgorithmPriorities((short)(c3), 0);
                    } while (c3 < 28);
                }
            }
        }
    }

    /**
     * Subclasses implement tunnel cancel, close, connect and data operations; this class only
     * keeps the channel list they work on.
     */
    public abstract void cancelTunnel(TElCustomSSHTunnel tunnel);

    /**
     * Removes every unlocked connection from FChannels and from its tunnel's connection list, then
     * frees it. After a removal i is not advanced, because the next item shifts into slot i. For
     * example, with [unlocked A, locked B, unlocked C], A is removed at i = 0, B is kept and i
     * becomes 1, and C is then removed at i = 1.
     */
    public final void clearChannels()
    {
        int i = 0;
        while (FChannels.getCount() > i)
        {
            TElSSHTunnelConnection item = (TElSSHTunnelConnection) FChannels.getItem(i);
            // Null slots are stepped over and left in the list.
            if (item == null)
            {
                i++;
                continue;
            }
            if (!item.FLockFlag)
            {
                FChannels.removeAt(i);
                if (item.getTunnel() != null)
                {
                    item.getTunnel().FConnections.remove(item);
                }
                Object[] ref = {item};
                SBUtils.freeAndNil(ref);
                continue;
            }
            // locked connections are only marked and stay in the list
            item.FDirtyFlag = true;
            // A locked connection is still detached from its tunnel, even though it stays in
            // FChannels.
            if (item.getTunnel() != null)
            {
                item.getTunnel().FConnections.remove(item);
            }
            i++;
        }
    }

    public abstract void closeTunnel(TElSSHTunnelConnection connection, boolean flushCachedData);

    public abstract void connectTunnel(TElCustomSSHTunnel tunnel, EventSender data, TElCustomSSHTunnelParams params);

    /**
     * Passes the UTF-8 setting and the remote-to-local converter, which stays null unless
     * setRemoteCharset was given a non-empty name.
     */
    public final String decodeString(byte[] value)
    {
        return SBSSHCommon.sshDecodeString(value, FUseUTF8, FRemoteEncodingToLocal);
    }

    public final void deobfuscateInput(byte[] Buffer, int Offset, int Count)
    {
        byte[][] output = {new byte[Count]};
        FObfuscationInputCrypto.decryptUpdate(Buffer, Offset, Count, output, 0, Count);
        SBUtils.sbMove(output[0], 0, Buffer, Offset, Count);
    }

    /**
     * Each notifier here fires its event only when a handler is assigned; otherwise the call does
     * nothing.
     */
    public final void doAuthenticationAttempt(int authType, EventSender data)
    {
        if (this.FOnAuthenticationAttempt.method.method != null)
            this.FOnAuthenticationAttempt.invoke(this, authType, data);
    }

    public final void doAuthenticationFailed(int authType)
    {
        if (this.FOnAuthenticationFailed.method.method != null)
            this.FOnAuthenticationFailed.invoke(this, authType);
    }

    public final void doAuthenticationStart(int authType)
    {
        if (this.FOnAuthenticationStart.method.method != null)
            this.FOnAuthenticationStart.invoke(this, authType);
    }

    public final void doCertificateValidate(TElCustomCertStorage certStorage, TElOCSPResponseStorage ocspStorage,
            TSBBoolean Validate)
    {
        // Validate is set to true before the handler runs. With no handler, the caller gets true
        // back; a handler must set it to false to reject.
        TSBBoolean.assign(true).fpcDeepCopy(Validate);
        if (this.FOnCertificateValidate.method.method != null)
            this.FOnCertificateValidate.invoke(this, certStorage, ocspStorage, Validate);
    }

    public final void doCiphersNegotiated()
    {
        if (this.FOnCiphersNegotiated.method.method != null)
            this.FOnCiphersNegotiated.invoke(this);
    }

    public final void doDataDebug(byte[] Buffer)
    {
        if (this.FOnDataDebug.method.method != null)
            this.FOnDataDebug.invoke(this, Buffer);
    }

    public final void doError(int ErrorCode)
    {
        // The code is stored first, so the last error is recorded even when no OnError handler is
        // assigned.
        FLastError = ErrorCode;
        if (this.FOnError.method.method != null)
            this.FOnError.invoke(this, ErrorCode);
    }

    public final void doKeyValidate(TElSSHKey key, TSBBoolean Validate)
    {
        // Copies key into FServerKey through a TSBObject wrapper. getServerKey therefore returns
        // the key being checked, whether or not validation succeeds.
        TSBObject serverKey = new TSBObject();
        TSBObject.assign((Object) FServerKey).fpcDeepCopy(serverKey);
        key.copy(serverKey);
        FServerKey = (TElSSHKey) serverKey.value;
        if (FTrustedKeys != null)
        {
            // A key found in FTrustedKeys is accepted at once, and the handler is not called.
            TSBBoolean.assign(FTrustedKeys.indexOf(key) >= 0).fpcDeepCopy(Validate);
            if (TSBBoolean.assign(Validate))
            {
                return;
            }
        }
        // With no handler, the method throws only when there is no trusted-key storage at all. If
        // the storage exists but lacks the key, Validate stays false from the lookup above and the
        // method returns.
        if (this.FOnKeyValidate.method.method == null)
        {
            if (FTrustedKeys == null)
            {
                throw new EElSSHError("Key validation handler is not assigned. Please handle the OnKeyValidate event and implement proper key validation code there.");
            }
        }
        else
        {
            // The handler makes the final decision. When trusted storage exists, Validate reaches
            // it as false; otherwise it reaches it as the caller set it.
            this.FOnKeyValidate.invoke(this, key, Validate);
        }
    }

    /**
     * Performs the desired actions when the SSH connection is established.
     */
    public void doOpenConnection()
    {
        // FActive is set before the handler runs, so getActive already returns true inside the
        // handler.
        this.FActive = true;
        if (this.FOnOpenConnection.method.method != null)
            this.FOnOpenConnection.invoke(this);
    }

    public void doTunnelError(TElCustomSSHTunnel tunnel, int ErrorCode, EventSender data)
    {
        // Forwards the error to the tunnel's own doError together with the caller's event data.
        tunnel.doError(ErrorCode, data);
    }

    /**
     * Empty here; because the method is public and not final, a subclass may override it.
     */
    public void doTunnelOpen(TElSSHTunnelConnection connection)
    {
    }

    public final boolean ecdsaCheckAlgorithm(int algorithm)
    {
        // True for indices 17 through 21.
        return algorithm == 21 || algorithm == 17 || algorithm == 18 || algorithm == 19 || algorithm == 20;
    }

    public final byte[] encodeString(String value)
    {
        // Uses the local-to-remote converter, which is null unless a remote charset is set.
        return SBSSHCommon.sshEncodeString(value, FUseUTF8, FRemoteEncodingFromLocal);
    }

    public final void finalizeObfuscation()
    {
        if (FObfuscationInputCrypto != null)
        {
            Object[] ref = {FObfuscationInputCrypto};
            SBUtils.freeAndNil(ref);
            FObfuscationInputCrypto = (TElSymmetricCrypto) ref[0];
            ref = new Object[] {FObfuscationInputKey};
            SBUtils.freeAndNil(ref);
            FObfuscationInputKey = (TElSymmetricKeyMaterial) ref[0];
        }
        if (FObfuscationOutputCrypto != null)
        {
            Object[] ref = {FObfuscationOutputCrypto};
            SBUtils.freeAndNil(ref);
            FObfuscationOutputCrypto = (TElSymmetricCrypto) ref[0];
            ref = new Object[] {FObfuscationOutputKey};
            SBUtils.freeAndNil(ref);
            FObfuscationOutputKey = (TElSymmetricKeyMaterial) ref[0];
        }
        FObfuscatePackets = false;
    }

    // Renders the buffer as hex bytes, each followed by a colon
    public final String formatBuf(byte[] Buffer, int Size)
    {
        // Each byte takes three characters: the high nibble, the low nibble and a colon, with the
        // trailing colon kept. For example, bytes 0x0F, 0xA5 give "0f:a5:". A Size of 0 gives an
        // empty string, and only the first Size bytes of Buffer are read.
        String[] str = {""};
        ArrayHelper.setStringLength(str, Size * 3);
        String s = str[0];
        for (int i = 0; i <= Size - 1; i++)
        {
            int pos = i * 3;
            s = ArrayHelper.setCharAt(ArrayHelper.setCharAt(ArrayHelper.setCharAt(s, pos,
                    ArrayHelper.byteToChar((byte) (CharTable.of("0123456789abcdef").charAt((Buffer[i] & 0xff) >>> 4) & 0xff))),
                    pos + 1,
                    ArrayHelper.byteToChar((byte) (CharTable.of("0123456789abcdef").charAt(Buffer[i] & 0xf) & 0xff))),
                    pos + 2, ':');
        }
        return s;
    }

    // Derives a 16-byte key by iterated hashing of the first 32 bytes of the input
    public final byte[] generateObfuscationKey(byte[] data)
    {
        // Hashes exactly bytes 0 to 31 of data, then hashes the digest again 6000 more times and
        // keeps the first 16 bytes of the final digest. Data must therefore hold at least 32
        // bytes. The hash object is freed in the finally block, even when an update throws.
        TElHashFunction function = new TElHashFunction(28929, (TElCPParameters) null, FCryptoProviderManager,
                (TElCustomCryptoProvider) null);
        byte[] digest;
        try
        {
            function.update(data, 0, 32);
            digest = function.finish();
            for (int i = 0; i < 6000; i++)
            {
                function.reset();
                function.update(digest);
                digest = function.finish();
            }
        }
        finally
        {
            Object[] ref = {function};
            SBUtils.freeAndNil(ref);
        }
        byte[] result = new byte[16];
        SBUtils.sbMove(digest, 0, result, 0, 16);
        return result;
    }

    public final void initializeObfuscation(boolean IsServer)
    {
        if (!IsServer)
        {
            FObfuscationSeed = (byte[]) ArrayHelper.setLength(FObfuscationSeed, new byte[16], false, true);
            SBRandom.sbRndGenerate(FObfuscationSeed, 16);
        }
        // Works on a clone, so appending the password and label never grows the stored seed.
        byte[] seed = SBUtils.cloneArray(FObfuscationSeed);
        // A non-empty password is appended to the seed as UTF-8; a null or empty password adds
        // nothing.
        if ((FObfuscationPassword == null ? 0 : FObfuscationPassword.length()) > 0)
        {
            byte[] password = SBStrUtils.strToUTF8(FObfuscationPassword);
            int seedLength = seed != null ? seed.length : 0;
            int passwordLength = password != null ? password.length : 0;
            seed = (byte[]) ArrayHelper.setLength(seed, new byte[passwordLength + seedLength], false, true);
            SBUtils.sbMove(password, 0, seed, seedLength, passwordLength);
        }
        byte[] label = SBUtils.bytesOfString("client_to_server");
        int labelOffset = seed != null ? seed.length : 0;
        byte[] keyData = (byte[]) ArrayHelper.setLength(seed, new byte[(label != null ? label.length : 0) + labelOffset], false, true);
        SBUtils.sbMove(label, 0, keyData, labelOffset, label != null ? label.length : 0);
        byte[] clientToServerKey = generateObfuscationKey(keyData);
        label = SBUtils.bytesOfString("server_to_client");
        // The second label overwrites the first in place. Both labels are 16 characters long, so
        // keyData keeps its length and only the label bytes change between the two key
        // derivations.
        SBUtils.sbMove(label, 0, keyData, labelOffset, label != null ? label.length : 0);
        byte[] serverToClientKey = generateObfuscationKey(keyData);
        FObfuscationInputKey = new TElSymmetricKeyMaterial(null);
        FObfuscationOutputKey = new TElSymmetricKeyMaterial(null);
        // The client encrypts with the client_to_server key and decrypts with the server_to_client
        // key; the server does the reverse. Each side's output key therefore matches the peer's
        // input key.
        if (!IsServer)
        {
            FObfuscationInputKey.setKey(serverToClientKey);
            FObfuscationOutputKey.setKey(clientToServerKey);
        }
        else
        {
            FObfuscationInputKey.setKey(clientToServerKey);
            FObfuscationOutputKey.setKey(serverToClientKey);
        }
        // Both ciphers are created with the same algorithm constant in default mode and differ
        // only in key and direction. The factory is freed in the finally block, and the created
        // ciphers are kept.
        TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
        try
        {
            factory.setCryptoProviderManager(FCryptoProviderManager);
            FObfuscationInputCrypto = factory.createInstance(28673, TSBSymmetricCryptoMode.cmDefault);
            FObfuscationOutputCrypto = factory.createInstance(28673, TSBSymmetricCryptoMode.cmDefault);
            FObfuscationInputCrypto.setKeyMaterial(FObfuscationInputKey);
            FObfuscationOutputCrypto.setKeyMaterial(FObfuscationOutputKey);
            FObfuscationInputCrypto.initializeDecryption();
            FObfuscationOutputCrypto.initializeEncryption();
        }
        finally
        {
            Object[] ref = {factory};
            SBUtils.freeAndNil(ref);
        }
        // The flag is set only after both ciphers are keyed and initialized.
        FObfuscatePackets = true;
    }

    public final boolean isNewX509Algorithm(int algorithm)
    {
        // Covers indices 21 through 36, which includes every value sshCurveIDToAlgID can return.
        return algorithm == 21 || algorithm == 22 || algorithm == 23 || algorithm >= 24 && algorithm <= 36;
    }

    public final boolean isX509Algorithm(int algorithm)
    {
        // Adds indices 2 and 3 to the set accepted by isNewX509Algorithm.
        return isNewX509Algorithm(algorithm) || algorithm == 2 || algorithm == 3;
    }

    public final void obfuscateOutput(byte[] Buffer, int Offset, int Count)
    {
        byte[][] output = {new byte[Count]};
        FObfuscationOutputCrypto.encryptUpdate(Buffer, Offset, Count, output, 0, Count);
        SBUtils.sbMove(output[0], 0, Buffer, Offset, Count);
    }

    protected String FUserName;

    public String getUserName()
    {
        return FUserName;
    }

    public void setUserName(String value)
    {
        this.FUserName = value;
    }

    /**
     * Set to empty in the constructor and released in Destroy; this class offers no accessors for
     * them.
     */
    protected String FClientUserName;

    protected String FClientHostName;

    protected String FPassword;

    public String getPassword()
    {
        return FPassword;
    }

    public void setPassword(String value)
    {
        this.FPassword = value;
    }

    /**
     * Two sets of cipher and key-material objects; doCloseConnection and Destroy free all eight
     * when present.
     */
    protected TElSymmetricCrypto FOutputCrypto;

    protected TElSymmetricKeyMaterial FOutputKeyMaterial;

    protected TElSymmetricCrypto FInputCrypto;

    protected TElSymmetricKeyMaterial FInputKeyMaterial;

    protected TElSymmetricCrypto FInputCrypto1;

    protected TElSymmetricKeyMaterial FInputKeyMaterial1;

    protected TElSymmetricCrypto FOutputCrypto1;

    protected TElSymmetricKeyMaterial FOutputKeyMaterial1;

    public TSSHAuthenticationAttemptEvent getOnAuthenticationAttempt()
    {
        // Each event getter returns a new holder filled by fpcDeepCopy from the stored one, rather
        // than the stored holder itself.
        TSSHAuthenticationAttemptEvent ev = new TSSHAuthenticationAttemptEvent();
        this.FOnAuthenticationAttempt.fpcDeepCopy(ev);
        return ev;
    }

    public void setOnAuthenticationAttempt(TSSHAuthenticationAttemptEvent value)
    {
        // Each event setter fills the stored holder from value and keeps the holder object. Value
        // must not be null, because its fpcDeepCopy is called.
        value.fpcDeepCopy(this.FOnAuthenticationAttempt);
    }

    public TNotifyEvent getOnAuthenticationSuccess()
    {
        TNotifyEvent ev = new TNotifyEvent();
        this.FOnAuthenticationSuccess.fpcDeepCopy(ev);
        return ev;
    }

    public void setOnAuthenticationSuccess(TNotifyEvent value)
    {
        value.fpcDeepCopy(this.FOnAuthenticationSuccess);
    }

    public TSSHAuthenticationStartEvent getOnAuthenticationStart()
    {
        TSSHAuthenticationStartEvent ev = new TSSHAuthenticationStartEvent();
        this.FOnAuthenticationStart.fpcDeepCopy(ev);
        return ev;
    }

    public void setOnAuthenticationStart(TSSHAuthenticationStartEvent value)
    {
        value.fpcDeepCopy(this.FOnAuthenticationStart);
    }

    public TSSHDebugEvent getOnDebug()
    {
        TSSHDebugEvent ev = new TSSHDebugEvent();
        this.FOnDebug.fpcDeepCopy(ev);
        return ev;
    }

    public void setOnDebug(TSSHDebugEvent value)
    {
        value.fpcDeepCopy(this.FOnDebug);
    }

    public TSSHDataEvent getOnDebugData()
    {
        TSSHDataEvent ev = new TSSHDataEvent();
        this.FOnDataDebug.fpcDeepCopy(ev);
        return ev;
    }

    public void setOnDebugData(TSSHDataEvent value)
    {
        value.fpcDeepCopy(this.FOnDataDebug);
    }

    public TSSHCertificateValidateEvent getOnCertificateValidate()
    {
        TSSHCertificateValidateEvent ev = new TSSHCertificateValidateEvent();
        this.FOnCertificateValidate.fpcDeepCopy(ev);
        return ev;
    }

    public void setOnCertificateValidate(TSSHCertificateValidateEvent value)
    {
        value.fpcDeepCopy(this.FOnCertificateValidate);
    }

    public TNotifyEvent getOnCiphersNegotiated()
    {
        TNotifyEvent ev = new TNotifyEvent();
        this.FOnCiphersNegotiated.fpcDeepCopy(ev);
        return ev;
    }

    public void setOnCiphersNegotiated(TNotifyEvent value)
    {
        value.fpcDeepCopy(this.FOnCiphersNegotiated);
    }

    public TSSHBannerEvent getOnBanner()
    {
        TSSHBannerEvent ev = new TSSHBannerEvent();
        this.FOnBanner.fpcDeepCopy(ev);
        return ev;
    }

    public void setOnBanner(TSSHBannerEvent value)
    {
        value.fpcDeepCopy(this.FOnBanner);
    }

    public TSSHAuthenticationKeyboardEvent getOnAuthenticationKeyboard()
    {
        TSSHAuthenticationKeyboardEvent ev = new TSSHAuthenticationKeyboardEvent();
        this.FOnAuthenticationKeyboard.fpcDeepCopy(ev);
        return ev;
    }

    public void setOnAuthenticationKeyboard(TSSHAuthenticationKeyboardEvent value)
    {
        value.fpcDeepCopy(this.FOnAuthenticationKeyboard);
    }

    public TSSHAuthenticationFailedEvent getOnAuthenticationFailed()
    {
        TSSHAuthenticationFailedEvent ev = new TSSHAuthenticationFailedEvent();
        this.FOnAuthenticationFailed.fpcDeepCopy(ev);
        return ev;
    }

    public void setOnAuthenticationFailed(TSSHAuthenticationFailedEvent value)
    {
        value.fpcDeepCopy(this.FOnAuthenticationFailed);
    }

    public TSSHKeyValidateEvent getOnKeyValidate()
    {
        TSSHKeyValidateEvent ev = new TSSHKeyValidateEvent();
        this.FOnKeyValidate.fpcDeepCopy(ev);
        return ev;
    }

    public void setOnKeyValidate(TSSHKeyValidateEvent value)
    {
        value.fpcDeepCopy(this.FOnKeyValidate);
    }

    public TSSHErrorEvent getOnError()
    {
        TSSHErrorEvent ev = new TSSHErrorEvent();
        this.FOnError.fpcDeepCopy(ev);
        return ev;
    }

    public void setOnError(TSSHErrorEvent value)
    {
        value.fpcDeepCopy(this.FOnError);
    }

    public TSSHCloseConnectionEvent getOnCloseConnection()
    {
        TSSHCloseConnectionEvent ev = new TSSHCloseConnectionEvent();
        this.FOnCloseConnection.fpcDeepCopy(ev);
        return ev;
    }

    public void setOnCloseConnection(TSSHCloseConnectionEvent value)
    {
        value.fpcDeepCopy(this.FOnCloseConnection);
    }

    public TSSHOpenConnectionEvent getOnOpenConnection()
    {
        TSSHOpenConnectionEvent ev = new TSSHOpenConnectionEvent();
        this.FOnOpenConnection.fpcDeepCopy(ev);
        return ev;
    }

    public void setOnOpenConnection(TSSHOpenConnectionEvent value)
    {
        value.fpcDeepCopy(this.FOnOpenConnection);
    }

    public TSSHReceiveEvent getOnReceive()
    {
        TSSHReceiveEvent ev = new TSSHReceiveEvent();
        this.FOnReceive.fpcDeepCopy(ev);
        return ev;
    }

    public void setOnReceive(TSSHReceiveEvent value)
    {
        value.fpcDeepCopy(this.FOnReceive);
    }

    public TSSHSendEvent getOnSend()
    {
        TSSHSendEvent ev = new TSSHSendEvent();
        this.FOnSend.fpcDeepCopy(ev);
        return ev;
    }

    public void setOnSend(TSSHSendEvent value)
    {
        value.fpcDeepCopy(this.FOnSend);
    }

    public TSSHKexInitReceivedEvent getOnKexInitReceived()
    {
        TSSHKexInitReceivedEvent ev = new TSSHKexInitReceivedEvent();
        this.FOnKexInitReceived.fpcDeepCopy(ev);
        return ev;
    }

    public void setOnKexInitReceived(TSSHKexInitReceivedEvent value)
    {
        value.fpcDeepCopy(this.FOnKexInitReceived);
    }

    protected int FCurrentRSAAuth;

    /**
     * Set by doOpenConnection and cleared by doCloseConnection; there is no public setter.
     */
    protected boolean FActive;

    public boolean getActive()
    {
        return FActive;
    }

    /**
     * The constructor sets this to 4; the accessors store and return the value without checking
     * it.
     */
    protected int FAuthenticationTypes;

    public int getAuthenticationTypes()
    {
        return FAuthenticationTypes;
    }

    public void setAuthenticationTypes(int value)
    {
        this.FAuthenticationTypes = value;
    }

    /**
     * The constructor sets this to true; it is only stored and returned here.
     */
    protected boolean FCloseIfNoActiveTunnels;

    public boolean getCloseIfNoActiveTunnels()
    {
        return FCloseIfNoActiveTunnels;
    }

    public void setCloseIfNoActiveTunnels(boolean value)
    {
        this.FCloseIfNoActiveTunnels = value;
    }

    protected TElSharedResource FSharedResource;

    protected int FLastTunnelIndex;

    protected boolean FUseUTF8;

    public boolean getUseUTF8()
    {
        return FUseUTF8;
    }

    public void setUseUTF8(boolean value)
    {
        this.FUseUTF8 = value;
    }

    protected String FRemoteCharset;

    public String getRemoteCharset()
    {
        return FRemoteCharset;
    }

    public final void setRemoteCharset(String value)
    {
        // A non-empty name sets the remote side of both converters: the source of the to-local
        // converter and the destination of the from-local converter.
        if ((value == null ? 0 : value.length()) != 0)
        {
            // The pair is created on first use, and each converter's "unicode" side is fixed once;
            // later calls change only the remote side.
            if (this.FRemoteEncodingToLocal == null)
            {
                this.FRemoteEncodingToLocal = new TPlConverter();
                this.FRemoteEncodingFromLocal = new TPlConverter();
                this.FRemoteEncodingToLocal.setDstCharsetName("unicode");
                this.FRemoteEncodingFromLocal.setSrcCharsetName("unicode");
            }
            this.FRemoteCharset = value;
            this.FRemoteEncodingToLocal.setSrcCharsetName(value);
            this.FRemoteEncodingFromLocal.setDstCharsetName(value);
        }
        else
        {
            // A null or empty name frees both converters and stores "". After this call,
            // getRemoteCharset never returns null.
            if (this.FRemoteEncodingToLocal != null)
            {
                Object[] tmp = {this.FRemoteEncodingToLocal};
                SBUtils.freeAndNil(tmp);
                this.FRemoteEncodingToLocal = (TPlConverter) tmp[0];
                tmp = new Object[] {this.FRemoteEncodingFromLocal};
                SBUtils.freeAndNil(tmp);
                this.FRemoteEncodingFromLocal = (TPlConverter) tmp[0];
            }
            this.FRemoteCharset = "";
        }
    }

    protected TPlConverter FRemoteEncodingToLocal;

    protected TPlConverter FRemoteEncodingFromLocal;

    protected TElSSHKey FServerKey;

    public TElSSHKey getServerKey()
    {
        return FServerKey;
    }

    /**
     * Incremented by doSend for every Count, including bytes that are still waiting in the batch
     * buffer.
     */
    protected long FTotalBytesSent;

    public long getTotalBytesSent()
    {
        return FTotalBytesSent;
    }

    /**
     * Incremented only by bytes the OnReceive handler delivers; bytes served from FInSpool are not
     * added.
     */
    protected long FTotalBytesReceived;

    public long getTotalBytesReceived()
    {
        return FTotalBytesReceived;
    }

    protected boolean FKexActive;

    protected boolean FObfuscateHandshake;

    public boolean getObfuscateHandshake()
    {
        return FObfuscateHandshake;
    }

    public void setObfuscateHandshake(boolean value)
    {
        this.FObfuscateHandshake = value;
    }

    protected boolean FObfuscatePackets;

    protected String FObfuscationPassword;

    public String getObfuscationPassword()
    {
        return FObfuscationPassword;
    }

    public void setObfuscationPassword(String value)
    {
        this.FObfuscationPassword = value;
    }

    protected byte[] FObfuscationSeed;

    protected TElSymmetricCrypto FObfuscationInputCrypto;

    protected TElSymmetricKeyMaterial FObfuscationInputKey;

    protected TElSymmetricCrypto FObfuscationOutputCrypto;

    protected TElSymmetricKeyMaterial FObfuscationOutputKey;

    protected TElX509Certificate FPeerCert;

    /**
     * Limit for batched output. It is 0 by default, and 0 or less turns batching off in doSend and
     * disables chunking in ssh2EndPacketBatch.
     */
    protected int FMaxPacketBatchSize;

    public int getMaxPacketBatchSize()
    {
        return FMaxPacketBatchSize;
    }

    public void setMaxPacketBatchSize(int value)
    {
        this.FMaxPacketBatchSize = value;
    }

    protected boolean FBatchOpInProgress;

    protected byte[] FPreDecryptedBuf;

    /// <summary>
    /// Performs the actions when the session is closed.
    /// </summary>
    public void close(boolean Force)
    {
        // Force is not read here; the call just runs doCloseConnection.
        doCloseConnection();
    }

    /// <summary>
    /// Performs the actions when the SSH connection has been closed.
    /// </summary>
    public void doCloseConnection()
    {
        this.FBatchOpInProgress = false;
        this.FActive = false;
        clearChannels();
        if (this.FInputCrypto != null)
        {
            Object[] ref = {this.FInputCrypto};
            SBUtils.freeAndNil(ref);
            this.FInputCrypto = (TElSymmetricCrypto) ref[0];
        }
        if (this.FOutputCrypto != null)
        {
            Object[] ref = {this.FOutputCrypto};
            SBUtils.freeAndNil(ref);
            this.FOutputCrypto = (TElSymmetricCrypto) ref[0];
        }
        if (this.FInputKeyMaterial != null)
        {
            Object[] ref = {this.FInputKeyMaterial};
            SBUtils.freeAndNil(ref);
            this.FInputKeyMaterial = (TElSymmetricKeyMaterial) ref[0];
        }
        if (this.FOutputKeyMaterial != null)
        {
            Object[] ref = {this.FOutputKeyMaterial};
            SBUtils.freeAndNil(ref);
            this.FOutputKeyMaterial = (TElSymmetricKeyMaterial) ref[0];
        }
        if (this.FInputCrypto1 != null)
        {
            Object[] ref = {this.FInputCrypto1};
            SBUtils.freeAndNil(ref);
            this.FInputCrypto1 = (TElSymmetricCrypto) ref[0];
        }
        if (this.FOutputCrypto1 != null)
        {
            Object[] ref = {this.FOutputCrypto1};
            SBUtils.freeAndNil(ref);
            this.FOutputCrypto1 = (TElSymmetricCrypto) ref[0];
        }
        if (this.FInputKeyMaterial1 != null)
        {
            Object[] ref = {this.FInputKeyMaterial1};
            SBUtils.freeAndNil(ref);
            this.FInputKeyMaterial1 = (TElSymmetricKeyMaterial) ref[0];
        }
        if (this.FOutputKeyMaterial1 != null)
        {
            Object[] ref = {this.FOutputKeyMaterial1};
            SBUtils.freeAndNil(ref);
            this.FOutputKeyMaterial1 = (TElSymmetricKeyMaterial) ref[0];
        }
        if (this.FOnCloseConnection.method.method != null)
            this.FOnCloseConnection.invoke(this);
    }

    /**
     * Passes Count bytes of Buffer to the OnSend handler, either at once or through the batch
     * buffer. Only the first Count bytes of Buffer are read.
     */
    public final void doSend(byte[] Buffer, int Count)
    {
        byte[] buf = new byte[0];
        try
        {
            if (SBDumper.Dumper != null)
            {
                SBDumper.Dumper.getLevel().fpcOrdinal();
            }
            // Bytes are buffered only while a batch is open and the limit is positive; otherwise
            // the immediate path below is used.
            if (FBatchOpInProgress && FMaxPacketBatchSize > 0)
            {
                // Flushes when the new bytes would bring the buffer up to or past the limit. For
                // example, with a limit of 100 and 60 bytes buffered, 50 new bytes (60 + 50 = 110)
                // first send the 60 buffered bytes. The 50 then become the new buffer content.
                if (FBatchBufferLen + Count >= FMaxPacketBatchSize)
                {
                    buf = (byte[]) ArrayHelper.setLength(buf, new byte[FBatchBufferLen], false, true);
                    SBUtils.sbMove(FBatchBuffer, 0, buf, 0, FBatchBufferLen);
                    if (this.FOnSend.method.method != null)
                        this.FOnSend.invoke(this, buf);
                    FBatchBufferLen = 0;
                    // A piece at least as large as the limit is sent on its own right after the
                    // flush. With a limit of 100, a 120-byte piece goes out directly and leaves
                    // the buffer empty.
                    if (FMaxPacketBatchSize <= Count)
                    {
                        buf = (byte[]) ArrayHelper.setLength(buf, new byte[Count], false, true);
                        SBUtils.sbMove(Buffer, 0, buf, 0, Count);
                        if (this.FOnSend.method.method != null)
                            this.FOnSend.invoke(this, buf);
                    }
                    else
                    {
                        // The buffer is grown through the memory manager, with the current
                        // ownership flag, before the piece is copied to its start.
                        if ((FBatchBuffer == null ? 0 : FBatchBuffer.length) < Count)
                        {
                            byte[][] batch = {FBatchBuffer};
                            SBSSHCommon.sshMemoryManager().resizeArray(batch, Count, FUseArrayManager);
                            FBatchBuffer = batch[0];
                        }
                        SBUtils.sbMove(Buffer, 0, FBatchBuffer, 0, Count);
                        FBatchBufferLen = Count;
                    }
                }
                else
                {
                    // Below the limit the bytes are appended after the FBatchBufferLen valid
                    // bytes, and the buffer is grown first if it is too small.
                    if ((FBatchBuffer == null ? 0 : FBatchBuffer.length) < FBatchBufferLen + Count)
                    {
                        byte[][] batch = {FBatchBuffer};
                        SBSSHCommon.sshMemoryManager().resizeArray(batch, FBatchBufferLen + Count, FUseArrayManager);
                        FBatchBuffer = batch[0];
                    }
                    SBUtils.sbMove(Buffer, 0, FBatchBuffer, FBatchBufferLen, Count);
                    FBatchBufferLen += Count;
                }
            }
            else
            {
                // The handler receives a copy sized exactly to Count, even when Buffer is longer.
                buf = (byte[]) ArrayHelper.setLength(buf, new byte[Count], false, true);
                SBUtils.sbMove(Buffer, 0, buf, 0, Count);
                if (this.FOnSend.method.method != null)
                    this.FOnSend.invoke(this, buf);
            }
            // Counted whether the bytes were sent or only buffered.
            FTotalBytesSent += (long) Count;
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                String s = "Total bytes sent since session start: " + SBStrUtils.intToStr(this.FTotalBytesSent);
                doDebug(s, 3);
            }
        }

        finally
        {
            // The temporary copy is released even when the OnSend handler throws.
            byte[][] ref = {buf};
            SBUtils.releaseArray(ref);
        }
    }

    public final void doDebug(String message, int level)
    {
        // Writes only when a global dumper exists and its level ordinal is not zero.
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(message);
        }
    }

    public final void doReceive(byte[][] Buffer, int MaxSize, TSBInteger Size)
    {
        // Size is zeroed first, so the case with no handler and an empty spool reports 0 bytes.
        TSBInteger.assign(0).fpcDeepCopy(Size);
        if ((FInSpool == null ? 0 : FInSpool.length) <= 0)
        {
            if (this.FOnReceive.method.method != null)
            {
                // The handler fills Buffer[0] with at most MaxSize bytes and reports the count in
                // Size; only a positive count is added to the received total.
                this.FOnReceive.invoke(this, Buffer[0], MaxSize, Size);
                if (TSBInteger.greater(Size, 0))
                    FTotalBytesReceived += TSBInteger.assign(Size);
            }
        }
        else
        {
            // Serves the spool first. For example, with 10 spooled bytes and MaxSize 4, Size
            // becomes 4, those 4 bytes are copied out, and the last 6 move to the front. The spool
            // then shrinks to 6 bytes, and the handler is not called.
            TSBInteger.assign((int) SBUtils.min((long) FInSpool.length, (long) MaxSize)).fpcDeepCopy(Size);
            SBUtils.sbMove(FInSpool, 0, Buffer[0], 0, TSBInteger.assign(Size));
            SBUtils.sbMove(FInSpool, TSBInteger.assign(Size), FInSpool, 0,
                    TSBInteger.assign(TSBInteger.minus(FInSpool.length, Size)));
            FInSpool = (byte[]) ArrayHelper.setLength(FInSpool,
                    new byte[TSBInteger.assign(TSBInteger.minus(FInSpool.length, Size))], false, true);
        }
        if (SBDumper.Dumper != null)
        {
            SBDumper.Dumper.getLevel().fpcOrdinal();
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String s = "Total bytes received since session start: " + SBStrUtils.intToStr(this.FTotalBytesReceived);
            doDebug(s, 3);
        }
    }

    private boolean isAlgorithmSupported(int a, int m)
    {
        // Asks the configured provider manager, or the default manager when none is set.
        TElCustomCryptoProviderManager manager = FCryptoProviderManager;
        return (manager == null ? SBCryptoProvManager.defaultCryptoProviderManager() : manager).isAlgorithmSupported(a, m);
    }

    public final short kexAlgorithmGetter()
    {
        // Returns the same field as getKexAlgorithm.
        return FKexAlgorithm;
    }

    public final short publicKeyAlgorithmGetter()
    {
        return FPublicKeyAlgorithm;
    }

    /**
     * Rebuilds every sorted index list from the current flags, priorities and provider support.
     * The lists show settings only as of the last call, so the method needs to run again after any
     * of those change.
     */
    public final void sortAlgorithmsByPriority()
    {
        ArrayList l = new ArrayList();
        try
        {
            for (int i = 0, _ref = 36; i <= _ref; i += 1)
            {
                // An encryption index qualifies only when it is enabled and its entries in the
                // cipher and mode conversion tables are supported by the provider.
                if (this.getEncryptionAlgorithm((short)(i)) && isAlgorithmSupported(SBSSHConstants.SSH2CipherConversionTable[i], SBSSHConstants.SSH2CipherModeConversionTable[i]))
                {
                    l.add_2(new TElSSHCipherSortHelper(i, this.FEncryptionAlgorithmPriorities[i]));
                }
            }
            // TSSHCipherSortFuncClass orders helpers built from each index and its priority.
            Collections.sort(l, new TSSHCipherSortFuncClass());
            // Both arrays are resized to exactly the candidate count. With no candidates they get
            // length 0, and the copy loop bound of -1 skips the loop.
            this.FSortedEncryptionAlgorithms = (int[]) ArrayHelper.setLength(this.FSortedEncryptionAlgorithms, new int[l.getCount()], false, true);
            this.FSortedRevEncryptionAlgorithms = (int[]) ArrayHelper.setLength(this.FSortedRevEncryptionAlgorithms, new int[l.getCount()], false, true);
            // Both arrays receive the same sequence of indices here. Each helper is freed right
            // after its index is copied, and the list is cleared so it can be reused for the next
            // category.
            for (int i = 0, _ref = l.getCount() - 1; i <= _ref; i += 1)
            {
                this.FSortedEncryptionAlgorithms[i] = ((TElSSHCipherSortHelper) l.getItem(i)).FIndex;
                this.FSortedRevEncryptionAlgorithms[i] = ((TElSSHCipherSortHelper) l.getItem(i)).FIndex;
                ((TElSSHCipherSortHelper) l.getItem(i)).Free();
            }
            l.clear();
            for (int i = 0, _ref = 20; i <= _ref; i += 1)
            {
                // MAC support is checked with mode 0 against the MAC conversion table.
                if (this.getMACAlgorithm((short)(i)) && isAlgorithmSupported(SBSSHConstants.SSH2MacConversionTable[i], 0))
                {
                    l.add_2(new TElSSHCipherSortHelper(i, this.FMACAlgorithmPriorities[i]));
                }
            }
            Collections.sort(l, new TSSHCipherSortFuncClass());
            this.FSortedMacAlgorithms = (int[]) ArrayHelper.setLength(this.FSortedMacAlgorithms, new int[l.getCount()], false, true);
            this.FSortedRevMacAlgorithms = (int[]) ArrayHelper.setLength(this.FSortedRevMacAlgorithms, new int[l.getCount()], false, true);
            for (int i = 0, _ref = l.getCount() - 1; i <= _ref; i += 1)
            {
                this.FSortedMacAlgorithms[i] = ((TElSSHCipherSortHelper) l.getItem(i)).FIndex;
                this.FSortedRevMacAlgorithms[i] = ((TElSSHCipherSortHelper) l.getItem(i)).FIndex;
                ((TElSSHCipherSortHelper) l.getItem(i)).Free();
            }
            l.clear();
            for (int i = 0, _ref = 2; i <= _ref; i += 1)
            {
                // Compression depends only on the enable flag; there is no provider check.
                if (this.getCompressionAlgorithm((short)(i)))
                {
                    l.add_2(new TElSSHCipherSortHelper(i, this.FCompressionAlgorithmPriorities[i]));
                }
            }
            Collections.sort(l, new TSSHCipherSortFuncClass());
            this.FSortedCompressionAlgorithms = (int[]) ArrayHelper.setLength(this.FSortedCompressionAlgorithms, new int[l.getCount()], false, true);
            this.FSortedRevCompressionAlgorithms = (int[]) ArrayHelper.setLength(this.FSortedRevCompressionAlgorithms, new int[l.getCount()], false, true);
            for (int i = 0, _ref = l.getCount() - 1; i <= _ref; i += 1)
            {
                this.FSortedCompressionAlgorithms[i] = ((TElSSHCipherSortHelper) l.getItem(i)).FIndex;
                this.FSortedRevCompressionAlgorithms[i] = ((TElSSHCipherSortHelper) l.getItem(i)).FIndex;
                ((TElSSHCipherSortHelper) l.getItem(i)).Free();
            }
            l.clear();
            for (int i = 0, _ref = 28; i <= _ref; i += 1)
            {
                // Kex depends only on the enable flag and has no reverse list.
                if (this.getKexAlgorithm(((short)(i))))
                {
                    l.add_2(new TElSSHCipherSortHelper(i, this.FKexAlgorithmPriorities[i]));
                }
            }
            Collections.sort(l, new TSSHCipherSortFuncClass());
            this.FSortedKexAlgorithms = (int[]) ArrayHelper.setLength(this.FSortedKexAlgorithms, new int[l.getCount()], false, true);
            for (int i = 0, _ref = l.getCount() - 1; i <= _ref; i += 1)
            {
                this.FSortedKexAlgorithms[i] = ((TElSSHCipherSortHelper) l.getItem(i)).FIndex;
                ((TElSSHCipherSortHelper) l.getItem(i)).Free();
            }
            l.clear();
            for (int i = 0, _ref = 40; i <= _ref; i += 1)
            {
                // Public-key indices need the enable flag and provider support for their
                // conversion-table entry.
                if (this.getPublicKeyAlgorithm(((short)(i))) && isAlgorithmSupported(SBSSHConstants.SSH2PublicKeyConversionTable[i], 0))
                {
                    l.add_2(new TElSSHCipherSortHelper(i, this.FPublicKeyAlgorithmPriorities[i]));
                }
            }
            Collections.sort(l, new TSSHCipherSortFuncClass());
            this.FSortedPublicKeyAlgorithms = (int[]) ArrayHelper.setLength(this.FSortedPublicKeyAlgorithms, new int[l.getCount()], false, true);
            for (int i = 0, _ref = l.getCount() - 1; i <= _ref; i += 1)
            {
                this.FSortedPublicKeyAlgorithms[i] = ((TElSSHCipherSortHelper) l.getItem(i)).FIndex;
                ((TElSSHCipherSortHelper) l.getItem(i)).Free();
            }
            l.clear();
        }

        finally
        {
            // The list is freed even when a sort or support check throws.
            Object[] ref = {l};
            SBUtils.freeAndNil(ref);
        }
    }

    public final void ssh2BeginPacketBatch()
    {
        // Batches cannot be nested; opening one while another is open throws.
        if (FBatchOpInProgress)
        {
            throw new EElSSHError("Internal error");
        }
        FBatchBufferLen = 0;
        FBatchOpInProgress = true;
    }

    /**
     * Sends whatever the open batch holds and closes it. With a positive limit no larger than the
     * buffered length, the data goes out in limit-sized chunks; for example, a limit of 100 and
     * 250 buffered bytes give sends of 100, 100 and 50. Otherwise everything goes out in one send.
     */
    public final void ssh2EndPacketBatch()
    {
        byte[] buf = new byte[0];
        // Without an open batch the call does nothing.
        if (FBatchOpInProgress)
        {
            if (FBatchBufferLen > 0)
            {
                if (FMaxPacketBatchSize > 0 && FMaxPacketBatchSize <= FBatchBufferLen)
                {
                    int offset = 0;
                    while (FBatchBufferLen > offset)
                    {
                        // The last chunk is shorter when the buffered length is not a multiple of
                        // the limit.
                        int chunkSize = (int)(SBUtils.min((long) FMaxPacketBatchSize, (long) (FBatchBufferLen - offset)));
                        buf = (byte[]) ArrayHelper.setLength(buf, new byte[chunkSize], false, true);
                        SBUtils.sbMove(FBatchBuffer, offset, buf, 0, chunkSize);
                        if (this.FOnSend.method.method != null)
                            this.FOnSend.invoke(this, buf);
                        offset = offset + chunkSize;
                    }
                }
                else
                {
                    buf = (byte[]) ArrayHelper.setLength(buf, new byte[FBatchBufferLen], false, true);
                    SBUtils.sbMove(FBatchBuffer, 0, buf, 0, FBatchBufferLen);
                    if (this.FOnSend.method.method != null)
                        this.FOnSend.invoke(this, buf);
                }
                FBatchBufferLen = 0;
                // Resets both the length and the in-progress flag, so a new batch can begin.
                ssh2ResetPacketBatch();
            }
            else
            {
                // An empty batch is only closed; the handler is not called.
                FBatchOpInProgress = false;
            }
        }
    }

    public final TElSymmetricCrypto ssh2GetChaCha20SymmetricCrypto()
    {
        // Builds an AEAD cipher in the ChaCha20-Poly1305 mode with a 16-byte tag and no padding.
        // The factory is freed in the inner finally block either way.
        TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
        TElSymmetricCrypto crypto;
        try
        {
            factory.setCryptoProviderManager(FCryptoProviderManager);
            try
            {
                crypto = factory.createInstance(28708, TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305);
                crypto.setTagSize(16);
                crypto.setPadding(TSBSymmetricCipherPadding.cpNone);
            }
            finally
            {
                Object[] ref = {factory};
                SBUtils.freeAndNil(ref);
            }
        }
        catch (Exception e)
        {
            // defaultExceptionHandler decides whether the exception is rethrown. If it is not, the
            // method returns null, so callers must check the result.
            if (SBBaseClasses.defaultExceptionHandler(e))
            {
                throw e;
            }
            crypto = null;
        }
        return crypto;
    }

    public final int ssh2GetHMACAlgorithmConstant(int index)
    {
        // Several indices share one constant, for example 0 and 1, or 8, 9, 14 and 19. Indices 4,
        // 16 and 17, and any index past 20, return the default 32767.
        switch (index)
        {
            case 0: case 1:
                return 29441;
            case 2: case 3:
                return 29446;
            case 5: case 6: case 7:
                return 29447;
            case 8: case 9:
                return 29443;
            case 10:
                return 29456;
            case 11:
                return 29457;
            case 12:
                return 29458;
            case 13:
                return 29459;
            case 14:
                return 29443;
            case 15:
                return 29445;
            case 18:
                return 29462;
            case 19:
                return 29443;
            case 20:
                return 29445;
            default:
                return 32767;
        }
    }

    // Maps an SSH2 cipher index to a configured crypto instance; unknown indices yield null
    public final TElSymmetricCrypto ssh2GetSymmetricCrypto(int index)
    {
        // Only the selected cipher is kept. The factory is freed in the finally block whether or
        // not creation succeeds.
        TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
        TElSymmetricCrypto result = null;
        try
        {
            factory.setCryptoProviderManager(FCryptoProviderManager);
            TElSymmetricCrypto crypto = null;
            try
            {
                // Some indices share an algorithm and mode pair: 2 to 4, 8 to 10, 21 to 23, 24 to
                // 26, 31 with 33, 32 with 34, and 35 with 36. Index 14 and any index not listed
                // leave crypto null.
                switch (index)
                {
                    case 0:
                        crypto = factory.createInstance(28675, TSBSymmetricCryptoMode.cmCBC);
                        break;
                    case 1:
                        crypto = factory.createInstance(28688, TSBSymmetricCryptoMode.cmCBC);
                        break;
                    case 2: case 3: case 4:
                        crypto = factory.createInstance(28689, TSBSymmetricCryptoMode.cmCBC);
                        break;
                    case 5:
                        crypto = factory.createInstance(28679, TSBSymmetricCryptoMode.cmCBC);
                        break;
                    case 6:
                        crypto = factory.createInstance(28678, TSBSymmetricCryptoMode.cmCBC);
                        break;
                    case 7:
                        crypto = factory.createInstance(28677, TSBSymmetricCryptoMode.cmCBC);
                        break;
                    case 8: case 9: case 10:
                        crypto = factory.createInstance(28693, TSBSymmetricCryptoMode.cmCBC);
                        break;
                    case 11:
                        crypto = factory.createInstance(28673, TSBSymmetricCryptoMode.cmDefault);
                        break;
                    case 12:
                        crypto = factory.createInstance(28692, TSBSymmetricCryptoMode.cmCBC);
                        break;
                    case 13:
                        crypto = factory.createInstance(28691, TSBSymmetricCryptoMode.cmCBC);
                        break;
                    case 15:
                        crypto = factory.createInstance(28674, TSBSymmetricCryptoMode.cmCBC);
                        break;
                    case 16:
                        crypto = factory.createInstance(28677, TSBSymmetricCryptoMode.cmCTR);
                        break;
                    case 17:
                        crypto = factory.createInstance(28678, TSBSymmetricCryptoMode.cmCTR);
                        break;
                    case 18:
                        crypto = factory.createInstance(28679, TSBSymmetricCryptoMode.cmCTR);
                        break;
                    case 19:
                        crypto = factory.createInstance(28675, TSBSymmetricCryptoMode.cmCTR);
                        break;
                    case 20:
                        crypto = factory.createInstance(28688, TSBSymmetricCryptoMode.cmCTR);
                        break;
                    case 21: case 22: case 23:
                        crypto = factory.createInstance(28689, TSBSymmetricCryptoMode.cmCTR);
                        break;
                    case 24: case 25: case 26:
                        crypto = factory.createInstance(28693, TSBSymmetricCryptoMode.cmCTR);
                        break;
                    case 27:
                        crypto = factory.createInstance(28692, TSBSymmetricCryptoMode.cmCTR);
                        break;
                    case 28:
                        crypto = factory.createInstance(28691, TSBSymmetricCryptoMode.cmCTR);
                        break;
                    case 29: case 30:
                        // Indices 29 and 30 are built directly as an RC4 cipher rather than
                        // through the factory. The cipher is set to skip its first 1536 keystream
                        // bytes and is otherwise handled like the rest.
                        TElRC4SymmetricCrypto rc4 = new TElRC4SymmetricCrypto(28673, TSBSymmetricCryptoMode.cmDefault,
                                FCryptoProviderManager, null);
                        crypto = rc4;
                        rc4.setSkipKeystreamBytes(1536);
                        break;
                    case 31: case 33:
                        // GCM instances get a 16-byte tag.
                        crypto = factory.createInstance(28677, TSBSymmetricCryptoMode.cmGCM);
                        crypto.setTagSize(16);
                        break;
                    case 32: case 34:
                        crypto = factory.createInstance(28679, TSBSymmetricCryptoMode.cmGCM);
                        crypto.setTagSize(16);
                        break;
                    case 35: case 36:
                        // This factory overload takes an extra constant, 29462, the same value
                        // ssh2GetHMACAlgorithmConstant returns for MAC index 18.
                        crypto = factory.createInstance(28708, 29462, TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305);
                        crypto.setTagSize(16);
                        break;
                    default:
                        crypto = null;
                        break;
                }
                if (crypto != null)
                {
                    // Every cipher created here is set to no padding.
                    crypto.setPadding(TSBSymmetricCipherPadding.cpNone);
                }
            }
            finally
            {
                Object[] ref = {factory};
                SBUtils.freeAndNil(ref);
            }
            // Result is set only once creation succeeds. If the exception handler swallows an
            // error, the method returns null.
            result = crypto;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e))
            {
                throw e;
            }
        }
        return result;
    }

    public final void ssh2ResetPacketBatch()
    {
        // Drops any buffered bytes without sending them.
        FBatchOpInProgress = false;
        FBatchBufferLen = 0;
    }

    public final int sshCurveIDToAlgID(int CurveID)
    {
        // Maps curve IDs 0 to 12 onto indices 24 to 36; for example, curve 3 gives 27. Any other
        // ID throws.
        if (CurveID >= 0 && CurveID <= 12)
        {
            return CurveID + 24;
        }
        throw new EElSSHError("Unsupported ECDSA curve");
    }

    public final int translateDisconnectReasonCodeToErrorCode(int ReasonCode)
    {
        // Each listed reason code maps to 100 plus the code; for example, reason 7 gives 107.
        // Codes 4 and 10, and any unlisted code, give 110.
        switch (ReasonCode)
        {
            case 1:
                return 101;
            case 2:
                return 102;
            case 3:
                return 103;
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

    @Override
    public final void removeAuthHandler(TElSSHAuthHandler value)
    {
        // Removes the handler from the list without freeing it.
        this.FAuthHandlers.remove(value);
    }

    /**
     * Empty here; subclasses may override it.
     */
    public void renegotiateCiphers()
    {
    }

    /**
     * Builds a blob made of a 32-bit certificate count, each certificate written as an SSH string,
     * a 32-bit OCSP response count, and each response written as an SSH string.
     */
    public final byte[] saveCertsAndOCSPs(TElSSHKey Key)
    {
        byte[] Result;
        byte[] buf = new byte[0];
        byte[] stored;
        TSBInteger sz = new TSBInteger();
        // The count includes the key's own certificate. With no certificate storage it is 1; with
        // a storage of two certificates it is 3.
        Result = (getCertStorage() == null) ? SBUtils.getBytes32(1) : SBUtils.getBytes32(getCertStorage().getCount() + 1);
        // The key's certificate always comes first, so Key must carry a certificate.
        stored = SBSSHUtils.writeString(Key.getCertificate().getCertificateBinary(), false);
        Result = SBUtils.sbConcatArrays(Result, stored);
        byte[][] ref = {stored};
        SBUtils.releaseArray(ref);
        if (getCertStorage() != null)
        {
            for (int i = 0, _ref = getCertStorage().getCount() - 1; i <= _ref; i += 1)
            {
                stored = SBSSHUtils.writeString(getCertStorage().getCertificate(i).getCertificateBinary(), false);
                Result = SBUtils.sbConcatArrays(Result, stored);
                ref = new byte[][] {stored};
                SBUtils.releaseArray(ref);
            }
        }
        // Without an OCSP storage the count is 0 and no responses follow.
        byte[] count = (getOCSPStorage() == null) ? SBUtils.getBytes32(0) : SBUtils.getBytes32(getOCSPStorage().getCount());
        Result = SBUtils.sbConcatArrays(Result, count);
        ref = new byte[][] {count};
        SBUtils.releaseArray(ref);
        if (getOCSPStorage() != null)
        {
            for (int i = 0, _ref = getOCSPStorage().getCount() - 1; i <= _ref; i += 1)
            {
                // For each response, the first save runs with sz 0 and a zero-length buffer. The
                // buffer is then sized to whatever sz holds, save runs again, and the buffer is
                // trimmed to the final sz before it is written.
                TSBInteger.assign(0).fpcDeepCopy(sz);
                buf = (byte[]) ArrayHelper.setLength(buf, new byte[TSBInteger.assign(sz)], false, true);
                getOCSPStorage().getResponse(i).save(buf, 0, sz);
                buf = (byte[]) ArrayHelper.setLength(buf, new byte[TSBInteger.assign(sz)], false, true);
                getOCSPStorage().getResponse(i).save(buf, 0, sz);
                buf = (byte[]) ArrayHelper.setLength(buf, new byte[TSBInteger.assign(sz)], false, true);
                stored = SBSSHUtils.writeString(buf, false);
                Result = SBUtils.sbConcatArrays(Result, stored);
                byte[][] storedRef = {stored};
                byte[][] bufRef = {buf};
                // The written string and the response buffer are released on each pass, and buf is
                // taken back from its slot for the next pass.
                SBUtils.releaseArrays(storedRef, bufRef);
                buf = bufRef[0];
            }
        }
        return Result;
    }

    public final void savePeerCertificate(TElCustomCertStorage storage)
    {
        // Any earlier peer certificate is freed first, so an empty storage leaves FPeerCert null.
        if (this.FPeerCert != null)
        {
            Object[] ref = {this.FPeerCert};
            SBUtils.freeAndNil(ref);
            this.FPeerCert = (TElX509Certificate) ref[0];
        }
        if (storage.getCount() > 0)
        {
            // Keeps a clone of only the first certificate in the storage.
            this.FPeerCert = new TElX509Certificate(null);
            storage.getCertificate(0).clone(FPeerCert, true);
        }
    }

    /**
     * Empty here; subclasses may override it.
     */
    public void sendTerminalResize(int Width, int Height, int PixWidth, int PixHeight, int Channel)
    {
    }

    public abstract void sendTunnelData(int channel, byte[] buffer, int offset, int size);

    public abstract void sendTunnelEOF(int channel);

    public abstract void sendTunnelSignal(int channel, byte[] signal);

    public final TElCustomCertStorage getCertStorage()
    {
        return FCertStorage;
    }

    public final void setCertStorage(TElCustomCertStorage value)
    {
        this.FCertStorage = value;
    }

    public final void setCompressionAlgorithm(short a, boolean value)
    {
        // Each enable-flag setter writes the array entry directly, so an out-of-range index throws
        // ArrayIndexOutOfBoundsException. The change takes effect at the next
        // sortAlgorithmsByPriority.
        this.FCompressionAlgorithms[a] = value;
    }

    public final void setEncryptionAlgorithm(short a, boolean value)
    {
        this.FEncryptionAlgorithms[a] = value;
    }

    public final void setPublicKeyAlgorithm(short a, boolean value)
    {
        this.FPublicKeyAlgorithms[a] = value;
    }

    public final void setKexAlgorithm(short a, boolean value)
    {
        this.FKexAlgorithms[a] = value;
    }

    public final TElSSHCustomKeyStorage getKeyStorage()
    {
        return FKeyStorage;
    }

    public final void setKeyStorage(TElSSHCustomKeyStorage value)
    {
        this.FKeyStorage = value;
    }

    public final void setMACAlgorithm(short a, boolean value)
    {
        this.FMACAlgorithms[a] = value;
    }

    public final TElOCSPResponseStorage getOCSPStorage()
    {
        return FOCSPStorage;
    }

    public final void setOCSPStorage(TElOCSPResponseStorage value)
    {
        this.FOCSPStorage = value;
    }

    public TElSSHCustomKeyStorage getTrustedKeys()
    {
        return FTrustedKeys;
    }

    public void setTrustedKeys(TElSSHCustomKeyStorage value)
    {
        // doKeyValidate behaves differently for a null storage, where a missing handler throws,
        // and a non-null storage, where a key that is not found is rejected.
        if (this.FTrustedKeys != value)
        {
            this.FTrustedKeys = value;
        }
    }

    public TElCustomCryptoProviderManager getCryptoProviderManager()
    {
        return FCryptoProviderManager;
    }

    public final void setCryptoProviderManager(TElCustomCryptoProviderManager value)
    {
        // The manager is read when factories and hash objects are created, so it applies only to
        // objects created after this call and to the next sortAlgorithmsByPriority.
        this.FCryptoProviderManager = value;
    }

    public int getKexBits()
    {
        return FKexBits;
    }

    public boolean getUseArrayManager()
    {
        return FUseArrayManager;
    }

    public final void setUseArrayManager(boolean value)
    {
        // When the flag changes, each of the five manager buffers has its ownership moved first.
        // Only then is the flag stored, so Destroy later releases each buffer under the ownership
        // it actually has.
        if (FUseArrayManager != value)
        {
            TElByteArrayManager manager = SBSSHCommon.sshMemoryManager();
            byte[][] buffer = {FOutBuffer};
            manager.changeArrayOwnership(buffer, value);
            FOutBuffer = buffer[0];
            manager = SBSSHCommon.sshMemoryManager();
            buffer = new byte[][] {FInBuffer};
            manager.changeArrayOwnership(buffer, value);
            FInBuffer = buffer[0];
            manager = SBSSHCommon.sshMemoryManager();
            buffer = new byte[][] {FRecvBuffer};
            manager.changeArrayOwnership(buffer, value);
            FRecvBuffer = buffer[0];
            manager = SBSSHCommon.sshMemoryManager();
            buffer = new byte[][] {FTmpBuffer};
            manager.changeArrayOwnership(buffer, value);
            FTmpBuffer = buffer[0];
            manager = SBSSHCommon.sshMemoryManager();
            buffer = new byte[][] {FBatchBuffer};
            manager.changeArrayOwnership(buffer, value);
            FBatchBuffer = buffer[0];
            FUseArrayManager = value;
        }
    }

    public final short getPublicKeyAlgorithm()
    {
        return FPublicKeyAlgorithm;
    }

    public final short getKexAlgorithm()
    {
        return FKexAlgorithm;
    }

    public final boolean getEncryptionAlgorithm(short a)
    {
        // The index is used directly, so an index outside the array throws
        // ArrayIndexOutOfBoundsException.
        return FEncryptionAlgorithms[a];
    }

    public final boolean getCompressionAlgorithm(short a)
    {
        return FCompressionAlgorithms[a];
    }

    public final boolean getMACAlgorithm(short a)
    {
        return FMACAlgorithms[a];
    }

    public final boolean getKexAlgorithm(short a)
    {
        return FKexAlgorithms[a];
    }

    public final boolean getPublicKeyAlgorithm(short a)
    {
        return FPublicKeyAlgorithms[a];
    }

    public int getDebugLevel()
    {
        return FDebugLevel;
    }

    public void setDebugLevel(int value)
    {
        this.FDebugLevel = value;
    }

    public final int getEncryptionAlgorithmPriorities(short a)
    {
        // The plural-named priority accessors only delegate to the singular ones.
        return getEncryptionAlgorithmPriority(a);
    }

    public final int getCompressionAlgorithmPriorities(short a)
    {
        return getCompressionAlgorithmPriority(a);
    }

    public final int getMacAlgorithmPriorities(short a)
    {
        return getMACAlgorithmPriority(a);
    }

    public final int getKexAlgorithmPriorities(short a)
    {
        return getKexAlgorithmPriority(a);
    }

    public final int getPublicKeyAlgorithmPriorities(short a)
    {
        return getPublicKeyAlgorithmPriority(a);
    }

    public final int getEncryptionAlgorithmPriority(short a)
    {
        return FEncryptionAlgorithmPriorities[a];
    }

    public final int getCompressionAlgorithmPriority(short a)
    {
        return FCompressionAlgorithmPriorities[a];
    }

    public final int getMACAlgorithmPriority(short a)
    {
        return FMACAlgorithmPriorities[a];
    }

    public final int getKexAlgorithmPriority(short a)
    {
        return FKexAlgorithmPriorities[a];
    }

    public final int getPublicKeyAlgorithmPriority(short a)
    {
        return FPublicKeyAlgorithmPriorities[a];
    }

    public final void setEncryptionAlgorithmPriorities(short a, int p)
    {
        setEncryptionAlgorithmPriority(a, p);
    }

    public final void setCompressionAlgorithmPriorities(short a, int p)
    {
        setCompressionAlgorithmPriority(a, p);
    }

    public final void setMacAlgorithmPriorities(short a, int p)
    {
        setMACAlgorithmPriority(a, p);
    }

    public final void setKexAlgorithmPriorities(short a, int p)
    {
        setKexAlgorithmPriority(a, p);
    }

    public final void setPublicKeyAlgorithmPriorities(short a, int p)
    {
        setPublicKeyAlgorithmPriority(a, p);
    }

    public final void setEncryptionAlgorithmPriority(short a, int p)
    {
        // Stores the priority without a range check; the value is used at the next
        // sortAlgorithmsByPriority and is overwritten by adjustAlgorithmPriorities.
        this.FEncryptionAlgorithmPriorities[a] = p;
    }

    public final void setCompressionAlgorithmPriority(short a, int p)
    {
        this.FCompressionAlgorithmPriorities[a] = p;
    }

    public final void setMACAlgorithmPriority(short a, int p)
    {
        this.FMACAlgorithmPriorities[a] = p;
    }

    public final void setKexAlgorithmPriority(short a, int p)
    {
        this.FKexAlgorithmPriorities[a] = p;
    }

    public final void setPublicKeyAlgorithmPriority(short a, int p)
    {
        this.FPublicKeyAlgorithmPriorities[a] = p;
    }
}
