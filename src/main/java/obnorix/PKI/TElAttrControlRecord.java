/*
 * Pairs an OID with a TElControlAttribute subclass: setOID stores a clone of the given bytes,
 * while getOID and getCls return the stored values as they are.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;

class TElAttrControlRecord extends DestructibleObject {
	Class<? extends TElControlAttribute> FCls;
	byte[] FOID;

	public Class getCls() {
		return FCls;
	}

	public byte[] getOID() {
		return FOID;
	}

	public void setCls(Class<? extends TElControlAttribute> value) {
		FCls = value;
	}

	public final void setOID(byte[] value) {
		FOID = SBBufferUtils.cloneArray(value);
	}
	
	public TElAttrControlRecord() {}
  
	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
