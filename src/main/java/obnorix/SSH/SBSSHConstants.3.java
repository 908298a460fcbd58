package obnorix.SSH;

import app.crypto.support.AnsiString;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.ByteArrayConstFactory;
import obnorix.Base.ByteArrayConstCopier;

public final class SBSSHConstants {
    public static byte[] BEGIN_MARKER;
    public static byte[] BEGIN_MARKER_PEM;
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
    public static TByteArrayConst SSH_CONST_BUF_VERSION_STR_199;
    public static TByteArrayConst SSH_CONST_BUF_VERSION_STR_150;
    public static TByteArrayConst SSH_CONST_BUF_VERSION_STR_200;
    public static TByteArrayConst SSH_CONST_BUF_VERSION_STR_299;
    public static TByteArrayConst SSH_CONST_BUF_OAEP_PREFIX;
    public static TByteArrayConst SSH_CONST_BUF_OAEP_PREFIX_SHA256;
    public static TByteArrayConst SSH_CONST_BUF_OAEP_PREFIX_SHA512;
    public static TByteArrayConst SSH_X509_SIGN_RSA_ID;
    public static TByteArrayConst SSH_X509_SIGN_DSS_ID;
    public static TByteArrayConst SSH_ED25519_ID;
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
    public static TByteArrayConst SSH1KEY_BEGIN;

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
        SSH_RSA_ID = SBUtils.createByteArrayConst(AnsiString.toBytes("ssh-rsa"));
        SSH_RSA_SHA256_ID = SBUtils.createByteArrayConst(AnsiString.toBytes("rsa-sha2-256"));
        SSH_RSA_SHA512_ID = SBUtils.createByteArrayConst(AnsiString.toBytes("rsa-sha2-512"));
        SSH_DSS_ID = SBUtils.createByteArrayConst(AnsiString.toBytes(""));
        SSH_ECDSA_ID = SBUtils.createByteArrayConst(AnsiString.toBytes(""));
        SSH_EDDSA_ID = SBUtils.createByteArrayConst(AnsiString.toBytes("ssh-ed25519"));
        SSH_RSA2048_ID = SBUtils.createByteArrayConst(AnsiString.toBytes("rsa2048-sha256"));
        SSH_X509V3_SSH_RSA_ID = SBUtils.createByteArrayConst(AnsiString.toBytes("x509v3-ssh-rsa"));
        SSH_X509V3_SSH_DSS_ID = SBUtils.createByteArrayConst(AnsiString.toBytes(""));
        SSH_X509V3_RSA2048_SHA2_ID = SBUtils.createByteArrayConst(AnsiString.toBytes("x509v3-rsa2048-sha256"));
        SSH_X509V3_ECDSA_SHA2_ID = SBUtils.createByteArrayConst(AnsiString.toBytes(""));
        DSS_ID_SPACE = SBUtils.createByteArrayConst(AnsiString.toBytes(""));
        RSA_ID_SPACE = SBUtils.createByteArrayConst(AnsiString.toBytes("ssh-rsa "));
        BEGIN_MARKER = SBUtils.createByteArrayConst(AnsiString.toBytes(""));
        BEGIN_MARKER_PEM = SBUtils.createByteArrayConst(AnsiString.toBytes(""));
        SSH_COM_MARKER = SBUtils.createByteArrayConst(AnsiString.toBytes(""));
    }

    private static final void SBSSHCONSTANTS_$$_finalize_implicit() {
    }

    public static final String getSSHPacketNameByCode(int code) {
        String result = "SSH2_MSG_<UNKNOWN>";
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
                result = "SSH2_MSG_KEXDH_INIT/SSH2_MSG_KEXRSA_PUBKEY/SSH2_MSG_KEX_ECDH_INIT/SSH_MSG_KEXGSS_INIT";
            } else if (code == 31) {
                result = "SSH2_MSG_KEXDH_REPLY/SSH2_MSG_KEXRSA_SECRET/SSH2_MSG_KEX_ECDH_REPLY/SSH2_MSG_KEX_DH_GEX_GROUP/SSH_MSG_KEXGSS_CONTINUE";
            } else if (code == 32) {
                result = "SSH2_MSG_KEX_DH_GEX_INIT/SSH2_MSG_KEXRSA_DONE/SSH_MSG_KEXGSS_COMPLETE";
            } else if (code == 33) {
                result = "SSH2_MSG_KEX_DH_GEX_REPLY/SSH_MSG_KEXGSS_HOSTKEY";
            } else if (code == 34) {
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
                result = "SSH2_MSG_USERAUTH_PK_OK/SSH2_MSG_USERAUTH_INFO_REQUEST/SSH2_MSG_USERAUTH_PASSWD_CHANGEREQ/SSH_MSG_USERAUTH_GSSAPI_RESPONSE";
            } else if (code == 61) {
                result = "SSH2_MSG_USERAUTH_INFO_RESPONSE/SSH_MSG_USERAUTH_GSSAPI_TOKEN";
            } else if (code == 80) {
                result = "SSH2_MSG_GLOBAL_REQUEST";
            } else if (code == 81) {
                result = "SSH2_MSG_REQUEST_SUCCESS";
            } else if (code == 82) {
                result = "SSH2_MSG_REQUEST_FAILURE";
            } else if (code == 90) {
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

        return result;
    }
}
