package obnorix.SSHCommon;

import m.TextTransform;

import obnorix.Base.KMIPAttributeSaveContext;
import obnorix.Base.KMIPCertificateValueReader;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 * SSH constants.
 *
 */
public final class SBSSHConstants {

	public static byte[] BEGIN_MARKER;

	public static byte[] DSS_ID_SPACE;

	public static byte[] RSA_ID_SPACE;

	public static byte[] SSH_COM_MARKER;

	public static byte[] SSH_DSS_ID;

	public static byte[] SSH_ECDSA_ID;

	public static byte[] SSH_EDDSA_ID;

	public static byte[] SSH_RSA2048_ID;

	public static byte[] SSH_RSA_ID;

	public static byte[] SSH_RSA_SHA256_ID;

	public static byte[] SSH_RSA_SHA512_ID;

	public static byte[] SSH_X509V3_ECDSA_SHA2_ID;

	public static byte[] SSH_X509V3_RSA2048_SHA2_ID;

	public static byte[] SSH_X509V3_SSH_DSS_ID;

	public static byte[] SSH_X509V3_SSH_RSA_ID;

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

	/**
	 * SSH constant.
	 */
	public static TByteArrayConst SSH_CONST_BUF_PTY_REQ;

	/**
	 * SSH constant "shell".
	 */
	public static TByteArrayConst SSH_CONST_BUF_SHELL;

	/**
	 * SSH constant "exec".
	 */
	public static TByteArrayConst SSH_CONST_BUF_EXEC;

	/**
	 * SSH constant.
	 */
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

	/**
	 * SSH constant.
	 */
	public static TByteArrayConst SSH_CONST_BUF_TCPIP_FORWARD;

	/**
	 * SSH constant "cancel-tcpip-forward".
	 */
	public static TByteArrayConst SSH_CONST_BUF_CANCEL_TCPIP_FORWARD;

	/**
	 * SSH constant "forwarded-tcpip".
	 */
	public static TByteArrayConst SSH_CONST_BUF_FORWARDED_TCPIP;

	/**
	 * SSH constant.
	 */
	public static TByteArrayConst SSH_CONST_BUF_X11;

	/**
	 * SSH constant "x509v3-sign-rsa".
	 */
	public static TByteArrayConst SSH_CONST_BUF_X509V3_SIGN_RSA;

	/**
	 * SSH constant.
	 */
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
	 * SSH constant "1.99".
	 */
	public static TByteArrayConst SSH_CONST_BUF_VERSION_STR_199;

	/**
	 * SSH constant "1.5".
	 */
	public static TByteArrayConst SSH_CONST_BUF_VERSION_STR_150;

	/**
	 * SSH constant "2.0".
	 */
	public static TByteArrayConst SSH_CONST_BUF_VERSION_STR_200;

	/**
	 * SSH constant "2.99".
	 */
	public static TByteArrayConst SSH_CONST_BUF_VERSION_STR_299;

	public static TByteArrayConst SSH_CONST_BUF_OAEP_PREFIX;

	/**
	 * SSH constant "x509v3-sign-rsa".
	 */
	public static TByteArrayConst SSH_X509_SIGN_RSA_ID;

	/**
	 * SSH constant.
	 */
	public static TByteArrayConst SSH_X509_SIGN_DSS_ID;

	/**
	 * SSH constant "ssh-ed25519".
	 */
	public static TByteArrayConst SSH_ED25519_ID;

	/**
	 * SSH constant "ssh-ed448".
	 */
	public static TByteArrayConst SSH_ED448_ID;

	public static TByteArrayConst SSHCOMKEY_RSA_ID;

	public static TByteArrayConst SSHCOMKEY_RSA_ID2;

	public static TByteArrayConst SSHCOMKEY_DSS_ID;

	public static TByteArrayConst SSHCOMKEY_SSHKEY_PREFIX_DSS;

	public static TByteArrayConst SSHCOMKEY_DESEDE_ID;

	public static TByteArrayConst SSHCOMKEY_NONE_ID;

	public static TByteArrayConst PUTTYKEY_ID_V2;

	public static TByteArrayConst PUTTYKEY_ID_V3;

	public static TByteArrayConst PUTTYKEY_ALG_RSA;

	public static TByteArrayConst PUTTYKEY_ALG_DSS;

	public static TByteArrayConst PUTTYKEY_ALG_ED25519;

	public static TByteArrayConst PUTTYKEY_ALG_ECDSA;

	public static TByteArrayConst PUTTYKEY_ENCRYPTION_AES;

	/**
	 * Fills the constants: each value is copied into the field that follows it in the chain.
	 */
	public static final void internalInitialize() {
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
		SSH_RSA_ID = SBUtils.createByteArrayConst(TextTransform.toBytes("ssh-rsa"));
		SSH_RSA_SHA256_ID = SBUtils.createByteArrayConst(TextTransform.toBytes("rsa-sha2-256"));
		SSH_RSA_SHA512_ID = SBUtils.createByteArrayConst(TextTransform.toBytes("rsa-sha2-512"));
		SSH_DSS_ID = SBUtils.createByteArrayConst(TextTransform.toBytes(""));
		SSH_ECDSA_ID = SBUtils.createByteArrayConst(TextTransform.toBytes(""));
		SSH_EDDSA_ID = SBUtils.createByteArrayConst(TextTransform.toBytes("ssh-ed25519"));
		SSH_RSA2048_ID = SBUtils.createByteArrayConst(TextTransform.toBytes("rsa2048-sha256"));
		SSH_X509V3_SSH_RSA_ID = SBUtils.createByteArrayConst(TextTransform.toBytes("x509v3-ssh-rsa"));
		SSH_X509V3_SSH_DSS_ID = SBUtils.createByteArrayConst(TextTransform.toBytes(""));
		SSH_X509V3_RSA2048_SHA2_ID = SBUtils.createByteArrayConst(TextTransform.toBytes("x509v3-rsa2048-sha256"));
		SSH_X509V3_ECDSA_SHA2_ID = SBUtils.createByteArrayConst(TextTransform.toBytes(""));
		DSS_ID_SPACE = SBUtils.createByteArrayConst(TextTransform.toBytes(""));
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
		if (packetCode >= 1) {
			if (packetCode == 1) {
				return "SSH2_MSG_DISCONNECT";
			}
			
			
			packetCode = packetCode - 1;
			
			if (packetCode == 1) {
				return "SSH2_MSG_IGNORE";
			}
			
			
			packetCode = packetCode - 1;
			
			if (packetCode == 1) {
				return "SSH2_MSG_UNIMPLEMENTED";
			}
			
			
			packetCode = packetCode - 1;
			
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
			
			if (packetCode == 14) {
				return "SSH2_MSG_KEXINIT";
			}
			
			
			packetCode = packetCode - 14;
			
			if (packetCode == 1) {
				return "SSH2_MSG_NEWKEYS";
			}
			
			
			packetCode = packetCode - 1;
			
			if (packetCode == 9) {
				return "SSH2_MSG_KEXDH_INIT/SSH2_MSG_KEXRSA_PUBKEY/SSH2_MSG_KEX_ECDH_INIT/SSH_MSG_KEXGSS_INIT";
			}
			
			
			packetCode = packetCode - 9;
			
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
			
			if (packetCode == 7) {
				return "SSH2_MSG_USERAUTH_PK_OK/SSH2_MSG_USERAUTH_INFO_REQUEST/SSH2_MSG_USERAUTH_PASSWD_CHANGEREQ/SSH_MSG_USERAUTH_GSSAPI_RESPONSE";
			}
			
			
			packetCode = packetCode - 7;
			
			if (packetCode == 1) {
				return "SSH2_MSG_USERAUTH_INFO_RESPONSE/SSH_MSG_USERAUTH_GSSAPI_TOKEN";
			}
			
			
			packetCode = packetCode - 1;
			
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
			
			if (packetCode == 1) {
				return "SSH2_MSG_CHANNEL_FAILURE";
			}
			
			
		}
		
		return "SSH2_MSG_<UNKNOWN>";
	}

}
