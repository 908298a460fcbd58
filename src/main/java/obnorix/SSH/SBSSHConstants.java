/*
 * Holds the numeric codes and text identifiers that the SSH code shares: message numbers,
 * authentication flags, algorithm index codes bounded by FIRST and LAST constants, error,
 * disconnect and tunnel codes, and message texts. Many text identifiers exist twice, once as a
 * String constant and once in byte form in a static field. Those byte fields start as freshly
 * constructed TByteArrayConst objects or as null byte[] references, and internalInitialize passes
 * or assigns them, so that method has to run before any byte form is read. getSSHPacketNameByCode
 * maps an SSH2 message number to a readable name, joining several names with a slash where one
 * number has more than one meaning.
 */
package obnorix.SSH;
import obnorix.Base.TByteArrayConst;
import app.crypto.support.AnsiString;
import obnorix.Base.ByteArrayConstCopier;
import obnorix.Base.ByteArrayConstFactory;
import obnorix.Base.SBUtils;

// SSH protocol string identifiers, disconnect and extended-data codes, cipher, key exchange,
// MAC and public key algorithm codes, tunnel error codes, message strings, and the lookup
// tables that map them.
// SSH protocol constants: message and auth codes, error codes, buffer sizes, key-format markers
// and message strings.
final public class SBSSHConstants {

	// Misc
    public static final int COMPR_BUFFER_SIZE = 132072;
	/**
	 * IN_BUFFER_SIZE is 263168 bytes, just under twice the 132072 that the output and compression
	 * buffers both use; only the input side gets the larger size.
	 */
	public static final int IN_BUFFER_SIZE = 263168;
	public static final int OUT_BUFFER_SIZE = 132072;
	public static final short SB_SSH_MAX_CERT_LENGTH = -32768;
	public static final short SB_SSH_MAX_OCSP_LENGTH = -32768;
	public static final short SB_SSH_MAX_CERT_COUNT = 1000;

	//Static SSH buffers
	public static byte[] RSA_ID_SPACE;
	/**
	 * Like RSA_ID_SPACE above, these byte[] fields have no initializer, so they hold null from
	 * class load until internalInitialize assigns them; reading one earlier gives null rather than
	 * bytes. Each is built there from its own literal, not from the matching _STR constant further
	 * down.
	 */
	public static byte[] DSS_ID_SPACE;
	public static byte[] BEGIN_MARKER;
	public static byte[] BEGIN_MARKER_PEM;
	public static byte[] SSH_COM_MARKER;
	public static final short SSH_CA_NONE = 0;
	public static final short SSH_CA_ZLIB = 1;
	public static final short SSH_CA_ZLIB_DELAYED = 2;
	/**
	 * The compression codes run 0 to 2 with no gap, so a loop from SSH_CA_FIRST to SSH_CA_LAST
	 * inclusive visits all three. A new code placed after ZLIB_DELAYED needs SSH_CA_LAST moved to
	 * it, or such a loop stops short.
	 */
	public static final short SSH_CA_FIRST = SSH_CA_NONE;
	public static final short SSH_CA_LAST = SSH_CA_ZLIB_DELAYED;
    /**
     * The cast stores 0xff in a signed byte, so the field reads as -1 in Java. Code that wants 255
     * from it has to widen with a mask, as in IDENTIFICATION_STRING_SIZE & 0xff; otherwise a size
     * check against it compares with -1.
     */
    public static final byte IDENTIFICATION_STRING_SIZE = (byte)(0xff);

	//Authentication types
	public static final short SSH_AUTH_TYPE_RHOSTS = 1;
	/**
	 * Together with RHOSTS above, each authentication type is a distinct power of two (1, 2, 4, 8,
	 * 16 and 0x80), so several can share one int as a bit set. For example, PUBLICKEY | PASSWORD
	 * gives 6, and 6 & KEYBOARD gives 0, so keyboard is not in that set. No constant here takes 32
	 * or 64.
	 */
	public static final short SSH_AUTH_TYPE_PUBLICKEY = 2;
	public static final short SSH_AUTH_TYPE_PASSWORD = 4;
	public static final short SSH_AUTH_TYPE_HOSTBASED = 8;
	public static final short SSH_AUTH_TYPE_KEYBOARD = 16;
	public static final short SSH_AUTH_TYPE_PUBLICKEYAGENT = (short)0x80;

	//Authentication states
	public static final byte SSH2_AUTH_STATE_NONE = 1;
	/**
	 * Unlike the authentication types, these states are a plain sequence from 1 to 4, not bits.
	 * Test them with == rather than by masking, since PK (2) | HOSTBASED (3) gives 3, which is
	 * HOSTBASED again.
	 */
	public static final byte SSH2_AUTH_STATE_PK = 2;
	public static final byte SSH2_AUTH_STATE_HOSTBASED = 3;
	public static final byte SSH2_AUTH_STATE_PASSWORD = 4;
	
	//Messages codes
	public static final byte SSH2_MSG_DISCONNECT = 1;
	/**
	 * These SSH2 numbers share one numeric space with the lookup in getSSHPacketNameByCode, which
	 * returns a specific text for each number from 1 to 6 and for 20 and 21.
	 */
	public static final byte SSH2_MSG_IGNORE = 2;
	public static final byte SSH2_MSG_UNIMPLEMENTED = 3;
	public static final byte SSH2_MSG_DEBUG = 4;
	public static final byte SSH2_MSG_SERVICE_REQUEST = 5;
	public static final byte SSH2_MSG_SERVICE_ACCEPT = 6;
	public static final byte SSH2_MSG_EXT_INFO = 7;
	public static final byte SSH2_MSG_KEXINIT = 20;
	public static final byte SSH2_MSG_NEWKEYS = 21;

    /**
     * The SSH1 numbers reuse the same small integers as the SSH2 ones but with other meanings: 20
     * is SSH1_MSG_EXIT_STATUS here and SSH2_MSG_KEXINIT above. A message number alone therefore
     * cannot say which message it is unless the protocol version is known, and
     * getSSHPacketNameByCode only gives SSH2 names.
     */
    public static final byte SSH1_MSG_NONE = 0;
    public static final byte SSH1_MSG_DISCONNECT = 1;
    public static final byte SSH1_MSG_PUBLIC_KEY = 2;
    public static final byte SSH1_MSG_SESSION_KEY = 3;
    public static final byte SSH1_MSG_USER = 4;
    public static final byte SSH1_MSG_AUTH_RHOSTS = 5;
    public static final byte SSH1_MSG_AUTH_RSA = 6;
    public static final byte SSH1_MSG_AUTH_RSA_CHALLENGE = 7;
    public static final byte SSH1_MSG_AUTH_RSA_RESPONSE = 8;
    public static final byte SSH1_MSG_AUTH_PASSWORD = 9;
    public static final byte SSH1_MSG_REQUEST_PTY = 10;
    public static final byte SSH1_MSG_WINDOW_SIZE = 11;
    public static final byte SSH1_MSG_EXEC_SHELL = 12;
    public static final byte SSH1_MSG_EXEC_CMD = 13;
    public static final byte SSH1_MSG_SUCCESS = 14;
    public static final byte SSH1_MSG_FAILURE = 15;
    public static final byte SSH1_MSG_STDIN_DATA = 16;
    public static final byte SSH1_MSG_STDOUT_DATA = 17;
    public static final byte SSH1_MSG_STDERR_DATA = 18;
    public static final byte SSH1_MSG_EOF = 19;
    public static final byte SSH1_MSG_EXIT_STATUS = 20;
    public static final byte SSH1_MSG_CHANNEL_OPEN_CONFIRMATION = 21;
    public static final byte SSH1_MSG_CHANNEL_OPEN_FAILURE = 22;
    public static final byte SSH1_MSG_CHANNEL_DATA = 23;

    public static final byte SSH1_MSG_CHANNEL_CLOSE = 24;
    public static final byte SSH1_MSG_CHANNEL_CLOSE_CONFIRMATION = 25;
    public static final byte SSH1_MSG_X11_OPEN = 27;
    public static final byte SSH1_MSG_PORT_FORWARD_REQUEST = 28;
    public static final byte SSH1_MSG_PORT_OPEN = 29;
    public static final byte SSH1_MSG_AGENT_REQUEST_FORWARDING = 30;
    public static final byte SSH1_MSG_AGENT_OPEN = 31;
    public static final byte SSH1_MSG_IGNORE = 32;
    public static final byte SSH1_MSG_AUTH_RHOSTS_RSA = 35;
    public static final byte SSH1_MSG_AUTH_TIS = 39;
    public static final byte SSH1_MSG_AUTH_TIS_CHALLENGE = 40;
    public static final byte SSH1_MSG_AUTH_TIS_RESPONSE = 41;
    /**
     * This group is not declared in numeric order (36 and 37 come before 33 and 34), so check
     * every SSH1 value in the block before giving a new constant a number.
     */
    public static final byte SSH1_MSG_DEBUG = 36;
    public static final byte SSH1_MSG_REQUEST_COMPRESSION = 37;
    public static final byte SSH1_MSG_EXIT_CONFIRMATION = 33;
    public static final byte SSH1_MSG_X11_REQUEST_FORWARDING = 34;

	/**
	 * Numbers 30 to 34 are shared among key exchange methods: 30 is KEXDH_INIT, KEXRSA_PUBKEY and
	 * KEX_ECDH_INIT at once, and 31 has four names. The meaning depends on the key exchange in
	 * progress. A single Java switch cannot list two of these constants as case labels, because
	 * duplicate case values do not compile.
	 */
	public static final byte SSH2_MSG_KEXDH_REPLY = 31;
	public static final byte SSH2_MSG_KEXRSA_DONE = 32;
	public static final byte SSH2_MSG_KEXDH_INIT = 30;
	public static final byte SSH2_MSG_KEXRSA_PUBKEY = 30;
	public static final byte SSH2_MSG_KEXRSA_SECRET = 31;
	public static final byte SSH2_MSG_KEX_ECDH_INIT = 30;
	public static final byte SSH2_MSG_KEX_ECDH_REPLY = 31;
	public static final byte SSH2_MSG_KEX_DH_GEX_GROUP = 31;
	public static final byte SSH2_MSG_KEX_DH_GEX_INIT = 32;
	public static final byte SSH2_MSG_KEX_DH_GEX_REPLY = 33;
	public static final byte SSH2_MSG_KEX_DH_GEX_REQUEST = 34;

	public static final byte SSH2_MSG_USERAUTH_REQUEST = 50;
	public static final byte SSH2_MSG_USERAUTH_FAILURE = 51;
	public static final byte SSH2_MSG_USERAUTH_SUCCESS = 52;
	public static final byte SSH2_MSG_USERAUTH_BANNER = 53;
	/**
	 * PK_OK, PASSWD_CHANGEREQ and INFO_REQUEST are all 60, so code that reads a 60 must know which
	 * authentication method is running to choose the meaning. getSSHPacketNameByCode lists all of
	 * them for 60.
	 */
	public static final byte SSH2_MSG_USERAUTH_PK_OK = 60;
	public static final byte SSH2_MSG_USERAUTH_PASSWD_CHANGEREQ = 60;
	public static final byte SSH2_MSG_USERAUTH_INFO_REQUEST = 60;
	public static final byte SSH2_MSG_USERAUTH_INFO_RESPONSE = 61;

	/**
	 * The connection-layer numbers are 80 to 82, then 90 to 100 without gaps; 100,
	 * CHANNEL_FAILURE, is the largest message number the name lookup recognizes.
	 */
	public static final byte SSH2_MSG_GLOBAL_REQUEST = 80;
	public static final byte SSH2_MSG_REQUEST_SUCCESS = 81;
	public static final byte SSH2_MSG_REQUEST_FAILURE = 82;
	public static final byte SSH2_MSG_CHANNEL_OPEN = 90;
	public static final byte SSH2_MSG_CHANNEL_OPEN_CONFIRMATION = 91;
	public static final byte SSH2_MSG_CHANNEL_OPEN_FAILURE = 92;
	public static final byte SSH2_MSG_CHANNEL_WINDOW_ADJUST = 93;
	public static final byte SSH2_MSG_CHANNEL_DATA = 94;
	public static final byte SSH2_MSG_CHANNEL_EXTENDED_DATA = 95;
	public static final byte SSH2_MSG_CHANNEL_EOF = 96;
	public static final byte SSH2_MSG_CHANNEL_CLOSE = 97;
	public static final byte SSH2_MSG_CHANNEL_REQUEST = 98;
	public static final byte SSH2_MSG_CHANNEL_SUCCESS = 99;
	public static final byte SSH2_MSG_CHANNEL_FAILURE = 100;

	//Buffer Const Strings
	static final String SSH_CONST_BUF_CANCEL_TCPIP_FORWARD_STR = "cancel-tcpip-forward";
	//Identifiers
	final static String RSA_ID_SPACE_STR = "ssh-rsa ";
	final static String BEGIN_MARKER_STR = "";
	//Private Key IDs
	static final String SSHCOMKEY_RSA_ID_STR = "if-modn{sign{rsa-pkcs1-sha1},encrypt{rsa-pkcs1v2-oaep}}";
    static final String ASN_SHA1_ID_STR = "";
	/**
	 * As an unsigned value 0xEBF96F3F is above Integer.MAX_VALUE, so as a Java int it is negative.
	 * Compare it against other ints read from data, or widen both sides with & 0xFFFFFFFFL;
	 * comparing it directly with a long that holds the unsigned value fails.
	 */
	public static final int SSHCOMKEY_ORIG_MAGIC = 0xEBF96F3F;

	//Exception constants
	public static final String SOnKeyValidateNotAssigned = "OnKeyValidate event handler is not assigned to the event";
	public static final String SCannotInitializeObfuscation =  "Cannot initialize obfuscation";
	public static final String SBadCertificate =  "Bad certificate";
	public static final String SCertAlgDoesNotMatchSSH = "Certificate algorithm does not match the negotiated one";
    public static final String SInternalUsedException = "Internally used and handled exception. Please ignore.";
	/**
	 * These disconnect texts are plain messages, and nothing in this class links them to the
	 * numeric SSH_DISCONNECT_* or ERROR_SSH_* codes. Pairing a code with a text is left to the
	 * code that raises the error.
	 */
	public static final String SDisconnectHostKeyNotVerifiable = "Host key not verifiable";
	public static final String SDisconnectAuthenticationFailed = "Authentication failed";
	public static final String SDisconnectKeyExchangeFailed = "Key exchange failed";
	public static final String SDisconnectBadService = "Bad service id";
	public static final String SDisconnectInvalidCRC = "Invalid CRC checksum";
	public static final String SDisconnectInvalidMAC = "Invalid MAC";
	public static final String SDisconnectConnectionClosed = "Connection closed";
	public static final String SDisconnectInternalError = "Internal error";
	public static final String SDisconnectInvalidPacketType = "Invalid packet type";
	public static final String SDisconnectUnsupportedCipher = "Unsupported cipher";
	public static final String SDisconnectInvalidRSAChallenge = "Invalid RSA challenge";
	public static final String SDisconnectUnsupportedAuthType = "Unsupported AUTH type";
	public static final String SDisconnectInvalidPacketSize = "Invalid packet size";
	public static final String SDisconnectNoMoreAuthMethodsAvailable = "No more authentication methods available";
	public static final String SDisconnectInvalidPacket = "Invalid packet";
	public static final String SDisconnectInvalidChannelID = "Invalid channel ID";
	public static final String SForbidden = "Forbidden";
	public static final String SInvalidTunnelType = "Invalid tunnel type";
    public static final String SNullArgument = "Listing argument shouldn't be equal to null";
    public static final String SInvalidSize = "Invalid size";

	/**
	 * Although the names mix the SSH2_ and SSH_ prefixes, these four values form one sequence from
	 * 0 to 3 without collisions, so a single field can hold any of them.
	 */
	public static final byte SSH2_CONN_INTERNAL_TYPE_NONE = 0;
 	public static final byte SSH2_CONN_INTERNAL_TYPE_SESSION = 1;
	public static final byte SSH_CONN_INTERNAL_TYPE_COMMAND = 2;
	public static final byte SSH_CONN_INTERNAL_TYPE_SHELL = 3;

	/**
	 * The connection states are the distinct values 0 to 11. This class only defines the numbers,
	 * so which transitions are allowed, and whether the states may be compared by order, is
	 * decided by the code that stores them.
	 */
	public static final byte SSH2_CONN_INTERNAL_STATE_BEFORE = 0;
	public static final byte SSH2_CONN_INTERNAL_STATE_SESSION_OPENED = 1;
	public static final byte SSH2_CONN_INTERNAL_STATE_PTY_REQUEST_SENT = 2;
	public static final byte SSH2_CONN_INTERNAL_STATE_PTY_ALLOCATED = 3;
	public static final byte SSH2_CONN_INTERNAL_STATE_ENVIRONMENT_SENT = 4;
	public static final byte SSH2_CONN_INTERNAL_STATE_ENVIRONMENT_PASSED = 5;
	public static final byte SSH2_CONN_INTERNAL_STATE_SHELL_REQUEST_SENT = 6;
	public static final byte SSH2_CONN_INTERNAL_STATE_SHELL_STARTED = 7;
	public static final byte SSH2_CONN_INTERNAL_STATE_EXEC_REQUEST_SENT = 8;
	public static final byte SSH2_CONN_INTERNAL_STATE_SUBSYSTEM_REQUEST_SENT = 9;
	public static final byte SSH2_CONN_INTERNAL_STATE_X_REQUEST_SENT = 10;
	public static final byte SSH2_CONN_INTERNAL_STATE_BOUND_X_REQUEST_SENT = 11;

	// Identifiers and buffers for SSHKey format
	static final String SSHKEY_BEGIN_MARKER_STR = "---- BEGIN SSH2 PUBLIC KEY ----";
	static final String SSHKEY_END_MARKER_STR = "---- END SSH2 PUBLIC KEY ----";
	static final String SSHKEY_PRIVATE_BEGIN_MARKER_STR = "---- BEGIN SSH2 ENCRYPTED PRIVATE KEY ----";
	static final String SSHKEY_PRIVATE_END_MARKER_STR = "---- END SSH2 ENCRYPTED PRIVATE KEY ----";
	static final String SSHKEY_PREFIX_RSA_STR = "";
	static final String SSHKEY_PREFIX_DSS_STR = "";
	static final String SSHKEY_PREFIX_ED448_STR = "";
	static final String SSHKEY_PREFIX_ED25519_STR = "";
	static final String SSHKEY_PREFIX_ECDSA_CURVE25519_STR = "";
	static final String SSHKEY_PREFIX_ECDSA_STR = "";


    // Constant buffers
    static final String SSH_CONST_BUF_DIRECT_TCPIP_STR = "";
	static final String SSH_CONST_BUF_ENV_STR = "env";
	static final String SSH_CONST_BUF_EXEC_STR = "exec";

	// Common strings
	static final String SSH_15_IDENTIFIER_STR = "SSH-1.5-";
	static final String SSH_20_IDENTIFIER_STR = "SSH-2.0-";
	static final String BEGIN_MARKER_PEM_STR = "";
	/**
	 * The header is 32 characters including the final newline, so a byte-for-byte match against
	 * SSH1KEY_BEGIN needs a single newline byte right after 1.1. A header that ends in a carriage
	 * return and a newline does not match.
	 */
	static final String SSH1KEY_BEGIN_STR = "SSH PRIVATE KEY FILE FORMAT 1.1\n";
	static final String DSS_ID_SPACE_STR = "";
	static final String SSH_COM_MARKER_STR = "";
	static final String SSHCOMKEY_DESEDE_ID_STR = "";
	/**
	 * This identifier and SSHCOMKEY_SSHKEY_PREFIX_DSS_STR below share their first 27 characters,
	 * dl-modp{sign{dsa-nist-sha1}. After that the shorter one closes with } while this one goes on
	 * with ,dh{plain}}, so neither is a prefix of the other.
	 */
	static final String SSHCOMKEY_DSS_ID_STR = "dl-modp{sign{dsa-nist-sha1},dh{plain}}";
	/**
	 * This identifier and SSHCOMKEY_RSA_ID_STR match up to encrypt{rsa-pkcs1. After that this one
	 * has -none}} and the other v2-oaep}}, so only a whole-string comparison tells them apart.
	 */
	static final String SSHCOMKEY_RSA_ID2_STR = "if-modn{sign{rsa-pkcs1-sha1},encrypt{rsa-pkcs1-none}}";
	static final String SSHCOMKEY_NONE_ID_STR = "none";
	/**
	 * Both header tags end in a colon and a space, so the value starts right after the tag.
	 * Comment: here has the same text as PUTTYKEY_FIELD_COMMENT_STR.
	 */
	public static final String SSHKEY_HEADER_COMMENT = "Comment: ";
	public static final String SSHKEY_HEADER_SUBJECT = "Subject: ";
	static final String SSHCOMKEY_SSHKEY_PREFIX_DSS_STR = "dl-modp{sign{dsa-nist-sha1}}";

	//Hash algs
	public static final byte SSH2_HASH_ALG_SHA1 = 1;

	// PuTTY key constants
	static final String PUTTYKEY_ID_V2_STR = "PuTTY-User-Key-File-2: ";
	/**
	 * The V2 and V3 headers are 23 characters each and differ only at index 20, the digit 2 or 3,
	 * so the first 20 characters match a PuTTY key file of either version.
	 */
	static final String PUTTYKEY_ID_V3_STR = "PuTTY-User-Key-File-3: ";

	/**
	 * none is also the text of SSHCOMKEY_NONE_ID_STR and SSH_CONST_BUF_NONE_STR;
	 * internalInitialize builds a separate byte form for each of the three.
	 */
	static final String PUTTYKEY_ENCRYPTION_AES_STR = "aes256-cbc";
	static final String PUTTYKEY_ENCRYPTION_NONE_STR = "none";

	/**
	 * Every field name here ends with a colon and a space, so the field's value begins at the
	 * name's length, for example at 12 for Encryption: .
	 */
	static final String PUTTYKEY_FIELD_ENCRYPTION_STR = "Encryption: ";
	static final String PUTTYKEY_FIELD_COMMENT_STR = "Comment: ";
	static final String PUTTYKEY_FIELD_PUBLICLINES_STR = "Public-Lines: ";
	static final String PUTTYKEY_FIELD_PRIVATELINES_STR = "Private-Lines: ";
	static final String PUTTYKEY_FIELD_PRIVATEMAC_STR = "Private-MAC: ";
	static final String PUTTYKEY_FIELD_KEYDERIVE_STR = "Key-Derivation: ";
	static final String PUTTYKEY_FIELD_ARGON2SALT_STR = "Argon2-Salt: ";
	static final String PUTTYKEY_FIELD_ARGON2MEMORY_STR = "Argon2-Memory: ";
	static final String PUTTYKEY_FIELD_ARGON2PASSES_STR = "Argon2-Passes: ";
	static final String PUTTYKEY_FIELD_ARGON2PARALLELISM_STR = "Argon2-Parallelism: ";

	/**
	 * PUTTYKEY_ALG_RSA_STR and PUTTYKEY_ALG_ED25519_STR share their text with SSH_RSA_ID_STR and
	 * SSH_ED25519_ID_STR, but internalInitialize gives each of them its own byte object.
	 */
	static final String PUTTYKEY_ALG_RSA_STR = "ssh-rsa";
	static final String PUTTYKEY_ALG_DSS_STR = "";
	static final String PUTTYKEY_ALG_ED25519_STR = "ssh-ed25519";
	static final String PUTTYKEY_ALG_ECDSA_STR = "";

	static final String PUTTYKEY_MAC_BEGIN_STR = "putty-private-key-file-mac-key";

	/**
	 * SSH1 cipher numbers are not contiguous: no constant here is 4, so code that steps from NONE
	 * to BLOWFISH by one meets a number that has no cipher name.
	 */
	public static final byte SSH1_CIPHER_NONE = 0;
    public static final byte SSH1_CIPHER_IDEA= 1;
    public static final byte SSH1_CIPHER_DES = 2;
    public static final byte SSH1_CIPHER_3DES = 3;
    public static final byte SSH1_CIPHER_RC4 = 5;
    public static final byte SSH1_CIPHER_BLOWFISH = 6;

    /**
     * These SSH1 auth numbers are plain values from 1 to 6, not the bit flags of SSH_AUTH_TYPE_*.
     * Password is 3 here but 4 there, so a value from one set must not be tested against the
     * other.
     */
    public static final byte SSH1_AUTH_RSA = 2;
    public static final byte SSH1_AUTH_PASSWORD = 3;
    public static final byte SSH1_AUTH_RHOSTS_RSA = 4;
    public static final byte SSH1_AUTH_TIS = 5;
    public static final byte SSH1_AUTH_KERBEROS = 6;
    public static final byte SSH1_AUTH_RHOSTS = 1;

    /**
     * NONE is 3 here rather than 0, so a session type left at Java's default of 0 matches none of
     * these three constants.
     */
    public static final byte SSH1_SESS_TYPE_NONE = 3;
    public static final byte SSH1_SESS_TYPE_SHELL = 1;
    public static final byte SSH1_SESS_TYPE_COMMAND = 2;

    // Error codes
    public final static int ERROR_SSH_UNSUPPORTED_AUTH_TYPE = 8;
    public final static int ERROR_SSH_UNSUPPORTED_CIPHER = 7;
    public final static int ERROR_SSH_INVALID_PACKET = 6;
    public final static int ERROR_SSH_INVALID_PACKET_TYPE = 5;
    public final static int ERROR_SSH_INVALID_IDENTIFICATION_STRING = 1;
    public final static int ERROR_SSH_INTERNAL_ERROR = 200;
    public final static int ERROR_SSH_INVALID_MESSAGE_CODE = 3;
    public final static int ERROR_SSH_NOT_CONNECTED = 222;
    public final static int ERROR_SSH_INVALID_CRC = 4;
    public final static int ERROR_SSH_INVALID_VERSION = 2;
    public final static int ERROR_SSH_INVALID_RSA_CHALLENGE = 9;
    public final static int ERROR_SSH_INVALID_PACKET_SIZE = 11;
    public final static int ERROR_SSH_AUTHENTICATION_FAILED = 10;
    /**
     * Each code from 101 to 115 equals 100 plus the SSH_DISCONNECT_* value of matching meaning.
     * PROTOCOL_ERROR is 102 against SSH_DISCONNECT_PROTOCOL_ERROR 2, INVALID_MAC 105 pairs with
     * MAC_ERROR 5, and APPLICATION_CLOSED 111 pairs with BY_APPLICATION 11.
     */
    public final static int ERROR_SSH_PROTOCOL_ERROR = 102;
    public final static int ERROR_SSH_HOST_NOT_ALLOWED_TO_CONNECT = 101;
    public final static int ERROR_SSH_INVALID_MAC = 105;
    public final static int ERROR_SSH_KEY_EXCHANGE_FAILED = 103;
    public final static int ERROR_SSH_COMPRESSION_ERROR = 106;
    public final static int ERROR_SSH_SERVICE_NOT_AVAILABLE = 107;
    public final static int ERROR_SSH_PROTOCOL_VERSION_NOT_SUPPORTED = 108;
    public final static int ERROR_SSH_HOST_KEY_NOT_VERIFIABLE = 109;
    public final static int ERROR_SSH_CONNECTION_LOST = 110;
    public final static int ERROR_SSH_APPLICATION_CLOSED = 111;
    public final static int ERROR_SSH_TOO_MANY_CONNECTIONS = 112;
    public final static int ERROR_SSH_AUTH_CANCELLED_BY_USER = 113;
    public final static int ERROR_SSH_NO_MORE_AUTH_METHODS_AVAILABLE = 114;
    public final static int ERROR_SSH_ILLEGAL_USERNAME = 115;

    /**
     * The codes 501 to 503 have no SSH_DISCONNECT_* counterpart; ONKEYVALIDATE_NOT_ASSIGNED
     * matches the message text SOnKeyValidateNotAssigned by name.
     */
    public final static int ERROR_SSH_CONNECTION_CANCELLED_BY_USER = 501;
    public final static int ERROR_SSH_FORWARD_DISALLOWED = 502;
    public final static int ERROR_SSH_ONKEYVALIDATE_NOT_ASSIGNED = 503;

    public final static int ERROR_SSH_GSSKEX_SERVER_ERROR_MESSAGE = 601;
    public final static int ERROR_SSH_GSSAPI_SERVER_ERROR_MESSAGE = 603;


      static final String SSH_CONST_BUF_PTY_REQ_STR = "";
      /**
       * internalInitialize pairs x11-req, shell and subsystem with SSH_CONST_BUF_X11_REQ,
       * SSH_CONST_BUF_SHELL and SSH_CONST_BUF_SUBSYSTEM, again from its own copies of the
       * literals.
       */
      static final String SSH_CONST_BUF_X11_REQ_STR = "x11-req";
      static final String SSH_CONST_BUF_SHELL_STR = "shell";
      static final String SSH_CONST_BUF_SUBSYSTEM_STR = "subsystem";
      public static final byte SSH_EXTENDED_DATA_STDERR = 1;
      /**
       * Curve codes run from 0 to 13, fourteen curves in all. The ECDH key exchange codes list the
       * first thirteen in the same order at +6 (NIST_P256 0 becomes 6, CURVE25519 12 becomes 18),
       * ECDSA key codes at +8 and X.509 ECDSA codes at +24. These offsets hold only up to 12:
       * CURVE448 at 13 plus 6 lands on SSH_KEX_CURVE25519, outside the ECDH range.
       */
      public final static short SSH_EC_FIRST = 0;
      public final static short SSH_EC_NIST_P256 = 0;
      public final static short SSH_EC_NIST_P384 = 1;
      public final static short SSH_EC_NIST_P521 = 2;
      public final static short SSH_EC_NIST_K163 = 3;
      public final static short SSH_EC_NIST_P192 = 4;
      public final static short SSH_EC_NIST_P224 = 5;
      public final static short SSH_EC_NIST_K233 = 6;
      public final static short SSH_EC_NIST_B233 = 7;
      public final static short SSH_EC_NIST_K283 = 8;
      public final static short SSH_EC_NIST_K409 = 9;
      public final static short SSH_EC_NIST_B409 = 10;
      public final static short SSH_EC_NIST_K571 = 11;
      public final static short SSH_EC_CURVE25519 = 12;
      public final static short SSH_EC_CURVE448 = 13;
      public final static short SSH_EC_LAST = 13;
      public final static short SSH_KEX_FIRST = 0;
      public final static short SSH_KEX_DH_GROUP_EXCHANGE = 0;
      public final static short SSH_KEX_DH_GROUP = 1;
      public final static short SSH_KEX_DH_GROUP_14 = 2;
      /**
       * SSH_KEX_COMMON_LAST shares the value 3 with DH_GROUP_EXCHANGE256, so a range from
       * SSH_KEX_FIRST to SSH_KEX_COMMON_LAST inclusive covers 0 to 3 and includes
       * GROUP_EXCHANGE256 as well.
       */
      public final static short SSH_KEX_COMMON_LAST = 3;
      public final static short SSH_KEX_DH_GROUP_EXCHANGE256 = 3;
      public final static short SSH_KEX_RSA1024_SHA1 = 4;
      public final static short SSH_KEX_RSA2048_SHA256 = 5;
      /**
       * ECDH_FIRST and ECDH_LAST bound 6 to 18, thirteen codes. SSH_KEX_CURVE25519 (19) and
       * SSH_KEX_CURVE448 (20) lie outside that range, so an ECDH range test is false for them even
       * though ECDH_CURVE25519 (18) is inside.
       */
      public final static short SSH_KEX_ECDH_FIRST = 6;
      public final static short SSH_KEX_ECDH_NIST_P256 = 6;
      public final static short SSH_KEX_ECDH_NIST_P384 = 7;
      public final static short SSH_KEX_ECDH_NIST_P521 = 8;
      public final static short SSH_KEX_ECDH_NIST_K163 = 9;
      public final static short SSH_KEX_ECDH_NIST_P192 = 10;
      public final static short SSH_KEX_ECDH_NIST_P224 = 11;
      public final static short SSH_KEX_ECDH_NIST_K233 = 12;
      public final static short SSH_KEX_ECDH_NIST_B233 = 13;
      public final static short SSH_KEX_ECDH_NIST_K283 = 14;
      public final static short SSH_KEX_ECDH_NIST_K409 = 15;
      public final static short SSH_KEX_ECDH_NIST_B409 = 16;
      public final static short SSH_KEX_ECDH_NIST_K571 = 17;
      public final static short SSH_KEX_ECDH_CURVE25519 = 18;
      public final static short SSH_KEX_ECDH_LAST = 18;
      public final static short SSH_KEX_CURVE25519 = 19;
      public final static short SSH_KEX_CURVE448 = 20;
      /**
       * SSH_KEX_LAST is 28, so the full range 0 to 28 holds 29 codes with no gaps; a table indexed
       * by key exchange code needs 29 entries.
       */
      public final static short SSH_KEX_GSS_GROUP_EXCHANGE = 21;
      public final static short SSH_KEX_GSS_GROUP = 22;
      public final static short SSH_KEX_GSS_GROUP_14 = 23;
      public final static short SSH_KEX_DH_GROUP_14_SHA256 = 24;
      public final static short SSH_KEX_DH_GROUP_15_SHA512 = 25;
      public final static short SSH_KEX_DH_GROUP_16_SHA512 = 26;
      public final static short SSH_KEX_DH_GROUP_17_SHA512 = 27;
      public final static short SSH_KEX_DH_GROUP_18_SHA512 = 28;
      public final static short SSH_KEX_LAST = 28;
      /**
       * RSA and DSS are 1 and 0, and X509_SIGN_RSA (2) is declared after X509_SIGN_DSS (3). The
       * values still run from 0 to 40 without a gap, 41 codes in all.
       */
      public final static short SSH_PK_DSS = 0;
      public final static short SSH_PK_RSA = 1;
      public final static short SSH_PK_FIRST = 0;
      public final static short SSH_PK_X509_SIGN_DSS = 3;
      public final static short SSH_PK_X509_SIGN_RSA = 2;
      public final static short SSH_PK_SPKI_SIGN_RSA = 4;
      public final static short SSH_PK_SPKI_SIGN_DSS = 5;
      public final static short SSH_PK_PGP_SIGN_RSA = 6;
      public final static short SSH_PK_PGP_SIGN_DSS = 7;
      /**
       * A code c from 8 to 20 is an ECDSA key, and c - 8 gives its SSH_EC_* curve: for example, 10
       * - 8 = 2, which is NIST_P521.
       */
      public final static short SSH_PK_ECDSA_FIRST = 8;
      public final static short SSH_PK_ECDSA_NIST_P256 = 8;
      public final static short SSH_PK_ECDSA_NIST_P384 = 9;
      public final static short SSH_PK_ECDSA_NIST_P521 = 10;
      public final static short SSH_PK_ECDSA_NIST_K163 = 11;
      public final static short SSH_PK_ECDSA_NIST_P192 = 12;
      public final static short SSH_PK_ECDSA_NIST_P224 = 13;
      public final static short SSH_PK_ECDSA_NIST_K233 = 14;
      public final static short SSH_PK_ECDSA_NIST_B233 = 15;
      public final static short SSH_PK_ECDSA_NIST_K283 = 16;
      public final static short SSH_PK_ECDSA_NIST_K409 = 17;
      public final static short SSH_PK_ECDSA_NIST_B409 = 18;
      public final static short SSH_PK_ECDSA_NIST_K571 = 19;
      public final static short SSH_PK_ECDSA_CURVE25519 = 20;
      public final static short SSH_PK_ECDSA_LAST = 20;
      public final static short SSH_PK_X509_SSH_RSA = 21;
      public final static short SSH_PK_X509_SSH_DSS = 22;
      public final static short SSH_PK_X509_RSA2048_SHA256 = 23;
      /**
       * In the same way, a code c from 24 to 36 is an X.509 ECDSA key whose curve is c - 24: for
       * example, 36 - 24 = 12, which is CURVE25519.
       */
      public final static short SSH_PK_X509_ECDSA_SHA2_FIRST = 24;
      public final static short SSH_PK_X509_ECDSA_SHA2_NIST_P256 = 24;
      public final static short SSH_PK_X509_ECDSA_SHA2_NIST_P384 = 25;
      public final static short SSH_PK_X509_ECDSA_SHA2_NIST_P521 = 26;
      public final static short SSH_PK_X509_ECDSA_SHA2_NIST_K163 = 27;
      public final static short SSH_PK_X509_ECDSA_SHA2_NIST_P192 = 28;
      public final static short SSH_PK_X509_ECDSA_SHA2_NIST_P224 = 29;
      public final static short SSH_PK_X509_ECDSA_SHA2_NIST_K233 = 30;
      public final static short SSH_PK_X509_ECDSA_SHA2_NIST_B233 = 31;
      public final static short SSH_PK_X509_ECDSA_SHA2_NIST_K283 = 32;
      public final static short SSH_PK_X509_ECDSA_SHA2_NIST_K409 = 33;
      public final static short SSH_PK_X509_ECDSA_SHA2_NIST_B409 = 34;
      public final static short SSH_PK_X509_ECDSA_SHA2_NIST_K571 = 35;
      public final static short SSH_PK_X509_ECDSA_SHA2_CURVE25519 = 36;
      public final static short SSH_PK_X509_ECDSA_SHA2_LAST = 36;
      public final static short SSH_PK_ED25519 = 37;
      public final static short SSH_PK_ED448 = 38;
      public final static short SSH_PK_RSA_SHA256 = 39;
      public final static short SSH_PK_RSA_SHA512 = 40;
      public final static short SSH_PK_LAST = 40;
      /**
       * SSH_PK_NULL is 255, outside SSH_PK_FIRST to SSH_PK_LAST, so a range check rejects it and a
       * loop over the range never reaches it. As a signed byte it would read -1.
       */
      public final static short SSH_PK_NULL = 255;
      /**
       * Cipher codes run from 0 to 36, 37 codes with no gaps. SSH_EA_NONE (14) lies inside that
       * range, so a loop from SSH_EA_FIRST to SSH_EA_LAST includes it unless the loop skips it by
       * name.
       */
      public final static short SSH_EA_FIRST = 0;
      public final static short SSH_EA_3DES = 0;
      public final static short SSH_EA_BLOWFISH = 1;
      public final static short SSH_EA_TWOFISH256 = 2;
      public final static short SSH_EA_TWOFISH192 = 3;
      public final static short SSH_EA_TWOFISH128 = 4;
      public final static short SSH_EA_AES256 = 5;
      public final static short SSH_EA_AES192 = 6;
      public final static short SSH_EA_AES128 = 7;
      public final static short SSH_EA_SERPENT256 = 8;
      public final static short SSH_EA_SERPENT192 = 9;
      public final static short SSH_EA_SERPENT128 = 10;
      public final static short SSH_EA_ARCFOUR = 11;
      public final static short SSH_EA_IDEA = 12;
      public final static short SSH_EA_CAST128 = 13;
      public final static short SSH_EA_NONE = 14;
      public final static short SSH_EA_DES = 15;
      public final static short SSH_EA_AES128_CTR = 16;
      public final static short SSH_EA_AES192_CTR = 17;
      public final static short SSH_EA_AES256_CTR = 18;
      public final static short SSH_EA_3DES_CTR = 19;
      public final static short SSH_EA_BLOWFISH_CTR = 20;
      public final static short SSH_EA_TWOFISH128_CTR = 21;
      public final static short SSH_EA_TWOFISH192_CTR = 22;
      public final static short SSH_EA_TWOFISH256_CTR = 23;
      public final static short SSH_EA_SERPENT128_CTR = 24;
      public final static short SSH_EA_SERPENT192_CTR = 25;
      public final static short SSH_EA_SERPENT256_CTR = 26;
      public final static short SSH_EA_IDEA_CTR = 27;
      public final static short SSH_EA_CAST128_CTR = 28;
      public final static short SSH_EA_ARCFOUR128 = 29;
      public final static short SSH_EA_ARCFOUR256 = 30;
      public final static short SSH_EA_AES128_GCM = 31;
      public final static short SSH_EA_AES256_GCM = 32;
      public final static short SSH_EA_AES128_GCM_OPENSSH = 33;
      public final static short SSH_EA_AES256_GCM_OPENSSH = 34;
      public final static short SSH_EA_CHACHA20 = 35;
      public final static short SSH_EA_CHACHA20_OPENSSH = 36;
      public final static short SSH_EA_LAST = 36;
      /**
       * MAC codes run from 0 to 20, 21 codes, and SSH_MA_NONE (4) is inside the range, so the same
       * care applies. The names AES128_GCM, AES256_GCM and POLY1305 appear as MAC codes 16 to 18
       * next to cipher codes with similar names.
       */
      public final static short SSH_MA_FIRST = 0;
      public final static short SSH_MA_HMAC_SHA1 = 0;
      public final static short SSH_MA_HMAC_SHA1_96 = 1;
      public final static short SSH_MA_HMAC_MD5 = 2;
      public final static short SSH_MA_HMAC_MD5_96 = 3;
      public final static short SSH_MA_NONE = 4;
      public final static short SSH_MA_HMAC_RIPEMD160 = 5;
      public final static short SSH_MA_HMAC_RIPEMD = 6;
      public final static short SSH_MA_HMAC_RIPEMD_OPENSSH = 7;
      public final static short SSH_MA_HMAC_SHA256 = 8;
      public final static short SSH_MA_HMAC_SHA256_96 = 9;
      public final static short SSH_MA_UMAC32 = 10;
      public final static short SSH_MA_UMAC64 = 11;
      public final static short SSH_MA_UMAC96 = 12;
      public final static short SSH_MA_UMAC128 = 13;
      public final static short SSH_MA_HMAC_SHA2_256 = 14;
      public final static short SSH_MA_HMAC_SHA2_512 = 15;
      public final static short SSH_MA_AES128_GCM = 16;
      public final static short SSH_MA_AES256_GCM = 17;
      public final static short SSH_MA_POLY1305 = 18;
      public final static short SSH_MA_HMAC_SHA2_256_ETM = 19;
      public final static short SSH_MA_HMAC_SHA2_512_ETM = 20;
      public final static short SSH_MA_LAST = 20;
      /**
       * The four debug levels are declared from 4 down to 1; no level here has the value 0.
       */
      public static final int SSH_DEBUG_LEVEL_BUGSEARCH = 4;
      public static final int SSH_DEBUG_LEVEL_PACKET_DATA = 3;
      public static final int SSH_DEBUG_LEVEL_ALL_EVENTS = 2;
      public static final int SSH_DEBUG_LEVEL_GLOBAL_EVENTS = 1;
      /**
       * SSH_EDDSA_ID_STR and SSH_ED25519_ID_STR hold the same 11-character text. Their byte forms,
       * SSH_EDDSA_ID (byte[]) and SSH_ED25519_ID (TByteArrayConst), are built separately in
       * internalInitialize from equal literals.
       */
      static final String SSH_EDDSA_ID_STR = "ssh-ed25519";
      public static byte[] SSH_EDDSA_ID;

      static final String SSH_DSS_ID_STR = "";
      public static byte[] SSH_DSS_ID;

      static final String SSH_ECDSA_ID_STR = "";
      public static byte[] SSH_ECDSA_ID;

      /**
       * ssh-rsa here is 7 bytes, while RSA_ID_SPACE holds the same text plus a space, 8 bytes. The
       * two therefore match different input: the bare name, or the name followed by a separator.
       */
      static final String SSH_RSA_ID_STR = "ssh-rsa";
      public static byte[] SSH_RSA_ID;

      static final String SSH_ED25519_ID_STR = "ssh-ed25519";
      static final String SSH_ED448_ID_STR = "ssh-ed448";
      /**
       * rsa-sha2-256 and rsa-sha2-512 are 12 characters each and differ only in their last three,
       * so a prefix test on rsa-sha2- alone cannot tell them apart.
       */
      static final String SSH_RSA_SHA256_ID_STR = "rsa-sha2-256";
      public static byte[] SSH_RSA_SHA256_ID;

      static final String SSH_RSA_SHA512_ID_STR = "rsa-sha2-512";
      public static byte[] SSH_RSA_SHA512_ID;

      /**
       * rsa2048-sha256 and its X.509 form x509v3-rsa2048-sha256 below each get their own byte[]
       * field, SSH_RSA2048_ID and SSH_X509V3_RSA2048_SHA2_ID.
       */
      static final String SSH_RSA2048_ID_STR = "rsa2048-sha256";
      public static byte[] SSH_RSA2048_ID;

      /**
       * x509v3-sign-rsa appears twice, here and as SSH_CONST_BUF_X509V3_SIGN_RSA_STR.
       * internalInitialize builds SSH_X509_SIGN_RSA_ID and SSH_CONST_BUF_X509V3_SIGN_RSA from
       * separate literals, and x509v3-ssh-rsa is a different name.
       */
      static final String SSH_X509_SIGN_RSA_ID_STR = "x509v3-sign-rsa";
      static final String SSH_X509_SIGN_DSS_ID_STR = "";
      static final String SSH_X509V3_SSH_DSS_ID_STR = "";
      static final String SSH_X509V3_RSA2048_SHA2_ID_STR = "x509v3-rsa2048-sha256";
      static final String SSH_X509V3_SSH_RSA_ID_STR = "x509v3-ssh-rsa";
      public static byte[] SSH_X509V3_SSH_RSA_ID;

      static final String SSH_X509V3_ECDSA_SHA2_ID_STR = "";
      public static byte[] SSH_X509V3_ECDSA_SHA2_ID;
      public static byte[] SSH_X509V3_RSA2048_SHA2_ID;

      public static byte[] SSH_X509V3_SSH_DSS_ID;

      public final static String SUnassignedValidationHandler = "Key validation handler is not assigned. Please handle the OnKeyValidate event and implement proper key validation code there.";
      public final static String SUnsupportedCurve = "Unsupported ECDSA curve";
      static final String SSH_IDENTIFIER_STR = "SSH-";
      /**
       * These lookup tables have no initializer and internalInitialize does not set them, so each
       * reads as null until assigned. A table indexed by one of the code ranges above needs as
       * many entries as that range has codes, for example 37 for SSH_EA_*.
       */
      public static String[] SSH2KexStrings;
      public static String[] SSH2PublicStrings;
      public static String[] SSH2CipherStrings;
      public static String[] SSH2MacStrings;
      public static String[] SSH2CompStrings;
      public static String[] SSH2CurveIdentifierStrings;
      public static int[] SSH2CipherKeyLengths;
      public static int[] SSH2CipherBlockSizes;
      public static int[] SSH2MacKeySizes;
      public static int[] SSH2MacDigestSizes;
      public static int[] SSH2EllipticCurvesConversionTable;
      public static int[] SSH2EllipticCurvesPublickKeyTable;
      public static int[] SSH2EllipticCurvesKexTable;
      public static int[] SSH2EllipticCurvesKeyLengthsTable;
      public static int[] SSH2KexConversionTable;
      public static int[] SSH2PublicKeyConversionTable;
      public static int[] SSH2CipherConversionTable;
      public static int[] SSH2CipherModeConversionTable;
      public static int[] SSH2MacConversionTable;
      public static byte[] PtyCodesFirsts;
      public static byte[] PtyCodesSeconds;
      public static String[] SSH_MODULI;

      public static String[] SSH_LEGACY_SERVERS;
      /**
       * SSH_NULL, like every TByteArrayConst field here, is a new object from class
       * initialization, so the reference is never null. It is also one of the fields that
       * internalInitialize passes through its chain.
       */
      public static TByteArrayConst SSH_NULL = new TByteArrayConst();
      static final String SSH_NULL_STR = "";
      /**
       * The version texts are 3 or 4 characters long. 1.99 and 1.5 both start with 1, so the first
       * character alone does not separate them. internalInitialize takes them in the order 1.99,
       * 1.5, 2.0, 2.99.
       */
      static final String SSH_CONST_BUF_VERSION_STR_150_STR = "1.5";
      static final String SSH_CONST_BUF_VERSION_STR_199_STR = "1.99";
      static final String SSH_CONST_BUF_VERSION_STR_200_STR = "2.0";
      static final String SSH_CONST_BUF_VERSION_STR_299_STR = "2.99";
      static final String SSH_CONST_BUF_TCPIP_FORWARD_STR = "";
      static final String SSH_CONST_BUF_X11_STR = "";
      static final String SSH_CONST_BUF_X509V3_SIGN_DSS_STR = "";
      static final String SSH_CONST_BUF_X509V3_SIGN_RSA_STR = "x509v3-sign-rsa";
      /**
       * Each of these authentication method names has a TByteArrayConst twin, such as
       * SSH_CONST_BUF_PASSWORD, that internalInitialize builds from a repeated literal.
       */
      static final String SSH_CONST_BUF_PASSWORD_STR = "password";
      static final String SSH_CONST_BUF_PUBLICKEY_STR = "publickey";
      static final String SSH_CONST_BUF_KEYBOARD_INTERACTIVE_STR = "keyboard-interactive";
      static final String SSH_CONST_BUF_HOSTBASED_STR = "hostbased";
      static final String SSH_CONST_BUF_NONE_STR = "none";
      static final String SSH_CONST_BUF_SIGNAL_STR = "signal";
      static final String SSH_CONST_BUF_WINDOW_CHANGE_STR = "window-change";
      static final String SSH_CONST_BUF_KEEPALIVE_STR = "";
      /**
       * SSH_CONST_BUF_SSH_CONNECTION is declared apart from the other SSH_CONST_BUF_* fields, but
       * in the internalInitialize chain it is the fifth field, right after SSH_NULL.
       */
      public static TByteArrayConst SSH_CONST_BUF_SSH_CONNECTION = new TByteArrayConst();
      static final String SSH_CONST_BUF_SSH_CONNECTION_STR = "ssh-connection";
      static final String SSH_CONST_BUF_SSH_USERAUTH_STR = "ssh-userauth";
      /**
       * forwarded-tcpip is 15 characters; internalInitialize pairs it with
       * SSH_CONST_BUF_FORWARDED_TCPIP.
       */
      static final String SSH_CONST_BUF_FORWARDED_TCPIP_STR = "forwarded-tcpip";
      static final String SSH_CONST_BUF_SESSION_STR = "session";
      static final String SSH_CONST_BUF_EXIT_STATUS_STR = "exit-status";
      static final String SSH_CONST_BUF_EXIT_SIGNAL_STR = "exit-signal";
      static final String SSH_CONST_BUF_GSSAPI_KEYEX_STR = "gssapi-keyex";
      static final String SSH_CONST_BUF_GSSAPI_WITH_MIC_STR = "gssapi-with-mic";
      static final String SSH_CONST_BUF_OAEP_PREFIX_STR = "";
      static final String SSH_CONST_BUF_OAEP_PREFIX_SHA256_STR = "";
      static final String SSH_CONST_BUF_OAEP_PREFIX_SHA512_STR = "";
      /**
       * Disconnect reasons use each value from 1 to 15 exactly once, with RESERVED taking 4. They
       * are declared out of order, so match on the constant rather than on position; every value
       * fits in a byte.
       */
      public static final byte SSH_DISCONNECT_BY_APPLICATION = 11;
      public static final byte SSH_DISCONNECT_PROTOCOL_ERROR = 2;
      public static final byte SSH_DISCONNECT_HOST_KEY_NOT_VERIFIABLE = 9;
      public static final byte SSH_DISCONNECT_MAC_ERROR = 5;
      public static final byte SSH_DISCONNECT_KEY_EXCHANGE_FAILED = 3;
      public static final byte SSH_DISCONNECT_HOST_NOT_ALLOWED_TO_CONNECT = 1;
      public static final byte SSH_DISCONNECT_RESERVED = 4;
      public static final byte SSH_DISCONNECT_ILLEGAL_USER_NAME = 15;
      public static final byte SSH_DISCONNECT_AUTH_CANCELLED_BY_USER = 13;
      public static final byte SSH_DISCONNECT_COMPRESSION_ERROR = 6;
      public static final byte SSH_DISCONNECT_CONNECTION_LOST = 10;
      public static final byte SSH_DISCONNECT_PROTOCOL_VERSION_NOT_SUPPORTED = 8;
      public static final byte SSH_DISCONNECT_SERVICE_NOT_AVAILABLE = 7;
      public static final byte SSH_DISCONNECT_TOO_MANY_CONNECTIONS = 12;
      public static final byte SSH_DISCONNECT_NO_MORE_AUTH_METHODS_AVAILABLE = 14;
      /**
       * Two pairs share values: FORWARD_DISALLOWED and ADMINISTRATIVELY_PROHIBITED are both 1, and
       * CONNECT_FAILED and SERVER_ERROR are both 2. A value of 1 or 2 cannot say which name was
       * meant, and one switch cannot list both names of a pair as case labels.
       */
      public static final int SSH_TUNNEL_ERROR_FORWARD_DISALLOWED = 1;
      public static final int SSH_TUNNEL_ERROR_ADMINISTRATIVELY_PROHIBITED = 1;
      public static final int SSH_TUNNEL_ERROR_CONNECT_FAILED = 2;
      public static final int SSH_TUNNEL_ERROR_SERVER_ERROR = 2;
      public static final int SSH_TUNNEL_ERROR_UNKNOWN_CHANNEL_TYPE = 3;
      public static final int SSH_TUNNEL_ERROR_RESOURCE_SHORTAGE = 4;
      /**
       * The codes 700 to 705 lie far above the 1 to 4 band, so a range test separates these two
       * groups.
       */
      public static final int SSH_TUNNEL_ERROR_ALREADY_CONNECTED = 700;
      public static final int SSH_TUNNEL_ERROR_NOT_BOUND_TO_SSH_CLASS = 701;
      public static final int SSH_TUNNEL_ERROR_SSH_NOT_CONNECTED = 702;
      public static final int SSH_TUNNEL_ERROR_UNSUPPORTED_BY_SSH_VERSION = 703;
      public static final int SSH_TUNNEL_ERROR_UNSUPPORTED_ACTION = 704;
      public static final int SSH_TUNNEL_ERROR_OPEN_FAILED = 705;
    /**
     * These TByteArrayConst fields are not final, and each starts as a new object.
     * internalInitialize passes whatever object a field holds when it runs, so an object put into
     * a field before that call goes through the chain, and one put in afterwards does not.
     */
    public static TByteArrayConst SSH_CONST_BUF_SSH_USERAUTH = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_GSSAPI_KEYEX = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_GSSAPI_WITH_MIC = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_PUBLICKEY = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_HOSTBASED = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_PASSWORD = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_KEYBOARD_INTERACTIVE = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_SESSION = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_DIRECT_TCPIP = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_PTY_REQ = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_SHELL = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_EXEC = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_KEEPALIVE = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_SUBSYSTEM = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_X11_REQ = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_SIGNAL = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_ENV = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_WINDOW_CHANGE = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_TCPIP_FORWARD = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_CANCEL_TCPIP_FORWARD = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_FORWARDED_TCPIP = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_X11 = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_X509V3_SIGN_RSA = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_X509V3_SIGN_DSS = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_NONE = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_EXIT_STATUS = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_EXIT_SIGNAL = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_VERSION_STR_199 = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_VERSION_STR_150 = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_VERSION_STR_200 = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_VERSION_STR_299 = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_OAEP_PREFIX = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_OAEP_PREFIX_SHA256 = new TByteArrayConst();
    public static TByteArrayConst SSH_CONST_BUF_OAEP_PREFIX_SHA512 = new TByteArrayConst();
    public static TByteArrayConst SSH_X509_SIGN_RSA_ID = new TByteArrayConst();
    public static TByteArrayConst SSH_X509_SIGN_DSS_ID = new TByteArrayConst();
    public static TByteArrayConst SSH_ED25519_ID = new TByteArrayConst();
    public static TByteArrayConst SSH_ED448_ID = new TByteArrayConst();
    public static TByteArrayConst SSHCOMKEY_RSA_ID = new TByteArrayConst();
    public static TByteArrayConst SSHCOMKEY_RSA_ID2 = new TByteArrayConst();
    public static TByteArrayConst SSHCOMKEY_DSS_ID = new TByteArrayConst();
    public static TByteArrayConst SSHCOMKEY_SSHKEY_PREFIX_DSS = new TByteArrayConst();
    public static TByteArrayConst SSHCOMKEY_DESEDE_ID = new TByteArrayConst();
    public static TByteArrayConst SSHCOMKEY_NONE_ID = new TByteArrayConst();
    public static TByteArrayConst PUTTYKEY_ID_V2 = new TByteArrayConst();
    public static TByteArrayConst PUTTYKEY_ID_V3 = new TByteArrayConst();
    public static TByteArrayConst PUTTYKEY_ALG_RSA = new TByteArrayConst();
    public static TByteArrayConst SSH1KEY_BEGIN = new TByteArrayConst();
    public static TByteArrayConst SSH_IDENTIFIER = new TByteArrayConst();
    public static TByteArrayConst SSH_15_IDENTIFIER = new TByteArrayConst();
    public static TByteArrayConst SSH_20_IDENTIFIER = new TByteArrayConst();
    public static TByteArrayConst ASN_SHA1_ID = new TByteArrayConst();
    public static TByteArrayConst SSHKEY_BEGIN_MARKER = new TByteArrayConst();
    public static TByteArrayConst SSHKEY_END_MARKER = new TByteArrayConst();
    public static TByteArrayConst SSHKEY_PRIVATE_BEGIN_MARKER = new TByteArrayConst();
    public static TByteArrayConst SSHKEY_PRIVATE_END_MARKER = new TByteArrayConst();
    public static TByteArrayConst SSHKEY_PREFIX_RSA = new TByteArrayConst();
    public static TByteArrayConst SSHKEY_PREFIX_DSS = new TByteArrayConst();
    public static TByteArrayConst SSHKEY_PREFIX_ECDSA = new TByteArrayConst();
    public static TByteArrayConst SSHKEY_PREFIX_ECDSA_CURVE25519 = new TByteArrayConst();
    public static TByteArrayConst SSHKEY_PREFIX_ED25519 = new TByteArrayConst();
    public static TByteArrayConst SSHKEY_PREFIX_ED448 = new TByteArrayConst();
    public static TByteArrayConst PUTTYKEY_ALG_DSS = new TByteArrayConst();
    public static TByteArrayConst PUTTYKEY_ALG_ED25519 = new TByteArrayConst();
    public static TByteArrayConst PUTTYKEY_ALG_ECDSA = new TByteArrayConst();
    public static TByteArrayConst PUTTYKEY_ENCRYPTION_AES = new TByteArrayConst();
    public static TByteArrayConst PUTTYKEY_ENCRYPTION_NONE = new TByteArrayConst();
    public static TByteArrayConst PUTTYKEY_FIELD_ENCRYPTION = new TByteArrayConst();
    public static TByteArrayConst PUTTYKEY_FIELD_COMMENT = new TByteArrayConst();
    public static TByteArrayConst PUTTYKEY_FIELD_PUBLICLINES = new TByteArrayConst();
    public static TByteArrayConst PUTTYKEY_FIELD_KEYDERIVE = new TByteArrayConst();
    public static TByteArrayConst PUTTYKEY_FIELD_ARGON2MEMORY = new TByteArrayConst();
    public static TByteArrayConst PUTTYKEY_FIELD_ARGON2PASSES = new TByteArrayConst();
    public static TByteArrayConst PUTTYKEY_FIELD_ARGON2PARALLELISM = new TByteArrayConst();
    public static TByteArrayConst PUTTYKEY_FIELD_ARGON2SALT = new TByteArrayConst();
    public static TByteArrayConst PUTTYKEY_FIELD_PRIVATELINES = new TByteArrayConst();
    public static TByteArrayConst PUTTYKEY_FIELD_PRIVATEMAC = new TByteArrayConst();
    public static TByteArrayConst PUTTYKEY_MAC_BEGIN = new TByteArrayConst();


    /**
     * Each copyAndCreateConst call takes the result of the call nested inside it, a field and a
     * string literal. Reading outward from the innermost createConst("SSH-"), each field is paired
     * with the literal written just before it: SSH_IDENTIFIER with "SSH-", SSH_15_IDENTIFIER with
     * "SSH-1.5-". The last literal goes with ASN_SHA1_ID to fpcDeepCopy. To add a constant, put
     * one more copyAndCreateConst( at the front and a field-and-literal pair at the matching
     * depth; a misplaced pair shifts every later field onto the wrong literal.
     */
    public static final void internalInitialize() {
        // Builds the byte-array constants in sequence, one per name.
        ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
                ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
                ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
                ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
                ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
                ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
                ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
                ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstFactory.createConst("SSH-"),
                SSH_IDENTIFIER, "SSH-1.5-"), SSH_15_IDENTIFIER, "SSH-2.0-"), SSH_20_IDENTIFIER, ""), SSH_NULL,
                "ssh-connection"), SSH_CONST_BUF_SSH_CONNECTION, "ssh-userauth"), SSH_CONST_BUF_SSH_USERAUTH,
                "gssapi-keyex"), SSH_CONST_BUF_GSSAPI_KEYEX, "gssapi-with-mic"), SSH_CONST_BUF_GSSAPI_WITH_MIC,
                "publickey"), SSH_CONST_BUF_PUBLICKEY, "hostbased"), SSH_CONST_BUF_HOSTBASED, "password"),
                SSH_CONST_BUF_PASSWORD, "keyboard-interactive"), SSH_CONST_BUF_KEYBOARD_INTERACTIVE, "session"),
                SSH_CONST_BUF_SESSION, ""), SSH_CONST_BUF_DIRECT_TCPIP, ""), SSH_CONST_BUF_PTY_REQ,
                "x11-req"), SSH_CONST_BUF_X11_REQ, "shell"), SSH_CONST_BUF_SHELL, "exec"), SSH_CONST_BUF_EXEC,
                ""), SSH_CONST_BUF_KEEPALIVE, "subsystem"), SSH_CONST_BUF_SUBSYSTEM, "signal"),
                SSH_CONST_BUF_SIGNAL, "env"), SSH_CONST_BUF_ENV, "window-change"), SSH_CONST_BUF_WINDOW_CHANGE,
                ""), SSH_CONST_BUF_TCPIP_FORWARD, "cancel-tcpip-forward"),
                SSH_CONST_BUF_CANCEL_TCPIP_FORWARD, "forwarded-tcpip"), SSH_CONST_BUF_FORWARDED_TCPIP, ""),
                SSH_CONST_BUF_X11, "x509v3-sign-rsa"), SSH_CONST_BUF_X509V3_SIGN_RSA, ""),
                SSH_CONST_BUF_X509V3_SIGN_DSS, "none"), SSH_CONST_BUF_NONE, "exit-status"), SSH_CONST_BUF_EXIT_STATUS,
                "exit-signal"), SSH_CONST_BUF_EXIT_SIGNAL, "1.99"), SSH_CONST_BUF_VERSION_STR_199, "1.5"),
                SSH_CONST_BUF_VERSION_STR_150, "2.0"), SSH_CONST_BUF_VERSION_STR_200, "2.99"),
                SSH_CONST_BUF_VERSION_STR_299, "x509v3-sign-rsa"), SSH_X509_SIGN_RSA_ID, ""),
                SSH_X509_SIGN_DSS_ID, "ssh-ed25519"), SSH_ED25519_ID, "ssh-ed448"), SSH_ED448_ID,
                "if-modn{sign{rsa-pkcs1-sha1},encrypt{rsa-pkcs1v2-oaep}}"), SSHCOMKEY_RSA_ID,
                "if-modn{sign{rsa-pkcs1-sha1},encrypt{rsa-pkcs1-none}}"), SSHCOMKEY_RSA_ID2,
                "dl-modp{sign{dsa-nist-sha1},dh{plain}}"), SSHCOMKEY_DSS_ID, "dl-modp{sign{dsa-nist-sha1}}"),
                SSHCOMKEY_SSHKEY_PREFIX_DSS, ""), SSHCOMKEY_DESEDE_ID, "none"), SSHCOMKEY_NONE_ID,
                "PuTTY-User-Key-File-2: "), PUTTYKEY_ID_V2, "PuTTY-User-Key-File-3: "), PUTTYKEY_ID_V3, "ssh-rsa"),
                PUTTYKEY_ALG_RSA, ""), PUTTYKEY_ALG_DSS, "ssh-ed25519"), PUTTYKEY_ALG_ED25519, ""),
                PUTTYKEY_ALG_ECDSA, "aes256-cbc"), PUTTYKEY_ENCRYPTION_AES, "none"), PUTTYKEY_ENCRYPTION_NONE,
                "Encryption: "), PUTTYKEY_FIELD_ENCRYPTION, "Comment: "), PUTTYKEY_FIELD_COMMENT, "Public-Lines: "),
                PUTTYKEY_FIELD_PUBLICLINES, "Key-Derivation: "), PUTTYKEY_FIELD_KEYDERIVE, "Argon2-Memory: "),
                PUTTYKEY_FIELD_ARGON2MEMORY, "Argon2-Passes: "), PUTTYKEY_FIELD_ARGON2PASSES, "Argon2-Parallelism: "),
                PUTTYKEY_FIELD_ARGON2PARALLELISM, "Argon2-Salt: "), PUTTYKEY_FIELD_ARGON2SALT, "Private-Lines: "),
                PUTTYKEY_FIELD_PRIVATELINES, "Private-MAC: "), PUTTYKEY_FIELD_PRIVATEMAC,
                "putty-private-key-file-mac-key"), PUTTYKEY_MAC_BEGIN, "SSH PRIVATE KEY FILE FORMAT 1.1\n"),
                SSH1KEY_BEGIN, "---- BEGIN SSH2 PUBLIC KEY ----"), SSHKEY_BEGIN_MARKER, "---- END SSH2 PUBLIC KEY ----"),
                SSHKEY_END_MARKER, "---- BEGIN SSH2 ENCRYPTED PRIVATE KEY ----"), SSHKEY_PRIVATE_BEGIN_MARKER,
                "---- END SSH2 ENCRYPTED PRIVATE KEY ----"), SSHKEY_PRIVATE_END_MARKER, ""),
                SSHKEY_PREFIX_RSA, ""), SSHKEY_PREFIX_DSS, ""),
                SSHKEY_PREFIX_ECDSA, ""), SSHKEY_PREFIX_ECDSA_CURVE25519,
                ""), SSHKEY_PREFIX_ED25519, ""), SSHKEY_PREFIX_ED448,
                ""), SSH_CONST_BUF_OAEP_PREFIX,
                ""),
                SSH_CONST_BUF_OAEP_PREFIX_SHA256, ""),
                SSH_CONST_BUF_OAEP_PREFIX_SHA512, "")
                .fpcDeepCopy(ASN_SHA1_ID);
        // Each byte[] field below is built from its own literal, independently of the chain above
        // and of the other fields, and keeps the Data array of the constant built for it. The
        // fields are public and not final, so writing into one of these arrays changes the bytes
        // that every later reader of that field sees.
        SSH_RSA_ID = SBUtils.createByteArrayConst(AnsiString.toBytes("ssh-rsa")).Data;
        SSH_RSA_SHA256_ID = SBUtils.createByteArrayConst(AnsiString.toBytes("rsa-sha2-256")).Data;
        SSH_RSA_SHA512_ID = SBUtils.createByteArrayConst(AnsiString.toBytes("rsa-sha2-512")).Data;
        SSH_DSS_ID = SBUtils.createByteArrayConst(AnsiString.toBytes("")).Data;
        SSH_ECDSA_ID = SBUtils.createByteArrayConst(AnsiString.toBytes("")).Data;
        SSH_EDDSA_ID = SBUtils.createByteArrayConst(AnsiString.toBytes("ssh-ed25519")).Data;
        SSH_RSA2048_ID = SBUtils.createByteArrayConst(AnsiString.toBytes("rsa2048-sha256")).Data;
        SSH_X509V3_SSH_RSA_ID = SBUtils.createByteArrayConst(AnsiString.toBytes("x509v3-ssh-rsa")).Data;
        SSH_X509V3_SSH_DSS_ID = SBUtils.createByteArrayConst(AnsiString.toBytes("")).Data;
        SSH_X509V3_RSA2048_SHA2_ID = SBUtils.createByteArrayConst(AnsiString.toBytes("x509v3-rsa2048-sha256")).Data;
        SSH_X509V3_ECDSA_SHA2_ID = SBUtils.createByteArrayConst(AnsiString.toBytes("")).Data;
        DSS_ID_SPACE = SBUtils.createByteArrayConst(AnsiString.toBytes("")).Data;
        // RSA_ID_SPACE gets ssh-rsa with a trailing space, one byte longer than SSH_RSA_ID above.
        RSA_ID_SPACE = SBUtils.createByteArrayConst(AnsiString.toBytes("ssh-rsa ")).Data;
        BEGIN_MARKER = SBUtils.createByteArrayConst(AnsiString.toBytes("")).Data;
        BEGIN_MARKER_PEM = SBUtils.createByteArrayConst(AnsiString.toBytes("")).Data;
        SSH_COM_MARKER = SBUtils.createByteArrayConst(AnsiString.toBytes("")).Data;
    }

    private static final void SBSSHCONSTANTS_$$_finalize_implicit() {
    }

    /**
     * Starts from the default name and replaces it only when code passes the >= 1 test and equals
     * one of the listed values. 0, negative numbers and unlisted numbers such as 101 all return
     * SSH2_MSG_<UNKNOWN>. A message byte above 127 passed as a signed Java byte arrives negative;
     * masking it with 0xff gives the same default, since no listed number is above 100.
     */
    public static final String getSSHPacketNameByCode(int code) {
        // This default stays for any number that no branch below matches, so the method never
        // returns null.
        String result = "SSH2_MSG_<UNKNOWN>";
        // Numbers below 1 skip every comparison; since each listed value is at least 1, they would
        // get the default in either case.
        if (code >= 1) {
            if (code == 1) {
                result = "SSH2_MSG_DISCONNECT";
            } else if (code == 2) {
                result = "SSH2_MSG_IGNORE";
            } else if (code == 3) {
                result = "SSH2_MSG_UNIMPLEMENTED";
            } else if (code == 4) {
                result = "SSH2_MSG_DEBUG";
            } else if (code == 5) {
                result = "SSH2_MSG_SERVICE_REQUEST";
            } else if (code == 6) {
                result = "SSH2_MSG_SERVICE_ACCEPT";
            } else if (code == 20) {
                result = "SSH2_MSG_KEXINIT";
            } else if (code == 21) {
                result = "SSH2_MSG_NEWKEYS";
            } else if (code == 30) {
                // 30 has several meanings depending on the key exchange in progress, so the name
                // lists them all joined by slashes instead of picking one; 31 to 34 below work the
                // same way.
                result = "SSH2_MSG_KEXDH_INIT/SSH2_MSG_KEXRSA_PUBKEY/SSH2_MSG_KEX_ECDH_INIT/SSH_MSG_KEXGSS_INIT";
            } else if (code == 31) {
                // The first four of the five names here match SSH2_MSG_KEXDH_REPLY,
                // SSH2_MSG_KEXRSA_SECRET, SSH2_MSG_KEX_ECDH_REPLY and SSH2_MSG_KEX_DH_GEX_GROUP,
                // each of which is 31.
                result = "SSH2_MSG_KEXDH_REPLY/SSH2_MSG_KEXRSA_SECRET/SSH2_MSG_KEX_ECDH_REPLY/SSH2_MSG_KEX_DH_GEX_GROUP/SSH_MSG_KEXGSS_CONTINUE";
            } else if (code == 32) {
                // SSH2_MSG_KEX_DH_GEX_INIT and SSH2_MSG_KEXRSA_DONE are both 32, so both names
                // appear here.
                result = "SSH2_MSG_KEX_DH_GEX_INIT/SSH2_MSG_KEXRSA_DONE/SSH_MSG_KEXGSS_COMPLETE";
            } else if (code == 33) {
                result = "SSH2_MSG_KEX_DH_GEX_REPLY/SSH_MSG_KEXGSS_HOSTKEY";
            } else if (code == 34) {
                // 34 is SSH2_MSG_KEX_DH_GEX_REQUEST, the highest key exchange number that this
                // method names.
                result = "SSH2_MSG_KEX_DH_GEX_REQUEST/SSH_MSG_KEXGSS_ERROR";
            } else if (code == 50) {
                result = "SSH2_MSG_USERAUTH_REQUEST";
            } else if (code == 51) {
                result = "SSH2_MSG_USERAUTH_FAILURE";
            } else if (code == 52) {
                result = "SSH2_MSG_USERAUTH_SUCCESS";
            } else if (code == 53) {
                result = "SSH2_MSG_USERAUTH_BANNER";
            } else if (code == 60) {
                // The three user-auth constants PK_OK, INFO_REQUEST and PASSWD_CHANGEREQ are all
                // 60, so all three appear here, in a different order from their declarations, plus
                // one more name.
                result = "SSH2_MSG_USERAUTH_PK_OK/SSH2_MSG_USERAUTH_INFO_REQUEST/SSH2_MSG_USERAUTH_PASSWD_CHANGEREQ/SSH_MSG_USERAUTH_GSSAPI_RESPONSE";
            } else if (code == 61) {
                // SSH2_MSG_USERAUTH_INFO_RESPONSE is the only constant in the class with the value
                // 61.
                result = "SSH2_MSG_USERAUTH_INFO_RESPONSE/SSH_MSG_USERAUTH_GSSAPI_TOKEN";
            } else if (code == 80) {
                result = "SSH2_MSG_GLOBAL_REQUEST";
            } else if (code == 81) {
                result = "SSH2_MSG_REQUEST_SUCCESS";
            } else if (code == 82) {
                result = "SSH2_MSG_REQUEST_FAILURE";
            } else if (code == 90) {
                // The numbers 90 to 100 are checked one by one, not as a range, so a new channel
                // message number added to the constants also needs its own branch here, or it is
                // reported as unknown.
                result = "SSH2_MSG_CHANNEL_OPEN";
            } else if (code == 91) {
                result = "SSH2_MSG_CHANNEL_OPEN_CONFIRMATION";
            } else if (code == 92) {
                result = "SSH2_MSG_CHANNEL_OPEN_FAILURE";
            } else if (code == 93) {
                result = "SSH2_MSG_CHANNEL_WINDOW_ADJUST";
            } else if (code == 94) {
                result = "SSH2_MSG_CHANNEL_DATA";
            } else if (code == 95) {
                result = "SSH2_MSG_CHANNEL_EXTENDED_DATA";
            } else if (code == 96) {
                result = "SSH2_MSG_CHANNEL_EOF";
            } else if (code == 97) {
                result = "SSH2_MSG_CHANNEL_CLOSE";
            } else if (code == 98) {
                result = "SSH2_MSG_CHANNEL_REQUEST";
            } else if (code == 99) {
                result = "SSH2_MSG_CHANNEL_SUCCESS";
            } else if (code == 100) {
                result = "SSH2_MSG_CHANNEL_FAILURE";
            }
        }

        // result is always one of the literals above or the default, never a computed string.
        return result;
    }
}
