/*
 * Holds one ACL error value behind a getter and a setter.
 */
package obnorix.DAV.Server;

import app.crypto.support.DestructibleObject;

import obnorix.DAV.TSBWebDAVACLError;

public class TElWebDAVACLErrorParam extends DestructibleObject {

	TSBWebDAVACLError FValue;

	public static void fpc_init_typed_consts_helper() {
	}

	public TSBWebDAVACLError getValue() {
		// The waeNone start value is overwritten at once, so the result is FValue, which stays
		// null until setValue is called.
		TSBWebDAVACLError result = TSBWebDAVACLError.waeNone;
		result = FValue;
		return result;
	}

	public void setValue(TSBWebDAVACLError value) {
		FValue = value;
	}

	public TElWebDAVACLErrorParam() {
		super();
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
