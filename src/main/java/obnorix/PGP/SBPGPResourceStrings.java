/*
 * Holds the fixed English message texts for PGP error conditions as public constants, in
 * alphabetical order of name. They are compile-time constant strings, so the compiler copies their
 * values into the classes that read them. After a text is changed, those classes must be
 * recompiled to show the new text.
 */
package obnorix.PGP;

public final class SBPGPResourceStrings {

    public static final String SPGPArmoringNotSupported = "Self-extractable files do not support armoring";
    public static final String SPGPBadDecryptedKey = "Bad decrypted key";
    /**
     * The text gives the remedy along with the cause, so it can be shown to a user unchanged.
     */
    public static final String SPGPBoundToSecretKey = "This public key is bound to secret key. Please remove the secret key first.";
    public static final String SPGPDataSizeTooLarge = "Data size is to large";
    public static final String SPGPDecompressionFailed = "Decompression failed";
    /**
     * The parenthesised hint names a likely cause; SPGPSigningFailed follows the same pattern.
     */
    public static final String SPGPDecryptionFailed = "Decryption failed (secret key mismatch?)";
    /**
     * Format string with one %s placeholder. String.format(SPGPFailedToOpenFile, name) gives the
     * text with name in place of %s.
     */
    public static final String SPGPFailedToOpenFile = "Failed to open %s";
    public static final String SPGPInconsistentPublicAndSecretKeys = "Inconsistent public and secret keys";
    public static final String SPGPIndexOutOfBounds = "Index out of bounds";
    /**
     * %d needs an integral argument such as an int or long; String.format throws
     * IllegalFormatConversionException if it gets a String or a double.
     */
    public static final String SPGPInternalException = "Internal exception [%d]";
    public static final String SPGPInvalidArmor = "Invalid armor";
    public static final String SPGPInvalidCRC = "Invalid CRC";
    public static final String SPGPInvalidData = "Invalid data";
    public static final String SPGPInvalidEncryptionAlgorithm = "Invalid encryption algorithm";
    public static final String SPGPInvalidHeaderLine = "Invalid header line";
    public static final String SPGPInvalidInitialVector = "Invalid initial vector";
    public static final String SPGPInvalidKeyData = "Invalid PGP key data";
    /**
     * Unlike most entries, this text has two sentences: first the kind of error, then its cause.
     */
    public static final String SPGPInvalidKeyS2K = "Invalid S2K: Not enough data to calculate key material.";
    public static final String SPGPInvalidKeySize = "Invalid key size";
    public static final String SPGPInvalidKeyUsage = "Invalid key usage";
    public static final String SPGPInvalidKeyVersion = "Invalid key version";
    public static final String SPGPInvalidKeyringPacketSequence = "Invalid keyring packet sequence";
    public static final String SPGPInvalidMPInt = "Invalid multi-precision integer";
    public static final String SPGPInvalidPacket = "Invalid PGP packet";
    public static final String SPGPInvalidPacketData = "Invalid packet data";
    public static final String SPGPInvalidPacketSequence = "Invalid packet sequence";
    public static final String SPGPInvalidPacketType = "Invalid PGP packet type";
    public static final String SPGPInvalidPadding = "Invalid PKCS1 padding";
    public static final String SPGPInvalidParameter = "Invalid parameter";
    public static final String SPGPInvalidPassword = "Invalid password";
    public static final String SPGPInvalidPublicKeyPacketSequence = "Invalid public key packet sequence";
    public static final String SPGPInvalidResyncSize = "Invalid resync data size";
    public static final String SPGPInvalidS2KType = "Invalid S2K type";
    public static final String SPGPInvalidSaltSize = "Invalid salt size";
    public static final String SPGPInvalidSecretKeyPacketSequence = "Invalid secret key packet sequence";
    public static final String SPGPInvalidSignData = "Invalid sign data";
    public static final String SPGPInvalidSignature = "Invalid signature";
    public static final String SPGPInvalidSignatureSize = "Invalid signature size";
    public static final String SPGPInvalidSignatureSubpacket = "Invalid signature subpacket";
    public static final String SPGPInvalidSignatureSubpackets = "Invalid signature subpackets";
    public static final String SPGPInvalidSignatureType = "Invalid signature type";
    public static final String SPGPInvalidSigningAlgorithm = "Invalid signing algorithm";
    public static final String SPGPInvalidSymmetricKey = "Invalid symmetric key";
    public static final String SPGPInvalidTypeCast = "Invalid type cast";
    public static final String SPGPInvalidX509Certificate = "Invalid X.509 certificate";
    /**
     * The key-state texts run from here to SPGPKeyringNotAssigned. Each describes a key in the
     * wrong state or a key that lacks material.
     */
    public static final String SPGPKeyAlreadyPrepared = "Key is already prepared for the cryptographic operation";
    public static final String SPGPKeyDataNotSet = "Key data not set";
    public static final String SPGPKeyDoesNotMatchSignature = "Key does not match signature";
    public static final String SPGPKeyIsAlreadyBeingGenerated = "Key is already being generated";
    /**
     * The text names BeginGenerate() inside a string, which the compiler does not check. It has to
     * be kept in step with that name by hand.
     */
    public static final String SPGPKeyIsNotBeingGenerated = "Key is not being generated, use BeginGenerate() method";
    public static final String SPGPKeyIsReadOnly = "Cannot modify key";
    public static final String SPGPKeyNotExportable = "Private key material is not exportable";
    public static final String SPGPKeyPrivateKeyNotAvailable = "Private key is not available";
    public static final String SPGPKeyringNotAssigned = "Keyring property is not assigned";
    /**
     * This tamper message is separate from SPGPInvalidSignature and SPGPInvalidCRC, so each
     * failure gets its own text.
     */
    public static final String SPGPMessageWasTampered = "Message was tampered";
    /**
     * These two texts state naming rules for input and output streams. They have no placeholder
     * for the stream itself.
     */
    public static final String SPGPNoAnonymousInputStreams = "All input streams must have corresponding names";
    public static final String SPGPNoAnonymousOutputStream = "The output stream must have some name";
    public static final String SPGPNoDataToSign = "No data to sign";
    public static final String SPGPNoKeyForDecryption = "No appropriate OpenPGP secret key for decryption found";
    public static final String SPGPNoKeyForEncryption = "No suitable OpenPGP public key for encryption found";
    public static final String SPGPNoPublicKeyFound = "No public key found";
    public static final String SPGPNoSecretKeyFound = "No secret key found";
    public static final String SPGPNoSecretKeys = "No secret keys";
    public static final String SPGPSignatureDataNotSet = "Signature isn't filled properly";
    public static final String SPGPSignatureReadOnly = "Signature is in read-only state";
    public static final String SPGPSigningFailed = "Signing failed (secret key mismatch/passphrase not provided?)";
    /**
     * Like SPGPUnknownBlockType, this takes one %d shown in square brackets; a value of 7 gives
     * 'Unexpected block type: [7]'.
     */
    public static final String SPGPUnexpectedBlockType = "Unexpected block type: [%d]";
    public static final String SPGPUnexpectedCharacter = "Unexpected character";
    public static final String SPGPUnexpectedEndOfData = "Unexpected end of data";
    public static final String SPGPUnexpectedEndOfPacket = "Unexpected end of packet";
    public static final String SPGPUnexpectedPacket = "Unexpected packet";
    public static final String SPGPUnknownBlockType = "Unknown block type: [%d]";
    /**
     * Takes one %d for the algorithm number, in brackets like the block-type messages.
     */
    public static final String SPGPUnknownCompressionAlgorithm = "Unknown compression algorithm: [%d]";
    public static final String SPGPUnknownDataType = "Unknown data type";
    public static final String SPGPUnknownKeyAlgorithm = "Unknown Public Key algorithm";
    public static final String SPGPUnknownKeyVersion = "Unknown PGP key version";
    public static final String SPGPUnknownPacketVersion = "Unknown PGP packet version";
    public static final String SPGPUnknownSignatureAlgorithm = "Unknown PGP signature algorithm";
    public static final String SPGPUnknownSignatureSubpacket = "Unknown signature subpacket";
    public static final String SPGPUnknownSignatureVersion = "Unknown PGP signature version";
    /**
     * Here %d follows ' : ' with no brackets, as in SPGPUnsupportedStreamAlgorithm; a value of 3
     * gives 'Unsupported AEAD cipher algorithm : 3'.
     */
    public static final String SPGPUnsupportedAEADAlgorithm = "Unsupported AEAD cipher algorithm : %d";
    public static final String SPGPUnsupportedCriticalPacket = "Unsupported critical packet";
    public static final String SPGPUnsupportedEllipticCurve = "Unsupported elliptic curve";
    public static final String SPGPUnsupportedHashAlgorithm = "Unsupported hash algorithm";
    public static final String SPGPUnsupportedKeyMaterial = "Unsupported key material";
    public static final String SPGPUnsupportedS2KType = "Unsupported S2K type";
    public static final String SPGPUnsupportedStreamAlgorithm = "Unsupported stream cipher algorithm : %d";
    public static final String SPGPUnsupportedSymmetricAlgorithm = "Unsupported symmetric algorithm";
    public static final String SPGPUnsupportedSymmetricMode = "Unsupported symmetric mode";
    /**
     * General version message with no placeholder, alongside the specific key, packet and
     * signature version texts above.
     */
    public static final String SPGPUnsupportedVersion = "Unsupported version";
}
