/*
 * Defines CAdES problem bit flags and numeric error codes, and registers the twelve error messages
 * for codes 9473 to 9484 with SBErrors when the class is initialized. The static initializer fills
 * ErrorDescriptions in code order and then calls internalInitialize, which runs registerErrors.
 * registerErrors pulls the strings through getErrorDescriptions, so the table must be filled
 * before that call.
 */
package obnorix.PKI;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBErrors;
import obnorix.Base.SBUtils;

public final class SBCAdES
{
	/**
	 * Each cerr value is a distinct power of two, so several problems can be combined in one int
	 * with bitwise OR and tested with AND; for example cerrNoContentType | cerrNoSigningTime gives
	 * 4 + 32768 = 32772.
	 */
	public static final int cerrUnknown = 1;
	public static final int cerrNoMessageDigest = 2;
	public static final int cerrNoContentType = 4;
	public static final int cerrNoSigningCertificate = 8;
	public static final int cerrNoSignaturePolicy = 16;
	public static final int cerrNoSignatureTimestamp = 32;
	public static final int cerrNoCertificateReferences = 64;
	public static final int cerrNoRevocationReferences = 128;
	public static final int cerrNoCertificateValues = 256;
	public static final int cerrNoRevocationValues = 512;
	public static final int cerrNoTimestampedValidationData = 1024;
	public static final int cerrNoArchivalTimestamp = 2048;
	public static final int cerrMissingValidationElements = 8192;
	public static final int cerrUnexpectedValidationElements = 4096;
	public static final int cerrInvalidATSHashIndex = 16384;
	public static final int cerrNoSigningTime = 32768;
	public static final int cerrMisplacedSigPolicyStore = 65536;
	/**
	 * The error codes start one above this facility base: 9472 + 1 = 9473 is the first code.
	 */
	public static final short ERROR_FACILITY_CADES = 9472;
	static final String SSigningCertNotFound = "Signing certificate not found";
	static final String SNoSignatureFound = "No signature object found";
	static final String SSignatureInvalid = "Signature is invalid";
	static final String SNoTSADetails = "No timestamping service details were provided, cannot add a timestamp";
	static final String SCannotModifyValidationTimestampedSignature = "Cannot modify a signature that contains validation timestamps";
	static final String STimestampDoesNotMatchSource = "Timestamp does not match the timestamped source";
	static final String SValidationInformationIncomplete = "Collected validation information is not complete";
	static final String SCMustContainSigTimestamp = "CAdES-C signature MUST contain a signature timestamp attribute";
	static final String SBadSignatureState = "Bad signature state";
	static final String SSignatureCannotBeUpgradedToLevel = "Signature cannot be upgraded to the specified level";
	static final String SCannotUpgradeTToT = "Cannot upgrade CAdES-T signature to CAdES-T subtype";
	static final String SOnlyArchivalTimestampsAreAccepted = "Only archival timestamps (version 1-3) are accepted by this method";
	static final String SChainValidationFailed = "Chain validation failed";
	static final String SXMustContainCertAndRevRefs = "CAdES-X signature MUST contain complete certificate and revocation references";
	public static final int SB_CADES_ERROR_FIRST = 9473;
	/**
	 * Codes run consecutively from SB_CADES_ERROR_FIRST to SB_CADES_ERROR_LAST, and a code minus
	 * 9473 is the index of its text in ErrorDescriptions; for example 9475 maps to index 2, the
	 * invalid signature message.
	 */
	public static final int SB_CADES_ERROR_NO_SIGNING_CERT = 9473;
	public static final int SB_CADES_ERROR_NO_SIGNATURE = 9474;
	public static final int SB_CADES_ERROR_SIGNATURE_INVALID = 9475;
	public static final int SB_CADES_ERROR_NO_TSA_DETAILS = 9476;
	public static final int SB_CADES_ERROR_CANT_MODIFIED_TIMESTAMPED_CONTENT = 9477;
	public static final int SB_CADES_ERROR_TIMESTAMP_DOESNT_MATCH_SOURCE = 9478;
	public static final int SB_CADES_ERROR_VALIDATION_INFO_INCOMPLETE = 9479;
	public static final int SB_CADES_ERROR_C_MUST_CONTAIN_SIG_TIMESTAMP = 9480;
	public static final int SB_CADES_ERROR_BAD_SIGNATURE_STATE = 9481;
	public static final int SB_CADES_ERROR_CANT_UPGRADE_SIGNATURE_LEVEL = 9482;
	public static final int SB_CADES_ERROR_CANT_UPGRADE_TO_SAME_LEVEL = 9483;
	public static final int SB_CADES_ERROR_ONLY_ARCHIVAL_TIMESTAMP_ALLOWED = 9484;
	public static final int SB_CADES_ERROR_LAST = 9484;
	/**
	 * Builds a String copy of the message table: an empty array is merged with a twelve-slot
	 * array, then each slot is filled from ErrorDescriptions at the same index. The loop bound
	 * comes from the merged array, so that array must not be longer than the twelve-entry table. A
	 * null result skips the loop.
	 */
	public static final String[] getErrorDescriptions()
	{
		String[] results = new String[0];
		ArrayHelper.initStringArray(results,0);
		String[] errorDescriptions2 = new String[12];
		ArrayHelper.initStringArray(errorDescriptions2,0);
		results = (String[]) ArrayHelper.mergeArrays(results,errorDescriptions2,false,true);
		int lastIndex = (results != null ? results.length : 0) - 1;
		for (int i = 0; i <= lastIndex; i++)
		{
			results[i] = ArrayHelper.asString(ErrorDescriptions[i]);
		}
		return results;
	}
	/**
	 * Message table indexed by error code minus 9473, filled by the static initializer below.
	 */
	static AnsiString[] ErrorDescriptions = new AnsiString[12];
	public static boolean G_CheckSignatureValidityWhenUpgrading = false;
	public static final void internalInitialize()
	{
		registerErrors();
	}
	
	/**
	 * Runs at class initialization, after ErrorDescriptions has been allocated by its field
	 * initializer above. Registration comes last because registerErrors reads the filled table.
	 */
	static 
	{
		ArrayHelper.initObjectArray(ErrorDescriptions,0);
		ErrorDescriptions[0] = AnsiString.fromString(SSigningCertNotFound);
		ErrorDescriptions[1] = AnsiString.fromString(SNoSignatureFound);
		ErrorDescriptions[2] = AnsiString.fromString(SSignatureInvalid);
		ErrorDescriptions[3] = AnsiString.fromString(SNoTSADetails);
		ErrorDescriptions[4] = AnsiString.fromString(SCannotModifyValidationTimestampedSignature);
		ErrorDescriptions[5] = AnsiString.fromString(STimestampDoesNotMatchSource);
		ErrorDescriptions[6] = AnsiString.fromString(SValidationInformationIncomplete);
		ErrorDescriptions[7] = AnsiString.fromString(SCMustContainSigTimestamp);
		ErrorDescriptions[8] = AnsiString.fromString(SBadSignatureState);
		ErrorDescriptions[9] = AnsiString.fromString(SSignatureCannotBeUpgradedToLevel);
		ErrorDescriptions[10] = AnsiString.fromString(SCannotUpgradeTToT);
		ErrorDescriptions[11] = AnsiString.fromString(SOnlyArchivalTimestampsAreAccepted);
		internalInitialize();
	}
	public static final void registerErrors()
	{
		String[] errorMessages = new String[0];
		ArrayHelper.initStringArray(errorMessages,0);
		errorMessages = getErrorDescriptions();
		// The range bounds equal SB_CADES_ERROR_FIRST and SB_CADES_ERROR_LAST, so the twelve
		// messages line up with the twelve codes in order.
		SBErrors.registerErrors(errorMessages,9473,9484);
		String[][] array2dErrorMessages = new String[1][] ;
		ArrayHelper.initNestedArray(array2dErrorMessages,0);
		// After registration the local array is passed to SBUtils.releaseArray inside a
		// one-element outer array.
		array2dErrorMessages[0] = errorMessages;
		SBUtils.releaseArray(array2dErrorMessages);
	}
}
