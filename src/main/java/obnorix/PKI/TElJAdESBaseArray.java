/*
 * Sets out the abstract operations of a value kept as a JSON array: reset, emptiness test, and
 * conversion to and from TElJsonArray under a compatibility flag.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;

import obnorix.Base.TElJsonArray;

public abstract class TElJAdESBaseArray extends DestructibleObject {

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {

	}

	public abstract void clear();

	public abstract boolean isEmpty();

	public abstract void loadFromJSON(TElJsonArray i, short jsonCompatability);

	public abstract TElJsonArray saveToJSON(short jsonCompatability);

}
