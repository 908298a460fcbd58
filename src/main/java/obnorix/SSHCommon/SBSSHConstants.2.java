package obnorix.SSHCommon;

public final class SBSSHConstants {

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
  static final String SSH_CONST_BUF_VERSION_STR_150_STR = "1.5";
  static final String SSH_CONST_BUF_VERSION_STR_199_STR = "1.99";
  static final String SSH_CONST_BUF_VERSION_STR_200_STR = "2.0";
  static final String SSH_CONST_BUF_VERSION_STR_299_STR = "2.99";
  static final String SSH_CONST_BUF_WINDOW_CHANGE_STR = "window-change";
  static final String SSH_CONST_BUF_X11_REQ_STR = "x11-req";
  static final String SSH_CONST_BUF_X11_STR = "";
  static final String SSH_CONST_BUF_X509V3_SIGN_DSS_STR = "";
  static final String SSH_CONST_BUF_X509V3_SIGN_RSA_STR = "x509v3-sign-rsa";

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

  public static final short SSH_PK_NULL = 255;

  static final String SSH_NULL_STR = "";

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

  public static final short SSH_PK_X509_SSH_RSA = 21, SSH_PK_X509_SSH_DSS = 22;

  /** The RSA algorithm with 2048 bits and SHA-256 hash function. */
  public static final short SSH_PK_X509_RSA2048_SHA256 = 23;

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

  public static final short SSH_PK_ED25519 = 37;

  public static final short SSH_PK_ED448 = 38;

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

  public static final short 
    SSH_KEX_DH_GROUP_EXCHANGE = 0,
    SSH_KEX_DH_GROUP = 1,
    SSH_KEX_DH_GROUP_14 = 2,
    SSH_KEX_DH_GROUP_EXCHANGE256 = 3;

  public static final short SSH_KEX_COMMON_LAST = 3;

  /** The RSA key exchange with SHA-1 hash function and RSA-1024 key. */
  public static final short SSH_KEX_RSA1024_SHA1 = 4;

  /** The RSA key exchange with SHA-256 hash function and RSA-2048 key. */
  public static final short SSH_KEX_RSA2048_SHA256 = 5;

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

  public static final short SSH_KEX_ECDH_LAST = 18;

  public static final short SSH_KEX_ECDH_CURVE25519 = 18;

  public static final short SSH_KEX_CURVE25519 = 19;

  public static final short SSH_KEX_CURVE448 = 20;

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

  public static final short SSH_KEX_LAST = 28;

  static final String SSH_ED25519_ID_STR = "ssh-ed25519";

  static final String SSH_ED448_ID_STR = "ssh-ed448";

  public static final String SUnassignedValidationHandler = "Key validation handler is not assigned. Please handle the OnKeyValidate event and implement proper key validation code there.";
  public static final String SUnsupportedCurve = "Unsupported ECDSA curve";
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
  public static byte[] PtyCodesFirsts;
  public static byte[] PtyCodesSeconds;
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
  public static final int 
    SSH_DEBUG_LEVEL_GLOBAL_EVENTS = 1,
    SSH_DEBUG_LEVEL_ALL_EVENTS = 2,
    SSH_DEBUG_LEVEL_PACKET_DATA = 3,
    SSH_DEBUG_LEVEL_BUGSEARCH = 4;
  public static final byte SSH_EXTENDED_DATA_STDERR = 1;
  static final String SSH_IDENTIFIER_STR = "SSH-";
  static final String SSH_DSS_ID_STR = "";
  public static byte[] SSH_DSS_ID;
  static final String SSH_ECDSA_ID_STR = "";
  public static byte[] SSH_ECDSA_ID;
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

  static final String SSH_X509_SIGN_RSA_ID_STR = "x509v3-sign-rsa";

  static final String SSH_X509V3_SSH_DSS_ID_STR = "";

  static final String SSH_X509V3_SSH_RSA_ID_STR = "x509v3-ssh-rsa";

  static final String SSH_X509V3_RSA2048_SHA2_ID_STR = "x509v3-rsa2048-sha256";

  static final String SSH_X509V3_ECDSA_SHA2_ID_STR = "";

  public static byte[] SSH_X509V3_SSH_DSS_ID, SSH_X509V3_SSH_RSA_ID, SSH_X509V3_RSA2048_SHA2_ID,
      SSH_X509V3_ECDSA_SHA2_ID;
  public static String[] SSH_LEGACY_SERVERS;
}
