/*
 * Collects the cloud error codes, message texts and byte-array record identifiers shared by the
 * data storage classes, and hands out three handler factories. Every error code is
 * SB_CLOUD_ERROR_BASE ORed with a small ordinal, and the base itself joins the cloud facility
 * number with the cloud error flag. At class load the field initializers create the identifier
 * objects. The static block then clears the counter and factory fields and calls
 * internalInitialize, which fills those objects and sets the digest location bytes.
 * internalFinalize later resets the identifiers' content without replacing the objects, and each
 * factory getter builds its factory on first use under SBUtils' global lock.
 */
package obnorix.Cloud;

import obnorix.Base.ByteArrayConstCopier;
import obnorix.Base.ByteArrayConstFactory;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Final and made only of static members, so it works as a holder of constants and shared state.
 */
public final class SBDataStorage 
{
	/**
	 * Equals ERROR_FACILITY_CLOUD | ERROR_CLOUD_ERROR_FLAG, though written as a literal: 0x1F <<
	 * 12 is 0x1F000, and 0x1F000 | 0x800 is 0x1F800.
	 */
	public static final int SB_CLOUD_ERROR_BASE = 0x1F800;
	/**
	 * Bit 11 of the base. Every ordinal below is at most 0x47, well under 0x800, so ORing an
	 * ordinal into the base never reaches this bit or the facility bits.
	 */
	public static final short ERROR_CLOUD_ERROR_FLAG = (short)(0x800);
	public static final int ERROR_FACILITY_CLOUD = (0x1F << 12);

	/**
	 * Each code is the base ORed with its ordinal; since the base's low eleven bits are clear, the
	 * OR equals an addition, so ordinal 0x0001 gives 0x1F801. These are compile-time constants,
	 * which Java inlines into the classes that use them, so those classes must be recompiled after
	 * a value changes.
	 */
	public static final int SB_CLOUD_ERROR_INTERNAL_ERROR = SB_CLOUD_ERROR_BASE | 0x0001;
	public static final int SB_CLOUD_ERROR_UNSUPPORTED_OPERATION = SB_CLOUD_ERROR_BASE | 0x0002;
	public static final int SB_CLOUD_ERROR_WRONG_METADATA_MODE = SB_CLOUD_ERROR_BASE | 0x0003;
	public static final int SB_CLOUD_ERROR_CRC_CHECK_IN_PT_ONLY = SB_CLOUD_ERROR_BASE | 0x0004;	
	public static final int SB_CLOUD_ERROR_HTTP_REQUEST_FAILED = SB_CLOUD_ERROR_BASE | 0x0005;
	public static final int SB_CLOUD_ERROR_BAD_PARAMETERS = SB_CLOUD_ERROR_BASE | 0x0006;
	public static final int SB_CLOUD_ERROR_LISTING_COMPLETED = SB_CLOUD_ERROR_BASE | 0x0007;
	public static final int SB_CLOUD_ERROR_OBJECT_EXISTS = SB_CLOUD_ERROR_BASE | 0x0008;
	public static final int SB_CLOUD_ERROR_NOT_IMPLEMENTED = SB_CLOUD_ERROR_BASE | 0x0009;
	public static final int SB_CLOUD_ERROR_NO_BUCKET = SB_CLOUD_ERROR_BASE | 0x000A;
	public static final int SB_CLOUD_ERROR_UNEXPECTED_MESSAGE = SB_CLOUD_ERROR_BASE | 0x000B;
	public static final int SB_CLOUD_ERROR_VERSIONING_DISABLED = SB_CLOUD_ERROR_BASE | 0x000C;
	/**
	 * Its ordinal 0x2D lies outside the run around it, and ordinals are not declared in numeric
	 * order, so a new code must be checked against the whole list to pick an unused value.
	 */
	public static final int SB_CLOUD_ERROR_INVALID_RESPONSE = SB_CLOUD_ERROR_BASE | 0x002D;
	public static final int SB_CLOUD_ERROR_NO_HTTP_CLIENT = SB_CLOUD_ERROR_BASE | 0x000F;
	public static final int SB_CLOUD_ERROR_BAD_NOTIFY_CONFIG = SB_CLOUD_ERROR_BASE | 0x000D;
	public static final int SB_CLOUD_ERROR_OPERATION_FAILED = SB_CLOUD_ERROR_BASE | 0x000E;
	public static final int SB_CLOUD_ERROR_INVALID_OBJECT_NAME = SB_CLOUD_ERROR_BASE | 0x0010;
	/**
	 * No code in this class uses ordinal 0x11, which 0x10 and 0x12 bracket.
	 */
	public static final int SB_CLOUD_ERROR_INTERRUPTED_BY_USER = SB_CLOUD_ERROR_BASE | 0x0012;
	public static final int SB_CLOUD_ERROR_STORAGE_NOT_FOUND = SB_CLOUD_ERROR_BASE | 0x0013;
	public static final int SB_CLOUD_ERROR_STREAM_NOT_READABLE = SB_CLOUD_ERROR_BASE | 0x0014;
	public static final int SB_CLOUD_ERROR_STREAM_NOT_WRITEABLE = SB_CLOUD_ERROR_BASE | 0x0015;

	public static final int SB_CLOUD_ERROR_EDIT_MEDIA_URL_NOT_FOUND = SB_CLOUD_ERROR_BASE | 0x0016;
	public static final int SB_CLOUD_ERROR_CANT_MODIFY_METADATA = SB_CLOUD_ERROR_BASE | 0x0018;
	public static final int SB_CLOUD_ERROR_UNSUPPORTED_FEATURE = SB_CLOUD_ERROR_BASE | 0x0017;
	public static final int SB_CLOUD_ERROR_EDIT_URL_NOT_FOUND = SB_CLOUD_ERROR_BASE | 0x001A;
	public static final int SB_CLOUD_ERROR_OBJECT_NOT_FOUND = SB_CLOUD_ERROR_BASE | 0x001B;
	public static final int SB_CLOUD_ERROR_OBJECT_NOT_FOLDER = SB_CLOUD_ERROR_BASE | 0x001D;
	public static final int SB_CLOUD_ERROR_OBJECT_URL_NOT_AVAIL = SB_CLOUD_ERROR_BASE | 0x001E;
	public static final int SB_CLOUD_ERROR_FILE_INACCESSIBLE = SB_CLOUD_ERROR_BASE | 0x001F;
	public static final int SB_CLOUD_ERROR_AUTH_FAILED = SB_CLOUD_ERROR_BASE | 0x001C;
	public static final int SB_CLOUD_ERROR_AUTH_NOT_STARTED = SB_CLOUD_ERROR_BASE | 0x0020;
	public static final int SB_CLOUD_ERROR_UPLOAD_NOT_STARTED = SB_CLOUD_ERROR_BASE | 0x0021;
	public static final int SB_CLOUD_ERROR_INVALID_AUTH_CODE = SB_CLOUD_ERROR_BASE | 0x0022;
	public static final int SB_CLOUD_ERROR_CANT_PRESERVE_METADATA = SB_CLOUD_ERROR_BASE | 0x0023;
	public static final int SB_CLOUD_ERROR_PROPERTY_NOT_FOUND = SB_CLOUD_ERROR_BASE | 0x002C;
	public static final int SB_CLOUD_ERROR_INVALID_JSON_RESPONSE = SB_CLOUD_ERROR_BASE | 0x0024;
	public static final int SB_CLOUD_ERROR_FAILED_GET_COPY_REF = SB_CLOUD_ERROR_BASE | 0x0025;
	public static final int SB_CLOUD_ERROR_CANT_CONSTRUCT_MDPATH = SB_CLOUD_ERROR_BASE | 0x0026;
	public static final int SB_CLOUD_ERROR_UNSUPPORTED_MD_LOCATION = SB_CLOUD_ERROR_BASE | 0x0027;
	/**
	 * No code in this class uses ordinal 0x28.
	 */
	public static final int SB_CLOUD_ERROR_INVALID_ACCOUNT_INFO = SB_CLOUD_ERROR_BASE | 0x0029;

	public static final int SB_CLOUD_ERROR_INVALID_OBJECT_KIND = SB_CLOUD_ERROR_BASE | 0x002B;
	public static final int SB_CLOUD_ERROR_INVALID_OPERATION = SB_CLOUD_ERROR_BASE | 0x002B;

	public static final int SB_CLOUD_ERROR_BAD_JSON_OBJ = SB_CLOUD_ERROR_BASE | 0x002A;
	
	public static final int SB_CLOUD_ERROR_RESUME_UPLOAD_FAILED = SB_CLOUD_ERROR_BASE | 0x002E;
	public static final int SB_CLOUD_ERROR_RESUME_INVALID_RANGE = SB_CLOUD_ERROR_BASE | 0x002F;
	public static final int SB_CLOUD_ERROR_SERVER_REPORTED_ERROR = SB_CLOUD_ERROR_BASE | 0x0030;
	public static final int SB_CLOUD_ERROR_NO_RESUME_ID = SB_CLOUD_ERROR_BASE | 0x0031;
	public static final int SB_CLOUD_ERROR_WRONG_OBJECT_TYPE = SB_CLOUD_ERROR_BASE | 0x0032;
	public static final int SB_CLOUD_ERROR_UPLOAD_NOT_COMPLETED = SB_CLOUD_ERROR_BASE | 0x0033;
	public static final int SB_CLOUD_ERROR_COMMENTS_NOT_ENABLED = SB_CLOUD_ERROR_BASE | 0x0034;
	public static final int SB_CLOUD_ERROR_TAGS_NOT_ENABLED = SB_CLOUD_ERROR_BASE | 0x0035;
	public static final int SB_CLOUD_ERROR_INVALID_OBJECT_ID = SB_CLOUD_ERROR_BASE | 0x0036;
	public static final int SB_CLOUD_ERROR_NO_AUTH_EVENT_HANDLER = SB_CLOUD_ERROR_BASE | 0x0037;
	public static final int SB_CLOUD_ERROR_COPY_FAILED = SB_CLOUD_ERROR_BASE | 0x0038;

	public static final int SB_CLOUD_ERROR_COPY_TIMEOUT = SB_CLOUD_ERROR_BASE | 0x0039;
	public static final int SB_CLOUD_ERROR_ACCESS_DENIED = SB_CLOUD_ERROR_BASE | 0x003A;
	public static final int SB_CLOUD_ERROR_CONTENT_NOT_READY = SB_CLOUD_ERROR_BASE | 0x003B;
	public static final int SB_CLOUD_ERROR_FAILED_BITS_SESSION = SB_CLOUD_ERROR_BASE | 0x003C;
	public static final int SB_CLOUD_ERROR_BAD_STREAM = SB_CLOUD_ERROR_BASE | 0x003E;
	public static final int SB_CLOUD_ERROR_ACCESS_TOKEN_EXPIRED = SB_CLOUD_ERROR_BASE | 0x003D;
	public static final int SB_CLOUD_ERROR_OPERATION_TIMEOUT = SB_CLOUD_ERROR_BASE | 0x003F;
	public static final int SB_CLOUD_ERROR_FOLDER_NOT_SHARED = SB_CLOUD_ERROR_BASE | 0x0040;
	public static final int SB_CLOUD_ERROR_FILE_NOT_SHARED = SB_CLOUD_ERROR_BASE | 0x0041;

	public static final int SB_CLOUD_ERROR_CANT_DELETE_DELETED_OBJECT = SB_CLOUD_ERROR_BASE | 0x0042;
	public static final int SB_CLOUD_ERROR_CANT_COPY_DELETED_OBJECT = SB_CLOUD_ERROR_BASE | 0x0043;
	/**
	 * Ordinal 0x19 sits among the 0x4x codes; it fills the gap between 0x18 and 0x1A.
	 */
	public static final int SB_CLOUD_ERROR_CANT_COPY_FOLDERS = SB_CLOUD_ERROR_BASE | 0x0019;
	public static final int SB_CLOUD_ERROR_UNSUPPORTED_OBJECT_TYPE = SB_CLOUD_ERROR_BASE | 0x0044;
	public static final int SB_CLOUD_ERROR_NO_APPLICATION_KEY = SB_CLOUD_ERROR_BASE | 0x0045;
	public static final int SB_CLOUD_ERROR_SERVICE_NOT_FOUND = SB_CLOUD_ERROR_BASE | 0x0046;
	public static final int SB_CLOUD_ERROR_ACCOUNT_NOT_FOUND = SB_CLOUD_ERROR_BASE | 0x0047;

	/**
	 * Public string constants are inlined the same way as the error codes, so a changed value
	 * reaches other classes only when they are recompiled.
	 */
	public static final String SB_DEFSECHANDLER_MD_NAME = "eldosdefsecinfo";
	public static final String SB_CONTENTLENGTH_MD_NAME = "eldoscontentlength";

	/**
	 * Created by the field initializer with the no-argument constructor before the static block
	 * runs; internalInitialize later fills this object rather than replacing it, and this class
	 * never reassigns the field.
	 */
	static TByteArrayConst SB_OID_ELDOS_AUTHINFO = new TByteArrayConst();

	static TByteArrayConst SB_OID_ELDOS_AUTHINFO_NONE = new TByteArrayConst();	
	static TByteArrayConst SB_OID_ELDOS_AUTHINFO_BASIC = new TByteArrayConst();

	static TByteArrayConst SB_OID_ELDOS_AUTHINFO_EXTENDED = new TByteArrayConst();
	static TByteArrayConst SB_OID_ELDOS_SECINFO = new TByteArrayConst();	
	static TByteArrayConst SB_OID_ELDOS_SECINFO_DEFAULT = new TByteArrayConst();	
	static TByteArrayConst SB_OID_ELDOS_ENCINFO = new TByteArrayConst();
	
	static TByteArrayConst SB_OID_ELDOS_DATAINFO = new TByteArrayConst();	
	/**
	 * Left at Java's default 0 until internalInitialize sets them to 1, 2 and 3; internalFinalize
	 * leaves them untouched.
	 */
	static byte SB_DIGEST_LOCATION_LOCAL;
	static byte SB_DIGEST_LOCATION_APPENDED_TO_DATA;
	static byte SB_DIGEST_LOCATION_EMBEDDED_TO_DATA;

	/**
	 * Filled by the second chain in internalInitialize, together with ENCINFO and DATAINFO.
	 */
	static TByteArrayConst SB_OID_ELDOS_TRAILER = new TByteArrayConst();
	static TByteArrayConst SB_OID_ELDOS_TRAILER_PROPERTY = new TByteArrayConst();
	static TByteArrayConst SB_OID_ELDOS_TRAILER_PROPERTY_DATA_HASH = new TByteArrayConst();
	static TByteArrayConst SB_OID_ELDOS_TRAILER_PROPERTY_METADATA_HASH = new TByteArrayConst();

	/**
	 * Raised by one on each tickCounter call; the static block starts it at 0.
	 */
	static long G_TickCounter;
	/**
	 * Set to 24 in the static block; tickCounter does not compare G_TickCounter with it.
	 */
	static int tickCounterMaxCount;
	/**
	 * Backing fields for the three getters below: null until the first getter call, and this class
	 * never sets them back to null after creation.
	 */
	static TElDSKeyProtectionHandlersFactory G_KeyProtectionHandlersFactory;
	static TElDataStorageSecurityHandlersFactory G_DataStorageSecurityHandlersFactory;
	static TElDataStorageEncodingHandlersFactory G_DataStorageEncodingHandlersFactory;

	/**
	 * Message texts. Those with %d or %s use Java format placeholders and need one int or one
	 * string argument respectively when formatted.
	 */
	public static final String SAttemptToAccessMetadataFilesInEmbMDMode = "Attempt to access metadata files in embedded metadata mode";

	/**
	 * Package-private, unlike the public texts, so only classes in obnorix.Cloud can read it.
	 */
	final static String SBadAuthInfo = "Bad data authentication info";

	final static String SBadUserDataChecksum = "Bad user data checksum";
	final static String SBadSecurityInfo = "Bad security info";
	final static String SUnsupportedDataEncryptionAlgorithm = "Unsupported data encryption algorithm";
	final static String SBadBlockSize = "Bad block size";

	final static String SBadSecurityInfoInt = "Bad security info, error %d";

	final static String SRandomAccessNotSupported = "Random access to encoded objects is not supported";

	final static String SPerBlockAccessUnsupported = "Per block access is not supported in this mode";

	final static String SObjectIsStoredInUnencryptedForm = "Object is stored in unencrypted form";

	final static String SBadKeyInfo = "Bad key info record";

	final static String SBadKeyMaterial = "Bad key material";

	final static String SBadContentType = "Bad content type";

	final static String SIncompatibleDestinationSecurityHandler = "Incompatible destination security handler or its configuration";

	final static String SCannotCopyProtectedObjectToUnprotected = "Cannot copy protected object to unprotected";

	final static String SCannotCopyUnprotectedObjectToProtected = "Cannot copy unprotected object to protected";

	public static final String SCantCopyDeletedObject = "Cannot copy a deleted object";

	public static final String SCantDeleteDeletedObject = "Cannot delete a deleted object";
	
	final static String SKeyEncryptionAlgorithmNotSet = "Key encryption algorithm is not set";

	final static String SUnsupportedKeyEncryptionAlgorithm = "Unsupported key encryption algorithm";
	final static String SUnsupportedHMACAlgorithm = "Unsupported HMAC algorithm";
	final static String SNoEncryptionKeyMaterialFound = "No encryption key material found";
	
	final static String SSignatureValidationFailed = "Signature validation failed (%d)";


	final static String SUnsupportedSecurityHandlerType = "Unsupported security handler type";
	
	final static String SFailedToExtractKeyMaterial = "Failed to extract key material";
	
	final static String SInternalError = "Internal error";
	
	final static String SBadEnvelopedData = "Bad enveloped data";
	
	final static String SEncryptionKeyNotAvailable = "Encryption key is not available";
	
	final static String SNoEncryptionCertificatesFound = "No encryption certificates found";
	
	final static String SFailedToCreateSecurityHandler = "Failed to create security handler of the needed type";
	final static String SObjectDoesNotExist = "Object does not exist";
	final static String SStreamObjectIsBad = "Stream object is bad";
	
	final static String SExtAuthNotSupportedByHandler = "Extended authentication information is not supported by the selected encoding handler";
	final static String SUnsupportedAuthInfoType = "Unsupported auth info type";
	final static String SUnsupportedOperation = "Unsupported operation";
	final static String SDataAuthenticationFailed = "Data authentication failed";
	
	public static final String SUnsupportedObjectType = "Unsupported object type";
	final static String SSizeShouldBeAMultipleOfBlockSize = "Size should be a multiple of block size";
	final static String SOffsetShouldBeAMultipleOfBlockSize = "Offset should be a multiple of block size";

	final static String SEncryptionErrorInt = "Encryption error (%d)";

	final static String SDecryptionErrorInt = "Decryption error (%d)";
	
	final static String SEncodingHandlerNotFoundStr = "The encoding handler (%s) not found";
	final static String SEncodingHandlerAlreadyRegisteredStr = "The encoding handler (%s) already registered";
	final static String SNoSigningCertificate = "No signing-capable certificate found";
	
	final static String SHandlerAlreadyRegisteredStr = "The handler (%s) already registered";
	final static String SHandlerNotFoundStr = "The handler (%s) not found";
	
	final static String SMetadataDigestMismatch = "Metadata digest mismatch";

	final static String SOperationUnsupportedInExtMDMode = "Operation is unsupported in external metadata mode";

	public static final String SFileNotShared = "File is not shared";
	public static final String SFolderNotShared = "Folder is not shared";
	public static final String SInvalidAccountInfo = "Invalid account info object";
	public static final String SInvalidJsonResponse = "Invalid JSON response";
	public static final String SInvalidObjectID = "Invalid object identifier";
	public static final String SInvalidObjectKind = "Invalid object kind";
	public static final String SOperationTimeout = "Operation timeout";
	public static final String SWrongObjectType = "Wrong object type";
	
	private static final void SBDATASTORAGE_$$_finalize_implicit()
	{
	}

	/**
	 * Returns the shared key protection handlers factory, creating it on the first call and
	 * returning the same object on each later call.
	 */
	public final static TElDSKeyProtectionHandlersFactory keyProtectionHandlersFactory()
	{		
		// Unlocked first check: once the factory exists, callers return it without taking the
		// global lock.
		if (G_KeyProtectionHandlersFactory == null)
		{
			SBUtils.acquireGlobalLock();
			try
			{
				// Second check under the lock: a thread that waited while another thread created
				// the factory finds it set here and does not build a second one.
				if (G_KeyProtectionHandlersFactory == null)
				{
					G_KeyProtectionHandlersFactory = new TElDSKeyProtectionHandlersFactory();
					// Registered inside the lock, right after creation, so registerGlobalObject
					// receives this factory only once from this method.
					SBUtils.registerGlobalObject(G_KeyProtectionHandlersFactory);
				}
			}
			finally
			{
				// In finally so that an exception from the constructor or from
				// registerGlobalObject does not leave the global lock held; if the constructor
				// threw, the field stays null and the next call tries again.
				SBUtils.releaseGlobalLock();
			}
		}
		return G_KeyProtectionHandlersFactory;
	}

	/**
	 * Same double-checked creation as keyProtectionHandlersFactory, for the security handlers
	 * factory; it takes the same global lock, so the first creation of one factory waits for
	 * another's.
	 */
	public final static TElDataStorageSecurityHandlersFactory dataStorageSecurityHandlersFactory()
	{
		if (G_DataStorageSecurityHandlersFactory == null)
		{
			SBUtils.acquireGlobalLock();
			try
			{
				if (G_DataStorageSecurityHandlersFactory == null)
				{
					G_DataStorageSecurityHandlersFactory = new TElDataStorageSecurityHandlersFactory();
					SBUtils.registerGlobalObject(G_DataStorageSecurityHandlersFactory);
				}
			}
			finally
			{
				SBUtils.releaseGlobalLock();
			}
		}
		return G_DataStorageSecurityHandlersFactory;
	}

	/**
	 * Same pattern again for the encoding handlers factory.
	 */
	public final static TElDataStorageEncodingHandlersFactory dataStorageEncodingHandlersFactory()
	{
		if (G_DataStorageEncodingHandlersFactory == null)
		{
			SBUtils.acquireGlobalLock();
			try
			{
				if (G_DataStorageEncodingHandlersFactory == null)
				{
					G_DataStorageEncodingHandlersFactory = new TElDataStorageEncodingHandlersFactory();
					SBUtils.registerGlobalObject(G_DataStorageEncodingHandlersFactory);
				}
			}
			finally
			{
				SBUtils.releaseGlobalLock();
			}
		}
		return G_DataStorageEncodingHandlersFactory;
	}

	/**
	 * Resets all twelve identifier fields: each one is passed to fpcDeepCopy of a constant built
	 * from a null array. The fields are not reassigned, so they stay non-null, and the digest
	 * location bytes and the factories keep their values.
	 */
	public final static void internalFinalize()
	{
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_ELDOS_AUTHINFO);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_ELDOS_AUTHINFO_NONE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_ELDOS_AUTHINFO_BASIC);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_ELDOS_AUTHINFO_EXTENDED);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_ELDOS_SECINFO);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_ELDOS_SECINFO_DEFAULT);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_ELDOS_ENCINFO);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_ELDOS_DATAINFO);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_ELDOS_TRAILER);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_ELDOS_TRAILER_PROPERTY);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_ELDOS_TRAILER_PROPERTY_DATA_HASH);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_ELDOS_TRAILER_PROPERTY_METADATA_HASH);
	}

	/**
	 * Fills the twelve identifier objects in two nested chains and sets the three digest location
	 * bytes. It relies on the field initializers having already created the objects it passes as
	 * arguments, which the static block ensures by calling it last.
	 */
	public final static void internalInitialize()
	{
		// The nesting is evaluated from the innermost call outward: createConst runs first, then
		// each copyAndCreateConst gets the previous result, the next field and a string, so the
		// fields are taken in the order AUTHINFO, NONE, BASIC, EXTENDED, SECINFO, and the
		// outermost result goes to SECINFO_DEFAULT through fpcDeepCopy. Adding a field means one
		// more wrapping call and a matching argument line at the position its order requires.
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstFactory.createConst(""),
		SB_OID_ELDOS_AUTHINFO,""),
		SB_OID_ELDOS_AUTHINFO_NONE,""),
		SB_OID_ELDOS_AUTHINFO_BASIC,""),
		SB_OID_ELDOS_AUTHINFO_EXTENDED,""),
		SB_OID_ELDOS_SECINFO,"").
		fpcDeepCopy(SB_OID_ELDOS_SECINFO_DEFAULT);
		SB_DIGEST_LOCATION_LOCAL = 1;
		SB_DIGEST_LOCATION_APPENDED_TO_DATA = 2;
		SB_DIGEST_LOCATION_EMBEDDED_TO_DATA = 3;
		// Second chain with the same shape: ENCINFO, DATAINFO, TRAILER, TRAILER_PROPERTY and
		// TRAILER_PROPERTY_DATA_HASH in that order, with the final result going to
		// TRAILER_PROPERTY_METADATA_HASH.
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstFactory.createConst(""),
		SB_OID_ELDOS_ENCINFO,""),
		SB_OID_ELDOS_DATAINFO,""),
		SB_OID_ELDOS_TRAILER,""),
		SB_OID_ELDOS_TRAILER_PROPERTY,""),
		SB_OID_ELDOS_TRAILER_PROPERTY_DATA_HASH,"").
		fpcDeepCopy(SB_OID_ELDOS_TRAILER_PROPERTY_METADATA_HASH);
	}

	/**
	 * Adds one to G_TickCounter and nothing else; it neither checks tickCounterMaxCount nor resets
	 * the count.
	 */
	public final static void tickCounter()
	{
		G_TickCounter += 1;
	}

	/**
	 * Runs once when the class loads, after the field initializers declared above it.
	 */
	static
	{
		G_TickCounter = 0;
		tickCounterMaxCount = 24;
		G_KeyProtectionHandlersFactory = null;
		G_DataStorageSecurityHandlersFactory = null;
		G_DataStorageEncodingHandlersFactory = null;
		// Called last so that the counters and factory fields are set first and the identifier
		// objects, created by the earlier field initializers, already exist.
		internalInitialize();
	}

}
