/*
 * Holds a single reference component: a 32-bit type and a string. On disk they are stored as the
 * type followed by the Unicode string, and load and save use the same order. The getters and
 * setters expose both fields as they are.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeDataSpaceReferenceComponent extends TElOfficeBinaryObject {

	String FReferenceComponent = "";
	/**
	 * Kept as a raw int. No value is checked on load or on set.
	 */
	int FReferenceComponentType = 0;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public void Destroy() {
		String[] states6 = new String[1];
		ArrayHelper.initStrings(states6, 0);
		states6[0] = FReferenceComponent;
		SBUtils.releaseString(states6);
		FReferenceComponent = states6[0];
		super.Destroy();
	}

	public String getReferenceComponent() {
		return FReferenceComponent;
	}

	public int getReferenceComponentType() {
		return FReferenceComponentType;
	}

	/**
	 * Overwrites both fields from the stream. Neither value is validated.
	 */
	public void loadFromStream(TElStream _stream)  {
		if (_stream == null)
			throw new EElOfficeReadError(733956, "No Stream Available");

		FReferenceComponentType = readUInt32(_stream);
		FReferenceComponent = readUnicodeString(_stream);
	}

	public void saveToStream(TElStream _stream)  {
		if (_stream == null)
			throw new EElOfficeWriteError(733956, "No Stream Available");

		// Written before the string, in the same order loadFromStream reads them back.
		getBytes32(_stream, FReferenceComponentType);
		writeUnicodeString(_stream, FReferenceComponent);
	}

	public void setReferenceComponent(String value) {
		FReferenceComponent = value;
	}

	public void setReferenceComponentType(int value) {
		FReferenceComponentType = value;
	}
}
