/*
 * Sets out the abstract operations of a value kept as a JSON object: reset, emptiness test, and
 * conversion to and from TElJsonObject under a compatibility flag.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;

import obnorix.Base.TElJsonObject;

public abstract class TElJAdESBaseObject extends DestructibleObject {

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {

	}

	public abstract void clear();

	public abstract boolean isEmpty();

	public abstract void loadFromJSON(TElJsonObject i, short jsonCompatability);

	public abstract TElJsonObject saveToJSON(short jsonCompatability);

}
