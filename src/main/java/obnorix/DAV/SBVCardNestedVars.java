package obnorix.DAV;

import G.f_2;

/**
 * Holds no state of its own and declares only a no-argument constructor.
 */
final class SBVCardNestedVars extends f_2 {
	public SBVCardNestedVars() {}
}
