package obnorix.PGP;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElEdDSAPublicKeyCrypto;
import obnorix.Base.TElElGamalKeyMaterial;
import obnorix.Base.TElElGamalPublicKeyCrypto;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TSBEdDSAAlgorithmVariant;
import obnorix.Base.TSBRSAPublicKeyCryptoType;

/**
 * PGP secret key that signs with its own key material. FKeyMaterial is used only when it holds the
 * secret part; otherwise a temporary copy is exported and freed after each signature.
 */
public class TElPGPCustomSecretKey extends DestructibleObject {
    /**
     * If set, this takes priority over FKeyMaterial in the DSA, ECDSA, ElGamal and EdDSA branches.
     * sign frees it only when FDestroyPreparedKM is true.
     */
    protected TElPublicKeyMaterial    FPreparedKM = null;
    
    protected boolean FDestroyPreparedKM;
    
    /**
     * Filled by the writePacketData callback while the signature is saved with no output streams.
     * These are the bytes that get hashed.
     */
    byte[]                      FPacketData;

    protected TElPGPSecretKeyEntity FKey;
    
    
    /**
     * sign never frees this field; it only frees material it exported itself.
     */
    protected TElPublicKeyMaterial      FKeyMaterial;
    
    /**
     * Hashes the signature's own packet data (plus the v4+ trailer) into HashFunc, signs the
     * digest, and stores the result in Signature, which is then read-only. SignatureClass 255
     * keeps the class already set on Signature.
     */
    public final void sign(TElHashFunction HashFunc, TElPGPSignature Signature, int SignatureClass)
    {
        try
        {
            byte[]                      tail;
            byte[]  hash;
            byte[] sigData;
            TSBPGPSignatureMaterial  signatureMaterial;
            TSBPGPWriteEvent        ev;
            TElRSAPublicKeyCrypto   pkaRSA;
            TElDSAPublicKeyCrypto   pkaDSA;
            TElECDSAPublicKeyCrypto pkaECDSA;
            TElEdDSAPublicKeyCrypto pkaEdDSA;
            TElElGamalPublicKeyCrypto   pkaElGamal;
            TElPublicKeyMaterial    keyMat;
            byte[] s;
            byte[] r;

            ev = new TSBPGPWriteEvent();
            signatureMaterial = new TSBPGPSignatureMaterial();
            tail = new byte[0];
            hash = new byte[0];
            sigData = new byte[0];
            r = new byte[0];
            s = new byte[0];
            setSignatureFields(Signature);
            Signature.setHashAlgorithm(SBPGPUtils.translateMDAlgorithmToPGP(HashFunc.getAlgorithm()));
            // Only the low byte is stored, so any value other than 255 is truncated to 0..254 or
            // wraps.
            if (SignatureClass != 255)
                Signature.FSignature.setSignatureClass((byte) (SignatureClass & 255));
            // The lock is held for the capture, hashing and signing, and is released in the outer
            // finally on every exit path.
            acquireLock();

            try
            {
                // Versions 4, 5 and 6 get the six-byte trailer after the packet data. Versions 2
                // and 3 hash the packet data alone. Any other version is rejected before anything
                // is hashed.
                boolean isV4Plus = ((Signature.FSignature.getVersion() & 255) == 4) ||
                    ((Signature.FSignature.getVersion() & 255) == 5) || ((Signature.FSignature.getVersion() & 255) == 6);
                if (!isV4Plus && ((Signature.FSignature.getVersion() & 255) != 3)
                        && ((Signature.FSignature.getVersion() & 255) != 2))
                    throw new EElPGPInvalidSignatureException("Unknown PGP signature version");

                /* Exporting signature with NULL parameters only to form its 'tail' */
                FPacketData = new byte[0];
                // ev keeps a copy of the caller's OnWrite handler so it can be put back after the
                // capture save below.
                Signature.FSignature.getOnWrite().fpcDeepCopy(ev);
                Signature.FSignature.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class<?>[]
                        { DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), int.class, int.class }));

                // The non-zero flags apply only to the capture save. They are reset to 0 and the
                // handler is restored straight after, so later saves of this signature write
                // normally.
                Signature.FSignature.setWriteFlags(9);
                // With null streams the packet bytes reach only the writePacketData callback,
                // which collects them in FPacketData.
                Signature.FSignature.save(null, null);
                Signature.FSignature.setWriteFlags(0);
                Signature.FSignature.setOnWrite(ev);
                Object FPacketDataStrObj = FPacketData;
                int FPacketDataLen = 0;
                if(FPacketDataStrObj!=null)
                    FPacketDataLen = ((byte[])FPacketDataStrObj).length;
                
                HashFunc.update((byte[])FPacketDataStrObj, 0, FPacketDataLen);

                if (isV4Plus)
                {
                    // Trailer layout: version byte, 0xFF, then the captured packet length as four
                    // big-endian bytes.
                    tail = (byte[]) ArrayHelper.resizeArray(tail, new byte[6], false, true);

                    FPacketDataStrObj = FPacketData;
                    FPacketDataLen = 0;
                    if(FPacketDataStrObj!=null)
                        FPacketDataLen = ((byte[])FPacketDataStrObj).length;
                    // The length is already in FPacketDataLen, so the buffer is emptied and the
                    // next capture starts from nothing.
                    FPacketData = new byte[0];

                    if ((Signature.FSignature.getVersion() & 255) >= 4)
                    {
                        // A masked version minus 4 equal to 1 means version 5. Version 4 writes 4,
                        // and every other v4+ version writes 6.
                        if ((((Signature.FSignature.getVersion() & 255) - 4) & 255) == 1)
                            tail[0] = 5;
                        else if (Signature.FSignature.getVersion() == 4)
                            tail[0] = 4;
                        else
                            tail[0] = 6;
                    }
                    else
                        tail[0] = 6;
                    tail[1] = (byte)255;
                    // Example: 300 captured bytes (0x0000012C) give trailer bytes 00 00 01 2C
                    // after the version byte and 0xFF.
                    tail[2] = (byte) ((FPacketDataLen >>> 24) & 255);
                    tail[3] = (byte) ((FPacketDataLen >>> 16) & 255);
                    tail[4] = (byte) ((FPacketDataLen >>> 8) & 255);
                    tail[5] = (byte) (FPacketDataLen & 255);
                    HashFunc.update(tail, 0, 6);
                }

                /* Calculate hash of the data to be signed */
                hash = SBPGPMD.mdFinalize((new TElHashFunction[]{HashFunc}));
                // The first two digest bytes are stored big-endian as the left bits. Digest bytes
                // 0xAB 0xCD give 0xABCD. The digest must be at least two bytes long.
                Signature.FSignature.setLeftBits(
                        (short)(((hash[0] & 255) << 8) + (hash[1] & 255)));

                // The PKCS#1 prefix is chosen from the key's own algorithm id and the signature's
                // hash algorithm. The RSA engine below is then told not to add one, so the prefix
                // appears exactly once.
                if (((FKey.getPublicKeyAlgorithm() & 255) == 1) || ((FKey.getPublicKeyAlgorithm() & 255) == 3))
                    /* add prefix for RSA */
                    hash = SBPGPUtils.addPKCS1Prefix(hash, Signature.getHashAlgorithm());

                int algorithm = getPublicKeyAlgorithm();
                if ((algorithm == 1) || (algorithm == 3))
                {
                    /* RSA */
                    if (FKeyMaterial != null && FKeyMaterial.getSecretKey())
                        keyMat = FKeyMaterial;
                    else
                        keyMat = exportKeyMaterial(false);
                    pkaRSA = new TElRSAPublicKeyCrypto(0, null);
                    pkaRSA.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
                    pkaRSA.setUseAlgorithmPrefix(false);
                    // The input is already a digest, so the engine must not hash it again.
                    pkaRSA.setInputIsHash(true);
                    pkaRSA.setKeyMaterial(keyMat);

                    try
                    {
                        /* get signature length first */
                        int digestLen =  (int)((hash != null) ? hash.length : 0);
                       
                        // With an output size of 0 this call only reports the needed signature
                        // length. The second call then signs into a buffer of that size.
                        int sigLen = pkaRSA.signDetached(hash, 0, digestLen, sigData, 0, 0);
                        sigData = (byte[]) ArrayHelper.resizeArray(sigData, new byte[sigLen], false, true);
                        
                        if (hash != null)
                            digestLen = hash.length;
                         
                        sigLen = pkaRSA.signDetached(hash, 0, digestLen, sigData, 0, sigLen);
                        // Trims the buffer to the length the second call actually wrote.
                        sigData = (byte[]) ArrayHelper.resizeArray(sigData, new byte[sigLen], false, true);
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[]{ pkaRSA });
                        // Only material exported here is freed. FKeyMaterial stays owned by this
                        // object.
                        if (FKeyMaterial != keyMat)
                            SBUtils.freeAndNil(new Object[]{ keyMat });
                    }

                    // RSA signatures are stored as a single MPI in Value0.
                    signatureMaterial.Value0 = SBPGPUtils.writeMPInt2(sigData);
                }
                else if (algorithm == 17)
                {
                    /* DSA */
                    if (FPreparedKM != null)
                    {
                        // Prepared material must match the algorithm branch.
                        // exportSecretKeyMaterial then loads the secret part into it.
                        keyMat = FPreparedKM;
                        if (!(keyMat instanceof TElDSAKeyMaterial))
                            throw new EElPGPInvalidOperationException("Invalid PGP key data");
                        exportSecretKeyMaterial(keyMat);
                    }
                    else
                        if (FKeyMaterial != null && FKeyMaterial.getSecretKey())
                            keyMat = FKeyMaterial;
                        else
                            keyMat = exportKeyMaterial(false);
                    pkaDSA = new TElDSAPublicKeyCrypto(4, null);
                    pkaDSA.setInputIsHash(true);
                    pkaDSA.setKeyMaterial(keyMat);

                    try
                    {
                        /* get signature length first */
                        int digestLen =  (int)((hash != null) ? hash.length : 0);
                       
                        int sigLen = pkaDSA.signDetached(hash, 0, digestLen, sigData, 0, 0);
                        sigData = (byte[]) ArrayHelper.resizeArray(sigData, new byte[sigLen], false, true);
                        
                        if (hash != null)
                            digestLen = hash.length;
                         
                        sigLen = pkaDSA.signDetached(hash, 0, digestLen, sigData, 0, sigLen);
                        sigData = (byte[]) ArrayHelper.resizeArray(sigData, new byte[sigLen], false, true);
                        
                        byte[][] r1Ref = new byte[1][];
                        ArrayHelper.initElement(r1Ref, 0);
                        r1Ref[0] = r;
                        
                        int[] r1LengthRef = new int[]{0};
                        
                        byte[][] s1Ref = new byte[1][];
                        ArrayHelper.initElement(s1Ref, 0);
                        s1Ref[0] = s;
                        
                        int[] s1LengthRef = new int[]{0};
                        
                        // The first decode passes empty r and s buffers with length 0 to learn
                        // their sizes. The buffers are then sized and the signature is decoded
                        // again.
                        pkaDSA.decodeSignature(sigData, 0, sigLen, r1Ref, 0, r1LengthRef, s1Ref, 0, s1LengthRef);
                        
                        r = r1Ref[0];
                        int r1Length = r1LengthRef[0];
                        s = s1Ref[0];
                        int s1Length = s1LengthRef[0];
                        
                        r = (byte[]) ArrayHelper.resizeArray(r, new byte[r1Length], false, true);
                        s = (byte[]) ArrayHelper.resizeArray(s, new byte[s1Length], false, true);
                        
                        r1Ref = new byte[1][];
                        ArrayHelper.initElement(r1Ref, 0);
                        r1Ref[0] = r;
                        r1LengthRef = new int[]{r1Length};
                        s1Ref = new byte[1][];
                        ArrayHelper.initElement(s1Ref, 0);
                        s1Ref[0] = s;
                        
                        // The second decode fills r and s at their exact lengths. Each half is
                        // stored as its own MPI.
                        pkaDSA.decodeSignature(sigData, 0, sigLen, r1Ref, 0, r1LengthRef, s1Ref, 0, new int[]{s1Length});
                        
                        r = r1Ref[0];
                        s = s1Ref[0];

                        signatureMaterial.Value0 = SBPGPUtils.writeMPInt2(r);
                        signatureMaterial.Value1 = SBPGPUtils.writeMPInt2(s);
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[]{ pkaDSA });
                        // Prepared material is freed only when the object is told to. freeAndNil's
                        // result is written back so the field matches the slot. Exported material
                        // is freed only when no prepared material was used.
                        if (FPreparedKM != null && FDestroyPreparedKM)
                        {
                            Object[] preparedRef = { FPreparedKM };
                            SBUtils.freeAndNil(preparedRef);
                            FPreparedKM = (TElPublicKeyMaterial) preparedRef[0];
                        }
                        else
                            if ((FPreparedKM == null) && (FKeyMaterial != keyMat))
                                SBUtils.freeAndNil(new Object[] { keyMat });
                    }
                }
                else if (algorithm == 19)
                {
                    // ECDSA signing refuses a key whose curve id is 5.
                    if (getCurve() == 5)
                        throw new EElPGPUnsupportedAlgorithmException("Invalid signing algorithm");
                    /* ECDSA */
                    if (FPreparedKM != null)
                    {
                        keyMat = FPreparedKM;
                        if (!(keyMat instanceof TElECKeyMaterial))
                            throw new EElPGPInvalidOperationException("Invalid PGP key data");
                        exportSecretKeyMaterial(keyMat);
                    }
                    else
                        if (FKeyMaterial != null && FKeyMaterial.getSecretKey())
                            keyMat = FKeyMaterial;
                        else
                            keyMat = exportKeyMaterial(false);
                    pkaECDSA = new TElECDSAPublicKeyCrypto(15, null);
                    pkaECDSA.setInputIsHash(true);
                    pkaECDSA.setKeyMaterial(keyMat);

                    try
                    {
                        /* get signature length first */
                        int digestLen =  (int)((hash != null) ? hash.length : 0);
                       
                        int sigLen = pkaECDSA.signDetached(hash, 0, digestLen, sigData, 0, 0);
                        sigData = (byte[]) ArrayHelper.resizeArray(sigData, new byte[sigLen], false, true);
                        
                        if (hash != null)
                            digestLen = hash.length;
                         
                        sigLen = pkaECDSA.signDetached(hash, 0, digestLen, sigData, 0, sigLen);
                        sigData = (byte[]) ArrayHelper.resizeArray(sigData, new byte[sigLen], false, true);
                        
                        byte[][] r1Ref = new byte[1][];
                        ArrayHelper.initElement(r1Ref, 0);
                        r1Ref[0] = r;
                        
                        int[] r1LengthRef = new int[]{0};
                        
                        byte[][] s1Ref = new byte[1][];
                        ArrayHelper.initElement(s1Ref, 0);
                        s1Ref[0] = s;
                        
                        int[] s1LengthRef = new int[]{0};
                        
                        pkaECDSA.decodeSignature(sigData, 0, sigLen, r1Ref, 0, r1LengthRef, s1Ref, 0, s1LengthRef);
                        
                        r = r1Ref[0];
                        int r1Length = r1LengthRef[0];
                        s = s1Ref[0];
                        int s1Length = s1LengthRef[0];
                        
                        r = (byte[]) ArrayHelper.resizeArray(r, new byte[r1Length], false, true);
                        s = (byte[]) ArrayHelper.resizeArray(s, new byte[s1Length], false, true);
                        
                        r1Ref = new byte[1][];
                        ArrayHelper.initElement(r1Ref, 0);
                        r1Ref[0] = r;
                        r1LengthRef = new int[]{r1Length};
                        s1Ref = new byte[1][];
                        ArrayHelper.initElement(s1Ref, 0);
                        s1Ref[0] = s;
                        
                        pkaECDSA.decodeSignature(sigData, 0, sigLen, r1Ref, 0, r1LengthRef, s1Ref, 0, new int[]{s1Length});
                        
                        r = r1Ref[0];
                        s = s1Ref[0];
                        
                        signatureMaterial.Value0 = SBPGPUtils.writeMPInt2(r);
                        signatureMaterial.Value1 = SBPGPUtils.writeMPInt2(s);
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[]{ pkaECDSA });
                        if (FPreparedKM != null && FDestroyPreparedKM)
                        {
                            Object[] preparedRef = { FPreparedKM };
                            SBUtils.freeAndNil(preparedRef);
                            FPreparedKM = (TElPublicKeyMaterial) preparedRef[0];
                        }
                        else
                            if ((FPreparedKM == null) && (FKeyMaterial != keyMat))
                                SBUtils.freeAndNil(new Object[]{ keyMat });
                    }
                }
                else if (algorithm == 20)
                {
                    /* ElGamal */
                    if (FPreparedKM != null)
                    {
                        keyMat = FPreparedKM;
                        if (!(keyMat instanceof TElElGamalKeyMaterial))
                            throw new EElPGPInvalidOperationException("Invalid PGP key data");
                        exportSecretKeyMaterial(keyMat);
                    }
                    else
                        keyMat = exportKeyMaterial(false);
                    // When no material is prepared, ElGamal always exports a fresh copy and never
                    // uses FKeyMaterial. That is why its finally frees keyMat whenever FPreparedKM
                    // is null.
                    pkaElGamal = new TElElGamalPublicKeyCrypto(14, null);
                    pkaElGamal.setInputIsHash(true);
                    pkaElGamal.setKeyMaterial(keyMat);

                    try
                    {
                        /* get signature length first */
                        int digestLen =  (int)((hash != null) ? hash.length : 0);
                       
                        int sigLen = pkaElGamal.signDetached(hash, 0, digestLen, sigData, 0, 0);
                        sigData = (byte[]) ArrayHelper.resizeArray(sigData, new byte[sigLen], false, true);
                        
                        if (hash != null)
                            digestLen = hash.length;
                         
                        sigLen = pkaElGamal.signDetached(hash, 0, digestLen, sigData, 0, sigLen);
                        sigData = (byte[]) ArrayHelper.resizeArray(sigData, new byte[sigLen], false, true);
                        
                        byte[][] r1Ref = new byte[1][];
                        ArrayHelper.initElement(r1Ref, 0);
                        r1Ref[0] = r;
                        
                        int[] r1LengthRef = new int[]{0};
                        
                        byte[][] s1Ref = new byte[1][];
                        ArrayHelper.initElement(s1Ref, 0);
                        s1Ref[0] = s;
                        
                        int[] s1LengthRef = new int[]{0};
                        
                        // ElGamal splits its result with decodeResult, using the same
                        // size-then-fill double call as DSA.
                        pkaElGamal.decodeResult(sigData, 0, sigLen, r1Ref, 0, r1LengthRef, s1Ref, 0, s1LengthRef);
                        
                        r = r1Ref[0];
                        int r1Length = r1LengthRef[0];
                        s = s1Ref[0];
                        int s1Length = s1LengthRef[0];
                        
                        r = (byte[]) ArrayHelper.resizeArray(r, new byte[r1Length], false, true);
                        s = (byte[]) ArrayHelper.resizeArray(s, new byte[s1Length], false, true);
                        
                        r1Ref = new byte[1][];
                        ArrayHelper.initElement(r1Ref, 0);
                        r1Ref[0] = r;
                        r1LengthRef = new int[]{r1Length};
                        s1Ref = new byte[1][];
                        ArrayHelper.initElement(s1Ref, 0);
                        s1Ref[0] = s;
                        
                        pkaElGamal.decodeResult(sigData, 0, sigLen, r1Ref, 0, r1LengthRef, s1Ref, 0, new int[]{s1Length});
                        
                        r = r1Ref[0];
                        s = s1Ref[0];

                        signatureMaterial.Value0 = SBPGPUtils.writeMPInt2(r);
                        signatureMaterial.Value1 = SBPGPUtils.writeMPInt2(s);
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[]{ pkaElGamal });
                        if (FPreparedKM != null && FDestroyPreparedKM)
                        {
                            Object[] preparedRef = { FPreparedKM };
                            SBUtils.freeAndNil(preparedRef);
                            FPreparedKM = (TElPublicKeyMaterial) preparedRef[0];
                        }
                        else
                            if (FPreparedKM == null)
                                SBUtils.freeAndNil(new Object[]{ keyMat });
                    }
                }
                else if (algorithm == 22)
                {
                    /* EdDSA, signature stored as two 32-byte halves */
                    if (FPreparedKM != null)
                    {
                        keyMat = FPreparedKM;
                        if (!(keyMat instanceof TElEdDSAKeyMaterial))
                            throw new EElPGPInvalidOperationException("Invalid PGP key data");
                        exportSecretKeyMaterial(keyMat);
                    }
                    else
                        if (FKeyMaterial != null && FKeyMaterial.getSecretKey())
                            keyMat = FKeyMaterial;
                        else
                            keyMat = exportKeyMaterial(false);
                    pkaEdDSA = new TElEdDSAPublicKeyCrypto();
                    pkaEdDSA.setKeyMaterial(keyMat);

                    try
                    {
                        int digestLen =  (int)((hash != null) ? hash.length : 0);
                       
                        int sigLen = pkaEdDSA.signDetached(hash, 0, digestLen, sigData, 0, 0);
                        sigData = (byte[]) ArrayHelper.resizeArray(sigData, new byte[sigLen], false, true);
                        
                        if (hash != null)
                            digestLen = hash.length;
                         
                        sigLen = pkaEdDSA.signDetached(hash, 0, digestLen, sigData, 0, sigLen);
                        sigData = (byte[]) ArrayHelper.resizeArray(sigData, new byte[sigLen], false, true);
                        
                        // The raw signature is split into two 32-byte halves, and each is written
                        // as an MPI. This relies on the second signDetached returning at least 64
                        // bytes.
                        r = (byte[]) ArrayHelper.resizeArray(r, new byte[32], false, true);
                        s = (byte[]) ArrayHelper.resizeArray(s, new byte[32], false, true);
                        
                        SBBufferUtils.sbMove(sigData, 0, r, 0, 32);
                        SBBufferUtils.sbMove(sigData, 32, s, 0, 32);
                        
                        signatureMaterial.Value0 =  SBPGPUtils.writeMPInt2(r);
                        signatureMaterial.Value1 =  SBPGPUtils.writeMPInt2(s);
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[]{ pkaEdDSA });
                        if ((FPreparedKM != null) && FDestroyPreparedKM)
                        {
                            Object[] preparedRef = { FPreparedKM };
                            SBUtils.freeAndNil(preparedRef);
                            FPreparedKM = (TElPublicKeyMaterial) preparedRef[0];
                        }
                        else
                            if ((FPreparedKM == null) && (FKeyMaterial != keyMat))
                                SBUtils.freeAndNil(new Object[]{ keyMat });
                    }
                }
                else if ((algorithm == 27) || (algorithm == 28))
                {
                    /* Ed25519 (27) or Ed448 (28) */
                    if (FPreparedKM != null)
                    {
                        keyMat = FPreparedKM;
                        if (!(keyMat instanceof TElEdDSAKeyMaterial))
                            throw new EElPGPInvalidOperationException("Invalid PGP key data");
                        exportSecretKeyMaterial(keyMat);
                    }
                    else
                        if (FKeyMaterial != null && FKeyMaterial.getSecretKey())
                            keyMat = FKeyMaterial;
                        else
                            keyMat = exportKeyMaterial(false);
                    // Id 27 uses the default constructor with the Ed25519 variant. Id 28 is built
                    // from the Ed448 OID as well as the variant.
                    if (algorithm == 27)
                    {
                        pkaEdDSA = new TElEdDSAPublicKeyCrypto();
                        pkaEdDSA.setVariant(TSBEdDSAAlgorithmVariant.edvEd25519);
                    }
                    else
                    {
                        pkaEdDSA = new TElEdDSAPublicKeyCrypto(TByteArrayConst.assign_2(SBConstants.SB_OID_EDDSA_ED448), null);
                        pkaEdDSA.setVariant(TSBEdDSAAlgorithmVariant.edvEd448);
                    }
                    pkaEdDSA.setKeyMaterial(keyMat);

                    try
                    {
                        int digestLen =  (int)((hash != null) ? hash.length : 0);
                       
                        int sigLen = pkaEdDSA.signDetached(hash, 0, digestLen, sigData, 0, 0);
                        sigData = (byte[]) ArrayHelper.resizeArray(sigData, new byte[sigLen], false, true);
                        
                        if (hash != null)
                            digestLen = hash.length;
                         
                        sigLen = pkaEdDSA.signDetached(hash, 0, digestLen, sigData, 0, sigLen);
                        sigData = (byte[]) ArrayHelper.resizeArray(sigData, new byte[sigLen], false, true);
                        // For ids 27 and 28 the raw signature bytes go into Value0 as one block,
                        // without MPI encoding.
                        signatureMaterial.Value0 =  SBBufferUtils.cloneArray(sigData);
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[]{ pkaEdDSA });
                        if ((FPreparedKM != null) && FDestroyPreparedKM)
                        {
                            Object[] preparedRef = { FPreparedKM };
                            SBUtils.freeAndNil(preparedRef);
                            FPreparedKM = (TElPublicKeyMaterial) preparedRef[0];
                        }
                        else
                            if ((FPreparedKM == null) && (FKeyMaterial != keyMat))
                                SBUtils.freeAndNil(new Object[] { keyMat });
                    }
                }
                else if ((algorithm == 2) || (algorithm == 16) || (algorithm == 18)
                        || (algorithm == 25) || (algorithm == 26))
                    /* known algorithms that cannot produce signatures */
                    throw new EElPGPUnsupportedAlgorithmException("Invalid signing algorithm");
                else
                    throw new EElPGPUnsupportedAlgorithmException("Unknown Public Key algorithm");

                // Material is attached only after signing succeeded. Marking the signature
                // read-only then freezes the hashed fields the signature covers.
                Signature.FSignature.setSignatureMaterial(signatureMaterial);
                Signature.FReadOnly = true;
            }
            finally
            {
                releaseLock();
                // The digest, trailer, signature and r/s buffers go to releaseArrays on success
                // and on failure alike.
                byte[][] tailRef = new byte[1][];
                ArrayHelper.initElement(tailRef, 0);
                tailRef[0] = tail;
                byte[][] hashRef = new byte[1][];
                ArrayHelper.initElement(hashRef, 0);
                hashRef[0] = hash;
                byte[][] sigDataRef = new byte[1][];
                ArrayHelper.initElement(sigDataRef, 0);
                sigDataRef[0] = sigData;
                byte[][] rRef = new byte[1][];
                ArrayHelper.initElement(rRef, 0);
                rRef[0] = r;
                byte[][] sRef = new byte[1][];
                ArrayHelper.initElement(sRef, 0);
                sRef[0] = s;
                SBUtils.releaseArrays(tailRef, hashRef, sigDataRef, rRef, sRef);
            }
        }
        catch (Throwable e1)
        {
            // Any throwable, including the checked ClassNotFoundException from Class.forName, is
            // rethrown unchecked, so sign declares no checked exceptions.
            throw rethrowUnchecked(e1);
        }
    }
    
}
