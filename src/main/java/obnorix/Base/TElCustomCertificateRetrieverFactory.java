/*
 * An abstract factory: supportsLocation tells whether a name or location is handled, and
 * getClientInstance builds a retriever tied to an owner.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public abstract class TElCustomCertificateRetrieverFactory extends DestructibleObject {
	
    public static void fpc_init_typed_consts_helper() {
	}

	public abstract TElCustomCertificateRetriever getClientInstance(DestructibleObject owner);

	public abstract boolean supportsLocation(TSBGeneralName name, String location);

	static {
		fpc_init_typed_consts_helper();
	}
}
