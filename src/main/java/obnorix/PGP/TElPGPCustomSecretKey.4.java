package obnorix.PGP;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElElGamalKeyMaterial;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TSBEdDSAAlgorithmVariant;
import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

// Represents a custom secret key or subkey (only OpenPGP)
public class TElPGPCustomSecretKey extends DestructibleObject {
    protected int FGenerationAlgorithm;
    protected int FGenerationBits;
    byte[] FPacketData;
    protected TElPublicKeyMaterial FPreparedKM = null;
    protected TElPublicKeyMaterial FGenerationKM = null;
    TElSharedResource FLock = new obnorix.Base.TElSharedResource();
    String FPassphrase;
    boolean FReadOnly;
    protected TElPGPSecretKeyEntity FKey;
    byte[] FSalt;
    boolean FEnabled;
    protected int FCurve;
    protected int FQBits;
    int FKeyHashAlgorithm;
    protected TElPublicKeyMaterial FKeyMaterial;
    protected TElPGPCustomPublicKey FPublicKey;
    
    @Override
    public void Destroy()
    {
        // Each helper takes a one-element array so it can replace the reference, and the field is
        // then set from that slot.
        java.lang.Object[] keyRef = new java.lang.Object[]{FKey};
        obnorix.Base.SBUtils.freeAndNil(keyRef);
        FKey = (TElPGPSecretKeyEntity)keyRef[0];
        // Prepared, generation and key material may be absent, so they are freed only when set.
        if (FPreparedKM != null)
        {
            java.lang.Object[] preparedRef = new java.lang.Object[]{FPreparedKM};
            obnorix.Base.SBUtils.freeAndNil(preparedRef);
            FPreparedKM = (TElPublicKeyMaterial)preparedRef[0];
        }
        if (FGenerationKM != null)
        {
            java.lang.Object[] generationRef = new java.lang.Object[]{FGenerationKM};
            obnorix.Base.SBUtils.freeAndNil(generationRef);
            FGenerationKM = (TElPublicKeyMaterial)generationRef[0];
        }
        java.lang.Object[] publicKeyRef = new java.lang.Object[]{FPublicKey};
        obnorix.Base.SBUtils.freeAndNil(publicKeyRef);
        FPublicKey = (TElPGPCustomPublicKey)publicKeyRef[0];
        if (FKeyMaterial != null)
        {
            java.lang.Object[] materialRef = new java.lang.Object[]{FKeyMaterial};
            obnorix.Base.SBUtils.freeAndNil(materialRef);
            FKeyMaterial = (TElPublicKeyMaterial)materialRef[0];
        }
        // The lock is freed after all the objects it guards.
        java.lang.Object[] lockRef = new java.lang.Object[]{FLock};
        obnorix.Base.SBUtils.freeAndNil(lockRef);
        FLock = (obnorix.Base.TElSharedResource)lockRef[0];
        // The packet data and passphrase are passed through the same one-element slot pattern so
        // the release helpers can replace the references.
        byte[][] packetDataRef = new byte[1][];
        ArrayHelper.clearElement(packetDataRef, 0);
        packetDataRef[0] = FPacketData;
        obnorix.Base.SBUtils.releaseArray(packetDataRef);
        FPacketData = packetDataRef[0];
        String[] passphraseRef = new String[1];
        ArrayHelper.clearStringElement(passphraseRef, 0);
        passphraseRef[0] = FPassphrase;
        obnorix.Base.SBUtils.releaseString(passphraseRef);
        FPassphrase = passphraseRef[0];
        super.Destroy();
    }
    
    /**
     * Takes the write lock; every call must be paired with releaseLock, as changeProtection does
     * in its finally block.
     */
    public final void acquireLock()
    {
        FLock.waitToWrite();
    }
    
    /**
     * Prepared material takes precedence over generation material. Returns false when neither
     * exists.
     */
    public boolean asyncOperationFinished()
    {
        boolean result;
        if (FPreparedKM == null)
        {
            if (FGenerationKM == null)
                result = false;
            else
                result = FGenerationKM.getAsyncOperationFinished();
        }
        else
            result = FPreparedKM.getAsyncOperationFinished();
        return result;
    }
    
    /**
     * A null src fails the instanceof test and throws the cast exception.
     */
    public void assign(TElPGPCustomSecretKey src)
    {
        if (!(src instanceof TElPGPCustomSecretKey))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        // FKey and FPublicKey are updated in place, so both must already exist on this object.
        FKey.assign(src.FKey);
        FPublicKey.assign(src.FPublicKey);
        FReadOnly = src.FReadOnly;
        FPassphrase = src.FPassphrase;
        FKeyHashAlgorithm = src.FKeyHashAlgorithm;
        FQBits = src.FQBits;
        FEnabled = src.FEnabled;
        FCurve = src.FCurve;
        
        // Existing material is freed and the source's is cloned, so the two keys never share key
        // material. Generation, prepared material and packet data are not copied.
        if (FKeyMaterial != null)
        {
            java.lang.Object[] materialRef = new java.lang.Object[]{FKeyMaterial};
            obnorix.Base.SBUtils.freeAndNil(materialRef);
            FKeyMaterial = (TElPublicKeyMaterial)materialRef[0];
        }
        
        if (src.FKeyMaterial != null)
            FKeyMaterial = (TElPublicKeyMaterial)src.FKeyMaterial.clone();
        // The salt is cloned, so the two keys do not share one salt array.
        FSalt = obnorix.Base.SBBufferUtils.cloneArray(src.FSalt);
    }
    
    /**
     * This is assign with the roles swapped; a null dest throws the cast exception.
     */
    public void assignTo(TElPGPCustomSecretKey dest)
    {
        if (!(dest instanceof TElPGPCustomSecretKey))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        dest.assign(this);
    }
    
    public final void beginGenerate(int aBits, int algorithm)
    {
        SBUtils.checkLicenseKey();
        // The license check runs before any state check, so an unlicensed call fails even on a
        // read-only key.
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(2))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        
        // Generation is refused if either this key or its public key is read-only.
        if (FReadOnly || FPublicKey.FReadOnly)
            throw new EElPGPKeyException("Cannot modify key");
        
        // Only one generation may be pending. FGenerationKM is assigned before its beginGenerate
        // runs, so if that call throws, later calls are refused until cancelGeneration clears it.
        if (FGenerationKM != null)
            throw new EElPGPUserException("Key is already prepared for the cryptographic operation");
        // Bits and algorithm are stored before the switch, so an unknown algorithm still
        // overwrites them before the exception.
        FGenerationBits = aBits;
        FGenerationAlgorithm = algorithm;
        switch (algorithm)
        {
            case 17:
                {
                    TElDSAKeyMaterial dsaMaterial = new TElDSAKeyMaterial();
                    FGenerationKM = dsaMaterial;
                    // DSA generation takes the Q size from FQBits, which assign copies from the
                    // source key.
                    dsaMaterial.beginGenerate(aBits, FQBits);
                }
                break;
            case 22:
                {
                    TElEdDSAKeyMaterial eddsaMaterial = new TElEdDSAKeyMaterial();
                    FGenerationKM = eddsaMaterial;
                    eddsaMaterial.beginGenerate(0);
                }
                break;
            case 1:
            case 2:
            case 3:
                FGenerationKM = new TElRSAKeyMaterial();
                FGenerationKM.beginGenerate(aBits);
                break;
            case 16:
            case 20:
                FGenerationKM = new TElElGamalKeyMaterial();
                FGenerationKM.beginGenerate(aBits);
                break;
            case 18:
            case 19:
                int lCurve = FCurve;
                // A curve of 0 means no curve was set, so one is derived from aBits.
                if (lCurve == 0)
                    lCurve = obnorix.PGP.SBPGPUtils.pgpCurveByBits(aBits);
                TElECKeyMaterial ecMaterial = new TElECKeyMaterial();
                FGenerationKM = ecMaterial;
                ((TElECKeyMaterial)FGenerationKM).setCurveOID(obnorix.PGP.SBPGPUtils.oidByPGPCurve(lCurve));
                ((TElECKeyMaterial)FGenerationKM).beginGenerate(0);
                break;
            case 25:
            case 26:
                // Algorithms 25 and 26 only create the material here; beginGenerate is not called
                // for them.
                FGenerationKM = new TElECKeyMaterial();
                break;
            case 27:
                FGenerationKM = new TElEdDSAKeyMaterial();
                ((TElEdDSAKeyMaterial)FGenerationKM).setVariant(TSBEdDSAAlgorithmVariant.edvEd25519);
                ((TElEdDSAKeyMaterial)FGenerationKM).beginGenerate(0);
                break;
            case 28:
                FGenerationKM = new TElEdDSAKeyMaterial();
                ((TElEdDSAKeyMaterial)FGenerationKM).setVariant(TSBEdDSAAlgorithmVariant.edvEd448);
                ((TElEdDSAKeyMaterial)FGenerationKM).beginGenerate(0);
                break;
            default:
                throw new EElPGPUnsupportedAlgorithmException("Unknown Public Key algorithm");
            
        }
    }
    
    public final int calculateSignatureHashAlgorithm(TElPGPSignature signature)
    {
        int result = signature.getHashAlgorithm();
        // fall back to hash algorithm 8 when the signature's one is not valid
        if (!SBPGPUtils.isCorrectHashAlgorithm(signature.getHashAlgorithm()))
            result = 8;
        // Version 3 signatures use 1 only when old packets are enabled.
        if ((signature.getVersion() & 0xFF) == 3 && getUseOldPackets())
            result = 1;
        
        // This switch runs last, so the key's algorithm overrides the signature's hash and the
        // old-packet rule. Algorithms 17, 19, 22, 27 and 28 always use getKeyHashAlgorithm(), and
        // 20 always uses 2.
        switch (FKey.getPublicKeyAlgorithm() & 0xFF)
        {
            case 17:
            case 19:
            case 22:
            case 27:
            case 28:
                result = getKeyHashAlgorithm();
                break;
            case 20:
                result = 2;
                break;
        }
        return result;
    }
    
    public final int calculateSignatureVersion(TElPGPSignature signature)
    {
        int result;
        switch (FKey.getVersion())
        {
            case 6:
                result = 6;
                break;
            case 5:
                result = 5;
                break;
            case 4:
                result = 4;
                break;
            case 3:
            case 2:
                result = 3;
                break;
            default:
                // Key versions outside 2 to 6 throw instead of producing a version.
                throw new EElPGPInvalidKeyException("Invalid key version");
        }
        
        // The scan runs only for key versions 2 and 3 and returns at the first subpacket that
        // qualifies.
        if (result < 4)
        {
            // an old key still needs a version 4 signature when any subpacket other than types 2 and 16 is present
            int count = signature.getExtensionCount(TSBPGPSignatureExtension.seUndefined);
            for (int i = 0; i < count; i++)
            {
                if ((signature.getExtensions(i).getSubpacketType() & 0xFF) != 2
                        && (signature.getExtensions(i).getSubpacketType() & 0xFF) != 16)
                    return 4;
            }
        }
        return result;
    }
    
    public final void cancelGeneration()
        throws java.lang.InterruptedException
    {
        if (FGenerationKM != null)
        {
            try
            {
                // A pending subkey generation is cancelled and freed before this key's own, so it
                // is not left running.
                if (this instanceof TElPGPSecretKey)
                {
                    if (((TElPGPSecretKey)this).FGeneratedSubkey != null)
                    {
                        ((TElPGPSecretKey)this).FGeneratedSubkey.cancelGeneration();
                        java.lang.Object[] subkeyRef = new java.lang.Object[]{((TElPGPSecretKey)this).FGeneratedSubkey};
                        obnorix.Base.SBUtils.freeAndNil(subkeyRef);
                        ((TElPGPSecretKey)this).FGeneratedSubkey = null;
                    }
                }
                FGenerationKM.cancelAsyncOperation();
            }
            finally
            {
                java.lang.Object[] generationRef = new java.lang.Object[]{FGenerationKM};
                obnorix.Base.SBUtils.freeAndNil(generationRef);
                FGenerationKM = (TElPublicKeyMaterial)generationRef[0];
            }
        }
    }
    
    public void cancelPreparation()
        throws java.lang.InterruptedException
    {
        if (FPreparedKM != null)
        {
            // Unlike cancelGeneration there is no finally block: if cancelling throws, FPreparedKM
            // stays set.
            FPreparedKM.cancelAsyncOperation();
            java.lang.Object[] preparedRef = new java.lang.Object[]{FPreparedKM};
            obnorix.Base.SBUtils.freeAndNil(preparedRef);
            FPreparedKM = (TElPublicKeyMaterial)preparedRef[0];
        }
    }
    
    public final void changePassphrase(String newPassphrase, TSBPGPProtectionType protection)
    {
        if (!FReadOnly)
            throw new EElPGPKeyException("Key data not set");
        
        changeProtection(newPassphrase, protection, getEncryptionAlgorithm(), getHashAlgorithm());
    }
    
    public final void changeProtection(String newPassphrase, TSBPGPProtectionType protection, int cipherAlgorithm, int hashAlgorithm)
    {
        byte[] iv, salt;
        obnorix.PGP.TSBPGPProtectionType realProtection;
        byte[] sd;
        
        iv = new byte[0];
        salt = new byte[0];
        sd = new byte[0];
        
        // Both algorithms are checked before the lock is taken, so a bad argument throws without
        // touching the key.
        if (!obnorix.PGP.SBPGPUtils.isCorrectSymmetricAlgorithm(cipherAlgorithm))
            throw new obnorix.PGP.EElPGPUnsupportedAlgorithmException(SBStrUtils.format("Unsupported stream cipher algorithm : %d", new Object[]{Integer.valueOf(cipherAlgorithm)}));
        
        if (!SBPGPUtils.isCorrectHashAlgorithm(hashAlgorithm))
            throw new obnorix.PGP.EElPGPUnsupportedAlgorithmException("Unsupported hash algorithm");
        
        acquireLock();
        try
        {
            // change the protection of the secret fields
            // since we store these fields as a byte array, we first need to unlock
            // them and then reset them back in the encrypted form
            sd = getSecretData();
            
            // Version 2 and 3 keys accept only the ciphers listed here. The check runs after
            // getSecretData, under the lock.
            if ((FKey.getVersion() == 3) || (FKey.getVersion() == 2))
                switch (cipherAlgorithm)
                {
                    case 0:
                    case 1:
                    case 3:
                    case 4:
                    case 7:
                    case 9:
                        break;
                    default:
                        throw new EElPGPUnsupportedAlgorithmException(SBStrUtils.format("Unsupported stream cipher algorithm : %d", new Object[]{Integer.valueOf(cipherAlgorithm)}));
                }
            // The caller's cipher is stored first, so the defaults chosen below apply only when
            // cipherAlgorithm is 0.
            FKey.setSymmetricAlgorithm((byte)(cipherAlgorithm & 0xFF));
            // Salt starts at 8 bytes; only the version 6 branches below grow it to 16.
            salt = (byte[])ArrayHelper.resizeArray(salt, new byte[8], false, true);
            
            // The IV is sized to the block size of the requested cipher. Branches that swap in a
            // default cipher resize and regenerate it.
            iv = (byte[])ArrayHelper.resizeArray(iv, new byte[obnorix.PGP.SBPGPUtils.skGetBlockSize(cipherAlgorithm)], false, true);
            SBRandom.sbRndGenerate(iv, 0, iv != null ? iv.length : 0);
            FKey.setIV(SBStrUtils.copy(iv));
            
            FKey.getS2K().setHashAlgorithm(hashAlgorithm);
            
            // A null or empty passphrase always yields ptNone, whatever protection was requested.
            if ((newPassphrase == null) || (newPassphrase.length() == 0))
                realProtection = obnorix.PGP.TSBPGPProtectionType.ptNone;
            else
                realProtection = protection;
            
            if ((FKey.getVersion() == 4) || (FKey.getVersion() == 5) || (FKey.getVersion() == 6))
                switch (realProtection.fpcOrdinal())
                {
                    case 0:
                        FKey.setSymmetricAlgorithm((byte)0);
                        FKey.setS2KUsage((byte)0);
                        FKey.setIV(null);
                        break;
                    case 1:

                        {
                            if ((FKey.getSymmetricAlgorithm() & 0xFF) == 0)
                            {
                                if (FKey.getVersion() >= 6)
                                    FKey.setSymmetricAlgorithm((byte)7);
                                else
                                    FKey.setSymmetricAlgorithm((byte)3);
                                iv = (byte[])ArrayHelper.resizeArray(iv, new byte[obnorix.PGP.SBPGPUtils.skGetBlockSize(FKey.getSymmetricAlgorithm() & 0xFF)], false, true);
                                SBRandom.sbRndGenerate(iv, 0, obnorix.PGP.SBPGPUtils.skGetBlockSize(FKey.getSymmetricAlgorithm() & 0xFF));
                                FKey.setIV(SBStrUtils.copy(iv));
                            }
                            // (-2 & 0xFF) is 254. Likewise -1 gives 255 and -3 gives 253.
                            FKey.setS2KUsage((byte)(-2 & 0xFF));
                            FKey.getS2K().setS2KType((byte)0);
                        }
                        break;
                    case 2:

                        {
                            if (getVersion() == 6)
                            {
                                // Version 6 keys take a nonce sized for the AEAD algorithm instead
                                // of a cipher block, and a 16-byte salt.
                                FKey.setS2KUsage((byte)(-3 & 0xFF));
                                FKey.getS2K().setS2KType((byte)3);
                                FKey.getS2K().setCount((byte)96);
                                if ((FKey.getSymmetricAlgorithm() & 0xFF) == 0)
                                    FKey.setSymmetricAlgorithm((byte)7);
                                if ((FKey.getAEADAlgorithm() & 0xFF) == 0)
                                    FKey.setAEADAlgorithm((byte)2);
                                iv = (byte[])ArrayHelper.resizeArray(iv, new byte[obnorix.PGP.SBPGPUtils.aeadGetNonceSize(FKey.getAEADAlgorithm() & 0xFF)], false, true);
                                SBRandom.sbRndGenerate(iv, 0, iv != null ? iv.length : 0);
                                FKey.setIV(SBStrUtils.copy(iv));
                                salt = (byte[])ArrayHelper.resizeArray(salt, new byte[16], false, true);
                            } else
                            {
                                // Other key versions keep the 8-byte salt allocated above.
                                FKey.setS2KUsage((byte)(-1 & 0xFF));
                                FKey.getS2K().setS2KType((byte)3);
                                FKey.getS2K().setCount((byte)96);
                                if ((FKey.getSymmetricAlgorithm() & 0xFF) == 0)
                                    FKey.setSymmetricAlgorithm((byte)3);
                                iv = (byte[])ArrayHelper.resizeArray(iv, new byte[obnorix.PGP.SBPGPUtils.skGetBlockSize(FKey.getSymmetricAlgorithm() & 0xFF)], false, true);
                                SBRandom.sbRndGenerate(iv, 0, obnorix.PGP.SBPGPUtils.skGetBlockSize(FKey.getSymmetricAlgorithm() & 0xFF));
                                FKey.setIV(SBStrUtils.copy(iv));
                            }
                            SBRandom.sbRndGenerate(salt, 0, salt != null ? salt.length : 0);
                            FKey.getS2K().setSalt(salt);
                        }
                        break;
                    case 3:

                        {
                            if (getVersion() == 6)
                            {
                                FKey.setS2KUsage((byte)(-3 & 0xFF));
                                FKey.getS2K().setS2KType((byte)4);
                                if ((FKey.getSymmetricAlgorithm() & 0xFF) == 0)
                                    FKey.setSymmetricAlgorithm((byte)7);
                                if ((FKey.getAEADAlgorithm() & 0xFF) == 0)
                                    FKey.setAEADAlgorithm((byte)2);
                                iv = (byte[])ArrayHelper.resizeArray(iv, new byte[obnorix.PGP.SBPGPUtils.aeadGetNonceSize(FKey.getAEADAlgorithm() & 0xFF)], false, true);
                                SBRandom.sbRndGenerate(iv, 0, iv != null ? iv.length : 0);
                                FKey.setIV(SBStrUtils.copy(iv));
                                salt = (byte[])ArrayHelper.resizeArray(salt, new byte[16], false, true);
                            } else
                            {
                                FKey.setS2KUsage((byte)(-2 & 0xFF));
                                FKey.getS2K().setS2KType((byte)3);
                                FKey.getS2K().setCount((byte)96);
                                if ((FKey.getSymmetricAlgorithm() & 0xFF) == 0)
                                    FKey.setSymmetricAlgorithm((byte)3);
                                iv = (byte[])ArrayHelper.resizeArray(iv, new byte[obnorix.PGP.SBPGPUtils.skGetBlockSize(FKey.getSymmetricAlgorithm() & 0xFF)], false, true);
                                SBRandom.sbRndGenerate(iv, 0, obnorix.PGP.SBPGPUtils.skGetBlockSize(FKey.getSymmetricAlgorithm() & 0xFF));
                                FKey.setIV(SBStrUtils.copy(iv));
                            }
                            SBRandom.sbRndGenerate(salt, 0, salt != null ? salt.length : 0);
                            FKey.getS2K().setSalt(salt);
                        }
                        break;
                }
            else if ((FKey.getVersion() == 3) || (FKey.getVersion() == 2))
                switch (realProtection.fpcOrdinal())
                {
                    case 0:
                        FKey.setSymmetricAlgorithm((byte)0);
                        FKey.setIV(obnorix.Base.SBUtils.emptyArray());
                        break;
                    case 1:
                    case 2:
                    case 3:
                        // For version 2 and 3 keys, protection types 1 to 3 are handled alike.
                        // Only a zero cipher is replaced, with 1, and the IV is regenerated for
                        // it.
                        if ((FKey.getSymmetricAlgorithm() & 0xFF) == 0)
                        {
                            FKey.setSymmetricAlgorithm((byte)1);
                            
                            iv = (byte[])ArrayHelper.resizeArray(iv, new byte[obnorix.PGP.SBPGPUtils.skGetBlockSize(FKey.getSymmetricAlgorithm() & 0xFF)], false, true);
                            SBRandom.sbRndGenerate(iv, 0, obnorix.PGP.SBPGPUtils.skGetBlockSize(FKey.getSymmetricAlgorithm() & 0xFF));
                            FKey.setIV(SBStrUtils.copy(iv));
                        }
                        break;
                    // An unknown protection ordinal throws after the secret data has been read;
                    // the finally block still releases the lock and buffers.
                    default:
                        throw new EElPGPInvalidDataException("Invalid parameter");
                    
                }
            // The passphrase is set before the secret data is written back, so the fields saved
            // from getSecretData above are stored under the new passphrase and the protection
            // parameters chosen in this method.
            setPassphrase(newPassphrase);
            setSecretData(sd);
        }
        finally
        {
            // The lock is released before the buffers; sd, which holds the secret fields, is
            // released with the extra true argument.
            releaseLock();
            byte[][] sdRef = new byte[1][];
            ArrayHelper.clearElement(sdRef, 0);
            sdRef[0] = sd;
            obnorix.Base.SBUtils.releaseArray(sdRef, true);
            byte[][] ivRef = new byte[1][];
            ArrayHelper.clearElement(ivRef, 0);
            ivRef[0] = iv;
            byte[][] saltRef = new byte[1][];
            ArrayHelper.clearElement(saltRef, 0);
            saltRef[0] = salt;
            obnorix.Base.SBUtils.releaseArrays(ivRef, saltRef);
        }
    }
    
}
