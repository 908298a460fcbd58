/*
 * Defines the artifact storage contract of add, get, clear and getCount. Each of these operations
 * throws "Not implemented" here, so subclasses must override every one they use. add has no throws
 * clause and passes its checked exception through rethrow instead.
 */
package obnorix.SAML;

import obnorix.Base.TSBBaseObject;

/**
* <p>Defines basic artifact storage interface.</p>
* 
*/
public class TElCustomArtifactStorage extends TSBBaseObject {

	static {
		fpc_init_typed_consts_helper();
	}

	public boolean add(byte[] AKey, String AValue) {
		try {
			throw new Exception("Not implemented");
		} catch (Throwable e) {
			// rethrow never returns normally. The throw keyword lets the compiler see that this
			// path ends, so add needs no return statement.
			throw rethrow(e);
		}
	}

	public void clear() throws Exception {
		throw new Exception("Not implemented");
	}

	public String get(byte[] AKey) throws Exception {
		throw new Exception("Not implemented");
	}

public static void fpc_init_typed_consts_helper() {
}

@Override
public void Destroy() {
	super.Destroy();
}


	public int getCount() throws Exception {
		throw new Exception("Not implemented");
	}

	// Throws a checked exception from a method that does not declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
