package obnorix.KMIP.Server;

import java.util.Date;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElBuiltInCryptoProvider;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElStringList;
import obnorix.Base.TElUniversalCertStorage;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPAttributeFactory;
import obnorix.KMIP.TElKMIPBooleanAttribute;
import obnorix.KMIP.TElKMIPCustomAttribute;
import obnorix.KMIP.TElKMIPDateTimeAttribute;
import obnorix.KMIP.TElKMIPIntegerAttribute;
import obnorix.KMIP.TElKMIPNode;
import obnorix.KMIP.TElKMIPStringAttribute;
import obnorix.KMIP.TElKMIPTTLVEncoder;
import obnorix.PKI.TElX509CertificateEx;

/** 
 * KMIP server with built-in object storage, a certificate storage and event hooks for the
 * operations it performs and for saving encrypted, signed and hashed data.
 */
public class TElKMIPBuiltInServer extends TElKMIPBaseServer {
	//Authentication validation
	protected TSBKMIPAuthenticationValidateEvent FOnAuthenticationValidate = new TSBKMIPAuthenticationValidateEvent();

	//Operation attempt
	protected TSBKMIPOperationAttemptEvent FOnOperationAttempt = new TSBKMIPOperationAttemptEvent();

	//Saving immidiate encryption support
	//New saving encrypt
	protected TSBKMIPBuiltInNewSavingEncryptEvent FOnNewSavingEncrypt = new TSBKMIPBuiltInNewSavingEncryptEvent();

	//Get saving encrypt crypto
	protected TSBKMIPBuiltInGetSavingEncryptCryptoEvent FOnGetSavingEncryptCrypto = new TSBKMIPBuiltInGetSavingEncryptCryptoEvent();

	//Get saving encrypt iV
	protected TSBKMIPBuiltInGetSavingEncryptIVEvent FOnGetSavingEncryptIV = new TSBKMIPBuiltInGetSavingEncryptIVEvent();

	//Get saving encrypt data
	protected TSBKMIPBuiltInGetSavingEncryptDataEvent FOnGetSavingEncryptData = new TSBKMIPBuiltInGetSavingEncryptDataEvent();

	//Modify saving encrypt
	protected TSBKMIPBuiltInModifySavingEncryptEvent FOnModifySavingEncrypt = new TSBKMIPBuiltInModifySavingEncryptEvent();

	//Remove saving encrypt
	protected TSBKMIPBuiltInRemoveSavingEncryptEvent FOnRemoveSavingEncrypt = new TSBKMIPBuiltInRemoveSavingEncryptEvent();

	//Saving immidiate signature support
	//New saving sign
	protected TSBKMIPBuiltInNewSavingSignEvent FOnNewSavingSign = new TSBKMIPBuiltInNewSavingSignEvent();

	//Get saving sign crypto
	protected TSBKMIPBuiltInGetSavingSignCryptoEvent FOnGetSavingSignCrypto = new TSBKMIPBuiltInGetSavingSignCryptoEvent();

	//Get saving sign hash func
	protected TSBKMIPBuiltInGetSavingSignHashFuncEvent FOnGetSavingSignHashFunc = new TSBKMIPBuiltInGetSavingSignHashFuncEvent();

	//Remove saving sign
	protected TSBKMIPBuiltInRemoveSavingSignEvent FOnRemoveSavingSign = new TSBKMIPBuiltInRemoveSavingSignEvent();

	//Saving hash immidiate support
	//New saving hash
	protected TSBKMIPBuiltInNewSavingHashEvent FOnNewSavingHash = new TSBKMIPBuiltInNewSavingHashEvent();

	//Get saving hash hash func
	protected TSBKMIPBuiltInGetSavingHashHashFuncEvent FOnGetSavingHashHashFunc = new TSBKMIPBuiltInGetSavingHashHashFuncEvent();

	//Remove saving hash
	protected TSBKMIPBuiltInRemoveSavingHashEvent FOnRemoveSavingHash = new TSBKMIPBuiltInRemoveSavingHashEvent();

	//New object notifications
	//Before generate certificate
	protected TSBKMIPBuiltInBeforeGenerateCertificateEvent FOnBeforeGenerateCertificate = new TSBKMIPBuiltInBeforeGenerateCertificateEvent();

	//After generate certificate
	protected TSBKMIPBuiltInAfterGenerateCertificateEvent FOnAfterGenerateCertificate = new TSBKMIPBuiltInAfterGenerateCertificateEvent();

	//Before generate key
	protected TSBKMIPBuiltInBeforeGenerateKeyEvent FOnBeforeGenerateKey = new TSBKMIPBuiltInBeforeGenerateKeyEvent();

	//After generate key
	protected TSBKMIPBuiltInAfterGenerateKeyEvent FOnAfterGenerateKey = new TSBKMIPBuiltInAfterGenerateKeyEvent();

	//Before generate key pair
	protected TSBKMIPBuiltInBeforeGenerateKeyPairEvent FOnBeforeGenerateKeyPair = new TSBKMIPBuiltInBeforeGenerateKeyPairEvent();

	//After generate key pair
	protected TSBKMIPBuiltInAfterGenerateKeyPairEvent FOnAfterGenerateKeyPair = new TSBKMIPBuiltInAfterGenerateKeyPairEvent();

	//Before add certificate
	protected TSBKMIPBuiltInBeforeAddCertificateEvent FOnBeforeAddCertificate = new TSBKMIPBuiltInBeforeAddCertificateEvent();

	//After add certificate
	protected TSBKMIPBuiltInAfterAddCertificateEvent FOnAfterAddCertificate = new TSBKMIPBuiltInAfterAddCertificateEvent();

	//Before add key
	protected TSBKMIPBuiltInBeforeAddKeyEvent FOnBeforeAddKey = new TSBKMIPBuiltInBeforeAddKeyEvent();

	//After add key
	protected TSBKMIPBuiltInAfterAddKeyEvent FOnAfterAddKey = new TSBKMIPBuiltInAfterAddKeyEvent();

	//Before derive key
	protected TSBKMIPBuiltInBeforeDeriveKeyEvent FOnBeforeDeriveKey = new TSBKMIPBuiltInBeforeDeriveKeyEvent();

	//After derive key
	protected TSBKMIPBuiltInAfterDeriveKeyEvent FOnAfterDeriveKey = new TSBKMIPBuiltInAfterDeriveKeyEvent();

	//Before rekey
	protected TSBKMIPBuiltInBeforeRekeyEvent FOnBeforeRekey = new TSBKMIPBuiltInBeforeRekeyEvent();

	//After rekey
	protected TSBKMIPBuiltInAfterRekeyEvent FOnAfterRekey = new TSBKMIPBuiltInAfterRekeyEvent();

	//Before rekey key pair
	protected TSBKMIPBuiltInBeforeRekeyKeyPairEvent FOnBeforeRekeyKeyPair = new TSBKMIPBuiltInBeforeRekeyKeyPairEvent();

	//After rekey key pair
	protected TSBKMIPBuiltInAfterRekeyKeyPairEvent FOnAfterRekeyKeyPair = new TSBKMIPBuiltInAfterRekeyKeyPairEvent();

	//Before re certify
	protected TSBKMIPBuiltInBeforeReCertifyEvent FOnBeforeReCertify = new TSBKMIPBuiltInBeforeReCertifyEvent();

	//After re certify
	protected TSBKMIPBuiltInAfterReCertifyEvent FOnAfterReCertify = new TSBKMIPBuiltInAfterReCertifyEvent();

	//KMIP core operations
	// Before list
	protected TSBKMIPBuiltInBeforeListEvent FOnBeforeList = new TSBKMIPBuiltInBeforeListEvent();

	//After list
	protected TSBKMIPBuiltInAfterListEvent FOnAfterList = new TSBKMIPBuiltInAfterListEvent();

	//Before get object
	protected TSBKMIPBuiltInBeforeGetObjectEvent FOnBeforeGetObject = new TSBKMIPBuiltInBeforeGetObjectEvent();

	//After get object
	protected TSBKMIPBuiltInAfterGetObjectEvent FOnAfterGetObject = new TSBKMIPBuiltInAfterGetObjectEvent();

	//Before remove object
	protected TSBKMIPBuiltInBeforeRemoveObjectEvent FOnBeforeRemoveObject = new TSBKMIPBuiltInBeforeRemoveObjectEvent();

	//After remove object
	protected TSBKMIPBuiltInAfterRemoveObjectEvent FOnAfterRemoveObject = new TSBKMIPBuiltInAfterRemoveObjectEvent();

	//Before get attributes
	protected TSBKMIPBuiltInBeforeGetAttributesEvent FOnBeforeGetAttributes = new TSBKMIPBuiltInBeforeGetAttributesEvent();

	//After get attributes
	protected TSBKMIPBuiltInAfterGetAttributesEvent FOnAfterGetAttributes = new TSBKMIPBuiltInAfterGetAttributesEvent();

	//Before add attribute
	protected TSBKMIPBuiltInBeforeAddAttributeEvent FOnBeforeAddAttribute = new TSBKMIPBuiltInBeforeAddAttributeEvent();

	//After add attribute
	protected TSBKMIPBuiltInAfterAddAttributeEvent FOnAfterAddAttribute = new TSBKMIPBuiltInAfterAddAttributeEvent();

	//Before modify attribute
	protected TSBKMIPBuiltInBeforeModifyAttributeEvent FOnBeforeModifyAttribute = new TSBKMIPBuiltInBeforeModifyAttributeEvent();

	//After modify attribute
	protected TSBKMIPBuiltInAfterModifyAttributeEvent FOnAfterModifyAttribute = new TSBKMIPBuiltInAfterModifyAttributeEvent();

	//Before encrypt
	protected TSBKMIPBuiltInBeforeEncryptEvent FOnBeforeEncrypt = new TSBKMIPBuiltInBeforeEncryptEvent();

	//After encrypt
	protected TSBKMIPBuiltInAfterEncryptEvent FOnAfterEncrypt = new TSBKMIPBuiltInAfterEncryptEvent();

	//Before decrypt
	protected TSBKMIPBuiltInBeforeDecryptEvent FOnBeforeDecrypt = new TSBKMIPBuiltInBeforeDecryptEvent();

	//After decrypt
	protected TSBKMIPBuiltInAfterDecryptEvent FOnAfterDecrypt = new TSBKMIPBuiltInAfterDecryptEvent();

	//Before sign
	protected TSBKMIPBuiltInBeforeSignEvent FOnBeforeSign = new TSBKMIPBuiltInBeforeSignEvent();

	//After sign
	protected TSBKMIPBuiltInAfterSignEvent FOnAfterSign = new TSBKMIPBuiltInAfterSignEvent();

	//Before verify
	protected TSBKMIPBuiltInBeforeVerifyEvent FOnBeforeVerify = new TSBKMIPBuiltInBeforeVerifyEvent();

	//After verify
	protected TSBKMIPBuiltInAfterVerifyEvent FOnAfterVerify = new TSBKMIPBuiltInAfterVerifyEvent();

	//Before hash
	protected TSBKMIPBuiltInBeforeHashEvent FOnBeforeHash = new TSBKMIPBuiltInBeforeHashEvent();

	//After hash
	protected TSBKMIPBuiltInAfterHashEvent FOnAfterHash = new TSBKMIPBuiltInAfterHashEvent();

	//Before mAC
	protected TSBKMIPBuiltInBeforeMACEvent FOnBeforeMAC = new TSBKMIPBuiltInBeforeMACEvent();

	//After mAC
	protected TSBKMIPBuiltInAfterMACEvent FOnAfterMAC = new TSBKMIPBuiltInAfterMACEvent();

	//Before verify mAC
	protected TSBKMIPBuiltInBeforeVerifyMACEvent FOnBeforeVerifyMAC = new TSBKMIPBuiltInBeforeVerifyMACEvent();

	//After verify mAC
	protected TSBKMIPBuiltInAfterVerifyMACEvent FOnAfterVerifyMAC = new TSBKMIPBuiltInAfterVerifyMACEvent();

	//Before obtain lease
	protected TSBKMIPBuiltInBeforeObtainLeaseEvent FOnBeforeObtainLease = new TSBKMIPBuiltInBeforeObtainLeaseEvent();

	//After obtain lease
	protected TSBKMIPBuiltInAfterObtainLeaseEvent FOnAfterObtainLease = new TSBKMIPBuiltInAfterObtainLeaseEvent();
	protected String FStoreFileName = "kmip.tmp";

	/**
	 * The disk adapter is created up front, while FFileSystemAdapter starts as null. Both are
	 * released in Destroy.
	 */
	protected TElCustomFileSystemAdapter FDefaultFSAdapter = new TElDiskFileSystemAdapter();
	protected TElCustomFileSystemAdapter FFileSystemAdapter = null;
	protected TElUniversalCertStorage FStorage = new TElUniversalCertStorage();

	/** 
	 * The crypto provider for the component's internal operation. 
	 */
	protected TElBuiltInCryptoProvider FCryptoProv;
	protected TElKMIPSavingEncryptList FSavingEncryptList;
	protected TElKMIPSavingSignList FSavingSignList;
	protected TElKMIPSavingHashList FSavingHashList;

	/** 
	 * The CA certificate of the server. 
	 */
	protected TElX509CertificateEx FCACertificate;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Creates an attribute of the named type and fills it from bytes. Null or empty input returns
	 * null without creating anything. An attribute whose bytes fail to load is released through
	 * freeAndNil instead of being returned partly filled.
	 */
	public final TElKMIPAttribute attributeFromByteArray(String attributeType, byte[] attr, int index) {
		TElKMIPAttribute Result = null;
		if (attr != null && attr.length > 0) {
			TElKMIPAttributeFactory factory = new TElKMIPAttributeFactory();
			try {
				Result = factory.createInstance(attributeType);
				if (!attributeFromByteArray(Result, attr, index)) {
					Object[] dr1 = { Result };
					SBUtils.freeAndNil(dr1);
					Result = (TElKMIPAttribute) dr1[0];
				}
			} finally {
				// The factory lives only for this call and is released whether creation or loading
				// succeeds or throws.
				Object[] dr1 = { factory };
				SBUtils.freeAndNil(dr1);
				TElKMIPAttributeFactory f2 = (TElKMIPAttributeFactory) dr1[0];
			}
		}
		return Result;
	}

	/**
	 * Returns a random 10-character identifier that no stored object uses and that is not equal to
	 * owner. The loop has no attempt limit.
	 */
	public final String generateUniqueIdentifier(String owner) {
		String result = "";
		short index = (short) 0;
		boolean found = false;
		int findResult;
		// draw random identifiers until one is unused and differs from the owner
		do {
			result = SBRandom.sbRndString(10);
			short[] or1 = { index };
			boolean[] or2 = { found };
			// The loop continues while findObject returns anything but -1. The index and found
			// outputs are read back but do not affect the loop.
			findResult = findObject(result, or1, or2);
			index = or1[0];
			found = or2[0];
		} while (findResult != -1 || result.equals(owner));
		return result;
	}

	/**
	 * Loads raw bytes into an existing attribute according to its type. It returns false for null
	 * or empty input, and for any Throwable raised while loading, which is not rethrown.
	 */
	public final boolean attributeFromByteArray(TElKMIPAttribute attribute, byte[] attr, int index) {
		boolean Result = false;
		if (attr != null && attr.length > 0) {
			try {
				if (attribute instanceof TElKMIPStringAttribute) {
					((TElKMIPStringAttribute) attribute).setValue(SBUtils.stringOfBytes(attr));
				} else if (attribute instanceof TElKMIPIntegerAttribute) {
					((TElKMIPIntegerAttribute) attribute).setValue(getIntegerValue(attr));
				} else if (attribute instanceof TElKMIPDateTimeAttribute) {
					((TElKMIPDateTimeAttribute) attribute).setValue(getDateTimeValue(attr));
				} else if (attribute instanceof TElKMIPBooleanAttribute) {
					((TElKMIPBooleanAttribute) attribute).setValue(getBooleanValue(attr));
				} else if (attribute instanceof TElKMIPCustomAttribute) {
					((TElKMIPCustomAttribute) attribute).setValue(SBUtils.stringOfBytes(attr));
				} else {
					// other attributes are stored as TTLV-encoded nodes
					TElKMIPNode node = new TElKMIPNode();
					TElKMIPTTLVEncoder encoder = new TElKMIPTTLVEncoder();
					try {
						// Any attribute type not handled above must decode as a TTLV node. The
						// node and the encoder are released even when decoding or loading throws.
						encoder.decode(attr, node);
						attribute.loadFromNode(node);
					} finally {
						Object[] dr1 = { node };
						SBUtils.freeAndNil(dr1);
						TElKMIPNode n2 = (TElKMIPNode) dr1[0];
						Object[] dr2 = { encoder };
						SBUtils.freeAndNil(dr2);
						TElKMIPTTLVEncoder e2 = (TElKMIPTTLVEncoder) dr2[0];
					}
				}
				// The index is set only after the value has loaded, so a failed load leaves the
				// index unchanged.
				attribute.setIndex(index);
				Result = true;
			} catch (Throwable e) {
				// a value that cannot be loaded yields false
			}
		}
		return Result;
	}

	/**
	 * Matches one stored attribute value against a search parameter by its data type: 0 string, 1
	 * integer, 2 date-time, 3 boolean, 4 raw bytes. The method is static, so value decoding goes
	 * through the server held in nestedVars.
	 */
	public static final boolean getObjectListCompareParam(GetObjectListNestedVars nestedVars, TElKMIPSearchParam param,
			byte[] value) {
		short dataType = param.getDataType();
		boolean Result = false;
		switch (dataType) {
		case 0:
			Result = SBStrUtils.stringEquals(param.getStringValue(), SBUtils.stringOfBytes(value));
			break;
		case 1: {
			int intValue = nestedVars.self.getIntegerValue(value);
			// A count other than 1 means an inclusive range, so with min 5 and max 10 both 5 and
			// 10 match and 11 does not. A count of 1 means the value must equal the minimum, and
			// the maximum is not read.
			if (param.getCount() != 1
					? param.getMinIntValue() > intValue || param.getMaxIntValue() < intValue
					: param.getMinIntValue() != intValue) {
				return false;
			}
			Result = true;
			break;
		}
		// Hours, minutes, seconds and milliseconds are decoded into throwaway arrays, so two
		// values on the same day always compare equal whatever their times.
		case 2: {
			// date-time values are compared by calendar date only
			Date dateValue = nestedVars.self.getDateTimeValue(value);
			short[] yearOut = new short[1];
			short[] monthOut = new short[1];
			short[] dayOut = new short[1];
			SBDateUtils.decodeDateTime(dateValue, yearOut, monthOut, dayOut, new short[1], new short[1],
					new short[1], new short[1]);
			// The decoded parts arrive as Java shorts, and masking with 0xffff reads them as
			// unsigned so they never turn negative.
			int year = yearOut[0] & 0xffff;
			int month = monthOut[0] & 0xffff;
			int day = dayOut[0] & 0xffff;
			Date minDateValue = param.getMinDateTimeValue();
			short[] minYearOut = new short[1];
			short[] minMonthOut = new short[1];
			short[] minDayOut = new short[1];
			SBDateUtils.decodeDateTime(minDateValue, minYearOut, minMonthOut, minDayOut, new short[1], new short[1],
					new short[1], new short[1]);
			int minYear = minYearOut[0] & 0xffff;
			int minMonth = minMonthOut[0] & 0xffff;
			int minDay = minDayOut[0] & 0xffff;
			if (param.getCount() != 1) {
				Date maxDateValue = param.getMaxDateTimeValue();
				short[] maxYearOut = new short[1];
				short[] maxMonthOut = new short[1];
				short[] maxDayOut = new short[1];
				SBDateUtils.decodeDateTime(maxDateValue, maxYearOut, maxMonthOut, maxDayOut, new short[1],
						new short[1], new short[1], new short[1]);
				int maxYear = maxYearOut[0] & 0xffff;
				int maxMonth = maxMonthOut[0] & 0xffff;
				int maxDay = maxDayOut[0] & 0xffff;
				// The lower bound is inclusive and compares by calendar date: a value in an
				// earlier year, or in the minimum year with an earlier month, or in the minimum
				// month with an earlier day, is rejected. For example, with a minimum of day 15 of
				// month 3 in the same year, day 15 passes and day 14 fails.
				if (minYear >= year) {
					boolean sameYear = minYear == year;
					if ((!sameYear || month <= minMonth) && (!sameYear || month != minMonth || day < minDay)) {
						return false;
					}
				}
				// The upper bound mirrors the lower one and is also inclusive. A later year, a
				// later month in the maximum year, or a later day in the maximum month rejects the
				// value.
				if (maxYear <= year) {
					boolean sameYear = maxYear == year;
					if ((!sameYear || month >= maxMonth) && (!sameYear || month != maxMonth || day > maxDay)) {
						return false;
					}
				}
			} else {
				// With a count of 1, only the exact calendar date of the minimum matches.
				if (year != minYear || month != minMonth || day != minDay) {
					return false;
				}
			}
			Result = true;
			break;
		}
		case 3:
			if (nestedVars.self.getBooleanValue(value) != param.getBoolValue()) {
				return false;
			}
			Result = true;
			break;
		case 4:
			Result = SBBufferUtils.compareContent(param.getByteValue(), value);
			break;
		// An unknown data type leaves the result false, so that parameter never matches.
		default:
			break;
		}
		return Result;
	}

	public TElKMIPBuiltInServer() {
		super();
		// The crypto provider has to exist before it is handed to the certificate storage on the
		// next line.
		FCryptoProv = new TElBuiltInCryptoProvider();
		FStorage.setCryptoProvider(FCryptoProv);
		FSavingEncryptList = new TElKMIPSavingEncryptList();
		FSavingSignList = new TElKMIPSavingSignList();
		FSavingHashList = new TElKMIPSavingHashList();
		// No CA certificate is set at construction.
		FCACertificate = null;

	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Releases the file system adapters, the certificate storage, the saving lists and the CA
	 * certificate. The base Destroy runs last, after this class's own fields are gone.
	 */
	@Override
	public void Destroy() {
		Object[] dr1 = { FDefaultFSAdapter };
		SBUtils.freeAndNil(dr1);
		FDefaultFSAdapter = (TElCustomFileSystemAdapter) dr1[0];
		Object[] dr2 = { FFileSystemAdapter };
		SBUtils.freeAndNil(dr2);
		FFileSystemAdapter = (TElCustomFileSystemAdapter) dr2[0];
		Object[] dr1_1 = { FStorage };
		SBUtils.freeAndNil(dr1_1);
		FStorage = (TElUniversalCertStorage) dr1_1[0];
		Object[] dr2_1 = { FSavingEncryptList };
		SBUtils.freeAndNil(dr2_1);
		FSavingEncryptList = (TElKMIPSavingEncryptList) dr2_1[0];
		Object[] dr3 = { FSavingSignList };
		SBUtils.freeAndNil(dr3);
		FSavingSignList = (TElKMIPSavingSignList) dr3[0];
		Object[] dr4 = { FSavingHashList };
		SBUtils.freeAndNil(dr4);
		FSavingHashList = (TElKMIPSavingHashList) dr4[0];
		Object[] dr5 = { FCACertificate };
		SBUtils.freeAndNil(dr5);
		FCACertificate = (TElX509CertificateEx) dr5[0];
		super.Destroy();
	}

	/**
	 * Adds a name to the object's custom attribute list. A name already present leaves the stored
	 * list untouched.
	 */
	public final void addCustomAttributeName(short objectType, int objectIndex, String name) {
		TElStringList attr_names = null;
		String s = "";
		int i = 0;
		attr_names = getObjectCustomAttributeNames(objectType, objectIndex);
		try {
			if (attr_names.indexOf(name) < 0) {
				attr_names.add(name);
				// read out all in the list
				s = "";
				// The whole list is rewritten with every name followed by a semicolon, so names
				// "a" and "b" give "a;b;". It is stored as "Custom Attribute List" at index 0.
				for (i = 0; i <= attr_names.getCount() - 1; i++) {
					s += attr_names.getString(i) + ";";
				}
				setAttributeValue(objectType, objectIndex, "Custom Attribute List", 0, SBUtils.bytesOfString(s));
			}
		} finally {
			// The name list is freed here even when adding or storing fails, so this method owns
			// the list it got from getObjectCustomAttributeNames.
			Object[] dr1 = { attr_names };
			SBUtils.freeAndNil(dr1);
			TElStringList l = (TElStringList) dr1[0];
		}
	}

}
