/*
 * Extends Copyable and holds one public TElFTPSTransferManager reference, self.
 */
package obnorix.FTPS.Client;

import app.crypto.support.Copyable;

final class SimpleFTPSNestedVars907 extends Copyable {
	public TElFTPSTransferManager self;

	public SimpleFTPSNestedVars907() {
	}

}
