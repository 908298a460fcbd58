/*
 * Copyable subclass holding one public TElASiCContainer reference, null after construction.
 */
package obnorix.ASiC;

import app.crypto.support.Copyable;

final class SBASiCContainerNestedVars428 extends Copyable {
	public TElASiCContainer self;

	public SBASiCContainerNestedVars428() {
		self = null;
	}
}
