/*
 * Declares an OAuth 2 application store with add, lookup by client ID, indexed access, removal and
 * locking, but every method here throws EElHTTPSServerError. A subclass has to override each
 * method that callers are expected to use.
 */
package obnorix.HTTP.Server;

import obnorix.Base.TSBBaseObject;

public class TElHTTPOAuth2CustomApplicationStorage extends TSBBaseObject {

	protected boolean FLocked;

	public int add(final TElHTTPOAuth2ApplicationInfo applicationInfo) {
		throw new EElHTTPSServerError("Not implemented");
	}

	public void clear() {
		throw new EElHTTPSServerError("Not implemented");
	}

	/**
	 * No search is done here; an overriding class supplies the lookup by clientID.
	 */
	public TElHTTPOAuth2ApplicationInfo find(final String clientID) {
		throw new EElHTTPSServerError("Not implemented");
	}

	public TElHTTPOAuth2ApplicationInfo getApplicationInfo(final int index) {
		throw new EElHTTPSServerError("Not implemented");
	}

	public int getCount() {
		throw new EElHTTPSServerError("Not implemented");
	}

	public void lock() {
		throw new EElHTTPSServerError("Not implemented");
	}

	public TElHTTPOAuth2ApplicationInfo remove(final int index) {
		throw new EElHTTPSServerError("Not implemented");
	}

	public void unlock() {
		throw new EElHTTPSServerError("Not implemented");
	}

	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		super.Destroy();
	}

}
