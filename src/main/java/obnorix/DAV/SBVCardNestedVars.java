/*
 * Package-private empty subclass of NestedVars that adds no fields or behaviour.
 */
package obnorix.DAV;

import app.crypto.support.NestedVars;

final class SBVCardNestedVars extends NestedVars {
	public SBVCardNestedVars() {}
}
