/*
 * Holds the six postal address parts of a signature production place: country, locality, region,
 * post office box, postal code and street. Each part maps to a JSON key of the same name. The
 * constructor and clear set every part to the empty string. isEmpty is true only when all six
 * parts are empty. loadFromJSON resets the place and then reads each key, using the empty string
 * for any key that is absent. saveToJSON passes all six parts to saveStringToJSON in a fixed
 * order.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;

public class TElJAdESSigProductionPlace extends TElJAdESBaseObject {

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * These have no initializer and are null until the constructor body assigns the empty string
	 * to each.
	 */
	String FAddressCountry, FAddressLocality, FAddressRegion, FPostOfficeBoxNumber, FPostalCode, FStreetAddress;

	@Override
	public void Destroy() {
		// strings are released through single-element reference arrays
		String[] refAddressCountry = new String[1];
		ArrayHelper.initStrings(refAddressCountry, 0);
		refAddressCountry[0] = FAddressCountry;
		SBUtils.releaseString(refAddressCountry);
		FAddressCountry = refAddressCountry[0];
		String[] refAddressLocality = new String[1];
		ArrayHelper.initStrings(refAddressLocality, 0);
		refAddressLocality[0] = FAddressLocality;
		SBUtils.releaseString(refAddressLocality);
		FAddressLocality = refAddressLocality[0];
		String[] refAddressRegion = new String[1];
		ArrayHelper.initStrings(refAddressRegion, 0);
		refAddressRegion[0] = FAddressRegion;
		SBUtils.releaseString(refAddressRegion);
		FAddressRegion = refAddressRegion[0];
		String[] refPostOfficeBoxNumber = new String[1];
		ArrayHelper.initStrings(refPostOfficeBoxNumber, 0);
		refPostOfficeBoxNumber[0] = FPostOfficeBoxNumber;
		SBUtils.releaseString(refPostOfficeBoxNumber);
		FPostOfficeBoxNumber = refPostOfficeBoxNumber[0];
		String[] refPostalCode = new String[1];
		ArrayHelper.initStrings(refPostalCode, 0);
		refPostalCode[0] = FPostalCode;
		SBUtils.releaseString(refPostalCode);
		FPostalCode = refPostalCode[0];
		String[] refStreetAddress = new String[1];
		ArrayHelper.initStrings(refStreetAddress, 0);
		refStreetAddress[0] = FStreetAddress;
		SBUtils.releaseString(refStreetAddress);
		FStreetAddress = refStreetAddress[0];
		super.Destroy();
	}

	@Override
	public void clear() {
		// Resets the same six fields, to the same values, as the constructor does.
		FAddressCountry = SBStrUtils.EmptyString;
		FAddressLocality = SBStrUtils.EmptyString;
		FAddressRegion = SBStrUtils.EmptyString;
		FPostOfficeBoxNumber = SBStrUtils.EmptyString;
		FPostalCode = SBStrUtils.EmptyString;
		FStreetAddress = SBStrUtils.EmptyString;
	}

	public String getAddressCountry() {
		String Result;
		Result = FAddressCountry;
		return Result;
	}

	public String getAddressLocality() {
		String Result;
		Result = FAddressLocality;
		return Result;
	}

	public String getAddressRegion() {
		String Result;
		Result = FAddressRegion;
		return Result;
	}

	public String getPostOfficeBoxNumber() {
		String Result;
		Result = FPostOfficeBoxNumber;
		return Result;
	}

	public String getPostalCode() {
		String Result;
		Result = FPostalCode;
		return Result;
	}

	public String getStreetAddress() {
		String Result;
		Result = FStreetAddress;
		return Result;
	}

	@Override
	public boolean isEmpty() {
		boolean Result;
		// A single non-empty part makes the place non-empty; for example, only postalCode set to
		// "1010" gives false.
		Result = ((SBStrUtils.stringIsEmpty(FStreetAddress) && SBStrUtils.stringIsEmpty(FPostalCode) && SBStrUtils.stringIsEmpty(FPostOfficeBoxNumber) && SBStrUtils.stringIsEmpty(FAddressRegion) && SBStrUtils
			.stringIsEmpty(FAddressLocality) && SBStrUtils.stringIsEmpty(FAddressCountry)));
		return Result;
	}

	@Override
	public void loadFromJSON(TElJsonObject jo, short version) {
		// Clearing happens before the null check, so a null jo leaves every part empty when
		// EElJAdESError is thrown.
		clear();
		if (jo == null) {
			throw new EElJAdESError(738565, "No JSON object available.");
		}
		// Each absent key falls back to the empty string; for example, {"postalCode":"1010"} loads
		// postalCode as "1010" and the other five as empty.
		FAddressCountry = SBJWCrypto.getJSONValueIfExists(jo, "addressCountry", SBStrUtils.EmptyString);
		FAddressLocality = SBJWCrypto.getJSONValueIfExists(jo, "addressLocality", SBStrUtils.EmptyString);
		FAddressRegion = SBJWCrypto.getJSONValueIfExists(jo, "addressRegion", SBStrUtils.EmptyString);
		FPostOfficeBoxNumber = SBJWCrypto.getJSONValueIfExists(jo, "postOfficeBoxNumber", SBStrUtils.EmptyString);
		FPostalCode = SBJWCrypto.getJSONValueIfExists(jo, "postalCode", SBStrUtils.EmptyString);
		FStreetAddress = SBJWCrypto.getJSONValueIfExists(jo, "streetAddress", SBStrUtils.EmptyString);
	}

	@Override
	public TElJsonObject saveToJSON(short version) {
		TElJsonObject Result;
		Result = new TElJsonObject();
		// The keys are written in the same order as the fields are read in loadFromJSON, and each
		// value is passed through as held, including empty ones.
		SBJWCrypto.saveStringToJSON(Result, "addressCountry", FAddressCountry);
		SBJWCrypto.saveStringToJSON(Result, "addressLocality", FAddressLocality);
		SBJWCrypto.saveStringToJSON(Result, "addressRegion", FAddressRegion);
		SBJWCrypto.saveStringToJSON(Result, "postOfficeBoxNumber", FPostOfficeBoxNumber);
		SBJWCrypto.saveStringToJSON(Result, "postalCode", FPostalCode);
		SBJWCrypto.saveStringToJSON(Result, "streetAddress", FStreetAddress);
		return Result;
	}

	public void setAddressCountry(String value) {
		// The setters store the value with no check.
		FAddressCountry = value;
	}

	public void setAddressLocality(String value) {
		FAddressLocality = value;
	}

	public void setAddressRegion(String value) {
		FAddressRegion = value;
	}

	public void setPostOfficeBoxNumber(String value) {
		FPostOfficeBoxNumber = value;
	}

	public void setPostalCode(String value) {
		FPostalCode = value;
	}

	public void setStreetAddress(String value) {
		FStreetAddress = value;
	}

	public TElJAdESSigProductionPlace() {
		super();
		// Setting every part to the empty string here means the getters and isEmpty see empty
		// strings rather than null before any load or set.
		FAddressCountry = SBStrUtils.EmptyString;
		FAddressLocality = SBStrUtils.EmptyString;
		FAddressRegion = SBStrUtils.EmptyString;
		FPostOfficeBoxNumber = SBStrUtils.EmptyString;
		FPostalCode = SBStrUtils.EmptyString;
		FStreetAddress = SBStrUtils.EmptyString;
	}
}
