/*
 * Converts between KMIP numeric enumerations and the library's own identifiers for certificate,
 * public key, hash, HMAC and symmetric algorithms, elliptic curves, paddings and cipher modes. It
 * also converts key usage between X.509 certificate or certificate request extensions and a KMIP
 * usage bit mask, records parse errors, and writes readable dumps of KMIP credentials, objects,
 * key blocks and key values. The conversions mostly come in pairs, a FromKMIP method and a kmip
 * method going the other way, and each kmip table inverts its partner for every value the FromKMIP
 * side accepts. The two directions mark an unknown value differently: most FromKMIP maps return
 * 32767, while every kmip map returns -1. The dump methods form a chain: dumperKMIPObject chooses
 * a branch by object class and passes any key block to dumperKMIPKeyBlock, which passes the key
 * value to dumperKMIPKeyValue; each one checks the shared static SBDumper.Dumper first, so any of
 * them can be called alone.
 */
package obnorix.KMIP;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.PKI.TElCertificateRequest;

/**
 * Holder of static helpers with no fields; every member is a public static final method, so
 * callers need no instance and the only state the methods share is the global SBDumper.Dumper read
 * by the dump methods.
 */
public final class SBKMIPCommon
{
    // Maps a KMIP cryptographic algorithm to a certificate algorithm identifier
    public static final int certificateAlgorithmFromKMIP(int algorithm)
    {
        // Fifteen KMIP values are listed, and each is matched to one library value; for example 4
        // gives 7, 9 gives 5 and 12 gives 15. kmipSignatureAlgorithm reverses this table, so
        // kmipSignatureAlgorithm(15) gives back 12.
        switch (algorithm)
        {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 7;
            case 5:
                return 8;
            case 6:
                return 9;
            case 7:
                return 10;
            case 9:
                return 5;
            case 10:
                return 34;
            case 11:
                return 35;
            case 12:
                return 15;
            case 13:
                return 17;
            case 14:
                return 18;
            case 15:
                return 19;
            case 16:
                return 20;
        }
        // Values with no case, such as 0, 8, 17 or a negative number, end here. This overload
        // reports an unknown value as 32767, while the two-argument overload below uses -1.
        return 32767;
    }

    // Maps a KMIP cryptographic algorithm combined with a digest to a certificate algorithm identifier
    public static final int certificateAlgorithmFromKMIP(int algorithm, int digestAlgorithm)
    {
        // The outer value picks a family and the digest picks the member within it. Example:
        // algorithm 4 with digest 3 gives 2, the same as the one-argument result for 2.
        // publicAndHashAlgorithmFromKMIP(2) gives publicKeyAlgorithmFromKMIP(4) and
        // hashAlgorithmFromKMIP(3), so these three methods agree on that pair.
        switch (algorithm)
        {
            case 4:
                // For algorithm 4, digest 2 and any digest outside 1 and 3 to 8 give 0, not -1. A
                // caller therefore sees 0 for an unknown digest here but -1 for an unknown outer
                // algorithm.
                switch (digestAlgorithm)
                {
                    case 1:
                        return 1;
                    case 3:
                        return 2;
                    case 4:
                        return 3;
                    case 5:
                        return 7;
                    case 6:
                        return 8;
                    case 7:
                        return 9;
                    case 8:
                        return 10;
                    default:
                        return 0;
                }

            case 5:
                // For algorithm 5 an unlisted digest falls back to 4 instead of failing; for
                // example (5, 1) gives 4 and (5, 4) gives 5, which matches the one-argument result
                // for 9.
                switch (digestAlgorithm)
                {
                    case 4:
                        return 5;
                    case 5:
                        return 34;
                    case 6:
                        return 35;
                    default:
                        return 4;
                }

            case 6:
                // For algorithm 6 an unlisted digest falls back to 15; for example (6, 3) gives 15
                // and (6, 7) gives 19, the same as the one-argument result for 15.
                switch (digestAlgorithm)
                {
                    case 5:
                        return 17;
                    case 6:
                        return 18;
                    case 7:
                        return 19;
                    case 8:
                        return 20;
                    default:
                        return 15;
                }

            // Algorithms 13 and 26 ignore digestAlgorithm entirely, so (13, any digest) gives 6
            // and (26, any digest) gives 21.
            case 13:
                return 6;

            case 26:
                return 21;
        }
        // Any other outer value ends here, including 1, 2 and 3, which the one-argument overload
        // does accept.
        return -1;
    }

    /**
     * Writes one line per credential field to the shared dumper and picks the set of fields from
     * the runtime class of each list item. Password and device credentials write their password as
     * a run of asterisks whose count equals the password length, so only the length reaches the
     * dump. Byte fields are written with writeBinary at offset 0 over the whole array.
     */
    public static final void dumperKMIPCredentials(
        TSBDumperDetailLevel dumperDetailLevel,
        String prefix,
        String New1,
        String New2,
        String New3,
        String New4,
        TElKMIPCredentialList crtypeData
    )
    {
        // This guard opens every dump method. When no dumper is installed, or its level has
        // ordinal 0, the method returns before it touches any argument, so even a null list costs
        // nothing while dumping is off.
        if (SBDumper.Dumper == null || SBDumper.Dumper.getLevel().fpcOrdinal() == 0)
        {
            return;
        }

        // A null list and a count of zero or less both take this branch and write a single "empty"
        // line, so callers need not check the list first.
        if (crtypeData == null || crtypeData.getCount() <= 0)
        {
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Credentials: empty");
        }
        else
        {
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Credentials: ");

            // The count was checked to be positive just above; the <= count-1 bound visits each
            // index from 0 to count-1 once.
            for (int i = 0; i <= crtypeData.getCount() - 1; i++)
            {
                // The items are sorted by instanceof in the order password, device, attestation,
                // and the first match wins. A null item fails all three tests, because instanceof
                // is false for null, and is reported as Unknown.
                if (crtypeData.getItems(i) instanceof TElKMIPPasswordCredential)
                {
                    SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Credential Type: Password");
                    SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Username: " + ((TElKMIPPasswordCredential)crtypeData.getItems(i)).getUsername());
                    // Example: the password "secret" has 6 characters and is written as "Password:
                    // ******". A null password passes a count of 0 instead of reading length() on
                    // null.
                    SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Password: " + SBUtils.stringOfChar('*', ((TElKMIPPasswordCredential)crtypeData.getItems(i)).getPassword() == null ? 0 : ((TElKMIPPasswordCredential)crtypeData.getItems(i)).getPassword().length()));
                }
                else if (crtypeData.getItems(i) instanceof TElKMIPDeviceCredential)
                {
                    SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Credential Type: Device");
                    // The device fields are joined with + as plain strings, so by Java's
                    // concatenation rules a null field appears as the text "null".
                    SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Device Serial Number: " + ((TElKMIPDeviceCredential)crtypeData.getItems(i)).getDeviceSerialNumber());
                    // The device password is masked the same way as the password credential: one
                    // asterisk per character, with a count of 0 when it is null.
                    SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Password: " + SBUtils.stringOfChar('*', ((TElKMIPDeviceCredential)crtypeData.getItems(i)).getPassword() == null ? 0 : ((TElKMIPDeviceCredential)crtypeData.getItems(i)).getPassword().length()));
                    SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Device Identifier: " + ((TElKMIPDeviceCredential)crtypeData.getItems(i)).getDeviceIdentifier());
                    SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Network Identifier: " + ((TElKMIPDeviceCredential)crtypeData.getItems(i)).getNetworkIdentifier());
                    SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Machine Identifier: " + ((TElKMIPDeviceCredential)crtypeData.getItems(i)).getMachineIdentifier());
                    SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Media Identifier: " + ((TElKMIPDeviceCredential)crtypeData.getItems(i)).getMediaIdentifier());
                }
                else if (crtypeData.getItems(i) instanceof TElKMIPAttestationCredential)
                {
                    SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Credential Type: Attestation");
                    SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Nonce ID:");
                    // The length argument is worked out with a null test, so .length is never read
                    // on a null array; a null ID goes to writeBinary with length 0. Every
                    // writeBinary call in this class follows the same rule.
                    SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPAttestationCredential)crtypeData.getItems(i)).getNonce().getID(), 0, (((TElKMIPAttestationCredential)crtypeData.getItems(i)).getNonce().getID() == null ? 0 : ((TElKMIPAttestationCredential)crtypeData.getItems(i)).getNonce().getID().length));
                    SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Nonce Value:");
                    SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPAttestationCredential)crtypeData.getItems(i)).getNonce().getValue(), 0, (((TElKMIPAttestationCredential)crtypeData.getItems(i)).getNonce().getValue() == null ? 0 : ((TElKMIPAttestationCredential)crtypeData.getItems(i)).getNonce().getValue().length));
                    // The attestation type is written as its decimal number through intToStr, not
                    // as a name.
                    SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Attestation Type: " + SBStrUtils.intToStr((((TElKMIPAttestationCredential)crtypeData.getItems(i)).getAttestationType())));
                    SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Attestation Measurement:");
                    SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPAttestationCredential)crtypeData.getItems(i)).getAttestationMeasurement(), 0, (((TElKMIPAttestationCredential)crtypeData.getItems(i)).getAttestationMeasurement() == null ? 0 : ((TElKMIPAttestationCredential)crtypeData.getItems(i)).getAttestationMeasurement().length));
                    SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Attestation Assertion:");
                    SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPAttestationCredential)crtypeData.getItems(i)).getAttestationAssertion(), 0, (((TElKMIPAttestationCredential)crtypeData.getItems(i)).getAttestationAssertion() == null ? 0 : ((TElKMIPAttestationCredential)crtypeData.getItems(i)).getAttestationAssertion().length));
                }
                else
                {
                    // A credential class none of the tests above recognise gets only this line,
                    // with none of its fields.
                    SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Credential Type: Unknown");
                }
            }
        }
    }

    /**
     * Writes the key block's four numeric header fields as decimals, then the key value through
     * dumperKMIPKeyValue, then the wrapping details but only when wrapping data is present.
     * dumperKMIPObject uses this method for every object type that carries a key block.
     */
    public static final void dumperKMIPKeyBlock(
        TSBDumperDetailLevel dumperDetailLevel,
        String prefix,
        String New1,
        String New2,
        String New3,
        String New4,
        TElKMIPKeyBlock keyBlock
    )
    {
        if (SBDumper.Dumper == null || SBDumper.Dumper.getLevel().fpcOrdinal() == 0)
        {
            return;
        }

        // Enumeration fields are written as raw integers; for example a format type of 1 is
        // written as "Key Format Type: 1".
        SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Key Format Type: " + SBStrUtils.intToStr((keyBlock.getKeyFormatType())));
        SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Key Compression Type: " + SBStrUtils.intToStr((keyBlock.getKeyCompressionType())));
        SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Cryptographic Algorithm: " + SBStrUtils.intToStr((keyBlock.getCryptographicAlgorithm())));
        SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Cryptographic Length: " + SBStrUtils.intToStr((keyBlock.getCryptographicLength())));
        // The key value goes to dumperKMIPKeyValue, which handles null itself and repeats the
        // dumper guard. Because this call comes first, the key value lines always come before any
        // wrapping lines.
        SBKMIPCommon.dumperKMIPKeyValue(dumperDetailLevel, prefix, New1, New2, New3, New4, keyBlock.getKeyValue());
        // Without wrapping data no wrapping lines are written at all, not even labels with empty
        // values.
        if (keyBlock.getKeyWrappingData() != null)
        {
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Wrapping Method: " + SBStrUtils.intToStr((keyBlock.getKeyWrappingData().getWrappingMethod())));
            // The encryption key information and the MAC signature key information are each
            // optional and checked on their own; only the unique identifier of each is written.
            if (keyBlock.getKeyWrappingData().getEncryptionKeyInformation() != null)
            {
                SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "UniqueIdentifier of Encryption Key Information: " + keyBlock.getKeyWrappingData().getEncryptionKeyInformation().getUniqueIdentifier());
            }

            if (keyBlock.getKeyWrappingData().getMACSignatureKeyInformation() != null)
            {
                SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "UniqueIdentifier of MAC Signature Key Information: " + keyBlock.getKeyWrappingData().getMACSignatureKeyInformation().getUniqueIdentifier());
            }

            // The MAC signature label and the IV/counter/nonce label are written whenever wrapping
            // data exists; if the byte array is null, the binary dump that follows gets length 0.
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "MAC Signature:");
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, keyBlock.getKeyWrappingData().getMACSignature(), 0, (keyBlock.getKeyWrappingData().getMACSignature() == null ? 0 : keyBlock.getKeyWrappingData().getMACSignature().length));
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "IV/Counter/Nonce:");
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, keyBlock.getKeyWrappingData().getIVCounterNonce(), 0, (keyBlock.getKeyWrappingData().getIVCounterNonce() == null ? 0 : keyBlock.getKeyWrappingData().getIVCounterNonce().length));
            // The encoding option is written last, as a decimal.
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "EncodingOption: " + SBStrUtils.intToStr((keyBlock.getKeyWrappingData().getEncodingOption())));
        }
    }

    /**
     * Picks one branch from the runtime class of the key value, then writes a type line and each
     * component as a label line followed by a byte dump. The instanceof tests run in order and the
     * first match wins. The component order within each branch is fixed, so the dump reads the
     * same way for every key of that kind.
     */
    public static final void dumperKMIPKeyValue(
        TSBDumperDetailLevel dumperDetailLevel,
        String prefix,
        String New1,
        String New2,
        String New3,
        String New4,
        TElKMIPKeyValue keyValue
    )
    {
        if (SBDumper.Dumper == null || SBDumper.Dumper.getLevel().fpcOrdinal() == 0)
        {
            return;
        }

        // Null is tested first. Otherwise instanceof would fail for every class and null would be
        // reported as "Unknown Key Value".
        if (keyValue == null)
        {
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Key Value: NULL");
        }
        else if (keyValue instanceof TElKMIPWrappedKeyValue)
        {
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Key Value Type: Wrapped");
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Key Value Data:");
            // A wrapped value shows only the wrapped bytes returned by getKey. The wrapping method
            // and key identifiers come from dumperKMIPKeyBlock, which calls this method.
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPWrappedKeyValue)keyValue).getKey(), 0, (((TElKMIPWrappedKeyValue)keyValue).getKey() == null ? 0 : ((TElKMIPWrappedKeyValue)keyValue).getKey().length));
        }
        else if (keyValue instanceof TElKMIPPlaintextKeyValue)
        {
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Key Value Type: Plaintext");
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Key Value Data:");
            // Plaintext key material is written byte for byte, with no masking.
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPPlaintextKeyValue)keyValue).getKeyMaterial(), 0, (((TElKMIPPlaintextKeyValue)keyValue).getKeyMaterial() == null ? 0 : ((TElKMIPPlaintextKeyValue)keyValue).getKeyMaterial().length));
        }
        else if (keyValue instanceof TElKMIPTransparentSymmetricKeyValue)
        {
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Key Value Type: Transparent Symmetric Key");
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Key Value Data:");
            // A transparent symmetric key is written as its raw key bytes, in full.
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPTransparentSymmetricKeyValue)keyValue).getKey(), 0, (((TElKMIPTransparentSymmetricKeyValue)keyValue).getKey() == null ? 0 : ((TElKMIPTransparentSymmetricKeyValue)keyValue).getKey().length));
        }
        else if (keyValue instanceof TElKMIPTransparentDSAPrivateKeyValue)
        {
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Key Value Type: Transparent DSA Private");
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "P:");
            // The DSA private branch writes P, Q and G, then X; the public branch below writes the
            // same three followed by Y in place of X.
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPTransparentDSAPrivateKeyValue)keyValue).getP(), 0, (((TElKMIPTransparentDSAPrivateKeyValue)keyValue).getP() == null ? 0 : ((TElKMIPTransparentDSAPrivateKeyValue)keyValue).getP().length));
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Q:");
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPTransparentDSAPrivateKeyValue)keyValue).getQ(), 0, (((TElKMIPTransparentDSAPrivateKeyValue)keyValue).getQ() == null ? 0 : ((TElKMIPTransparentDSAPrivateKeyValue)keyValue).getQ().length));
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "G:");
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPTransparentDSAPrivateKeyValue)keyValue).getG(), 0, (((TElKMIPTransparentDSAPrivateKeyValue)keyValue).getG() == null ? 0 : ((TElKMIPTransparentDSAPrivateKeyValue)keyValue).getG().length));
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "X:");
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPTransparentDSAPrivateKeyValue)keyValue).getX(), 0, (((TElKMIPTransparentDSAPrivateKeyValue)keyValue).getX() == null ? 0 : ((TElKMIPTransparentDSAPrivateKeyValue)keyValue).getX().length));
        }
        else if (keyValue instanceof TElKMIPTransparentDSAPublicKeyValue)
        {
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Key Value Type: Transparent DSA Public");
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "P:");
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPTransparentDSAPublicKeyValue)keyValue).getP(), 0, (((TElKMIPTransparentDSAPublicKeyValue)keyValue).getP() == null ? 0 : ((TElKMIPTransparentDSAPublicKeyValue)keyValue).getP().length));
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Q:");
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPTransparentDSAPublicKeyValue)keyValue).getQ(), 0, (((TElKMIPTransparentDSAPublicKeyValue)keyValue).getQ() == null ? 0 : ((TElKMIPTransparentDSAPublicKeyValue)keyValue).getQ().length));
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "G:");
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPTransparentDSAPublicKeyValue)keyValue).getG(), 0, (((TElKMIPTransparentDSAPublicKeyValue)keyValue).getG() == null ? 0 : ((TElKMIPTransparentDSAPublicKeyValue)keyValue).getG().length));
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Y:");
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPTransparentDSAPublicKeyValue)keyValue).getY(), 0, (((TElKMIPTransparentDSAPublicKeyValue)keyValue).getY() == null ? 0 : ((TElKMIPTransparentDSAPublicKeyValue)keyValue).getY().length));
        }
        else if (keyValue instanceof TElKMIPTransparentRSAPrivateKeyValue)
        {
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Key Value Type: Transparent RSA Private");
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Modulus:");
            // The RSA private branch writes eight byte fields in a fixed order: modulus, private
            // exponent, public exponent, P, Q, the two prime exponents and the CRT coefficient. A
            // null field still gets its label, followed by a zero-length dump.
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getModulus(), 0, (((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getModulus() == null ? 0 : ((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getModulus().length));
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "PrivateExponent:");
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getPrivateExponent(), 0, (((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getPrivateExponent() == null ? 0 : ((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getPrivateExponent().length));
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "PublicExponent:");
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getPublicExponent(), 0, (((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getPublicExponent() == null ? 0 : ((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getPublicExponent().length));
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "P:");
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getP(), 0, (((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getP() == null ? 0 : ((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getP().length));
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Q:");
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getQ(), 0, (((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getQ() == null ? 0 : ((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getQ().length));
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "PrimeExponentP:");
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getPrimeExponentP(), 0, (((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getPrimeExponentP() == null ? 0 : ((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getPrimeExponentP().length));
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "PrimeExponentQ:");
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getPrimeExponentQ(), 0, (((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getPrimeExponentQ() == null ? 0 : ((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getPrimeExponentQ().length));
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "CRTCoefficient:");
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getCRTCoefficient(), 0, (((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getCRTCoefficient() == null ? 0 : ((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getCRTCoefficient().length));
        }
        else if (keyValue instanceof TElKMIPTransparentRSAPublicKeyValue)
        {
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Key Value Type: Transparent RSA Public");
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Modulus:");
            // The RSA public branch writes only the modulus and the public exponent.
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPTransparentRSAPublicKeyValue)keyValue).getModulus(), 0, (((TElKMIPTransparentRSAPublicKeyValue)keyValue).getModulus() == null ? 0 : ((TElKMIPTransparentRSAPublicKeyValue)keyValue).getModulus().length));
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "PublicExponent:");
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPTransparentRSAPublicKeyValue)keyValue).getPublicExponent(), 0, (((TElKMIPTransparentRSAPublicKeyValue)keyValue).getPublicExponent() == null ? 0 : ((TElKMIPTransparentRSAPublicKeyValue)keyValue).getPublicExponent().length));
        }
        else if (keyValue instanceof TElKMIPTransparentDHPrivateKeyValue)
        {
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Key Value Type: Transparent DH Private");
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "P:");
            // Both DH branches put J between G and the key component; the private branch ends with
            // X and the public branch ends with Y.
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPTransparentDHPrivateKeyValue)keyValue).getP(), 0, (((TElKMIPTransparentDHPrivateKeyValue)keyValue).getP() == null ? 0 : ((TElKMIPTransparentDHPrivateKeyValue)keyValue).getP().length));
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Q:");
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPTransparentDHPrivateKeyValue)keyValue).getQ(), 0, (((TElKMIPTransparentDHPrivateKeyValue)keyValue).getQ() == null ? 0 : ((TElKMIPTransparentDHPrivateKeyValue)keyValue).getQ().length));
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "G:");
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPTransparentDHPrivateKeyValue)keyValue).getG(), 0, (((TElKMIPTransparentDHPrivateKeyValue)keyValue).getG() == null ? 0 : ((TElKMIPTransparentDHPrivateKeyValue)keyValue).getG().length));
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "J:");
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPTransparentDHPrivateKeyValue)keyValue).getJ(), 0, (((TElKMIPTransparentDHPrivateKeyValue)keyValue).getJ() == null ? 0 : ((TElKMIPTransparentDHPrivateKeyValue)keyValue).getJ().length));
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "X:");
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPTransparentDHPrivateKeyValue)keyValue).getX(), 0, (((TElKMIPTransparentDHPrivateKeyValue)keyValue).getX() == null ? 0 : ((TElKMIPTransparentDHPrivateKeyValue)keyValue).getX().length));
        }
        else if (keyValue instanceof TElKMIPTransparentDHPublicKeyValue)
        {
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Key Value Type: Transparent DH Public");
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "P:");
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPTransparentDHPublicKeyValue)keyValue).getP(), 0, (((TElKMIPTransparentDHPublicKeyValue)keyValue).getP() == null ? 0 : ((TElKMIPTransparentDHPublicKeyValue)keyValue).getP().length));
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Q:");
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPTransparentDHPublicKeyValue)keyValue).getQ(), 0, (((TElKMIPTransparentDHPublicKeyValue)keyValue).getQ() == null ? 0 : ((TElKMIPTransparentDHPublicKeyValue)keyValue).getQ().length));
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "G:");
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPTransparentDHPublicKeyValue)keyValue).getG(), 0, (((TElKMIPTransparentDHPublicKeyValue)keyValue).getG() == null ? 0 : ((TElKMIPTransparentDHPublicKeyValue)keyValue).getG().length));
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "J:");
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPTransparentDHPublicKeyValue)keyValue).getJ(), 0, (((TElKMIPTransparentDHPublicKeyValue)keyValue).getJ() == null ? 0 : ((TElKMIPTransparentDHPublicKeyValue)keyValue).getJ().length));
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Y:");
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPTransparentDHPublicKeyValue)keyValue).getY(), 0, (((TElKMIPTransparentDHPublicKeyValue)keyValue).getY() == null ? 0 : ((TElKMIPTransparentDHPublicKeyValue)keyValue).getY().length));
        }
        else if (keyValue instanceof TElKMIPTransparentECPrivateKeyValue)
        {
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Key Value Type: Transparent EC Private");
            // The recommended curve is written as its decimal KMIP number. ellipticCurveFromKMIP
            // turns that number into the library's curve identifier.
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Recommended Curve: " + SBStrUtils.intToStr((((TElKMIPTransparentECPrivateKeyValue)keyValue).getRecommendedCurve())));
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "D:");
            // The EC private branch dumps only D; the EC public branch below dumps only QString.
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPTransparentECPrivateKeyValue)keyValue).getD(), 0, (((TElKMIPTransparentECPrivateKeyValue)keyValue).getD() == null ? 0 : ((TElKMIPTransparentECPrivateKeyValue)keyValue).getD().length));
        }
        else if (keyValue instanceof TElKMIPTransparentECPublicKeyValue)
        {
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Key Value Type: Transparent EC Public");
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Recommended Curve: " + SBStrUtils.intToStr((((TElKMIPTransparentECPublicKeyValue)keyValue).getRecommendedCurve())));
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "QString:");
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPTransparentECPublicKeyValue)keyValue).getQString(), 0, (((TElKMIPTransparentECPublicKeyValue)keyValue).getQString() == null ? 0 : ((TElKMIPTransparentECPublicKeyValue)keyValue).getQString().length));
        }

        else
        {
            // Any other key value class gets only this line, with none of its fields.
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Unknown Key Value");
        }
    }

    /**
     * Writes an "Object Type" line chosen from the runtime class of the object, then the numeric
     * fields of that type as decimals and any byte fields. For the types that carry a key block,
     * it then passes the block to dumperKMIPKeyBlock, so the key and wrapping lines follow the
     * object's own fields.
     */
    public static final void dumperKMIPObject(
        TSBDumperDetailLevel dumperDetailLevel,
        String prefix,
        String New1,
        String New2,
        String New3,
        String New4,
        TElKMIPObject keyValue
    )
    {
        if (SBDumper.Dumper == null || SBDumper.Dumper.getLevel().fpcOrdinal() == 0)
        {
            return;
        }

        if (keyValue instanceof TElKMIPCertificateObject)
        {
            // A certificate object has no key block here: the certificate type is written as a
            // decimal and the certificate value as raw bytes.
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Object Type: Certificate");
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Certificate Type: " + SBStrUtils.intToStr((((TElKMIPCertificateObject)keyValue).getCertificateType())));
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Certificate Value:");
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPCertificateObject)keyValue).getCertificateValue(), 0, (((TElKMIPCertificateObject)keyValue).getCertificateValue() == null ? 0 : ((TElKMIPCertificateObject)keyValue).getCertificateValue().length));
        }
        else if (keyValue instanceof TElKMIPSymmetricKeyObject)
        {
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Object Type: Symmetric Key");
            // Symmetric, public and private key objects write only their type line and hand
            // everything else to dumperKMIPKeyBlock.
            SBKMIPCommon.dumperKMIPKeyBlock(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPSymmetricKeyObject)keyValue).getKeyBlock());
        }
        else if (keyValue instanceof TElKMIPPublicKeyObject)
        {
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Object Type: Public Key");
            SBKMIPCommon.dumperKMIPKeyBlock(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPPublicKeyObject)keyValue).getKeyBlock());
        }
        else if (keyValue instanceof TElKMIPPrivateKeyObject)
        {
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Object Type: Private Key");
            SBKMIPCommon.dumperKMIPKeyBlock(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPPrivateKeyObject)keyValue).getKeyBlock());
        }
        else if (keyValue instanceof TElKMIPSplitKeyObject)
        {
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Object Type: Split Key");
            // A split key writes four numeric fields as decimals, then the prime field size as a
            // byte dump, then its key block.
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Split Key Parts: " + SBStrUtils.intToStr((((TElKMIPSplitKeyObject)keyValue).getSplitKeyParts())));
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Key Part Identifier: " + SBStrUtils.intToStr((((TElKMIPSplitKeyObject)keyValue).getKeyPartIdentifier())));
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Split Key Threshold: " + SBStrUtils.intToStr((((TElKMIPSplitKeyObject)keyValue).getSplitKeyThreshold())));
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Split Key Method: " + SBStrUtils.intToStr((((TElKMIPSplitKeyObject)keyValue).getSplitKeyMethod())));
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Prime Field Size:");
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPSplitKeyObject)keyValue).getPrimeFieldSize(), 0, (((TElKMIPSplitKeyObject)keyValue).getPrimeFieldSize() == null ? 0 : ((TElKMIPSplitKeyObject)keyValue).getPrimeFieldSize().length));
            SBKMIPCommon.dumperKMIPKeyBlock(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPSplitKeyObject)keyValue).getKeyBlock());
        }
        else if (keyValue instanceof TElKMIPSecretDataObject)
        {
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Object Type: Secret Data");
            // Secret data writes its data type before the key block.
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Secret Data Type: " + SBStrUtils.intToStr((((TElKMIPSecretDataObject)keyValue).getSecretDataType())));
            SBKMIPCommon.dumperKMIPKeyBlock(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPSecretDataObject)keyValue).getKeyBlock());
        }
        else if (keyValue instanceof TElKMIPOpaqueObject)
        {
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Object Type: Opaque");
            // An opaque object writes its data type and its raw bytes and has no key block.
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Data Type: " + SBStrUtils.intToStr((((TElKMIPOpaqueObject)keyValue).getDataType())));
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Data Value:");
            SBDumper.Dumper.writeBinary(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPOpaqueObject)keyValue).getDataValue(), 0, (((TElKMIPOpaqueObject)keyValue).getDataValue() == null ? 0 : ((TElKMIPOpaqueObject)keyValue).getDataValue().length));
        }

        else if (keyValue instanceof TElKMIPPGPKeyObject)
        {
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Object Type: PGP Key");
            // A PGP key writes its key version as a decimal, then its key block.
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Key Version: " + SBStrUtils.intToStr((((TElKMIPPGPKeyObject)keyValue).getKeyVersion())));
            SBKMIPCommon.dumperKMIPKeyBlock(dumperDetailLevel, prefix, New1, New2, New3, New4, ((TElKMIPPGPKeyObject)keyValue).getKeyBlock());
        }

        else if (keyValue == null)
        {
            // Null reaches this branch only after every instanceof test has failed, because
            // instanceof is false for null. That is why a null object is reported as "Object is
            // null" and not as an unknown type.
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Object is null");
        }
        else
        {
            // A managed object class not listed above gets only this line.
            SBDumper.Dumper.writeString(dumperDetailLevel, prefix, New1, New2, New3, New4, "Unknown type of Object");
        }
    }

    // Maps a KMIP recommended curve to an elliptic curve identifier
    public static final int ellipticCurveFromKMIP(int curve)
    {
        // Looks up one of 68 KMIP curve values, 1 to 68, and returns the library curve identifier
        // for it; for example 1 gives 25097 and 16 gives 25089. The library numbers are not in
        // KMIP order: 2 gives 25108 while 17 gives 25090. kmipEllipticCurve is the exact inverse
        // over all 68 pairs, so kmipEllipticCurve(ellipticCurveFromKMIP(n)) == n for every n from
        // 1 to 68.
        switch (curve)
        {
            case 1:
                return 25097;
            case 2:
                return 25108;
            case 3:
                return 25110;
            case 4:
                return 25099;
            case 5:
                return 25113;
            case 6:
                return 25114;
            case 7:
                return 25101;
            case 8:
                return 25116;
            case 9:
                return 25117;
            case 10:
                return 25102;
            case 11:
                return 25118;
            case 12:
                return 25119;
            case 13:
                return 25103;
            case 14:
                return 25120;
            case 15:
                return 25121;
            case 16:
                return 25089;
            case 17:
                return 25090;
            case 18:
                return 25091;
            case 19:
                return 25092;
            case 20:
                return 25093;
            case 21:
                return 25094;
            case 22:
                return 25095;
            case 23:
                return 25096;
            case 24:
                return 25098;
            case 25:
                return 25100;
            case 26:
                return 25104;
            case 27:
                return 25105;
            case 28:
                return 25106;
            case 29:
                return 25107;
            case 30:
                return 25109;
            case 31:
                return 25111;
            case 32:
                return 25112;
            case 33:
                return 25115;
            case 34:
                return 25122;
            case 35:
                return 25123;
            case 36:
                return 25124;
            case 37:
                return 25125;
            case 38:
                return 25126;
            case 39:
                return 25127;
            case 40:
                return 25128;
            case 41:
                return 25129;
            case 42:
                return 25130;
            case 43:
                return 25131;
            case 44:
                return 25132;
            case 45:
                return 25133;
            case 46:
                return 25136;
            case 47:
                return 25137;
            case 48:
                return 25138;
            case 49:
                return 25139;
            case 50:
                return 25142;
            case 51:
                return 25143;
            case 52:
                return 25144;
            case 53:
                return 25145;
            case 54:
                return 25146;
            case 55:
                return 25153;
            case 56:
                return 25154;
            case 57:
                return 25155;
            case 58:
                return 25156;
            case 59:
                return 25157;
            case 60:
                return 25158;
            case 61:
                return 25159;
            case 62:
                return 25160;
            case 63:
                return 25161;
            case 64:
                return 25162;
            case 65:
                return 25163;
            case 66:
                return 25164;
            case 67:
                return 25165;
            case 68:
                return 25166;
        }
        // Unlike most FromKMIP maps in this class, an unknown curve (0, a negative number or
        // anything above 68) gives -1, not 32767.
        return -1;
    }

    // Converts the certificate's key usage extension to a KMIP usage mask
    public static final int getCertificateKeyUsage(TElX509Certificate certificate)
    {
        int result;
        // The key usage flags are read only when the certificate is present and bit 4 of
        // getIncluded is set; setCertificateKeyUsage turns on that same bit. Otherwise the result
        // is 63, which is 3 | 0xc | 0x30, the masks used below for digital signature, data
        // encipherment and key encipherment. So a certificate without the extension counts as
        // allowing those three groups.
        if ((certificate == null) || ((certificate.getExtensions().getIncluded() & 4) != 4))
        {
            result = 63;
        }
        else
        {
            // The mask starts at 0 and one mask is ORed in for each true flag. Some flags set two
            // KMIP bits: digital signature sets 3, key encipherment sets 0x30 and data
            // encipherment sets 0xc.
            result = 0;
            if (certificate.getExtensions().getKeyUsage().getDigitalSignature())
            {
                result |= 3;
            }

            if (certificate.getExtensions().getKeyUsage().getNonRepudiation())
            {
                // Non-repudiation, key agreement, key cert sign and CRL sign each set a single
                // bit: 0x400, 0x800, 0x1000 and 0x2000.
                result |= 0x400;
            }

            if (certificate.getExtensions().getKeyUsage().getKeyEncipherment())
            {
                result |= 0x30;
            }

            if (certificate.getExtensions().getKeyUsage().getDataEncipherment())
            {
                result |= 0xc;
            }

            if (certificate.getExtensions().getKeyUsage().getKeyAgreement())
            {
                result |= 0x800;
            }

            if (certificate.getExtensions().getKeyUsage().getKeyCertSign())
            {
                result |= 0x1000;
            }

            if (certificate.getExtensions().getKeyUsage().getCRLSign())
            {
                result |= 0x2000;
            }

            if (certificate.getExtensions().getKeyUsage().getEncipherOnly())
            {
                // Encipher only and decipher only set 4 and 8, bits that data encipherment already
                // sets through 0xc. A certificate with data encipherment therefore gives 0xc
                // whether or not these two flags are set. Example: key agreement plus encipher
                // only gives 0x800 | 4 = 0x804.
                result |= 4;
            }

            if (certificate.getExtensions().getKeyUsage().getDecipherOnly())
            {
                result |= 8;
            }
        }

        // Example: with digital signature and CRL sign true and every other flag false, the result
        // is 3 | 0x2000 = 0x2003.
        return result;
    }

    /**
     * Does the same job as getCertificateKeyUsage for a certificate request. It returns 63 when
     * the request is null or bit 4 of its included set is clear; otherwise it returns the OR of
     * the same per-flag masks.
     */
    public static final int getCertificateRequesKeyUsage(TElCertificateRequest certificate)
    {
        int result;
        if ((certificate == null) || ((certificate.getExtensions().getIncluded() & 4) != 4))
        {
            result = 63;
        }
        else
        {
            // The masks match getCertificateKeyUsage one for one, so a certificate and a request
            // with equal flags give the same number; a change to either method has to be made in
            // both.
            result = 0;
            if (certificate.getExtensions().getKeyUsage().getDigitalSignature())
            {
                result |= 3;
            }

            if (certificate.getExtensions().getKeyUsage().getNonRepudiation())
            {
                result |= 0x400;
            }

            if (certificate.getExtensions().getKeyUsage().getKeyEncipherment())
            {
                result |= 0x30;
            }

            if (certificate.getExtensions().getKeyUsage().getDataEncipherment())
            {
                result |= 0xc;
            }

            if (certificate.getExtensions().getKeyUsage().getKeyAgreement())
            {
                result |= 0x800;
            }

            if (certificate.getExtensions().getKeyUsage().getKeyCertSign())
            {
                result |= 0x1000;
            }

            if (certificate.getExtensions().getKeyUsage().getCRLSign())
            {
                result |= 0x2000;
            }

            if (certificate.getExtensions().getKeyUsage().getEncipherOnly())
            {
                result |= 4;
            }

            if (certificate.getExtensions().getKeyUsage().getDecipherOnly())
            {
                result |= 8;
            }
        }

        return result;
    }

    /**
     * Maps ten KMIP hash values, 1 to 9 and 11, to library hash identifiers between 28929 and
     * 28941; for example 3 gives 28930 and 4 gives 28929. kmipHashAlgorithm inverts each of the
     * ten pairs.
     */
    public static final int hashAlgorithmFromKMIP(int algorithm)
    {
        switch (algorithm)
        {
            case 1:
                return 28931;
            case 2:
                return 28936;
            case 3:
                return 28930;
            case 4:
                return 28929;
            case 5:
                return 28935;
            case 6:
                return 28932;
            case 7:
                return 28933;
            case 8:
                return 28934;
            case 9:
                return 28937;
            case 11:
                return 28941;
        }
        // 10, 0 and any other unlisted value give 32767; the inverse method reports an unknown
        // value as -1.
        return 32767;
    }

    /**
     * KMIP values 7 to 12 map in order to 29441 to 29446, that is value + 29434; for example 9
     * gives 29443. Values 1 to 6 and anything else give 32767. kmiphmacAlgorithm inverts this
     * table.
     */
    public static final int hmacAlgorithmFromKMIP(int algorithm)
    {
        switch (algorithm)
        {
            case 7:
                return 29441;
            case 8:
                return 29442;
            case 9:
                return 29443;
            case 10:
                return 29444;
            case 11:
                return 29445;
            case 12:
                return 29446;
        }
        return 32767;
    }

    // Maps an elliptic curve identifier to a KMIP recommended curve
    public static final int kmipEllipticCurve(int curve)
    {
        // Inverse of ellipticCurveFromKMIP, listed in ascending order of library identifier; for
        // example 25099 gives 4. The gaps (25134, 25135, 25140, 25141, 25147 to 25152) and
        // anything outside 25089 to 25166 give -1.
        switch (curve)
        {
            case 25089:
                return 16;
            case 25090:
                return 17;
            case 25091:
                return 18;
            case 25092:
                return 19;
            case 25093:
                return 20;
            case 25094:
                return 21;
            case 25095:
                return 22;
            case 25096:
                return 23;
            case 25097:
                return 1;
            case 25098:
                return 24;
            case 25099:
                return 4;
            case 25100:
                return 25;
            case 25101:
                return 7;
            case 25102:
                return 10;
            case 25103:
                return 13;
            case 25104:
                return 26;
            case 25105:
                return 27;
            case 25106:
                return 28;
            case 25107:
                return 29;
            case 25108:
                return 2;
            case 25109:
                return 30;
            case 25110:
                return 3;
            case 25111:
                return 31;
            case 25112:
                return 32;
            case 25113:
                return 5;
            case 25114:
                return 6;
            case 25115:
                return 33;
            case 25116:
                return 8;
            case 25117:
                return 9;
            case 25118:
                return 11;
            case 25119:
                return 12;
            case 25120:
                return 14;
            case 25121:
                return 15;
            case 25122:
                return 34;
            case 25123:
                return 35;
            case 25124:
                return 36;
            case 25125:
                return 37;
            case 25126:
                return 38;
            case 25127:
                return 39;
            case 25128:
                return 40;
            case 25129:
                return 41;
            case 25130:
                return 42;
            case 25131:
                return 43;
            case 25132:
                return 44;
            case 25133:
                return 45;
            case 25136:
                return 46;
            case 25137:
                return 47;
            case 25138:
                return 48;
            case 25139:
                return 49;
            case 25142:
                return 50;
            case 25143:
                return 51;
            case 25144:
                return 52;
            case 25145:
                return 53;
            case 25146:
                return 54;
            case 25153:
                return 55;
            case 25154:
                return 56;
            case 25155:
                return 57;
            case 25156:
                return 58;
            case 25157:
                return 59;
            case 25158:
                return 60;
            case 25159:
                return 61;
            case 25160:
                return 62;
            case 25161:
                return 63;
            case 25162:
                return 64;
            case 25163:
                return 65;
            case 25164:
                return 66;
            case 25165:
                return 67;
            case 25166:
                return 68;
        }
        return -1;
    }

    /**
     * Inverse of hashAlgorithmFromKMIP for its ten values; for example 28936 gives 2. 28938 to
     * 28940 and any other identifier give -1.
     */
    public static final int kmipHashAlgorithm(int algorithm)
    {
        switch (algorithm)
        {
            case 28929:
                return 4;
            case 28930:
                return 3;
            case 28931:
                return 1;
            case 28932:
                return 6;
            case 28933:
                return 7;
            case 28934:
                return 8;
            case 28935:
                return 5;
            case 28936:
                return 2;
            case 28937:
                return 9;
            case 28941:
                return 11;
        }
        return -1;
    }

	/**
	 * Inverse of hmacAlgorithmFromKMIP: 29441 to 29446 give 7 to 12, that is value - 29434. It
	 * uses a result variable with break instead of early returns, which has the same effect. Any
	 * other value, including 0, gives -1.
	 */
	public static final int kmiphmacAlgorithm(int AHMACAlg) {
		int result;
		switch (AHMACAlg) {
			case 29441:
				result = 7;
				break;
			case 29442:
				result = 8;
				break;
			case 29443:
				result = 9;
				break;
			case 29444:
				result = 10;
				break;
			case 29445:
				result = 11;
				break;
			case 29446:
				result = 12;
				break;
			default:
				result = -1;
				break;
		}
		return result;
	}
	
    /**
     * Inverse of publicKeyAlgorithmFromKMIP over its six values; for example 29701 gives 26 and
     * 29702 gives 6. 29699, 29700, 29704 and any other identifier give -1.
     */
    public static final int kmipPublicKeyAlgorithm(int algorithm)
    {
        switch (algorithm)
        {
            case 29697:
                return 4;
            case 29698:
                return 5;
            case 29701:
                return 26;
            case 29702:
                return 6;
            case 29703:
                return 13;
            case 29705:
                return 14;
        }
        return -1;
    }

    /**
     * Takes a value produced by certificateAlgorithmFromKMIP(int) and returns the KMIP value it
     * came from; for example 5 gives 9 and 34 gives 10. Besides those fifteen inverse pairs it
     * also maps 11 to 8, a value that method never returns. Values such as 4, 6 and 0 give -1.
     */
    public static final int kmipSignatureAlgorithm(int algorithm)
    {
        switch (algorithm)
        {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 5:
                return 9;
            case 7:
                return 4;
            case 8:
                return 5;
            case 9:
                return 6;
            case 10:
                return 7;
            case 11:
                return 8;
            case 15:
                return 12;
            case 17:
                return 13;
            case 18:
                return 14;
            case 19:
                return 15;
            case 20:
                return 16;
            case 34:
                return 10;
            case 35:
                return 11;
        }
        return -1;
    }

    /**
     * Inverse of symmetricKeyAlgorithmFromKMIP. The three identifiers 28677, 28678 and 28679 all
     * give KMIP 3, because the forward map chooses among them by key length. 28680 to 28687 and
     * any other identifier give -1.
     */
    public static final int kmipSymmetricKeyAlgorithm(int algorithm)
    {
        switch (algorithm)
        {
            case 28673:
                return 22;
            case 28674:
                return 1;
            case 28675:
                return 2;
            case 28676:
                return 21;
            case 28677:
            case 28678:
            case 28679:
                return 3;
            case 28688:
                return 16;
            case 28689:
                return 25;
            case 28690:
                return 17;
        }
        return -1;
    }

    /**
     * Records an error in the single-element out arrays and then, unless inC is true, throws
     * EElKMIPError with the message. Both arrays need at least one element. Example: starting from
     * code 0, calls with (5, "A"), then (3, "B"), then (5, "C") leave code 5 and message "A", so
     * the highest code wins and the first message with that code is kept.
     */
    public static final void parsingError(
        int errorCode,
        String message,
        boolean inC,
        int[] errCode,
        String[] errMsg
    )
    {
        // The comparison is strict: an equal code leaves the stored message alone, and a lower
        // code changes nothing.
        if (errCode[0] < errorCode)
        {
            errCode[0] = errorCode;
            errMsg[0] = message;
        }

        // The arrays are updated before this point, so they hold the error even when the method
        // throws. With inC true it returns normally, and the caller continues while later calls
        // can still raise the stored code.
        if (!inC)
        {
            throw new EElKMIPError(message);
        }
    }

    // Splits a KMIP digital signature algorithm into public key and hash algorithm identifiers
    public static final void publicAndHashAlgorithmFromKMIP(int algorithm, int[] publicAlg, int[] hashAlg)
    {
        // Writes into publicAlg[0] and hashAlg[0], and each case returns early, so the -1 fallback
        // below runs only when no case matched. Values 1 to 7 give public identifier 29697, 9 to
        // 11 give 29698 and 12 to 16 give 29702, each with its own hash. Example: 9 gives (29698,
        // 28929), which are publicKeyAlgorithmFromKMIP(5) and hashAlgorithmFromKMIP(4);
        // certificateAlgorithmFromKMIP(5, 4) and certificateAlgorithmFromKMIP(9) both give 5.
        switch (algorithm)
        {
            case 1:
                publicAlg[0] = 29697;
                hashAlg[0] = 28931;
                return;
            case 2:
                publicAlg[0] = 29697;
                hashAlg[0] = 28930;
                return;
            case 3:
                publicAlg[0] = 29697;
                hashAlg[0] = 28929;
                return;
            case 4:
                publicAlg[0] = 29697;
                hashAlg[0] = 28935;
                return;
            case 5:
                publicAlg[0] = 29697;
                hashAlg[0] = 28932;
                return;
            case 6:
                publicAlg[0] = 29697;
                hashAlg[0] = 28933;
                return;
            case 7:
                publicAlg[0] = 29697;
                hashAlg[0] = 28934;
                return;
            case 9:
                publicAlg[0] = 29698;
                hashAlg[0] = 28929;
                return;
            case 10:
                publicAlg[0] = 29698;
                hashAlg[0] = 28935;
                return;
            case 11:
                publicAlg[0] = 29698;
                hashAlg[0] = 28932;
                return;
            case 12:
                publicAlg[0] = 29702;
                hashAlg[0] = 28929;
                return;
            case 13:
                publicAlg[0] = 29702;
                hashAlg[0] = 28935;
                return;
            case 14:
                publicAlg[0] = 29702;
                hashAlg[0] = 28932;
                return;
            case 15:
                publicAlg[0] = 29702;
                hashAlg[0] = 28933;
                return;
            case 16:
                publicAlg[0] = 29702;
                hashAlg[0] = 28934;
                return;
        }

        // Unmatched values, including 8, 0 and anything above 16, set both outputs to -1 instead
        // of leaving what was there before.
        publicAlg[0] = -1;
        hashAlg[0] = -1;
    }

    /**
     * Maps six KMIP values to library public key identifiers; 26 gives 29701, which falls between
     * 29698 and 29702, so the library order differs from the KMIP order. An unknown value gives
     * 32767; kmipPublicKeyAlgorithm inverts all six pairs.
     */
    public static final int publicKeyAlgorithmFromKMIP(int algorithm)
    {
        switch (algorithm)
        {
            case 4:
                return 29697;
            case 5:
                return 29698;
            case 6:
                return 29702;
            case 13:
                return 29703;
            case 14:
                return 29705;
            case 26:
                return 29701;
        }
        return 32767;
    }

    // Sets the certificate's key usage extension from a KMIP usage mask
    public static final void setCertificateKeyUsage(int usage, TElX509Certificate certificate)
    {
        // Turns on bit 4 of the included-extensions set and keeps the other bits, so
        // getCertificateKeyUsage afterwards reads these flags instead of returning 63. Each of the
        // nine flags below is then set to true or false, which overwrites earlier flags instead of
        // merging with them. The certificate is used straight away, so a null one is not accepted.
        certificate.getExtensions().setIncluded(certificate.getExtensions().getIncluded() | 4);

        // Digital signature is set when bit 1 or bit 2 is present, matching the 3 that
        // getCertificateKeyUsage writes for it; for example usage 2 alone still sets it.
        if (((usage & 2) == 0) && ((usage & 1) == 0))
        {
            certificate.getExtensions().getKeyUsage().setDigitalSignature(false);
        }
        else
        {
            certificate.getExtensions().getKeyUsage().setDigitalSignature(true);
        }
        if ((usage & 0x400) == 0)
        {
            certificate.getExtensions().getKeyUsage().setNonRepudiation(false);
        }
        else
        {
            certificate.getExtensions().getKeyUsage().setNonRepudiation(true);
        }
        // Key encipherment is set from either 0x10 or 0x20, the two bits of its 0x30 mask.
        if (((usage & 0x10) == 0) && ((usage & 0x20) == 0))
        {
            certificate.getExtensions().getKeyUsage().setKeyEncipherment(false);
        }
        else
        {
            certificate.getExtensions().getKeyUsage().setKeyEncipherment(true);
        }
        // Data encipherment is set from bit 4 or bit 8, and the tests further down set encipher
        // only from bit 4 and decipher only from bit 8. A mask of 0xc therefore sets all three
        // flags.
        if (((usage & 4) == 0) && ((usage & 8) == 0))
        {
            certificate.getExtensions().getKeyUsage().setDataEncipherment(false);
        }
        else
        {
            certificate.getExtensions().getKeyUsage().setDataEncipherment(true);
        }
        if ((usage & 0x800) == 0)
        {
            certificate.getExtensions().getKeyUsage().setKeyAgreement(false);
        }
        else
        {
            certificate.getExtensions().getKeyUsage().setKeyAgreement(true);
        }
        if ((usage & 0x1000) == 0)
        {
            certificate.getExtensions().getKeyUsage().setKeyCertSign(false);
        }
        else
        {
            certificate.getExtensions().getKeyUsage().setKeyCertSign(true);
        }
        if ((usage & 0x2000) == 0)
        {
            certificate.getExtensions().getKeyUsage().setCRLSign(false);
        }
        else
        {
            certificate.getExtensions().getKeyUsage().setCRLSign(true);
        }
        // Encipher only shares bit 4 with data encipherment above, so usage 4 sets both flags.
        if ((usage & 4) == 0)
        {
            certificate.getExtensions().getKeyUsage().setEncipherOnly(false);
        }
        else
        {
            certificate.getExtensions().getKeyUsage().setEncipherOnly(true);
        }
        // Decipher only shares bit 8 with data encipherment, so usage 8 sets both flags.
        if ((usage & 8) == 0)
        {
            certificate.getExtensions().getKeyUsage().setDecipherOnly(false);
        }
        else
        {
            certificate.getExtensions().getKeyUsage().setDecipherOnly(true);
        }
    }

    /**
     * Applies the same mapping as setCertificateKeyUsage to a certificate request: it sets bit 4
     * of the included set, then writes all nine flags from the mask. Example: usage 0x1003 sets
     * digital signature and key cert sign and clears the other seven flags.
     */
    public static final void setCertificateRequestKeyUsage(int usage, TElCertificateRequest certificate)
    {
        // The request's extensions are read straight away, so callers must pass a non-null
        // request; other bits already in the included set are kept.
        certificate.getExtensions().setIncluded(certificate.getExtensions().getIncluded() | 4);

        if (((usage & 2) == 0) && ((usage & 1) == 0))
        {
            certificate.getExtensions().getKeyUsage().setDigitalSignature(false);
        }
        else
        {
            certificate.getExtensions().getKeyUsage().setDigitalSignature(true);
        }
        if ((usage & 0x400) == 0)
        {
            certificate.getExtensions().getKeyUsage().setNonRepudiation(false);
        }
        else
        {
            certificate.getExtensions().getKeyUsage().setNonRepudiation(true);
        }
        if (((usage & 0x10) == 0) && ((usage & 0x20) == 0))
        {
            certificate.getExtensions().getKeyUsage().setKeyEncipherment(false);
        }
        else
        {
            certificate.getExtensions().getKeyUsage().setKeyEncipherment(true);
        }
        if (((usage & 4) == 0) && ((usage & 8) == 0))
        {
            certificate.getExtensions().getKeyUsage().setDataEncipherment(false);
        }
        else
        {
            certificate.getExtensions().getKeyUsage().setDataEncipherment(true);
        }
        if ((usage & 0x800) == 0)
        {
            certificate.getExtensions().getKeyUsage().setKeyAgreement(false);
        }
        else
        {
            certificate.getExtensions().getKeyUsage().setKeyAgreement(true);
        }
        if ((usage & 0x1000) == 0)
        {
            certificate.getExtensions().getKeyUsage().setKeyCertSign(false);
        }
        else
        {
            certificate.getExtensions().getKeyUsage().setKeyCertSign(true);
        }
        if ((usage & 0x2000) == 0)
        {
            certificate.getExtensions().getKeyUsage().setCRLSign(false);
        }
        else
        {
            certificate.getExtensions().getKeyUsage().setCRLSign(true);
        }
        if ((usage & 4) == 0)
        {
            certificate.getExtensions().getKeyUsage().setEncipherOnly(false);
        }
        else
        {
            certificate.getExtensions().getKeyUsage().setEncipherOnly(true);
        }
        if ((usage & 8) == 0)
        {
            certificate.getExtensions().getKeyUsage().setDecipherOnly(false);
        }
        else
        {
            certificate.getExtensions().getKeyUsage().setDecipherOnly(true);
        }
    }

    /**
     * Recognises only three KMIP padding values, 1, 3 and 6. Every other value returns the
     * caller's defaultValue, so the caller chooses the fallback; for example 2 with defaultValue
     * cpPKCS5 returns cpPKCS5.
     */
    public static final TSBSymmetricCipherPadding symmetricCipherPaddingFromKMIP(int padding, TSBSymmetricCipherPadding defaultValue)
    {
        switch (padding)
        {
            case 1:
                return TSBSymmetricCipherPadding.cpNone;
            case 3:
                return TSBSymmetricCipherPadding.cpPKCS5;
            case 6:
                return TSBSymmetricCipherPadding.cpANSIX923;
            default:
                return defaultValue;
        }
    }

    /**
     * Maps six KMIP mode values to library modes; for example 6 gives cmCTR and 9 gives cmGCM. Any
     * other value, including 3, 5 and 7, returns cmDefault, the value of result set before the
     * switch.
     */
    public static final TSBSymmetricCryptoMode symmetricCryptoModeFromKMIP(int mode)
    {
        TSBSymmetricCryptoMode result;

        result = TSBSymmetricCryptoMode.cmDefault;

        switch (mode)
        {
            case 1:
                return TSBSymmetricCryptoMode.cmCBC;
            case 2:
                return TSBSymmetricCryptoMode.cmECB;
            case 4:
                return TSBSymmetricCryptoMode.cmCFB8;
            case 6:
                return TSBSymmetricCryptoMode.cmCTR;
            case 8:
                return TSBSymmetricCryptoMode.cmCCM;
            case 9:
                return TSBSymmetricCryptoMode.cmGCM;
        }

        return result;
    }

    // A zero key length is replaced with the algorithm's default length
    public static final int symmetricKeyAlgorithmFromKMIP(int algorithm, TSBInteger keyBitLength)
    {
        // keyBitLength is both input and output. A zero length is overwritten in the caller's own
        // object, so the caller sees the default after the call. The defaults are 64 for 1, 192
        // for 2, 128 for 21, and 256 for 3, 16, 17, 22 and 25.
        switch (algorithm)
        {
            case 1:
            {
                if (TSBInteger.equal(keyBitLength, 0))
                {
                    // assign(64) builds a new value and fpcDeepCopy writes it into keyBitLength.
                    // Assigning to the parameter itself would not reach the caller under Java's
                    // pass-by-value rules.
                    TSBInteger.assign(64).fpcDeepCopy(keyBitLength);
                }
                return 28674;
            }
            case 2:
            {
                if (TSBInteger.equal(keyBitLength, 0))
                {
                    TSBInteger.assign(192).fpcDeepCopy(keyBitLength);
                }
                return 28675;
            }
            case 3:
            {
                // Algorithm 3 is the only case whose result depends on the length: 128 gives
                // 28677, 192 gives 28678, and 0 is changed to 256 and gives 28679. Any other
                // length, such as 256 or 512, also gives 28679 and is left as it was.
                if (TSBInteger.equal(keyBitLength, 128))
                {
                    return 28677;
                }
                if (TSBInteger.equal(keyBitLength, 192))
                {
                    return 28678;
                }
                // Zero matches neither test above, so it always reaches this check and gets the
                // 256 default; the identifier returned is the same as for any other unlisted
                // length.
                if (TSBInteger.equal(keyBitLength, 0))
                {
                    TSBInteger.assign(256).fpcDeepCopy(keyBitLength);
                }
                return 28679;
            }
            case 16:
            {
                if (TSBInteger.equal(keyBitLength, 0))
                {
                    TSBInteger.assign(256).fpcDeepCopy(keyBitLength);
                }
                return 28688;
            }
            case 17:
            {
                if (TSBInteger.equal(keyBitLength, 0))
                {
                    TSBInteger.assign(256).fpcDeepCopy(keyBitLength);
                }
                return 28690;
            }
            case 21:
            {
                if (TSBInteger.equal(keyBitLength, 0))
                {
                    TSBInteger.assign(128).fpcDeepCopy(keyBitLength);
                }
                return 28676;
            }
            case 22:
            {
                if (TSBInteger.equal(keyBitLength, 0))
                {
                    TSBInteger.assign(256).fpcDeepCopy(keyBitLength);
                }
                return 28673;
            }
            case 25:
            {
                if (TSBInteger.equal(keyBitLength, 0))
                {
                    TSBInteger.assign(256).fpcDeepCopy(keyBitLength);
                }
                return 28689;
            }
            default:
            {
                // An unknown algorithm returns 32767 and never writes to keyBitLength, even when
                // it is 0.
                return 32767;
            }
        }
    }
}
