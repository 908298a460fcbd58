/*
 * Collects the numeric codes, protocol name strings, byte buffers and message texts that the SSH
 * code shares, and turns an SSH2 packet code into a readable name. The primitive and String
 * constants are compile-time values. The byte[] and TByteArrayConst fields have no initializer;
 * internalInitialize is where this class gives them their text. That method passes each
 * TByteArrayConst field, paired with a literal, through one nested chain of assignNext calls, then
 * builds the byte[] fields directly from literals, so it has to run before any of those fields is
 * read. getSSHPacketNameByCode needs no initialization and reads no field.
 */
package obnorix.SSHCommon;
import obnorix.Base.TByteArrayConst;
import app.crypto.support.TextTransform;
import obnorix.Base.KMIPAttributeSaveContext;
import obnorix.Base.KMIPCertificateValueReader;
import obnorix.Base.SBUtils;

/**
 * Holds only static fields with no initializers, so every field stays null until other code
 * assigns it; read none of them before that happens.
 *
 * SSH constants.
 */
public final class SBSSHConstants {
	/**
	 * Compression algorithm IDs run from SSH_CA_FIRST (0) to SSH_CA_LAST (2) inclusive. A loop
	 * using <= over this pair visits NONE, ZLIB and ZLIB_DELAYED, so an ID added above 2 also
	 * needs SSH_CA_LAST raised to cover it.
	 */
	public static final short SSH_CA_LAST = 2;
	public static final short SSH_CA_FIRST = 0;
	public static final short SSH_CA_ZLIB = 1;
	public static final short SSH_CA_ZLIB_DELAYED = 2;
	public static final short SSH_CA_NONE = 0;
	/**
	 * COMPR_BUFFER_SIZE and OUT_BUFFER_SIZE share the value 132072, while IN_BUFFER_SIZE is larger
	 * at 263168. All three are plain int byte counts, so resizing one leaves the others unchanged.
	 */
	public static final int COMPR_BUFFER_SIZE = 132072;
	public static final int OUT_BUFFER_SIZE = 132072;
	public static final int IN_BUFFER_SIZE = 263168;
	/**
	 * As a Java byte, (byte)(255 & 255) holds -1, not 255. Code that uses this as a length has to
	 * widen it with & 0xFF to get 255; a plain widening to int keeps -1.
	 */
	public static final byte IDENTIFICATION_STRING_SIZE = (byte) (255 & 255);
	/**
	 * At 1000 this fits a short with room to spare, unlike the two length limits below it.
	 */
	public static final short SB_SSH_MAX_CERT_COUNT = 1000;
	/**
	 * The cast (short)32768 stores -32768, because a short tops out at 32767. The same holds for
	 * SB_SSH_MAX_OCSP_LENGTH. Widening with & 0xFFFF gives back 32768; comparing a length directly
	 * against the short compares against a negative number.
	 */
	public static final short SB_SSH_MAX_CERT_LENGTH = (short) 32768;
	public static final short SB_SSH_MAX_OCSP_LENGTH = (short) 32768;
	/**
	 * These error codes are not sorted by value. They fall into bands: 1 to 11, 101 to 115 (104 is
	 * unused), 200 and 222, 501 to 503, and 601 and 603. Every value in this block is distinct, so
	 * each code can be a separate case in one switch.
	 */
	public static final int ERROR_SSH_NOT_CONNECTED = 222;
	public static final int ERROR_SSH_TOO_MANY_CONNECTIONS = 112;
	public static final int ERROR_SSH_KEY_EXCHANGE_FAILED = 103;
	public static final int ERROR_SSH_FORWARD_DISALLOWED = 502;
	public static final int ERROR_SSH_INTERNAL_ERROR = 200;
	public static final int ERROR_SSH_CONNECTION_LOST = 110;
	public static final int ERROR_SSH_INVALID_PACKET_SIZE = 11;
	public static final int ERROR_SSH_INVALID_VERSION = 2;
	public static final int ERROR_SSH_INVALID_IDENTIFICATION_STRING = 1;
	public static final int ERROR_SSH_NO_MORE_AUTH_METHODS_AVAILABLE = 114;
	public static final int ERROR_SSH_APPLICATION_CLOSED = 111;
	public static final int ERROR_SSH_GSSKEX_SERVER_ERROR_MESSAGE = 601;
	public static final int ERROR_SSH_INVALID_PACKET = 6;
	public static final int ERROR_SSH_UNSUPPORTED_AUTH_TYPE = 8;
	public static final int ERROR_SSH_AUTH_CANCELLED_BY_USER = 113;
	public static final int ERROR_SSH_GSSAPI_SERVER_ERROR_MESSAGE = 603;
	public static final int ERROR_SSH_INVALID_MESSAGE_CODE = 3;
	public static final int ERROR_SSH_CONNECTION_CANCELLED_BY_USER = 501;
	public static final int ERROR_SSH_INVALID_CRC = 4;
	/**
	 * The message texts SOnKeyValidateNotAssigned and SUnassignedValidationHandler are separate
	 * String constants; nothing in this class ties either of them to this numeric code.
	 */
	public static final int ERROR_SSH_ONKEYVALIDATE_NOT_ASSIGNED = 503;
	public static final int ERROR_SSH_INVALID_PACKET_TYPE = 5;
	public static final int ERROR_SSH_HOST_NOT_ALLOWED_TO_CONNECT = 101;
	public static final int ERROR_SSH_PROTOCOL_ERROR = 102;
	public static final int ERROR_SSH_SERVICE_NOT_AVAILABLE = 107;
	public static final int ERROR_SSH_AUTHENTICATION_FAILED = 10;
	public static final int ERROR_SSH_COMPRESSION_ERROR = 106;
	public static final int ERROR_SSH_PROTOCOL_VERSION_NOT_SUPPORTED = 108;
	public static final int ERROR_SSH_UNSUPPORTED_CIPHER = 7;
	public static final int ERROR_SSH_ILLEGAL_USERNAME = 115;
	public static final int ERROR_SSH_INVALID_RSA_CHALLENGE = 9;
	public static final int ERROR_SSH_HOST_KEY_NOT_VERIFIABLE = 109;
	public static final int ERROR_SSH_INVALID_MAC = 105;
	/**
	 * For every value in this file below 128, the form (byte)(n & 255) leaves n unchanged. From
	 * 128 to 255 the cast gives n - 256; for example, 200 would become -56. Such a byte has to be
	 * widened with & 0xFF before it is compared with an int. The SSH1 cipher IDs use 0, 1, 2, 3, 5
	 * and 6; no constant here takes 4.
	 */
	public static final byte SSH1_CIPHER_IDEA = (byte) (1 & 255);
	/**
	 * SSH1 authentication IDs run 1 to 6 with no gaps. They differ from the SSH_AUTH_TYPE_ bit
	 * values further down: password is 3 here but 4 there, and RSA is 2 here while 2 there means
	 * public key. Values from one group must not be passed where the other is expected.
	 */
	public static final byte SSH1_AUTH_RHOSTS = (byte) (1 & 255);
	public static final byte SSH1_AUTH_TIS = (byte) (5 & 255);
	public static final byte SSH1_CIPHER_3DES = (byte) (3 & 255);
	public static final byte SSH1_CIPHER_BLOWFISH = (byte) (6 & 255);
	public static final byte SSH1_CIPHER_NONE = (byte) (0 & 255);
	/**
	 * SSH1 and SSH2 message codes share one byte space. SSH1_MSG_DISCONNECT and
	 * SSH2_MSG_DISCONNECT are both 1, and SSH1_MSG_PUBLIC_KEY (2) equals SSH2_MSG_IGNORE. The
	 * protocol version must be known before a code can be read as one or the other.
	 */
	public static final byte SSH1_MSG_USER = (byte) (4 & 255);
	public static final byte SSH1_MSG_PUBLIC_KEY = (byte) (2 & 255);
	public static final byte SSH1_CIPHER_DES = (byte) (2 & 255);
	public static final byte SSH1_AUTH_RSA = (byte) (2 & 255);
	public static final byte SSH1_AUTH_KERBEROS = (byte) (6 & 255);
	public static final byte SSH1_AUTH_RHOSTS_RSA = (byte) (4 & 255);
	public static final byte SSH1_AUTH_PASSWORD = (byte) (3 & 255);
	public static final byte SSH1_CIPHER_RC4 = (byte) (5 & 255);
	public static final byte SSH1_MSG_NONE = (byte) (0 & 255);
	/**
	 * The SSH2 authentication states run from NONE at 1 through PK 2 and HOSTBASED 3 to PASSWORD
	 * 4. No state uses 0, so a zeroed byte does not equal SSH2_AUTH_STATE_NONE.
	 */
	public static final byte SSH2_AUTH_STATE_NONE = (byte) (1 & 255);
	public static final byte SSH2_MSG_DEBUG = (byte) (4 & 255);
	/**
	 * SSH1_MSG_IGNORE is 32, which on the SSH2 side is KEXRSA_DONE and KEX_DH_GEX_INIT. It is
	 * another place where the same byte means different messages per protocol.
	 */
	public static final byte SSH1_MSG_IGNORE = (byte) (32 & 255);
	/**
	 * KEXINIT (20) and NEWKEYS (21) are adjacent, and getSSHPacketNameByCode names both. No SSH2
	 * constant in this class takes a value from 7 to 19.
	 */
	public static final byte SSH2_MSG_KEXINIT = (byte) (20 & 255);
	public static final byte SSH2_MSG_UNIMPLEMENTED = (byte) (3 & 255);
	public static final byte SSH2_MSG_NEWKEYS = (byte) (21 & 255);
	public static final byte SSH2_MSG_USERAUTH_FAILURE = (byte) (51 & 255);
	public static final byte SSH2_MSG_SERVICE_ACCEPT = (byte) (6 & 255);
	public static final byte SSH2_MSG_IGNORE = (byte) (2 & 255);
	public static final byte SSH2_MSG_USERAUTH_REQUEST = (byte) (50 & 255);
	public static final byte SSH2_MSG_USERAUTH_SUCCESS = (byte) (52 & 255);
	public static final byte SSH2_MSG_SERVICE_REQUEST = (byte) (5 & 255);
	public static final byte SSH2_MSG_GLOBAL_REQUEST = (byte) (80 & 255);
	/**
	 * Several key exchange methods reuse codes 30 to 32. 30 is KEXDH_INIT, KEXRSA_PUBKEY and
	 * KEX_ECDH_INIT. 31 is KEXDH_REPLY, KEXRSA_SECRET, KEX_DH_GEX_GROUP and KEX_ECDH_REPLY. 32 is
	 * KEXRSA_DONE and KEX_DH_GEX_INIT. What a packet means depends on the negotiated method.
	 * Because the constants are equal, a switch cannot list two of them as separate cases; Java
	 * rejects duplicate case labels.
	 */
	public static final byte SSH2_MSG_KEXDH_INIT = (byte) (30 & 255);
	public static final byte SSH2_MSG_KEXDH_REPLY = (byte) (31 & 255);
	public static final byte SSH2_MSG_KEXRSA_PUBKEY = (byte) (30 & 255);
	public static final byte SSH2_MSG_KEXRSA_SECRET = (byte) (31 & 255);
	public static final byte SSH2_MSG_KEXRSA_DONE = (byte) (32 & 255);
	public static final byte SSH2_MSG_KEX_DH_GEX_GROUP = (byte) (31 & 255);
	public static final byte SSH2_MSG_KEX_DH_GEX_INIT = (byte) (32 & 255);
	/**
	 * GEX_REPLY (33) and GEX_REQUEST (34) have a value to themselves among the key exchange
	 * constants. getSSHPacketNameByCode still labels 34 with both the group exchange request and a
	 * GSS error name.
	 */
	public static final byte SSH2_MSG_KEX_DH_GEX_REPLY = (byte) (33 & 255);
	public static final byte SSH2_MSG_KEX_DH_GEX_REQUEST = (byte) (34 & 255);
	public static final byte SSH2_MSG_KEX_ECDH_INIT = (byte) (30 & 255);
	public static final byte SSH2_MSG_KEX_ECDH_REPLY = (byte) (31 & 255);

	/**
	 * The package-private _STR constants repeat text that internalInitialize writes again as its
	 * own literals. The chain does not read these constants, so editing one here does not change
	 * the matching buffer; the two have to be kept in step by hand.
	 */
	static final String SSH_20_IDENTIFIER_STR = "SSH-2.0-";

	/**
	 * This is the text for the cancel request of TCP/IP forwarding. It pairs with
	 * SSH_CONST_BUF_CANCEL_TCPIP_FORWARD in the initialization chain.
	 */
	static final String SSH_CONST_BUF_CANCEL_TCPIP_FORWARD_STR = "cancel-tcpip-forward";
	/**
	 * The channel message codes form one unbroken run from 90 to 100: OPEN 90, OPEN_CONFIRMATION
	 * 91, OPEN_FAILURE 92, WINDOW_ADJUST 93, DATA 94, EXTENDED_DATA 95, EOF 96, CLOSE 97, REQUEST
	 * 98, SUCCESS 99 and FAILURE 100. They are declared out of order here, but each one has a name
	 * in getSSHPacketNameByCode.
	 */
	public static final byte SSH2_MSG_CHANNEL_DATA = (byte) (94 & 255);
	public static final byte SSH2_MSG_CHANNEL_CLOSE = (byte) (97 & 255);
	/**
	 * BANNER (53) is the last of the single-valued authentication replies, after FAILURE 51 and
	 * SUCCESS 52.
	 */
	public static final byte SSH2_MSG_USERAUTH_BANNER = (byte) (53 & 255);
	public static final byte SSH2_MSG_CHANNEL_OPEN_CONFIRMATION = (byte) (91 & 255);
	/**
	 * Value 60 is shared by PASSWD_CHANGEREQ, INFO_REQUEST and, further down, USERAUTH_PK_OK.
	 * Which one a packet means depends on the authentication method in progress, and code matching
	 * 60 can only tell them apart from that context.
	 */
	public static final byte SSH2_MSG_USERAUTH_PASSWD_CHANGEREQ = (byte) (60 & 255);
	public static final byte SSH2_MSG_USERAUTH_INFO_REQUEST = (byte) (60 & 255);
	public static final byte SSH2_MSG_CHANNEL_REQUEST = (byte) (98 & 255);
	/**
	 * REQUEST_SUCCESS (81) and REQUEST_FAILURE (82) directly follow GLOBAL_REQUEST (80) in value.
	 */
	public static final byte SSH2_MSG_REQUEST_SUCCESS = (byte) (81 & 255);

	/**
	 * At 100 this is the highest code getSSHPacketNameByCode names; every larger code falls
	 * through to the unknown name.
	 */
	public static final byte SSH2_MSG_CHANNEL_FAILURE = (byte) (100 & 255);

	public static final byte SSH2_MSG_CHANNEL_WINDOW_ADJUST = (byte) (93 & 255);
	public static final byte SSH2_MSG_CHANNEL_EXTENDED_DATA = (byte) (95 & 255);
	public static final byte SSH2_MSG_REQUEST_FAILURE = (byte) (82 & 255);
	/**
	 * INFO_RESPONSE is 61, one above the shared value 60, and needs no context to read.
	 */
	public static final byte SSH2_MSG_USERAUTH_INFO_RESPONSE = (byte) (61 & 255);

	public static final byte SSH2_MSG_CHANNEL_OPEN_FAILURE = (byte) (92 & 255);
	public static final byte SSH2_MSG_CHANNEL_SUCCESS = (byte) (99 & 255);
	/**
	 * Three constants hold the value 1: this one, SSH1_MSG_DISCONNECT, and
	 * SSH_DISCONNECT_HOST_NOT_ALLOWED_TO_CONNECT. The last is a disconnect reason, a separate kind
	 * of code from a message code.
	 */
	public static final byte SSH2_MSG_DISCONNECT = (byte) (1 & 255);
	public static final byte SSH2_MSG_USERAUTH_PK_OK = (byte) (60 & 255);
	/**
	 * PK and HOSTBASED continue the authentication state sequence that starts with
	 * SSH2_AUTH_STATE_NONE at 1.
	 */
	public static final byte SSH2_AUTH_STATE_PK = (byte) (2 & 255);
	public static final byte SSH2_AUTH_STATE_HOSTBASED = (byte) (3 & 255);
	/**
	 * The internal connection states use 0 through 11 with no gaps: BEFORE 0, SESSION_OPENED 1,
	 * PTY_REQUEST_SENT 2, PTY_ALLOCATED 3, ENVIRONMENT_SENT 4, ENVIRONMENT_PASSED 5,
	 * SHELL_REQUEST_SENT 6, SHELL_STARTED 7, EXEC_REQUEST_SENT 8, SUBSYSTEM_REQUEST_SENT 9,
	 * X_REQUEST_SENT 10 and BOUND_X_REQUEST_SENT 11.
	 */
	public static final byte SSH2_CONN_INTERNAL_STATE_SESSION_OPENED = (byte) (1 & 255);
	public static final byte SSH2_CONN_INTERNAL_STATE_ENVIRONMENT_PASSED = (byte) (5 & 255);
	/**
	 * This one is a bare literal rather than the masked cast, but for 11 both forms give the same
	 * byte.
	 */
	public static final byte SSH2_CONN_INTERNAL_STATE_BOUND_X_REQUEST_SENT = 11;
	public static final byte SSH2_CONN_INTERNAL_STATE_EXEC_REQUEST_SENT = (byte) (8 & 255);
	/**
	 * The internal connection types are NONE 0 and SESSION 1, plus COMMAND 2 and SHELL 3. Those
	 * last two are declared apart, under the SSH_CONN_ prefix without the 2.
	 */
	public static final byte SSH2_CONN_INTERNAL_TYPE_SESSION = (byte) (1 & 255);
	public static final byte SSH2_CONN_INTERNAL_STATE_SHELL_STARTED = (byte) (7 & 255);
	public static final byte SSH2_CONN_INTERNAL_STATE_SHELL_REQUEST_SENT = (byte) (6 & 255);
	public static final byte SSH2_CONN_INTERNAL_TYPE_NONE = 0;
	public static final byte SSH2_CONN_INTERNAL_STATE_X_REQUEST_SENT = (byte) (10 & 255);
	public static final byte SSH2_CONN_INTERNAL_STATE_SUBSYSTEM_REQUEST_SENT = (byte) (9 & 255);
	public static final byte SSH2_CONN_INTERNAL_STATE_ENVIRONMENT_SENT = (byte) (4 & 255);
	public static final byte SSH2_CONN_INTERNAL_STATE_BEFORE = (byte) (0 & 255);
	public static final byte SSH2_CONN_INTERNAL_STATE_PTY_ALLOCATED = (byte) (3 & 255);
	public static final byte SSH2_CONN_INTERNAL_STATE_PTY_REQUEST_SENT = (byte) (2 & 255);
	/**
	 * Each SSH_AUTH_TYPE_ value is a separate bit: RHOSTS 1, PUBLICKEY 2, PASSWORD 4, HOSTBASED 8,
	 * KEYBOARD 16 and PUBLICKEYAGENT 128. Several can therefore be combined with |. For example,
	 * PUBLICKEY | PASSWORD gives 6, and (6 & SSH_AUTH_TYPE_PASSWORD) != 0 tests for one of them.
	 */
	public static final short SSH_AUTH_TYPE_PUBLICKEY = 2;
	public static final short SSH_AUTH_TYPE_HOSTBASED = 8;
	public static final short SSH_AUTH_TYPE_KEYBOARD = 16;
	public static final short SSH_AUTH_TYPE_PASSWORD = 4;
	public static final short SSH_AUTH_TYPE_RHOSTS = 1;
	public static final byte SSH2_MSG_CHANNEL_OPEN = (byte) (90 & 255);
	public static final byte SSH2_MSG_CHANNEL_EOF = (byte) (96 & 255);
	/**
	 * Across this block the SSH1 message codes cover 1 to 41, each value once, except that 26 and
	 * 38 are unused. SSH1_MSG_NONE takes 0.
	 */
	public static final byte SSH1_MSG_CHANNEL_OPEN_FAILURE = (byte) (22 & 255);
	public static final byte SSH1_MSG_AUTH_RSA = (byte) (6 & 255);
	public static final byte SSH1_MSG_AGENT_OPEN = (byte) (31 & 255);
	public static final byte SSH1_MSG_PORT_FORWARD_REQUEST = (byte) (28 & 255);
	public static final byte SSH1_MSG_CHANNEL_CLOSE_CONFIRMATION = (byte) (25 & 255);
	public static final byte SSH1_MSG_SUCCESS = (byte) (14 & 255);
	public static final byte SSH1_MSG_EOF = (byte) (19 & 255);
	/**
	 * The SSH1 session types are SHELL 1, COMMAND 2 and NONE 3. Here "none" is 3, not 0 as for
	 * SSH1_MSG_NONE or SSH2_CONN_INTERNAL_TYPE_NONE, so a zeroed value does not read as no session
	 * type.
	 */
	public static final byte SSH1_SESS_TYPE_NONE = (byte) (3 & 255);
	public static final byte SSH1_MSG_AUTH_PASSWORD = (byte) (9 & 255);
	public static final byte SSH1_MSG_FAILURE = (byte) (15 & 255);
	public static final byte SSH1_MSG_PORT_OPEN = (byte) (29 & 255);
	public static final byte SSH1_MSG_REQUEST_PTY = (byte) (10 & 255);
	public static final byte SSH1_MSG_DISCONNECT = (byte) (1 & 255);
	public static final byte SSH1_MSG_CHANNEL_CLOSE = (byte) (24 & 255);
	public static final byte SSH1_MSG_EXIT_STATUS = (byte) (20 & 255);
	public static final byte SSH1_MSG_STDIN_DATA = (byte) (16 & 255);
	public static final byte SSH1_MSG_EXIT_CONFIRMATION = (byte) (33 & 255);
	public static final byte SSH1_MSG_X11_REQUEST_FORWARDING = (byte) (34 & 255);
	public static final byte SSH1_MSG_REQUEST_COMPRESSION = (byte) (37 & 255);
	public static final byte SSH1_MSG_AUTH_RSA_CHALLENGE = (byte) (7 & 255);
	public static final byte SSH1_MSG_STDERR_DATA = (byte) (18 & 255);
	public static final byte SSH1_MSG_CHANNEL_OPEN_CONFIRMATION = (byte) (21 & 255);
	public static final byte SSH1_MSG_EXEC_CMD = (byte) (13 & 255);
	public static final byte SSH1_SESS_TYPE_SHELL = (byte) (1 & 255);
	/**
	 * PUBLICKEYAGENT sits on bit 7 and leaves the 32 and 64 bits unused. Stored in a short, 128
	 * keeps its positive value; a byte could not.
	 */
	public static final short SSH_AUTH_TYPE_PUBLICKEYAGENT = (short) (128 & 255);
	public static final byte SSH1_MSG_X11_OPEN = (byte) (27 & 255);
	public static final byte SSH1_MSG_AGENT_REQUEST_FORWARDING = (byte) (30 & 255);
	public static final byte SSH1_MSG_STDOUT_DATA = (byte) (17 & 255);
	public static final byte SSH1_MSG_AUTH_TIS_RESPONSE = (byte) (41 & 255);
	public static final byte SSH1_MSG_SESSION_KEY = (byte) (3 & 255);
	public static final byte SSH1_MSG_EXEC_SHELL = (byte) (12 & 255);
	public static final byte SSH1_MSG_AUTH_RHOSTS = (byte) (5 & 255);
	public static final byte SSH1_SESS_TYPE_COMMAND = (byte) (2 & 255);
	public static final byte SSH1_MSG_AUTH_RSA_RESPONSE = (byte) (8 & 255);
	public static final byte SSH1_MSG_AUTH_TIS_CHALLENGE = (byte) (40 & 255);
	public static final byte SSH1_MSG_CHANNEL_DATA = (byte) (23 & 255);
	public static final byte SSH1_MSG_AUTH_TIS = (byte) (39 & 255);
	public static final byte SSH1_MSG_AUTH_RHOSTS_RSA = (byte) (35 & 255);
	public static final byte SSH1_MSG_DEBUG = (byte) (36 & 255);
	public static final byte SSH1_MSG_WINDOW_SIZE = (byte) (11 & 255);
	/**
	 * PASSWORD at 4 ends the authentication state sequence, which is declared in two places in
	 * this class.
	 */
	public static final byte SSH2_AUTH_STATE_PASSWORD = (byte) (4 & 255);

	/**
	 * The type value 2 sits between SSH2_CONN_INTERNAL_TYPE_SESSION (1) and
	 * SSH_CONN_INTERNAL_TYPE_SHELL (3).
	 */
	public static final byte SSH_CONN_INTERNAL_TYPE_COMMAND = (byte) (2 & 255);
	/**
	 * The text ends in a newline, so a comparison against it also requires the line break after
	 * the version.
	 */
	static final String SSH1KEY_BEGIN_STR = "SSH PRIVATE KEY FILE FORMAT 1.1\n";
	/**
	 * This literal has its top bit set, so as a Java int it is negative. Compare it as an int:
	 * widening to long gives a different value unless masked with 0xFFFFFFFFL.
	 */
	public static final int SSHCOMKEY_ORIG_MAGIC = 0xEBF96F3F;
	/**
	 * This is the same text as PUTTYKEY_FIELD_COMMENT_STR, but a separate constant, so changing
	 * one leaves the other as it is.
	 */
	public static final String SSHKEY_HEADER_COMMENT = "Comment: ";
	public static final String SSHKEY_HEADER_SUBJECT = "Subject: ";

	/**
	 * This is the only hash algorithm ID the class declares.
	 */
	public static final byte SSH2_HASH_ALG_SHA1 = (byte) (1 & 255);

	/**
	 * The following S-prefixed strings are fixed English message texts. None of them is formatted
	 * with arguments.
	 */
	public static final String SNullArgument = "Listing argument shouldn't be equal to null";	 
	public static final String SInvalidTunnelType = "Invalid tunnel type";
	public static final String SInvalidSize = "Invalid size";	 
	/**
	 * The message itself says the exception it goes with is handled internally and can be ignored.
	 */
	public static final String SInternalUsedException = "Internally used and handled exception. Please ignore.";
	public static final String SDisconnectUnsupportedCipher = "Unsupported cipher";
	public static final String SDisconnectUnsupportedAuthType = "Unsupported AUTH type";
	public static final String SDisconnectNoMoreAuthMethodsAvailable = "No more authentication methods available";
	public static final String SDisconnectKeyExchangeFailed = "Key exchange failed";
	public static final String SDisconnectInvalidRSAChallenge = "Invalid RSA challenge";
	public static final String SDisconnectInvalidPacketType = "Invalid packet type";
	public static final String SDisconnectInvalidPacketSize = "Invalid packet size";
	public static final String SDisconnectInvalidPacket = "Invalid packet";
	public static final String SDisconnectInvalidMAC = "Invalid MAC";
	public static final String SDisconnectInvalidCRC = "Invalid CRC checksum";
	public static final String SDisconnectInvalidChannelID = "Invalid channel ID";
	public static final String SDisconnectInternalError = "Internal error";
	public static final String SDisconnectHostKeyNotVerifiable = "Host key not verifiable";
	public static final String SDisconnectConnectionClosed = "Connection closed";
	public static final String SDisconnectBadService = "Bad service id";
	public static final String SDisconnectAuthenticationFailed = "Authentication failed";
	public static final String SForbidden = "Forbidden";
	/**
	 * Along with SUnassignedValidationHandler further down, this is one of two different texts
	 * about the same missing key validation handler.
	 */
	public static final String SOnKeyValidateNotAssigned = "OnKeyValidate event handler is not assigned to the event";
	public static final String SCertAlgDoesNotMatchSSH = "Certificate algorithm does not match the negotiated one";
	public static final String SCannotInitializeObfuscation = "Cannot initialize obfuscation";
	public static final String SBadCertificate = "Bad certificate";
	
	/**
	 * Each PUTTYKEY field label includes its trailing colon and space. For example, "Public-Lines:
	 * " is 14 characters, and whatever follows those 14 is the field's value. The V2 and V3
	 * headers differ only in the digit.
	 */
	static final String PUTTYKEY_ID_V2_STR = "PuTTY-User-Key-File-2: ";
	static final String PUTTYKEY_FIELD_ARGON2SALT_STR = "Argon2-Salt: ";
	static final String PUTTYKEY_FIELD_ENCRYPTION_STR = "Encryption: ";
	static final String PUTTYKEY_FIELD_ARGON2PASSES_STR = "Argon2-Passes: ";
	static final String PUTTYKEY_FIELD_PUBLICLINES_STR = "Public-Lines: ";
	static final String PUTTYKEY_ALG_RSA_STR = "ssh-rsa";
	/**
	 * These are the two encryption names in this group: "aes256-cbc" and "none".
	 */
	static final String PUTTYKEY_ENCRYPTION_AES_STR = "aes256-cbc";
	static final String PUTTYKEY_ENCRYPTION_NONE_STR = "none";
	static final String PUTTYKEY_FIELD_PRIVATEMAC_STR = "Private-MAC: ";
	static final String PUTTYKEY_FIELD_PRIVATELINES_STR = "Private-Lines: ";
	static final String PUTTYKEY_ID_V3_STR = "PuTTY-User-Key-File-3: ";
	static final String PUTTYKEY_FIELD_ARGON2PARALLELISM_STR = "Argon2-Parallelism: ";
	static final String PUTTYKEY_ALG_ECDSA_STR = "";
	static final String PUTTYKEY_ALG_ED25519_STR = "ssh-ed25519";
	static final String PUTTYKEY_FIELD_KEYDERIVE_STR = "Key-Derivation: ";
	static final String PUTTYKEY_ALG_DSS_STR = "";
	static final String PUTTYKEY_FIELD_ARGON2MEMORY_STR = "Argon2-Memory: ";
	/**
	 * Unlike the field labels, this string has no colon or trailing space.
	 */
	static final String PUTTYKEY_MAC_BEGIN_STR = "putty-private-key-file-mac-key";
	/**
	 * This field label has the same text as SSHKEY_HEADER_COMMENT.
	 */
	static final String PUTTYKEY_FIELD_COMMENT_STR = "Comment: ";
	
	/**
	 * SHELL at 3 completes the internal connection type values 0 to 3.
	 */
	public static final byte SSH_CONN_INTERNAL_TYPE_SHELL = (byte) (3 & 255);
	
	static final String SSH_COM_MARKER_STR = "";
	/**
	 * This byte[] and the others declared with it have no initializer. They stay null until
	 * internalInitialize assigns them near its end.
	 */
	public static byte[] SSH_COM_MARKER;
	static final String DSS_ID_SPACE_STR = "";
	public static byte[] DSS_ID_SPACE;
	/**
	 * The text is "ssh-rsa" plus one space, eight characters, so it matches only where the
	 * algorithm name is followed by a space.
	 */
	static final String RSA_ID_SPACE_STR = "ssh-rsa ";
	public static byte[] RSA_ID_SPACE;
	static final String SSHKEY_PREFIX_ED25519_STR = "";
	static final String SSHKEY_PREFIX_RSA_STR = "";
	static final String SSHKEY_PREFIX_DSS_STR = "";
	/**
	 * This and SSH_20_IDENTIFIER_STR both begin with SSH_IDENTIFIER_STR ("SSH-").
	 */
	static final String SSH_15_IDENTIFIER_STR = "SSH-1.5-";
	static final String SSHCOMKEY_NONE_ID_STR = "none";
	/**
	 * The two RSA identifiers differ only in the encrypt part: "rsa-pkcs1v2-oaep" here and
	 * "rsa-pkcs1-none" in the second.
	 */
	static final String SSHCOMKEY_RSA_ID_STR = "if-modn{sign{rsa-pkcs1-sha1},encrypt{rsa-pkcs1v2-oaep}}";
	static final String SSHCOMKEY_RSA_ID2_STR = "if-modn{sign{rsa-pkcs1-sha1},encrypt{rsa-pkcs1-none}}";
	static final String SSHCOMKEY_DESEDE_ID_STR = "";
	/**
	 * Despite the name, this string is not a prefix of SSHCOMKEY_DSS_ID_STR. The two agree through
	 * "sha1}", and then this one has "}" where the other has ",dh{plain}}".
	 */
	static final String SSHCOMKEY_SSHKEY_PREFIX_DSS_STR = "dl-modp{sign{dsa-nist-sha1}}";
	static final String SSHCOMKEY_DSS_ID_STR = "dl-modp{sign{dsa-nist-sha1},dh{plain}}";
	static final String SSHKEY_PREFIX_ECDSA_STR = "";
	static final String SSHKEY_PREFIX_ECDSA_CURVE25519_STR = "";
	static final String SSHKEY_PREFIX_ED448_STR = "";
	/**
	 * The private and public markers differ only in the words inside the dashes, so each full
	 * marker has to be matched, not just a shared opening.
	 */
	static final String SSHKEY_PRIVATE_BEGIN_MARKER_STR = "---- BEGIN SSH2 ENCRYPTED PRIVATE KEY ----";
	static final String SSHKEY_PRIVATE_END_MARKER_STR = "---- END SSH2 ENCRYPTED PRIVATE KEY ----";
	static final String SSHKEY_BEGIN_MARKER_STR = "---- BEGIN SSH2 PUBLIC KEY ----";
	static final String SSHKEY_END_MARKER_STR = "---- END SSH2 PUBLIC KEY ----";
	static final String BEGIN_MARKER_STR = "";
	public static byte[] BEGIN_MARKER;
	static final String ASN_SHA1_ID_STR = "";

  /**
   * These are the request and service names behind the SSH_CONST_BUF_ TByteArrayConst fields. The
   * initialization chain repeats each text as its own literal.
   */
  static final String SSH_CONST_BUF_DIRECT_TCPIP_STR = "";
  static final String SSH_CONST_BUF_ENV_STR = "env";
  static final String SSH_CONST_BUF_EXEC_STR = "exec";
  static final String SSH_CONST_BUF_EXIT_SIGNAL_STR = "exit-signal";
  static final String SSH_CONST_BUF_EXIT_STATUS_STR = "exit-status";
  static final String SSH_CONST_BUF_FORWARDED_TCPIP_STR = "forwarded-tcpip";
  static final String SSH_CONST_BUF_GSSAPI_KEYEX_STR = "gssapi-keyex";
  static final String SSH_CONST_BUF_GSSAPI_WITH_MIC_STR = "gssapi-with-mic";
  static final String SSH_CONST_BUF_HOSTBASED_STR = "hostbased";
  static final String SSH_CONST_BUF_KEEPALIVE_STR = "";
  static final String SSH_CONST_BUF_KEYBOARD_INTERACTIVE_STR = "keyboard-interactive";
  static final String SSH_CONST_BUF_NONE_STR = "none";
  static final String SSH_CONST_BUF_OAEP_PREFIX_STR = "";
  static final String SSH_CONST_BUF_PASSWORD_STR = "password";
  static final String SSH_CONST_BUF_PTY_REQ_STR = "";
  static final String SSH_CONST_BUF_PUBLICKEY_STR = "publickey";
  static final String SSH_CONST_BUF_SESSION_STR = "session";
  static final String SSH_CONST_BUF_SHELL_STR = "shell";
  static final String SSH_CONST_BUF_SIGNAL_STR = "signal";
  static final String SSH_CONST_BUF_SSH_CONNECTION_STR = "ssh-connection";
  static final String SSH_CONST_BUF_SSH_USERAUTH_STR = "ssh-userauth";
  static final String SSH_CONST_BUF_SUBSYSTEM_STR = "subsystem";
  static final String SSH_CONST_BUF_TCPIP_FORWARD_STR = "";
  /**
   * There are four version strings: "1.5", "1.99", "2.0" and "2.99". Their buffers are declared in
   * the order 199, 150, 200, 299, and the chain pairs them in that same order.
   */
  static final String SSH_CONST_BUF_VERSION_STR_150_STR = "1.5";
  static final String SSH_CONST_BUF_VERSION_STR_199_STR = "1.99";
  static final String SSH_CONST_BUF_VERSION_STR_200_STR = "2.0";
  static final String SSH_CONST_BUF_VERSION_STR_299_STR = "2.99";
  static final String SSH_CONST_BUF_WINDOW_CHANGE_STR = "window-change";
  static final String SSH_CONST_BUF_X11_REQ_STR = "x11-req";
  static final String SSH_CONST_BUF_X11_STR = "";
  static final String SSH_CONST_BUF_X509V3_SIGN_DSS_STR = "";
  /**
   * This has the same text as SSH_X509_SIGN_RSA_ID_STR, and each backs its own field.
   */
  static final String SSH_CONST_BUF_X509V3_SIGN_RSA_STR = "x509v3-sign-rsa";

  /**
   * Public key algorithm IDs run from SSH_PK_FIRST (0) to SSH_PK_LAST (40) inclusive. Apart from
   * the _FIRST and _LAST markers, every value from 0 to 40 names exactly one algorithm, spread
   * over the declarations that follow. The range therefore holds 41 IDs.
   */
  public static final short 
      /** The DSA algorithm. */
      SSH_PK_DSS = 0,
      /** The RSA algorithm. */
      SSH_PK_RSA = 1,
      SSH_PK_X509_SIGN_RSA = 2,
      SSH_PK_X509_SIGN_DSS = 3,
      SSH_PK_SPKI_SIGN_RSA = 4,
      /** The DSA SPKI algorithm. */
      SSH_PK_SPKI_SIGN_DSS = 5,
      SSH_PK_PGP_SIGN_RSA = 6,
      SSH_PK_PGP_SIGN_DSS = 7,
      SSH_PK_FIRST = 0,
      SSH_PK_LAST = 40;

  /**
   * At 255, this lies outside 0 to 40, so it never equals any public key algorithm ID. Held in a
   * short, it stays 255.
   */
  public static final short SSH_PK_NULL = 255;

  static final String SSH_NULL_STR = "";

  /**
   * SSH_PK_ECDSA_FIRST aliases P256 and SSH_PK_ECDSA_LAST aliases CURVE25519, so a FIRST to LAST
   * loop includes the curve25519 entry. The curves follow the SSH_EC_ order shifted by 8: K233 is
   * EC 6 and PK 14, and CURVE25519 is EC 12 and PK 20. SSH_EC_CURVE448 (13) has no counterpart
   * here, because 13 + 8 = 21 is SSH_PK_X509_SSH_RSA.
   */
  public static final short 
    SSH_PK_ECDSA_FIRST = 8,
    /** The ECDSA with SECG elliptic curve domain parameters secp256r1. */
    SSH_PK_ECDSA_NIST_P256 = 8,
    SSH_PK_ECDSA_NIST_P384 = 9,
    SSH_PK_ECDSA_NIST_P521 = 10,
    SSH_PK_ECDSA_NIST_K163 = 11,
    /** The ECDSA with SECG elliptic curve domain parameters secp192r1. */
    SSH_PK_ECDSA_NIST_P192 = 12,
    SSH_PK_ECDSA_NIST_P224 = 13,
    SSH_PK_ECDSA_NIST_K233 = 14,
    SSH_PK_ECDSA_NIST_B233 = 15,
    SSH_PK_ECDSA_NIST_K283 = 16,
    SSH_PK_ECDSA_NIST_K409 = 17,
    SSH_PK_ECDSA_NIST_B409 = 18,
    SSH_PK_ECDSA_NIST_K571 = 19,
    SSH_PK_ECDSA_LAST = 20,
    SSH_PK_ECDSA_CURVE25519 = 20;

  /** The RSA with SHA-256 algorithm. */
  public static final short SSH_PK_RSA_SHA256 = 39;

  /** The RSA with SHA-512 algorithm. */
  public static final short SSH_PK_RSA_SHA512 = 40;

  /**
   * These two sit between the ECDSA group (8 to 20) and the X.509 ECDSA group (24 to 36).
   */
  public static final short SSH_PK_X509_SSH_RSA = 21, SSH_PK_X509_SSH_DSS = 22;

  /** The RSA algorithm with 2048 bits and SHA-256 hash function. */
  public static final short SSH_PK_X509_RSA2048_SHA256 = 23;

  /**
   * This group is the same curve list shifted by 24 from the SSH_EC_ values: K233 is EC 6 and 30
   * here, and CURVE25519 is EC 12 and 36 here. SSH_PK_X509_ECDSA_SHA2_LAST aliases the curve25519
   * entry.
   */
  public static final short 
    SSH_PK_X509_ECDSA_SHA2_FIRST = 24,
    SSH_PK_X509_ECDSA_SHA2_NIST_P256 = 24,
    SSH_PK_X509_ECDSA_SHA2_NIST_P384 = 25,
    SSH_PK_X509_ECDSA_SHA2_NIST_P521 = 26,
    SSH_PK_X509_ECDSA_SHA2_NIST_K163 = 27,
    SSH_PK_X509_ECDSA_SHA2_NIST_P192 = 28,
    SSH_PK_X509_ECDSA_SHA2_NIST_P224 = 29,
    SSH_PK_X509_ECDSA_SHA2_NIST_K233 = 30,
    SSH_PK_X509_ECDSA_SHA2_NIST_B233 = 31,
    SSH_PK_X509_ECDSA_SHA2_NIST_K283 = 32,
    SSH_PK_X509_ECDSA_SHA2_NIST_K409 = 33,
    SSH_PK_X509_ECDSA_SHA2_NIST_B409 = 34,
    SSH_PK_X509_ECDSA_SHA2_NIST_K571 = 35,
    SSH_PK_X509_ECDSA_SHA2_LAST = 36,
    SSH_PK_X509_ECDSA_SHA2_CURVE25519 = 36;

  /**
   * ED25519 (37) and the ED448 value below lie outside both ECDSA ranges, so loops over those
   * ranges skip them.
   */
  public static final short SSH_PK_ED25519 = 37;

  public static final short SSH_PK_ED448 = 38;

  /**
   * Curve IDs run 0 to 13 inclusive, 14 values, with SSH_EC_LAST aliasing CURVE448. The same
   * order, shifted, gives the ECDSA, X.509 ECDSA and ECDH key exchange IDs, up to CURVE25519.
   */
  public static final short
    SSH_EC_FIRST = 0,
    SSH_EC_NIST_P256 = 0,
    SSH_EC_NIST_P384 = 1,
    SSH_EC_NIST_P521 = 2,
    SSH_EC_NIST_K163 = 3,
    SSH_EC_NIST_P192 = 4,
    SSH_EC_NIST_P224 = 5,
    SSH_EC_NIST_K233 = 6,
    SSH_EC_NIST_B233 = 7,
    SSH_EC_NIST_K283 = 8,
    SSH_EC_NIST_K409 = 9,
    SSH_EC_NIST_B409 = 10,
    SSH_EC_NIST_K571 = 11,
    SSH_EC_CURVE25519 = 12,
    SSH_EC_CURVE448 = 13,
    SSH_EC_LAST = 13;

  /**
   * MAC algorithm IDs run 0 to 20 inclusive, with SSH_MA_LAST aliasing HMAC_SHA2_512_ETM. NONE is
   * 4, in the middle, so 0 means HMAC_SHA1 rather than no MAC.
   */
  public static final short 
    SSH_MA_FIRST = 0,
    SSH_MA_HMAC_SHA1 = 0,
    SSH_MA_HMAC_SHA1_96 = 1,
    SSH_MA_HMAC_MD5 = 2,
    SSH_MA_HMAC_MD5_96 = 3,
    SSH_MA_NONE = 4,
    SSH_MA_HMAC_RIPEMD160 = 5,
    SSH_MA_HMAC_RIPEMD = 6,
    SSH_MA_HMAC_RIPEMD_OPENSSH = 7,
    SSH_MA_HMAC_SHA256 = 8,
    SSH_MA_HMAC_SHA256_96 = 9,
    SSH_MA_UMAC32 = 10,
    SSH_MA_UMAC64 = 11,
    SSH_MA_UMAC96 = 12,
    SSH_MA_UMAC128 = 13,
    SSH_MA_HMAC_SHA2_256 = 14,
    SSH_MA_HMAC_SHA2_512 = 15,
    SSH_MA_AES128_GCM = 16,
    SSH_MA_AES256_GCM = 17,
    SSH_MA_POLY1305 = 18,
    SSH_MA_HMAC_SHA2_256_ETM = 19,
    SSH_MA_HMAC_SHA2_512_ETM = 20,
    SSH_MA_LAST = 20;

  /**
   * Cipher IDs run 0 to 36 inclusive, with SSH_EA_LAST aliasing CHACHA20_OPENSSH. NONE is 14, so a
   * zeroed cipher ID means 3DES, not no encryption.
   */
  public static final short
    SSH_EA_FIRST = 0,
    SSH_EA_3DES = 0,
    SSH_EA_BLOWFISH = 1,
    SSH_EA_TWOFISH256 = 2,
    SSH_EA_TWOFISH192 = 3,
    SSH_EA_TWOFISH128 = 4,
    SSH_EA_AES256 = 5,
    SSH_EA_AES192 = 6,
    SSH_EA_AES128 = 7,
    SSH_EA_SERPENT256 = 8,
    SSH_EA_SERPENT192 = 9,
    SSH_EA_SERPENT128 = 10,
    SSH_EA_ARCFOUR = 11,
    SSH_EA_IDEA = 12,
    SSH_EA_CAST128 = 13,
    SSH_EA_NONE = 14,
    SSH_EA_DES = 15,
    SSH_EA_AES128_CTR = 16,
    SSH_EA_AES192_CTR = 17,
    SSH_EA_AES256_CTR = 18,
    SSH_EA_3DES_CTR = 19,
    SSH_EA_BLOWFISH_CTR = 20,
    SSH_EA_TWOFISH128_CTR = 21,
    SSH_EA_TWOFISH192_CTR = 22,
    SSH_EA_TWOFISH256_CTR = 23,
    SSH_EA_SERPENT128_CTR = 24,
    SSH_EA_SERPENT192_CTR = 25,
    SSH_EA_SERPENT256_CTR = 26,
    SSH_EA_IDEA_CTR = 27,
    SSH_EA_CAST128_CTR = 28,
    SSH_EA_ARCFOUR128 = 29,
    SSH_EA_ARCFOUR256 = 30,
    SSH_EA_AES128_GCM = 31,
    SSH_EA_AES256_GCM = 32,
    SSH_EA_AES128_GCM_OPENSSH = 33,
    SSH_EA_AES256_GCM_OPENSSH = 34,
    SSH_EA_CHACHA20 = 35,
    SSH_EA_CHACHA20_OPENSSH = 36,
    SSH_EA_LAST = 36;

  public static final short SSH_KEX_FIRST = 0;

  /**
   * The four common Diffie-Hellman IDs, 0 to 3, start at SSH_KEX_FIRST.
   */
  public static final short 
    SSH_KEX_DH_GROUP_EXCHANGE = 0,
    SSH_KEX_DH_GROUP = 1,
    SSH_KEX_DH_GROUP_14 = 2,
    SSH_KEX_DH_GROUP_EXCHANGE256 = 3;

  /**
   * COMMON_LAST (3) closes only the common Diffie-Hellman block. The RSA key exchanges at 4 and 5
   * come after it, and SSH_KEX_LAST closes the whole range.
   */
  public static final short SSH_KEX_COMMON_LAST = 3;

  /** The RSA key exchange with SHA-1 hash function and RSA-1024 key. */
  public static final short SSH_KEX_RSA1024_SHA1 = 4;

  /** The RSA key exchange with SHA-256 hash function and RSA-2048 key. */
  public static final short SSH_KEX_RSA2048_SHA256 = 5;

  /**
   * ECDH IDs 6 to 18 follow the SSH_EC_ order shifted by 6. For example, K233 is EC 6 and ECDH 12,
   * and CURVE25519 is EC 12 and ECDH 18.
   */
  public static final short SSH_KEX_ECDH_FIRST = 6;

  public static final short SSH_KEX_ECDH_NIST_P256 = 6;

  public static final short SSH_KEX_ECDH_NIST_P384 = 7;

  public static final short SSH_KEX_ECDH_NIST_P521 = 8;

  public static final short SSH_KEX_ECDH_NIST_K163 = 9;

  public static final short SSH_KEX_ECDH_NIST_P192 = 10;

  public static final short SSH_KEX_ECDH_NIST_P224 = 11;

  public static final short SSH_KEX_ECDH_NIST_K233 = 12;

  public static final short SSH_KEX_ECDH_NIST_B233 = 13;

  public static final short SSH_KEX_ECDH_NIST_K283 = 14;

  public static final short SSH_KEX_ECDH_NIST_K409 = 15;

  public static final short SSH_KEX_ECDH_NIST_B409 = 16;

  public static final short SSH_KEX_ECDH_NIST_K571 = 17;

  /**
   * SSH_KEX_ECDH_LAST aliases SSH_KEX_ECDH_CURVE25519 at 18. That is a different ID from
   * SSH_KEX_CURVE25519 at 19, even though both carry the curve's name.
   */
  public static final short SSH_KEX_ECDH_LAST = 18;

  public static final short SSH_KEX_ECDH_CURVE25519 = 18;

  /**
   * Both 19 and the CURVE448 value 20 fall outside the ECDH range 6 to 18.
   */
  public static final short SSH_KEX_CURVE25519 = 19;

  public static final short SSH_KEX_CURVE448 = 20;

  /**
   * The three GSS exchanges take 21 to 23, in the same order as the first three common
   * Diffie-Hellman IDs.
   */
  public static final short SSH_KEX_GSS_GROUP_EXCHANGE = 21;

  public static final short SSH_KEX_GSS_GROUP = 22;

  public static final short SSH_KEX_GSS_GROUP_14 = 23;

  /** 2048 bit modulus with SHA-256 hash. */
  public static final short SSH_KEX_DH_GROUP_14_SHA256 = 24;

  /** 3072 bit modulus with SHA-512 hash. */
  public static final short SSH_KEX_DH_GROUP_15_SHA512 = 25;

  /** 4096 bit modulus with SHA-512 hash. */
  public static final short SSH_KEX_DH_GROUP_16_SHA512 = 26;

  /** 6144 bit modulus with SHA-512 hash. */
  public static final short SSH_KEX_DH_GROUP_17_SHA512 = 27;

  /** 8192 bit modulus with SHA-512 hash. */
  public static final short SSH_KEX_DH_GROUP_18_SHA512 = 28;

  /**
   * Key exchange IDs run 0 to 28 inclusive, 29 values in all, with SSH_KEX_LAST aliasing
   * DH_GROUP_18_SHA512. An ID added past 28 needs this raised as well.
   */
  public static final short SSH_KEX_LAST = 28;

  /**
   * The Ed25519 and Ed448 identifiers differ only in their last three characters.
   */
  static final String SSH_ED25519_ID_STR = "ssh-ed25519";

  static final String SSH_ED448_ID_STR = "ssh-ed448";

  public static final String SUnassignedValidationHandler = "Key validation handler is not assigned. Please handle the OnKeyValidate event and implement proper key validation code there.";
  public static final String SUnsupportedCurve = "Unsupported ECDSA curve";
  /**
   * These arrays have no initializer, and nothing in this class assigns them, so each one reads
   * null until other code sets it.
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
  public static int[] SSH2KexConversionTable;
  public static int[] SSH2PublicKeyConversionTable;
  public static int[] SSH2CipherConversionTable;
  public static int[] SSH2CipherModeConversionTable;
  public static int[] SSH2MacConversionTable;
  /**
   * These two byte arrays are also left null by this class.
   */
  public static byte[] PtyCodesFirsts;
  public static byte[] PtyCodesSeconds;
  /**
   * SSH_MODULI, like the arrays above, has no initializer and is not set anywhere in this class.
   */
  public static String[] SSH_MODULI;
  /**
   * The administratively prohibited error code. Used to indicate that the error is caused by policy
   * settings.
   */
  public static final int SSH_TUNNEL_ERROR_ADMINISTRATIVELY_PROHIBITED = 1;
  /**
   * The connect failed error code. Used to indicate that the error has been caused by remote host
   * connection failure.
   */
  public static final int SSH_TUNNEL_ERROR_CONNECT_FAILED = 2;
  /**
   * The unknown channel type error code. Used when an unknown forwarding channel type is requested.
   */
  public static final int SSH_TUNNEL_ERROR_UNKNOWN_CHANNEL_TYPE = 3;
  /**
   * The resource shortage error code. Used to indicate that the forwarding error has been caused by
   * resource shortage (e.g. no buffer space available).
   */
  public static final int SSH_TUNNEL_ERROR_RESOURCE_SHORTAGE = 4;

  /** The specified forward is disallowed. */
  public static final int SSH_TUNNEL_ERROR_FORWARD_DISALLOWED = 1;
  /**
   * Tunnel error values overlap: FORWARD_DISALLOWED shares 1 with ADMINISTRATIVELY_PROHIBITED, and
   * SERVER_ERROR shares 2 with CONNECT_FAILED. A code of 1 or 2 can only be read correctly once it
   * is known which set applies. The 700 to 705 codes do not collide with either set.
   */
  public static final int SSH_TUNNEL_ERROR_SERVER_ERROR = 2;
  /** Tunnel operation cannot be performed because the tunnel is already connected. */
  public static final int SSH_TUNNEL_ERROR_ALREADY_CONNECTED = 700;
  /**
   * Tunnel operation cannot be performed because the tunnel is not bound to an SSH-Library object.
   */
  public static final int SSH_TUNNEL_ERROR_NOT_BOUND_TO_SSH_CLASS = 701;
  /** Tunnel operation cannot be performed because SSh connection is not established. */
  public static final int SSH_TUNNEL_ERROR_SSH_NOT_CONNECTED = 702;
  /** Tunnel operation cannot be performed because it is not supported by SSH protocol version. */
  public static final int SSH_TUNNEL_ERROR_UNSUPPORTED_BY_SSH_VERSION = 703;
  /**
   * Tunnel operation cannot be performed because current state of server does not allow it.
   */
  public static final int SSH_TUNNEL_ERROR_UNSUPPORTED_ACTION = 704;
  /** An error occurred during attempt to open a channel. */
  public static final int SSH_TUNNEL_ERROR_OPEN_FAILED = 705;

  /**
   * The disconnect reasons run 1 to 15 with no gaps and fit a byte without sign change. They
   * overlap with the SSH2 message codes in value, so the two kinds of code must not be mixed.
   */
  public static final byte 
    /** The host is not allowed to connect. */
    SSH_DISCONNECT_HOST_NOT_ALLOWED_TO_CONNECT = 1,
    /** A protocol error occurred. */
    SSH_DISCONNECT_PROTOCOL_ERROR = 2,
    /** The key exchange failed. */
    SSH_DISCONNECT_KEY_EXCHANGE_FAILED = 3,
    /** Reserved disconnect code. */
    SSH_DISCONNECT_RESERVED = 4,
    /** A MAC error occurred. */
    SSH_DISCONNECT_MAC_ERROR = 5,
    /** A compression error occurred. */
    SSH_DISCONNECT_COMPRESSION_ERROR = 6,
    /** The requested service is not available. */
    SSH_DISCONNECT_SERVICE_NOT_AVAILABLE = 7,
    /** The protocol version is not supported. */
    SSH_DISCONNECT_PROTOCOL_VERSION_NOT_SUPPORTED = 8,
    /** The host key could not be verified. */
    SSH_DISCONNECT_HOST_KEY_NOT_VERIFIABLE = 9,
    /** The connection was lost. */
    SSH_DISCONNECT_CONNECTION_LOST = 10,
    /** The disconnect is done by the application. */
    SSH_DISCONNECT_BY_APPLICATION = 11,
    /** The client made too many connections. */
    SSH_DISCONNECT_TOO_MANY_CONNECTIONS = 12,
    /** User authentication has been canceled. */
    SSH_DISCONNECT_AUTH_CANCELLED_BY_USER = 13,
    /** All authentication methods have been exhausted. */
    SSH_DISCONNECT_NO_MORE_AUTH_METHODS_AVAILABLE = 14,
    /** The specified user name is illegal. */
    SSH_DISCONNECT_ILLEGAL_USER_NAME = 15;
  /**
   * The debug levels rise from 1 to 4, and no constant is 0.
   */
  public static final int 
    SSH_DEBUG_LEVEL_GLOBAL_EVENTS = 1,
    SSH_DEBUG_LEVEL_ALL_EVENTS = 2,
    SSH_DEBUG_LEVEL_PACKET_DATA = 3,
    SSH_DEBUG_LEVEL_BUGSEARCH = 4;
  /**
   * This is the only extended data type code declared in this class.
   */
  public static final byte SSH_EXTENDED_DATA_STDERR = 1;
  /**
   * "SSH-" begins both "SSH-1.5-" and "SSH-2.0-". Any text matching either longer identifier also
   * matches this one, so the longer ones have to be tested first to tell versions apart.
   */
  static final String SSH_IDENTIFIER_STR = "SSH-";
  static final String SSH_DSS_ID_STR = "";
  /**
   * This byte[] and the other ID arrays declared here have no initializer; internalInitialize
   * assigns each of them after its chain.
   */
  public static byte[] SSH_DSS_ID;
  static final String SSH_ECDSA_ID_STR = "";
  public static byte[] SSH_ECDSA_ID;
  /**
   * This has the same text as SSH_ED25519_ID_STR. The byte[] SSH_EDDSA_ID and the TByteArrayConst
   * SSH_ED25519_ID are still separate fields, set by different statements.
   */
  static final String SSH_EDDSA_ID_STR = "ssh-ed25519";
  public static byte[] SSH_EDDSA_ID;
  static final String SSH_RSA_ID_STR = "ssh-rsa";
  public static byte[] SSH_RSA_ID;
  /** The ID of the RSA-2048-SHA-256 algorithm. */
  static final String SSH_RSA2048_ID_STR = "rsa2048-sha256";
  /** The ID of the RSA-2048-SHA-256 algorithm. */
  public static byte[] SSH_RSA2048_ID;
  /** The ID of the RSA-SHA-256 algorithm. */
  static final String SSH_RSA_SHA256_ID_STR = "rsa-sha2-256";
  /** The ID of the RSA-SHA-256 algorithm. */
  public static byte[] SSH_RSA_SHA256_ID;
  /** The ID of the RSA-SHA-512 algorithm. */
  static final String SSH_RSA_SHA512_ID_STR = "rsa-sha2-512";
  /** The ID of the RSA-SHA-512 algorithm. */
  public static byte[] SSH_RSA_SHA512_ID;

  static final String SSH_X509_SIGN_DSS_ID_STR = "";

  /**
   * This has the same text as SSH_CONST_BUF_X509V3_SIGN_RSA_STR.
   */
  static final String SSH_X509_SIGN_RSA_ID_STR = "x509v3-sign-rsa";

  static final String SSH_X509V3_SSH_DSS_ID_STR = "";

  /**
   * This differs from the sign-rsa name by "ssh" in place of "sign".
   */
  static final String SSH_X509V3_SSH_RSA_ID_STR = "x509v3-ssh-rsa";

  static final String SSH_X509V3_RSA2048_SHA2_ID_STR = "x509v3-rsa2048-sha256";

  static final String SSH_X509V3_ECDSA_SHA2_ID_STR = "";

  /**
   * The four arrays declared here are assigned in internalInitialize, one statement each.
   */
  public static byte[] SSH_X509V3_SSH_DSS_ID, SSH_X509V3_SSH_RSA_ID, SSH_X509V3_RSA2048_SHA2_ID,
      SSH_X509V3_ECDSA_SHA2_ID;
  /**
   * Nothing in this class assigns this array or the SSH_LEGACY_ strings below, so each stays null
   * until other code sets it.
   */
  public static String[] SSH_LEGACY_SERVERS;
	
	/**
	 * SSH constant "".
	 */
	public static TByteArrayConst SSH_NULL;	
	
	/**
	 * SSH constant "ssh-connection".
	 */
	public static TByteArrayConst SSH_CONST_BUF_SSH_CONNECTION;
	/**
	 * SSH constant "ssh-userauth".
	 */
	public static TByteArrayConst SSH_CONST_BUF_SSH_USERAUTH;
	/**
	 * SSH constant "gssapi-keyex".
	 */
	public static TByteArrayConst SSH_CONST_BUF_GSSAPI_KEYEX;
	/**
	 * SSH constant "gssapi-with-mic".
	 */
	public static TByteArrayConst SSH_CONST_BUF_GSSAPI_WITH_MIC;
	/**
	 * SSH constant "publickey".
	 */
	public static TByteArrayConst SSH_CONST_BUF_PUBLICKEY;
	/**
	 * SSH constant "hostbased".
	 */
	public static TByteArrayConst SSH_CONST_BUF_HOSTBASED;
	/**
	 * SSH constant "password".
	 */
	public static TByteArrayConst SSH_CONST_BUF_PASSWORD;
	/**
	 * SSH constant "keyboard-interactive".
	 */
	public static TByteArrayConst SSH_CONST_BUF_KEYBOARD_INTERACTIVE;
	/**
	 * SSH constant "session".
	 */
	public static TByteArrayConst SSH_CONST_BUF_SESSION;
	/**
	 * SSH constant.
	 */
	public static TByteArrayConst SSH_CONST_BUF_DIRECT_TCPIP;
	public static TByteArrayConst SSH_CONST_BUF_PTY_REQ;
	/**
	 * SSH constant "shell".
	 */
	public static TByteArrayConst SSH_CONST_BUF_SHELL;
	/**
	 * SSH constant "exec".
	 */
	public static TByteArrayConst SSH_CONST_BUF_EXEC;
	public static TByteArrayConst SSH_CONST_BUF_KEEPALIVE;
	/**
	 * SSH constant "subsystem".
	 */
	public static TByteArrayConst SSH_CONST_BUF_SUBSYSTEM;
	/**
	 * SSH constant "x11-req".
	 */
	public static TByteArrayConst SSH_CONST_BUF_X11_REQ;
	/**
	 * SSH constant "signal".
	 */
	public static TByteArrayConst SSH_CONST_BUF_SIGNAL;
	/**
	 * SSH constant "env".
	 */
	public static TByteArrayConst SSH_CONST_BUF_ENV;
	/**
	 * SSH constant "window-change".
	 */
	public static TByteArrayConst SSH_CONST_BUF_WINDOW_CHANGE;
	public static TByteArrayConst SSH_CONST_BUF_TCPIP_FORWARD;
	/**
	 * SSH constant "cancel-tcpip-forward".
	 */
	public static TByteArrayConst SSH_CONST_BUF_CANCEL_TCPIP_FORWARD;
	/**
	 * SSH constant "forwarded-tcpip".
	 */
	public static TByteArrayConst SSH_CONST_BUF_FORWARDED_TCPIP;
	public static TByteArrayConst SSH_CONST_BUF_X11;
	/**
	 * SSH constant "x509v3-sign-rsa".
	 */
	public static TByteArrayConst SSH_CONST_BUF_X509V3_SIGN_RSA;
	public static TByteArrayConst SSH_CONST_BUF_X509V3_SIGN_DSS;
	/**
	 * SSH constant "none".
	 */
	public static TByteArrayConst SSH_CONST_BUF_NONE;
	/**
	 * SSH constant "exit-status".
	 */
	public static TByteArrayConst SSH_CONST_BUF_EXIT_STATUS;
	/**
	 * SSH constant "exit-signal".
	 */
	public static TByteArrayConst SSH_CONST_BUF_EXIT_SIGNAL;
		/**
	 * SSH constant "2.99".
	 */
	/**
	 * SSH constant "2.0".
	 */
	/**
	 * SSH constant "1.5".
	 */

	/**
	 * SSH constant "1.99".
	 */
	public static TByteArrayConst 
			SSH_CONST_BUF_VERSION_STR_199,
			SSH_CONST_BUF_VERSION_STR_150,
			SSH_CONST_BUF_VERSION_STR_200,
			SSH_CONST_BUF_VERSION_STR_299;
	
	public static TByteArrayConst SSH_CONST_BUF_OAEP_PREFIX;
	
	/**
	 * SSH_X509_SIGN_RSA_ID pairs with the same text as SSH_CONST_BUF_X509V3_SIGN_RSA, but the two
	 * are separate fields.
	 */
	public static TByteArrayConst SSH_X509_SIGN_RSA_ID,
	SSH_X509_SIGN_DSS_ID;
	
	/**
	 * SSH constant "ssh-ed25519".
	 */
	public static TByteArrayConst SSH_ED25519_ID;
	/**
	 * SSH constant "ssh-ed448".
	 */
	public static TByteArrayConst SSH_ED448_ID;
	
	/**
	 * These two pair with the two RSA identifier literals in the chain, in the order declared
	 * here.
	 */
	public static TByteArrayConst SSHCOMKEY_RSA_ID,
			SSHCOMKEY_RSA_ID2;
	
	public static TByteArrayConst SSHCOMKEY_DSS_ID;
	public static TByteArrayConst SSHCOMKEY_SSHKEY_PREFIX_DSS;
	public static TByteArrayConst SSHCOMKEY_DESEDE_ID;
	public static TByteArrayConst SSHCOMKEY_NONE_ID;
	
	/**
	 * The V2 and V3 headers pair with their literals in that order, and the algorithm, encryption
	 * and field buffers that follow come next in the chain.
	 */
	public static TByteArrayConst PUTTYKEY_ID_V2,
			PUTTYKEY_ID_V3;
	
	public static TByteArrayConst PUTTYKEY_ALG_RSA,
			PUTTYKEY_ALG_DSS,
			PUTTYKEY_ALG_ED25519,
			PUTTYKEY_ALG_ECDSA;
	
	public static TByteArrayConst PUTTYKEY_ENCRYPTION_AES,
			PUTTYKEY_ENCRYPTION_NONE;
	
	public static TByteArrayConst SSH1KEY_BEGIN;
	
	/**
	 * In internalInitialize, the ten field buffers appear in exactly the order declared here, each
	 * beside its label literal.
	 */
	public static TByteArrayConst PUTTYKEY_FIELD_ENCRYPTION,
			PUTTYKEY_FIELD_COMMENT,
			PUTTYKEY_FIELD_PUBLICLINES,
			PUTTYKEY_FIELD_KEYDERIVE,
			PUTTYKEY_FIELD_ARGON2MEMORY,
			PUTTYKEY_FIELD_ARGON2PASSES,
			PUTTYKEY_FIELD_ARGON2PARALLELISM,
			PUTTYKEY_FIELD_ARGON2SALT,
			PUTTYKEY_FIELD_PRIVATELINES,
			PUTTYKEY_FIELD_PRIVATEMAC;
	
	public static TByteArrayConst PUTTYKEY_MAC_BEGIN;
	
	/**
	 * The four markers pair in the chain with the public begin, public end, private begin and
	 * private end texts, in that order.
	 */
	public static TByteArrayConst  
			SSHKEY_BEGIN_MARKER,
			SSHKEY_END_MARKER,
			SSHKEY_PRIVATE_BEGIN_MARKER,
			SSHKEY_PRIVATE_END_MARKER,
			SSHKEY_PREFIX_RSA,
			SSHKEY_PREFIX_DSS, 
			SSHKEY_PREFIX_ECDSA, 
			SSHKEY_PREFIX_ECDSA_CURVE25519;
	
	public static TByteArrayConst SSHKEY_PREFIX_ED25519,
			SSHKEY_PREFIX_ED448;
	
	public static TByteArrayConst ASN_SHA1_ID;
	
	/**
	 * These three compression names have no initializer, and internalInitialize does not touch
	 * them.
	 */
	public static String
	  STR_COMPRESS_ALG_NONE,
	  STR_COMPRESS_ALG_ZLIB,
	  STR_COMPRESS_ALG_ZLIB_DELAYED;
	
	/**
	 * These three head the initialization chain, so they pair with the first three literals:
	 * "SSH-", "SSH-1.5-" and "SSH-2.0-".
	 */
	public static TByteArrayConst SSH_IDENTIFIER, 
		SSH_15_IDENTIFIER, 
		SSH_20_IDENTIFIER;
	
	public static String 
		SSH_LEGACY_NOS_SERVER,
		SSH_LEGACY_TECTIA_LEGACY,
		SSH_LEGACY_OPENSSH_361P2,
		SSH_LEGACY_TRU64,
		SSH_LEGACY_MOD_SFTP_097,
		SSH_LEGACY_MOD_SFTP_09X,
		SSH_LEGACY_SECURELINK,
		SSH_LEGACY_INTEGRATED;

	/**
	 * Fills the constants: each value is copied into the field that follows it in the chain.
	 */
	public static final void internalInitialize() {
		// The innermost call runs first, so the chain is processed in reading order. It starts
		// from fromString applied to "SSH-". Each outer assignNext receives the previous result,
		// the next field, and the literal written just after that field. Pairing depends only on
		// position. Inserting a field without its literal, or dropping one, shifts every later
		// pair by one. The result of the outermost call then has fpcDeepCopy applied with
		// ASN_SHA1_ID.
		KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(
		KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(
		KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(
		KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(
		KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(
		KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(
		KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(
		KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(
		KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(
		KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(
		KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(KMIPCertificateValueReader.assignNext(
				KMIPAttributeSaveContext.fromString("SSH-"),
				SSH_IDENTIFIER, "SSH-1.5-"),
				SSH_15_IDENTIFIER, "SSH-2.0-"),
				SSH_20_IDENTIFIER, ""),
				SSH_NULL, "ssh-connection"),
				SSH_CONST_BUF_SSH_CONNECTION, "ssh-userauth"),
				SSH_CONST_BUF_SSH_USERAUTH, "gssapi-keyex"),
				SSH_CONST_BUF_GSSAPI_KEYEX, "gssapi-with-mic"),
				SSH_CONST_BUF_GSSAPI_WITH_MIC, "publickey"),
				SSH_CONST_BUF_PUBLICKEY, "hostbased"),
				SSH_CONST_BUF_HOSTBASED, "password"),
				SSH_CONST_BUF_PASSWORD, "keyboard-interactive"),
				SSH_CONST_BUF_KEYBOARD_INTERACTIVE, "session"),
				SSH_CONST_BUF_SESSION, ""),
				SSH_CONST_BUF_DIRECT_TCPIP, ""),
				SSH_CONST_BUF_PTY_REQ, "x11-req"),
				SSH_CONST_BUF_X11_REQ, "shell"),
				SSH_CONST_BUF_SHELL, "exec"),
				SSH_CONST_BUF_EXEC, ""),
				SSH_CONST_BUF_KEEPALIVE, "subsystem"),
				SSH_CONST_BUF_SUBSYSTEM, "signal"),
				SSH_CONST_BUF_SIGNAL, "env"),
				SSH_CONST_BUF_ENV, "window-change"),
				SSH_CONST_BUF_WINDOW_CHANGE, ""),
				SSH_CONST_BUF_TCPIP_FORWARD, "cancel-tcpip-forward"),
				SSH_CONST_BUF_CANCEL_TCPIP_FORWARD, "forwarded-tcpip"),
				SSH_CONST_BUF_FORWARDED_TCPIP, ""),
				SSH_CONST_BUF_X11, "x509v3-sign-rsa"),
				SSH_CONST_BUF_X509V3_SIGN_RSA, ""),
				SSH_CONST_BUF_X509V3_SIGN_DSS, "none"),
				SSH_CONST_BUF_NONE, "exit-status"),
				SSH_CONST_BUF_EXIT_STATUS, "exit-signal"),
				SSH_CONST_BUF_EXIT_SIGNAL, "1.99"),
				SSH_CONST_BUF_VERSION_STR_199, "1.5"),
				SSH_CONST_BUF_VERSION_STR_150, "2.0"),
				SSH_CONST_BUF_VERSION_STR_200, "2.99"),
				SSH_CONST_BUF_VERSION_STR_299, "x509v3-sign-rsa"),
				SSH_X509_SIGN_RSA_ID, ""),
				SSH_X509_SIGN_DSS_ID, "ssh-ed25519"),
				SSH_ED25519_ID, "ssh-ed448"),
				SSH_ED448_ID, "if-modn{sign{rsa-pkcs1-sha1},encrypt{rsa-pkcs1v2-oaep}}"),
				SSHCOMKEY_RSA_ID, "if-modn{sign{rsa-pkcs1-sha1},encrypt{rsa-pkcs1-none}}"),
				SSHCOMKEY_RSA_ID2, "dl-modp{sign{dsa-nist-sha1},dh{plain}}"),
				SSHCOMKEY_DSS_ID, "dl-modp{sign{dsa-nist-sha1}}"),
				SSHCOMKEY_SSHKEY_PREFIX_DSS, ""),
				SSHCOMKEY_DESEDE_ID, "none"),
				SSHCOMKEY_NONE_ID, "PuTTY-User-Key-File-2: "),
				PUTTYKEY_ID_V2, "PuTTY-User-Key-File-3: "),
				PUTTYKEY_ID_V3, "ssh-rsa"),
				PUTTYKEY_ALG_RSA, ""),
				PUTTYKEY_ALG_DSS, "ssh-ed25519"),
				PUTTYKEY_ALG_ED25519, ""),
				PUTTYKEY_ALG_ECDSA, "aes256-cbc"),
				PUTTYKEY_ENCRYPTION_AES, "none"),
				PUTTYKEY_ENCRYPTION_NONE, "Encryption: "),
				PUTTYKEY_FIELD_ENCRYPTION, "Comment: "),
				PUTTYKEY_FIELD_COMMENT, "Public-Lines: "),
				PUTTYKEY_FIELD_PUBLICLINES, "Key-Derivation: "),
				PUTTYKEY_FIELD_KEYDERIVE, "Argon2-Memory: "),
				PUTTYKEY_FIELD_ARGON2MEMORY, "Argon2-Passes: "),
				PUTTYKEY_FIELD_ARGON2PASSES, "Argon2-Parallelism: "),
				PUTTYKEY_FIELD_ARGON2PARALLELISM, "Argon2-Salt: "),
				PUTTYKEY_FIELD_ARGON2SALT, "Private-Lines: "),
				PUTTYKEY_FIELD_PRIVATELINES, "Private-MAC: "),
				PUTTYKEY_FIELD_PRIVATEMAC, "putty-private-key-file-mac-key"),
				PUTTYKEY_MAC_BEGIN, "SSH PRIVATE KEY FILE FORMAT 1.1\n"),
				SSH1KEY_BEGIN, "---- BEGIN SSH2 PUBLIC KEY ----"),
				SSHKEY_BEGIN_MARKER, "---- END SSH2 PUBLIC KEY ----"),
				SSHKEY_END_MARKER, "---- BEGIN SSH2 ENCRYPTED PRIVATE KEY ----"),
				SSHKEY_PRIVATE_BEGIN_MARKER, "---- END SSH2 ENCRYPTED PRIVATE KEY ----"),
				SSHKEY_PRIVATE_END_MARKER, ""),
				SSHKEY_PREFIX_RSA, ""),
				SSHKEY_PREFIX_DSS, ""),
				SSHKEY_PREFIX_ECDSA, ""),
				SSHKEY_PREFIX_ECDSA_CURVE25519, ""),
				SSHKEY_PREFIX_ED25519, ""),
				SSHKEY_PREFIX_ED448, ""),
				SSH_CONST_BUF_OAEP_PREFIX, "").fpcDeepCopy(ASN_SHA1_ID);
		// These byte[] fields are assigned directly rather than through the chain. Each one is
		// built by turning a literal into bytes and passing the result to
		// SBUtils.createByteArrayConst.
		SSH_RSA_ID = SBUtils.createByteArrayConst(TextTransform.toBytes("ssh-rsa"));
		SSH_RSA_SHA256_ID = SBUtils.createByteArrayConst(TextTransform.toBytes("rsa-sha2-256"));
		SSH_RSA_SHA512_ID = SBUtils.createByteArrayConst(TextTransform.toBytes("rsa-sha2-512"));
		SSH_DSS_ID = SBUtils.createByteArrayConst(TextTransform.toBytes(""));
		SSH_ECDSA_ID = SBUtils.createByteArrayConst(TextTransform.toBytes(""));
		SSH_EDDSA_ID = SBUtils.createByteArrayConst(TextTransform.toBytes("ssh-ed25519"));
		// The RSA-2048 identifier is built from "rsa2048-sha256", the same text as
		// SSH_RSA2048_ID_STR.
		SSH_RSA2048_ID = SBUtils.createByteArrayConst(TextTransform.toBytes("rsa2048-sha256"));
		// The X.509 identifiers are built here in the order RSA, DSS, RSA-2048, ECDSA, which
		// differs from their declaration order; each statement stands alone, so the order does not
		// matter.
		SSH_X509V3_SSH_RSA_ID = SBUtils.createByteArrayConst(TextTransform.toBytes("x509v3-ssh-rsa"));
		SSH_X509V3_SSH_DSS_ID = SBUtils.createByteArrayConst(TextTransform.toBytes(""));
		SSH_X509V3_RSA2048_SHA2_ID = SBUtils.createByteArrayConst(TextTransform.toBytes("x509v3-rsa2048-sha256"));
		SSH_X509V3_ECDSA_SHA2_ID = SBUtils.createByteArrayConst(TextTransform.toBytes(""));
		DSS_ID_SPACE = SBUtils.createByteArrayConst(TextTransform.toBytes(""));
		// The trailing space from RSA_ID_SPACE_STR is kept in the literal here, so the bytes
		// include it too.
		RSA_ID_SPACE = SBUtils.createByteArrayConst(TextTransform.toBytes("ssh-rsa "));
		BEGIN_MARKER = SBUtils.createByteArrayConst(TextTransform.toBytes(""));
		SSH_COM_MARKER = SBUtils.createByteArrayConst(TextTransform.toBytes(""));
	}

	/**
	 * Resolves SSH packet name.
	 * 
	 * @param packetCode SSH packet code.
	 * @return Message name.
	 */
	public static final String getSSHPacketNameByCode(int packetCode) {
		// Codes of 0 or below skip every test and return the unknown name.
		if (packetCode >= 1) {
			if (packetCode == 1) {
				return "SSH2_MSG_DISCONNECT";
			}
			
			
			// Each step subtracts the gap to the next known code, so packetCode always equals the
			// original code minus the last code tested. For example, 2 becomes 1 here and matches
			// IGNORE.
			packetCode = packetCode - 1;
			
			if (packetCode == 1) {
				return "SSH2_MSG_IGNORE";
			}
			
			
			packetCode = packetCode - 1;
			
			if (packetCode == 1) {
				return "SSH2_MSG_UNIMPLEMENTED";
			}
			
			
			packetCode = packetCode - 1;
			
			// Codes 4, 5 and 6 are matched the same way: each subtraction of 1 brings the next one
			// down to 1.
			if (packetCode == 1) {
				return "SSH2_MSG_DEBUG";
			}
			
			
			packetCode = packetCode - 1;
			
			if (packetCode == 1) {
				return "SSH2_MSG_SERVICE_REQUEST";
			}
			
			
			packetCode = packetCode - 1;
			
			if (packetCode == 1) {
				return "SSH2_MSG_SERVICE_ACCEPT";
			}
			
			
			packetCode = packetCode - 1;
			
			// This gap of 14 skips codes 7 to 19. For 20, packetCode is 14 here and KEXINIT
			// matches. For 7, it is 1, the test fails, and the next line drops it to -13. Later
			// steps only subtract, and every test is for a positive value, so no later check can
			// match.
			if (packetCode == 14) {
				return "SSH2_MSG_KEXINIT";
			}
			
			
			packetCode = packetCode - 14;
			
			// For 21, packetCode was 15 before the previous subtraction and is 1 here, so NEWKEYS
			// matches.
			if (packetCode == 1) {
				return "SSH2_MSG_NEWKEYS";
			}
			
			
			packetCode = packetCode - 1;
			
			// Code 30 is reached after a gap of 9. The returned text lists every message sharing
			// that value, including an SSH_MSG_KEXGSS_ name that has no constant in this class.
			if (packetCode == 9) {
				return "SSH2_MSG_KEXDH_INIT/SSH2_MSG_KEXRSA_PUBKEY/SSH2_MSG_KEX_ECDH_INIT/SSH_MSG_KEXGSS_INIT";
			}
			
			
			packetCode = packetCode - 9;
			
			// Codes 31 to 34 each follow with a step of 1, and each returned text joins the names
			// that share the value.
			if (packetCode == 1) {
				return "SSH2_MSG_KEXDH_REPLY/SSH2_MSG_KEXRSA_SECRET/SSH2_MSG_KEX_ECDH_REPLY/SSH2_MSG_KEX_DH_GEX_GROUP/SSH_MSG_KEXGSS_CONTINUE";
			}
			
			
			packetCode = packetCode - 1;
			
			if (packetCode == 1) {
				return "SSH2_MSG_KEX_DH_GEX_INIT/SSH2_MSG_KEXRSA_DONE/SSH_MSG_KEXGSS_COMPLETE";
			}
			
			
			packetCode = packetCode - 1;
			
			if (packetCode == 1) {
				return "SSH2_MSG_KEX_DH_GEX_REPLY/SSH_MSG_KEXGSS_HOSTKEY";
			}
			
			
			packetCode = packetCode - 1;
			
			if (packetCode == 1) {
				return "SSH2_MSG_KEX_DH_GEX_REQUEST/SSH_MSG_KEXGSS_ERROR";
			}
			
			
			packetCode = packetCode - 1;
			
			// The gap of 16 jumps from 34 to 50, the first authentication code.
			if (packetCode == 16) {
				return "SSH2_MSG_USERAUTH_REQUEST";
			}
			
			
			packetCode = packetCode - 16;
			
			if (packetCode == 1) {
				return "SSH2_MSG_USERAUTH_FAILURE";
			}
			
			
			packetCode = packetCode - 1;
			
			if (packetCode == 1) {
				return "SSH2_MSG_USERAUTH_SUCCESS";
			}
			
			
			packetCode = packetCode - 1;
			
			if (packetCode == 1) {
				return "SSH2_MSG_USERAUTH_BANNER";
			}
			
			
			packetCode = packetCode - 1;
			
			// The gap of 7 leads from 53 to 60, whose text names all three SSH2 constants with
			// that value, plus one GSSAPI name.
			if (packetCode == 7) {
				return "SSH2_MSG_USERAUTH_PK_OK/SSH2_MSG_USERAUTH_INFO_REQUEST/SSH2_MSG_USERAUTH_PASSWD_CHANGEREQ/SSH_MSG_USERAUTH_GSSAPI_RESPONSE";
			}
			
			
			packetCode = packetCode - 7;
			
			if (packetCode == 1) {
				return "SSH2_MSG_USERAUTH_INFO_RESPONSE/SSH_MSG_USERAUTH_GSSAPI_TOKEN";
			}
			
			
			packetCode = packetCode - 1;
			
			// The gap of 19 jumps from 61 to 80, the global request.
			if (packetCode == 19) {
				return "SSH2_MSG_GLOBAL_REQUEST";
			}
			
			
			packetCode = packetCode - 19;
			
			if (packetCode == 1) {
				return "SSH2_MSG_REQUEST_SUCCESS";
			}
			
			
			packetCode = packetCode - 1;
			
			if (packetCode == 1) {
				return "SSH2_MSG_REQUEST_FAILURE";
			}
			
			
			packetCode = packetCode - 1;
			
			// After 82, a gap of 8 reaches 90, and from there each step of 1 walks the channel
			// codes up to 100.
			if (packetCode == 8) {
				return "SSH2_MSG_CHANNEL_OPEN";
			}
			
			
			packetCode = packetCode - 8;
			
			if (packetCode == 1) {
				return "SSH2_MSG_CHANNEL_OPEN_CONFIRMATION";
			}
			
			
			packetCode = packetCode - 1;
			
			if (packetCode == 1) {
				return "SSH2_MSG_CHANNEL_OPEN_FAILURE";
			}
			
			
			packetCode = packetCode - 1;
			
			if (packetCode == 1) {
				return "SSH2_MSG_CHANNEL_WINDOW_ADJUST";
			}
			
			
			packetCode = packetCode - 1;
			
			if (packetCode == 1) {
				return "SSH2_MSG_CHANNEL_DATA";
			}
			
			
			packetCode = packetCode - 1;
			
			if (packetCode == 1) {
				return "SSH2_MSG_CHANNEL_EXTENDED_DATA";
			}
			
			
			packetCode = packetCode - 1;
			
			if (packetCode == 1) {
				return "SSH2_MSG_CHANNEL_EOF";
			}
			
			
			packetCode = packetCode - 1;
			
			if (packetCode == 1) {
				return "SSH2_MSG_CHANNEL_CLOSE";
			}
			
			
			packetCode = packetCode - 1;
			
			if (packetCode == 1) {
				return "SSH2_MSG_CHANNEL_REQUEST";
			}
			
			
			packetCode = packetCode - 1;
			
			if (packetCode == 1) {
				return "SSH2_MSG_CHANNEL_SUCCESS";
			}
			
			
			packetCode = packetCode - 1;
			
			// For 100, packetCode is 1 here after a total of 99 subtracted. No positive int can
			// wrap around during these subtractions.
			if (packetCode == 1) {
				return "SSH2_MSG_CHANNEL_FAILURE";
			}
			
			
		}
		
		// This is the result for codes of 0 or below, codes in any gap such as 7 or 62, and every
		// code above 100.
		return "SSH2_MSG_<UNKNOWN>";
	}
}
