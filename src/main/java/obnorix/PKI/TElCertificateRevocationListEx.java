/*
 * Adds signing and saving to the revocation-list class. It picks a signature algorithm from the
 * signer's key type and a preferred hash, copies the signer's subject into the issuer name,
 * encodes the to-be-signed part, signs it and writes the complete structure. The sized
 * saveToBuffer does this work, and every other save method reaches it, either directly or through
 * saveToBufferPEM. Most callers use two calls: the first learns the needed size through DataSize,
 * and the second fills a buffer of that size. signCertList caches the last real TBS and signature
 * in FTBS and FSignature, and saveToBuffer keeps the final encoding in FCRLBinary; callers treat a
 * result of 0 as success.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import java.io.IOException;
import java.io.OutputStream;

import obnorix.Base.EElCRLError;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBPEM;
import obnorix.Base.SBUtils;
import obnorix.Base.SBX509;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TElCertificateRevocationList;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyCryptoFactory;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAPSSAlgorithmIdentifier;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBInteger;

public class TElCertificateRevocationListEx extends TElCertificateRevocationList {
 /**
  * Holds a copy of the last TBS that was actually signed; getTBS prefers it over the superclass
  * value once it is non-empty.
  */
 byte[] FTBS;
 /**
  * Hash selector read by the algorithm switch in saveToBuffer; any value that matches no case
  * there gives the key type's default algorithm.
  */
 int FPreferredHashAlg;

    public TElCertificateRevocationListEx() {
        super();
        // 32767 matches no case in any of the hash switches, so a fresh instance signs with the
        // default algorithm for each key type.
        FPreferredHashAlg = 32767;
    }

    public TElCertificateRevocationListEx(TSBBaseObject owner) {
        super();
        // Same default as the no-argument constructor; the owner argument is not passed to super.
        FPreferredHashAlg = 32767;
    }

    public int getPreferredHashAlgorithm() {
        int Result;
        Result = FPreferredHashAlg;
        return Result;
    }

    @Override
    public byte[] getTBS() {
        byte[] Result;

        // A null or empty cache means no real signing has happened yet, so the superclass value is
        // used instead.
        if ((FTBS != null) && (FTBS.length > 0)) {
            // Returns a clone, so callers cannot change the cached bytes.
            Result = SBBufferUtils.cloneArray(FTBS);
        } else {
            Result = super.getTBS();
        }

        return Result;
    }

    public void setPreferredHashAlgorithm(int value) {
        FPreferredHashAlg = value;
    }

    /**
     * Signs TBS with the signer's key under FSignatureAlgorithm. With Dummy set it returns a
     * zero-filled array of the reported signature size, which saveToBuffer uses for size queries,
     * and caches nothing. Otherwise it returns the real signature trimmed to its actual length and
     * caches both TBS and signature.
     */
    public final byte[] signCertList(byte[] TBS, TElX509Certificate Signer, boolean Dummy) {
 byte[] Result = new byte[0];
 TElPublicKeyCryptoFactory Factory;
 TElPublicKeyCrypto Crypto;
 TElPublicKeyMaterial SignatureKey;
        int Sz;
        int AuxSize;
        // The factory is needed only to create the engine, so it is freed at once in the finally
        // block, before the null checks below.
        Factory = new TElPublicKeyCryptoFactory(null);
    try {
        Crypto = Factory.createInstance(FSignatureAlgorithm.getAlgorithm());
        SignatureKey = Signer.getKeyMaterial();
    } finally {
        Object[] tempVar = { Factory };
        SBUtils.freeAndNil(tempVar);
    }
        // Throws instead of returning a code; saveToBuffer catches this and maps it to an error
        // result.
        if ((Crypto == null) || (SignatureKey == null)) {
            throw new EElCRLError("Cryptographic engine or Key Material are empty");
        }
    try {
        // Both the key material and the engine take the algorithm parameters; for an RSA engine
        // the algorithm prefix is also switched on before signing.
        SignatureKey.loadParameters(FSignatureAlgorithm);
        Crypto.setKeyMaterial(SignatureKey);
        if (Crypto instanceof TElRSAPublicKeyCrypto) {
            ((TElRSAPublicKeyCrypto) Crypto).setUseAlgorithmPrefix(true);
        }

        Crypto.loadParameters(FSignatureAlgorithm);
        // first call only reports the signature size
        Sz = Crypto.signDetached(TBS, 0, TBS != null ? TBS.length : 0, Result, 0, 0);
        // Keeps the reported size, because the second signDetached call overwrites Sz with the
        // actual signature length.
        AuxSize = Sz;
        Result = (byte[]) ArrayHelper.copyArray(Result, new byte[AuxSize], false, true);
        if (!Dummy) {
        // The real signature is written into a buffer of the reported size, then trimmed to the Sz
        // bytes produced.
        Sz = Crypto.signDetached(TBS, 0, TBS != null ? TBS.length : 0, Result, 0, AuxSize);
        Result = (byte[]) ArrayHelper.copyArray(Result, new byte[Sz], false, true);
        
        // FTBS and FSignature are resized to exact lengths before the copies, so getTBS and the
        // signature field match what was signed.
        FTBS = (byte[]) ArrayHelper.copyArray(FTBS, new byte[TBS != null ? TBS.length : 0], false, true);
        FSignature = (byte[]) ArrayHelper.copyArray(FSignature, new byte[Sz], false, true);
        
    
        SBBufferUtils.sbMove(TBS, 0, FTBS, 0, FTBS != null ? FTBS.length : 0);
        SBBufferUtils.sbMove(Result, 0, FSignature, 0, FSignature != null ? FSignature.length : 0);
        } else {
        // a dummy run only needs a zero-filled placeholder of the right size
        ArrayHelper.fillArray(Result, AuxSize, (byte) 0);
            }

    } finally {
        // The engine is freed on both the success and the exception path; the key material is not
        // freed here.
        Object[] tempVar2 = { Crypto };
        SBUtils.freeAndNil(tempVar2);
    }
        return Result;
    }

    /**
     * Core save. DataSize is both input and output: 0 asks for the size using a dummy signature,
     * -1 skips the capacity check, and any other value is the caller's capacity. On a too-small
     * capacity it stores the needed size plus 32 and returns 8717; on success it stores the bytes
     * written and copies them into FCRLBinary.
     */
    public final int saveToBuffer(byte[] Buffer, TSBInteger DataSize, TElX509Certificate Signer) {
        int Result;
 byte[] TBS = new byte[0];
 byte[] Sig;
 int SigAlg;
 int AuxSize;
 TElASN1ConstrainedTag TopTag;
 TElASN1ConstrainedTag TmpTag;
 TElASN1ConstrainedTag AlgTag;
 TElASN1SimpleTag TmpTag2;

        // The license check runs before any work and can throw, so no state changes when the
        // license check fails.
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1)) {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }

    try {
        // Without a private key nothing is changed and the code is returned at once.
        if (!Signer.getPrivateKeyExists()) {
            Result = 8714;
            return Result;
        } else {
            // pick the signature algorithm from the key algorithm and the preferred hash
            switch (Signer.getPublicKeyAlgorithm()) {
                case 0:
                    switch (FPreferredHashAlg) {
                        case 28929:
                            SigAlg = 3;
                            break;
                        case 28930:
                            SigAlg = 2;
                            break;
                        case 28931:
                            SigAlg = 1;
                            break;
                        case 28933:
                            SigAlg = 9;
                            break;
                        case 28934:
                            SigAlg = 10;
                            break;
                        case 28935:
                            SigAlg = 7;
                            break;
                        case 28937:
                            SigAlg = 13;
                            break;
                        case 28943:
                            SigAlg = 48;
                            break;
                        case 28944:
                            SigAlg = 50;
                            break;
                        case 28945:
                            SigAlg = 51;
                            break;
                        case 28946:
                            SigAlg = 49;
                            break;
                        case 28947:
                            SigAlg = 62;
                            break;
                        case 28948:
                            SigAlg = 63;
                            break;
                        case 28949:
                            SigAlg = 64;
                            break;
                        case 28950:
                            SigAlg = 65;
                            break;
                        case 28951:
                            SigAlg = 66;
                            break;
                        case 28952:
                            SigAlg = 67;
                            break;
                        case 28953:
                            SigAlg = 68;
                            break;
                        case 28954:
                            SigAlg = 69;
                            break;
                        default:
                            SigAlg = 8;
                            break;
                    }

                    break;
                case 4:
                    switch (FPreferredHashAlg) {
                        case 28932:
                            SigAlg = 35;
                            break;
                        case 28935:
                            SigAlg = 34;
                            break;
                        case 28943:
                            SigAlg = 60;
                            break;
                        case 28946:
                            SigAlg = 61;
                            break;
                        case 28949:
                            SigAlg = 86;
                            break;
                        case 28950:
                            SigAlg = 87;
                            break;
                        default:
                            SigAlg = 5;
                            break;
                    }

                    break;
                case 21:
                    switch (FPreferredHashAlg) {
                        case 28929:
                            SigAlg = 15;
                            break;
                        case 28933:
                            SigAlg = 19;
                            break;
                        case 28934:
                            SigAlg = 20;
                            break;
                        case 28935:
                            SigAlg = 17;
                            break;
                        case 28937:
                            SigAlg = 32;
                            break;
                        case 28943:
                            SigAlg = 56;
                            break;
                        case 28944:
                            SigAlg = 58;
                            break;
                        case 28945:
                            SigAlg = 59;
                            break;
                        case 28946:
                            SigAlg = 57;
                            break;
                        case 28947:
                            SigAlg = 78;
                            break;
                        case 28948:
                            SigAlg = 79;
                            break;
                        case 28949:
                            SigAlg = 80;
                            break;
                        case 28950:
                            SigAlg = 81;
                            break;
                        case 28951:
                            SigAlg = 82;
                            break;
                        case 28952:
                            SigAlg = 83;
                            break;
                        case 28953:
                            SigAlg = 84;
                            break;
                        case 28954:
                            SigAlg = 85;
                            break;
                        default:
                            SigAlg = 18;
                            break;
                    }

                    break;
                case 11:
                    SigAlg = 11;
                    break;
                default:
                    if (SBX509.isEDDSAPublicKeyAlgorithm(Signer.getPublicKeyAlgorithm())) {
                        SigAlg = 93;
                    } else if (Signer.getPublicKeyAlgorithm() == 23) {
                        SigAlg = 25;
                    } else if (Signer.getPublicKeyAlgorithm() == 24) {
                        SigAlg = 26;
                    } else {
                        Result = 8715;
                        return Result;
                    }
                    break;
            }
        }

        // Any previous identifier is freed before a new one is created; the slot is read back so
        // the field holds what freeAndNil left there.
        if (FSignatureAlgorithm != null) {
            Object[] tempVar = { FSignatureAlgorithm };
            SBUtils.freeAndNil(tempVar);
            FSignatureAlgorithm = (TElAlgorithmIdentifier) tempVar[0];
        }
        try {
            FSignatureAlgorithm = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, SigAlg);
        } catch (Exception E) {
            // When the default handler declines the exception, the failure becomes code 8706;
            // otherwise the exception is rethrown.
            if (!SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) {
                Result = 8706;
                return Result;
            }
            throw E;
        }
        // For RSA-PSS on both sides, the signer's own PSS identifier replaces the default
        // parameters from createByAlgorithm.
        if ((FSignatureAlgorithm instanceof TElRSAPSSAlgorithmIdentifier) && (Signer.getPublicKeyAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier)) {
            FSignatureAlgorithm.assign(Signer.getPublicKeyAlgorithmIdentifier());
        }

        // The issuer name is rebuilt entry by entry from the signer's subject, with cloned OIDs
        // and values, so it matches the signing certificate.
        FIssuer.setCount(Signer.getSubjectRDN().getCount());
        for (int i = 0, stop = Signer.getSubjectRDN().getCount() -  1; i <= stop; i++) {
            FIssuer.setOID(i, SBBufferUtils.cloneArray(Signer.getSubjectRDN().getOID(i)));
            FIssuer.setValue(i, SBBufferUtils.cloneArray(Signer.getSubjectRDN().getValue(i)));
            FIssuer.setTag(i, Signer.getSubjectRDN().getTag(i));
            FIssuer.setGroup(i, Signer.getSubjectRDN().getGroup(i));
        }

        // Builds the standard three-part list: a SEQUENCE holding the TBS part, the signature
        // algorithm and a BIT STRING for the signature.
        TopTag = TElASN1ConstrainedTag.createInstance();
        TopTag.setTagId((byte) 48);
        TmpTag = (TElASN1ConstrainedTag) TopTag.getField(TopTag.addField(true));
        // saveCertList writes the TBS fields, including the issuer and algorithm set just above,
        // so those steps must come first.
        saveCertList(TmpTag, Signer);
        AlgTag = (TElASN1ConstrainedTag) TopTag.getField(TopTag.addField(true));
        FSignatureAlgorithm.saveToTag(AlgTag);
        TmpTag2 = (TElASN1SimpleTag) TopTag.getField(TopTag.addField(false));
        TmpTag2.setTagId((byte) 3);
        TBS = new byte[0];
        byte[][] TBSRef = new byte[][]{ TBS };
        int[] SizeRef = new int[]{ 0 };
        // The first call, with size 0, only measures the encoding; the buffer is sized from it and
        // the second call fills it.
        TmpTag.saveToBuffer(TBSRef, SizeRef);
        TBS = TBSRef[0];
        AuxSize = SizeRef[0];
        
        TBS = (byte[]) ArrayHelper.copyArray(TBS, new byte[AuxSize], false, true);
        
        TBSRef = new byte[][]{ TBS };
        SizeRef = new int[]{ AuxSize };
        TmpTag.saveToBuffer(TBSRef, SizeRef);
        TBS = TBSRef[0];
        
        // Trims TBS to the length the second call reported, so only the encoded bytes are signed.
        TBS = (byte[]) ArrayHelper.copyArray(TBS, new byte[SizeRef[0]], false, true);
        try {
            // The leading zero is the BIT STRING unused-bits byte. When DataSize is 0,
            // signCertList runs in dummy mode, so a size query never performs a real signature.
            TmpTag2.setContent(SBBufferUtils.sbConcatArrays((byte) 0, signCertList(TBS, Signer, TSBInteger.equal(DataSize, 0))));
        }
    
        catch (Exception E)
        {
            if (!SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) {
                Result = 8715;
                return Result;
            }
            throw E;
        }
        // An empty signature content means signing produced nothing, reported as 8716.
        Sig = TmpTag2.getContent();
        if ((Sig == null) || (Sig.length == 0)) {
            Result = 8716;
        } else {
            byte[][] BufferRef = new byte[][]{ Buffer };
            int[] OutSizeRef = new int[]{ 0 };
            TopTag.saveToBuffer(BufferRef, OutSizeRef);
            AuxSize = OutSizeRef[0];
            // Example: an encoding of 1000 bytes with a capacity of 500 stores 1032 in DataSize
            // and returns 8717. The same happens for a size query with 0, which then leads the
            // caller to sign for real in its second call.
            if (TSBInteger.greater(TSBInteger.assign(AuxSize), DataSize) && (TSBInteger.not_equal(DataSize, -1))) {
                TSBInteger.assign(AuxSize + 32).fpcDeepCopy(DataSize);
                Result = 8717;
            } else {
                if (TSBInteger.equal(DataSize, -1)) {
                    TSBInteger.assign(AuxSize).fpcDeepCopy(DataSize);
                }

                // The capacity check has passed here, so the real write happens and DataSize
                // receives the exact byte count.
                TopTag.saveToBuffer(BufferRef, OutSizeRef);
                TSBInteger.assign(OutSizeRef[0]).fpcDeepCopy(DataSize);
                FCRLBinary = (byte[]) ArrayHelper.copyArray(FCRLBinary, new byte[TSBInteger.assign(DataSize)], false, true);
                
        
    
                // FCRLBinary receives exactly DataSize bytes, which is what the array saveToBuffer
                // overload later clones.
                SBBufferUtils.sbMove(BufferRef[0], 0, FCRLBinary, 0, FCRLBinary != null ? FCRLBinary.length : 0);
                Result = 0;
            }

        }

        // TopTag is freed only on this normal path; the finally block releases just the TBS
        // buffer.
        Object[] tempVar = { TopTag };
        SBUtils.freeAndNil(tempVar);
        } finally {
             byte[]o [] = {TBS};
             SBUtils.releaseArray(o);
    }
        return Result;
    }

    /**
     * Gets the DER encoding through the array overload, which performs the signing, then
     * PEM-encodes it with the "X509 CRL" label and the given password. Each call signs afresh.
     */
    public final int saveToBufferPEM(byte[] Buffer, TSBInteger DataSize, TElX509Certificate Signer, String Password) {
        int Result;
        TSBInteger NeededSize = new TSBInteger();
    
        
        
 byte[] TmpBuf = new byte[0];
 

        // The NeededSize local is set but is not read in this method.
        TSBInteger.assign(0).fpcDeepCopy(NeededSize);
    try {
        byte[][] TmpBufRef = new byte[1][];
        // The array overload passes -1, so there is no size query or capacity failure here; the
        // result holds the exact DER bytes.
        Result = saveToBuffer(TmpBufRef, Signer);
        TmpBuf = TmpBufRef[0];
        if (Result == 0) {
            byte[][] BufferRef = new byte[][]{ Buffer };
            int[] SizeRef = new int[]{ DataSize.value };
            boolean Encoded = SBPEM.encode(TmpBuf, BufferRef, SizeRef, "X509 CRL", false, Password);
            // DataSize is copied back from the encoder even when encoding fails, so callers can
            // read the size it reports.
            DataSize.value = SizeRef[0];
            if (!Encoded) {
                Result = 8716;
            }
        }

    } finally {
        
        
        
   
            byte[]o [] = {TmpBuf};
             SBUtils.releaseArray(o);
    }
        return Result;
    }

    /**
     * Two-call pattern: the first saveToBuffer call, with size 0, only fills NeededSize, and its
     * result code is ignored. The second call signs into a buffer of that size and writes the
     * bytes to the stream.
     */
    public final int saveToStream(OutputStream Buffer, TElX509Certificate Signer) throws IOException {
        int Result;
        TSBInteger NeededSize = new TSBInteger();
    
 byte[] TmpBuf = new byte[0];
 

    try {
        TSBInteger.assign(0).fpcDeepCopy(NeededSize);
        TmpBuf = new byte[0];
        saveToBuffer(TmpBuf, NeededSize, Signer);
        
    
        // Sizes the buffer to the reported need, which can include the 32-byte surplus; only the
        // NeededSize bytes that the second call writes are sent to the stream.
        TmpBuf = (byte[]) ArrayHelper.copyArray(TmpBuf, new byte[TSBInteger.assign(NeededSize)], false, true);
        
        
        Result = saveToBuffer(TmpBuf, NeededSize, Signer);
        if (Result == 0) {
            Buffer.write(SBUtils.byteArrayToJByteArray(TmpBuf), 0, TSBInteger.assign(NeededSize));
        }
    } finally {
        
        
        
   
            byte[]o [] = {TmpBuf};
             SBUtils.releaseArray(o);
    }
        return Result;
    }

    /**
     * Same two-call pattern as saveToStream, but through saveToBufferPEM, so each call signs and
     * PEM-encodes again.
     */
    public final int saveToStreamPEM(OutputStream Buffer, TElX509Certificate Signer, String Password) throws IOException {
        int Result;
        TSBInteger NeededSize = new TSBInteger();
    
        
        
 byte[] TmpBuf = new byte[0];
 

    try {
        TSBInteger.assign(0).fpcDeepCopy(NeededSize);
        saveToBufferPEM(TmpBuf, NeededSize, Signer, Password);
        
    
        TmpBuf = (byte[]) ArrayHelper.copyArray(TmpBuf, new byte[TSBInteger.assign(NeededSize)], false, true);
        
        Result = saveToBufferPEM(TmpBuf, NeededSize, Signer, Password);
        if (Result == 0) {
            Buffer.write(SBUtils.byteArrayToJByteArray(TmpBuf), 0, TSBInteger.assign(NeededSize));
        }
    } finally {
        
        
        
   
            byte[]o [] = {TmpBuf};
             SBUtils.releaseArray(o);
    }
        return Result;
    }

    /**
     * Passes a null buffer with DataSize -1, so the sized overload skips the capacity check, and
     * the result is taken as a clone of FCRLBinary rather than from the passed buffer.
     */
    public final int saveToBuffer(byte[][] Buffer, TElX509Certificate Signer) {
        TSBInteger DataSize = new TSBInteger();
    Buffer[0] = null;
        TSBInteger.assign(-1).fpcDeepCopy(DataSize);
        int Result = saveToBuffer(Buffer[0], DataSize, Signer);
        if (Result == 0) {
            Buffer[0] = SBBufferUtils.cloneArray(FCRLBinary);
        }
        return Result;
    }

    /**
     * Queries the size through the sized PEM overload, then encodes into a buffer of that size.
     */
    public final int saveToBufferPEM(byte[][] Buffer, TElX509Certificate Signer, String Password) {
        TSBInteger DataSize = new TSBInteger();
    Buffer[0] = null;
        TSBInteger.assign(0).fpcDeepCopy(DataSize);
        // Size query with an empty buffer; its result code is ignored and only DataSize is used.
        saveToBufferPEM(new byte[0], DataSize, Signer, Password);
        Buffer[0] = new byte[TSBInteger.assign(DataSize)];
        int Result = saveToBufferPEM(Buffer[0], DataSize, Signer, Password);
        if (Result == 0) {
            // Trims the buffer to the length the second call reported.
            Buffer[0] = (byte[]) ArrayHelper.copyArray(Buffer[0], new byte[TSBInteger.assign(DataSize)], false, true);
        }
        return Result;
    }

    /**
     * Same flow as the OutputStream version, but it writes to a TElStream without converting the
     * bytes and without releasing TmpBuf afterwards.
     */
    public final int saveToStream(TElStream Buffer, TElX509Certificate Signer) {
        int Result;
        TSBInteger NeededSize = new TSBInteger();
        byte[] TmpBuf;

        TSBInteger.assign(0).fpcDeepCopy(NeededSize);
        TmpBuf = new byte[0];
        saveToBuffer(TmpBuf, NeededSize, Signer);
        
        TmpBuf = (byte[]) ArrayHelper.copyArray(TmpBuf, new byte[TSBInteger.assign(NeededSize)], false, true);
        
        Result = saveToBuffer(TmpBuf, NeededSize, Signer);
        if (Result == 0) {
            Buffer.write(TmpBuf, 0, TSBInteger.assign(NeededSize));
        }

        return Result;
    }

    /**
     * Same two-call PEM flow for a TElStream; only the second call is inside the try, so TmpBuf is
     * released once writing is done.
     */
    public final int saveToStreamPEM(TElStream Buffer, TElX509Certificate Signer, String Password) {
        int Result;
        TSBInteger NeededSize = new TSBInteger();
        byte[] TmpBuf;
        
        TmpBuf = new byte[0];
        TSBInteger.assign(0).fpcDeepCopy(NeededSize);
        saveToBufferPEM(TmpBuf, NeededSize, Signer, Password);
        
        TmpBuf = (byte[]) ArrayHelper.copyArray(TmpBuf, new byte[TSBInteger.assign(NeededSize)], false, true);
        
        try {
            Result = saveToBufferPEM(TmpBuf, NeededSize, Signer, Password);
            if (Result == 0) {
            Buffer.write(TmpBuf, 0, TSBInteger.assign(NeededSize));
        }
        }

        finally {
            byte[]o [] = {TmpBuf};
             SBUtils.releaseArray(o);
        }

        return Result;
    }

static {
    // Runs the empty helper once when the class loads.
    fpc_init_typed_consts_helper();
}

    public static void fpc_init_typed_consts_helper() {
    }

}
