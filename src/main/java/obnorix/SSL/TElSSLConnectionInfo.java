/*
 * Holds the negotiated state of one SSL/TLS connection: version, cipher suite, algorithms, key
 * sizes, certificate chains, session ID and authentication flags. It also turns algorithm ordinals
 * and curve numbers into display names. The owner constructor creates the two chain storages and
 * then calls reset. assign, initialize and initializeNonSecure each call reset first, so any field
 * they do not set returns to its default. initialize marks the connection established and secure
 * and derives the signature algorithm and the authentication flags from the cipher suite and the
 * chains. Destroy frees both storages.
 */
package obnorix.SSL;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TSBBaseObject;

public class TElSSLConnectionInfo extends TSBBaseObject {

    protected short FVersion;
    protected TSBEncryptAlgorithm FEncryptionAlgorithm;
    protected TSBKeyExchangeAlgorithm FKeyExchangeAlgorithm;
    protected TSBSignatureAlgorithm FSignatureAlgorithm;
    protected TSBDigestAlgorithm FDigestAlgorithm;
    protected int FSymmetricKeyBits;
    protected int FPublicKeyBits;
    protected int FKeyExchangeKeyBits;
    protected int FSymmetricBlockSize;
    protected int FCiphersuite;
    protected TElSSLClass FOwner;
    protected boolean FExportable;
    /**
     * This flag is only copied by assign and cleared by reset here; isAEADCipher works from an
     * algorithm argument instead of reading it.
     */
    protected boolean FAEADCipher;
    protected boolean FResumedSession;
    protected byte[] FSessionID;
    /**
     * The chain storages belong to this object: they are created in the owner constructor, cleared
     * by reset, filled through exportTo and freed in Destroy.
     */
    protected TElCustomCertStorage FClientChain;
    protected TElCustomCertStorage FServerChain;
    protected String FValidationLog;
    protected boolean FPFSCipher;
    protected boolean FSecureConnection;
    protected boolean FConnectionEstablished;
    /**
     * Holds a raw group number rather than an enum: 1–30 and 256–260 have names in
     * getNamedECCurveName, and 0 is the reset value.
     */
    protected int FNamedECCurve;
    protected boolean FClientAuthenticated;
    protected boolean FServerAuthenticated;
    protected boolean FClientAuthRequested;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Unlike the owner constructor, this one neither creates the chain storages nor calls reset.
     */
    public TElSSLConnectionInfo() {
        super();
    }

    public TElSSLConnectionInfo(TElSSLClass owner) {
        this();
        FOwner = owner;
        // The storages must exist before reset runs, because reset clears them.
        FClientChain = new TElMemoryCertStorage(null);
        FServerChain = new TElMemoryCertStorage(null);
        reset();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // freeAndNil receives a one-element array so it can change the slot, and reading the slot
        // back stores whatever it left there into the field.
        Object[] clientChainRef = {FClientChain};
        SBUtils.freeAndNil(clientChainRef);
        FClientChain = (TElCustomCertStorage) clientChainRef[0];
        Object[] serverChainRef = {FServerChain};
        SBUtils.freeAndNil(serverChainRef);
        FServerChain = (TElCustomCertStorage) serverChainRef[0];
        super.Destroy();
    }

    public void assign(TElSSLConnectionInfo source) {
        // reset runs first, so a null source leaves this object in its default state. Otherwise
        // the chains are cleared and then receive the source's certificates, and all other fields
        // are overwritten, including FValidationLog.
        reset();

        if (source != null) {
            FCiphersuite = source.FCiphersuite;
            FEncryptionAlgorithm = source.FEncryptionAlgorithm;
            FKeyExchangeAlgorithm = source.FKeyExchangeAlgorithm;
            FSignatureAlgorithm = source.FSignatureAlgorithm;
            FDigestAlgorithm = source.FDigestAlgorithm;
            FVersion = source.FVersion;
            FExportable = source.FExportable;
            FSymmetricKeyBits = source.FSymmetricKeyBits;
            FPublicKeyBits = source.FPublicKeyBits;
            FKeyExchangeKeyBits = source.FKeyExchangeKeyBits;
            FSymmetricBlockSize = source.FSymmetricBlockSize;
            FAEADCipher = source.FAEADCipher;
            source.FClientChain.exportTo(FClientChain);
            source.FServerChain.exportTo(FServerChain);
            // The session ID array is shared by reference here, whereas initialize clones it.
            FSessionID = source.FSessionID;
            FResumedSession = source.FResumedSession;
            FConnectionEstablished = source.FConnectionEstablished;
            FPFSCipher = source.FPFSCipher;
            FClientAuthenticated = source.FClientAuthenticated;
            FServerAuthenticated = source.FServerAuthenticated;
            FSecureConnection = source.FSecureConnection;
            FNamedECCurve = source.FNamedECCurve;
            FValidationLog = source.FValidationLog;
            FClientAuthRequested = source.FClientAuthRequested;
        }
    }

    // Cases are the ordinals of TSBEncryptAlgorithm, named as in getEncryptionAlgorithmName
    public final int getSymKeyBitsByAlg(TSBEncryptAlgorithm enc, boolean isExp) {
        // For RC4, RC2 and DES, the export flag picks 40 bits; every other algorithm ignores
        // isExp. For example, DES gives 40 when isExp is true and 64 when it is false. Ordinal 0
        // (NULL) and any unlisted ordinal give 0.
        switch (enc.fpcOrdinal()) {
            case 1: // RC4
                if (isExp)
                    return 40;
                else
                    return 128;
            case 2: // RC2
                if (isExp)
                    return 40;
                else
                    return 128;
            case 3: // DES
                if (isExp)
                    return 40;
                else
                    return 64;
            case 4: // 3DES
                return 192;
            case 5: // IDEA
                return 128;
            case 6: // AES128
                return 128;
            case 7: // AES256
                return 256;
            case 8: // Camellia128
            case 10: // Seed
                return 128;
            case 9: // Camellia256
                return 256;
            case 11: // AES128GCM
                return 128;
            case 12: // AES256GCM
                return 256;
            case 13: // Camellia128GCM
                return 128;
            case 14: // Camellia256GCM
            case 15: // ChaCha20Poly1305
                return 256;
            case 16: // AES128CCM
            case 17: // AES128CCM8
                return 128;
            default:
                break;
        }
        return 0;
    }

    public final int getSymKeyBlockSizeByAlg(TSBEncryptAlgorithm enc) {
        // The result is in bytes: 8 for the RC2, DES, 3DES and IDEA ordinals and 16 for all the
        // AES, Camellia, Seed, GCM, CCM and ChaCha20Poly1305 ordinals. RC4 (ordinal 1), NULL and
        // unknown ordinals give 0.
        switch (enc.fpcOrdinal()) {
            case 2: // RC2
            case 3: // DES
            case 4: // 3DES
            case 5: // IDEA
                return 8;
            case 6: // AES128
            case 7: // AES256
            case 8: // Camellia128
            case 9: // Camellia256
            case 10: // Seed
            case 11: // AES128GCM
            case 12: // AES256GCM
            case 13: // Camellia128GCM
            case 14: // Camellia256GCM
            case 15: // ChaCha20Poly1305
            case 16: // AES128CCM
            case 17: // AES128CCM8
                return 16;
            default:
                break;
        }
        return 0;
    }

    // AES128GCM through AES128CCM8
    public final boolean isAEADCipher(TSBEncryptAlgorithm enc) {
        // This test relies on the AEAD ordinals being contiguous: the range 11..17 covers the GCM,
        // ChaCha20Poly1305 and CCM entries, so any enum value placed inside that range would also
        // count as AEAD.
        int ordinal = enc.fpcOrdinal();
        return ordinal >= 11 && ordinal <= 17;
    }

    public boolean getAEADCipher() {
        return FAEADCipher;
    }

    public final String getCipherSuiteName() {
        // The suite is used as an index only inside 0..0x00f1. The -1 set by reset, or any larger
        // value, gives "Unknown".
        if ((FCiphersuite >= 0) && (FCiphersuite <= 0x00f1)) {
            return SBSSLConstants.SSLCipherSuiteNames[FCiphersuite];
        } else {
            return "Unknown";
        }
    }

    public int getCiphersuite() {
        return FCiphersuite;
    }

    public boolean getClientAuthRequested() {
        return FClientAuthRequested;
    }

    public boolean getClientAuthenticated() {
        return FClientAuthenticated;
    }

    public TElCustomCertStorage getClientChain() {
        return FClientChain;
    }

    public boolean getConnectionEstablished() {
        return FConnectionEstablished;
    }

    public TSBDigestAlgorithm getDigestAlgorithm() {
        return FDigestAlgorithm;
    }

    public final String getDigestAlgorithmName() {
        // Ordinal 0 is NULL, and any ordinal above 5 maps to UNKNOWN.
        switch (FDigestAlgorithm.fpcOrdinal()) {
            case 1:
                return "MD5";
            case 2:
                return "SHA1";
            case 3:
                return "SHA256";
            case 4:
                return "SHA384";
            case 5:
                return "SHA512";
            case 0:
                return "NULL";
            default:
                return "UNKNOWN";
        }
    }

    public TSBEncryptAlgorithm getEncryptionAlgorithm() {
        return FEncryptionAlgorithm;
    }

    public final String getEncryptionAlgorithmName() {
        // Cases follow the same ordinals that getSymKeyBitsByAlg uses; they are not listed in
        // numeric order.
        switch (FEncryptionAlgorithm.fpcOrdinal()) {
            case 1:
                return "RC4";
            case 2:
                return "RC2";
            case 3:
                return "DES";
            case 4:
                return "3DES";
            case 5:
                return "IDEA";
            case 6:
                return "AES128";
            case 7:
                return "AES256";
            case 11:
                return "AES128GCM";
            case 12:
                return "AES256GCM";
            case 16:
                return "AES128CCM";
            case 17:
                return "AES128CCM8";
            case 15:
                return "ChaCha20Poly1305";
            case 8:
                return "Camellia128";
            case 9:
                return "Camellia256";
            case 13:
                return "Camellia128GCM";
            case 14:
                return "Camellia256GCM";
            case 10:
                return "Seed";
            case 0:
                return "NULL";
            default:
                return "UNKNOWN";
        }
    }

    public boolean getExportable() {
        return FExportable;
    }

    public TSBKeyExchangeAlgorithm getKeyExchangeAlgorithm() {
        return FKeyExchangeAlgorithm;
    }

    public final String getKeyExchangeAlgorithmName() {
        // Ordinal 0 is NULL, and ordinals above 14 map to UNKNOWN.
        switch (FKeyExchangeAlgorithm.fpcOrdinal()) {
            case 1:
                return "RSA";
            case 2:
                return "DH";
            case 3:
                return "DHE";
            case 4:
                return "DH-ANON";
            case 5:
                return "PSK";
            case 6:
                return "DHE-PSK";
            case 7:
                return "RSA-PSK";
            case 8:
                return "SRP";
            case 9:
                return "ECDH-ECDSA";
            case 10:
                return "ECDHE-ECDSA";
            case 11:
                return "ECDH-RSA";
            case 12:
                return "ECDHE-RSA";
            case 13:
                return "ECDH-ANON";
            case 14:
                return "ECDHE-PSK";
            case 0:
                return "NULL";
            default:
                return "UNKNOWN";
        }
    }

    public int getKeyExchangeKeyBits() {
        return FKeyExchangeKeyBits;
    }

    public int getNamedECCurve() {
        return FNamedECCurve;
    }

    public final String getNamedECCurveName() {
        // 1–30 are named elliptic curves and 256–260 are finite-field groups. The reset value 0
        // and the gap from 31 to 255 give UNKNOWN.
        switch (FNamedECCurve) {
            case 1:
                return "SECT163K1";
            case 2:
                return "SECT163R1";
            case 3:
                return "SECT163R2";
            case 4:
                return "SECT193R1";
            case 5:
                return "SECT193R2";
            case 6:
                return "SECT233K1";
            case 7:
                return "SECT233R1";
            case 8:
                return "SECT239K1";
            case 9:
                return "SECT283K1";
            case 10:
                return "SECT283R1";
            case 11:
                return "SECT409K1";
            case 12:
                return "SECT409R1";
            case 13:
                return "SECT571K1";
            case 14:
                return "SECT571R1";
            case 15:
                return "SECP160K1";
            case 16:
                return "SECP160R1";
            case 17:
                return "SECP160R2";
            case 18:
                return "SECP192K1";
            case 19:
                return "SECP192R1";
            case 20:
                return "SECP224K1";
            case 21:
                return "SECP224R1";
            case 22:
                return "SECP256K1";
            case 23:
                return "SECP256R1";
            case 24:
                return "SECP384R1";
            case 25:
                return "SECP521R1";
            case 26:
                return "BRAINPOOLP256R1";
            case 27:
                return "BRAINPOOLP384R1";
            case 28:
                return "BRAINPOOLP512R1";
            case 29:
                return "X25519";
            case 30:
                return "X448";
            case 256:
                return "FFDHE2048";
            case 257:
                return "FFDHE3072";
            case 258:
                return "FFDHE4096";
            case 259:
                return "FFDHE6144";
            case 260:
                return "FFDHE8192";
            default:
                return "UNKNOWN";
        }
    }

    public boolean getPFSCipher() {
        return FPFSCipher;
    }

    public final int getPubKeyBits() {
        // The value is computed from the first server certificate instead of read from
        // FPublicKeyBits, which in this class only reset and assign set. An empty chain gives 0.
        if (FServerChain.getCount() > 0)
            return FServerChain.getCertificate(0).getPublicKeySize();
        else
            return 0;
    }

    public int getPublicKeyBits() {
        return FPublicKeyBits;
    }

    public boolean getResumedSession() {
        return FResumedSession;
    }

    public boolean getSecureConnection() {
        return FSecureConnection;
    }

    public boolean getServerAuthenticated() {
        return FServerAuthenticated;
    }

    public TElCustomCertStorage getServerChain() {
        return FServerChain;
    }

    public byte[] getSessionID() {
        return FSessionID;
    }

    public TSBSignatureAlgorithm getSignatureAlgorithm() {
        return FSignatureAlgorithm;
    }

    public final String getSignatureAlgorithmName() {
        // Here ordinal 0 is Anonymous and 4 is NULL, unlike the other name methods, where 0 is
        // NULL.
        switch (FSignatureAlgorithm.fpcOrdinal()) {
            case 0:
                return "Anonymous";
            case 1:
                return "RSA";
            case 2:
                return "DSA";
            case 3:
                return "ECDSA";
            case 4:
                return "NULL";
            default:
                return "UNKNOWN";
        }
    }

    public int getSymmetricBlockSize() {
        return FSymmetricBlockSize;
    }

    public int getSymmetricKeyBits() {
        return FSymmetricKeyBits;
    }

    public String getValidationLog() {
        return FValidationLog;
    }

    public short getVersion() {
        return FVersion;
    }

    public void initialize(short ver, short cipher, TElCustomCertStorage serverChain, TElCustomCertStorage clientChain,
        byte[] sessionID, boolean isResumed) {
        // reset comes first, so every field not set below returns to its default: the other
        // algorithms, key sizes, curve and the client-auth-request flag.
        reset();
        FCiphersuite = cipher;
        FVersion = ver;
        // A null chain argument is skipped, so that storage stays empty after reset.
        if (clientChain != null)
            clientChain.exportTo(FClientChain);
        if (serverChain != null)
            serverChain.exportTo(FServerChain);
        // The clone keeps later changes to the caller's array from showing up here.
        FSessionID = SBBufferUtils.cloneArray(sessionID);
        FResumedSession = isResumed;

        // Client authentication is inferred only from the client chain holding at least one
        // certificate.
        if (FClientChain.getCount() <= 0)
            FClientAuthenticated = false;
        else
            FClientAuthenticated = true;

        // Only an in-range suite looks up its signature algorithm. Otherwise saNull from reset
        // stays, and below it makes the server unauthenticated unless the version is 32.
        if ((FCiphersuite >= 0) && (FCiphersuite <= 0x00f1))
            FSignatureAlgorithm = SBSSLCommon.SSLCipherSuiteSignatureAlgorithms[FCiphersuite];
        if (FServerChain.getCount() > 0) {
            // With version 32, a non-empty server chain alone marks the server as authenticated.
            // With any other version, a suite whose table entry is saAnonymous or saNull leaves
            // the server unauthenticated even when certificates are present.
            if (FVersion != 32) {
                switch (FSignatureAlgorithm) {
                    case saNull:
                    case saAnonymous:
                        FServerAuthenticated = false;
                        break;
                    default:
                        FServerAuthenticated = true;
                        break;
                }
            } else {
                FServerAuthenticated = true;
            }
        } else {
            FServerAuthenticated = false;
        }

        // These two flags are set in every case, whatever the chains or the suite.
        FConnectionEstablished = true;
        FSecureConnection = true;
    }

    public final void initializeNonSecure() {
        // FConnectionEstablished also stays false from reset, so this state differs from a reset
        // one only in that it is meant as a plaintext connection.
        reset();
        FSecureConnection = false;
    }

    /**
     * FValidationLog is left untouched here.
     */
    public void reset() {
        // -1 lies outside the 0..0x00f1 range, so getCipherSuiteName reports "Unknown" after a
        // reset.
        FCiphersuite = -1;
        FEncryptionAlgorithm = TSBEncryptAlgorithm.eaNULL;
        FKeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaNULL;
        FSignatureAlgorithm = TSBSignatureAlgorithm.saNull;
        FDigestAlgorithm = TSBDigestAlgorithm.daNULL;
        FVersion = 1;
        FExportable = false;
        FSymmetricKeyBits = 0;
        FPublicKeyBits = 0;
        FKeyExchangeKeyBits = 0;
        FSymmetricBlockSize = 0;
        FAEADCipher = false;
        // The chains are cleared, not replaced, so storage references already returned by
        // getClientChain or getServerChain stay valid.
        FClientChain.clear();
        FServerChain.clear();
        FSessionID = SBUtils.emptyArray();
        FResumedSession = false;
        FPFSCipher = false;
        FConnectionEstablished = false;
        FSecureConnection = false;
        FNamedECCurve = 0;
        FClientAuthRequested = false;
        FClientAuthenticated = false;
        FServerAuthenticated = false;
    }

    public void setClientAuthRequested(boolean value) {
        // reset, and so initialize and initializeNonSecure, clear this flag, so it has to be set
        // after initialize to survive.
        FClientAuthRequested = value;
    }

    public void setValidationLog(String value) {
        // No method in this class except assign and this setter changes the log, so it carries
        // over across reset and initialize until it is set again.
        FValidationLog = value;
    }
}
