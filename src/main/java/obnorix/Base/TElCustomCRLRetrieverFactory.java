/*
 * An abstract factory: supports tells whether a name or URL is handled, and getRetrieverInstance
 * builds a retriever tied to the given owner.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public abstract class TElCustomCRLRetrieverFactory extends DestructibleObject {
    
    public static void fpc_init_typed_consts_helper() {
	}

	public abstract TElCustomCRLRetriever getRetrieverInstance(DestructibleObject owner);

	public abstract boolean supports(TSBGeneralName name, String url);

	static {
		fpc_init_typed_consts_helper();
	}
}
