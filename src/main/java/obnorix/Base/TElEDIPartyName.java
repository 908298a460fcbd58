/*
 * Holds two strings, a name assigner and a party name, with plain getters and setters that apply
 * no checks; both start null.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElEDIPartyName extends DestructibleObject {
	static {
		fpc_init_typed_consts_helper();
	}

	String FNameAssigner;
	String FPartyName;

	public String getNameAssigner() {
		return FNameAssigner;
	}

	public String getPartyName() {
		return FPartyName;
	}

	public void setNameAssigner(String value) {
		FNameAssigner = value;
	}

	public void setPartyName(String value) {
		FPartyName = value;
	}

	static public void fpc_init_typed_consts_helper() {
	}
}
