/*
 * Implements password-based protection of a document encryption key. A password, a random salt and
 * a spin count are hashed into a cipher key, and the salt (or a hash of it) gives the IV.
 * generateEncryptionInfo creates the salt and an encrypted verifier pair. isPasswordValid later
 * decrypts that pair to check a password. encryptEncryptionKey and decryptEncryptionKey wrap and
 * unwrap the document key with the same derivation. A non-empty FSaltValue marks the state as
 * fixed: most setters then throw, and key and IV generation create the salt on first use when it
 * is still empty.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyAndBlockLengths;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;

public class TElOfficeOpenXMLPasswordKeyEncryptor extends TElOfficeOpenXMLKeyEncryptor {

    /**
     * Numeric cipher id, passed to the crypto factory and mapped to and from the XML string form;
     * setCipherAlgorithm accepts only seven ids.
     */
    int FCipherAlgorithm;

    /**
     * Chaining mode passed to the factory, except for the one cipher id that getSymmetricCrypto
     * always creates with cmDefault.
     */
    TSBSymmetricCryptoMode FCipherChaining;

    /**
     * Key length in bits; generateEncryptionKey produces FKeyBits >>> 3 bytes, so 128 gives a
     * 16-byte key.
     */
    int FKeyBits;

    /**
     * Cipher block length in bytes; it sets the IV length and the multiple that plaintexts are
     * rounded up to before encryption.
     */
    int FBlockSize;

    /**
     * Numeric hash id, used for key derivation, IV derivation and the verifier hash.
     */
    int FHashAlgorithm;

    /**
     * Digest length in bytes (digest bits >>> 3); isPasswordValid requires the recomputed verifier
     * hash to have exactly this length.
     */
    int FHashSize;

    /**
     * Salt length in bytes and also the length of the random verifier input; the setters keep it
     * within 1..65536.
     */
    int FSaltSize;

    /**
     * Number of extra hash rounds in generateEncryptionKey; 0 skips the loop.
     */
    int FSpinCount;

    /**
     * Encoded as UTF-16LE into the first key-derivation hash; setPassword allows 1 to 255
     * characters.
     */
    String FPassword;

    /**
     * Random salt; once non-empty, encryption info exists and the setters guarded by it throw.
     */
    byte[] FSaltValue;

    /**
     * Random verifier input, padded to whole blocks and encrypted under the key derived with the
     * verifier-input block key.
     */
    byte[] FEncryptedVerifierHashInput;

    /**
     * Hash of the verifier input, padded to whole blocks and encrypted under the key derived with
     * the verifier-hash-value block key.
     */
    byte[] FEncryptedVerifierHashValue;

    /**
     * Document key encrypted by encryptEncryptionKey; decryptEncryptionKey reads it back.
     */
    byte[] FEncryptedKeyValue;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Leaves every field at its Java default, so FSaltValue is null, which every length check
     * treats as empty.
     */
    public TElOfficeOpenXMLPasswordKeyEncryptor() {
        super();
    }

    /**
     * Sets the default parameters: a 128-bit key, 16-byte blocks, CBC chaining, a 20-byte hash
     * size, a 16-byte salt and 100000 spins. The salt and encrypted buffers start empty, so the
     * first key derivation triggers generateEncryptionInfo.
     */
    public TElOfficeOpenXMLPasswordKeyEncryptor(TElOfficeOpenXMLAgileEncryptionHandler aOwner) {
        super(aOwner);

        FCipherAlgorithm = 28677;

        FCipherChaining =  TSBSymmetricCryptoMode.cmCBC;

        FKeyBits = 128;

        FBlockSize = 16;

        FHashAlgorithm = 28929;

        FHashSize = 20;

        FSaltSize = 16;

        FSpinCount = 100000;

        FPassword = "";

        FSaltValue =  SBUtils.emptyArray();

        FEncryptedVerifierHashInput =  SBUtils.emptyArray();

        FEncryptedVerifierHashValue =  SBUtils.emptyArray();

        FEncryptedKeyValue =  SBUtils.emptyArray();


    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Hands each byte buffer and the password to SBUtils release helpers through one-element
     * holder arrays, writing the holder slot back into the field. It does this before the base
     * class Destroy runs.
     */
    @Override
    public void Destroy() {
        byte[][] FSaltValue_ = new byte[1][];
        ArrayHelper.initBytes(FSaltValue_, 0);
        FSaltValue_[0] = FSaltValue;
        SBUtils.releaseArray(FSaltValue_);
        FSaltValue = FSaltValue_[0];

        byte[][] FEncryptedVerifierHashInput_ = new byte[1][];
        ArrayHelper.initBytes(FEncryptedVerifierHashInput_, 0);
        FEncryptedVerifierHashInput_[0] = FEncryptedVerifierHashInput;
        SBUtils.releaseArray(FEncryptedVerifierHashInput_);
        FEncryptedVerifierHashInput = FEncryptedVerifierHashInput_[0];

        byte[][] FEncryptedVerifierHashValue_ = new byte[1][];
        ArrayHelper.initBytes(FEncryptedVerifierHashValue_, 0);
        FEncryptedVerifierHashValue_[0] = FEncryptedVerifierHashValue;
        SBUtils.releaseArray(FEncryptedVerifierHashValue_);
        FEncryptedVerifierHashValue = FEncryptedVerifierHashValue_[0];

        byte[][] FEncryptedKeyValue_ = new byte[1][];
        ArrayHelper.initBytes(FEncryptedKeyValue_, 0);
        FEncryptedKeyValue_[0] = FEncryptedKeyValue;
        SBUtils.releaseArray(FEncryptedKeyValue_);
        FEncryptedKeyValue = FEncryptedKeyValue_[0];

        String[] FPassword_ = new String[1];
        ArrayHelper.initStrings(FPassword_, 0);
        FPassword_[0] = FPassword;
        SBUtils.releaseString(FPassword_, true);
        FPassword = FPassword_[0];

        super.Destroy();
    }

    /**
     * Builds the XML form of this encryptor. Sizes, the salt, the spin count and the three
     * encrypted buffers are copied across as they are, while the cipher, chaining and hash ids are
     * converted to their string names through SBOfficeSecurity.
     */
    @Override
    public TElOfficeXMLKeyEncryptor createXMLKeyEncryptor() {
        TElOfficeXMLKeyEncryptor result;


        TElOfficeXMLPasswordKeyEncryptor Output;


        Output = new TElOfficeXMLPasswordKeyEncryptor();

        Output.setSaltSize(FSaltSize);

        Output.setBlockSize(FBlockSize);

        Output.setKeyBits(FKeyBits);

        Output.setHashSize(FHashSize);

        Output.setCipherAlgorithm(SBOfficeSecurity.agileEncryptionCipherAlgorithmToString(FCipherAlgorithm));

        Output.setCipherChaining(SBOfficeSecurity.agileEncryptionCipherChainingToString(FCipherChaining));

        Output.setHashAlgorithm(SBOfficeSecurity.agileEncryptionHashAlgorithmToString(FHashAlgorithm));

        Output.setSaltValue(FSaltValue);

        Output.setSpinCount(FSpinCount);

        Output.setEncryptedVerifierHashInput(FEncryptedVerifierHashInput);

        Output.setEncryptedVerifierHashValue(FEncryptedVerifierHashValue);

        Output.setEncryptedKeyValue(FEncryptedKeyValue);

        result = Output;

        return result;
    }

    /**
     * Returns the document key unwrapped from FEncryptedKeyValue. It uses the key derived with the
     * encrypted-key-value block key and the salt-based IV, with no padding. Nothing here trims the
     * zero-rounding that encryptEncryptionKey added, so the result is as long as the decrypted
     * block data.
     */
    @Override
    public byte[] decryptEncryptionKey() {
        byte[] result;

        TElSymmetricCrypto Crypto;

        TElSymmetricKeyMaterial KeyMaterial;

        int TempResultSize;

        byte[] buffer1;

        byte[] buffer2;

        result = new byte[0];

        // Without a salt there is nothing to derive a key from; this also stops
        // generateEncryptionKey from creating fresh encryption info during a decrypt.
        if ((((FSaltValue == null) ? 0 : FSaltValue.length) == 0)) {
            throw new EElOfficeSecurityError(733196, "Document is not encrypted");
        } 

        // The password check runs first, so a wrong password raises an error instead of returning
        // wrong key bytes.
        if (!isPasswordValid()) {
            throw new EElOfficeSecurityError(733444, "Invalid password");
        } 

        Crypto =  getSymmetricCrypto();

        KeyMaterial =  new TElSymmetricKeyMaterial(FHandler.getCryptoProviderManager(), null);

        try {

            // Only the block key differs from the verifier steps; salt, password and spin count
            // are shared, so this key matches the one encryptEncryptionKey used.
            KeyMaterial.setKey( generateEncryptionKey(SBOfficeSecurity.AGILE_ENCRYPTED_KEY_VALUE_BLOCK_KEY) );

            // An empty block key makes generateIV return the salt fitted to FBlockSize.
            KeyMaterial.setIV( generateIV( SBUtils.emptyByteArray()) );

            Crypto.setKeyMaterial(KeyMaterial);

            // No padding is applied or removed, because the stored ciphertext is already a whole
            // number of blocks.
            Crypto.setPadding(TSBSymmetricCipherPadding.cpNone);

            // first call reports the output size, second call does the decryption
            buffer1 = FEncryptedKeyValue;
            byte[][] result_ = new byte[1][];
            ArrayHelper.initBytes(result_, 0);
            result_[0] = result;
            TempResultSize = Crypto.decrypt(buffer1, 0, (buffer1 != null) ? buffer1.length : 0, result_, 0, 0);
            // The size reported by the first call becomes the length of the output buffer for the
            // second call.
            result = (byte[]) ArrayHelper.resize(result_[0], new byte[TempResultSize], false, true);

            buffer2 = FEncryptedKeyValue;
            byte[][] result_ref = new byte[1][];
            ArrayHelper.initBytes(result_ref, 0);
            result_ref[0] = result;
            TempResultSize = Crypto.decrypt(buffer2, 0, (buffer2 != null) ? buffer2.length : 0, result_ref, 0, TempResultSize);
            // The buffer is cut to the byte count the second decrypt reports.
            result = (byte[]) ArrayHelper.resize(result_ref[0], new byte[TempResultSize], false, true);
        } finally {
            Object[] Crypto_ = new Object[1]; Crypto_[0] = Crypto;
            SBUtils.freeAndNil(Crypto_);
            Crypto = (TElSymmetricCrypto)Crypto_[0];

            Object[] KeyMaterial_ = new Object[1]; KeyMaterial_[0] = KeyMaterial;
            SBUtils.freeAndNil(KeyMaterial_);
            KeyMaterial = (TElSymmetricKeyMaterial)KeyMaterial_[0];
        }


        return result;
    }

    /**
     * Wraps aKey into FEncryptedKeyValue. If no salt exists yet, it first creates the salt and
     * verifier, which fixes all parameters from then on. Nothing is returned; callers read the
     * result through the XML form or the field.
     */
    @Override
    public void encryptEncryptionKey(byte[] aKey) {




        TElSymmetricCrypto Crypto;

        TElSymmetricKeyMaterial KeyMaterial;

        int Iterator;

        byte[] TempResult;

        int TempResultSize;

        int sblenTemp1;

        int sblenTemp2;

        // Generating here keeps the verifier and the wrapped key under the same salt; later calls
        // with a salt present reuse it.
        if ((((FSaltValue == null) ? 0 : FSaltValue.length) == 0)) {
            generateEncryptionInfo();
        } 

        // The crypto object and key material are created per call and freed in the finally block,
        // so an exception cannot leak them.
        Crypto =  getSymmetricCrypto();

        KeyMaterial =  new TElSymmetricKeyMaterial(FHandler.getCryptoProviderManager(), null);

        try {

            KeyMaterial.setKey( generateEncryptionKey(SBOfficeSecurity.AGILE_ENCRYPTED_KEY_VALUE_BLOCK_KEY) );

            KeyMaterial.setIV( generateIV( SBUtils.emptyByteArray()) );

            Crypto.setKeyMaterial(KeyMaterial);

            Crypto.setPadding(TSBSymmetricCipherPadding.cpNone);

            // pad the key up to a whole number of cipher blocks
            sblenTemp1 = (aKey != null) ? aKey.length : 0;
            // The block count rounds up: a 20-byte key with 16-byte blocks gives 16 * ((20 + 15) /
            // 16) = 32 bytes, and a 32-byte key stays at 32.
            TempResult = (byte[]) ArrayHelper.resize(aKey, new byte[FBlockSize * ((sblenTemp1 + FBlockSize - 1) / FBlockSize)], false, true);

            sblenTemp2 = (TempResult != null) ? TempResult.length : 0;
            byte[][] FEncryptedKeyValue_ = new byte[1][];
            ArrayHelper.initBytes(FEncryptedKeyValue_, 0);
            FEncryptedKeyValue_[0] = FEncryptedKeyValue;
            // First pass with a zero output size obtains the needed size; the field is then
            // resized to it.
            TempResultSize = Crypto.encrypt(TempResult, 0, sblenTemp2, FEncryptedKeyValue_, 0, 0);
            FEncryptedKeyValue = FEncryptedKeyValue_[0];
            FEncryptedKeyValue = (byte[]) ArrayHelper.resize(FEncryptedKeyValue, new byte[TempResultSize], false, true);

            sblenTemp2 = (TempResult != null) ? TempResult.length : 0;
            byte[][] FEncryptedKeyValue_ref = new byte[1][];
            ArrayHelper.initBytes(FEncryptedKeyValue_ref, 0);
            FEncryptedKeyValue_ref[0] = FEncryptedKeyValue;
            // Second pass encrypts into the sized buffer, and the returned count sets the final
            // length of FEncryptedKeyValue.
            Iterator = Crypto.encrypt(TempResult, 0, sblenTemp2, FEncryptedKeyValue_ref, 0, TempResultSize);
            FEncryptedKeyValue = FEncryptedKeyValue_ref[0];
            FEncryptedKeyValue = (byte[]) ArrayHelper.resize(FEncryptedKeyValue, new byte[Iterator], false, true);
        } finally {
            Object[] Crypto_ = new Object[1]; Crypto_[0] = Crypto;
            SBUtils.freeAndNil(Crypto_);
            Crypto = (TElSymmetricCrypto)Crypto_[0];

            Object[] KeyMaterial_ = new Object[1]; KeyMaterial_[0] = KeyMaterial;
            SBUtils.freeAndNil(KeyMaterial_);
            KeyMaterial = (TElSymmetricKeyMaterial)KeyMaterial_[0];

        }
    }

    /**
     * Creates the salt and the encrypted verifier pair that isPasswordValid checks against. Both
     * keys are derived with generateEncryptionKey, which only works here because the salt has
     * already been filled before those calls. The temporary verifier input and hash are released
     * in the outer finally block.
     */
    public final void generateEncryptionInfo() {
        byte[] Iterator;

        byte[] Hash;

        TElSymmetricCrypto Crypto;

        TElSymmetricKeyMaterial KeyMaterial;

        int TempResultSize;

        int sblenTemp1;

        int sblenTemp2;

        Iterator = new byte[0];

        Hash = new byte[0];

        try {

            // FSaltSize is at least 1 via the setters, so the salt becomes non-empty here. This
            // prevents generateEncryptionKey and generateIV from calling back into this method.
            FSaltValue = (byte[]) ArrayHelper.resize(FSaltValue, new byte[FSaltSize], false, true);

            byte[][] Iterator_ref = new byte[1][];
            ArrayHelper.initBytes(Iterator_ref, 0);
            Iterator_ref[0] = Iterator;
            // The verifier input has the salt's length, so a 16-byte salt gives 16 random input
            // bytes.
            Iterator_ref[0] = (byte[]) ArrayHelper.resize(Iterator_ref[0], new byte[FSaltSize], false, true);
            Iterator = Iterator_ref[0];

            // Salt and verifier input are filled independently from the random generator.
            SBRandom.sbRndGenerate(FSaltValue, (FSaltValue != null) ? FSaltValue.length : 0);

            SBRandom.sbRndGenerate(Iterator, (Iterator != null) ? Iterator.length : 0);

            // The verifier hash covers the unpadded input; isPasswordValid rehashes exactly
            // FSaltSize decrypted bytes to match it.
            TElHashFunction HashFunction = new  TElHashFunction( FHashAlgorithm,  (TElCPParameters) null, FHandler.getCryptoProviderManager() ,  (TElCustomCryptoProvider) null  );
            try {
                HashFunction.update(Iterator);
                Hash = HashFunction.finish();
            } finally {
                Object[] HashFunction_ = new Object[1]; HashFunction_[0] = HashFunction;
                SBUtils.freeAndNil(HashFunction_);
                HashFunction = (TElHashFunction)HashFunction_[0];

            }

            // FHashSize is reset to the real digest length, so the size check in isPasswordValid
            // matches what was written.
            FHashSize = (Hash != null) ? Hash.length : 0;

            Crypto =  getSymmetricCrypto();

            KeyMaterial =  new TElSymmetricKeyMaterial(FHandler.getCryptoProviderManager(), null);

            try {

                // The verifier input is encrypted under its own block key, so its ciphertext
                // differs from that of the hash even under the same password.
                KeyMaterial.setKey( generateEncryptionKey(SBOfficeSecurity.AGILE_ENCRYPTED_VERIFIER_HASH_INPUT_BLOCK_KEY) );

                // Both verifier encryptions use the same salt-based IV, because generateIV
                // receives an empty block key each time.
                KeyMaterial.setIV( generateIV( SBUtils.emptyByteArray()) );

                Crypto.setKeyMaterial(KeyMaterial);

                Crypto.setPadding(TSBSymmetricCipherPadding.cpNone);

                sblenTemp1 = (Iterator != null) ? Iterator.length : 0;
                byte[][] Iterator_ref0 = new byte[1][];
                ArrayHelper.initBytes(Iterator_ref0, 0);
                Iterator_ref0[0] = Iterator;
                // Rounds the input up to whole blocks; with a 16-byte salt and 16-byte blocks it
                // stays 16 bytes.
                Iterator_ref0[0] = (byte[]) ArrayHelper.resize(Iterator_ref0[0], new byte[FBlockSize * ((sblenTemp1 + FBlockSize - 1) / FBlockSize)], false, true);
                Iterator = Iterator_ref0[0];

                sblenTemp2 = (Iterator != null) ? Iterator.length : 0;
                byte[][] FEncryptedVerifierHashInput_ = new byte[1][];
                ArrayHelper.initBytes(FEncryptedVerifierHashInput_, 0);
                FEncryptedVerifierHashInput_[0] = FEncryptedVerifierHashInput;
                // Size query, then at 378 the real encryption, as in encryptEncryptionKey.
                TempResultSize = Crypto.encrypt(Iterator, 0, sblenTemp2, FEncryptedVerifierHashInput_, 0, 0);
                FEncryptedVerifierHashInput = FEncryptedVerifierHashInput_[0];
                FEncryptedVerifierHashInput = (byte[]) ArrayHelper.resize(FEncryptedVerifierHashInput, new byte[TempResultSize], false, true);

                sblenTemp2 = (Iterator != null) ? Iterator.length : 0;
                byte[][] FEncryptedVerifierHashInput_ref = new byte[1][];
                ArrayHelper.initBytes(FEncryptedVerifierHashInput_ref, 0);
                FEncryptedVerifierHashInput_ref[0] = FEncryptedVerifierHashInput;
                TempResultSize = Crypto.encrypt(Iterator, 0, sblenTemp2, FEncryptedVerifierHashInput_ref, 0, TempResultSize);
                FEncryptedVerifierHashInput = FEncryptedVerifierHashInput_ref[0];
                FEncryptedVerifierHashInput = (byte[]) ArrayHelper.resize(FEncryptedVerifierHashInput, new byte[TempResultSize], false, true);

                // The key material is given a new key and IV while the same crypto object is
                // reused for the hash value.
                KeyMaterial.setKey( generateEncryptionKey(SBOfficeSecurity. AGILE_ENCRYPTED_VERIFIER_HASH_VALUE_BLOCK_KEY ) );

                KeyMaterial.setIV( generateIV( SBUtils.emptyByteArray()) );

                sblenTemp1 = (Hash != null) ? Hash.length : 0;
                // A 20-byte hash with 16-byte blocks is resized to 16 * ((20 + 15) / 16) = 32
                // bytes before encryption.
                Hash = (byte[]) ArrayHelper.resize(Hash, new byte[FBlockSize * ((sblenTemp1 + FBlockSize - 1) / FBlockSize)], false, true);

                sblenTemp2 = (Hash != null) ? Hash.length : 0;
                byte[][] FEncryptedVerifierHashValue_ = new byte[1][];
                ArrayHelper.initBytes(FEncryptedVerifierHashValue_, 0);
                FEncryptedVerifierHashValue_[0] = FEncryptedVerifierHashValue;
                TempResultSize = Crypto.encrypt(Hash, 0, sblenTemp2, FEncryptedVerifierHashValue_, 0, 0);
                FEncryptedVerifierHashValue = FEncryptedVerifierHashValue_[0];
                FEncryptedVerifierHashValue = (byte[]) ArrayHelper.resize(FEncryptedVerifierHashValue, new byte[TempResultSize], false, true);

                sblenTemp2 = (Hash != null) ? Hash.length : 0;
                byte[][] FEncryptedVerifierHashValue_ref = new byte[1][];
                ArrayHelper.initBytes(FEncryptedVerifierHashValue_ref, 0);
                FEncryptedVerifierHashValue_ref[0] = FEncryptedVerifierHashValue;
                // The returned count gives the final length; with the numbers above the stored
                // hash value is 32 bytes.
                TempResultSize = Crypto.encrypt(Hash, 0, sblenTemp2, FEncryptedVerifierHashValue_ref, 0, TempResultSize);
                FEncryptedVerifierHashValue = FEncryptedVerifierHashValue_ref[0];
                FEncryptedVerifierHashValue = (byte[]) ArrayHelper.resize(FEncryptedVerifierHashValue, new byte[TempResultSize], false, true);
            } finally {
                Object[] Crypto_ = new Object[1]; Crypto_[0] = Crypto;
                SBUtils.freeAndNil(Crypto_);
                Crypto = (TElSymmetricCrypto)Crypto_[0];

                Object[] KeyMaterial_ = new Object[1]; KeyMaterial_[0] = KeyMaterial;
                SBUtils.freeAndNil(KeyMaterial_);
                KeyMaterial = (TElSymmetricKeyMaterial)KeyMaterial_[0];

            }
        } finally {
            // Runs even when encryption fails, so the plaintext verifier input and hash are always
            // handed to releaseArray.
            byte[][] Iterator_ref = new byte[1][];
            ArrayHelper.initBytes(Iterator_ref, 0);
            Iterator_ref[0] = Iterator;
            SBUtils.releaseArray(Iterator_ref);

            byte[][] Hash_ref = new byte[1][];
            ArrayHelper.initBytes(Hash_ref, 0);
            Hash_ref[0] = Hash;
            SBUtils.releaseArray(Hash_ref);

        }
    }

    /**
     * Derives a cipher key of FKeyBits >>> 3 bytes. It hashes the salt with the password, then
     * runs FSpinCount rounds of rehashing, then hashes the result with aBlockKey. The last digest
     * is cut or extended to the key length. The same salt, password and spin count with a
     * different block key give the distinct keys used for the verifier input, the verifier hash
     * and the document key.
     */
    public final byte[] generateEncryptionKey(byte[] aBlockKey) {
        byte[] result;



        TElHashFunction ForEachAccumulator;

        byte[] Hash;

        int Iterator;

        byte[] Temp;

        int sblenTemp1;

        int sblenTemp2;


        result =  new byte[0];

        Hash = new byte[0];

        Temp = new byte[0];

        // Ensures a salt exists; during encryption setup this generates the encryption info, and
        // during checks the salt has already been loaded.
        if (((FSaltValue == null) ? 0 : FSaltValue.length) == 0) {
            generateEncryptionInfo();
        } 

        ForEachAccumulator =  new  TElHashFunction( FHashAlgorithm,  (TElCPParameters) null, FHandler.getCryptoProviderManager() ,  (TElCustomCryptoProvider) null  );
        try {
            // Salt first, then the password bytes, form the initial digest.
            ForEachAccumulator.update(FSaltValue, 0, (FSaltValue != null) ? FSaltValue.length : 0);
            // The password is turned into UTF-16LE bytes, so each character adds two bytes to the
            // first hash input.
            Temp = SBUtils.getBytesUTF16LEStr(FPassword);
            ForEachAccumulator.update(Temp, 0, (Temp != null) ? Temp.length : 0);
            // Temp is reused as the 4-byte round counter buffer once the password bytes have been
            // hashed.
            Temp = (byte[]) ArrayHelper.resize(Temp, new byte[4], false, true);
            Hash = ForEachAccumulator.finish();
            // iterated hashing: H(i || H(previous))
            for (Iterator = 0; Iterator <= (FSpinCount - 1); Iterator++) {
                ForEachAccumulator.reset();

                byte[][] Temp_ = new byte[1][];
                ArrayHelper.initBytes(Temp_, 0);
                Temp_[0] = Temp;
                // The round number i is written into the 4-byte buffer at offset 0 before it is
                // hashed with the previous digest.
                SBOfficeBinaryCore.uInt32ToBuffer(Temp_, 0, Iterator);
                Temp = Temp_[0];
                ForEachAccumulator.update(Temp, 0, (Temp != null) ? Temp.length : 0);
                ForEachAccumulator.update(Hash);
                Hash = ForEachAccumulator.finish();
            }
            // After the loop, a final round binds the digest to aBlockKey, so each block key
            // yields its own key.
            ForEachAccumulator.reset();
            ForEachAccumulator.update(Hash);
            ForEachAccumulator.update(aBlockKey, 0, (aBlockKey != null) ? aBlockKey.length : 0);
            Hash = ForEachAccumulator.finish();

            // FKeyBits >>> 3 converts bits to bytes: 256 gives 32 bytes, and with a 20-byte digest
            // bytes 20..31 become 0x36.
            result = (byte[]) ArrayHelper.resize(result, new byte[FKeyBits >>> 3], false, true);

            sblenTemp1 = (Hash != null) ? Hash.length : 0;
            sblenTemp2 = (result != null) ? result.length : 0;
            if (sblenTemp2 > sblenTemp1) {
                // key longer than the hash: pad the rest with 0x36
                SBBufferUtils.sbMove(Hash, 0, result, 0, (Hash != null) ? Hash.length : 0);

                for (Iterator = sblenTemp1; Iterator <= sblenTemp2 - 1; Iterator++) {
                    result[Iterator] = (byte)0x36;
                }
            } else {
                // When the key is not longer than the digest, only its leading bytes are kept; 128
                // bits takes the first 16 of 20 digest bytes.
                SBBufferUtils.sbMove(Hash, 0, result, 0, (result != null) ? result.length : 0);
            }
        } finally {
            Object[] ForEachAccumulator_ = new Object[1]; ForEachAccumulator_[0] = ForEachAccumulator;
            SBUtils.freeAndNil(ForEachAccumulator_);
            ForEachAccumulator = (TElHashFunction)ForEachAccumulator_[0];

            byte[][] Hash_ref = new byte[1][];
            ArrayHelper.initBytes(Hash_ref, 0);
            Hash_ref[0] = Hash;
            SBUtils.releaseArray(Hash_ref);

            byte[][] Temp_ref = new byte[1][];
            ArrayHelper.initBytes(Temp_ref, 0);
            Temp_ref[0] = Temp;
            SBUtils.releaseArray(Temp_ref);

        }


        return result;
    }

    /**
     * Returns an IV of exactly FBlockSize bytes. With an empty aBlockKey it starts from a copy of
     * the salt; otherwise it starts from the digest of the salt followed by aBlockKey. Every call
     * in this class passes an empty block key, so the IV is the salt fitted to the block length.
     */
    public final byte[] generateIV(byte[] aBlockKey) {
        byte[] result;

        int sblenTemp1;

        // Creating the encryption info here guarantees a salt to build the IV from.
        if (((FSaltValue == null) ? 0 : FSaltValue.length) == 0) {
            generateEncryptionInfo();
        } 

        // Both null and zero-length block keys take the salt-copy branch.
        if (((aBlockKey == null) ? 0 : aBlockKey.length) != 0) {
            TElHashFunction HashFunction = new  TElHashFunction( FHashAlgorithm,  (TElCPParameters) null, FHandler.getCryptoProviderManager() ,  (TElCustomCryptoProvider) null  );
            try {
                HashFunction.update(FSaltValue);
                HashFunction.update(aBlockKey, 0, (aBlockKey != null) ? aBlockKey.length : 0);
                result = HashFunction.finish();

            } finally {
                Object[] HashFunction_ = new Object[1]; HashFunction_[0] = HashFunction;
                SBUtils.freeAndNil(HashFunction_);
                HashFunction = (TElHashFunction)HashFunction_[0];

            }
        } else {
            // The salt is cloned so that resizing below cannot change FSaltValue.
            result = SBBufferUtils.cloneArray(FSaltValue);
        } 

        sblenTemp1 = (result != null) ? result.length : 0;

        // An 8-byte salt with 16-byte blocks gives 8 salt bytes followed by eight bytes of 0x36.
        if (sblenTemp1 < FBlockSize) {
            // IV shorter than a block: pad the rest with 0x36
            result = (byte[]) ArrayHelper.resize(result, new byte[FBlockSize], false, true);

            for (int i_ = sblenTemp1; i_ <= (((result != null) ? result.length : 0) - 1); i_++) {
                result[i_] = (byte)0x36;
            }
        } else {
            // Longer inputs are cut to the block length; a 20-byte digest with 16-byte blocks
            // keeps its first 16 bytes.
            result = (byte[]) ArrayHelper.resize(result, new byte[FBlockSize], false, true);
        } 


        return result;
    }

    public int getCipherAlgorithm() {
        int result;

        result = FCipherAlgorithm;

        return result;
    }

    /**
     * The cmDefault assignment is overwritten at once, so the stored chaining mode is always
     * returned.
     */
    public TSBSymmetricCryptoMode getCipherChaining() {
        TSBSymmetricCryptoMode result;

        result =  TSBSymmetricCryptoMode.cmDefault;

        result = FCipherChaining;

        return result;
    }

    public int getHashAlgorithm() {
        int result;

        result = FHashAlgorithm;

        return result;
    }

    public String getPassword() {
        String result;


        result = FPassword;

        return result;
    }

    public int getSaltSize() {
        int result;


        result = FSaltSize;

        return result;
    }

    public int getSpinCount() {
        int result;

        result = FSpinCount;

        return result;
    }

    /**
     * Creates a new cipher instance through a temporary factory, which is freed before returning.
     * The caller owns the result, and every caller in this class frees it in a finally block.
     */
    public final TElSymmetricCrypto getSymmetricCrypto() {
        TElSymmetricCrypto result;

        TElSymmetricCryptoFactory Crypto;

        Crypto =  new TElSymmetricCryptoFactory();

        try {

            // The handler's provider manager is passed to the factory only when a handler exists;
            // otherwise the factory is left with its own setting.
            if (FHandler != null) {
                Crypto.setCryptoProviderManager(FHandler.getCryptoProviderManager());
            } 

            // This one cipher id is always requested in cmDefault mode, whatever FCipherChaining
            // holds.
            if (FCipherAlgorithm == 28673) {
                result = Crypto.createInstance(FCipherAlgorithm, TSBSymmetricCryptoMode.cmDefault);
            } else {
                result = Crypto.createInstance(FCipherAlgorithm, FCipherChaining);
            } 
        } finally {
            Object[] Crypto_ = new Object[1]; Crypto_[0] = Crypto;
            SBUtils.freeAndNil(Crypto_);
            Crypto = (TElSymmetricCryptoFactory)Crypto_[0];

        }
        return result;
    }

    /**
     * Checks FPassword against the stored verifier. It decrypts the verifier input and the
     * verifier hash with keys derived from the current password, hashes the first FSaltSize input
     * bytes, and compares that digest with the leading bytes of the decrypted hash. A completed
     * comparison is cached in FUserInfoValid and FUserInfoChecked, and setPassword clears the
     * cache.
     */
    public final boolean isPasswordValid() {
        boolean result;


        byte[] DecryptedInput;

        byte[] DecryptedHash;

        TElSymmetricCrypto Crypto;

        TElSymmetricKeyMaterial KeyMaterial;

        int TempResultSize;

        byte[] ValidationHash;

        int sblenTemp1;

        int sblenTemp2;

        DecryptedInput = new byte[0];

        DecryptedHash = new byte[0];

        ValidationHash = new byte[0];

        // Checked before the cache, so a missing salt always raises an error, even after an
        // earlier successful check.
        if ((((FSaltValue == null) ? 0 : FSaltValue.length) == 0)) {
            throw new EElOfficeSecurityError(733196, "Document is not encrypted");
        } 

        // When a result is cached, no decryption runs and the stored answer is returned.
        if (!FUserInfoChecked) {
            try {

                Crypto =  getSymmetricCrypto();

                KeyMaterial =  new TElSymmetricKeyMaterial(FHandler.getCryptoProviderManager(), null);

                try {

                    // A wrong password gives a wrong key, so the decrypted data simply fails the
                    // hash comparison below; no error is raised for it.
                    KeyMaterial.setKey( generateEncryptionKey(SBOfficeSecurity.AGILE_ENCRYPTED_VERIFIER_HASH_INPUT_BLOCK_KEY) );

                    KeyMaterial.setIV( generateIV( SBUtils.emptyByteArray()) );

                    Crypto.setKeyMaterial(KeyMaterial);

                    Crypto.setPadding(TSBSymmetricCipherPadding.cpNone);

                    byte[][] DecryptedInput_ = new byte[1][];
                    ArrayHelper.initBytes(DecryptedInput_, 0);
                    DecryptedInput_[0] = DecryptedInput;
                    TempResultSize = Crypto.decrypt(FEncryptedVerifierHashInput, 0, (FEncryptedVerifierHashInput != null) ? FEncryptedVerifierHashInput.length : 0, DecryptedInput_, 0, 0);
                    DecryptedInput = (byte[]) ArrayHelper.resize(DecryptedInput_[0], new byte[TempResultSize], false, true);

                    byte[][] DecryptedInput_ref = new byte[1][];
                    ArrayHelper.initBytes(DecryptedInput_ref, 0);
                    DecryptedInput_ref[0] = DecryptedInput;
                    TempResultSize = Crypto.decrypt(FEncryptedVerifierHashInput, 0, (FEncryptedVerifierHashInput != null) ? FEncryptedVerifierHashInput.length : 0, DecryptedInput_ref, 0, TempResultSize);
                    DecryptedInput = (byte[]) ArrayHelper.resize(DecryptedInput_ref[0], new byte[TempResultSize], false, true);

                    // The same crypto object is reused for the hash value with a new key and IV
                    // set on the key material.
                    KeyMaterial.setKey( generateEncryptionKey(SBOfficeSecurity. AGILE_ENCRYPTED_VERIFIER_HASH_VALUE_BLOCK_KEY ) );

                    KeyMaterial.setIV( generateIV( SBUtils.emptyByteArray()) );

                    byte[][] DecryptedHash_ = new byte[1][];
                    ArrayHelper.initBytes(DecryptedHash_, 0);
                    DecryptedHash_[0] = DecryptedHash;
                    TempResultSize = Crypto.decrypt(FEncryptedVerifierHashValue, 0, (FEncryptedVerifierHashValue != null) ? FEncryptedVerifierHashValue.length : 0, DecryptedHash_, 0, 0);
                    DecryptedHash = (byte[]) ArrayHelper.resize(DecryptedHash_[0], new byte[TempResultSize], false, true);

                    byte[][] DecryptedHash_ref = new byte[1][];
                    ArrayHelper.initBytes(DecryptedHash_ref, 0);
                    DecryptedHash_ref[0] = DecryptedHash;
                    TempResultSize = Crypto.decrypt(FEncryptedVerifierHashValue, 0, (FEncryptedVerifierHashValue != null) ? FEncryptedVerifierHashValue.length : 0, DecryptedHash_ref, 0, TempResultSize);
                    DecryptedHash = (byte[]) ArrayHelper.resize(DecryptedHash_ref[0], new byte[TempResultSize], false, true);
                } finally {
                    Object[] Crypto_ = new Object[1]; Crypto_[0] = Crypto;
                    SBUtils.freeAndNil(Crypto_);
                    Crypto = (TElSymmetricCrypto)Crypto_[0];

                    Object[] KeyMaterial_ = new Object[1]; KeyMaterial_[0] = KeyMaterial;
                    SBUtils.freeAndNil(KeyMaterial_);
                    KeyMaterial = (TElSymmetricKeyMaterial)KeyMaterial_[0];

                }
                // The decrypted input must hold at least FSaltSize bytes before it can be
                // rehashed.
                sblenTemp1 = (DecryptedInput != null) ? DecryptedInput.length : 0;
    
                if (sblenTemp1 >= FSaltSize) {

                    TElHashFunction HashFunction = new  TElHashFunction( FHashAlgorithm,  (TElCPParameters) null, FHandler.getCryptoProviderManager() ,  (TElCustomCryptoProvider) null  );
                    try {
                        // Only the first FSaltSize bytes are hashed, because encryption padded the
                        // random input to whole blocks.
                        HashFunction.update(DecryptedInput, 0, FSaltSize);
                        ValidationHash = HashFunction.finish();

                    } finally {
                        Object[] HashFunction_ = new Object[1]; HashFunction_[0] = HashFunction;
                        SBUtils.freeAndNil(HashFunction_);
                        HashFunction = (TElHashFunction)HashFunction_[0];

                    }
                    sblenTemp1 = (ValidationHash != null) ? ValidationHash.length : 0;
                    sblenTemp2 = (DecryptedHash != null) ? DecryptedHash.length : 0;
                    // The decrypted hash is padded to whole blocks, so it must be at least
                    // FHashSize bytes long. A 20-byte hash stored in 32 bytes passes, and only its
                    // first 20 bytes are compared.
                    if (sblenTemp1 != (FHashSize) || sblenTemp2 < (FHashSize)) {
                        result = false;
                    } else {
                        // The comparison length is the recomputed digest length, which equals
                        // FHashSize at this point.
                        result = SBBufferUtils.compareMem(DecryptedHash, 0, ValidationHash, 0, (ValidationHash != null) ? ValidationHash.length : 0);
                    } 

                    // Only a completed comparison is cached; the short-input branch below returns
                    // false without setting FUserInfoChecked, so the next call decrypts again.
                    FUserInfoValid = result;
                    FUserInfoChecked = true;
                } else {
                    result = false;
                } 
            } finally {
                byte[][] DecryptedInput_ref0 = new byte[1][];
                ArrayHelper.initBytes(DecryptedInput_ref0, 0);
                DecryptedInput_ref0[0] = DecryptedInput;
                SBUtils.releaseArray(DecryptedInput_ref0);

                byte[][] DecryptedHash_ref0 = new byte[1][];
                ArrayHelper.initBytes(DecryptedHash_ref0, 0);
                DecryptedHash_ref0[0] = DecryptedHash;
                SBUtils.releaseArray(DecryptedHash_ref0);

                byte[][] ValidationHash_ref = new byte[1][];
                ArrayHelper.initBytes(ValidationHash_ref, 0);
                ValidationHash_ref[0] = ValidationHash;
                SBUtils.releaseArray(ValidationHash_ref);

            }
        } else {
            // Cached answer, valid until setPassword clears FUserInfoChecked.
            result = FUserInfoValid;
        } 

        return result;
    }

    /**
     * Loads all parameters and encrypted buffers from their XML form, checking each against what
     * the crypto factory reports. Setting FSaltValue marks the state as already encrypted, so the
     * guarded setters reject changes after a load.
     */
    @Override
    public void loadFromXMLKeyEncryptor(TElOfficeXMLKeyEncryptor aKeyEncryptor) {
        TElSymmetricCryptoFactory CryptoFactory;

        TElSymmetricKeyAndBlockLengths KeyAndBlockLengths;

        // The cast requires the password variant of the XML encryptor; any other subtype raises a
        // ClassCastException.
        TElOfficeXMLPasswordKeyEncryptor PasswordEncryptor = (TElOfficeXMLPasswordKeyEncryptor) aKeyEncryptor;

        FSaltSize = PasswordEncryptor.getSaltSize();

        FSaltValue = PasswordEncryptor.getSaltValue();

        // The declared size must lie in 1..65536 and equal the real salt length; a 16-byte size
        // with a 12-byte salt is rejected.
        if (FSaltSize < 1 || FSaltSize > 65536 || (((FSaltValue == null) ? 0 : FSaltValue.length) != FSaltSize)) {
            throw new EElOfficeSecurityError(733451, "Invalid salt size");
        } 

        FCipherAlgorithm = SBOfficeSecurity.agileEncryptionStringToCipherAlgorithm(PasswordEncryptor.getCipherAlgorithm());

        // the algorithm name alone does not carry the key size
        if (FCipherAlgorithm == 28677) {
            // Key bits of 192 or 256 select one of the other two cipher ids; any other value keeps
            // the mapped id.
            if (PasswordEncryptor.getKeyBits() == 192) {
                FCipherAlgorithm = 28678;
            } else if(PasswordEncryptor.getKeyBits() == 256) {
                FCipherAlgorithm = 28679;
            } 
        } 

        CryptoFactory =  new TElSymmetricCryptoFactory();

        try {
            CryptoFactory.setCryptoProviderManager(FHandler.getCryptoProviderManager());

            KeyAndBlockLengths = new TElSymmetricKeyAndBlockLengths();

            // Key and block lengths come from the factory's defaults for the chosen cipher, not
            // from the XML.
            CryptoFactory.getDefaultKeyAndBlockLengths(FCipherAlgorithm, KeyAndBlockLengths);

            FKeyBits = 8 * KeyAndBlockLengths.KeyLen;

            FBlockSize = KeyAndBlockLengths.BlockLen;
        } finally {
            Object[] CryptoFactory_ = new Object[1]; CryptoFactory_[0] = CryptoFactory;
            SBUtils.freeAndNil(CryptoFactory_);
            CryptoFactory = (TElSymmetricCryptoFactory)CryptoFactory_[0];

        }

        // Block lengths of 0 or 1 are raised to 2, the same adjustment setCipherAlgorithm makes.
        if (FBlockSize <= 1) {
            FBlockSize = 2;
        } 

        // The declared key bits must equal the factory's key length times 8, so a mismatch between
        // the name and the declared size is rejected.
        if (PasswordEncryptor.getKeyBits() != FKeyBits) {
            throw new EElOfficeSecurityError(733449, "Invalid encryption algorithm key size");
        } 

        if (PasswordEncryptor.getBlockSize() != FBlockSize) {
            throw new EElOfficeSecurityError(733452, "Invalid block size");
        } 

        FCipherChaining = SBOfficeSecurity.agileEncryptionStringToCipherChaining(PasswordEncryptor.getCipherChaining());

        FHashAlgorithm = SBOfficeSecurity.agileEncryptionStringToHashAlgorithm(PasswordEncryptor.getHashAlgorithm());

        // The hash size is derived from the algorithm, and the XML value must match it exactly.
        FHashSize = SBUtils.getDigestSizeBits(FHashAlgorithm) >>> 3;

        if (PasswordEncryptor.getHashSize() != FHashSize) {
            throw new EElOfficeSecurityError(733453, "Invalid hash size");
        } 

        FSpinCount = PasswordEncryptor.getSpinCount();

        // The accepted range 0..10,000,000 is the same as in setSpinCount.
        if (FSpinCount < 0 || FSpinCount > 10000000) {
            throw new EElOfficeSecurityError(733454, "Invalid spin count");
        } 

        // The encrypted buffers are taken as given; their contents are only checked later, by
        // isPasswordValid.
        FEncryptedVerifierHashInput = PasswordEncryptor.getEncryptedVerifierHashInput();

        FEncryptedVerifierHashValue = PasswordEncryptor.getEncryptedVerifierHashValue();

        FEncryptedKeyValue = PasswordEncryptor.getEncryptedKeyValue();


    }

    /**
     * Sets the cipher id and takes FKeyBits and FBlockSize from the factory defaults for it. It is
     * allowed only before a salt exists.
     */
    public final void setCipherAlgorithm(int aCipherAlgorithm) {
        TElSymmetricCryptoFactory CryptoFactory;

        TElSymmetricKeyAndBlockLengths KeyAndBlockLenghts;

        // Any non-empty salt blocks the change, because the stored verifier and key depend on the
        // current cipher.
        if ( ((FSaltValue == null) ? 0 : FSaltValue.length) != 0 ) {
            throw new EElOfficeSecurityError(733463, 
                "Cannot modify encryption handler properties (document already encrypted)");
        } 

        // Only the seven listed ids pass; any other id raises an error that carries the rejected
        // number.
        if ((aCipherAlgorithm != 28677)  &&
            (aCipherAlgorithm != 28678)   &&
            (aCipherAlgorithm != 28676)   &&
            (aCipherAlgorithm != 28673)      &&
            (aCipherAlgorithm != 28674)      &&
            (aCipherAlgorithm != 28675)	   &&
            (aCipherAlgorithm != 28679)) {
            throw new EElOfficeSecurityError(733441, "Unsupported algorithm (%d)", aCipherAlgorithm);
        } 

        // The id is stored before the factory lookup, so if the lookup throws, FCipherAlgorithm is
        // already changed while the key and block sizes are not.
        FCipherAlgorithm = aCipherAlgorithm;


        CryptoFactory =  new TElSymmetricCryptoFactory();
        try {
            CryptoFactory.setCryptoProviderManager(FHandler.getCryptoProviderManager());
            KeyAndBlockLenghts =  new TElSymmetricKeyAndBlockLengths();

            // The key length is reported in bytes and the block length in bytes; a 16-byte key
            // gives FKeyBits of 128.
            CryptoFactory.getDefaultKeyAndBlockLengths(FCipherAlgorithm, KeyAndBlockLenghts);
            FKeyBits = 8 * KeyAndBlockLenghts.KeyLen;
            FBlockSize = KeyAndBlockLenghts.BlockLen;
            // Block lengths of 0 or 1 are raised to 2.
            if (FBlockSize <= 1) {
                FBlockSize = 2;
            } 

        } finally {
            Object[] CryptoFactory_ = new Object[1]; CryptoFactory_[0] = CryptoFactory;
            SBUtils.freeAndNil(CryptoFactory_);
            CryptoFactory = (TElSymmetricCryptoFactory)CryptoFactory_[0];

        }
    }

    /**
     * Accepts only modes whose ordinal is 2 or 4, and only while no salt exists.
     */
    public final void setCipherChaining(TSBSymmetricCryptoMode aCipherChaining) {
        if ( ((FSaltValue == null) ? 0 : FSaltValue.length) != 0 ){
            throw new EElOfficeSecurityError(733463, "Cannot modify encryption handler properties (document already encrypted)");
        } 

        // The check uses fpcOrdinal, so it depends on the constant order of
        // TSBSymmetricCryptoMode.
        if ((aCipherChaining.fpcOrdinal() != 2) && (aCipherChaining.fpcOrdinal() != 4)) {
            throw new EElOfficeSecurityError(733443, "Invalid cipher mode");
        } 

        FCipherChaining = aCipherChaining;
    }

    /**
     * Sets the hash id from a fixed list of accepted ids, only while no salt exists, and
     * recomputes FHashSize from the digest length.
     */
    public final void setHashAlgorithm(int aHashAlgorithm) {
        if ( ((FSaltValue == null) ? 0 : FSaltValue.length) != 0 ) {
            throw new EElOfficeSecurityError(733463, "Cannot modify encryption handler properties (document already encrypted)");
        } 

        // Any id outside this list raises an error that includes the rejected value.
        if ((aHashAlgorithm != 28929)     &&
            (aHashAlgorithm != 28932)   &&
            (aHashAlgorithm != 28933)   &&
            (aHashAlgorithm != 28934)   &&
            (aHashAlgorithm != 28946)      &&
            (aHashAlgorithm != 28944)  &&
            (aHashAlgorithm != 28945)  &&
            (aHashAlgorithm != 28947)  &&
            (aHashAlgorithm != 28948)  &&
            (aHashAlgorithm != 28949) &&
            (aHashAlgorithm != 28950) &&
            (aHashAlgorithm != 28951)  &&
            (aHashAlgorithm != 28952)    &&
            (aHashAlgorithm != 28953)   &&
            (aHashAlgorithm != 28954)    &&
            (aHashAlgorithm != 28930)    &&
            (aHashAlgorithm != 28936)    &&
            (aHashAlgorithm != 28937) 
            ) {
            throw new EElOfficeSecurityError(733442, "Unsupported hash algorithm (%d)", aHashAlgorithm);
        } 

        FHashAlgorithm = aHashAlgorithm;

        // The digest size in bits is shifted right by 3 to give bytes, so a 160-bit digest gives
        // 20.
        FHashSize = SBUtils.getDigestSizeBits(FHashAlgorithm) >>> 3;
    }

    /**
     * Accepts 1 to 255 characters and is not blocked by an existing salt, so a password can be set
     * after loading a document.
     */
    public final void setPassword(String aPassword) {

        if (aPassword == null || aPassword.length() <= 0) {
            throw new EElOfficeSecurityError(733466, "Password is too short");
        } 

        if ((aPassword != null && aPassword.length() > 255) ) {
            throw new EElOfficeSecurityError(733467, "Password is too long");
        } 

        FPassword = aPassword;
        // Clears the cached check so the next isPasswordValid decrypts again with the new
        // password.
        FUserInfoChecked = false;
    }

    /**
     * Sets the salt length, which is also the verifier input length, within 1..65536 and only
     * before a salt exists.
     */
    public final void setSaltSize(int aSaltSize) {
        if ( (((FSaltValue == null) ? 0 : FSaltValue.length) != 0 ) ){
            throw new EElOfficeSecurityError(733463, "Cannot modify encryption handler properties (document already encrypted)");
        } 

        // A lower bound of 1 keeps generated salts non-empty, which the salt-length checks
        // elsewhere rely on.
        if ( (aSaltSize < 1 || aSaltSize > 65536) )  {
          throw new EElOfficeSecurityError(733451, "Invalid salt size");
        } 

        FSaltSize = aSaltSize;
    }

    /**
     * Sets the number of derivation rounds, only before a salt exists.
     */
    public final void setSpinCount(int aSpinCount) {
        if ( ((FSaltValue == null) ? 0 : FSaltValue.length) != 0 ) {
            throw new EElOfficeSecurityError(733463, "Cannot modify encryption handler properties (document already encrypted)");
        } 

        // The range 0..10,000,000 matches the check applied when loading from XML.
        if ((aSpinCount < 0 || aSpinCount > 10000000)) {
            throw new EElOfficeSecurityError(733454, "Invalid spin count");
        } 

        FSpinCount = aSpinCount;
    }

}
