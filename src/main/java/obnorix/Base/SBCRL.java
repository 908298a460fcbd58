/*
 * Holds the shared tables for CRL handling: format and error codes, extension flag bits, the
 * extension and hold instruction OID constants, and the text for each error code. The static block
 * fills ErrorDescriptions and then calls internalInitialize, which sets the OID constants and then
 * hands the texts to SBErrors through registerErrors. internalFinalize resets the same OID
 * constants. crlObjectFactory creates one TElCRLObjectFactory the first time it is called, under
 * the global lock from SBUtils, and returns that same instance on every later call.
 */
package obnorix.Base;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;

import java.util.Date;

public final class SBCRL
{


	// CRL format
	public static final int crlfUnknown = 0;
	public static final int crlfDER = 1;
	public static final int crlfPEM = 2;

	// CRL Error Codes
	public static final int SB_CRL_ERROR_FIRST = 0x2201;
	public static final int SB_CRL_ERROR_INVALID_FORMAT = SB_CRL_ERROR_FIRST + 0;
	public static final int SB_CRL_ERROR_BAD_SIGNATURE_ALGORITHM = SB_CRL_ERROR_FIRST + 1;
	public static final int SB_CRL_ERROR_INVALID_ISSUER = SB_CRL_ERROR_FIRST + 2;
	public static final int SB_CRL_ERROR_INVALID_SIGNATURE = SB_CRL_ERROR_FIRST + 3;
	public static final int SB_CRL_ERROR_UNSUPPORTED_VERSION = SB_CRL_ERROR_FIRST + 4;
	public static final int SB_CRL_ERROR_UNSUPPORTED_ALGORITHM = SB_CRL_ERROR_FIRST + 5;
	public static final int SB_CRL_ERROR_INVALID_CERTIFICATE = SB_CRL_ERROR_FIRST + 6;
	public static final int SB_CRL_ERROR_ALREADY_EXISTS = SB_CRL_ERROR_FIRST + 7;
	public static final int SB_CRL_ERROR_NOT_FOUND = SB_CRL_ERROR_FIRST + 8;
	public static final int SB_CRL_ERROR_PRIVATE_KEY_NOT_FOUND = SB_CRL_ERROR_FIRST + 9;
	public static final int SB_CRL_ERROR_UNSUPPORTED_CERTIFICATE = SB_CRL_ERROR_FIRST + 10;
	public static final int SB_CRL_ERROR_INTERNAL_ERROR = SB_CRL_ERROR_FIRST + 11;
	public static final int SB_CRL_ERROR_BUFFER_TOO_SMALL = SB_CRL_ERROR_FIRST + 12;
	public static final int SB_CRL_ERROR_NOTHING_TO_VERIFY = SB_CRL_ERROR_FIRST + 13;
	public static final int SB_CRL_ERROR_NO_SIGNED_CRL_FOUND = SB_CRL_ERROR_FIRST + 14;
	public static final int SB_CRL_ERROR_ABSTRACT_ERROR = SB_CRL_ERROR_FIRST + 15;
	/**
	 * LAST is tied to the highest code, so a new code must also move LAST; ErrorDescriptions and
	 * the range given to SBErrors both grow with it.
	 */
	public static final int SB_CRL_ERROR_LAST = SB_CRL_ERROR_ABSTRACT_ERROR;

	/**
	 * CRL-level extension flags are distinct powers of two, so several can be ORed into one mask,
	 * for example CRLNumber | DeltaCRLIndicator = 12.
	 */
	public static final short crlAuthorityKeyIdentifier = 1;
	public static final short crlIssuerAlternativeName = 2;
	public static final short crlCRLNumber = 4;
	public static final short crlDeltaCRLIndicator = 8;
	public static final short crlIssuingDistributionPoint = 16;
	/**
	 * Entry-level flags start again at 1, so they share values with the CRL-level flags above
	 * (crlReasonCode equals crlAuthorityKeyIdentifier); a mask must hold flags from one set only.
	 */
	public static final short crlReasonCode = 1;
	public static final short crlHoldInstructionCode = 2;
	public static final short crlInvalidityDate = 4;
	public static final short crlCertificateIssuer = 8;

	/**
	 * Static initializers run in textual order, so these constants exist before the static block
	 * below calls internalInitialize on them.
	 */
	static TByteArrayConst SB_OID_EXT_AUTHORITYKEYIDENTIFIER = new TByteArrayConst();
	static TByteArrayConst SB_OID_EXT_ISSUERALTERNATIVENAME = new TByteArrayConst();
	static TByteArrayConst SB_OID_EXT_CRLNUMBER = new TByteArrayConst();
	static TByteArrayConst SB_OID_EXT_DELTACRLINDICATOR = new TByteArrayConst();
	static TByteArrayConst SB_OID_EXT_ISSUINGDISTRIBUTIONPOINT = new TByteArrayConst();
	static TByteArrayConst SB_OID_EXT_REASONCODE = new TByteArrayConst();
	static TByteArrayConst SB_OID_EXT_HOLDINSTRUCTIONCODE = new TByteArrayConst();
	static TByteArrayConst SB_OID_EXT_INVALIDITYDATE = new TByteArrayConst();
	static TByteArrayConst SB_OID_EXT_CERTIFICATEISSUER = new TByteArrayConst();
	/**
	 * Sized from LAST - 8705 + 1 = 16 slots; a code is stored at code - 8705, so
	 * SB_CRL_ERROR_INVALID_ISSUER (8707) lands in slot 2.
	 */
	static AnsiString [] ErrorDescriptions = new AnsiString[SB_CRL_ERROR_LAST - 8705 + 1];
	static TByteArrayConst SB_OID_EXT_HIC_NONE = new TByteArrayConst();
	static TByteArrayConst SB_OID_EXT_HIC_CALLISSUER = new TByteArrayConst();
	static TByteArrayConst SB_OID_EXT_HIC_REJECT = new TByteArrayConst();


	static
	{
		ArrayHelper.initArray((Object[]) ErrorDescriptions, 0);
		ErrorDescriptions[SB_CRL_ERROR_INVALID_FORMAT - 8705] = AnsiString.fromString(SBCRL.SCrlErrorInvalidFormat);
		ErrorDescriptions[SB_CRL_ERROR_BAD_SIGNATURE_ALGORITHM - 8705] = AnsiString.fromString(SBCRL.SCrlErrorBadSignatureAlgorithm);
		ErrorDescriptions[SB_CRL_ERROR_INVALID_ISSUER - 8705] = AnsiString.fromString(SBCRL.SCrlErrorInvalidIssuer);
		ErrorDescriptions[SB_CRL_ERROR_INVALID_SIGNATURE - 8705] = AnsiString.fromString(SBCRL.SCrlErrorInvalidSignature);
		ErrorDescriptions[SB_CRL_ERROR_UNSUPPORTED_VERSION - 8705] = AnsiString.fromString(SBCRL.SCrlErrorUnsupportedVersion);
		ErrorDescriptions[SB_CRL_ERROR_UNSUPPORTED_ALGORITHM - 8705] = AnsiString.fromString(SBCRL.SCrlErrorUnsupportedAlgorithm);
		ErrorDescriptions[SB_CRL_ERROR_INVALID_CERTIFICATE - 8705] = AnsiString.fromString(SBCRL.SCrlErrorInvalidCertificate);
		// These two codes get no text, so their slots stay null.
		ErrorDescriptions[SB_CRL_ERROR_ALREADY_EXISTS - 8705] = null;
		ErrorDescriptions[SB_CRL_ERROR_NOT_FOUND - 8705] = null;
		ErrorDescriptions[SB_CRL_ERROR_PRIVATE_KEY_NOT_FOUND - 8705] = AnsiString.fromString(SBCRL.SCrlErrorPrivateKeyNotFound);
		ErrorDescriptions[SB_CRL_ERROR_UNSUPPORTED_CERTIFICATE - 8705] = AnsiString.fromString(SBCRL.SCrlErrorUnsupportedCertificate);
		ErrorDescriptions[SB_CRL_ERROR_INTERNAL_ERROR - 8705] = AnsiString.fromString(SBCRL.SCrlErrorInternalError);
		ErrorDescriptions[SB_CRL_ERROR_BUFFER_TOO_SMALL - 8705] = AnsiString.fromString(SBCRL.SCrlErrorBufferTooSmall);
		ErrorDescriptions[SB_CRL_ERROR_NOTHING_TO_VERIFY - 8705] = AnsiString.fromString(SBCRL.SCrlErrorNothingToVerify);
		ErrorDescriptions[SB_CRL_ERROR_NO_SIGNED_CRL_FOUND - 8705] = AnsiString.fromString(SBCRL.SCrlErrorNoSignedCrlFound);
		// The abstract-object code reuses the clone message rather than its own SCrlError text.
		ErrorDescriptions[SB_CRL_ERROR_ABSTRACT_ERROR - 8705] = AnsiString.fromString(SBCRL.SCannotCloneAbstractObject);
		// Runs only after every slot is set, because registerErrors reads ErrorDescriptions and
		// would otherwise register incomplete texts.
		internalInitialize();
	}

	public static final void internalInitialize()
	{
		{
			// Fills the extension and hold instruction OID constants one after another
			ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
				ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
				ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
				ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstFactory.createConst(""),
				SB_OID_EXT_AUTHORITYKEYIDENTIFIER, ""), SB_OID_EXT_ISSUERALTERNATIVENAME, ""),
				SB_OID_EXT_CRLNUMBER, ""), SB_OID_EXT_DELTACRLINDICATOR, ""),
				SB_OID_EXT_ISSUINGDISTRIBUTIONPOINT, ""), SB_OID_EXT_REASONCODE, ""),
				SB_OID_EXT_HOLDINSTRUCTIONCODE, ""), SB_OID_EXT_INVALIDITYDATE, ""),
				SB_OID_EXT_CERTIFICATEISSUER, ""), SB_OID_EXT_HIC_NONE,
				""), SB_OID_EXT_HIC_CALLISSUER, "")
				.fpcDeepCopy(SB_OID_EXT_HIC_REJECT);
		}
		// Errors are registered after the OID constants are set, and each call to
		// internalInitialize registers the same code range again.
		registerErrors();
	}

	public static final void internalFinalize()
	{
		{
			// Each of the twelve OID constants set in internalInitialize is passed to fpcDeepCopy
			// of a constant assigned from a null array, one line per field.
			TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_OID_EXT_AUTHORITYKEYIDENTIFIER);
			TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_OID_EXT_ISSUERALTERNATIVENAME);
			TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_OID_EXT_CRLNUMBER);
			TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_OID_EXT_DELTACRLINDICATOR);
			TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_OID_EXT_ISSUINGDISTRIBUTIONPOINT);
			TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_OID_EXT_REASONCODE);
			TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_OID_EXT_HOLDINSTRUCTIONCODE);
			TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_OID_EXT_INVALIDITYDATE);
			TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_OID_EXT_CERTIFICATEISSUER);
			TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_OID_EXT_HIC_NONE);
			TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_OID_EXT_HIC_CALLISSUER);
			TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_OID_EXT_HIC_REJECT);
		}
	}

	static double YEAR2050 = 54789.0;
	/**
	 * This initializer comes after the static block and so runs after it; a factory set during
	 * internalInitialize would be replaced by this null.
	 */
	static TElCRLObjectFactory G_CRLObjectFactory = null;

	public static final TElCRLObjectFactory crlObjectFactory()
	{
		// The first check skips the lock once the factory exists; the second check, made under the
		// lock, stops two threads that both saw null from each creating a factory.
		if (G_CRLObjectFactory == null)
		{
			SBUtils.acquireGlobalLock();
			try
			{
				if (G_CRLObjectFactory == null)
				{
					G_CRLObjectFactory = new TElCRLObjectFactory();
					// The new factory is handed to SBUtils as a global object before the lock is
					// released.
					SBUtils.registerGlobalObject(G_CRLObjectFactory);
				} 
			}
			finally
			{
				SBUtils.releaseGlobalLock();
			}
		}
		return G_CRLObjectFactory;
	}


	/**
	 * These are compile-time String constants, so the static block above can read them even though
	 * they are declared after it.
	 */
	static final String SInvalidCRL = "Invalid CRL";
	static final String SInvalidCRLEntry = "Invalid CRL entry";
	static final String SInconsistentCRLFactoryMode = "Inconsistent CRL factory mode";
	static final String SCannotCloneAbstractObject = "Cannot clone abstract CRL object";
	static final String SNumberTooLong = "Number is too long to fit into 32 bit integer";
	static final String SCrlErrorInvalidFormat = "The format of the data buffer is not valid";
	static final String SCrlErrorBadSignatureAlgorithm = "The CRL is signed with unknown or unsupported algorithm";
	static final String SCrlErrorInvalidIssuer = "The CRL was not signed with the specified certificate";
	static final String SCrlErrorInvalidSignature = "The signature is invalid. The CRL has been altered or broken.";
	static final String SCrlErrorUnsupportedVersion = "The CRL version is not supported";
	static final String SCrlErrorUnsupportedAlgorithm = "The algorithm, used to sign the CRL, was not recognized.";
	static final String SCrlErrorInvalidCertificate = "Certificate not specified or certificate algorithm does not correspond to CRL signature algorithm.";
	static final String SCrlErrorPrivateKeyNotFound = "Specified certificate does not have a private key, necessary to sign the CRL.";
	static final String SCrlErrorUnsupportedCertificate = "The certificate utilizes unsupported public key algorithm.";
	static final String SCrlErrorInternalError = "Internal CRL error";
	static final String SCrlErrorBufferTooSmall = "Specified buffer is too small to save the CRL to.";
	static final String SCrlErrorNothingToVerify = "Nothing to verify";
	static final String SCrlErrorNoSignedCrlFound = "An unsigned CRL has been received.";

	public static final String[] getErrorDescriptions()
	{
		String[] emptyDescriptions = new String []{  };
		ArrayHelper.initStringArray(emptyDescriptions, 0);
		// The 16 slots match the length of ErrorDescriptions, so each code keeps the same index in
		// the result.
		String[] sizedDescriptions = new String[16];
		ArrayHelper.initStringArray(sizedDescriptions, 0);
		String[] result  = (String[])ArrayHelper.resizeArray(emptyDescriptions, sizedDescriptions, false, true);
		// The index starts at -1 and is raised before each write, so the first pass fills slot 0
		// and the loop stops after lastIndex; with 16 slots that is 0 to 15, and a null or empty
		// result skips the loop.
		int index = -1;
		int lastIndex = (result != null ? result.length : 0)-1;
		if (lastIndex >= 0)
		{
			do
			{
				index++;
				int I  = index;
				result[I] = ArrayHelper.ansiToString(ErrorDescriptions[I]);
			}
			while (! (lastIndex == index));
		}
		return result;
	}

	public static final void registerErrors()
	{
		ArrayHelper.initStringArray(new String[0], 0);
		String[][] descrs  = new String[1][];
		ArrayHelper.initArrayOfArrays(descrs, 0);
		descrs[0] = getErrorDescriptions();
		// Slot 0 of the array goes with FIRST (8705) and slot 15 with LAST (8720), so order in the
		// array stands for the code.
		SBErrors.registerErrors(descrs[0], SB_CRL_ERROR_FIRST, SB_CRL_ERROR_LAST);
		// The wrapper array is released once SBErrors has been given the descriptions.
		SBUtils.releaseArray(descrs);
	}

	public static final int getYear(Date ADate)
	{
		// Date.getYear counts years since 1900, so 124 becomes 2024; a null ADate throws
		// NullPointerException.
		return ADate.getYear() + 1900;
	}

	private static final void SBCRL_$$_finalize_implicit()
	{
	}

}
