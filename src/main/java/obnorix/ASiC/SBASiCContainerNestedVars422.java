/*
 * Copyable subclass holding one public TElASiCContainer reference, null after construction.
 */
package obnorix.ASiC;

import app.crypto.support.Copyable;

final class SBASiCContainerNestedVars422 extends Copyable {
	public TElASiCContainer self;

	public SBASiCContainerNestedVars422() {
		self = null;
	}
}
