package obnorix.KMIPCommon;

import m.y;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Tag constants for enumeration-typed KMIP fields, and the conversion of enumeration text to its
 * number. getEnumValue matches these tags by byte content through compareContent, not by
 * reference.
 */
public final class SBKMIPEncodingCommon {

	public static TByteArrayConst SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION = 
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_VALIDITY_INDICATOR =
        new TByteArrayConst();
	

	public static TByteArrayConst SB_KMIP_TAG_BLOCK_CIPHER_MODE = 
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE =	
        new TByteArrayConst();
	
	public static TByteArrayConst SB_KMIP_TAG_CANCELLATION_RESULT =
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE =
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_TYPE =
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CREDENTIAL_TYPE =
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM =
        new TByteArrayConst();
	
	public static TByteArrayConst SB_KMIP_TAG_DERIVATION_METHOD =
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_HASHING_ALGORITHM =
        new TByteArrayConst();
	
	public static TByteArrayConst SB_KMIP_TAG_KEY_COMPRESSION_TYPE =
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_KEY_FORMAT_TYPE =
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_LINK_TYPE =
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_NAME_TYPE =
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_OBJECT_TYPE =
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_OPERATION =
        new TByteArrayConst();
	
	public static TByteArrayConst SB_KMIP_TAG_PADDING_METHOD =
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_PUT_FUNCTION =
        new TByteArrayConst();
	
	public static TByteArrayConst SB_KMIP_TAG_QUERY_FUNCTION =
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_RECOMMENDED_CURVE =
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_RESULT_REASON =
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_RESULT_STATUS =
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_REVOCATION_REASON_CODE =
        new TByteArrayConst();
	
	public static TByteArrayConst SB_KMIP_TAG_KEY_ROLE_TYPE = 
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_SECRET_DATA_TYPE = 
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_SPLIT_KEY_METHOD = 
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_STATE = 
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_USAGE_LIMITS_UNIT = 
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_VALIDATION_TYPE = 
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_WRAPPING_METHOD =
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_ENCODING_OPTION = 
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_OBJECT_GROUP_MEMBER = 
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM = 
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE = 
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_ATTESTATION_TYPE = 
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_RNG_ALGORITHM = 
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_DRBG_ALGORITHM = 
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_FIPS186_VARIATION = 
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE = 
        new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_PROFILE_NAME = 
        new TByteArrayConst();
	

    /**
     * Converts enumStr to the enumeration number for the tag in a_SB_KMIP_constBytes. "0x" hex is
     * tried first, then decimal if allowNumeric, then a name lookup. An unknown name gives -1 when
     * ignoreUnknown is set and throws EElKMIPError otherwise. An unknown tag and a hex string that
     * is not four bytes always throw.
     */
    public static final int getEnumValue(byte[] a_SB_KMIP_constBytes, String enumStr, boolean allowNumeric, boolean ignoreUnknown)
    {
        // An empty buffer, used only for the sizing call below.
        byte[] idba = new byte[0];
        byte[] inta;

        // -1 marks "no value found" for every path below.
        int n = -1;
        // The hex form is tested before allowNumeric and before the tag is looked at. It is
        // therefore accepted for every tag, with or without allowNumeric, and its value is never
        // checked against a name table. The prefix test and stringRemove both use position 1 and
        // must be changed together, or characters of the prefix are left in the digits.
        if (SBStrUtils.stringIndexOf(enumStr, "0x") == 1)
        {
            // hexadecimal form: exactly four big-endian bytes
            String tmp = SBStrUtils.stringRemove(enumStr, 1, 2);

            int[] usedLen = new int[1];
            usedLen[0] = 0; // set buffer capacity
            // The first call gets an empty buffer and zero capacity only so that usedLen reports
            // the length to allocate. The second call fills a buffer of that length.
            SBUtils.stringToBinary(tmp, idba, usedLen);
            inta = (byte[]) y.a(idba, new byte[usedLen[0]], false, true);
            usedLen[0] = inta.length; // set buffer capacity
            SBUtils.stringToBinary(tmp, inta, usedLen);
            byte[] intBytes = (byte[]) y.a(inta, new byte[usedLen[0]], false, true);
            // Exactly four decoded bytes are required, so leading zeros must be written out:
            // "0x00000101" gives 257 while "0x101" throws.
            if (intBytes.length != 4)
                throw new EElKMIPError("Invalid integer value");
            // Byte 0 lands in the top eight bits, so the four bytes read big-endian whatever the
            // order of the OR terms. For example, bytes 00 00 01 0A give 0x0000010A = 266. The &
            // 0xFF stops Java's signed bytes from sign-extending, which would otherwise set every
            // higher bit for a byte of 0x80 or more. A first byte of 0x80 or more still gives a
            // negative int, and it is returned with no table check.
            return (int)(((intBytes[1] & 0xFF & 0xFF) << 16) |
                     ((intBytes[0] & 0xFF & 0xFF) << 24) |
                     ((intBytes[2] & 0xFF & 0xFF) << 8) |
                     (intBytes[3] & 0xFF & 0xFF));
        }

        // plain numeric form, where allowed
        if (allowNumeric)
            n = SBStrUtils.strToIntDef(enumStr, -1);

        // -1 is both the default given to strToIntDef and the not-found marker. The name lookup
        // therefore runs when allowNumeric is false, when the text yields the default, and also
        // for the numeric text "-1". Any other parsed number is returned as is, without checking
        // it against the tag's table.
        if (n == -1)
        {
            // acquire a well-known enum value
            if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_CREDENTIAL_TYPE)))
            {
                int i = -1;
                // The do-while visits indices 0 through 2 here, that is, the bound plus one
                // entries. It stops at the first match, so a name listed twice resolves to its
                // first index. Each bound must stay equal to its table's last index; a larger one
                // throws ArrayIndexOutOfBoundsException before any "Unknown Enumeration Value" is
                // raised.
                do
                {
                    i++;
                    // enumStr must equal the table name after camelCase conversion; the raw table
                    // spelling is never compared.
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_CREDENTIAL_TYPE_STRS[i])))
                    {
                        // These enumerations start at 1, so index 0 maps to value 1; the third
                        // credential type name gives 3.
                        n = i + 1;
                        break;
                    }
                } while (i < 3 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_KEY_COMPRESSION_TYPE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_KEY_COMPRESSION_TYPE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 4 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_KEY_FORMAT_TYPE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_KEY_FORMAT_TYPE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 21 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_WRAPPING_METHOD)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_WRAPPING_METHOD_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 5 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_RECOMMENDED_CURVE)))
            {
                // The loop visits 68 curve names, giving values 1 through 68.
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_RECOMMENDED_CURVE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 68 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_TYPE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_CERTIFICATE_TYPE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 2 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 16 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_SPLIT_KEY_METHOD)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_SPLIT_KEY_METHOD_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 4 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_SECRET_DATA_TYPE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_SECRET_DATA_TYPE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 2 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_NAME_TYPE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_NAME_TYPE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 2 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_OBJECT_TYPE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_OBJECT_TYPE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 9 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 27 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_BLOCK_CIPHER_MODE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_BLOCK_CIPHER_MODE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 17 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_PADDING_METHOD)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_PADDING_METHOD_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 10 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_HASHING_ALGORITHM)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_HASHING_ALGORITHM_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 13 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_KEY_ROLE_TYPE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_KEY_ROLE_TYPE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 21 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_STATE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_STATE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 6 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_REVOCATION_REASON_CODE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_REVOCATION_REASON_CODE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 7 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_LINK_TYPE)))
            {
                // link types are numbered from 257
                int i = 256;
                do
                {
                    i++;
                    // For link types, i runs from 257 to 267, and i - 1 - 256 maps 257 to index 0
                    // and 267 to index 10. The loop therefore reads eleven names, and the table
                    // must hold at least that many.
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_LINK_TYPE_STRS[i - 1 - 256])))
                    {
                        // Here i already is the wire value, so no +1 is added as in the other
                        // branches.
                        n = i;
                        break;
                    }
                } while (i < 267);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_DERIVATION_METHOD)))
            {
                int i = -1;
                // From here on the bound is written as the last index rather than as length minus
                // one: i < 6 visits indices 0 through 6, giving values 1 through 7.
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_DERIVATION_METHOD_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 6);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_CERTIFICATE_REQUEST_TYPE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 3);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_VALIDITY_INDICATOR)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_VALIDITY_INDICATOR_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 2);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_QUERY_FUNCTION)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_QUERY_FUNCTION_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 11);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_CANCELLATION_RESULT)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_CANCELLATION_RESULT_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 4);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_PUT_FUNCTION)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_PUT_FUNCTION_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_OPERATION)))
            {
                // The bound 40 visits 41 operation names, giving values 1 through 41.
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_OPERATION_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 40);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_RESULT_STATUS)))
            {
                // result status values start at zero
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_RESULT_STATUS_STRS[i])))
                    {
                        // Index and value coincide here, 0 through 3 for the four names the loop
                        // visits.
                        n = i;
                        break;
                    }
                } while (i < 3);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_RESULT_REASON)))
            {
                // General Failure is tested before the table because its value 256 lies outside
                // the 1-based run the table covers. It is compared in camelCase form like the
                // table names, so callers spell it the same way.
                if (SBStrUtils.stringEquals(enumStr, camelCase("General Failure")))
                {
                    n = 256;
                }
                else
                {
                    int i = -1;
                    do
                    {
                        i++;
                        if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_RESULT_REASON_STRS[i])))
                        {
                            // The bound 20 visits indices 0 through 20, giving values 1 through
                            // 21.
                            n = i + 1;
                            break;
                        }
                    } while (i < 20);
                }
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_BATCH_ERROR_CONTINUATION_OPTION_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 2);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_USAGE_LIMITS_UNIT)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_USAGE_LIMITS_UNIT_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_ENCODING_OPTION)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_ENCODING_OPTION_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_OBJECT_GROUP_MEMBER)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_OBJECT_GROUP_MEMBER_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_ALTERNATIVE_NAME_TYPE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 6);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_KEY_VALUE_LOCATION_TYPE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_ATTESTATION_TYPE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_ATTESTATION_TYPE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 2);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_RNG_ALGORITHM)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_RNG_ALGORITHM_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 5);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_DRBG_ALGORITHM)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_DRBG_ALGORITHM_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 4);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_FIPS186_VARIATION)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_FIPS186_VARIATION_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 6);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_VALIDATION_AUTHORITY_TYPE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 2);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_TYPE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_VALIDATION_TYPE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 4);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_PROFILE_NAME)))
            {
                // The bound 119 visits 120 profile names, giving values 1 through 120.
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_PROFILE_NAME_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 119);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_UNWRAP_MODE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_UNWRAP_MODE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 2);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_DESTROY_ACTION)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_DESTROY_ACTION_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 6);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_SHREDDING_ALGORITHM)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_SHREDDING_ALGORITHM_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 2);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_RNG_MODE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_RNG_MODE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 2);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_CLIENT_REGISTRATION_METHOD_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }

                } while (i < 4);
            }
            else
                throw new EElKMIPError("Unknown Enumeration");

            // Only the name lookup reaches this check. Hex returns earlier, and a parsed decimal
            // other than -1 skips the whole block.
            if ((n == -1) && (!ignoreUnknown))
                throw new EElKMIPError("Unknown Enumeration Value");
        }

        // A -1 here can only come from an unknown name with ignoreUnknown set, so callers using
        // that flag must test for it.
        return n;
    }
}
