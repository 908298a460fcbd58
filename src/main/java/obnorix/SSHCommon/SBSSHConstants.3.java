package obnorix.SSHCommon;
import obnorix.Base.TByteArrayConst;

/**
 * Holds only static fields with no initializers, so every field stays null until other code
 * assigns it; read none of them before that happens.
 */
public final class SBSSHConstants {
	
	/**
	 * Not final, so any code can replace this value or any other here, and every later reader sees
	 * the change.
	 */
	public static TByteArrayConst SSH_NULL;	
	
	public static TByteArrayConst SSH_CONST_BUF_SSH_CONNECTION;
	public static TByteArrayConst SSH_CONST_BUF_SSH_USERAUTH;
	public static TByteArrayConst SSH_CONST_BUF_GSSAPI_KEYEX;
	public static TByteArrayConst SSH_CONST_BUF_GSSAPI_WITH_MIC;
	public static TByteArrayConst SSH_CONST_BUF_PUBLICKEY;
	public static TByteArrayConst SSH_CONST_BUF_HOSTBASED;
	public static TByteArrayConst SSH_CONST_BUF_PASSWORD;
	public static TByteArrayConst SSH_CONST_BUF_KEYBOARD_INTERACTIVE;
	public static TByteArrayConst SSH_CONST_BUF_SESSION;
	public static TByteArrayConst SSH_CONST_BUF_DIRECT_TCPIP;
	public static TByteArrayConst SSH_CONST_BUF_PTY_REQ;
	public static TByteArrayConst SSH_CONST_BUF_SHELL;
	public static TByteArrayConst SSH_CONST_BUF_EXEC;
	public static TByteArrayConst SSH_CONST_BUF_KEEPALIVE;
	public static TByteArrayConst SSH_CONST_BUF_SUBSYSTEM;
	public static TByteArrayConst SSH_CONST_BUF_X11_REQ;
	public static TByteArrayConst SSH_CONST_BUF_SIGNAL;
	public static TByteArrayConst SSH_CONST_BUF_ENV;
	public static TByteArrayConst SSH_CONST_BUF_WINDOW_CHANGE;
	public static TByteArrayConst SSH_CONST_BUF_TCPIP_FORWARD;
	public static TByteArrayConst SSH_CONST_BUF_CANCEL_TCPIP_FORWARD;
	public static TByteArrayConst SSH_CONST_BUF_FORWARDED_TCPIP;
	public static TByteArrayConst SSH_CONST_BUF_X11;
	public static TByteArrayConst SSH_CONST_BUF_X509V3_SIGN_RSA;
	public static TByteArrayConst SSH_CONST_BUF_X509V3_SIGN_DSS;
	public static TByteArrayConst SSH_CONST_BUF_NONE;
	public static TByteArrayConst SSH_CONST_BUF_EXIT_STATUS;
	public static TByteArrayConst SSH_CONST_BUF_EXIT_SIGNAL;
	
	/**
	 * Four separate version buffers; choosing among them is left to the code that reads them.
	 */
	public static TByteArrayConst 
			SSH_CONST_BUF_VERSION_STR_199,
			SSH_CONST_BUF_VERSION_STR_150,
			SSH_CONST_BUF_VERSION_STR_200,
			SSH_CONST_BUF_VERSION_STR_299;
	
	public static TByteArrayConst SSH_CONST_BUF_OAEP_PREFIX;
	
	public static TByteArrayConst SSH_X509_SIGN_RSA_ID,
	SSH_X509_SIGN_DSS_ID;
	
	public static TByteArrayConst SSH_ED25519_ID;
	public static TByteArrayConst SSH_ED448_ID;
	
	public static TByteArrayConst SSHCOMKEY_RSA_ID,
			SSHCOMKEY_RSA_ID2;
	
	public static TByteArrayConst SSHCOMKEY_DSS_ID;
	public static TByteArrayConst SSHCOMKEY_SSHKEY_PREFIX_DSS;
	public static TByteArrayConst SSHCOMKEY_DESEDE_ID;
	public static TByteArrayConst SSHCOMKEY_NONE_ID;
	
	public static TByteArrayConst PUTTYKEY_ID_V2,
			PUTTYKEY_ID_V3;
	
	public static TByteArrayConst PUTTYKEY_ALG_RSA,
			PUTTYKEY_ALG_DSS,
			PUTTYKEY_ALG_ED25519,
			PUTTYKEY_ALG_ECDSA;
	
	public static TByteArrayConst PUTTYKEY_ENCRYPTION_AES,
			PUTTYKEY_ENCRYPTION_NONE;
	
	public static TByteArrayConst SSH1KEY_BEGIN;
	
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
	 * These names are plain Strings rather than TByteArrayConst, so they must be compared as text,
	 * not against the byte-array constants.
	 */
	public static String
	  STR_COMPRESS_ALG_NONE,
	  STR_COMPRESS_ALG_ZLIB,
	  STR_COMPRESS_ALG_ZLIB_DELAYED;
	
	public static TByteArrayConst SSH_IDENTIFIER, 
		SSH_15_IDENTIFIER, 
		SSH_20_IDENTIFIER;
	
	/**
	 * Also kept as Strings, unlike the byte-array identifiers just above, so matching against them
	 * needs text values.
	 */
	public static String 
		SSH_LEGACY_NOS_SERVER,
		SSH_LEGACY_TECTIA_LEGACY,
		SSH_LEGACY_OPENSSH_361P2,
		SSH_LEGACY_TRU64,
		SSH_LEGACY_MOD_SFTP_097,
		SSH_LEGACY_MOD_SFTP_09X,
		SSH_LEGACY_SECURELINK,
		SSH_LEGACY_INTEGRATED;

}
