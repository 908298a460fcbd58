/*
 * Maps the fields of a CRL reference (issuer bytes, issue time, number and URI) to and from the
 * JSON keys "issuer", "issueTime", "number" and "uri". Each field has a "not set" value: the empty
 * date, -1, the empty array and the empty string. clear restores these, and loadFromJSON calls
 * clear first. saveToJSON omits the issue time and number while they hold those values.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;

public class TElJAdESCRLId extends TElJAdESBaseObject {

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {

	}

	public Date getIssueTime() {
		return FIssueTime;
	}

	public void setIssueTime(Date aValue) {

		FIssueTime = aValue;

	}

	public byte[] getIssuer() {
		return FIssuer;
	}

	public void setIssuer(byte[] aValue) {

		// Assigns the caller's array directly, unlike the attribute classes' setters, which go
		// through cloneArray.
		FIssuer = aValue;

	}

	public int getNumber() {
		return FNumber;
	}

	public void setNumber(int aValue) {

		FNumber = aValue;

	}

	public String getURI() {
		return FURI;
	}

	public void setURI(String aValue) {

		FURI = aValue;

	}

	public void Destroy() {

		// Issuer and URI pass through the release helpers in one-element arrays, and the results
		// are written back to the fields.
		byte[][] _ref_FIssuer = new byte[1][];
		ArrayHelper.initByteArrays(_ref_FIssuer, 0);
		_ref_FIssuer[0] = FIssuer;
		SBUtils.releaseArray(_ref_FIssuer);
		FIssuer = _ref_FIssuer[0];

		String[] _ref_FURI = new String[1];
		ArrayHelper.initStrings(_ref_FURI, 0);
		_ref_FURI[0] = FURI;
		SBUtils.releaseString(_ref_FURI);
		FURI = _ref_FURI[0];

		super.Destroy();
	}

	Date FIssueTime = SBDateUtils.emptyDateTime();
	int FNumber = -1;
	byte[] FIssuer = SBUtils.emptyArray();
	String FURI = SBStrUtils.EmptyString;

	public void clear() {
		FIssueTime = SBDateUtils.emptyDateTime();
		FNumber = -1;
		FIssuer = SBUtils.emptyArray();
		FURI = SBStrUtils.EmptyString;
	}

	public boolean isEmpty() {
		// Only issuer and issue time decide emptiness, so an id with just a URI or a number counts
		// as empty.
		if ((FIssuer != null) && (FIssuer.length != 0)) {
			return false;
		}
		if (!SBDateUtils.isEmptyDateTime(FIssueTime)) {
			return false;
		}
		return true;
	}

	public void loadFromJSON(TElJsonObject i, short jsonCompatability) {

		String s = "";

		// Clearing first means keys missing from the JSON leave defaults instead of values from an
		// earlier load.
		clear();
		if (i == null) {
			// The null check comes after clear, so the object is already reset when this exception
			// is thrown.
			throw new EElJAdESError(738565, "No JSON object available.");
		}

		FIssuer = SBJWCrypto.getJSONByteArrayUrl(i, "issuer", false);
		s = SBJWCrypto.getJSONValueIfExists(i, "issueTime", SBStrUtils.EmptyString);
		// A missing or empty "issueTime" leaves the empty date, which saveToJSON then skips.
		if (!SBStrUtils.stringIsEmpty(s)) {
			FIssueTime = SBDateUtils.iso8601TimeToDateTime(s);
		}
		// The long is narrowed by a Java cast, so out-of-range values wrap; for example,
		// 4294967297 becomes 1.
		FNumber = (int) i.getIntegerValue("number", -1L);
		FURI = SBJWCrypto.getJSONValueIfExists(i, "uri", SBStrUtils.EmptyString);
	}

	public TElJsonObject saveToJSON(short jsonCompatability) {

		TElJsonObject result = new TElJsonObject();

		// Issuer and URI go to the save helpers unconditionally, while issue time and number are
		// guarded here.
		SBJWCrypto.saveByteArrayToJSON(result, "issuer", FIssuer);

		if (!SBDateUtils.isEmptyDateTime(FIssueTime)) {
			SBJWCrypto.saveStringToJSON(result, "issueTime", SBDateUtils.dateTimeToISO8601Time(FIssueTime, false));
		}

		// a negative number means "not set" and is not written
		if (FNumber >= 0) {
			result.setIntegerValue("number", FNumber);
		}

		SBJWCrypto.saveStringToJSON(result, "uri", FURI);

		return result;
	}

}
