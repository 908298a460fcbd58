/*
 * Wraps one string in a TSBBaseObject so it can be stored and destroyed like other base objects;
 * Destroy hands the value to SBUtils.releaseString.
 */
package obnorix.SAML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

/**
 * For the internal use only.
 *
 */
public class TElStringValue extends TSBBaseObject {
	static {
		fpc_init_typed_consts_helper();
	}
	
	String FValue;
	
	public TElStringValue(String Value) {
		super();
		FValue = Value;
	}

	public TElStringValue() {
		super();
	}

	public static void fpc_init_typed_consts_helper() {		
	}

	@Override
	public void Destroy() {
		// releaseString takes the string by reference through a one-element array
		String[] Values = new String[1];
		ArrayHelper.initElement(Values, 0);
		Values[0] = FValue;
		SBUtils.releaseString(Values);
		// Writes back whatever releaseString left in the slot, so FValue reflects the release.
		FValue = Values[0];
	}

	public String getValue() {
		return FValue;
	}

	public void setValue(String value) {
		FValue = value;
	}
}
