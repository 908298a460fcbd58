/*
 * Holder extending Copyable with a public client reference and an EstablishDataConnection flag,
 * which defaults to false.
 */
package obnorix.FTPS.Client;

import app.crypto.support.Copyable;

final class SimpleFTPSNestedVars320 extends Copyable {
	public TElSimpleFTPSClient self;
	public boolean EstablishDataConnection;

	public SimpleFTPSNestedVars320() {
	}

}
