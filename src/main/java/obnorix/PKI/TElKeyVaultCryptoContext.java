/*
 * Holds the state of one key-vault crypto operation made with a TElKeyVaultCryptoKey. The
 * constructor captures the key's provider, the operation code, the key algorithm and the key
 * handle, and maps the caller's parameters to a vault signature or encryption algorithm. Input
 * builds up through appendData and is read back with getData, while the outcome is placed by
 * storeResult and read with getResult. isFinished reports whether a non-empty result is stored,
 * and resetResult empties it again. Block size, mode, padding, digest size, context properties and
 * clone are unsupported and throw.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoContext;

class TElKeyVaultCryptoContext extends TElCustomCryptoContext {

     /**
      * Operation code given to the constructor; 4 and 6 select the signature path.
      */
     protected int FOperation;
     protected byte[] FData;
     protected byte[] FResult;
     protected int FKeyAlgorithm;
     protected String FKeyName;
     protected int FHashAlgorithm;
     /**
      * Key size in bits, copied from the key only for operations 4 and 6 and set to 0 otherwise;
      * estimateOutputSize is derived from it.
      */
     protected int FKeyBits;
     /**
      * The constructor sets only one of these two fields, depending on the operation, so the other
      * keeps its Java default of null.
      */
     protected TSBKeyVaultEncryptionAlgorithm FEncryptionAlgorithm;
     protected TSBKeyVaultSignatureAlgorithm FSignatureAlgorithm;

    /**
     * Leaves every field at its Java default, so FData and FResult are null here rather than empty
     * arrays.
     */
    public TElKeyVaultCryptoContext() {
        super();
    }

    public TElKeyVaultCryptoContext(int operation, TElKeyVaultCryptoKey key,
                                    TElCPParameters parameters) {
        super();
        // The provider comes from the key, so getAlgorithmClass later asks the key's own provider.
        this.FProvider = key.getCryptoProvider();
        this.FOperation = operation;
        // Both buffers start empty so that appendData has something to concatenate onto and
        // isFinished reports false.
        this.FData = SBUtils.emptyArray();
        this.FResult = SBUtils.emptyArray();
        this.FKeyAlgorithm = key.getAlgorithm();
        this.FKeyName = key.getKeyHandle();
        // operations 4 and 6 use a signature algorithm, all others an encryption algorithm
        if ((((operation == 4) ||
                (operation == 6)))) {
            this.FHashAlgorithm = SBCryptoProvKeyVault.getHashAlgorithmFromECParams(parameters);
            this.FKeyBits = key.getBits();
            this.FSignatureAlgorithm = determineSignatureAlgorithm(this.FKeyAlgorithm,
                    this.FHashAlgorithm, key.getCurve(), parameters);
        }
        else {
            this.FHashAlgorithm = 0;
            this.FKeyBits = 0;
            // The operation argument is passed as 0, so the choice rests on the parameters alone.
            this.FEncryptionAlgorithm = determineEncryptionAlgorithm(0, parameters);
        }

    }

    /**
     * Each buffer and the name go through a one-element array so the release helper can replace
     * the reference, and the returned value is written back to the field. The base Destroy runs
     * last, after these fields are released.
     */
    public void Destroy() {
        byte[][] _data = new byte[1][];
        ArrayHelper.clearSlot(_data, 0);
        _data[0] = FData;
        SBUtils.releaseArray(_data);
        this.FData = _data[0];
        String[] _KeyName = new String[1];
        ArrayHelper.clearStringSlot(_KeyName, 0);
        _KeyName[0] = FKeyName;
        SBUtils.releaseString(_KeyName);
        this.FKeyName = _KeyName[0];
        byte[][] _Result = new byte[1][];
        ArrayHelper.clearSlot(_Result, 0);
        _Result[0] = FResult;
        SBUtils.releaseArray(_Result);
        this.FResult = _Result[0];
        super.Destroy();
    }

    public final void appendData(byte[] data) {
        // Each call grows FData by concatenation, so chunks end up in the order they were
        // appended.
        this.FData = SBBufferUtils.sbConcatArrays(this.FData, data);
    }

    public TElCustomCryptoContext clone(TElCPParameters parameters) {
        throw new EElKeyVaultCryptoProviderError(88093, "Cannot clone a context");
    }

    /**
     * Null parameters, or any scheme other than OAEP, give vaultRSA1_5. With OAEP, a hash value
     * equal to the SHA-1 OID gives vaultRSA_OAEP, and a missing, empty or different hash gives
     * vaultRSA_OAEP_256.
     */
    public final TSBKeyVaultEncryptionAlgorithm determineEncryptionAlgorithm(int operation,
            TElCPParameters parameters) {
        TSBKeyVaultEncryptionAlgorithm __result = TSBKeyVaultEncryptionAlgorithm.vaultRSA1_5;
        if (parameters != null) {
          byte[] ap = parameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.
              SB_CTXPROP_ALGORITHM_SCHEME));
          if ((ap != null) && (ap.length != 0) &&
              (SBBufferUtils.compareContent(ap, SBCryptoProv.SB_ALGSCHEME_OAEP))) {
            byte[] hash = parameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.
                SB_CTXPROP_HASH_ALGORITHM));
            if ((hash != null) && (hash.length != 0) &&
                (SBBufferUtils.compareContent(hash, SBConstants.SB_OID_SHA1))) {
              __result = TSBKeyVaultEncryptionAlgorithm.vaultRSA_OAEP;
            } else {
              __result = TSBKeyVaultEncryptionAlgorithm.vaultRSA_OAEP_256;
            }

          } else {
            __result = TSBKeyVaultEncryptionAlgorithm.vaultRSA1_5;
          }
        }
        return __result;
    }

    public final TSBKeyVaultSignatureAlgorithm determineSignatureAlgorithm(int keyAlgorithm,
                                                                            int hashAlgorithm,
                                                                            String curve,
                                                                            TElCPParameters
                                                                                    parameters) {
        TSBKeyVaultSignatureAlgorithm __result = TSBKeyVaultSignatureAlgorithm.vaultRS256;
        int hashOffset = 0;
        int offs = 0;
        // This is the result when no parameter changes it: vaultRS256 for key algorithm 29697 and
        // vaultES256 for every other key algorithm, including when parameters is null.
        TSBKeyVaultSignatureAlgorithm alg = keyAlgorithm != 29697
                ? TSBKeyVaultSignatureAlgorithm.vaultES256
                : TSBKeyVaultSignatureAlgorithm.vaultRS256;
        if (parameters != null) {
          switch (keyAlgorithm) {
            case 29697 :
              {
                byte[] ap = parameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.
                    SB_CTXPROP_ALGORITHM_SCHEME));
                // A missing or empty scheme leaves the switch and keeps vaultRS256.
                if ((ap == null) || (ap.length == 0)) {
                  break;
                }
                if (SBBufferUtils.compareContent(ap, SBCryptoProv.SB_ALGSCHEME_PKCS1)) {
                  // Hash codes 28932 to 28934 map by offset. For example, 28933 gives offset 1 and
                  // vaultRS384, while a code below 28932 or above 28934 keeps vaultRS256.
                  if ((hashAlgorithm >= 28932)) {
                    hashOffset = hashAlgorithm - 28932;
                    if ((hashOffset == 0)) {
                      alg = TSBKeyVaultSignatureAlgorithm.vaultRS256;
                    } else if ((hashOffset == 1)) {
                      alg = TSBKeyVaultSignatureAlgorithm.vaultRS384;
                    } else if ((hashOffset == 2)) {
                      alg = TSBKeyVaultSignatureAlgorithm.vaultRS512;
                    }
                  }
                } else if (SBBufferUtils.compareContent(ap, SBCryptoProv.SB_ALGSCHEME_PSS)) {
                  // For PSS the variant comes from the MGF algorithm, not from hashAlgorithm, and
                  // a missing MGF value leaves vaultRS256.
                  byte[] mgfOID = parameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.
                      SB_CTXPROP_MGF_ALGORITHM));
                  if ((mgfOID == null) || (mgfOID.length == 0)) {
                    break;
                  }
                  int mgfAlg = SBConstants.getAlgorithmByOID(mgfOID, false);
                  // MGF codes 516 to 518 map to PS256, PS384 and PS512. For example, 517 gives
                  // offset 1 and vaultPS384, and any other code keeps vaultRS256.
                  if ((mgfAlg >= 516)) {
                    offs = mgfAlg - 516;
                    if ((offs == 0)) {
                      alg = TSBKeyVaultSignatureAlgorithm.vaultPS256;
                    } else if ((offs == 1)) {
                      alg = TSBKeyVaultSignatureAlgorithm.vaultPS384;
                    } else if ((offs == 2)) {
                      alg = TSBKeyVaultSignatureAlgorithm.vaultPS512;
                    }
                  }
                }
            }
            break;
            case 29701 :
              {
                // Curve names are compared without regard to case, and a curve matching none of
                // the four names keeps vaultES256.
                if (SBStrUtils.stringEqualsIgnoreCase(curve, "P-256")) {
                  alg = TSBKeyVaultSignatureAlgorithm.vaultES256;
                }

                if (SBStrUtils.stringEqualsIgnoreCase(curve, "P-256K")) {
                  alg = TSBKeyVaultSignatureAlgorithm.vaultES256K;
                }

                if (SBStrUtils.stringEqualsIgnoreCase(curve, "P-384")) {
                  alg = TSBKeyVaultSignatureAlgorithm.vaultES384;
                }

                if (SBStrUtils.stringEqualsIgnoreCase(curve, "P-521")) {
                  alg = TSBKeyVaultSignatureAlgorithm.vaultES512;
                }
            }
            break;
          }
        }
        __result = alg;
        return __result;
    }

    public long estimateOutputSize(long inputSize) {
        // Key bits are divided by 8 and one is added, so a 2048-bit key gives 257. Because
        // FKeyBits is 0 for operations other than 4 and 6, the estimate there is 1.
        long __result = (this.getKeySize() >>> 3) + 1;
        return __result;
    }

    public int getAlgorithm() {
        return this.FKeyAlgorithm;
    }

    public int getAlgorithmClass() {
        // Delegates to the provider that was taken from the key at construction.
        return this.FProvider.getAlgorithmClass(this.FKeyAlgorithm);
    }

    public int getBlockSize() {
        throw new EElKeyVaultCryptoProviderError(88066, "Unsupported feature");
    }

    public byte[] getContextProp(byte[] propOID, byte[] defValue) {
        throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
    }

    public byte[] getData() {
        // Returns the accumulated buffer itself, not a copy.
        return this.FData;
    }

    public int getDigestSize() {
        throw new EElKeyVaultCryptoProviderError(88066, "Unsupported feature");
    }

    public TSBKeyVaultEncryptionAlgorithm getEncryptionAlgorithm() {
        TSBKeyVaultEncryptionAlgorithm __result = TSBKeyVaultEncryptionAlgorithm.vaultRSA1_5;
        // Returns the value chosen in the constructor, which is null for a context built for
        // operation 4 or 6.
        return FEncryptionAlgorithm;
    }

    public String getKeyName() {
        return this.FKeyName;
    }

    public int getKeySize() {
        return this.FKeyBits;
    }

    public int getMode() {
        throw new EElKeyVaultCryptoProviderError(88066, "Unsupported feature");
    }

    public int getPadding() {
        throw new EElKeyVaultCryptoProviderError(88066, "Unsupported feature");
    }

    public final byte[] getResult() {
        return this.FResult;
    }

    public TSBKeyVaultSignatureAlgorithm getSignatureAlgorithm() {
        TSBKeyVaultSignatureAlgorithm __result = TSBKeyVaultSignatureAlgorithm.vaultRS256;
        return FSignatureAlgorithm;
    }

    public final boolean isFinished() {
        boolean __result = false;
        // A stored empty array counts as not finished, the same as null.
        __result = this.FResult != null && this.FResult.length != 0;
        return __result;
    }

    public final void resetResult() {
        // Releases the old result first, then replaces it with an empty array so that isFinished
        // returns false.
        byte[][] _Result = new byte[1][];
        ArrayHelper.clearSlot(_Result, 0);
        _Result[0] = FResult;
        SBUtils.releaseArray(_Result);
        this.FResult = _Result[0];
        this.FResult = SBUtils.emptyArray();
    }

    public void setBlockSize(int value) {
        throw new EElKeyVaultCryptoProviderError(88066, "Unsupported feature");
    }

    public void setContextProp(byte[] propOID, byte[] propValue) {
        throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
    }

    public void setDigestSize(int value) {
        throw new EElKeyVaultCryptoProviderError(88066, "Unsupported feature");
    }

    public void setKeySize(int value) {
        // Key size is fixed from the key at construction and cannot be changed afterwards.
        throw new EElKeyVaultCryptoProviderError(88091, "Cannot modify read-only property");
    }

    public void setMode(int value) {
        throw new EElKeyVaultCryptoProviderError(88066, "Unsupported feature");
    }

    public void setPadding(int value) {
        throw new EElKeyVaultCryptoProviderError(88066, "Unsupported feature");
    }

    public final void storeResult(byte[] value) {
        // Stores a copy, so later changes to the caller's array do not alter the stored result.
        this.FResult = SBBufferUtils.cloneArray(value);
    }

    //
    // Initializing typed constants and global variables
    //
    static {
        // Runs once when the class is loaded, and the helper it calls has an empty body.
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
