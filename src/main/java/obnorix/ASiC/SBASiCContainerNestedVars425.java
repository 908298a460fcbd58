/*
 * Copyable subclass holding one public TElASiCContainer reference, null after construction.
 */
package obnorix.ASiC;

import app.crypto.support.Copyable;

final class SBASiCContainerNestedVars425 extends Copyable {
	public TElASiCContainer self;

	public SBASiCContainerNestedVars425() {
		self = null;
	}
}
