/*
 * Wraps a single string value behind a getter, a setter and a constructor that stores it.
 */
package obnorix.DAV.Server;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

class TElDAVStringValue extends TSBBaseObject {

	String FValue;

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		// releaseString works on a one-element array, and its written-back value is stored into
		// FValue.
		String[] tmp = new String[1];
		ArrayHelper.initStringArray(tmp, 0);
		tmp[0] = FValue;
		SBUtils.releaseString(tmp);
		FValue = tmp[0];
	}

	public String getValue() {
		return FValue;
	}

	public void setValue(String value) {
		FValue = value;
	}

	public TElDAVStringValue(String value) {
		super();
		FValue = value;
	}

	public TElDAVStringValue() {
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
