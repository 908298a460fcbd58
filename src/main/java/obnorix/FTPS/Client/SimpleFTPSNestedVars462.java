/*
 * Holder extending Copyable with two public TElCustomFileSystemAdapter fields, FSAdapter and
 * hiddenFSAdapter, both null until assigned.
 */
package obnorix.FTPS.Client;

import app.crypto.support.Copyable;

import obnorix.Base.TElCustomFileSystemAdapter;

final class SimpleFTPSNestedVars462 extends Copyable {
	public TElCustomFileSystemAdapter FSAdapter;
	public TElCustomFileSystemAdapter hiddenFSAdapter;

	public SimpleFTPSNestedVars462() {
	}

}
