/*
 * Defines the numeric codes shared by the SSL/TLS layer, along with name and description tables
 * that are indexed by some of those codes. The codes cover SSL error codes, extension and
 * handshake message types, protocol version bit flags, internal cipher suite indices, signature
 * schemes, curves, named groups and heartbeat values. Java runs the static field initializers and
 * the static block in textual order, so the tables and the TByteArrayConst holders exist before
 * the block fills the cipher suite, curve and error description tables. The block then calls
 * internalInitialize. internalInitialize registers both error ranges with SBErrors and loads the
 * label texts into the holders, and internalFinalize resets those holders from a null array. All
 * state is static and shared by every user of the class.
 */
package obnorix.SSL;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBErrors;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Declared final, so it cannot be subclassed. Every member is static and is reached through the
 * class name, so any change to a table here is seen by all code that reads it.
 */
public final class SBSSLConstants
{
    /* Secure Blackbox SSL errors */
    public static final short ERROR_SSL_PROTOCOL_ERROR_FLAG             = 0x800;
    
    /**
     * Facility base for every SSL error code. Each code ORs a small sequence number into
     * 0x00012000, so the non-protocol codes below run from 0x00012001 to 0x00012011 inside one
     * facility block.
     */
    public static final int ERROR_FACILITY_SSL = 0x00012000;

    /**
     * Non-protocol codes are numbered consecutively from 1. NonProtoErrorDescriptions is indexed
     * by a code minus this first value, so ERROR_SSL_TIMEOUT, 0x00012002, lands at index 1.
     * Inserting a new code in the middle would shift every later description slot, so a new code
     * belongs after ERROR_SSL_REMOTE_DECRYPTION_FAILED, with a larger table and a new
     * SB_SSL_NONPROTO_ERROR_LAST.
     */
    public static final int ERROR_SSL_CONNECTION_CANCELLED_BY_USER     = (0x00000001 | ERROR_FACILITY_SSL);
    public static final int ERROR_SSL_TIMEOUT                           = (0x00000002 | ERROR_FACILITY_SSL);
    /**
     * 0x00012003 minus 0x00012001 gives index 2, which is the slot the static block fills with
     * "Unsupported MAC algorithm" by subtracting the same two constants.
     */
    public static final int ERROR_SSL_UNSUPPORTED_MAC_ALGORITHM         = (0x00000003 | ERROR_FACILITY_SSL);
    public static final int ERROR_SSL_CLIENT_KEX_COMPUTATION_ERROR      = (0x00000004 | ERROR_FACILITY_SSL);
    public static final int ERROR_SSL_COMPRESSION_ERROR                 = (0x00000005 | ERROR_FACILITY_SSL);
    public static final int ERROR_SSL_CRYPTO_NOT_INITIALIZED            = (0x00000006 | ERROR_FACILITY_SSL);
    public static final int ERROR_SSL_PRIVATE_KEY_OPERATION_FAILED      = (0x00000007 | ERROR_FACILITY_SSL);
    public static final int ERROR_SSL_UNSUPPORTED_VERSION_COMBO         = (0x00000008 | ERROR_FACILITY_SSL);
    public static final int ERROR_SSL_KEX_EXCHANGE_SIGNVER_FAILED       = (0x00000009 | ERROR_FACILITY_SSL);
    public static final int ERROR_SSL_KEX_EXCHANGE_PARSE_ERROR          = (0x0000000a | ERROR_FACILITY_SSL);
    public static final int ERROR_SSL_NOT_ACTIVE                        = (0x0000000b | ERROR_FACILITY_SSL);
    /**
     * 0x0000000c minus 1 gives 11, which matches the literal index 11 that the static block uses
     * for this code's description instead of a subtraction.
     */
    public static final int ERROR_SSL_NO_CERT_VALIDATION_HANDLER        = (0x0000000c | ERROR_FACILITY_SSL);
    public static final int ERROR_SSL_UNSUPPORTED_RSP_CERTINDEX         = (0x0000000d | ERROR_FACILITY_SSL);
    public static final int ERROR_SSL_REMOTE_SIGNING_FAILED             = (0x0000000e | ERROR_FACILITY_SSL);
    public static final int ERROR_SSL_GROUP_UNSUPPORTED                 = (0x0000000f | ERROR_FACILITY_SSL);
    public static final int ERROR_SSL_GROUP_DISABLED                    = (0x00000010 | ERROR_FACILITY_SSL);
    /**
     * Highest non-protocol code, 0x00012011. Its description sits at index 0x11 - 1 = 16, the last
     * of the 17 slots in NonProtoErrorDescriptions.
     */
    public static final int ERROR_SSL_REMOTE_DECRYPTION_FAILED          = (0x00000011 | ERROR_FACILITY_SSL);    
    
    /**
     * Protocol errors add the 0x800 flag to the facility and a sequence number: 0x800 | 0x00012001
     * = 0x00012801. The short flag widens to int before the OR, so the result is a plain positive
     * int. Because of that extra bit, the protocol range 0x00012801..0x00012824 never overlaps the
     * non-protocol range 0x00012001..0x00012011. ProtoErrorDescriptions is indexed by a code minus
     * 0x00012801.
     */
    public static final int ERROR_SSL_UNEXPECTED_MESSAGE                = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x00012001);
    public static final int ERROR_SSL_BAD_RECORD_MAC                    = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x00012002);
    public static final int ERROR_SSL_DECRYPTION_FAILED                 = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x00012003);
    public static final int ERROR_SSL_RECORD_OVERFLOW                   = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x00012004);
    public static final int ERROR_SSL_DECOMPRESSION_FAILURE             = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x00012005);
    /**
     * 0x00012806 minus 0x00012801 gives 5, so this code's text in ProtoErrorDescriptions is the
     * one at literal index 5, "Incompatible versions or cipher suite lists".
     */
    public static final int ERROR_SSL_HANDSHAKE_FAILURE                 = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x00012006);
    public static final int ERROR_SSL_NO_CERTIFICATE                    = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x00012007);
    public static final int ERROR_SSL_BAD_CERTIFICATE                   = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x00012008);
    public static final int ERROR_SSL_UNSUPPORTED_CERTIFICATE           = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x00012009);
    public static final int ERROR_SSL_CERTIFICATE_REVOKED               = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x0001200a);
    public static final int ERROR_SSL_CERTIFICATE_EXPIRED               = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x0001200b);
    public static final int ERROR_SSL_CERTIFICATE_UNKNOWN               = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x0001200c);
    public static final int ERROR_SSL_ILLEGAL_PARAMETER                 = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x0001200d);
    /**
     * Worked lookup: 0x0001200e with the flag is 0x0001280e, and subtracting
     * SB_SSL_PROTO_ERROR_FIRST gives 13, the slot holding the unknown-CA text.
     */
    public static final int ERROR_SSL_UNKNOWN_CA                        = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x0001200e);
    public static final int ERROR_SSL_ACCESS_DENIED                     = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x0001200f);
    public static final int ERROR_SSL_DECODE_ERROR                      = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x00012010);
    public static final int ERROR_SSL_DECRYPT_ERROR                     = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x00012011);
    public static final int ERROR_SSL_EXPORT_RESTRICTION                = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x00012012);
    public static final int ERROR_SSL_PROTOCOL_VERSION                  = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x00012013);
    public static final int ERROR_SSL_INSUFFICIENT_SECURITY             = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x00012014);
    public static final int ERROR_SSL_INTERNAL_ERROR                    = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x00012015);
    /**
     * Separate from ERROR_SSL_CONNECTION_CANCELLED_BY_USER. This code carries the protocol flag
     * (0x00012816, index 21 of ProtoErrorDescriptions), while the other is 0x00012001 in the
     * non-protocol table. A test for user cancellation must check both codes if both paths matter
     * to it.
     */
    public static final int ERROR_SSL_USER_CANCELED                     = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x00012016);
    public static final int ERROR_SSL_NO_RENEGOTIATION                  = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x00012017);
    /**
     * 0x00012818 maps to index 23, whose description reports a graceful close rather than a
     * failure, so callers that list codes as errors can treat this one apart.
     */
    public static final int ERROR_SSL_CLOSE_NOTIFY                      = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x00012018);
    public static final int ERROR_SSL_UNKNOWN_PROTOCOL_ERROR            = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x00012019);
    public static final int ERROR_SSL_UNSUPPORTED_EXTENSION             = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x0001201a);
    public static final int ERROR_SSL_NO_SHARED_CIPHER                  = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x0001201b);
    public static final int ERROR_SSL_INAPPROPRIATE_FALLBACK            = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x0001201c);
    public static final int ERROR_SSL_UNKNOWN_PSK_IDENTITY              = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x0001201d);
    public static final int ERROR_SSL_CERTIFICATE_UNOBTAINABLE          = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x0001201e);
    public static final int ERROR_SSL_UNRECOGNIZED_NAME                 = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x0001201f);
    public static final int ERROR_SSL_BAD_CERTIFICATE_STATUS_RESPONSE   = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x00012020);
    public static final int ERROR_SSL_BAD_CERTIFICATE_HASH_VALUE        = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x00012021);
    public static final int ERROR_SSL_MISSING_EXTENSION                 = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x00012022);
    public static final int ERROR_SSL_CERTIFICATE_REQUIRED              = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x00012023);
    /**
     * Last protocol code, 0x00012824. 0x24 - 0x01 = 35 is the final index of the 36-slot
     * ProtoErrorDescriptions table, so a new protocol error needs both a larger table and an
     * updated SB_SSL_PROTO_ERROR_LAST.
     */
    public static final int ERROR_SSL_NO_APPLICATION_PROTOCOL           = (ERROR_SSL_PROTOCOL_ERROR_FLAG | 0x00012024);
        
    /**
     * Inclusive bounds of the protocol range. registerErrors passes them to
     * SBErrors.registerErrors together with the 36 descriptions, and the static block subtracts
     * the first bound to find description slots. A code c is a protocol error exactly when FIRST
     * <= c <= LAST.
     */
    public static final int SB_SSL_PROTO_ERROR_FIRST                   = ERROR_SSL_UNEXPECTED_MESSAGE;
    public static final int SB_SSL_PROTO_ERROR_LAST                    = ERROR_SSL_NO_APPLICATION_PROTOCOL;
    
    /**
     * Inclusive bounds of the non-protocol range, 0x00012001 and 0x00012011. registerErrors hands
     * them to SBErrors.registerErrors with the 17 non-protocol descriptions, one per code in the
     * range.
     */
    public static final int SB_SSL_NONPROTO_ERROR_FIRST                = ERROR_SSL_CONNECTION_CANCELLED_BY_USER;
    public static final int SB_SSL_NONPROTO_ERROR_LAST                 = ERROR_SSL_REMOTE_DECRYPTION_FAILED;    

    /* SSL Extensions */
    public static final short SSL_EXT_SERVER_NAME                   = 0;
    /**
     * Extension type values match the TLS extension type code points. They are not contiguous, so
     * code that walks extensions has to compare by value, not by position in a range.
     */
    public static final short SSL_EXT_MAX_FRAGMENT_LENGTH           = 1;
    public static final short SSL_EXT_CLIENT_CERT_URL               = 2;
    public static final short SSL_EXT_TRUSTED_CA_KEYS               = 3;
    public static final short SSL_EXT_TRUNCATED_HMAC                = 4;
    /**
     * Status request is 5, and its second version further down is 17; the two are separate
     * extensions with separate constants, not a range.
     */
    public static final short SSL_EXT_STATUS_REQUEST                = 5;
    public static final short SSL_EXT_USER_NAME                     = 6;
    /**
     * Values 9, 19 and 20 are declared next to each other but are not in numeric order with the
     * lines around them, so any table keyed by extension type has to be keyed by value.
     */
    public static final short SSL_EXT_CERTIFICATE_TYPE              = 9;
    public static final short SSL_EXT_CLIENT_CERTIFICATE_TYPE       = 19;
    public static final short SSL_EXT_SERVER_CERTIFICATE_TYPE       = 20;
    /**
     * SSL_EXT_EC_CURVES and SSL_EXT_SUPPORTED_GROUPS share the value 10, so both names refer to
     * one extension. They cannot both appear as case labels in one switch, because duplicate case
     * values do not compile.
     */
    public static final short SSL_EXT_EC_CURVES                     = 10;
    public static final short SSL_EXT_SUPPORTED_GROUPS              = 10;
    public static final short SSL_EXT_EC_POINTS_FORMAT              = 11;
    public static final short SSL_EXT_SRP                           = 12;
    /**
     * Value 13 is the extension that carries the TLS_SS_* signature scheme codes declared further
     * down.
     */
    public static final short SSL_EXT_SIGNATURE_ALGORITHMS          = 13;
    public static final short SSL_EXT_USE_SRTP                      = 14;
    public static final short SSL_EXT_HEARTBEAT_HELLO               = 15;
    public static final short SSL_EXT_APP_LAYER_PROTOCOL_NEGOTIATION= 16;
    public static final short SSL_EXT_STATUS_REQUEST_V2             = 17;
    /**
     * Session ticket is 35, above the contiguous 0..23 block, and sits apart from the TLS 1.3
     * values that start at 41.
     */
    public static final short SSL_EXT_SESSION_TICKET                = 35;
    /**
     * Declared as int, not short, because 0xff01 is 65281, which is above the short maximum of
     * 32767. A short constant would need a cast and would hold a negative number.
     */
    public static final int SSL_EXT_RENEGOTIATION_INFO             = 0xff01;
    
    /* TLS 1.3 Extensions */
    public static final short SSL_EXT_PRE_SHARED_KEY                = 41;
    /**
     * TLS 1.3 extension values run from 41 to 51 but not every number in that span has a constant
     * here, so range checks across them do not work.
     */
    public static final short SSL_EXT_EARLY_DATA                    = 42;
    public static final short SSL_EXT_SUPPORTED_VERSIONS            = 43;
    public static final short SSL_EXT_COOKIE                        = 44;
    public static final short SSL_EXT_PSK_KEX_MODES                 = 45;
    public static final short SSL_EXT_CAS                           = 47;
    public static final short SSL_EXT_OID_FILTERS                   = 48;
    /**
     * Key share is 51, the highest TLS 1.3 extension value declared in this group.
     */
    public static final short SSL_EXT_KEY_SHARE                     = 51;
    
    /**
     * Value 23 is declared after the TLS 1.3 group, although numerically it belongs among the
     * earlier extensions.
     */
    public static final short SSL_EXT_EXTENDED_MASTER_SECRET        = 23;
    public static final short SSL_EXT_CERT_HASH_TYPES               = 1000;

    /* SSL Compression Algorithms */
    public static final short SSL_CA_FIRST                          = 0;
    /**
     * Compression codes form the range SSL_CA_FIRST..SSL_CA_LAST, which is 0..1, so a loop over
     * that range visits NONE and ZLIB and nothing else.
     */
    public static final short SSL_CA_NONE                           = SSL_CA_FIRST;
    public static final short SSL_CA_ZLIB                           = 1;
    public static final short SSL_CA_LAST                           = SSL_CA_ZLIB;
    
    /**
     * Each protocol version is a single bit, so a set of enabled versions is the OR of these flags
     * and a membership test is a bitwise AND. For example, sbTLS12 | sbTLS13 = 0x30, and (0x30 &
     * sbTLS11) == 0. A later version always has a higher bit, so the flags also compare in version
     * order.
     */
    public final static short sbSSL2 = 0x1;
    public final static short sbSSL3 = 0x2;
    public final static short sbTLS1 = 0x4;
    public final static short sbTLS11= 0x8;
    public final static short sbTLS12= 0x10;
    /**
     * The six flags use only the low six bits, 0x01 through 0x20, so any combination fits in the
     * short type and stays positive.
     */
    public final static short sbTLS13= 0x20;

    /**
     * Stored as a short, and 20000 is below the short maximum of 32767, so no cast is needed.
     * Raising it past 32767 would need a wider type.
     */
    public static final short SB_TLS_MIN_KEY_UPDATE_PERIOD = 20000;
    
    /* SSL Handshake Protocol message types */
    public static final byte SSL_HT_HELLO_REQUEST                   = 0;
    /**
     * Handshake type values match the TLS handshake message type byte. They are declared as byte
     * so they compare directly with a type byte read into a Java byte.
     */
    public static final byte SSL_HT_CLIENT_HELLO                    = 1;
    public static final byte SSL_HT_SERVER_HELLO                    = 2;
    public static final byte SSL_HT_NEW_SESSION_TICKET              = 4;
    public static final byte SSL_HT_END_OF_EARLY_DATA               = 5;
    public static final byte SSL_HT_HELLO_RETRY_REQUEST             = 6;
    public static final byte SSL_HT_ENCRYPTED_EXTENSIONS            = 8;    
    public static final byte SSL_HT_CERTIFICATE                     = 11;
    public static final byte SSL_HT_SERVER_KEY_EXCHANGE             = 12;    
    public static final byte SSL_HT_CERTIFICATE_REQUEST             = 13;
    public static final byte SSL_HT_SERVER_HELLO_DONE               = 14;
    public static final byte SSL_HT_CERTIFICATE_VERIFY              = 15;
    public static final byte SSL_HT_CLIENT_KEY_EXCHANGE             = 16;
    /**
     * Value 3 is declared after 16. Lookups and switches go by value, so the order of declaration
     * carries no meaning.
     */
    public static final byte SSL_HT_HELLO_VERIFY_REQUEST            = 3;
    public static final byte SSL_HT_CERTIFICATE_STATUS              = 22;
    /**
     * Finished is 20, declared after CERTIFICATE_STATUS at 22, again out of numeric order.
     */
    public static final byte SSL_HT_FINISHED                        = 20;
    /**
     * Value 24 is the highest ordinary handshake type here and still fits in a signed byte without
     * a cast.
     */
    public static final byte SSL_HT_KEY_UPDATE_REQUEST              = 24;
    /**
     * 254 does not fit in a signed byte, so the cast stores -2. A type byte held as a Java byte
     * equals it directly. A type widened to an unsigned int (0..255) must be cast back to byte
     * before comparing, or 254 will not equal -2.
     */
    public static final byte SSL_HT_MESSAGE_HASH                    = (byte)254;
    
    /* SSL Cipher Suites */
    public static final short SB_SUITE_UNKNOWN                      = -1;
    /**
     * Cipher suite codes are internal indices from 0x0000 to 0x00f1, one slot each in
     * SSLCipherSuiteNames and SSLCipherSuiteSecurityLevels. SB_SUITE_FIRST and
     * SB_SUITE_NULL_NULL_NULL share 0, so a loop from SB_SUITE_FIRST to SB_SUITE_LAST visits 242
     * codes. SB_SUITE_UNKNOWN, -1, lies outside that range and is not a valid index into either
     * table, so callers must test for it before any lookup.
     */
    public static final short SB_SUITE_FIRST                        = 0x0000;
    public static final short SB_SUITE_NULL_NULL_NULL               = 0x0000;
    public static final short SB_SUITE_RSA_NULL_MD5                 = 0x0001;
    public static final short SB_SUITE_RSA_NULL_SHA                 = 0x0002;
    public static final short SB_SUITE_RSA_RC4_MD5                  = 0x0003;
    public static final short SB_SUITE_RSA_RC4_SHA                  = 0x0004;
    public static final short SB_SUITE_RSA_RC2_MD5                  = 0x0005;
    public static final short SB_SUITE_RSA_IDEA_MD5                 = 0x0006;
    public static final short SB_SUITE_RSA_IDEA_SHA                 = 0x0007;
    public static final short SB_SUITE_RSA_DES_MD5                  = 0x0008;
    public static final short SB_SUITE_RSA_DES_SHA                  = 0x0009;
    public static final short SB_SUITE_RSA_3DES_MD5                 = 0x000A;
    public static final short SB_SUITE_RSA_3DES_SHA                 = 0x000B;
    /**
     * Worked lookup: this code is 0x000C, and SSLCipherSuiteNames[0x000c] is "RSA_AES128_SHA", the
     * constant's name without the SB_SUITE_ prefix. The same rule links the other constants to
     * their non-empty table names.
     */
    public static final short SB_SUITE_RSA_AES128_SHA               = 0x000C;
    public static final short SB_SUITE_RSA_AES256_SHA               = 0x000D;
    public static final short SB_SUITE_DH_DSS_DES_SHA               = 0x000E;
    public static final short SB_SUITE_DH_DSS_3DES_SHA              = 0x000F;
    public static final short SB_SUITE_DH_DSS_AES128_SHA            = 0x0010;
    public static final short SB_SUITE_DH_DSS_AES256_SHA            = 0x0011;
    public static final short SB_SUITE_DH_RSA_DES_SHA               = 0x0012;
    public static final short SB_SUITE_DH_RSA_3DES_SHA              = 0x0013;
    public static final short SB_SUITE_DH_RSA_AES128_SHA            = 0x0014;
    public static final short SB_SUITE_DH_RSA_AES256_SHA            = 0x0015;
    public static final short SB_SUITE_DHE_DSS_DES_SHA              = 0x0016;
    public static final short SB_SUITE_DHE_DSS_3DES_SHA             = 0x0017;
    public static final short SB_SUITE_DHE_DSS_AES128_SHA           = 0x0018;
    public static final short SB_SUITE_DHE_DSS_AES256_SHA           = 0x0019;
    public static final short SB_SUITE_DHE_RSA_DES_SHA              = 0x001A;
    public static final short SB_SUITE_DHE_RSA_3DES_SHA             = 0x001B;
    public static final short SB_SUITE_DHE_RSA_AES128_SHA           = 0x001C;
    public static final short SB_SUITE_DHE_RSA_AES256_SHA           = 0x001D;
    public static final short SB_SUITE_DH_ANON_RC4_MD5              = 0x001E;
    public static final short SB_SUITE_DH_ANON_DES_SHA              = 0x001F;
    public static final short SB_SUITE_DH_ANON_3DES_SHA             = 0x0020;
    public static final short SB_SUITE_DH_ANON_AES128_SHA           = 0x0021;
    public static final short SB_SUITE_DH_ANON_AES256_SHA           = 0x0022;
    /**
     * Codes 0x0023 to 0x002B are the EXPORT-named suites. They sit in one contiguous block, so a
     * range test on these two bounds picks them out.
     */
    public static final short SB_SUITE_RSA_RC2_MD5_EXPORT           = 0x0023;
    public static final short SB_SUITE_RSA_RC4_MD5_EXPORT           = 0x0024;
    public static final short SB_SUITE_RSA_DES_SHA_EXPORT           = 0x0025;
    public static final short SB_SUITE_DH_DSS_DES_SHA_EXPORT        = 0x0026;
    public static final short SB_SUITE_DH_RSA_DES_SHA_EXPORT        = 0x0027;
    public static final short SB_SUITE_DHE_DSS_DES_SHA_EXPORT       = 0x0028;
    public static final short SB_SUITE_DHE_RSA_DES_SHA_EXPORT       = 0x0029;
    public static final short SB_SUITE_DH_ANON_RC4_MD5_EXPORT       = 0x002A;
    public static final short SB_SUITE_DH_ANON_DES_SHA_EXPORT       = 0x002B;
    /**
     * Camellia suites with SHA start at 0x002c and run through 0x0037, one code per key exchange
     * and key size.
     */
    public static final short SB_SUITE_RSA_CAMELLIA128_SHA          = 0x002c;
    public static final short SB_SUITE_DH_DSS_CAMELLIA128_SHA       = 0x002d;
    public static final short SB_SUITE_DH_RSA_CAMELLIA128_SHA       = 0x002e;
    public static final short SB_SUITE_DHE_DSS_CAMELLIA128_SHA      = 0x002f;
    public static final short SB_SUITE_DHE_RSA_CAMELLIA128_SHA      = 0x0030;
    public static final short SB_SUITE_DH_ANON_CAMELLIA128_SHA      = 0x0031;
    public static final short SB_SUITE_RSA_CAMELLIA256_SHA          = 0x0032;
    public static final short SB_SUITE_DH_DSS_CAMELLIA256_SHA       = 0x0033;
    public static final short SB_SUITE_DH_RSA_CAMELLIA256_SHA       = 0x0034;
    public static final short SB_SUITE_DHE_DSS_CAMELLIA256_SHA      = 0x0035;
    public static final short SB_SUITE_DHE_RSA_CAMELLIA256_SHA      = 0x0036;
    public static final short SB_SUITE_DH_ANON_CAMELLIA256_SHA      = 0x0037;
    /**
     * PSK-based suites start here. Their key exchange prefix (PSK, DHE_PSK, RSA_PSK) is part of
     * the name, and the code alone carries no bit for it.
     */
    public static final short SB_SUITE_PSK_RC4_SHA                  = 0x0038;
    public static final short SB_SUITE_PSK_3DES_SHA                 = 0x0039;
    public static final short SB_SUITE_PSK_AES128_SHA               = 0x003a;
    public static final short SB_SUITE_PSK_AES256_SHA               = 0x003b;
    /**
     * 0x003d is declared before 0x003c. The values, not the order of declaration, decide the table
     * slot, so SSLCipherSuiteNames[0x003c] belongs to SB_SUITE_DHE_PSK_RC4_SHA.
     */
    public static final short SB_SUITE_DHE_PSK_3DES_SHA             = 0x003d;
    public static final short SB_SUITE_DHE_PSK_RC4_SHA              = 0x003c;
    public static final short SB_SUITE_DHE_PSK_AES128_SHA           = 0x003e;
    public static final short SB_SUITE_DHE_PSK_AES256_SHA           = 0x003f;
    public static final short SB_SUITE_RSA_PSK_RC4_SHA              = 0x0040;
    public static final short SB_SUITE_RSA_PSK_3DES_SHA             = 0x0041;
    public static final short SB_SUITE_RSA_PSK_AES128_SHA           = 0x0042;
    public static final short SB_SUITE_RSA_PSK_AES256_SHA           = 0x0043;
    public static final short SB_SUITE_RSA_SEED_SHA                 = 0x0044;
    public static final short SB_SUITE_DH_DSS_SEED_SHA              = 0x0045;
    public static final short SB_SUITE_DH_RSA_SEED_SHA              = 0x0046;
    public static final short SB_SUITE_DHE_DSS_SEED_SHA             = 0x0047;
    public static final short SB_SUITE_DHE_RSA_SEED_SHA             = 0x0048;
    public static final short SB_SUITE_DH_ANON_SEED_SHA             = 0x0049;
    /**
     * SRP suites occupy 0x004A to 0x0052, three key exchange variants times three ciphers.
     */
    public static final short SB_SUITE_SRP_SHA_3DES_SHA             = 0x004A;
    public static final short SB_SUITE_SRP_SHA_RSA_3DES_SHA         = 0x004B;
    public static final short SB_SUITE_SRP_SHA_DSS_3DES_SHA         = 0x004C;
    public static final short SB_SUITE_SRP_SHA_AES128_SHA           = 0x004D;
    public static final short SB_SUITE_SRP_SHA_RSA_AES128_SHA       = 0x004E;
    public static final short SB_SUITE_SRP_SHA_DSS_AES128_SHA       = 0x004F;
    public static final short SB_SUITE_SRP_SHA_AES256_SHA           = 0x0050;
    public static final short SB_SUITE_SRP_SHA_RSA_AES256_SHA       = 0x0051;
    public static final short SB_SUITE_SRP_SHA_DSS_AES256_SHA       = 0x0052;
    /**
     * Elliptic curve suites with SHA run from 0x0053 to 0x006b, in blocks of five: NULL, RC4,
     * 3DES, AES128 and AES256 for each key exchange.
     */
    public static final short SB_SUITE_ECDH_ECDSA_NULL_SHA          = 0x0053;
    public static final short SB_SUITE_ECDH_ECDSA_RC4_SHA           = 0x0054;
    public static final short SB_SUITE_ECDH_ECDSA_3DES_SHA          = 0x0055;
    public static final short SB_SUITE_ECDH_ECDSA_AES128_SHA        = 0x0056;
    public static final short SB_SUITE_ECDH_ECDSA_AES256_SHA        = 0x0057;
    public static final short SB_SUITE_ECDHE_ECDSA_NULL_SHA         = 0x0058;
    public static final short SB_SUITE_ECDHE_ECDSA_RC4_SHA          = 0x0059;
    public static final short SB_SUITE_ECDHE_ECDSA_3DES_SHA         = 0x005A;
    public static final short SB_SUITE_ECDHE_ECDSA_AES128_SHA       = 0x005B;
    public static final short SB_SUITE_ECDHE_ECDSA_AES256_SHA       = 0x005C;
    public static final short SB_SUITE_ECDH_RSA_NULL_SHA            = 0x005d;
    public static final short SB_SUITE_ECDH_RSA_RC4_SHA             = 0x005e;
    public static final short SB_SUITE_ECDH_RSA_3DES_SHA            = 0x005f;
    public static final short SB_SUITE_ECDH_RSA_AES128_SHA          = 0x0060;
    public static final short SB_SUITE_ECDH_RSA_AES256_SHA          = 0x0061;
    public static final short SB_SUITE_ECDHE_RSA_NULL_SHA           = 0x0062;
    public static final short SB_SUITE_ECDHE_RSA_RC4_SHA            = 0x0063;
    public static final short SB_SUITE_ECDHE_RSA_3DES_SHA           = 0x0064;
    public static final short SB_SUITE_ECDHE_RSA_AES128_SHA         = 0x0065;
    public static final short SB_SUITE_ECDHE_RSA_AES256_SHA         = 0x0066;
    public static final short SB_SUITE_ECDH_ANON_NULL_SHA           = 0x0067;
    public static final short SB_SUITE_ECDH_ANON_RC4_SHA            = 0x0068;
    public static final short SB_SUITE_ECDH_ANON_3DES_SHA           = 0x0069;
    public static final short SB_SUITE_ECDH_ANON_AES128_SHA         = 0x006a;
    public static final short SB_SUITE_ECDH_ANON_AES256_SHA         = 0x006b;
    /**
     * Alias for 0x006b, not a new code. Codes at or below it are the SHA and MD5 suites above, and
     * codes from 0x006c onward are the SHA256/SHA384 suites below, so code <=
     * SB_SUITE_PRE_TLS12_LAST splits the table into those two ranges.
     */
    public static final short SB_SUITE_PRE_TLS12_LAST               = SB_SUITE_ECDH_ANON_AES256_SHA;
    /**
     * First code past SB_SUITE_PRE_TLS12_LAST. It and everything after it use SHA256 or SHA384 in
     * their names.
     */
    public static final short SB_SUITE_RSA_NULL_SHA256              = 0x006c;
    public static final short SB_SUITE_RSA_AES128_SHA256            = 0x006d;
    public static final short SB_SUITE_RSA_AES256_SHA256            = 0x006e;
    public static final short SB_SUITE_DH_DSS_AES128_SHA256         = 0x006f;
    public static final short SB_SUITE_DH_RSA_AES128_SHA256         = 0x0070;
    public static final short SB_SUITE_DHE_DSS_AES128_SHA256        = 0x0071;
    public static final short SB_SUITE_DHE_RSA_AES128_SHA256        = 0x0072;
    public static final short SB_SUITE_DH_DSS_AES256_SHA256         = 0x0073;
    public static final short SB_SUITE_DH_RSA_AES256_SHA256         = 0x0074;
    public static final short SB_SUITE_DHE_DSS_AES256_SHA256        = 0x0075;
    public static final short SB_SUITE_DHE_RSA_AES256_SHA256        = 0x0076;
    public static final short SB_SUITE_DH_ANON_AES128_SHA256        = 0x0077;
    public static final short SB_SUITE_DH_ANON_AES256_SHA256        = 0x0078;
    /**
     * GCM suites start at 0x0079. Their names pair AES128 with SHA256 and AES256 with SHA384.
     */
    public static final short SB_SUITE_RSA_AES128_GCM_SHA256        = 0x0079;
    public static final short SB_SUITE_RSA_AES256_GCM_SHA384        = 0x007a;
    public static final short SB_SUITE_DHE_RSA_AES128_GCM_SHA256    = 0x007b;
    public static final short SB_SUITE_DHE_RSA_AES256_GCM_SHA384    = 0x007c;
    public static final short SB_SUITE_DH_RSA_AES128_GCM_SHA256     = 0x007d;
    public static final short SB_SUITE_DH_RSA_AES256_GCM_SHA384     = 0x007e;
    public static final short SB_SUITE_DHE_DSS_AES128_GCM_SHA256    = 0x007f;
    public static final short SB_SUITE_DHE_DSS_AES256_GCM_SHA384    = 0x0080;
    public static final short SB_SUITE_DH_DSS_AES128_GCM_SHA256     = 0x0081;
    public static final short SB_SUITE_DH_DSS_AES256_GCM_SHA384     = 0x0082;
    public static final short SB_SUITE_DH_ANON_AES128_GCM_SHA256    = 0x0083;
    public static final short SB_SUITE_DH_ANON_AES256_GCM_SHA384    = 0x0084;
    public static final short SB_SUITE_ECDHE_ECDSA_AES128_SHA256    = 0x0085;
    public static final short SB_SUITE_ECDHE_ECDSA_AES256_SHA384    = 0x0086;
    public static final short SB_SUITE_ECDH_ECDSA_AES128_SHA256     = 0x0087;
    public static final short SB_SUITE_ECDH_ECDSA_AES256_SHA384     = 0x0088;
    public static final short SB_SUITE_ECDHE_RSA_AES128_SHA256      = 0x0089;
    public static final short SB_SUITE_ECDHE_RSA_AES256_SHA384      = 0x008a;
    public static final short SB_SUITE_ECDH_RSA_AES128_SHA256       = 0x008b;
    public static final short SB_SUITE_ECDH_RSA_AES256_SHA384       = 0x008c;
    /**
     * The (short) casts from here on do not change the values, because every code up to 0x00f1
     * fits in a short.
     */
    public static final short SB_SUITE_ECDHE_ECDSA_AES128_GCM_SHA256 = (short)0x008d;
    public static final short SB_SUITE_ECDHE_ECDSA_AES256_GCM_SHA384 = (short)0x008e;
    public static final short SB_SUITE_ECDH_ECDSA_AES128_GCM_SHA256 = (short)0x008f;
    public static final short SB_SUITE_ECDH_ECDSA_AES256_GCM_SHA384 = (short)0x0090;
    public static final short SB_SUITE_ECDHE_RSA_AES128_GCM_SHA256 = (short)0x0091;
    public static final short SB_SUITE_ECDHE_RSA_AES256_GCM_SHA384 = (short)0x0092;
    public static final short SB_SUITE_ECDH_RSA_AES128_GCM_SHA256  = (short)0x0093;
    public static final short SB_SUITE_ECDH_RSA_AES256_GCM_SHA384  = (short)0x0094;
    public static final short SB_SUITE_PSK_AES128_GCM_SHA256       = (short)0x0095;
    public static final short SB_SUITE_PSK_AES256_GCM_SHA384       = (short)0x0096;
    public static final short SB_SUITE_DHE_PSK_AES128_GCM_SHA256   = (short)0x0097;
    public static final short SB_SUITE_DHE_PSK_AES256_GCM_SHA384   = (short)0x0098;
    public static final short SB_SUITE_RSA_PSK_AES128_GCM_SHA256   = (short)0x0099;
    public static final short SB_SUITE_RSA_PSK_AES256_GCM_SHA384   = (short)0x009a;
    public static final short SB_SUITE_PSK_AES128_SHA256           = (short)0x009b;
    public static final short SB_SUITE_PSK_AES256_SHA384           = (short)0x009c;
    public static final short SB_SUITE_PSK_NULL_SHA256             = (short)0x009d;
    public static final short SB_SUITE_PSK_NULL_SHA384             = (short)0x009e;
    public static final short SB_SUITE_DHE_PSK_AES128_SHA256       = (short)0x009f;
    public static final short SB_SUITE_DHE_PSK_AES256_SHA384       = (short)0x00a0;
    public static final short SB_SUITE_DHE_PSK_NULL_SHA256         = (short)0x00a1;
    public static final short SB_SUITE_DHE_PSK_NULL_SHA384         = (short)0x00a2;
    public static final short SB_SUITE_RSA_PSK_AES128_SHA256       = (short)0x00a3;
    public static final short SB_SUITE_RSA_PSK_AES256_SHA384       = (short)0x00a4;
    public static final short SB_SUITE_RSA_PSK_NULL_SHA256         = (short)0x00a5;
    public static final short SB_SUITE_RSA_PSK_NULL_SHA384         = (short)0x00a6;
    public static final short SB_SUITE_RSA_CAMELLIA128_SHA256      = (short)0x00a7;
    public static final short SB_SUITE_DH_DSS_CAMELLIA128_SHA256   = (short)0x00a8;
    public static final short SB_SUITE_DH_RSA_CAMELLIA128_SHA256   = (short)0x00a9;
    public static final short SB_SUITE_DHE_DSS_CAMELLIA128_SHA256  = (short)0x00aa;
    public static final short SB_SUITE_DHE_RSA_CAMELLIA128_SHA256  = (short)0x00ab;
    public static final short SB_SUITE_DH_ANON_CAMELLIA128_SHA256  = (short)0x00ac;
    public static final short SB_SUITE_RSA_CAMELLIA256_SHA256      = (short)0x00ad;
    public static final short SB_SUITE_DH_DSS_CAMELLIA256_SHA256   = (short)0x00ae;
    public static final short SB_SUITE_DH_RSA_CAMELLIA256_SHA256   = (short)0x00af;
    public static final short SB_SUITE_DHE_DSS_CAMELLIA256_SHA256  = (short)0x00b0;
    public static final short SB_SUITE_DHE_RSA_CAMELLIA256_SHA256  = (short)0x00b1;
    public static final short SB_SUITE_DH_ANON_CAMELLIA256_SHA256  = (short)0x00b2;
    public static final short SB_SUITE_ECDHE_ECDSA_CAMELLIA128_SHA256 = (short)0x00b3;
    public static final short SB_SUITE_ECDHE_ECDSA_CAMELLIA256_SHA384 = (short)0x00b4;
    public static final short SB_SUITE_ECDH_ECDSA_CAMELLIA128_SHA256 = (short)0x00b5;
    public static final short SB_SUITE_ECDH_ECDSA_CAMELLIA256_SHA384 = (short)0x00b6;
    public static final short SB_SUITE_ECDHE_RSA_CAMELLIA128_SHA256 = (short)0x00b7;
    public static final short SB_SUITE_ECDHE_RSA_CAMELLIA256_SHA384 = (short)0x00b8;
    public static final short SB_SUITE_ECDH_RSA_CAMELLIA128_SHA256 = (short)0x00b9;
    public static final short SB_SUITE_ECDH_RSA_CAMELLIA256_SHA384 = (short)0x00ba;
    public static final short SB_SUITE_RSA_CAMELLIA128_GCM_SHA256  = (short)0x00bb;
    public static final short SB_SUITE_RSA_CAMELLIA256_GCM_SHA384  = (short)0x00bc;
    public static final short SB_SUITE_DHE_RSA_CAMELLIA128_GCM_SHA256 = (short)0x00bd;
    public static final short SB_SUITE_DHE_RSA_CAMELLIA256_GCM_SHA384 = (short)0x00be;
    public static final short SB_SUITE_DH_RSA_CAMELLIA128_GCM_SHA256 = (short)0x00bf;
    public static final short SB_SUITE_DH_RSA_CAMELLIA256_GCM_SHA384 = (short)0x00c0;
    public static final short SB_SUITE_DHE_DSS_CAMELLIA128_GCM_SHA256 = (short)0x00c1;
    public static final short SB_SUITE_DHE_DSS_CAMELLIA256_GCM_SHA384 = (short)0x00c2;
    public static final short SB_SUITE_DH_DSS_CAMELLIA128_GCM_SHA256 = (short)0x00c3;
    public static final short SB_SUITE_DH_DSS_CAMELLIA256_GCM_SHA384 = (short)0x00c4;
    public static final short SB_SUITE_DH_anon_CAMELLIA128_GCM_SHA256 = (short)0x00c5;
    public static final short SB_SUITE_DH_anon_CAMELLIA256_GCM_SHA384 = (short)0x00c6;
    public static final short SB_SUITE_ECDHE_ECDSA_CAMELLIA128_GCM_SHA256 = (short)0x00c7;
    public static final short SB_SUITE_ECDHE_ECDSA_CAMELLIA256_GCM_SHA384 = (short)0x00c8;
    public static final short SB_SUITE_ECDH_ECDSA_CAMELLIA128_GCM_SHA256 = (short)0x00c9;
    public static final short SB_SUITE_ECDH_ECDSA_CAMELLIA256_GCM_SHA384 = (short)0x00ca;
    public static final short SB_SUITE_ECDHE_RSA_CAMELLIA128_GCM_SHA256 = (short)0x00cb;
    public static final short SB_SUITE_ECDHE_RSA_CAMELLIA256_GCM_SHA384 = (short)0x00cc;
    public static final short SB_SUITE_ECDH_RSA_CAMELLIA128_GCM_SHA256 = (short)0x00cd;
    public static final short SB_SUITE_ECDH_RSA_CAMELLIA256_GCM_SHA384 = (short)0x00ce;
    public static final short SB_SUITE_PSK_CAMELLIA128_GCM_SHA256  = (short)0x00cf;
    public static final short SB_SUITE_PSK_CAMELLIA256_GCM_SHA384  = (short)0x00d0;
    public static final short SB_SUITE_DHE_PSK_CAMELLIA128_GCM_SHA256 = (short)0x00d1;
    public static final short SB_SUITE_DHE_PSK_CAMELLIA256_GCM_SHA384 = (short)0x00d2;
    public static final short SB_SUITE_RSA_PSK_CAMELLIA128_GCM_SHA256 = (short)0x00d3;
    public static final short SB_SUITE_RSA_PSK_CAMELLIA256_GCM_SHA384 = (short)0x00d4;
    public static final short SB_SUITE_PSK_CAMELLIA128_SHA256      = (short)0x00d5;
    public static final short SB_SUITE_PSK_CAMELLIA256_SHA384      = (short)0x00d6;
    public static final short SB_SUITE_DHE_PSK_CAMELLIA128_SHA256  = (short)0x00d7;
    public static final short SB_SUITE_DHE_PSK_CAMELLIA256_SHA384  = (short)0x00d8;
    public static final short SB_SUITE_RSA_PSK_CAMELLIA128_SHA256  = (short)0x00d9;
    public static final short SB_SUITE_RSA_PSK_CAMELLIA256_SHA384  = (short)0x00da;
    public static final short SB_SUITE_ECDHE_PSK_CAMELLIA128_SHA256 = (short)0x00db;
    public static final short SB_SUITE_ECDHE_PSK_CAMELLIA256_SHA384 = (short)0x00dc;
    public static final short SB_SUITE_ECDHE_PSK_RC4_SHA           = (short)0x00dd;
    public static final short SB_SUITE_ECDHE_PSK_3DES_SHA          = (short)0x00de;
    public static final short SB_SUITE_ECDHE_PSK_AES128_SHA        = (short)0x00df;
    public static final short SB_SUITE_ECDHE_PSK_AES256_SHA        = (short)0x00e0;
    public static final short SB_SUITE_ECDHE_PSK_AES128_SHA256     = (short)0x00e1;
    public static final short SB_SUITE_ECDHE_PSK_AES256_SHA384     = (short)0x00e2;
    public static final short SB_SUITE_ECDHE_PSK_NULL_SHA          = (short)0x00e3;
    public static final short SB_SUITE_ECDHE_PSK_NULL_SHA256       = (short)0x00e4;
    public static final short SB_SUITE_ECDHE_PSK_NULL_SHA384       = (short)0x00e5;
    /**
     * ChaCha20-Poly1305 suites occupy 0x00e6 to 0x00ec, one per key exchange, and all use SHA256.
     */
    public static final short SB_SUITE_ECDHE_RSA_CHACHA20_POLY1305_SHA256 = (short)0x00e6;
    public static final short SB_SUITE_ECDHE_ECDSA_CHACHA20_POLY1305_SHA256 = (short)0x00e7;
    public static final short SB_SUITE_DHE_RSA_CHACHA20_POLY1305_SHA256 = (short)0x00e8;
    public static final short SB_SUITE_PSK_CHACHA20_POLY1305_SHA256 = (short)0x00e9;
    public static final short SB_SUITE_ECDHE_PSK_CHACHA20_POLY1305_SHA256 = (short)0x00ea;
    public static final short SB_SUITE_DHE_PSK_CHACHA20_POLY1305_SHA256 = (short)0x00eb;
    public static final short SB_SUITE_RSA_PSK_CHACHA20_POLY1305_SHA256 = (short)0x00ec;
    /**
     * Codes 0x00ed to 0x00f1 carry the TLS13 comment. Their names have no key exchange or
     * authentication part, unlike every earlier suite.
     */
    public static final short SB_SUITE_AES128_GCM_SHA256           = (short)0x00ed; //TLS13
    public static final short SB_SUITE_AES256_GCM_SHA384           = (short)0x00ee; //TLS13
    public static final short SB_SUITE_CHACHA20_POLY1305_SHA256    = (short)0x00ef; //TLS13
    public static final short SB_SUITE_AES128_CCM_SHA256           = (short)0x00f0; //TLS13
    public static final short SB_SUITE_AES128_CCM8_SHA256          = (short)0x00f1; //TLS13
    /**
     * Alias for 0x00f1 = 241. The tables are sized 0xf2 = 242 = SB_SUITE_LAST + 1. Adding a suite
     * means raising this alias, both 0xf2 array sizes, the 242 passed to fillInts, and adding a
     * name assignment.
     */
    public static final short SB_SUITE_LAST                         = SB_SUITE_AES128_CCM8_SHA256;

    /* SSL Cipher Suite Security Levels */    
    public static final byte SB_SUITE_SECURITY_LEVEL_INSECURE = 1;
    /**
     * Levels rise by one from INSECURE (1) to HIGHEST (6), so a larger value means a higher rating
     * and a minimum-level test can use >=. No level is 0.
     */
    public static final byte SB_SUITE_SECURITY_LEVEL_LOW = 2;
    public static final byte SB_SUITE_SECURITY_LEVEL_ACCEPTABLE = 3;
    public static final byte SB_SUITE_SECURITY_LEVEL_NORMAL = 4;
    public static final byte SB_SUITE_SECURITY_LEVEL_HIGH = 5;
    public static final byte SB_SUITE_SECURITY_LEVEL_HIGHEST = 6;    
    
    /* SSL Key Authentication Algorithms */
    public static final byte TLS10_SS_SA_ANONYMOUS                  = 0;
    /**
     * Signature algorithm byte values. RSA (1) and ECDSA (3) are the low bytes of the RSA_PKCS1
     * and ECDSA TLS_SS_* scheme codes below.
     */
    public static final byte TLS10_SS_SA_RSA                        = 1;
    public static final byte TLS10_SS_SA_DSA                        = 2;
    public static final byte TLS10_SS_SA_ECDSA                      = 3;

    /* SSL Hash Algorithms */    
    public static final byte TLS10_SS_HA_NONE                       = 0;
    /**
     * Hash byte values. They are the high bytes of the RSA_PKCS1 and ECDSA TLS_SS_* scheme codes
     * below, for example SHA256 = 4 gives the 0x04xx schemes.
     */
    public static final byte TLS10_SS_HA_MD5                        = 1;
    public static final byte TLS10_SS_HA_SHA1                       = 2;
    public static final byte TLS10_SS_HA_SHA224                     = 3;
    public static final byte TLS10_SS_HA_SHA256                     = 4;
    public static final byte TLS10_SS_HA_SHA384                     = 5;
    public static final byte TLS10_SS_HA_SHA512                     = 6;

    /* TLS Signature Schemes */
    public static final short TLS_SS_RSA_PKCS1_SHA1                 = 0x0201;
    /**
     * Worked value: (TLS10_SS_HA_SHA256 << 8) | TLS10_SS_SA_RSA = (4 << 8) | 1 = 0x0401. The high
     * byte is the hash and the low byte the signature algorithm, the same split as every scheme
     * from 0x0201 to 0x0603.
     */
    public static final short TLS_SS_RSA_PKCS1_SHA256               = 0x0401;
    public static final short TLS_SS_RSA_PKCS1_SHA384               = 0x0501;
    public static final short TLS_SS_RSA_PKCS1_SHA512               = 0x0601;
    public static final short TLS_SS_ECDSA_SHA1                     = 0x0203;
    /**
     * (4 << 8) | 3 = 0x0403, so SHA256 as the hash and ECDSA as the signature byte, following the
     * same split.
     */
    public static final short TLS_SS_ECDSA_SECP256R1_SHA256         = 0x0403;
    public static final short TLS_SS_ECDSA_SECP384R1_SHA384         = 0x0503;
    public static final short TLS_SS_ECDSA_SECP521R1_SHA512         = 0x0603;
    
    /**
     * The 0x08xx schemes do not split into hash and signature bytes this way. Their high byte 0x08
     * is not one of the TLS10_SS_HA values, which stop at 6, so they must be matched whole.
     */
    public static final short TLS_SS_RSA_PSS_SHA256                 = 0x0804;
    public static final short TLS_SS_RSA_PSS_SHA384                 = 0x0805;
    public static final short TLS_SS_RSA_PSS_SHA512                 = 0x0806;
    public static final short TLS_SS_ED25519                        = 0x0807;
    public static final short TLS_SS_ED448                          = 0x0808;
    /**
     * PSS_PSS schemes continue the 0x08xx block at 0x0809 to 0x080b, after the RSA_PSS and EdDSA
     * values.
     */
    public static final short TLS_SS_PSS_PSS_SHA256                 = 0x0809;
    public static final short TLS_SS_PSS_PSS_SHA384                 = 0x080a;
    public static final short TLS_SS_PSS_PSS_SHA512                 = 0x080b;

    /* Supported Elliptic Curve Algorithms */
    public static final short SB_EC_TLS_SECT163K1                   = 1;
    /**
     * Named curve values 1 to 25 match the TLS named curve identifiers. The SECT curves come first
     * (1..14), then the SECP curves (15..25).
     */
    public static final short SB_EC_TLS_SECT163R1                   = 2;
    public static final short SB_EC_TLS_SECT163R2                   = 3;
    public static final short SB_EC_TLS_SECT193R1                   = 4;
    public static final short SB_EC_TLS_SECT193R2                   = 5;
    public static final short SB_EC_TLS_SECT233K1                   = 6;
    public static final short SB_EC_TLS_SECT233R1                   = 7;
    public static final short SB_EC_TLS_SECT239K1                   = 8;
    public static final short SB_EC_TLS_SECT283K1                   = 9;
    public static final short SB_EC_TLS_SECT283R1                   = 10;
    public static final short SB_EC_TLS_SECT409K1                   = 11;
    public static final short SB_EC_TLS_SECT409R1                   = 12;
    public static final short SB_EC_TLS_SECT571K1                   = 13;
    public static final short SB_EC_TLS_SECT571R1                   = 14;
    public static final short SB_EC_TLS_SECP160K1                   = 15;
    public static final short SB_EC_TLS_SECP160R1                   = 16;
    public static final short SB_EC_TLS_SECP160R2                   = 17;
    public static final short SB_EC_TLS_SECP192K1                   = 18;
    public static final short SB_EC_TLS_SECP192R1                   = 19;
    public static final short SB_EC_TLS_SECP224K1                   = 20;
    public static final short SB_EC_TLS_SECP224R1                   = 21;
    public static final short SB_EC_TLS_SECP256K1                   = 22;
    /**
     * Value 23 is the curve also named in TLS_SS_ECDSA_SECP256R1_SHA256. The two constants belong
     * to different code spaces and are not interchangeable.
     */
    public static final short SB_EC_TLS_SECP256R1                   = 23;
    public static final short SB_EC_TLS_SECP384R1                   = 24;
    public static final short SB_EC_TLS_SECP521R1                   = 25;

    /**
     * Range of named curve codes. 1 through 30 covers the SECT/SECP curves (1..25) and the
     * Brainpool, X25519 and X448 codes (26..30) declared just after. LAST is a literal 30 rather
     * than SB_EC_TLS_X448, so it must be updated by hand if a curve is added.
     */
    public static final short SB_EC_TLS_NAMED_CURVE_FIRST           = SB_EC_TLS_SECT163K1;
    public static final short SB_EC_TLS_NAMED_CURVE_LAST            = 30;

    /**
     * Declared after the range constants but inside their range, so a check against FIRST..LAST
     * accepts them.
     */
    public static final short SB_EC_TLS_BRAINPOOLP256R1             = 26;
    public static final short SB_EC_TLS_BRAINPOOLP384R1             = 27;
    public static final short SB_EC_TLS_BRAINPOOLP512R1             = 28;
    public static final short SB_EC_TLS_X25519                      = 29;
    public static final short SB_EC_TLS_X448                        = 30;

    /**
     * The casts store negative shorts: 0xFF01 becomes -255 and 0xFF02 becomes -254. A 16-bit code
     * read as an int from 0 to 65535 matches them only after being cast to short.
     */
    public static final short SB_EC_TLS_ARBITRARY_EXPLICIT_PRIME_CURVES = (short)0xFF01;
    public static final short SB_EC_TLS_ARBITRARY_EXPLICIT_CHAR2_CURVES = (short)0xFF02;
    
    /* Supported Elliptic Curve Point Formats */
    public static final short SB_EC_TLS_POINT_FORMAT_FIRST          = 0;
    /**
     * Point formats form the range 0..2, with UNCOMPRESSED as the first value. FIRST and LAST
     * bound a loop over all three.
     */
    public static final short SB_EC_TLS_POINT_UNCOMPRESSED          = SB_EC_TLS_POINT_FORMAT_FIRST;
    public static final short SB_EC_TLS_POINT_COMPRESSED_PRIME      = 1;
    public static final short SB_EC_TLS_POINT_COMPRESSED_CHAR2      = 2;
    public static final short SB_EC_TLS_POINT_FORMAT_LAST           = SB_EC_TLS_POINT_COMPRESSED_CHAR2;

    /* Supported Named Groups */
    public static final short SB_EC_TLS_NAMED_GROUP_FIRST           = 0x0100;
    /**
     * FFDHE groups take 0x0100 to 0x0104 (256..260), above the curve values 1..30 and below the
     * explicit-curve codes. One 16-bit group code space can therefore hold curves and finite-field
     * groups without collisions.
     */
    public static final short SB_EC_TLS_FFDHE2048                   = SB_EC_TLS_NAMED_GROUP_FIRST;
    public static final short SB_EC_TLS_FFDHE3072                   = 0x0101;
    public static final short SB_EC_TLS_FFDHE4096                   = 0x0102;
    public static final short SB_EC_TLS_FFDHE6144                   = 0x0103;
    public static final short SB_EC_TLS_FFDHE8192                   = 0x0104;
    public static final short SB_EC_TLS_NAMED_GROUP_LAST            = SB_EC_TLS_FFDHE8192;

    /* SSL Extension PSK mode */
    public static final short SSL_EXTPSKMODE_KE = 0;
    /**
     * PSK key exchange modes are 0 and 1, with KE at 0 and DHE_KE at 1.
     */
    public static final short SSL_EXTPSKMODE_DHE_KE = 1;

    //heartbeat mode
    public static final byte  SB_HEARTBEAT_MODE_PEER_ALLOWED_TO_SEND          = (byte)1;
    /**
     * Mode and message type constants both use 1 and 2, so the surrounding context decides which
     * meaning a byte has.
     */
    public static final byte  SB_HEARTBEAT_MODE_PEER_NOT_ALLOWED_TO_SEND      = (byte)2;

    //heartbeat message type
    public static final byte SB_HEARTBEAT_REQUEST                       =(byte)1;
    /**
     * Heartbeat request is 1 and response is 2, declared as bytes to match a message type byte
     * directly.
     */
    public static final byte SB_HEARTBEAT_RESPONSE                      =(byte)2;

    /**
     * Shared holders, created empty when the class loads and filled later by internalInitialize.
     * They must stay above the static block: Java runs static initializers in textual order, so a
     * declaration placed below would still be null when internalInitialize runs from the block.
     */
    public static TByteArrayConst SB_SSL_CLNT = new TByteArrayConst();
    public static TByteArrayConst SB_SSL_SRVR = new TByteArrayConst();
    public static TByteArrayConst SB_SSL_MASTER_SECRET = new TByteArrayConst();
    public static TByteArrayConst SB_SSL_EXTENDED_MASTER_SECRET = new TByteArrayConst();
    public static TByteArrayConst SB_SSL_KEY_EXPANSION = new TByteArrayConst();
    public static TByteArrayConst SB_SSL_CLIENT_WRITE_KEY = new TByteArrayConst();
    public static TByteArrayConst SB_SSL_SERVER_WRITE_KEY = new TByteArrayConst();
    public static TByteArrayConst SB_SSL_IV_BLOCK = new TByteArrayConst();
    public static TByteArrayConst SB_SSL_CLIENT_FINISHED = new TByteArrayConst();
    public static TByteArrayConst SB_SSL_SERVER_FINISHED = new TByteArrayConst();

    /**
     * Compile-time constant texts that internalInitialize turns into bytes with
     * SBUtils.bytesOfString, one per holder above and in the same order.
     */
    public static final String SB_SSL_CLNT_STR = "";
    public static final String SB_SSL_SRVR_STR = "";
    /**
     * These texts match label strings defined by TLS for its PRF. Their exact spelling, case and
     * spacing matter to any code that derives bytes from the holders.
     */
    public static final String SB_SSL_MASTER_SECRET_STR = "master secret";
    public static final String SB_SSL_EXTENDED_MASTER_SECRET_STR = "extended master secret";
    public static final String SB_SSL_KEY_EXPANSION_STR = "key expansion";
    /**
     * "client write key", "server write key" and "IV block" match the labels TLS 1.0 defines for
     * deriving export keys and IVs.
     */
    public static final String SB_SSL_CLIENT_WRITE_KEY_STR = "client write key";
    public static final String SB_SSL_SERVER_WRITE_KEY_STR = "server write key";
    public static final String SB_SSL_IV_BLOCK_STR = "IV block";
    public static final String SB_SSL_CLIENT_FINISHED_STR = "client finished";
    public static final String SB_SSL_SERVER_FINISHED_STR = "server finished";

    /**
     * Templates with one %s placeholder for the offending message or suite code. They differ from
     * the plain messages that follow, which take no argument.
     */
    public static final String SUnknownMessage = "Unknown SSL/TLS message [%s]";
    public static final String SUnknownCipherSuite = "Unknown SSL/TLS cipher suite code [%s]";
    public static final String SNoCipher = "No cipher";
    public static final String SNoCertificate = "No certificate";
    public static final String SBadCertificate = "Bad certificate";
    public static final String SInvalidClientCertificate = "Invalid client certificate or private key";
    public static final String SUnsupportedCertificate = "Unsupported certificate type";
    public static final String SInvalidMAC = "Invalid MAC";
    public static final String SLayer2ProtocolError = "The data doesn't match SSL2 protocol standard";
    public static final String SUnknownError = "Unknown error";
    public static final String SDecryptError = "Decryption error";
    public static final String SHandshakeFailure = "Handshake failed";
    public static final String SServerVerifyFailed = "Server verification failed";
    
    public static final String SGroupNotSupported = "Group is not supported";
    public static final String SGroupDisabled = "The specified group is disabled";
    
    
    /**
     * Sized 0xf2 = SB_SUITE_LAST + 1, so every suite code from 0x0000 to 0x00f1 is a valid index.
     * The static block assigns each slot once.
     */
    public static String[] SSLCipherSuiteNames = new String[0xf2];
    /**
     * One int per suite code, the same 242 slots as SSLCipherSuiteNames. The static block fills it
     * with a single ArrayHelper.fillInts call, not entry by entry.
     */
    public static int[] SSLCipherSuiteSecurityLevels = new int[0xf2];
    /**
     * Thirty slots, indices 0 to 29. The static block assigns each of them.
     */
    public static String[] SSLEllipticCurvesNames = new String[30];
    
    /**
     * Seventeen slots, one per non-protocol code 0x00012001..0x00012011, at index code minus
     * 0x00012001. Kept as AnsiString and package-private, and read outside the package through
     * getNonProtoErrorDescriptions, which converts each entry to a String.
     */
    static AnsiString[] NonProtoErrorDescriptions = new AnsiString[17];         
    /**
     * Thirty-six slots, one per protocol code 0x00012801..0x00012824, at index code minus
     * SB_SSL_PROTO_ERROR_FIRST.
     */
    static AnsiString[] ProtoErrorDescriptions = new AnsiString[36];         
    
    /**
     * Fills every table and then calls internalInitialize. That call must stay last, because
     * registerErrors reads the description tables and would otherwise register them before their
     * texts are set.
     */
    static 
    {                
        // Each table is prepared through ArrayHelper before its entries are assigned, so the
        // explicit assignments below overwrite prepared slots.
        ArrayHelper.fillEmpty(SSLCipherSuiteNames, 0);
        ArrayHelper.fillEmpty(SSLEllipticCurvesNames, 0);
        ArrayHelper.initObjects(NonProtoErrorDescriptions, 0);
        ArrayHelper.initObjects(ProtoErrorDescriptions, 0);

        // Indexed by the internal suite code, with each slot assigned exactly once from 0x0000 to
        // 0x00f1. The code is the index, so the assignments must stay in step with the SB_SUITE_*
        // values.
        SSLCipherSuiteNames[0x0000]="NULL_NULL_NULL";
        SSLCipherSuiteNames[0x0001]="RSA_NULL_MD5";
        SSLCipherSuiteNames[0x0002]="RSA_NULL_SHA";
        SSLCipherSuiteNames[0x0003]="";
        SSLCipherSuiteNames[0x0004]="RSA_RC4_SHA";
        SSLCipherSuiteNames[0x0005]="";
        SSLCipherSuiteNames[0x0006]="RSA_IDEA_MD5";
        SSLCipherSuiteNames[0x0007]="RSA_IDEA_SHA";
        SSLCipherSuiteNames[0x0008]="RSA_DES_MD5";
        SSLCipherSuiteNames[0x0009]="RSA_DES_SHA";
        SSLCipherSuiteNames[0x000a]="";
        SSLCipherSuiteNames[0x000b]="RSA_3DES_SHA";
        SSLCipherSuiteNames[0x000c]="RSA_AES128_SHA";
        SSLCipherSuiteNames[0x000d]="RSA_AES256_SHA";
        SSLCipherSuiteNames[0x000e]="";
        SSLCipherSuiteNames[0x000f]="";
        SSLCipherSuiteNames[0x0010]="";
        SSLCipherSuiteNames[0x0011]="";
        SSLCipherSuiteNames[0x0012]="DH_RSA_DES_SHA";
        SSLCipherSuiteNames[0x0013]="";
        SSLCipherSuiteNames[0x0014]="DH_RSA_AES128_SHA";
        SSLCipherSuiteNames[0x0015]="DH_RSA_AES256_SHA";
        SSLCipherSuiteNames[0x0016]="";
        SSLCipherSuiteNames[0x0017]="";
        SSLCipherSuiteNames[0x0018]="";
        SSLCipherSuiteNames[0x0019]="";
        SSLCipherSuiteNames[0x001a]="DHE_RSA_DES_SHA";
        SSLCipherSuiteNames[0x001b]="";
        SSLCipherSuiteNames[0x001c]="DHE_RSA_AES128_SHA";
        SSLCipherSuiteNames[0x001d]="DHE_RSA_AES256_SHA";
        SSLCipherSuiteNames[0x001e]="";
        SSLCipherSuiteNames[0x001f]="DH_ANON_DES_SHA";
        SSLCipherSuiteNames[0x0020]="";
        SSLCipherSuiteNames[0x0021]="DH_ANON_AES128_SHA";
        SSLCipherSuiteNames[0x0022]="DH_ANON_AES256_SHA";
        SSLCipherSuiteNames[0x0023]="RSA_RC2_MD5_EXPORT";
        SSLCipherSuiteNames[0x0024]="RSA_RC4_MD5_EXPORT";
        SSLCipherSuiteNames[0x0025]="RSA_DES_SHA_EXPORT";
        SSLCipherSuiteNames[0x0026]="DH_DSS_DES_SHA_EXPORT";
        SSLCipherSuiteNames[0x0027]="DH_RSA_DES_SHA_EXPORT";
        SSLCipherSuiteNames[0x0028]="DHE_DSS_DES_SHA_EXPORT";
        SSLCipherSuiteNames[0x0029]="DHE_RSA_DES_SHA_EXPORT";
        SSLCipherSuiteNames[0x002a]="DH_ANON_RC4_MD5_EXPORT";
        SSLCipherSuiteNames[0x002b]="DH_ANON_DES_SHA_EXPORT";
        SSLCipherSuiteNames[0x002c]="RSA_CAMELLIA128_SHA";
        SSLCipherSuiteNames[0x002d]="DH_DSS_CAMELLIA128_SHA";
        SSLCipherSuiteNames[0x002e]="DH_RSA_CAMELLIA128_SHA";
        SSLCipherSuiteNames[0x002f]="DHE_DSS_CAMELLIA128_SHA";
        SSLCipherSuiteNames[0x0030]="DHE_RSA_CAMELLIA128_SHA";
        SSLCipherSuiteNames[0x0031]="DH_ANON_CAMELLIA128_SHA";
        SSLCipherSuiteNames[0x0032]="RSA_CAMELLIA256_SHA";
        SSLCipherSuiteNames[0x0033]="DH_DSS_CAMELLIA256_SHA";
        SSLCipherSuiteNames[0x0034]="DH_RSA_CAMELLIA256_SHA";
        SSLCipherSuiteNames[0x0035]="DHE_DSS_CAMELLIA256_SHA";
        SSLCipherSuiteNames[0x0036]="DHE_RSA_CAMELLIA256_SHA";
        SSLCipherSuiteNames[0x0037]="DH_ANON_CAMELLIA256_SHA";
        SSLCipherSuiteNames[0x0038]="";
        SSLCipherSuiteNames[0x0039]="";
        SSLCipherSuiteNames[0x003a]="PSK_AES128_SHA";
        SSLCipherSuiteNames[0x003b]="PSK_AES256_SHA";
        SSLCipherSuiteNames[0x003c]="";
        SSLCipherSuiteNames[0x003d]="";
        SSLCipherSuiteNames[0x003e]="";
        SSLCipherSuiteNames[0x003f]="";
        SSLCipherSuiteNames[0x0040]="";
        SSLCipherSuiteNames[0x0041]="";
        SSLCipherSuiteNames[0x0042]="RSA_PSK_AES128_SHA";
        SSLCipherSuiteNames[0x0043]="RSA_PSK_AES256_SHA";
        SSLCipherSuiteNames[0x0044]="RSA_SEED_SHA";
        SSLCipherSuiteNames[0x0045]="";
        SSLCipherSuiteNames[0x0046]="DH_RSA_SEED_SHA";
        SSLCipherSuiteNames[0x0047]="";
        SSLCipherSuiteNames[0x0048]="DHE_RSA_SEED_SHA";
        SSLCipherSuiteNames[0x0049]="DH_ANON_SEED_SHA";
        SSLCipherSuiteNames[0x004a]="";
        SSLCipherSuiteNames[0x004b]="SRP_SHA_RSA_3DES_SHA";
        SSLCipherSuiteNames[0x004c]="";
        SSLCipherSuiteNames[0x004d]="SRP_SHA_AES128_SHA";
        SSLCipherSuiteNames[0x004e]="SRP_SHA_RSA_AES128_SHA";
        SSLCipherSuiteNames[0x004f]="SRP_SHA_DSS_AES128_SHA";
        SSLCipherSuiteNames[0x0050]="SRP_SHA_AES256_SHA";
        SSLCipherSuiteNames[0x0051]="SRP_SHA_RSA_AES256_SHA";
        SSLCipherSuiteNames[0x0052]="SRP_SHA_DSS_AES256_SHA";
        SSLCipherSuiteNames[0x0053]="";
        SSLCipherSuiteNames[0x0054]="";
        SSLCipherSuiteNames[0x0055]="";
        SSLCipherSuiteNames[0x0056]="";
        SSLCipherSuiteNames[0x0057]="";
        SSLCipherSuiteNames[0x0058]="ECDHE_ECDSA_NULL_SHA";
        SSLCipherSuiteNames[0x0059]="";
        SSLCipherSuiteNames[0x005a]="";
        SSLCipherSuiteNames[0x005b]="ECDHE_ECDSA_AES128_SHA";
        SSLCipherSuiteNames[0x005c]="ECDHE_ECDSA_AES256_SHA";
        SSLCipherSuiteNames[0x005d]="ECDH_RSA_NULL_SHA";
        SSLCipherSuiteNames[0x005e]="";
        SSLCipherSuiteNames[0x005f]="";
        SSLCipherSuiteNames[0x0060]="ECDH_RSA_AES128_SHA";
        SSLCipherSuiteNames[0x0061]="ECDH_RSA_AES256_SHA";
        SSLCipherSuiteNames[0x0062]="ECDHE_RSA_NULL_SHA";
        SSLCipherSuiteNames[0x0063]="ECDHE_RSA_RC4_SHA";
        SSLCipherSuiteNames[0x0064]="ECDHE_RSA_3DES_SHA";
        SSLCipherSuiteNames[0x0065]="ECDHE_RSA_AES128_SHA";
        SSLCipherSuiteNames[0x0066]="ECDHE_RSA_AES256_SHA";
        SSLCipherSuiteNames[0x0067]="ECDH_ANON_NULL_SHA";
        SSLCipherSuiteNames[0x0068]="";
        SSLCipherSuiteNames[0x0069]="";
        SSLCipherSuiteNames[0x006a]="ECDH_ANON_AES128_SHA";
        SSLCipherSuiteNames[0x006b]="ECDH_ANON_AES256_SHA";
        SSLCipherSuiteNames[0x006c]="RSA_NULL_SHA256";
        SSLCipherSuiteNames[0x006d]="RSA_AES128_SHA256";
        SSLCipherSuiteNames[0x006e]="RSA_AES256_SHA256";
        SSLCipherSuiteNames[0x006f]="";
        SSLCipherSuiteNames[0x0070]="DH_RSA_AES128_SHA256";
        SSLCipherSuiteNames[0x0071]="";
        SSLCipherSuiteNames[0x0072]="DHE_RSA_AES128_SHA256";
        SSLCipherSuiteNames[0x0073]="";
        SSLCipherSuiteNames[0x0074]="DH_RSA_AES256_SHA256";
        SSLCipherSuiteNames[0x0075]="";
        SSLCipherSuiteNames[0x0076]="DHE_RSA_AES256_SHA256";
        SSLCipherSuiteNames[0x0077]="DH_ANON_AES128_SHA256";
        SSLCipherSuiteNames[0x0078]="DH_ANON_AES256_SHA256";
        SSLCipherSuiteNames[0x0079]="RSA_AES128_GCM_SHA256";
        SSLCipherSuiteNames[0x007a]="RSA_AES256_GCM_SHA384";
        SSLCipherSuiteNames[0x007b]="DHE_RSA_AES128_GCM_SHA256";
        SSLCipherSuiteNames[0x007c]="DHE_RSA_AES256_GCM_SHA384";
        SSLCipherSuiteNames[0x007d]="DH_RSA_AES128_GCM_SHA256";
        SSLCipherSuiteNames[0x007e]="DH_RSA_AES256_GCM_SHA384";
        SSLCipherSuiteNames[0x007f]="DHE_DSS_AES128_GCM_SHA256";
        SSLCipherSuiteNames[0x0080]="DHE_DSS_AES256_GCM_SHA384";
        SSLCipherSuiteNames[0x0081]="DH_DSS_AES128_GCM_SHA256";
        SSLCipherSuiteNames[0x0082]="DH_DSS_AES256_GCM_SHA384";
        SSLCipherSuiteNames[0x0083]="DH_ANON_AES128_GCM_SHA256";
        SSLCipherSuiteNames[0x0084]="DH_ANON_AES256_GCM_SHA384";
        SSLCipherSuiteNames[0x0085]="ECDHE_ECDSA_AES128_SHA256";
        SSLCipherSuiteNames[0x0086]="ECDHE_ECDSA_AES256_SHA384";
        SSLCipherSuiteNames[0x0087]="";
        SSLCipherSuiteNames[0x0088]="";
        SSLCipherSuiteNames[0x0089]="ECDHE_RSA_AES128_SHA256";
        SSLCipherSuiteNames[0x008a]="ECDHE_RSA_AES256_SHA384";
        SSLCipherSuiteNames[0x008b]="ECDH_RSA_AES128_SHA256";
        SSLCipherSuiteNames[0x008c]="ECDH_RSA_AES256_SHA384";
        SSLCipherSuiteNames[0x008d]="ECDHE_ECDSA_AES128_GCM_SHA256";
        SSLCipherSuiteNames[0x008e]="ECDHE_ECDSA_AES256_GCM_SHA384";
        SSLCipherSuiteNames[0x008f]="";
        SSLCipherSuiteNames[0x0090]="";
        SSLCipherSuiteNames[0x0091]="ECDHE_RSA_AES128_GCM_SHA256";
        SSLCipherSuiteNames[0x0092]="ECDHE_RSA_AES256_GCM_SHA384";
        SSLCipherSuiteNames[0x0093]="ECDH_RSA_AES128_GCM_SHA256";
        SSLCipherSuiteNames[0x0094]="ECDH_RSA_AES256_GCM_SHA384";
        SSLCipherSuiteNames[0x0095]="PSK_AES128_GCM_SHA256";
        SSLCipherSuiteNames[0x0096]="PSK_AES256_GCM_SHA384";
        SSLCipherSuiteNames[0x0097]="DHE_PSK_AES128_GCM_SHA256";
        SSLCipherSuiteNames[0x0098]="DHE_PSK_AES256_GCM_SHA384";
        SSLCipherSuiteNames[0x0099]="RSA_PSK_AES128_GCM_SHA256";
        SSLCipherSuiteNames[0x009a]="RSA_PSK_AES256_GCM_SHA384";
        SSLCipherSuiteNames[0x009b]="PSK_AES128_SHA256";
        SSLCipherSuiteNames[0x009c]="PSK_AES256_SHA384";
        SSLCipherSuiteNames[0x009d]="PSK_NULL_SHA256";
        SSLCipherSuiteNames[0x009e]="PSK_NULL_SHA384";
        SSLCipherSuiteNames[0x009f]="";
        SSLCipherSuiteNames[0x00a0]="";
        SSLCipherSuiteNames[0x00a1]="";
        SSLCipherSuiteNames[0x00a2]="";
        SSLCipherSuiteNames[0x00a3]="RSA_PSK_AES128_SHA256";
        SSLCipherSuiteNames[0x00a4]="RSA_PSK_AES256_SHA384";
        SSLCipherSuiteNames[0x00a5]="RSA_PSK_NULL_SHA256";
        SSLCipherSuiteNames[0x00a6]="RSA_PSK_NULL_SHA384";
        SSLCipherSuiteNames[0x00a7]="RSA_CAMELLIA128_SHA256";
        SSLCipherSuiteNames[0x00a8]="DH_DSS_CAMELLIA128_SHA256";
        SSLCipherSuiteNames[0x00a9]="DH_RSA_CAMELLIA128_SHA256";
        SSLCipherSuiteNames[0x00aa]="DHE_DSS_CAMELLIA128_SHA256";
        SSLCipherSuiteNames[0x00ab]="DHE_RSA_CAMELLIA128_SHA256";
        SSLCipherSuiteNames[0x00ac]="DH_ANON_CAMELLIA128_SHA256";
        SSLCipherSuiteNames[0x00ad]="RSA_CAMELLIA256_SHA256";
        SSLCipherSuiteNames[0x00ae]="DH_DSS_CAMELLIA256_SHA256";
        SSLCipherSuiteNames[0x00af]="DH_RSA_CAMELLIA256_SHA256";
        SSLCipherSuiteNames[0x00b0]="DHE_DSS_CAMELLIA256_SHA256";
        SSLCipherSuiteNames[0x00b1]="DHE_RSA_CAMELLIA256_SHA256";
        SSLCipherSuiteNames[0x00b2]="DH_ANON_CAMELLIA256_SHA256";
        SSLCipherSuiteNames[0x00b3]="ECDHE_ECDSA_CAMELLIA128_SHA256";
        SSLCipherSuiteNames[0x00b4]="ECDHE_ECDSA_CAMELLIA256_SHA384";
        SSLCipherSuiteNames[0x00b5]="";
        SSLCipherSuiteNames[0x00b6]="";
        SSLCipherSuiteNames[0x00b7]="ECDHE_RSA_CAMELLIA128_SHA256";
        SSLCipherSuiteNames[0x00b8]="ECDHE_RSA_CAMELLIA256_SHA384";
        SSLCipherSuiteNames[0x00b9]="ECDH_RSA_CAMELLIA128_SHA256";
        SSLCipherSuiteNames[0x00ba]="ECDH_RSA_CAMELLIA256_SHA384";
        SSLCipherSuiteNames[0x00bb]="RSA_CAMELLIA128_GCM_SHA256";
        SSLCipherSuiteNames[0x00bc]="RSA_CAMELLIA256_GCM_SHA384";
        SSLCipherSuiteNames[0x00bd]="DHE_RSA_CAMELLIA128_GCM_SHA256";
        SSLCipherSuiteNames[0x00be]="DHE_RSA_CAMELLIA256_GCM_SHA384";
        SSLCipherSuiteNames[0x00bf]="DH_RSA_CAMELLIA128_GCM_SHA256";
        SSLCipherSuiteNames[0x00c0]="DH_RSA_CAMELLIA256_GCM_SHA384";
        SSLCipherSuiteNames[0x00c1]="DHE_DSS_CAMELLIA128_GCM_SHA256";
        SSLCipherSuiteNames[0x00c2]="DHE_DSS_CAMELLIA256_GCM_SHA384";
        SSLCipherSuiteNames[0x00c3]="DH_DSS_CAMELLIA128_GCM_SHA256";
        SSLCipherSuiteNames[0x00c4]="DH_DSS_CAMELLIA256_GCM_SHA384";
        SSLCipherSuiteNames[0x00c5]="DH_anon_CAMELLIA128_GCM_SHA256";
        SSLCipherSuiteNames[0x00c6]="DH_anon_CAMELLIA256_GCM_SHA384";
        SSLCipherSuiteNames[0x00c7]="ECDHE_ECDSA_CAMELLIA128_GCM_SHA256";
        SSLCipherSuiteNames[0x00c8]="ECDHE_ECDSA_CAMELLIA256_GCM_SHA384";
        SSLCipherSuiteNames[0x00c9]="ECDH_ECDSA_CAMELLIA128_GCM_SHA256";
        SSLCipherSuiteNames[0x00ca]="ECDH_ECDSA_CAMELLIA256_GCM_SHA384";
        SSLCipherSuiteNames[0x00cb]="ECDHE_RSA_CAMELLIA128_GCM_SHA256";
        SSLCipherSuiteNames[0x00cc]="ECDHE_RSA_CAMELLIA256_GCM_SHA384";
        SSLCipherSuiteNames[0x00cd]="ECDH_RSA_CAMELLIA128_GCM_SHA256";
        SSLCipherSuiteNames[0x00ce]="ECDH_RSA_CAMELLIA256_GCM_SHA384";
        SSLCipherSuiteNames[0x00cf]="PSK_CAMELLIA128_GCM_SHA256";
        SSLCipherSuiteNames[0x00d0]="PSK_CAMELLIA256_GCM_SHA384";
        SSLCipherSuiteNames[0x00d1]="DHE_PSK_CAMELLIA128_GCM_SHA256";
        SSLCipherSuiteNames[0x00d2]="DHE_PSK_CAMELLIA256_GCM_SHA384";
        SSLCipherSuiteNames[0x00d3]="RSA_PSK_CAMELLIA128_GCM_SHA256";
        SSLCipherSuiteNames[0x00d4]="RSA_PSK_CAMELLIA256_GCM_SHA384";
        SSLCipherSuiteNames[0x00d5]="PSK_CAMELLIA128_SHA256";
        SSLCipherSuiteNames[0x00d6]="PSK_CAMELLIA256_SHA384";
        SSLCipherSuiteNames[0x00d7]="DHE_PSK_CAMELLIA128_SHA256";
        SSLCipherSuiteNames[0x00d8]="DHE_PSK_CAMELLIA256_SHA384";
        SSLCipherSuiteNames[0x00d9]="RSA_PSK_CAMELLIA128_SHA256";
        SSLCipherSuiteNames[0x00da]="RSA_PSK_CAMELLIA256_SHA384";
        SSLCipherSuiteNames[0x00db]="ECDHE_PSK_CAMELLIA128_SHA256";
        SSLCipherSuiteNames[0x00dc]="ECDHE_PSK_CAMELLIA256_SHA384";
        SSLCipherSuiteNames[0x00dd]="ECDHE_PSK_RC4_SHA";
        SSLCipherSuiteNames[0x00de]="";
        SSLCipherSuiteNames[0x00df]="ECDHE_PSK_AES128_SHA";
        SSLCipherSuiteNames[0x00e0]="ECDHE_PSK_AES256_SHA";
        SSLCipherSuiteNames[0x00e1]="ECDHE_PSK_AES128_SHA256";
        SSLCipherSuiteNames[0x00e2]="ECDHE_PSK_AES256_SHA384";
        SSLCipherSuiteNames[0x00e3]="ECDHE_PSK_NULL_SHA";
        SSLCipherSuiteNames[0x00e4]="ECDHE_PSK_NULL_SHA256";
        SSLCipherSuiteNames[0x00e5]="ECDHE_PSK_NULL_SHA384";
        SSLCipherSuiteNames[0x00e6]="ECDHE_RSA_CHACHA20_POLY1305_SHA256";
        SSLCipherSuiteNames[0x00e7]="ECDHE_ECDSA_CHACHA20_POLY1305_SHA256";
        SSLCipherSuiteNames[0x00e8]="DHE_RSA_CHACHA20_POLY1305_SHA256";
        SSLCipherSuiteNames[0x00e9]="PSK_CHACHA20_POLY1305_SHA256";
        SSLCipherSuiteNames[0x00ea]="ECDHE_PSK_CHACHA20_POLY1305_SHA256";
        SSLCipherSuiteNames[0x00eb]="DHE_PSK_CHACHA20_POLY1305_SHA256";
        SSLCipherSuiteNames[0x00ec]="RSA_PSK_CHACHA20_POLY1305_SHA256";
        SSLCipherSuiteNames[0x00ed]="AES128_GCM_SHA256";
        SSLCipherSuiteNames[0x00ee]="AES256_GCM_SHA384";
        SSLCipherSuiteNames[0x00ef]="CHACHA20_POLY1305_SHA256";
        SSLCipherSuiteNames[0x00f0]="AES128_CCM_SHA256";
        SSLCipherSuiteNames[0x00f1]="AES128_CCM8_SHA256";
        
        // One call covers all 242 entries, the full length of SSLCipherSuiteSecurityLevels. No
        // per-suite assignment follows in this block.
        ArrayHelper.fillInts("", SSLCipherSuiteSecurityLevels, 242);
                
                
        // Indices 0 through 0x1d (29) are all assigned, which fills the whole 30-slot table.
        SSLEllipticCurvesNames[0x0000]="";
        SSLEllipticCurvesNames[0x0001]="";
        SSLEllipticCurvesNames[0x0002]="";
        SSLEllipticCurvesNames[0x0003]="";
        SSLEllipticCurvesNames[0x0004]="";
        SSLEllipticCurvesNames[0x0005]="";
        SSLEllipticCurvesNames[0x0006]="";
        SSLEllipticCurvesNames[0x0007]="";
        SSLEllipticCurvesNames[0x0008]="";
        SSLEllipticCurvesNames[0x0009]="";
        SSLEllipticCurvesNames[0x000a]="";
        SSLEllipticCurvesNames[0x000b]="";
        SSLEllipticCurvesNames[0x000c]="";
        SSLEllipticCurvesNames[0x000d]="";
        SSLEllipticCurvesNames[0x000e]="";
        SSLEllipticCurvesNames[0x000f]="";
        SSLEllipticCurvesNames[0x0010]="";
        SSLEllipticCurvesNames[0x0011]="";
        SSLEllipticCurvesNames[0x0012]="";
        SSLEllipticCurvesNames[0x0013]="";
        SSLEllipticCurvesNames[0x0014]="";
        SSLEllipticCurvesNames[0x0015]="";
        SSLEllipticCurvesNames[0x0016]="";
        SSLEllipticCurvesNames[0x0017]="";
        SSLEllipticCurvesNames[0x0018]="";
        SSLEllipticCurvesNames[0x0019]="";
        SSLEllipticCurvesNames[0x001a]="";
        SSLEllipticCurvesNames[0x001b]="";
        SSLEllipticCurvesNames[0x001c]="";
        SSLEllipticCurvesNames[0x001d]="";        
        
        // Indices 0 and 1 are written as literals. They equal the subtraction form used below:
        // CANCELLED_BY_USER minus itself is 0, and TIMEOUT 0x00012002 minus 0x00012001 is 1.
        NonProtoErrorDescriptions[0]                                         =AnsiString.fromString("Connection cancelled by the user");
        NonProtoErrorDescriptions[1]                                         =AnsiString.fromString("Timeout");
        // Index is the code minus the first non-protocol code. For example, 0x00012003 -
        // 0x00012001 = 2, so the description stays in step with the code even if the facility base
        // changes.
        NonProtoErrorDescriptions[ERROR_SSL_UNSUPPORTED_MAC_ALGORITHM         - ERROR_SSL_CONNECTION_CANCELLED_BY_USER]                                 =AnsiString.fromString("Unsupported MAC algorithm");
        NonProtoErrorDescriptions[ERROR_SSL_CLIENT_KEX_COMPUTATION_ERROR      - ERROR_SSL_CONNECTION_CANCELLED_BY_USER]                                      =AnsiString.fromString("Client KEX computation error");
        NonProtoErrorDescriptions[ERROR_SSL_COMPRESSION_ERROR                 - ERROR_SSL_CONNECTION_CANCELLED_BY_USER]                                =AnsiString.fromString("Compression error");
        NonProtoErrorDescriptions[ERROR_SSL_CRYPTO_NOT_INITIALIZED            - ERROR_SSL_CONNECTION_CANCELLED_BY_USER]                               =AnsiString.fromString("Crypto subsystem not initialized");
        NonProtoErrorDescriptions[ERROR_SSL_PRIVATE_KEY_OPERATION_FAILED      - ERROR_SSL_CONNECTION_CANCELLED_BY_USER]                                 =AnsiString.fromString("Private key operation failed");
        NonProtoErrorDescriptions[ERROR_SSL_UNSUPPORTED_VERSION_COMBO         - ERROR_SSL_CONNECTION_CANCELLED_BY_USER]                                =AnsiString.fromString("Unsupported version combo");
        NonProtoErrorDescriptions[ERROR_SSL_KEX_EXCHANGE_SIGNVER_FAILED       - ERROR_SSL_CONNECTION_CANCELLED_BY_USER]                                   =AnsiString.fromString("KEX exchange sign version failed");
        NonProtoErrorDescriptions[ERROR_SSL_KEX_EXCHANGE_PARSE_ERROR          - ERROR_SSL_CONNECTION_CANCELLED_BY_USER]                                =AnsiString.fromString("KEX exchange parse error");
        NonProtoErrorDescriptions[ERROR_SSL_NOT_ACTIVE                        - ERROR_SSL_CONNECTION_CANCELLED_BY_USER]                                 =AnsiString.fromString("Security not active");
        // Literal 11 equals ERROR_SSL_NO_CERT_VALIDATION_HANDLER -
        // ERROR_SSL_CONNECTION_CANCELLED_BY_USER, that is 0x0001200c - 0x00012001.
        NonProtoErrorDescriptions[11]                =AnsiString.fromString("No certificate validation handler");
        NonProtoErrorDescriptions[ERROR_SSL_UNSUPPORTED_RSP_CERTINDEX         - ERROR_SSL_CONNECTION_CANCELLED_BY_USER]                                 =AnsiString.fromString("Unsupported RSP certificate index");
        NonProtoErrorDescriptions[ERROR_SSL_REMOTE_SIGNING_FAILED             - ERROR_SSL_CONNECTION_CANCELLED_BY_USER]                                 =AnsiString.fromString("Remote signing failed");
        NonProtoErrorDescriptions[ERROR_SSL_GROUP_UNSUPPORTED                 - ERROR_SSL_CONNECTION_CANCELLED_BY_USER]                                 =AnsiString.fromString("Group unsupported");
        NonProtoErrorDescriptions[ERROR_SSL_GROUP_DISABLED                    - ERROR_SSL_CONNECTION_CANCELLED_BY_USER]                                 =AnsiString.fromString("Group disabled");
        // Last non-protocol slot: 0x00012011 - 0x00012001 = 16, the final index of the 17-entry
        // table.
        NonProtoErrorDescriptions[ERROR_SSL_REMOTE_DECRYPTION_FAILED          - ERROR_SSL_CONNECTION_CANCELLED_BY_USER]                                 =AnsiString.fromString("Remote decryption failed");
        
        // Literal indices 0 to 32 stand for code minus 0x00012801. For example, index 5 is
        // ERROR_SSL_HANDSHAKE_FAILURE, 0x00012806, so the order of these lines must follow the
        // order of the protocol codes.
        ProtoErrorDescriptions[0]                                                  =AnsiString.fromString("Unexpected SSL/TLS message");
        ProtoErrorDescriptions[1]                                                 =AnsiString.fromString("Negotiation failed: bad record MAC");
        ProtoErrorDescriptions[2]                                               =AnsiString.fromString("Negotiation failed: decryption failed");
        ProtoErrorDescriptions[3]                                                =AnsiString.fromString("Packet size too large");
        ProtoErrorDescriptions[4]                                            =AnsiString.fromString("Compression or decompression failure");
        ProtoErrorDescriptions[5]                                                =AnsiString.fromString("Incompatible versions or cipher suite lists");
        ProtoErrorDescriptions[6]                                                =AnsiString.fromString("No certificate provided by the peer");
        ProtoErrorDescriptions[7]                                               =AnsiString.fromString("Bad ceritificate provided by the peer");
        ProtoErrorDescriptions[8]                                    =AnsiString.fromString("Unsupported certificate provided by the peer");
        ProtoErrorDescriptions[9]                    =AnsiString.fromString("Peer certificate is revoked");
        ProtoErrorDescriptions[10]                    =AnsiString.fromString("Peer certificate is expired");
        ProtoErrorDescriptions[11]                =AnsiString.fromString("Unknown certificate provided by the peer");
        ProtoErrorDescriptions[12]                                                 =AnsiString.fromString("Illegal parameter during handshake");
        // Index 13 matches ERROR_SSL_UNKNOWN_CA, 0x0001280e - 0x00012801.
        ProtoErrorDescriptions[13]                                                             =AnsiString.fromString("Unknown CA specified in peer certificate");
        ProtoErrorDescriptions[14]                                                     =AnsiString.fromString("The requested application-layer resource cannot be accessed by the requestor");
        ProtoErrorDescriptions[15]                                                       =AnsiString.fromString("Negotiation failed: decode error");
        ProtoErrorDescriptions[16]                                               =AnsiString.fromString("Negotiation failed: decrypt error");
        ProtoErrorDescriptions[17]                                           =AnsiString.fromString("The peer is only configured to use exportable cipher suites");
        ProtoErrorDescriptions[18]                          =AnsiString.fromString("The peers have not been able to negotiate a version to use");
        ProtoErrorDescriptions[19]                        =AnsiString.fromString("The cipher suites mutually supported by the peers are too weak and do not provide an adequate level of security");
        ProtoErrorDescriptions[20]                 =AnsiString.fromString("Internal error");
        ProtoErrorDescriptions[21]                 =AnsiString.fromString("Connection canceled by the user");
        ProtoErrorDescriptions[22]                 =AnsiString.fromString("One of the peers requested a renegotiation, which was refused by the other");
        // Index 23 is ERROR_SSL_CLOSE_NOTIFY, 0x00012818 - 0x00012801. Its text reports a graceful
        // close rather than a failure.
        ProtoErrorDescriptions[23]                 =AnsiString.fromString("Secure session was closed gracefully and can be restored or cloned in future");
        ProtoErrorDescriptions[24]                        =AnsiString.fromString("Unknown protocol error");
        ProtoErrorDescriptions[25]              =AnsiString.fromString("Unsupported extension");
        ProtoErrorDescriptions[26]              =AnsiString.fromString("No shared cipher");
        ProtoErrorDescriptions[27]              =AnsiString.fromString("Inappropriate fallback");
        ProtoErrorDescriptions[28]              =AnsiString.fromString("Unknown PSK identity");
        ProtoErrorDescriptions[29]              =AnsiString.fromString("Failed to obtain a certificate");
        ProtoErrorDescriptions[30]                  =AnsiString.fromString("Unrecognized name");
        ProtoErrorDescriptions[31]          =AnsiString.fromString("Bad certificate status response");
        // Index 32 is ERROR_SSL_BAD_CERTIFICATE_HASH_VALUE, 0x00012821 - 0x00012801 = 0x20, the
        // last slot written as a literal.
        ProtoErrorDescriptions[32]              =AnsiString.fromString("Bad certificate hash value");
        // The last three slots switch to the subtraction form: 0x00012822 - 0x00012801 = 33.
        ProtoErrorDescriptions[ERROR_SSL_MISSING_EXTENSION - SB_SSL_PROTO_ERROR_FIRST]             =AnsiString.fromString("Missing extension");
        ProtoErrorDescriptions[ERROR_SSL_CERTIFICATE_REQUIRED - SB_SSL_PROTO_ERROR_FIRST]              =AnsiString.fromString("Required certificate not provided");
        // 0x00012824 - 0x00012801 = 35, the final index of the 36-slot table. With this line every
        // slot from 0 to 35 has a text.
        ProtoErrorDescriptions[ERROR_SSL_NO_APPLICATION_PROTOCOL - SB_SSL_PROTO_ERROR_FIRST]           =AnsiString.fromString("No application protocol");

        // Runs only after every description table is filled, so registerErrors sees the final
        // texts.
        internalInitialize();
    }
    
    /**
     * Registers the error descriptions and then fills the ten label holders from their strings. It
     * runs from the static block and is public, so each extra call repeats the registration and
     * refills the holders.
     */
    public static final void internalInitialize()
    {
        // Registration comes first and depends only on the description tables, which the static
        // block has already filled.
        registerErrors();

        // Each line converts a label text to bytes with SBUtils.bytesOfString, wraps it with
        // TByteArrayConst.assign, and passes the shared holder to fpcDeepCopy. The field reference
        // itself never changes, so code that already holds a holder sees the new content.
        TByteArrayConst.assign(SBUtils.bytesOfString(SB_SSL_CLNT_STR)).fpcDeepCopy(SB_SSL_CLNT);
        TByteArrayConst.assign(SBUtils.bytesOfString(SB_SSL_SRVR_STR)).fpcDeepCopy(SB_SSL_SRVR);
        TByteArrayConst.assign(SBUtils.bytesOfString(SB_SSL_MASTER_SECRET_STR)).fpcDeepCopy(SB_SSL_MASTER_SECRET);
        TByteArrayConst.assign(SBUtils.bytesOfString(SB_SSL_EXTENDED_MASTER_SECRET_STR)).fpcDeepCopy(SB_SSL_EXTENDED_MASTER_SECRET);
        TByteArrayConst.assign(SBUtils.bytesOfString(SB_SSL_KEY_EXPANSION_STR)).fpcDeepCopy(SB_SSL_KEY_EXPANSION);
        TByteArrayConst.assign(SBUtils.bytesOfString(SB_SSL_CLIENT_WRITE_KEY_STR)).fpcDeepCopy(SB_SSL_CLIENT_WRITE_KEY);
        TByteArrayConst.assign(SBUtils.bytesOfString(SB_SSL_SERVER_WRITE_KEY_STR)).fpcDeepCopy(SB_SSL_SERVER_WRITE_KEY);
        TByteArrayConst.assign(SBUtils.bytesOfString(SB_SSL_IV_BLOCK_STR)).fpcDeepCopy(SB_SSL_IV_BLOCK);
        TByteArrayConst.assign(SBUtils.bytesOfString(SB_SSL_CLIENT_FINISHED_STR)).fpcDeepCopy(SB_SSL_CLIENT_FINISHED);
        TByteArrayConst.assign(SBUtils.bytesOfString(SB_SSL_SERVER_FINISHED_STR)).fpcDeepCopy(SB_SSL_SERVER_FINISHED);
    }

    /**
     * Sets each of the ten holders from a null array through the same assign and fpcDeepCopy path
     * used by internalInitialize. It leaves the error registration and the static tables
     * untouched.
     */
    public static final void internalFinalize()
    {
        // The cast gives null the byte[] type, so the call resolves to the assign that takes a
        // byte[], as internalInitialize uses.
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_SSL_CLNT);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_SSL_SRVR);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_SSL_MASTER_SECRET);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_SSL_EXTENDED_MASTER_SECRET);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_SSL_KEY_EXPANSION);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_SSL_CLIENT_WRITE_KEY);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_SSL_SERVER_WRITE_KEY);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_SSL_IV_BLOCK);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_SSL_CLIENT_FINISHED);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_SSL_SERVER_FINISHED);
    }

    /**
     * Registers both error ranges with SBErrors: first the 17 non-protocol texts for
     * 0x00012001..0x00012011, then the 36 protocol texts for 0x00012801..0x00012824.
     */
    public static final void registerErrors()    
    {
        String[] tempS = new String[0];
        ArrayHelper.fillEmpty(tempS, 0);
        
        // Takes a fresh String array of the non-protocol texts, in code order, so index i
        // corresponds to code SB_SSL_NONPROTO_ERROR_FIRST + i.
        tempS = getNonProtoErrorDescriptions();

        // Seventeen strings are passed for the 17 codes from FIRST to LAST, so count and range
        // match one to one. Growing the code range without growing NonProtoErrorDescriptions would
        // break that match.
        SBErrors.registerErrors(tempS, SB_SSL_NONPROTO_ERROR_FIRST, SB_SSL_NONPROTO_ERROR_LAST);
        // Wraps tempS in a one-element String[][] for SBUtils.releaseArray, and does so only after
        // SBErrors.registerErrors has been given the array.
        SBUtils.releaseArray(new String[][] { tempS });

        // tempS is reused for the protocol texts, a new array built by getProtoErrorDescriptions.
        tempS = getProtoErrorDescriptions();

        // Thirty-six strings are passed for the 36 codes 0x00012801..0x00012824, again one text
        // per code.
        SBErrors.registerErrors(tempS, SB_SSL_PROTO_ERROR_FIRST, SB_SSL_PROTO_ERROR_LAST);
        SBUtils.releaseArray(new String[][] { tempS });                
    }
    
    /**
     * Returns a newly allocated String array with one entry per NonProtoErrorDescriptions slot,
     * each converted with ArrayHelper.toJavaString. A new array is built on every call, so
     * releasing or changing it does not replace entries in the AnsiString table.
     */
    public static final String[] getNonProtoErrorDescriptions()
    {
        String[] result = new String[NonProtoErrorDescriptions.length];
        
        // Walks from the last index down to 0. Each slot is set independently, so the direction
        // does not affect the result, and an empty table would give an empty array.
        for (int i = result.length - 1; i >= 0; --i)
        {
            result[i] = ArrayHelper.toJavaString(NonProtoErrorDescriptions[i]);                
        }
            
        return result;            
    }
    
    /**
     * Same conversion as getNonProtoErrorDescriptions, applied to the 36 protocol texts. Index i
     * corresponds to code SB_SSL_PROTO_ERROR_FIRST + i, and a new array is returned on every call.
     */
    public static final String[] getProtoErrorDescriptions()
    {
        String[] result = new String[ProtoErrorDescriptions.length];
        
        for (int i = result.length - 1; i >= 0; --i)
        {
            result[i] = ArrayHelper.toJavaString(ProtoErrorDescriptions[i]);                
        }
            
        return result;            
    }


}
