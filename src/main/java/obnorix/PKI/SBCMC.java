/*
 * Holds CMC status, failure and publication constants, and a registry that maps control attribute
 * OIDs to the classes that implement them. internalInitialize builds the registry list with
 * registerAttributeControl, and createAttributeByOID scans that list to create an attribute for an
 * encoded OID. internalFinalize frees the records and the list. The class has no static
 * initializer, so AttrMap stays null until initialize or internalInitialize runs, and the lookup
 * depends on one of them running first. Two helpers convert reason flags between an int and a bit
 * string byte layout, reordering bits along the way.
 */
package obnorix.PKI;

import obnorix.Base.ArrayList;
import obnorix.Base.SBASN1;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public final class SBCMC
{
	public static final byte SB_CMC_STATUS_SUCCESS = 0;
	public static final byte SB_CMC_STATUS_RESERVED = 1;
	public static final byte SB_CMC_STATUS_FAILED = 2;
	public static final byte SB_CMC_STATUS_PENDING = 3;
	public static final byte SB_CMC_STATUS_NO_SUPPORT = 4;
	public static final byte SB_CMC_STATUS_CONFIRM_REQUIRED = 5;
	public static final byte SB_CMC_STATUS_POP_REQUIRED = 6;
	public static final byte SB_CMC_STATUS_PARTIAL = 7;
	public static final byte SB_CMC_FAIL_INFO_BAD_ALG = 0;
	public static final byte SB_CMC_FAIL_INFO_BAD_MESSAGE_CHECK = 1;
	public static final byte SB_CMC_FAIL_INFO_BAD_REQUEST = 2;
	public static final byte SB_CMC_FAIL_INFO_BAD_TIME = 3;
	public static final byte SB_CMC_FAIL_INFO_BAD_CERT_ID = 4;
	public static final byte SB_CMC_FAIL_INFO_UNSUPPORTED_EXT = 5;
	public static final byte SB_CMC_FAIL_INFO_MUST_ARCHIVE_KEYS = 6;
	public static final byte SB_CMC_FAIL_INFO_BAD_IDENTITY = 7;
	public static final byte SB_CMC_FAIL_INFO_POP_REQUIRED = 8;
	public static final byte SB_CMC_FAIL_INFO_POP_FAILED = 9;
	public static final byte SB_CMC_FAIL_INFO_NO_KEY_REUSE = 10;
	public static final byte SB_CMC_FAIL_INFO_INTERNAL_CA_ERROR = 11;
	public static final byte SB_CMC_FAIL_INFO_TRY_LATER = 12;
	public static final byte SB_CMC_FAIL_INFO_AUTH_DATA_FAIL = 13;
	public static final byte ppmDontCare = 0;
	public static final byte ppmX500 = 1;
	public static final byte ppmWeb = 2;
	public static final byte ppmLDAP = 3;
	public static final byte ppaDontPublish = 0;
	public static final byte ppaPleasePublish = 1;
	static final String SExceptionWrongParametersSet = "Wrong parameters set";
	static final String SDummySigner = "Dummy Signer";
	static final String SValidityNotSet = "At least one of NotBefore and NotAfter values must be present";
	static final String SNoSigningCertificates = "No signing certificates specified";
	static final String SIndexOutOfRange = "Index out of range";
	static final String SBodyPartPathMissing = "BodyPartPath property should contain at least one value";
	static final String SBodyListMissing = "BodyList property should contain at least one value";
	static final String SExceptionInvalidFormat = "Invalid full PKI request data";
	static final String SWrongAttribute = "Control attribute values is corrupted";
	static final String SWrongCertificateRequestIndex = "Wrong certificate request index (possibly non-PKCS#10 request referenced)";
	static final String SWrongTagType = "Wrong ASN.1 tag type";
	static final String SEncryptionError = "Encryption error %d";
	static final String SDecryptionError = "Decryption error %d";
	static final String BEGIN_CERT_REQ = "-----BEGIN NEW CERTIFICATE REQUEST-----";
	static final String END_CERT_REQ = "-----END NEW CERTIFICATE REQUEST-----";
	static final String BEGIN_CERT_RESP = "-----BEGIN CERTIFICATE RESPONSE-----";
	static final String END_CERT_RESP = "-----END CERTIFICATE RESPONSE-----";
	/**
	 * List of TElAttrControlRecord entries, each pairing an OID byte array with an attribute
	 * class; it is null until internalInitialize runs.
	 */
	static ArrayList AttrMap;
	/**
	 * Guards initialize only; internalInitialize and internalFinalize neither read nor reset it.
	 */
	static boolean bIsInited = false;
	/**
	 * Returns a new attribute of the class registered for the first record whose OID bytes match
	 * value under SBBufferUtils.compareMem. It returns null when the registry is empty or nothing
	 * matches. The scan is linear and stops at the first hit, so if an OID were registered twice
	 * the earlier class wins. AttrMap must already be built, otherwise getCount is called on null.
	 */
	public static final TElControlAttribute createAttributeByOID(byte[] value)
	{
		int i;
		if (AttrMap.getCount() != 0)
		{
			for (i = 0; i <= AttrMap.getCount() - 1; i++)
			{
				if (SBBufferUtils.compareMem(((TElAttrControlRecord) AttrMap.getItem(i)).getOID(),value))
					return TElControlAttribute.create(((TElAttrControlRecord) AttrMap.getItem(i)).getCls());
				
			}
		}
		return null;
	}
	
	public static final void initialize()
	{
		// The flag is set before the registry is built, so a repeated call returns at once. It
		// stays true after internalFinalize, so a later initialize call does not rebuild the list.
		if (!bIsInited)
		{
			bIsInited = true;
			internalInitialize();
		}
	}
	
	public static final void internalFinalize()
	{
		// Each record goes to SBUtils.freeAndNil inside a one-element array, the usual Java way to
		// let a callee replace a reference, since Java has no by-reference parameters.
		for (int index = 0; index <= AttrMap.getCount() - 1; index++)
		{
			Object record = AttrMap.getItem(index);
			Object[] refs = new Object[]{record};
			SBUtils.freeAndNil(refs);
			record = refs[0];
		}
		// The list is freed the same way, and AttrMap is reassigned from the holder, so whatever
		// freeAndNil leaves in the slot becomes the registry reference.
		Object[] refs = new Object[]{AttrMap};
		SBUtils.freeAndNil(refs);
		AttrMap = (ArrayList) refs[0];
	}
	/**
	 * Replaces AttrMap with a fresh list each time it runs and registers thirty control attribute
	 * OIDs, each converted from its SBConstants value by TByteArrayConst.assign_2. The list is
	 * created first because registerAttributeControl appends to it.
	 */
	public static final void internalInitialize()
	{
		AttrMap = new ArrayList();
		registerAttributeControl(TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_STATUS_INFO),TElCMCStatusInfoAttribute.class);
		registerAttributeControl(TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_IDENTIFICATION),TElIdentificationAttribute.class);
		registerAttributeControl(TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_IDENTITY_PROOF),TElIdentityProofAttribute.class);
		registerAttributeControl(TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_DATA_RETURN),TElDataReturnAttribute.class);
		registerAttributeControl(TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_TRANSACTION_ID),TElTransactionIdentifierAttribute.class);
		registerAttributeControl(TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_SENDER_NONCE),TElSenderNonceAttribute.class);
		registerAttributeControl(TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_RECIPIENT_NONCE),TElRecipientNonceAttribute.class);
		registerAttributeControl(TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_ADD_EXTENSIONS),TElAddExtensionsAttribute.class);
		registerAttributeControl(TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_ENCRYPTED_POP),TElEncryptedPopAttribute.class);
		registerAttributeControl(TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_DECRYPTED_POP),TElDecryptedPopAttribute.class);
		registerAttributeControl(TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_LRA_POP_WITNESS),TElLraPopWitnessAttribute.class);
		registerAttributeControl(TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_GET_CERT),TElGetCertificateAttribute.class);
		registerAttributeControl(TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_GET_CRL),TElGetCRLAttribute.class);
		registerAttributeControl(TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_REVOKE_REQUEST),TElRevocationRequestAttribute.class);
		registerAttributeControl(TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_REG_INFO),TElRegistrationInformationAttribute.class);
		registerAttributeControl(TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_RESPONSE_INFO),TElResponseInformationAttribute.class);
		registerAttributeControl(TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_QUERY_PENDING),TElQueryPendingAttribute.class);
		registerAttributeControl(TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_POP_LINK_RANDOM),TElPopLinkRandomAttribute.class);
		registerAttributeControl(TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_POP_LINK_WITNESS),TElPopLinkWitnessAttribute.class);
		registerAttributeControl(TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_POP_LINK_WITNESS_V2),TElPopLinkWitnessV2Attribute.class);
		registerAttributeControl(TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_CONFIRM_CERT_ACCEPTANCE),TElConfirmCertAcceptanceAttribute.class);
		registerAttributeControl(TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_STATUS_INFO_V2),TElCMCStatusInfoV2Attribute.class);
		registerAttributeControl(TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_TRUSTED_ANCHORS),TElPublishTrustAnchorsAttribute.class);
		registerAttributeControl(TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_AUTH_DATA),TElAuthenticatedDataAttribute.class);
		registerAttributeControl(TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_BATCH_REQUESTS),TElBatchRequestsAttribute.class);
		registerAttributeControl(TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_BATCH_RESPONSES),TElBatchResponsesAttribute.class);
		registerAttributeControl(TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_PUBLISH_CERT),TElPublicationInformationAttribute.class);
		registerAttributeControl(TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_MOD_CERT_TEMPLATE),TElModCertificationRequestAttribute.class);
		registerAttributeControl(TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_CONTROL_PROCESSED),TElControlProcessedAttribute.class);
		registerAttributeControl(TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_IDENTITY_PROOF_V2),TElIdentityProofV2Attribute.class);
	}
	
	// Converts the bits of an encoded reason flags bit string into reason flag values.
	public static final int readReasonFlags(byte[] source)
	{
		int flags;
		int reasons = 0;
		// Byte 0 of source is skipped; byte 1 supplies the low eight bits and byte 2 the high
		// eight bits. A null source, or one shorter than two bytes, gives 0. A two-byte source
		// supplies only the low byte, and bytes past index 2 are ignored.
		if ((source != null) && (source.length > 2))
		{
			flags = ((0 | (0xFF & source[2]) << 8) | (0xFF & source[1]));
			flags &= 0xFFFF;
		}
		else if ((source != null) && (source.length == 2))
			flags = 0 | (0xFF & source[1]);
		else
			flags = 0;
		
		// The raw value is moved to reasons so that flags can be rebuilt from zero. 0x400, 0x200,
		// 0x100 and 0x80 keep their positions, and the six bits 0x40 down to 0x2 are mirrored:
		// 0x40 to 0x2, 0x20 to 0x4, 0x10 to 0x8, and the reverse. Every other input bit, including
		// 0x1, adds nothing.
		reasons = flags;
		flags = 0;
		if ((reasons & 0x400) == 0x400)
			flags = flags | 0x400;
		
		if ((reasons & 0x200) == 0x200)
			flags = flags | 0x200;
		
		if ((reasons & 0x100) == 0x100)
			flags = flags | 0x100;
		
		if ((reasons & 0x80) == 0x80)
			flags = flags | 0x80;
		
		// Example: a two-byte source whose byte 1 is 0x60 gives raw 0x60; 0x40 sets 0x2 and 0x20
		// sets 0x4, so the result is 0x6.
		if ((reasons & 0x40) == 0x40)
			flags = flags | 0x2;
		
		if ((reasons & 0x20) == 0x20)
			flags = flags | 0x4;
		
		if ((reasons & 0x10) == 0x10)
			flags = flags | 0x8;
		
		if ((reasons & 0x8) == 0x8)
			flags = flags | 0x10;
		
		if ((reasons & 0x4) == 0x4)
			flags = flags | 0x20;
		
		if ((reasons & 0x2) == 0x2)
			flags = flags | 0x40;
		
		return flags;
	}
	
	/**
	 * Appends a record without checking for an existing entry with the same OID, and lookup
	 * returns the first match, so a later duplicate is never reached. AttrMap must be non-null
	 * when this is called.
	 */
	public static final void registerAttributeControl(byte[] OID, Class clazz)
	{
		TElAttrControlRecord newObj = new TElAttrControlRecord();
		newObj.setOID(OID);
		newObj.setCls(clazz);
		AttrMap.add_2(newObj);
	}
	
	// Converts reason flag values into an encoded bit string, one or two bytes long.
	public static final byte[] writeReasonFlags(int reasons)
	{
		int lowByte;
		int flags;
		// Eleven input bits are mapped. 0x400, 0x200, 0x100, 0x80 and 0x1 are copied in place, and
		// 0x2 through 0x40 are mirrored into 0x40 through 0x2, the reverse of the low-byte mapping
		// in readReasonFlags. Other input bits are dropped, so flags never exceeds 0x7FF and the
		// 0xFFFF masks leave it unchanged.
		flags = 0;
		if ((reasons & 0x400) == 0x400)
			flags = flags | 0x400;
		
		if ((reasons & 0x200) == 0x200)
		{
			flags |= 0x200;
			flags &= 0xFFFF;
		}
		
		if ((reasons & 0x100) == 0x100)
		{
			flags |= 0x100;
			flags &= 0xFFFF;
		}
		
		if ((reasons & 0x80) == 0x80)
		{
			flags |= 0x80;
			flags &= 0xFFFF;
		}
		
		if ((reasons & 0x1) == 0x1)
		{
			flags |= 0x1;
			flags &= 0xFFFF;
		}
		
		if ((reasons & 0x2) == 0x2)
		{
			flags |= 0x40;
			flags &= 0xFFFF;
		}
		
		if ((reasons & 0x4) == 0x4)
		{
			flags |= 0x20;
			flags &= 0xFFFF;
		}
		
		if ((reasons & 0x8) == 0x8)
		{
			flags |= 0x10;
			flags &= 0xFFFF;
		}
		
		if ((reasons & 0x10) == 0x10)
		{
			flags |= 0x8;
			flags &= 0xFFFF;
		}
		
		if ((reasons & 0x20) == 0x20)
		{
			flags |= 0x4;
			flags &= 0xFFFF;
		}
		
		if ((reasons & 0x40) == 0x40)
		{
			flags |= 0x2;
			flags &= 0xFFFF;
		}
		
		// A result up to 255 is written as one byte, and anything larger as a two-byte word via
		// getByteArrayFromWordBE. For example, reasons 0x6 becomes flags 0x60 and takes the
		// one-byte path, while 0x100 | 0x2 becomes 0x140, which is above 255 and takes the
		// two-byte path.
		if (flags <= 255)
		{
			lowByte = flags & 0xFF;
			flags = (lowByte & 0xFF);
			return SBASN1.writeBitString(SBBufferUtils.getByteArrayFromByte((byte) flags));
		}
		else
			return SBASN1.writeBitString(SBBufferUtils.getByteArrayFromWordBE((short) flags));
	}
}
