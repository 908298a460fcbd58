/*
 * Holds the numeric PGP codes for hash, public-key, cipher and compression algorithms, curves,
 * signature and packet types, subpackets, text encodings, revocation reasons and trust levels,
 * plus the armor marker byte strings. The static initializer fills the symmetric cipher table and
 * its names, then calls internalInitialize to load the armor strings; internalFinalize clears
 * those strings again. Codes are unique only within one group: 0 and 100, for example, occur in
 * several groups.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ByteArrayHelper;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public final class SBPGPConstants
{

	/* Consts */

	public static final int SB_PGP_MAX_SIGSTREAM_LENGTH = 65536;
	public static final short SB_PGP_MAXPUBNUMS = 6;
	public static final short SB_PGP_MAXSIGNUMS = 2;

	/**
	 * Hash codes, where 0 selects automatically rather than naming a hash; 4 to 7 are unassigned
	 * here, so these codes cannot index a dense array.
	 */
	public static final short SB_PGP_ALGORITHM_MD_AUTO = 0;
	public static final short SB_PGP_ALGORITHM_MD_MD5 = 1;
	public static final short SB_PGP_ALGORITHM_MD_SHA1 = 2;
	public static final short SB_PGP_ALGORITHM_MD_RIPEMD160 = 3;
	public static final short SB_PGP_ALGORITHM_MD_SHA256 = 8;
	public static final short SB_PGP_ALGORITHM_MD_SHA384 = 9;
	public static final short SB_PGP_ALGORITHM_MD_SHA512 = 10;
	public static final short SB_PGP_ALGORITHM_MD_SHA224 = 11;
    public static final short SB_PGP_ALGORITHM_MD_SHA3_256 = 12;
    public static final short SB_PGP_ALGORITHM_MD_SHA3_384 = 13;
    public static final short SB_PGP_ALGORITHM_MD_SHA3_512 = 14;

	/**
	 * Public-key codes jump from 3 to 16 and skip 21, so callers compare against these constants
	 * rather than compute them.
	 */
	public static final short SB_PGP_ALGORITHM_PK_RSA = 1;
	public static final short SB_PGP_ALGORITHM_PK_RSA_ENCRYPT = 2;
	public static final short SB_PGP_ALGORITHM_PK_RSA_SIGN = 3;
	public static final short SB_PGP_ALGORITHM_PK_ELGAMAL_ENCRYPT = 16;
	public static final short SB_PGP_ALGORITHM_PK_DSA = 17;
    public static final short SB_PGP_ALGORITHM_PK_ECDH = 18;
    public static final short SB_PGP_ALGORITHM_PK_ECDSA = 19;
    public static final short SB_PGP_ALGORITHM_PK_ELGAMAL = 20;
    public static final short SB_PGP_ALGORITHM_PK_EDDSA = 22;

	/**
	 * Cipher codes, with 0 for no encryption; 5 and 6 are unassigned.
	 */
	public static final short SB_PGP_ALGORITHM_SK_PLAINTEXT = 0;
	public static final short SB_PGP_ALGORITHM_SK_IDEA = 1;
	public static final short SB_PGP_ALGORITHM_SK_3DES = 2;
	public static final short SB_PGP_ALGORITHM_SK_CAST5 = 3;
	public static final short SB_PGP_ALGORITHM_SK_BLOWFISH = 4;
    public static final short SB_PGP_ALGORITHM_SK_AES128 = 7;
    public static final short SB_PGP_ALGORITHM_SK_AES192 = 8;
    public static final short SB_PGP_ALGORITHM_SK_AES256 = 9;
    public static final short SB_PGP_ALGORITHM_SK_TWOFISH256 = 10;

	/**
	 * Compression codes, where 0 means the data is left uncompressed.
	 */
	public static final short SB_PGP_ALGORITHM_CM_UNCOMPRESSED = 0;
	public static final short SB_PGP_ALGORITHM_CM_ZIP = 1;
	public static final short SB_PGP_ALGORITHM_CM_ZLIB = 2;
    public static final short SB_PGP_ALGORITHM_CM_BZIP2 = 3;

	/**
	 * Lies above every hash, public-key, cipher and compression code defined here, the highest
	 * being 22, so it cannot collide with them.
	 */
	public static final short SB_PGP_ALGORITHM_X509 = 100;

	/**
	 * The cast narrows 0xFFFF to the short value -1, so a comparison with the int 65535 does not
	 * match.
	 */
	public static final short SB_PGP_ALGORITHM_UNKNOWN = (short)0xFFFF;

    /**
     * Code 0 stands for an unknown curve, so the known curves start at 1.
     */
    public static final short SB_PGP_CURVE_UNKNOWN = 0;

	public static final short SB_PGP_CURVE_P256 = 1;
	public static final short SB_PGP_CURVE_P384 = 2;
	public static final short SB_PGP_CURVE_P521 = 3;
    public static final short SB_PGP_CURVE_ED25519 = 4;
    public static final short SB_PGP_CURVE_CURVE25519 = 5;
	public static final short SB_PGP_CURVE_BRAINPOOLP256R1 = 6;
	public static final short SB_PGP_CURVE_BRAINPOOLP512R1 = 7;

	public static final short SB_PGP_SIGTYPE_DOCUMENT = 0x00;
	public static final short SB_PGP_SIGTYPE_TEXTDOCUMENT = 0x01;
	public static final short SB_PGP_SIGTYPE_STANDALONE = 0x02;
	public static final short SB_PGP_SIGTYPE_UID_GENERIC = 0x10;
	public static final short SB_PGP_SIGTYPE_UID_PERSONA = 0x11;
	public static final short SB_PGP_SIGTYPE_UID_CASUAL = 0x12;
	public static final short SB_PGP_SIGTYPE_UID_POSITIVE = 0x13;
    public static final short SB_PGP_SIGTYPE_DIRECTKEY = 0x1F;
	public static final short SB_PGP_SIGTYPE_SUBKEYBINDING = 0x18;
	public static final short SB_PGP_SIGTYPE_PKEYBINDING = 0x19;
	public static final short SB_PGP_SIGTYPE_KEYREVOCATION = 0x20;
	public static final short SB_PGP_SIGTYPE_SUBKEYREVOCATION = 0x28;
	public static final short SB_PGP_SIGTYPE_CERTREVOCATION = 0x30;
	public static final short SB_PGP_SIGTYPE_TIMESTAMP = 0x40;
	public static final short SB_PGP_SIGTYPE_THIRDPARTY = 0x50;

	/**
	 * 0xFF is 255, which fits in a short without a cast, unlike the 0xFFFF value above.
	 */
	public static final short SB_PGP_SIGTYPE_NOTSPECIFIED = 0xFF;

	public static final short SB_PGP_USERATTR_IMAGE_JPEG = 1;

	/**
	 * Packet tags; 15 and 16 are not assigned here.
	 */
	public static final short SB_PGP_PKT_RESERVED = 0;
	public static final short SB_PGP_PKT_PUBKEYESK = 1;
	public static final short SB_PGP_PKT_SIGNATURE = 2;
	public static final short SB_PGP_PKT_SYMKEYESK = 3;
	public static final short SB_PGP_PKT_ONEPASSSIG = 4;
	public static final short SB_PGP_PKT_SECKEY = 5;
	public static final short SB_PGP_PKT_PUBKEY = 6;
	public static final short SB_PGP_PKT_SECSUBKEY = 7;
	public static final short SB_PGP_PKT_COMPRESSED = 8;
	public static final short SB_PGP_PKT_SYMENC = 9;
	public static final short SB_PGP_PKT_MARKER = 10;
	public static final short SB_PGP_PKT_LITERAL = 11;
	public static final short SB_PGP_PKT_TRUST = 12;
	public static final short SB_PGP_PKT_USERID = 13;
	public static final short SB_PGP_PKT_PUBSUBKEY = 14;
	public static final short SB_PGP_PKT_USERATTR = 17;
	public static final short SB_PGP_PKT_SYMENCPRO = 18;
	public static final short SB_PGP_PKT_MDC = 19;
    
	/**
	 * Subpacket types; 1, 8, 13 to 15 and 17 to 19 are absent, and 100 below stands apart from the
	 * run 20 to 33.
	 */
	public static final short SB_PGP_SIGSUBPKT_CREATIONTIME = 2;
	public static final short SB_PGP_SIGSUBPKT_EXPIRATIONTIME = 3;
	public static final short SB_PGP_SIGSUBPKT_EXPORTABLE = 4;
	public static final short SB_PGP_SIGSUBPKT_TRUST = 5;
	public static final short SB_PGP_SIGSUBPKT_REGEXP = 6;
	public static final short SB_PGP_SIGSUBPKT_REVOCABLE = 7;
	public static final short SB_PGP_SIGSUBPKT_KEYEXPIRATIONTIME = 9;
	public static final short SB_PGP_SIGSUBPKT_PLACEHOLDER = 10;
	public static final short SB_PGP_SIGSUBPKT_PREFERREDSYMALG = 11;
	public static final short SB_PGP_SIGSUBPKT_REVOCATIONKEY = 12;
	public static final short SB_PGP_SIGSUBPKT_ISSUERKEYID = 16;
	public static final short SB_PGP_SIGSUBPKT_NOTATIONDATA = 20;
	public static final short SB_PGP_SIGSUBPKT_PREFERREDHASHALG = 21;
	public static final short SB_PGP_SIGSUBPKT_PREFERREDCOMPRALG = 22;
	public static final short SB_PGP_SIGSUBPKT_KEYSERVERPREF = 23;
	public static final short SB_PGP_SIGSUBPKT_PREFERREDKEYSERVER = 24;
	public static final short SB_PGP_SIGSUBPKT_PRIMARYUSERID = 25;
	public static final short SB_PGP_SIGSUBPKT_POLICYURL = 26;
	public static final short SB_PGP_SIGSUBPKT_KEYFLAGS = 27;
	public static final short SB_PGP_SIGSUBPKT_SIGNERSUSERID = 28;
	public static final short SB_PGP_SIGSUBPKT_REASONFORREVOCATION = 29;
	public static final short SB_PGP_SIGSUBPKT_FEATURES = 30;
	public static final short SB_PGP_SIGSUBPKT_TARGET = 31;
	public static final short SB_PGP_SIGSUBPKT_EMBEDDED_SIG = 32;
    public static final short SB_PGP_SIGSUBPKT_ISSUER_FPR = 33;

	public static final short SB_PGP_SIGSUBPKT_X509 = 100;

    public static final short SB_PGP_USERATTR_SUBPKT_IMAGE = 1;

	/**
	 * Text encodings; the UNKNOWN value 100 below lies well apart from the 0 to 6 range.
	 */
	public static final short SB_PGP_ENCODING_AUTO = 0;
	public static final short SB_PGP_ENCODING_BINARY = 1;
	public static final short SB_PGP_ENCODING_UTF8 = 2;
	public static final short SB_PGP_ENCODING_UTF16BE = 3;
	public static final short SB_PGP_ENCODING_UTF16LE = 4;
	public static final short SB_PGP_ENCODING_UTF32BE = 5;
	public static final short SB_PGP_ENCODING_UTF32LE = 6;

	public static final short SB_PGP_ENCODING_UNKNOWN = 100;

	/**
	 * Key revocation reasons run from 0 to 3, and the user ID reason is 0x20, which is 32.
	 */
	public static final short SB_PGP_REVOCATION_NOREASON = 0x00;
	public static final short SB_PGP_REVOCATION_KEY_SUPERCEDED = 0x01;
	public static final short SB_PGP_REVOCATION_KEY_COMPROMISED = 0x02;
	public static final short SB_PGP_REVOCATION_KEY_RETIRED = 0x03;
	public static final short SB_PGP_REVOCATION_UID_NOLONGERVALID = 0x20;

	/**
	 * Each trust flag is a single bit (0x20, 0x40 or 0x80), so flags can be combined with OR and
	 * tested with AND; 0x80 is 128 with or without the cast.
	 */
	public static final short SB_PGP_TRUST_CHECKED = 0x40;
	public static final short SB_PGP_TRUST_CONTIGUOUS = 0x20;
	public static final short SB_PGP_TRUST_DISABLED = 0x20;
	public static final short SB_PGP_TRUST_BUCKSTOP = (short)0x80;
	public static final short SB_PGP_TRUST_WARNONLY = (short)0x80;

	/**
	 * Replaced in the static initializer by a nine-entry table, so the array created here is never
	 * read.
	 */
	public static int[] SKAlgorithms = new int[9];
	/**
	 * Parallel to SKAlgorithms: entry i names the cipher whose code is SKAlgorithms[i]. For
	 * example, index 3 holds code 4 and the name Blowfish, while index 8 holds CAST5 with code 3,
	 * so lookups go by position, not by code.
	 */
	public static String[] SKAlgorithmNames;
	// AEAD modes of RFC 9580 (0 is none), in the order of SBPGPUtils.aeadGetNonceSize.
	public static final int[] AEADAlgorithms = {0, 1, 2, 3};
	/**
	 * AEADAlgorithmNames[i] names AEADAlgorithms[i]; for example, index 2 is OCB.
	 */
	public static final String[] AEADAlgorithmNames = {"None", "EAX", "OCB", "GCM"};

	// the following consts describe the armor formatting
	public static TByteArrayConst BEGIN_LINE = new TByteArrayConst();
	/**
	 * These start empty and get their bytes in internalInitialize; they are declared above the
	 * static block, so they already exist when it runs.
	 */
	public static TByteArrayConst END_LINE = new TByteArrayConst();
	public static TByteArrayConst DASHSPACE = new TByteArrayConst();
	public static TByteArrayConst CLEARTEXT_ID = new TByteArrayConst();
	public static TByteArrayConst C_PGP_SIGN_DSS = new TByteArrayConst();
	public static TByteArrayConst C_PGP_SIGN_RSA = new TByteArrayConst();
	public static TByteArrayConst C_PGP_SIGN_DSS_PREFIXED = new TByteArrayConst();
	public static TByteArrayConst C_PGP_SIGN_RSA_PREFIXED = new TByteArrayConst();

	public static final short SB_PGP_WRITEFLG_NOSIGNATURES = 1;
	public static final short SB_PGP_WRITEFLG_NOHEADER = 1;
	public static final short SB_PGP_WRITEFLG_SIGHASHHEADER = 3;
	public static final short SB_PGP_WRITEFLG_SIGHASHTRAILER = 9;
	public static final short SB_PGP_WRITEFLG_WRITETRUST = 4;
    public static final short SB_PGP_WRITEFLG_SIGONLYHASHED = 4;

	/**
	 * Key trust levels leave 3 and 4 unused and share their numbers with the signature trust
	 * levels below, so the field being read decides which scale applies.
	 */
	public static final short SB_PGP_KEYTRUST_UNDEFINED = 0;
	public static final short SB_PGP_KEYTRUST_UNKNOWN = 1;
	public static final short SB_PGP_KEYTRUST_NOTTRUST = 2;
	public static final short SB_PGP_KEYTRUST_USUALTRUST = 5;
	public static final short SB_PGP_KEYTRUST_ALWAYSTRUST = 6;
	public static final short SB_PGP_KEYTRUST_INKEYRING = 7;

	public static final short SB_PGP_SIGTRUST_UNDEFINED = 0;
	public static final short SB_PGP_SIGTRUST_UNKNOWN = 1;
	public static final short SB_PGP_SIGTRUST_NOTTRUST = 2;
	public static final short SB_PGP_SIGTRUST_REASONTRUST = 5;
	public static final short SB_PGP_SIGTRUST_COMPLETETRUST = 6;
	public static final short SB_PGP_SIGTRUST_ULTIMATETRUST = 7;

	/**
	 * User ID trust uses its own scale of four values, from 0 to 3.
	 */
	public static final short SB_PGP_UIDTRUST_UNDEFINED = 0;
	public static final short SB_PGP_UIDTRUST_NOTTRUST = 1;
	public static final short SB_PGP_UIDTRUST_MARGINALTRUST = 2;
	public static final short SB_PGP_UIDTRUST_COMPLETETRUST = 3;

    static
    {
        // A nine-slot array is filled by ArrayHelper before it is published as SKAlgorithmNames,
        // to match the nine codes in SKAlgorithms.
        String[] names = new String[9];
        ArrayHelper.initStringArray(names, 0);
        SKAlgorithmNames = names;
        // The order here sets the index that SKAlgorithmNames follows, so adding a cipher means
        // growing both arrays and keeping their positions aligned.
        SKAlgorithms = new int[] {SB_PGP_ALGORITHM_SK_PLAINTEXT, SB_PGP_ALGORITHM_SK_IDEA, SB_PGP_ALGORITHM_SK_3DES, SB_PGP_ALGORITHM_SK_BLOWFISH, SB_PGP_ALGORITHM_SK_AES128,
            SB_PGP_ALGORITHM_SK_AES192, SB_PGP_ALGORITHM_SK_AES256, SB_PGP_ALGORITHM_SK_TWOFISH256, SB_PGP_ALGORITHM_SK_CAST5};

        SKAlgorithmNames[0] = "Plaintext";
        SKAlgorithmNames[1] = "IDEA";
        SKAlgorithmNames[2] = "Triple DES";
        SKAlgorithmNames[3] = "Blowfish";
        SKAlgorithmNames[4] = "AES128";
        SKAlgorithmNames[5] = "AES192";
        SKAlgorithmNames[6] = "AES256";
        SKAlgorithmNames[7] = "Twofish256";
	
        SKAlgorithmNames[8] = "CAST5";
        

		// Runs after both tables are set, so the armor constants hold their bytes once the class
		// has loaded.
		internalInitialize();
	}

    private static final void finalizeImplicit()
    {
    }  

    /**
     * Read from the innermost call outward, each deepCopyAndAssign takes the previous value, the
     * next target and the next string, so targets and strings pair in declaration order.
     * BEGIN_LINE gets BEGIN and a space, END_LINE END and a space, DASHSPACE a dash and a space,
     * CLEARTEXT_ID the signed-message header and C_PGP_SIGN_RSA pgp-sign-rsa, and fpcDeepCopy
     * hands the last value to C_PGP_SIGN_RSA_PREFIXED.
     */
    public static final void internalInitialize()
	{
        ByteArrayHelper.deepCopyAndAssign(ByteArrayHelper.deepCopyAndAssign(ByteArrayHelper.deepCopyAndAssign(ByteArrayHelper.deepCopyAndAssign(ByteArrayHelper.deepCopyAndAssign(ByteArrayHelper.deepCopyAndAssign(ByteArrayHelper.deepCopyAndAssign(TByteArrayConst.assign(SBUtils.bytesOfString("BEGIN ")), BEGIN_LINE, "END "), END_LINE, "- "), DASHSPACE,
                "-----BEGIN PGP SIGNED MESSAGE-----"), CLEARTEXT_ID, ""), C_PGP_SIGN_DSS, "pgp-sign-rsa"),
                C_PGP_SIGN_RSA, ""), C_PGP_SIGN_DSS_PREFIXED, "")
                .fpcDeepCopy(C_PGP_SIGN_RSA_PREFIXED);
    } 

	/**
	 * Overwrites all eight armor constants with values built from a null array, undoing
	 * internalInitialize; they stay cleared until internalInitialize runs again.
	 */
	public static final void internalFinalize()
	{
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(BEGIN_LINE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(END_LINE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(DASHSPACE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(CLEARTEXT_ID);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(C_PGP_SIGN_DSS);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(C_PGP_SIGN_RSA);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(C_PGP_SIGN_DSS_PREFIXED);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(C_PGP_SIGN_RSA_PREFIXED);
	}
}
