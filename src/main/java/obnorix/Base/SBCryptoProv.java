/*
 * Defines the constants a cryptographic-provider layer shares: byte codes for verification
 * results, algorithm classes, operation types, symmetric modes and paddings, integer error codes,
 * and byte-array property identifiers. The byte-array identifiers start as empty TByteArrayConst
 * objects and get their contents when the class loads, because the static block calls
 * internalInitialize. internalInitialize fills them through one chain of calls, in which each call
 * stores the value prepared by the call before it. internalFinalize writes null-based content back
 * into the same objects. The two raiseNoSuitableProvError overloads format a message from their
 * arguments and always throw EElCryptoProviderManagerError carrying ERROR_CP_NO_SUITABLE_PROV.
 */
package obnorix.Base;

/**
 * Holds only static members and no instance state; declaring it final blocks subclassing. Since no
 * constructor is declared, Java still supplies a public no-argument one.
 */
public final class SBCryptoProv
{
    /**
     * Signature-verification result codes 0 to 3, all distinct. Success is the zero value, so any
     * other value means the check did not succeed, and the value tells which of the three failure
     * kinds it was.
     */
    public static final byte SB_VR_SUCCESS = 0x00;
    public static final byte SB_VR_INVALID_SIGNATURE = 0x01;
    public static final byte SB_VR_KEY_NOT_FOUND = 0x02;
    public static final byte SB_VR_FAILURE = 0x03;

    /**
     * Algorithm class codes 0 to 4, with the zero value meaning no class; as bytes they all fit
     * well inside the signed range up to 127.
     */
    public static final byte SB_ALGCLASS_NONE = 0x00;
    public static final byte SB_ALGCLASS_BLOCK = 0x01;
    public static final byte SB_ALGCLASS_STREAM = 0x02;
    public static final byte SB_ALGCLASS_PUBLICKEY = 0x03;
    public static final byte SB_ALGCLASS_HASH = 0x04;

    /**
     * This flag and the facility below add up to the base of the integer error codes: 0x00015000 +
     * 0x0800 = 0x00015800, which is 86016 + 2048 = 88064, one below the first ERROR_CP code.
     */
    public static final short ERROR_CRYPTOPROV_ERROR_FLAG              = 0x0800;  // 2048
    public static final int   ERROR_FACILITY_CRYPTOPROV                = 0x00015000;  // 86016

    /**
     * A byte-sized code, so it cannot hold any of the 88xxx ERROR_CP values, which are declared as
     * int because they exceed the byte maximum of 127.
     */
    public static final byte SB_CRYPTOPROV_GENERAL_ERROR = 0x01;

    /**
     * Operation type codes run without gaps from 0 to 12, with the zero value meaning no
     * operation; all are positive, so widening one to int (for example for
     * raiseNoSuitableProvError's operation parameter) keeps its value.
     */
    public static final byte SB_OPTYPE_NONE = 0x00; // 0
    public static final byte SB_OPTYPE_ENCRYPT = 0x01; // 1
    public static final byte SB_OPTYPE_DECRYPT = 0x02; // 2
    public static final byte SB_OPTYPE_SIGN = 0x03; // 3
    public static final byte SB_OPTYPE_SIGN_DETACHED = 0x04; // 4
    public static final byte SB_OPTYPE_VERIFY = 0x05; // 5
    public static final byte SB_OPTYPE_VERIFY_DETACHED = 0x06; // 6
    public static final byte SB_OPTYPE_HASH = 0x07; // 7
    public static final byte SB_OPTYPE_KEY_GENERATE = 0x08; // 8
    public static final byte SB_OPTYPE_KEY_DECRYPT = 0x09; // 9
    public static final byte SB_OPTYPE_RANDOM = 0x0A; // 10
    public static final byte SB_OPTYPE_KEY_CREATE = 0x0B; // 11
    public static final byte SB_OPTYPE_KEYCONTAINER_CREATE = 0x0C; // 12

    /**
     * Symmetric cipher mode codes run without gaps from 0 to 9; a new mode needs a value not
     * already used in this run.
     */
    public static final byte SB_SYMENC_MODE_DEFAULT = 0;
    public static final byte SB_SYMENC_MODE_BLOCK = 1;
    public static final byte SB_SYMENC_MODE_CBC = 2;
    public static final byte SB_SYMENC_MODE_CFB8 = 3;
    public static final byte SB_SYMENC_MODE_CTR = 4;
    public static final byte SB_SYMENC_MODE_ECB = 5;
    public static final byte SB_SYMENC_MODE_CCM = 6;
    public static final byte SB_SYMENC_MODE_GCM = 7;
    public static final byte SB_SYMENC_MODE_AEADCHACHA20POLY1305 = 8;
    public static final byte SB_SYMENC_MODE_OCB = 9;

    /**
     * Padding scheme codes 0 to 2, with zero meaning no padding.
     */
    public static final byte SB_SYMENC_PADDING_NONE = 0;
    public static final byte SB_SYMENC_PADDING_PKCS5 = 1;
    public static final byte SB_SYMENC_PADDING_ANSIX923 = 2;

    /**
     * Integer error codes start here at 88065, which is 88064 (facility 86016 plus flag 2048) plus
     * 1. They are not declared in numeric order, so search the whole block for a value before
     * adding a new code.
     */
    public static final int ERROR_CP_NOT_INITIALIZED = 88065;
    public static final int ERROR_CP_FEATURE_NOT_SUPPORTED = 88066;
    public static final int ERROR_CP_OPERATION_NOT_SUPPORTED = 88067;
    public static final int ERROR_CP_METHOD_NOT_IMPLEMENTED = 88068;
    public static final int ERROR_CP_INVALID_KEY_PROP = 88069;
    public static final int ERROR_CP_INVALID_KEY_MATERIAL = 88070;
    public static final int ERROR_CP_INVALID_KEY_SIZE = 88071;
    public static final int ERROR_CP_INVALID_IV_SIZE = 88072;
    public static final int ERROR_CP_INVALID_ALG = 88073;
    public static final int ERROR_CP_INVALID_CONTEXT = 88074;
    public static final int ERROR_CP_INVALID_CRYPTOPROV = 88075;
    public static final int ERROR_CP_INVALID_MODE = 88076;
    public static final int ERROR_CP_INVALID_PROP_VALUE = 88077;
    public static final int ERROR_CP_INVALID_PADDING = 88078;
    public static final int ERROR_CP_INVALID_OPERATION = 88079;
    /**
     * 88080 is skipped at this point because ERROR_CP_BUFFER_TOO_SMALL, declared further down,
     * holds it.
     */
    public static final int ERROR_CP_UNSUPPORTED_ALGORITHM = 88081;
    public static final int ERROR_CP_UNSUPPORTED_PROPERTY = 88082;
    public static final int ERROR_CP_UNSUPPORTED_PROP_VALUE = 88083;
    public static final int ERROR_CP_UNSUPPORTED_PROVIDER = 88084;
    public static final int ERROR_CP_UNSUPPORTED_KEY_FORMAT = 88085;
    public static final int ERROR_CP_INSTANTIATION_FAILED = 88086;
    /**
     * Declared ahead of 88087 even though its value is higher. This is the code that both
     * raiseNoSuitableProvError overloads put into the exception they throw.
     */
    public static final int ERROR_CP_NO_SUITABLE_PROV = 88088;
    public static final int ERROR_CP_CANT_UNREG_DEFAULT = 88087;
    /**
     * 88090 and 88089 appear in reverse order here, as do 88093/88092 and 88097/88096 below; only
     * the values matter, not the declaration order.
     */
    public static final int ERROR_CP_UNKNOWN_ALG_PROP = 88090;
    public static final int ERROR_CP_CANT_CHANGE_ALG = 88089;
    public static final int ERROR_CP_CANT_CHANGE_RO_PROP = 88091;
    public static final int ERROR_CP_CANT_CLONE_CONTEXT = 88093;
    public static final int ERROR_CP_WRONG_CONTEXT_TYPE = 88092;
    public static final int ERROR_CP_PRIMITIVE_OP_FAILED = 88094;
    public static final int ERROR_CP_KEY_GENERATION_FAILED = 88095;
    public static final int ERROR_CP_KEY_NOT_PREPARED = 88097;
    public static final int ERROR_CP_KEY_ALREADY_PREPARED = 88096;
    public static final int ERROR_CP_KEY_NOT_FOUND = 88098;
    public static final int ERROR_CP_IV_NOT_FOUND = 88099;
    /**
     * The jump from 88100 to 88102 is filled by ERROR_CP_INTERRUPTED_BY_USER (88101), declared
     * much later.
     */
    public static final int ERROR_CP_WRONG_INPUT_SIZE = 88100;
    public static final int ERROR_CP_WRONG_OBJECT_TYPE = 88102;
    public static final int ERROR_CP_WRONG_KEY_TYPE = 88103;
    public static final int ERROR_CP_NO_SESSION = 88104;
    public static final int ERROR_CP_NO_MODULE = 88105;
    public static final int ERROR_CP_NO_DRIVER = 88106;
    public static final int ERROR_CP_KEY_NOT_EXPORTABLE = 88107;
    public static final int ERROR_CP_OBJECT_ACQUIRED = 88108;
    public static final int ERROR_CP_OBJECT_PERSISTENT = 88109;
    /**
     * 88110, skipped between 88109 and 88111, belongs to ERROR_CP_BAD_DATA_FORMAT near the end of
     * this block.
     */
    public static final int ERROR_CP_DATA_TOO_LARGE = 88111;
    public static final int ERROR_CP_DECRYPTION_FAILED = 88112;
    public static final int ERROR_CP_SIGNING_FAILED = 88113;
    public static final int ERROR_CP_CONTAINER_NOT_FOUND = 88114;
    public static final int ERROR_CP_UNSUPPORTED_CONTAINER_ACCESS_MODE = 88115;
    public static final int ERROR_CP_CONTAINER_NOT_OPENED = 88116;
    /**
     * 88117, skipped between 88116 and 88118, belongs to ERROR_CP_NO_KEY_WITH_HANDLE near the end
     * of this block.
     */
    public static final int ERROR_CP_KEY_NOT_FROM_CONTAINER = 88118;
    public static final int ERROR_CP_NO_OBJECT_WITH_HANDLE = 88119;
    public static final int ERROR_CP_OBJECT_NOT_PREPARED = 88120;
    public static final int ERROR_CP_OBJECT_NOT_FROM_CONTAINER = 88121;
    public static final int ERROR_CP_CANNOT_CLONE_CONTAINER = 88122;
    public static final int ERROR_CP_UNSUPPORTED_OBJECT_TYPE = 88123;
    public static final int ERROR_CP_CANNOT_CHANGE_OBJECT = 88124;
    public static final int ERROR_CP_UNSUPPORTED_CONTAINER_FORMAT = 88125;
    public static final int ERROR_CP_UNSUPPORTED_PROTECTION = 88126;
    public static final int ERROR_CP_UNSUPPORTED_ELEMENT_FORMAT = 88127;
    public static final int ERROR_CP_PROTECTION_INFO_NOT_AVAILABLE = 88128;
    public static final int ERROR_CP_PROTECTION_LOCKED = 88129;
    /**
     * Around here the codes run 88131, 88130, 88134, 88132, 88133, 88136, 88137, 88135, so reading
     * them in sequence does not give the next free value.
     */
    public static final int ERROR_CP_NO_PASSWORD = 88131;
    public static final int ERROR_CP_ELEMENT_UNPROTECTION_FAILED = 88130;
    public static final int ERROR_CP_ELEMENT_PROTECTION_FAILED = 88134;
    public static final int ERROR_CP_ELEMENT_ALREADY_PROTECTED = 88132;
    public static final int ERROR_CP_INTERNAL_ERROR = 88133;
    public static final int ERROR_CP_ELEMENT_PROTECTED = 88136;
    public static final int ERROR_CP_ELEMENT_CHANGED = 88137;
    public static final int ERROR_CP_PROTECTION_NOT_LOCKED = 88135;
    public static final int ERROR_CP_INVALID_PASSWORD = 88139;
    public static final int ERROR_CP_UNSUPPORTED_S2K = 88138;
    /**
     * Holds 88101 even though its neighbours are in the 88138 to 88140 range.
     */
    public static final int ERROR_CP_INTERRUPTED_BY_USER = 88101;
    public static final int ERROR_CP_NO_FILESYSTEM_ADAPTER = 88140;
    public static final int ERROR_CP_CONTAINER_FILE_ALREADY_EXISTS = 88141;
    public static final int ERROR_CP_CANT_CREATE_CONTAINER_FILE = 88142;
    public static final int ERROR_CP_CANT_ACCESS_CONTAINER_FILE = 88143;
    public static final int ERROR_CP_OBJECT_PROTECTED = 88144;
    public static final int ERROR_CP_PROTECTION_CANT_BE_CHANGED = 88145;
    public static final int ERROR_CP_OBJECT_REFERENCES_EXIST = 88147;
    public static final int ERROR_CP_CONTAINER_READONLY = 88148;
    public static final int ERROR_CP_CONTAINER_PERSISTENT = 88149;
    public static final int ERROR_CP_BAD_PARAMETER = 88150;
    /**
     * 88146 comes after 88150 here; the last four codes in this run fill values skipped earlier
     * (88146, 88117, 88080, 88110).
     */
    public static final int ERROR_CP_UNSUPPORTED_KEY_TYPE = 88146;
    public static final int ERROR_CP_NO_KEY_WITH_HANDLE = 88117;
    public static final int ERROR_CP_BUFFER_TOO_SMALL = 88080;
    public static final int ERROR_CP_BAD_DATA_FORMAT = 88110;
    /**
     * Beyond 88150 the codes jump to 88165 (base 88064 plus 101) and then to 88265 and 88266 (base
     * plus 201 and 202), leaving the values between them unused by this class.
     */
    public static final int ERROR_CP_ELEVATION_NEEDED = 88165;
    public static final int ERROR_CP_BACKEND_ERROR = 88265;
	
	/**
	 * Last code in the block, one above ERROR_CP_BACKEND_ERROR.
	 */
	public static final int ERROR_CP_CONTEXT_NOT_ACQUIRED = 88266;


			
    /**
     * Each identifier field is created here as an empty object, and internalInitialize later
     * copies content into that same object. Because these declarations come before the static
     * block, the objects already exist when the chain writes into them. The fields are not final,
     * so the content goes to whatever object a field refers to at the moment of the call.
     */
    public static TByteArrayConst SB_ALGSCHEME_PKCS1 = new TByteArrayConst();
    public static TByteArrayConst SB_ALGSCHEME_OAEP = new TByteArrayConst();
    public static TByteArrayConst SB_ALGSCHEME_PSS = new TByteArrayConst();
    /**
     * Gets the same byte content as SB_ALGSCHEME_PKCS1, because internalInitialize passes the same
     * string to both, so a content comparison cannot tell the two apart.
     */
    public static TByteArrayConst SB_KEYPROP_RSA_KEYFORMAT_PKCS1 = new TByteArrayConst();
    /**
     * Provider properties for a library path, a session handle and smart-card data.
     * internalInitialize fills SB_PROVPROP_SC_AID before SB_PROVPROP_SC_MODULUS, the reverse of
     * their order here, which shows that chain order, not declaration order, decides which string
     * each field gets.
     */
    public static TByteArrayConst SB_PROVPROP_DLL_PATH = new TByteArrayConst();
    public static TByteArrayConst SB_PROVPROP_SESSION_HANDLE = new TByteArrayConst();
    public static TByteArrayConst SB_PROVPROP_SC_DATA = new TByteArrayConst();
    public static TByteArrayConst SB_PROVPROP_SC_MODULUS = new TByteArrayConst();
    public static TByteArrayConst SB_PROVPROP_SC_EXP = new TByteArrayConst();
    public static TByteArrayConst SB_PROVPROP_SC_AID = new TByteArrayConst();
    public static TByteArrayConst SB_PROVPROP_READER_NAME = new TByteArrayConst();
    public static TByteArrayConst SB_PROVPROP_SC_HANDLE = new TByteArrayConst();
    public static TByteArrayConst SB_OBJPROP_SC_OBJ_HANDLE = new TByteArrayConst();
    public static TByteArrayConst SB_OBJPROP_SC_KEY_HANDLE = new TByteArrayConst();

    /**
     * Provider connection properties (address, encoder, transport, protocol version numbers,
     * credentials, transport settings), filled in this same order by the chain.
     */
    public static TByteArrayConst SB_PROVPROP_URL = new TByteArrayConst();
    public static TByteArrayConst SB_PROVPROP_ENCODER_TYPE = new TByteArrayConst();
    public static TByteArrayConst SB_PROVPROP_TRANSPORT_TYPE = new TByteArrayConst();
    public static TByteArrayConst SB_PROVPROP_MAJOR_PROTOCOL_VERSION = new TByteArrayConst();
    public static TByteArrayConst SB_PROVPROP_MINOR_PROTOCOL_VERSION = new TByteArrayConst();
    public static TByteArrayConst SB_PROVPROP_USERNAME = new TByteArrayConst();
    public static TByteArrayConst SB_PROVPROP_PASSWORD = new TByteArrayConst();
    public static TByteArrayConst SB_PROVPROP_TRANSPORT_SETTINGS = new TByteArrayConst();

    /**
     * Vault client properties, filled right after the transport settings and just before the key
     * property group.
     */
    public static TByteArrayConst SB_PROVPROP_VAULT_CLIENTID = new TByteArrayConst();
    public static TByteArrayConst SB_PROVPROP_VAULT_CLIENTSECRET = new TByteArrayConst();
    public static TByteArrayConst SB_PROVPROP_VAULT_NAME = new TByteArrayConst();

    /**
     * Key properties for passphrase, identifier, format and signature/encryption parameters.
     * SB_KEYPROP_HASH_ALGORITHM, SB_KEYPROP_MGF_ALGORITHM, SB_KEYPROP_TRAILER_FIELD and
     * SB_KEYPROP_SALT_SIZE receive the same strings as their SB_CTXPROP_ counterparts, so each
     * such pair holds equal bytes.
     */
    public static TByteArrayConst SB_KEYPROP_KEYPASSPHRASE = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_ID = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_KEYFORMAT = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_HASH_ALGORITHM = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_MGF_ALGORITHM = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_TRAILER_FIELD = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_SALT_SIZE = new TByteArrayConst();
    /**
     * Its string is written without a hyphen, while SB_CTXPROP_STR_LABEL's has one, so unlike the
     * hash, salt, trailer and MGF pairs, these two label fields do not hold equal content.
     */
    public static TByteArrayConst SB_KEYPROP_STRLABEL  = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_RSA_M = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_RSA_E = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_RSA_D = new TByteArrayConst();
    /**
     * Sits between RSA_D and RSA_RAWKEY, and the chain visits it there too, so its string is the
     * one passed with SB_KEYPROP_RSA_D.
     */
    public static TByteArrayConst SB_KEYPROP_DSA_STRICT_VALIDATION = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_RSA_RAWKEY = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_DSA_P = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_DSA_Q = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_DSA_G = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_DSA_X = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_DSA_Y = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_DSA_QBITS = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_ELGAMAL_P = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_ELGAMAL_G = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_ELGAMAL_X = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_ELGAMAL_Y = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_DH_P = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_DH_G = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_DH_X = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_DH_Y = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_DH_PEER_Y = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_DH_PRESERVE_GROUP_PARAMS = new TByteArrayConst();
    /**
     * Platform key-store properties, from a certificate context through container and provider
     * names to PINs and native key/provider handles; the chain fills them in this order.
     */
    public static TByteArrayConst SB_KEYPROP_WIN32_CERTCONTEXT = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_WIN32_CONTAINERNAME = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_WIN32_PROVIDERNAME = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_WIN32_KEYPROVINFO = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_WIN32_KEYEXCHANGEPIN = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_WIN32_SIGNATUREPIN = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_WIN32_CNG_KEY_HANDLE = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_WIN32_CNG_PROV_HANDLE = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_EFFECTIVE_KEY_LENGTH = new TByteArrayConst();
    /**
     * PKCS#11 key properties for handles, persistence, label, subject, id and object-creation
     * flags, visited by the chain in declaration order.
     */
    public static TByteArrayConst SB_KEYPROP_PKCS11_KEY_HANDLE = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_PKCS11_SESSION_HANDLE = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_PKCS11_PUBKEY_HANDLE = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_PKCS11_PERSISTENT = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_PKCS11_LABEL = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_PKCS11_SUBJECT = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_PKCS11_ID = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_PKCS11_SENSITIVE = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_PKCS11_PRIVATE = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_PKCS11_CREATE_PUBLIC = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_PKCS11_ADD_PRIVATE_FLAG = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_PKCS11_FORCE_OBJECT_CREATION = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_PKCS11_CREATE_FREE_OBJECT = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_PKCS11_PUBLIC_KEY_FIRST = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_WSC_CERTOBJECT = new TByteArrayConst();

    /**
     * Both uniqueidentifier fields receive the same string, so SB_KEYPROP_KMIP_UNIQUEIDENTIFIER
     * and SB_OBJPROP_KMIP_UNIQUEIDENTIFIER hold equal bytes even though one is a key property and
     * the other an object property.
     */
    public static TByteArrayConst SB_KEYPROP_KMIP_UNIQUEIDENTIFIER = new TByteArrayConst();
    public static TByteArrayConst SB_OBJPROP_KMIP_UNIQUEIDENTIFIER = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_KMIP_PUBLIC_UNIQUEIDENTIFIER = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_KMIP_CREATE_PUBLIC = new TByteArrayConst();

    /**
     * These four share their strings with SB_OBJPROP_LABEL, SB_OBJPROP_SUBJECT, SB_OBJPROP_ISSUER
     * and SB_OBJPROP_SERIAL_NUMBER, so each key/object pair compares equal by content.
     */
    public static TByteArrayConst SB_KEYPROP_LABEL = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_SUBJECT = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_ISSUER = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_SERIAL_NUMBER = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_STD_FORMAT = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_NO_LENGTH_CHECKS = new TByteArrayConst();

    /**
     * Elliptic-curve key properties for curve naming, field description, curve coefficients, base
     * point, private scalar, public point and point encoding; the chain fills them in the same
     * order.
     */
    public static TByteArrayConst SB_KEYPROP_EC_CURVE = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_EC_CURVE_INT = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_EC_FIELD_TYPE = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_EC_FIELD_TYPE_INT = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_EC_FIELD_BITS = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_EC_SUBGROUP_BITS = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_EC_FIELD = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_EC_FIELD_INT = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_EC_P = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_EC_M = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_EC_K1 = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_EC_K2 = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_EC_K3 = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_EC_K4 = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_EC_A = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_EC_B = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_EC_N = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_EC_H = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_EC_SEED = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_EC_X = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_EC_Y = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_EC_BP = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_EC_D = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_EC_QX = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_EC_QY = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_EC_Q = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_EC_COMPRESS_POINTS = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_EC_HYBRID_POINTS = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_EC_RAW_POINT_FORMAT = new TByteArrayConst();

    /**
     * EdDSA public key, secret key and strict-validation properties, filled right after the
     * elliptic-curve group.
     */
    public static TByteArrayConst SB_KEYPROP_EDDSA_PUBLIC_KEY = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_EDDSA_SECRET_KEY = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_EDDSA_STRICT_VALIDATION = new TByteArrayConst();

    /**
     * GOST R 34.10-1994 key parameters, followed by the parameter-set selectors below.
     */
    public static TByteArrayConst SB_KEYPROP_GOST_R3410_1994_T = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_GOST_R3410_1994_P = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_GOST_R3410_1994_Q = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_GOST_R3410_1994_A = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_GOST_R3410_1994_X0 = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_GOST_R3410_1994_C = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_GOST_R3410_1994_D = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_GOST_R3410_1994_X = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_GOST_R3410_1994_Y = new TByteArrayConst();

    public static TByteArrayConst SB_KEYPROP_GOST_R3410_PARAMSET = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET = new TByteArrayConst();
    public static TByteArrayConst SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET = new TByteArrayConst();

    /**
     * Filled after the GOST parameter sets and before the key-id blob and the four shared
     * label/subject/issuer/serial fields.
     */
    public static TByteArrayConst SB_KEYPROP_ENVELOPE_VALUE = new TByteArrayConst();


    public static TByteArrayConst SB_KEYPROP_SBB_KEYID_BLOB = new TByteArrayConst();

    /**
     * Algorithm properties for digest size, block size and default key size.
     */
    public static TByteArrayConst SB_ALGPROP_DIGEST_SIZE = new TByteArrayConst();
    public static TByteArrayConst SB_ALGPROP_BLOCK_SIZE = new TByteArrayConst();
    public static TByteArrayConst SB_ALGPROP_DEFAULT_KEY_SIZE = new TByteArrayConst();

    /**
     * Context properties for running operations. SB_CTXPROP_HASH_ALGORITHM, SB_CTXPROP_SALT_SIZE,
     * SB_CTXPROP_TRAILER_FIELD and SB_CTXPROP_MGF_ALGORITHM get the same strings as the matching
     * SB_KEYPROP_ fields.
     */
    public static TByteArrayConst SB_CTXPROP_SKIP_KEYSTREAM_BYTES = new TByteArrayConst();
    public static TByteArrayConst SB_CTXPROP_USE_ALGORITHM_PREFIX = new TByteArrayConst();
    public static TByteArrayConst SB_CTXPROP_HASH_ALGORITHM = new TByteArrayConst();
    public static TByteArrayConst SB_CTXPROP_INPUT_IS_HASH = new TByteArrayConst();
    public static TByteArrayConst SB_CTXPROP_HASH_FUNC_OID = new TByteArrayConst();
    public static TByteArrayConst SB_CTXPROP_ALGORITHM_SCHEME = new TByteArrayConst();
    public static TByteArrayConst SB_CTXPROP_SALT_SIZE = new TByteArrayConst();
    public static TByteArrayConst SB_CTXPROP_STR_LABEL = new TByteArrayConst();
    public static TByteArrayConst SB_CTXPROP_TRAILER_FIELD = new TByteArrayConst();
    public static TByteArrayConst SB_CTXPROP_MGF_ALGORITHM = new TByteArrayConst();
    public static TByteArrayConst SB_CTXPROP_PADDING_TYPE = new TByteArrayConst();
    public static TByteArrayConst SB_CTXPROP_GOSTR3411_1994_PARAMSET = new TByteArrayConst();

    /**
     * GOST hash and block-cipher parameter sets and GOST R 34.10 key-agreement inputs (UKM,
     * ephemeral key, CEK MAC).
     */
    public static TByteArrayConst SB_CTXPROP_GOSTR3411_1994_PARAMETERS = new TByteArrayConst();
    public static TByteArrayConst SB_CTXPROP_GOST28147_1989_PARAMSET = new TByteArrayConst();
    public static TByteArrayConst SB_CTXPROP_GOST28147_1989_PARAMETERS = new TByteArrayConst();
    public static TByteArrayConst SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING = new TByteArrayConst();
    public static TByteArrayConst SB_CTXPROP_GOST3410_UKM = new TByteArrayConst();
    public static TByteArrayConst SB_CTXPROP_GOST3410_EPHEMERAL_KEY = new TByteArrayConst();
    public static TByteArrayConst SB_CTXPROP_GOST3410_CEK_MAC = new TByteArrayConst();

    /**
     * AEAD, CCM, CTR, ECDSA, EdDSA, ChaCha20/Poly1305, MAC and SHAKE context properties, filled in
     * this order by the chain.
     */
    public static TByteArrayConst SB_CTXPROP_AEAD_NONCE = new TByteArrayConst();
    public static TByteArrayConst SB_CTXPROP_AEAD_TAG_SIZE = new TByteArrayConst();
    public static TByteArrayConst SB_CTXPROP_AEAD_ASSOCIATED_DATA = new TByteArrayConst();
    public static TByteArrayConst SB_CTXPROP_CCM_ASSOCIATED_DATA_SIZE = new TByteArrayConst();
    public static TByteArrayConst SB_CTXPROP_CCM_PAYLOAD_SIZE = new TByteArrayConst();
    public static TByteArrayConst SB_CTXPROP_CTR_LITTLE_ENDIAN = new TByteArrayConst();
    public static TByteArrayConst SB_CTXPROP_EC_PLAIN_ECDSA = new TByteArrayConst();
    public static TByteArrayConst SB_CTXPROP_EDDSA_HASHED_EDDSA = new TByteArrayConst();
    public static TByteArrayConst SB_CTXPROP_EDDSA_CONTEXT = new TByteArrayConst();
    public static TByteArrayConst SB_CTXPROP_CHACHA20_COUNTER = new TByteArrayConst();
    public static TByteArrayConst SB_CTXPROP_AEADCHACHA20POLY1305_AAD = new TByteArrayConst();
    public static TByteArrayConst SB_CTXPROP_AEADCHACHA20POLY1305_TAG = new TByteArrayConst();
    public static TByteArrayConst SB_CTXPROP_AEADCHACHA20POLY1305_POLY1305MODE = new TByteArrayConst();
    public static TByteArrayConst SB_CTXPROP_MACALGORITHM = new TByteArrayConst();
    public static TByteArrayConst SB_CTXPROP_SHAKE_OUTPUT_LENGTH = new TByteArrayConst();

    /**
     * One object-type property followed by three object-type identifiers, each filled from a
     * different string.
     */
    public static TByteArrayConst SB_OBJPROP_OBJECT_TYPE = new TByteArrayConst();
    public static TByteArrayConst SB_OBJTYPE_X509CERTIFICATE = new TByteArrayConst();
    public static TByteArrayConst SB_OBJTYPE_DATA = new TByteArrayConst();
    public static TByteArrayConst SB_OBJTYPE_UNKNOWN = new TByteArrayConst();

    /**
     * Object properties. SB_OBJPROP_ID gets the same string as SB_KEYPROP_ID, and the label,
     * subject, issuer and serial fields match their SB_KEYPROP_ partners.
     */
    public static TByteArrayConst SB_OBJPROP_PKCS11_OBJ_HANDLE = new TByteArrayConst();
    public static TByteArrayConst SB_OBJPROP_PKCS11_SESSION_HANDLE = new TByteArrayConst();
    public static TByteArrayConst SB_OBJPROP_ID = new TByteArrayConst();
    public static TByteArrayConst SB_OBJPROP_LABEL = new TByteArrayConst();
    public static TByteArrayConst SB_OBJPROP_SUBJECT = new TByteArrayConst();
    public static TByteArrayConst SB_OBJPROP_ISSUER = new TByteArrayConst();
    public static TByteArrayConst SB_OBJPROP_SERIAL_NUMBER = new TByteArrayConst();

    /**
     * Filled as the last string-identifier field, just before the short algorithm scheme names.
     */
    public static TByteArrayConst SB_CONTAINERPROP_ID  = new TByteArrayConst();

    /**
     * Java runs static initializers in textual order, so all the field initializers above have
     * already created their objects when this block starts. Moving this block above them would let
     * the field initializers replace the filled objects with new empty ones afterwards.
     */
    static
    {
        internalInitialize();
    }

    /**
     * Always throws and never returns normally, but since it is declared void, the compiler still
     * asks callers for a return or throw after the call. Example: operation 1 (SB_OPTYPE_ENCRYPT),
     * algorithm 5, mode 2 (SB_SYMENC_MODE_CBC) gives the message ending "Operation: 1, Algorithm:
     * 5, Mode: 2."
     */
    public static final void raiseNoSuitableProvError(int operation, int algorithm, int mode)
    {
        // The ints are boxed into an Object array so the %d placeholders of SBStrUtils.format can
        // take them, in the order operation, algorithm, mode.
        String message = SBStrUtils.format(
            "Unsupported cryptographic operation. Operation: %d, Algorithm: %d, Mode: %d.",
            new Object[] { Integer.valueOf(operation), Integer.valueOf(algorithm), Integer.valueOf(mode) });
        // The exception carries ERROR_CP_NO_SUITABLE_PROV (88088), so handlers can tell this case
        // apart from other provider errors by code instead of by parsing the message.
        throw new EElCryptoProviderManagerError(SBCryptoProv.ERROR_CP_NO_SUITABLE_PROV, message);
    }
    
    /**
     * Same contract as the int overload, but algorithm and params are strings substituted through
     * %s, so the message shows names as the caller passed them; operation and mode still go
     * through %d.
     */
    public static final void raiseNoSuitableProvError(int operation, String algorithm, String params, int mode)
    {
        // Four arguments fill four placeholders in order: operation, algorithm, params, mode.
        // Adding or reordering placeholders requires matching changes to the Object array.
        String message = SBStrUtils.format(
            "Unsupported cryptographic operation. Operation: %d, Algorithm: %s, Params: %s, Mode: %d.",
            new Object[] { Integer.valueOf(operation), algorithm, params, Integer.valueOf(mode) });
        // Uses the same error code as the other overload, so callers see one code whichever
        // overload reported the failure.
        throw new EElCryptoProviderManagerError(SBCryptoProv.ERROR_CP_NO_SUITABLE_PROV, message);
    }
    
    /**
     * Runs once from the static block, and being public it can be called again; a repeat call
     * copies the same contents into the same field objects. The string in each call belongs to the
     * field of the following call, so inserting or removing a field means splitting or joining the
     * chain at that point, not editing one line alone.
     */
    public static final void internalInitialize()
    {
        // Each step copies the pending value into the given field and returns the value for the next field.
        TByteArrayConst next = ByteArrayHelper.deepCopyAndAssign(TByteArrayConst.assign(SBUtils.bytesOfString("dll-path@obnorix.com")), SB_PROVPROP_DLL_PATH, "session-handle@obnorix.com");
        // Trace of the one-step lag: SB_PROVPROP_SESSION_HANDLE receives the session-handle value
        // made by the previous call, while the string given here becomes SB_PROVPROP_SC_DATA's
        // content on the next line.
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_PROVPROP_SESSION_HANDLE, "sc-data@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_PROVPROP_SC_DATA, "sc-aid@obnorix.com");
        // SC_AID is filled before SC_MODULUS, the reverse of their declaration order; the strings
        // follow the chain, so each still ends up in the field its name matches.
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_PROVPROP_SC_AID, "sc-modulus@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_PROVPROP_SC_MODULUS, "sc-exp@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_PROVPROP_SC_EXP, "reader-name@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_PROVPROP_READER_NAME, "sc-handle@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_PROVPROP_SC_HANDLE, "sc-objhandle@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_OBJPROP_SC_OBJ_HANDLE, "sc-keyhandle@obnorix.com");
        // The last smart-card field is stored here, and the string passed starts the connection
        // group that SB_PROVPROP_URL receives next.
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_OBJPROP_SC_KEY_HANDLE, "kmip-url@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_PROVPROP_URL, "kmip-encoder-type@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_PROVPROP_ENCODER_TYPE, "kmip-transport-type@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_PROVPROP_TRANSPORT_TYPE, "kmip-major-protocol-version@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_PROVPROP_MAJOR_PROTOCOL_VERSION, "kmip-minor-protocol-version@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_PROVPROP_MINOR_PROTOCOL_VERSION, "kmip-username@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_PROVPROP_USERNAME, "kmip-password@obnorix.com");
        // Stores the password identifier; the string passed starts the value for
        // SB_PROVPROP_TRANSPORT_SETTINGS, the only field in that group whose string lacks the
        // protocol prefix.
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_PROVPROP_PASSWORD, "transport-settings@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_PROVPROP_TRANSPORT_SETTINGS, "vault-client-id@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_PROVPROP_VAULT_CLIENTID, "vault-client-secret@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_PROVPROP_VAULT_CLIENTSECRET, "vault-name@obnorix.com");
        // Last vault field. The string passed becomes the first key property,
        // SB_KEYPROP_KEYPASSPHRASE.
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_PROVPROP_VAULT_NAME, "key-passphrase@obnorix.com");
        // The string passed here becomes SB_KEYPROP_ID's content and is passed again near the end
        // of the chain for SB_OBJPROP_ID, so the two compare equal.
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_KEYPASSPHRASE, "uid@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_ID, "key-format@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_KEYFORMAT, "hash-algorithm@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_HASH_ALGORITHM, "mgf-algorithm@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_MGF_ALGORITHM, "trailer-field@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_TRAILER_FIELD, "salt-size@obnorix.com");
        // The no-hyphen label string passed here becomes SB_KEYPROP_STRLABEL's content, which
        // differs from the hyphenated string SB_CTXPROP_STR_LABEL gets later.
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_SALT_SIZE, "strlabel@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_STRLABEL, "rsa-m@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_RSA_M, "rsa-e@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_RSA_E, "rsa-d@obnorix.com");
        // The strict-validation string is passed while RSA_D is stored, so
        // SB_KEYPROP_DSA_STRICT_VALIDATION is filled between the RSA private exponent and the
        // raw-RSA-key field, matching its declaration position.
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_RSA_D, "dsa-strict@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_DSA_STRICT_VALIDATION, "rsa-raw-key@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_RSA_RAWKEY, "dsa-p@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_DSA_P, "dsa-q@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_DSA_Q, "dsa-g@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_DSA_G, "dsa-x@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_DSA_X, "dsa-y@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_DSA_Y, "dsa-qbits@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_DSA_QBITS, "elg-p@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_ELGAMAL_P, "elg-g@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_ELGAMAL_G, "elg-x@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_ELGAMAL_X, "elg-y@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_ELGAMAL_Y, "dh-p@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_DH_P, "dh-g@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_DH_G, "dh-x@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_DH_X, "dh-y@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_DH_Y, "dh-peer-y@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_DH_PEER_Y, "dh-preserve-group@obnorix.com");
        // The key-store group begins: the certificate-context string passed here is stored into
        // SB_KEYPROP_WIN32_CERTCONTEXT on the next line.
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_DH_PRESERVE_GROUP_PARAMS, "win32-certcontext@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_WIN32_CERTCONTEXT, "win32-containername@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_WIN32_CONTAINERNAME, "win32-provname@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_WIN32_PROVIDERNAME, "win32-keyprovinfo@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_WIN32_KEYPROVINFO, "win32-keyexchangepin@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_WIN32_KEYEXCHANGEPIN, "win32-signaturepin@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_WIN32_SIGNATUREPIN, "win32-cngkeyhandle@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_WIN32_CNG_KEY_HANDLE, "win32-cngprovhandle@obnorix.com");
        // The string passed here becomes SB_KEYPROP_EFFECTIVE_KEY_LENGTH, which sits between the
        // native handle fields and the PKCS#11 group.
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_WIN32_CNG_PROV_HANDLE, "effective-key-length@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EFFECTIVE_KEY_LENGTH, "p11-key-handle@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_PKCS11_KEY_HANDLE, "p11-session-handle@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_PKCS11_SESSION_HANDLE, "p11-pubkey-handle@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_PKCS11_PUBKEY_HANDLE, "p11-persistent@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_PKCS11_PERSISTENT, "p11-label@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_PKCS11_LABEL, "p11-subject@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_PKCS11_SUBJECT, "p11-id@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_PKCS11_ID, "p11-sensitive@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_PKCS11_SENSITIVE, "p11-private@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_PKCS11_PRIVATE, "p11-create-public@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_PKCS11_CREATE_PUBLIC, "p11-add-private-flag@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_PKCS11_ADD_PRIVATE_FLAG, "p11-force-object-creation@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_PKCS11_FORCE_OBJECT_CREATION, "p11-create-free-object@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_PKCS11_CREATE_FREE_OBJECT, "p11-public-key-first@obnorix.com");
        // The string passed here becomes SB_KEYPROP_KMIP_UNIQUEIDENTIFIER's content on the next
        // line.
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_PKCS11_PUBLIC_KEY_FIRST, "kmip-uniqueidentifier@obnorix.com");
        // Passes the same uniqueidentifier string again, so SB_OBJPROP_KMIP_UNIQUEIDENTIFIER gets
        // bytes equal to the key-property field stored here.
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_KMIP_UNIQUEIDENTIFIER, "kmip-uniqueidentifier@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_OBJPROP_KMIP_UNIQUEIDENTIFIER, "kmip-public-uniqueidentifier@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_KMIP_PUBLIC_UNIQUEIDENTIFIER, "kmip-create-public@obnorix.com");
        // The KMIP group ends here, and the curve-name string passed starts the elliptic-curve
        // group.
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_KMIP_CREATE_PUBLIC, "ec-curve@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EC_CURVE, "ec-curve-int@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EC_CURVE_INT, "ec-field-type@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EC_FIELD_TYPE, "ec-field-type-int@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EC_FIELD_TYPE_INT, "ec-field-bits@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EC_FIELD_BITS, "ec-subgroup-bits@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EC_SUBGROUP_BITS, "ec-field@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EC_FIELD, "ec-field-int@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EC_FIELD_INT, "ec-p@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EC_P, "ec-m@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EC_M, "ec-k1@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EC_K1, "ec-k2@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EC_K2, "ec-k3@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EC_K3, "ec-k4@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EC_K4, "ec-a@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EC_A, "ec-b@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EC_B, "ec-n@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EC_N, "ec-h@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EC_H, "ec-seed@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EC_SEED, "ec-x@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EC_X, "ec-y@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EC_Y, "ec-bp@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EC_BP, "ec-d@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EC_D, "ec-qx@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EC_QX, "ec-qy@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EC_QY, "ec-q@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EC_Q, "ec-compress@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EC_COMPRESS_POINTS, "ec-hybrid@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EC_HYBRID_POINTS, "ec-raw-pt-fmt@obnorix.com");
        // The last elliptic-curve field is stored here, and the string passed becomes
        // SB_KEYPROP_EDDSA_PUBLIC_KEY.
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EC_RAW_POINT_FORMAT, "eddsa-public-key@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EDDSA_PUBLIC_KEY, "eddsa-secret-key@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EDDSA_SECRET_KEY, "eddsa-strict@obnorix.com");
        // The string passed starts the GOST R 34.10-1994 parameters, stored from
        // SB_KEYPROP_GOST_R3410_1994_T onward.
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_EDDSA_STRICT_VALIDATION, "gost-R3410-1994_t@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_GOST_R3410_1994_T, "gost-R3410-1994_p@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_GOST_R3410_1994_P, "gost-R3410-1994_q@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_GOST_R3410_1994_Q, "gost-R3410-1994_a@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_GOST_R3410_1994_A, "gost-R3410-1994_x0@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_GOST_R3410_1994_X0, "gost-R3410-1994_c@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_GOST_R3410_1994_C, "gost-R3410-1994_d@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_GOST_R3410_1994_D, "gost-R3410-1994_x@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_GOST_R3410_1994_X, "gost-R3410-1994_y@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_GOST_R3410_1994_Y, "gost-R3410_paramset@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_GOST_R3410_PARAMSET, "gost-R3410_digest_paramset@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET, "gost-R3410_encryption_paramset@obnorix.com");
        // After the three GOST parameter-set selectors, the string passed here becomes
        // SB_KEYPROP_ENVELOPE_VALUE.
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET, "envelope-value@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_ENVELOPE_VALUE, "sbb-keyid@obnorix.com");
        // The string passed here is the shared label string that SB_OBJPROP_LABEL also receives
        // later, so the key and object label fields end up equal.
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_SBB_KEYID_BLOB, "uni-label@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_LABEL, "uni-subject@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_SUBJECT, "uni-issuer@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_ISSUER, "uni-sn@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_SERIAL_NUMBER, "uni-format@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_STD_FORMAT, "nolengthchecks@obnorix.com");
        // The string passed becomes SB_ALGPROP_DIGEST_SIZE, the first of the three
        // algorithm-property fields.
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_KEYPROP_NO_LENGTH_CHECKS, "digest-size@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_ALGPROP_DIGEST_SIZE, "block-size@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_ALGPROP_BLOCK_SIZE, "default-key-size@obnorix.com");
        // The string passed starts the context-property group with
        // SB_CTXPROP_SKIP_KEYSTREAM_BYTES.
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_ALGPROP_DEFAULT_KEY_SIZE, "skip-keystream-bytes@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_SKIP_KEYSTREAM_BYTES, "use-algorithm-prefix@obnorix.com");
        // Passes the same hash-algorithm string that SB_KEYPROP_HASH_ALGORITHM received, so
        // SB_CTXPROP_HASH_ALGORITHM, filled on the next line, holds equal bytes.
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_USE_ALGORITHM_PREFIX, "hash-algorithm@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_HASH_ALGORITHM, "input-is-hash@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_INPUT_IS_HASH, "hash-func-oid@obnorix.com");
        // The string passed reuses the salt-size string, so SB_CTXPROP_SALT_SIZE matches
        // SB_KEYPROP_SALT_SIZE by content; the next two calls reuse the trailer-field and MGF
        // strings in the same way.
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_HASH_FUNC_OID, "alg-scheme@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_ALGORITHM_SCHEME, "salt-size@obnorix.com");
        // Unlike its neighbours, the trailer-field string passed here is shared with the key
        // group, while SB_CTXPROP_STR_LABEL, stored in this call, got a hyphenated label distinct
        // from the key one.
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_SALT_SIZE, "str-label@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_STR_LABEL, "trailer-field@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_TRAILER_FIELD, "mgf-algorithm@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_MGF_ALGORITHM, "padding-type@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_PADDING_TYPE, "gost-R3411-1994-paramset@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_GOSTR3411_1994_PARAMSET, "gost-R3411-1994-parameters@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_GOSTR3411_1994_PARAMETERS, "gost-28147-1989-paramset@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_GOST28147_1989_PARAMSET, "gost-28147-1989-parameters@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_GOST28147_1989_PARAMETERS, "gost-28147-use-key-meshing@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING, "gost-3410-ukm@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_GOST3410_UKM, "gost-3410-ephemeral-key@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_GOST3410_EPHEMERAL_KEY, "gost-3410-cek-mac@obnorix.com");
        // The string passed starts the AEAD context properties with SB_CTXPROP_AEAD_NONCE.
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_GOST3410_CEK_MAC, "aead-nonce@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_AEAD_NONCE, "aead-tag-size@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_AEAD_TAG_SIZE, "aead-associated-data@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_AEAD_ASSOCIATED_DATA, "ccm-a-size@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_CCM_ASSOCIATED_DATA_SIZE, "ccm-payload-size@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_CCM_PAYLOAD_SIZE, "ctr-little-endian@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_CTR_LITTLE_ENDIAN, "ecdsa-plain@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_EC_PLAIN_ECDSA, "hashed-eddsa@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_EDDSA_HASHED_EDDSA, "eddsa-hashed@obnorix.com");
        // The string passed becomes SB_CTXPROP_CHACHA20_COUNTER; the three ChaCha20/Poly1305
        // properties follow it.
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_EDDSA_CONTEXT, "chacha20-counter@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_CHACHA20_COUNTER, "aeadchacha20poly1305-aad@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_AEADCHACHA20POLY1305_AAD, "aeadchacha20poly1305-tag@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_AEADCHACHA20POLY1305_TAG, "aeadchacha20poly1305-mode@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_AEADCHACHA20POLY1305_POLY1305MODE, "macalgorithm@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_MACALGORITHM, "shake-output-length@obnorix.com");
        // The last context property is stored here, and the string passed becomes
        // SB_OBJPROP_OBJECT_TYPE, the first of the object fields.
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CTXPROP_SHAKE_OUTPUT_LENGTH, "objtype@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_OBJPROP_OBJECT_TYPE, "ot-x509@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_OBJTYPE_X509CERTIFICATE, "ot-data@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_OBJTYPE_DATA, "ot-unk@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_OBJTYPE_UNKNOWN, "objhandle@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_OBJPROP_PKCS11_OBJ_HANDLE, "objsesshandle@obnorix.com");
        // Passes the same uid string SB_KEYPROP_ID received, so SB_OBJPROP_ID, stored next, holds
        // equal bytes.
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_OBJPROP_PKCS11_SESSION_HANDLE, "uid@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_OBJPROP_ID, "uni-label@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_OBJPROP_LABEL, "uni-subject@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_OBJPROP_SUBJECT, "uni-issuer@obnorix.com");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_OBJPROP_ISSUER, "uni-sn@obnorix.com");
        // The last object property is stored here, and the string passed becomes
        // SB_CONTAINERPROP_ID.
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_OBJPROP_SERIAL_NUMBER, "container-id@obnorix.com");
        // From here on, the strings are short scheme names instead of property identifiers:
        // SB_ALGSCHEME_PKCS1, SB_ALGSCHEME_OAEP and SB_ALGSCHEME_PSS are filled in that order.
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_CONTAINERPROP_ID, "pkcs#1");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_ALGSCHEME_PKCS1, "oaep");
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_ALGSCHEME_OAEP, "pss");
        // Passes the PKCS#1 scheme string a second time, so SB_KEYPROP_RSA_KEYFORMAT_PKCS1 gets
        // the same bytes as SB_ALGSCHEME_PKCS1.
        next = ByteArrayHelper.deepCopyAndAssign(next, SB_ALGSCHEME_PSS, "pkcs#1");
        // Ends the chain with a plain fpcDeepCopy, because no further string has to be prepared;
        // adding a field after this one means replacing this line with another deepCopyAndAssign
        // call.
        next.fpcDeepCopy(SB_KEYPROP_RSA_KEYFORMAT_PKCS1);
    }

    /**
     * Puts null-based content into the same field objects that internalInitialize filled, leaving
     * each field non-null, so later code that uses a field gets the cleared object instead of a
     * null reference. Each line builds its own value, so unlike the initialize chain the lines can
     * be reordered or removed one at a time.
     */
    public static final void internalFinalize()
    {
        // Each call builds a new TByteArrayConst from a null array and deep-copies it into the
        // field, overwriting that object's content in place.
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_PROVPROP_DLL_PATH);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_PROVPROP_SESSION_HANDLE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_PROVPROP_SC_DATA);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_PROVPROP_SC_AID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_PROVPROP_SC_MODULUS);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_PROVPROP_SC_EXP);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_PROVPROP_READER_NAME);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_PROVPROP_SC_HANDLE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OBJPROP_SC_OBJ_HANDLE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OBJPROP_SC_KEY_HANDLE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_PROVPROP_URL);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_PROVPROP_ENCODER_TYPE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_PROVPROP_TRANSPORT_TYPE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_PROVPROP_MAJOR_PROTOCOL_VERSION);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_PROVPROP_MINOR_PROTOCOL_VERSION);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_PROVPROP_USERNAME);
        // The password and other credential identifier fields are overwritten in place just like
        // the others; no step here treats them differently.
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_PROVPROP_PASSWORD);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_PROVPROP_TRANSPORT_SETTINGS);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_PROVPROP_VAULT_CLIENTID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_PROVPROP_VAULT_CLIENTSECRET);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_PROVPROP_VAULT_NAME);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_KEYPASSPHRASE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_ID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_KEYFORMAT);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_HASH_ALGORITHM);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_MGF_ALGORITHM);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_TRAILER_FIELD);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_SALT_SIZE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_STRLABEL);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_RSA_M);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_RSA_E);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_RSA_D);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_DSA_STRICT_VALIDATION);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_RSA_RAWKEY);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_DSA_P);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_DSA_Q);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_DSA_G);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_DSA_X);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_DSA_Y);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_DSA_QBITS);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_ELGAMAL_P);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_ELGAMAL_G);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_ELGAMAL_X);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_ELGAMAL_Y);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_DH_P);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_DH_G);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_DH_X);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_DH_Y);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_DH_PEER_Y);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_DH_PRESERVE_GROUP_PARAMS);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_WIN32_CERTCONTEXT);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_WIN32_CONTAINERNAME);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_WIN32_PROVIDERNAME);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_WIN32_KEYPROVINFO);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_WIN32_KEYEXCHANGEPIN);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_WIN32_SIGNATUREPIN);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_WIN32_CNG_KEY_HANDLE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_WIN32_CNG_PROV_HANDLE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EFFECTIVE_KEY_LENGTH);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_PKCS11_KEY_HANDLE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_PKCS11_SESSION_HANDLE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_PKCS11_PUBKEY_HANDLE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_PKCS11_PERSISTENT);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_PKCS11_LABEL);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_PKCS11_SUBJECT);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_PKCS11_ID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_PKCS11_SENSITIVE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_PKCS11_PRIVATE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_PKCS11_CREATE_PUBLIC);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_PKCS11_ADD_PRIVATE_FLAG);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_PKCS11_FORCE_OBJECT_CREATION);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_PKCS11_CREATE_FREE_OBJECT);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_PKCS11_PUBLIC_KEY_FIRST);
        // Both uniqueidentifier fields get cleared, even though initialize gave them equal
        // content; each is its own object and needs its own line.
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_KMIP_UNIQUEIDENTIFIER);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OBJPROP_KMIP_UNIQUEIDENTIFIER);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_KMIP_PUBLIC_UNIQUEIDENTIFIER);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_KMIP_CREATE_PUBLIC);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EC_CURVE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EC_CURVE_INT);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EC_FIELD_TYPE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EC_FIELD_TYPE_INT);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EC_FIELD_BITS);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EC_SUBGROUP_BITS);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EC_FIELD);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EC_FIELD_INT);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EC_P);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EC_M);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EC_K1);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EC_K2);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EC_K3);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EC_K4);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EC_A);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EC_B);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EC_N);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EC_H);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EC_SEED);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EC_X);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EC_Y);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EC_BP);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EC_D);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EC_QX);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EC_QY);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EC_Q);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EC_COMPRESS_POINTS);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EC_HYBRID_POINTS);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EC_RAW_POINT_FORMAT);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EDDSA_PUBLIC_KEY);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EDDSA_SECRET_KEY);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_EDDSA_STRICT_VALIDATION);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_GOST_R3410_1994_T);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_GOST_R3410_1994_P);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_GOST_R3410_1994_Q);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_GOST_R3410_1994_A);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_GOST_R3410_1994_X0);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_GOST_R3410_1994_C);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_GOST_R3410_1994_D);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_GOST_R3410_1994_X);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_GOST_R3410_1994_Y);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_GOST_R3410_PARAMSET);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_ENVELOPE_VALUE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_SBB_KEYID_BLOB);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_LABEL);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_SUBJECT);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_ISSUER);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_SERIAL_NUMBER);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_STD_FORMAT);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_NO_LENGTH_CHECKS);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_ALGPROP_DIGEST_SIZE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_ALGPROP_BLOCK_SIZE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_ALGPROP_DEFAULT_KEY_SIZE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_SKIP_KEYSTREAM_BYTES);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_USE_ALGORITHM_PREFIX);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_HASH_ALGORITHM);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_INPUT_IS_HASH);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_HASH_FUNC_OID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_ALGORITHM_SCHEME);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_SALT_SIZE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_STR_LABEL);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_TRAILER_FIELD);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_MGF_ALGORITHM);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_PADDING_TYPE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_GOSTR3411_1994_PARAMSET);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_GOSTR3411_1994_PARAMETERS);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_GOST28147_1989_PARAMSET);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_GOST28147_1989_PARAMETERS);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_GOST3410_UKM);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_GOST3410_EPHEMERAL_KEY);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_GOST3410_CEK_MAC);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_AEAD_NONCE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_AEAD_TAG_SIZE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_AEAD_ASSOCIATED_DATA);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_CCM_ASSOCIATED_DATA_SIZE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_CCM_PAYLOAD_SIZE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_CTR_LITTLE_ENDIAN);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_EC_PLAIN_ECDSA);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_EDDSA_HASHED_EDDSA);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_EDDSA_CONTEXT);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_CHACHA20_COUNTER);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_AEADCHACHA20POLY1305_AAD);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_AEADCHACHA20POLY1305_TAG);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_AEADCHACHA20POLY1305_POLY1305MODE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_MACALGORITHM);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CTXPROP_SHAKE_OUTPUT_LENGTH);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OBJPROP_OBJECT_TYPE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OBJTYPE_X509CERTIFICATE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OBJTYPE_DATA);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OBJTYPE_UNKNOWN);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OBJPROP_PKCS11_OBJ_HANDLE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OBJPROP_PKCS11_SESSION_HANDLE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OBJPROP_ID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OBJPROP_LABEL);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OBJPROP_SUBJECT);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OBJPROP_ISSUER);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OBJPROP_SERIAL_NUMBER);
        // Clears the container identifier and then the three scheme names, the same tail order
        // internalInitialize uses.
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_CONTAINERPROP_ID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_ALGSCHEME_PKCS1);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_ALGSCHEME_OAEP);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_ALGSCHEME_PSS);
        // Clears the key-format field filled by the final fpcDeepCopy in internalInitialize, so
        // both methods cover it.
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KEYPROP_RSA_KEYFORMAT_PKCS1);
    }

    /**
     * Has an empty body, so calling it changes nothing; field contents are reset only through
     * internalFinalize.
     */
    private static final void SBCRYPTOPROV_$$_finalize_implicit()
    {
    }


}
