/*
 * Holds one SAML endpoint's binding code, default flag, location and index, with plain getters and
 * setters that do no validation. A new instance starts with an empty location and index -1, while
 * the binding is 0 and the default flag is false.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElSAMLEndpoint extends TSBBaseObject {
	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	short FBinding;
	boolean FIsDefault;
	String FLocation;
	int FIndex;

	public TElSAMLEndpoint() {
		FLocation = SBStrUtils.EmptyString;
		FIndex = -1;
	}

	@Override
	public void Destroy() {
		// Destroy releases the location string through a one-element array, stores the returned
		// reference, and then calls the base Destroy.
		String[] tempArray1 = new String[1];
		ArrayHelper.initStringArray(tempArray1,0);
		tempArray1[0] = FLocation;
		SBUtils.releaseString(tempArray1);
		FLocation = tempArray1[0];

		super.Destroy();
	}

	public short getBinding() {
		return FBinding;
	}

	public boolean getIsDefault() {
		return FIsDefault;
	}

	public String getLocation() {
		return FLocation;
	}

	public int get_Index() {
		return FIndex;
	}

	public void setBinding(short Value) {
		FBinding = Value;
	}

	public void setIsDefault(boolean Value) {
		FIsDefault = Value;
	}

	public void setLocation(String Value) {
		FLocation = Value;
	}

	public void set_Index(int Value) {
		FIndex = Value;
	}
}
