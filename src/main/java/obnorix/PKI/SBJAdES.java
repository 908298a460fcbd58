/*
 * Collects JAdES option and result flags, message strings and data-mechanism URIs, plus static
 * helpers. chooseWorstCertificateValidity merges two validity values by a fixed precedence.
 * clearHashFuncs frees every hash function held in a list and empties it. saveIssuerSerialToBuffer
 * encodes an issuer name and serial number as an ASN.1 SEQUENCE holding a GeneralNames SEQUENCE
 * and an INTEGER. loadIssuerSerialFromBuffer accepts exactly that layout and returns the serial
 * while copying the first directory name into the caller's issuer object.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElGeneralNames;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBGeneralName;

final public class SBJAdES 
{

/**
 * Each jatvd value is a distinct power of two, so they combine with bitwise OR; for example,
 * jatvdCertificates | jatvdOCSPResponses is 5, and a mask test picks each one back out.
 */
public    final static short jatvdCertificates=1;
public    final static short jatvdCRLs=0x0002;
public    final static short jatvdOCSPResponses=4;
public    final static short jatvdAllowCertsDuplication=8;
public    final static short jatvdAllowCRLsDuplication=0x10;
public    final static short jatvdAllowOCSPResponsesDuplication=0x20;

// Timestamp types


public    final static int jattUnknown=0;
/**
 * The jatt values are consecutive integers rather than bits, so OR-ing them collides; for example,
 * jattSignedData | jattSignature equals jattRefsOnly.
 */
public    final static int jattSignedData=1;
public    final static int jattSignature=2;
public    final static int jattRefsOnly=3;
public    final static int jattSigAndRefs=4;
public    final static int jattArchive=5;

/**
 * The javvd flags reach 0x100, beyond a byte, which a short still holds.
 */
public    final static short javvdCertificates=1;
public    final static short javvdCRLs=0x0002;
public    final static short javvdOCSPResponses=4;
public    final static short javvdAttrCertificates=8;
public    final static short javvdAttrCRLs=0x10;
public    final static short javvdAttrOCSPResponses=0x20;
public    final static short javvdAllowCertsDuplication=0x40;
public    final static short javvdAllowCRLsDuplication=0x80;
public    final static short javvdAllowOCSPResponsesDuplication=0x100;

public    final static short jasciCertificates=1;
public    final static short jasciCertThumbprints=2;
public    final static short jasciIssuerSerial=4;
public    final static short jasciKeyId=8;
public    final static short jasciCertURL=0x10;

// Signature validation result flags


public    final static int javrInternalError=1;
/**
 * Signature and certificate problems use the low bits up to 0x100, and timestamp problems start at
 * 0x10000. Each timestamp kind has an Invalid bit with its Incomplete bit one position higher; for
 * example, 0x100000 and 0x200000. A result such as javrInvalidSignature |
 * javrSigningCertificateIncomplete is 0x22.
 */
public    final static int javrInvalidSignature=2;
public    final static int javrNoSigningCertificate=4;
public    final static int javrInvalidSignedData=8;
public    final static int javrSigningCertificateInvalid=0x10;
public    final static int javrSigningCertificateIncomplete=0x20;
public    final static int javrInconsistentSigningCertificate=0x40;
public    final static int javrCountersignatureInvalid=0x80;
public    final static int javrCountersignatureIncomplete=0x100;
public    final static int javrSignedDataTimestampInvalid=0x10000;
public    final static int javrSignedDataTimestampIncomplete=0x20000;
public    final static int javrSignatureTimestampInvalid=0x100000;
public    final static int javrSignatureTimestampIncomplete=0x200000;
public    final static int javrRefsOnlyTimestampInvalid=0x400000;
public    final static int javrRefsOnlyTimestampIncomplete=0x800000;
public    final static int javrSigAndRefsTimestampInvalid=0x1000000;
public    final static int javrSigAndRefsTimestampIncomplete=0x2000000;
public    final static int javrArchiveTimestampInvalid=0x4000000;
public    final static int javrArchiveTimestampIncomplete=0x8000000;

// Save options


public    final static int jaoWriteBase64Param = 1;
/**
 * Options 1 and 2 are separate bits and may be set together as 3.
 */
public    final static int jaoPreferEtsiUClearInstance = 2;

static final String SInvalidSignAlgorithm = "Invalid signing algorithm";
static final String SNoCertificateAvailable = "No certificate available.";
static final String SSigningCertNotFound = "Signing certificate not found";
static final String SInvalidCompactCountersignature = "Invalid compact encoded countersignature";
static final String SInvalidCompactSigned = "Invalid compact encoded signed JSON";
static final String SCompactFormSaveFailedHasUnprotectedHeader = "Failed to save signature in compact form: signature contains an unprotected header";
static final String SCompactFormSaveFailedTooManySignatures = "Failed to save signature in compact form: contains more than one signature";
static final String SCompactFormSaveFailedHasDots = "Failed to save signature in compact form: payload is not Base64 encoded and contains dot character(s)";
static final String SInvalidB64Value = "Invalid DataBase64 value (b64 header parameter)";

static final String SUnknownSignAlgorithm = "Unknown signing algorithm";
static final String SRemoteSigningFailed = "Remote signing failed";
static final String SNoJsonObjectAvailable = "No JSON object available.";
static final String SAsyncSignatureNotFound = "Pre-signed Signature object not found";
static final String SBadAsyncState = "Bad asynchronous operation state";
static final String SInvalidJsonValueType = "Invalid type of the JSON value";

final static String AsyncDummySignatureValue = "";

final static String SFIndexOutOfBounds = "Index out of bounds (%d).";
final static String SUnknownCanonMethod = "Unknown canonicalization algorithm";
final static String SSaveFailedNotSigned = "Failed to save signature: not signed";
final static String SFailedToLoadEtsiUHeader = "Failed to load unprotected etsiU header";
final static String SFailedToLoadEtsiUHeaderObj = "Failed to load unprotected etsiU header (unknown object: %s)";

final static String SFTimestampFailed = "Timestamp failed (%d).";
final static String SFailedAddTimestampNoCanonMethod = "Failed to add timestamp: no canonicalization method defined";
final static String SPrivateKeyNotFound = "Private key not found";

final static String SRetrievedCertificateBadMatch = "Retrieved certificate does not match specified CertId.";
final static String SRetrievedCRLBadMatch = "Retrieved CRL does not match specified CRLRef.";
final static String SRetrievedOCSPResponseBadMatch = "Retrieved OCSP response does not match specified OCSPRef.";
final static String SSignatureCannotBeUpgradedToLevel = "Signature cannot be upgraded to the specified level";

// JAdES data mechanisms.


final static String SJAdESDataMechanismObjectIdByURI = "http://uri.etsi.org/19182/ObjectIdByURI";
final static String SJAdESDataMechanismObjectIdByURIHash = "http://uri.etsi.org/19182/ObjectIdByURIHash";
final static String SJAdESDataMechanismHttpHeaders = "http://uri.etsi.org/19182/HttpHeaders";

// arrays of JAdES constants


static int /*array*/[] SignAlgHashAlg = new int/*array*/[1 + 16];

/**
 * The javrd flags are single bits from 1 to 0x80, so any subset fits in the low byte of the short.
 */
public    final static short javrdCertificates=1;
public    final static short javrdCRLs=0x0002;
public    final static short javrdOCSPResponses=4;
public    final static short javrdAttrCertificates=8;
public    final static short javrdAttrCRLs=0x10;
public    final static short javrdAttrOCSPResponses=0x20;
public    final static short javrdIncludeCertKeyId=0x40;
public    final static short javrdResponderIDByName=0x80;

static
{
	// Runs fillArray once at class load over all 17 entries of SignAlgHashAlg.
	ArrayHelper.fillArray("", SignAlgHashAlg, SignAlgHashAlg.length);
}

/**
 * Returns the worse of two validity values by checking ordinals in the order 2, 3, 4, then 1;
 * either argument matching a step decides the result. For example, ordinals 1 and 4 give
 * cvChainUnvalidated, because 4 is tested before 1. A null argument fails at the first fpcOrdinal
 * call.
 */
public final static TSBCertificateValidity chooseWorstCertificateValidity(TSBCertificateValidity firstValidity, TSBCertificateValidity secondValidity)
{
	TSBCertificateValidity result = TSBCertificateValidity.cvOk;
	
	if (firstValidity.fpcOrdinal() == 2 || secondValidity.fpcOrdinal() == 2)
	{
		result = TSBCertificateValidity.cvInvalid;
		return result;
	}
	
	if (firstValidity.fpcOrdinal() == 3 || secondValidity.fpcOrdinal() == 3)
	{
		result = TSBCertificateValidity.cvStorageError;
		return result;
	}
	
	if (firstValidity.fpcOrdinal() == 4 || secondValidity.fpcOrdinal() == 4)
	{
		result = TSBCertificateValidity.cvChainUnvalidated;
		return result;
	}
	
	if (firstValidity.fpcOrdinal() == 1 || secondValidity.fpcOrdinal() == 1)
	{
		result = TSBCertificateValidity.cvSelfSigned;
		return result;
	}
	
	// Reached only when neither ordinal is 1, 2, 3 or 4, so for example two values of ordinal 0
	// give cvOk.
	return result;
}

public final static void clearHashFuncs(ArrayList hashFuncs)
{
	
	
	// An empty list gives stop = -1, so the loop is skipped and only clear() runs. Every item must
	// be a TElHashFunction, or the cast throws part way through.
	for (int i = 0, stop = hashFuncs.getCount() - 1; i <= stop; ++i)
	{
		{
			TElHashFunction hashFunction = (TElHashFunction)(hashFuncs.getItem(i));
			// The slot is set to null before the object is freed, so the list never holds a freed
			// function, even if freeing throws.
			hashFuncs.setItem(i, null);
			SBUtils.freeAndNil(new Object[] { hashFunction });
		}
	}
	
	hashFuncs.clear();
		
}

/**
 * Expects one DER element filling the whole buffer: a SEQUENCE whose two fields are a constructed
 * GeneralNames SEQUENCE and a primitive INTEGER. Any deviation returns the empty array and leaves
 * issuer untouched. The serial is still returned when the names fail to load or contain no
 * directory name.
 */
public final static byte[] loadIssuerSerialFromBuffer(byte[] buffer, TElRelativeDistinguishedName issuer)
{
	byte[] result = SBUtils.emptyArray();
	
	try
	{
		TElASN1ConstrainedTag tag = new TElASN1ConstrainedTag();
		try
		{
			TElASN1ConstrainedTag seq;
			TElASN1CustomTag nameTag;
			TElASN1CustomTag bi;
			TElGeneralNames asn1Name;

			int tagPos = 0;
			// loadFromBufferSingle returns the offset just past the parsed element, so a mismatch
			// with the length means trailing bytes or a short parse. For example, a 40-byte buffer
			// whose element ends at offset 38 is rejected.
			tagPos = tag.loadFromBufferSingle(buffer, 0, buffer != null ? buffer.length : 0);

			if ((buffer != null ? buffer.length : 0) != tagPos)
			{
				return result;
			}

			// tag is a container for what was parsed, so it must hold exactly one child, and that
			// child must be a constructed SEQUENCE.
			if ((tag.getCount() != 1) || (!tag.getField(0).checkType((byte)0x30, true)))
			{
				return result;
			}

			seq = (TElASN1ConstrainedTag) tag.getField(0);
			if (seq.getCount() != 2)
			{
				return result;
			}

			nameTag = seq.getField(0);
			bi = seq.getField(1);

			// The name must be a constructed SEQUENCE and the serial a primitive INTEGER, in that
			// order. This matches the field order saveIssuerSerialToBuffer writes.
			if (!nameTag.checkType((byte)0x30, true) || !bi.checkType((byte)0x02, false))
				return result;

			asn1Name = new TElGeneralNames();
			try
			{
				if (asn1Name.loadFromTag((TElASN1ConstrainedTag) nameTag, true))
				{
					for (int i = 0, stop = asn1Name.getCount() - 1; i <= stop; ++i)
					{
						// Only a name whose type has ordinal 2 is copied, and the break makes the
						// first such entry win when several are present.
						if (asn1Name.getName(i).getNameType().fpcOrdinal() == 2)
						{
							issuer.assign(asn1Name.getName(i).getDirectoryName());
							break;
						}
					}
				}
			}
			finally
			{
				// Runs even if loading or assign throws, so the GeneralNames object is freed on
				// every path.
				SBUtils.freeAndNil(new Object[] { asn1Name });
			}

			// Returns the raw INTEGER content octets, so any leading zero byte present in the
			// encoding is kept.
			result = ((TElASN1SimpleTag) bi).getContent();
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { tag });
		}
	}
	catch (Exception e)
	{
		// The handler decides whether to rethrow. When it declines, the method returns result,
		// which is still the empty array unless the serial had already been read.
		if (SBBaseClasses.defaultExceptionHandler(e, ""))
			throw e;
	}
	
	return result;
}

/**
 * Builds SEQUENCE { GeneralNames with one directoryName entry, INTEGER serialNumber }, the exact
 * shape loadIssuerSerialFromBuffer accepts. Feeding the output back in therefore returns the same
 * serial and issuer.
 */
public final static byte[] saveIssuerSerialToBuffer(TElRelativeDistinguishedName issuer, byte[] serialNumber)
{
	byte[] result;
	TElASN1ConstrainedTag ict = new TElASN1ConstrainedTag();
	TElGeneralNames asn1Name = new TElGeneralNames();
	try
	{
		byte[] buf;
		byte[][] bufRef;
		int bufLen = 0;
	
		// Adds a single entry, so index 0 below refers to it.
		asn1Name.add();
		issuer.copyTo(asn1Name.getName(0).getDirectoryName());
		asn1Name.getName(0).setNameType(TSBGeneralName.gnDirectoryName);
	
		ict.setTagId((byte)0x30);
	
		// The name SEQUENCE is added before the INTEGER so that they become fields 0 and 1, the
		// order the loader checks.
		TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) ict.getField(ict.addField(true));
		seq.setTagId((byte)0x30);

		TElASN1SimpleTag bi = (TElASN1SimpleTag) ict.getField(ict.addField(false));
		bi.setTagId((byte)0x02);

		asn1Name.saveToTag(seq);
		bi.setContent(serialNumber);
	
		// the first save into an empty buffer only reports the required size
		buf = new byte[0];

		// sizeRef carries 0 in and comes back holding the size the encoding needs.
		bufLen = 0;
		bufRef = new byte[1][];
		ArrayHelper.initArray(bufRef, 0);
		bufRef[0] = buf;
		int sizeRef[] = new int[1];
		sizeRef[0] = bufLen;
		ict.saveToBuffer(bufRef, sizeRef);
		bufLen = sizeRef[0];
		// Resizes the buffer to the reported size before the second save.
		buf = (byte[]) ArrayHelper.copyArray(bufRef[0], new byte[bufLen], false, true);
	
		bufRef = new byte[1][];
		ArrayHelper.initArray(bufRef, 0);
		bufRef[0] = buf;
		int finalSizeRef[] = new int[1];
		finalSizeRef[0] = bufLen;
		// The second save writes into a buffer of the needed size, and finalSizeRef returns the
		// byte count actually written, which the next copy trims to.
		ict.saveToBuffer(bufRef, finalSizeRef);
		bufLen = finalSizeRef[0];
		buf = (byte[]) ArrayHelper.copyArray(bufRef[0], new byte[bufLen], false, true);
	
		result = buf;
		return result;
	}
	finally
	{
		// Both objects are freed in finally, so they are released whether encoding succeeds or
		// throws.
		SBUtils.freeAndNil(new Object[] { asn1Name });
		SBUtils.freeAndNil(new Object[] { ict });
	}
}

}
