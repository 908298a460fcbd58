/*
 * Extends Copyable and carries only a public TElSimpleFTPSClient field, self.
 */
package obnorix.FTPS.Client;

import app.crypto.support.Copyable;

final class SimpleFTPSNestedVars317 extends Copyable {
	public TElSimpleFTPSClient self;

	public SimpleFTPSNestedVars317() {
	}

}
