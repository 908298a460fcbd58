package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElPKCS7Attributes.quickSort, handed to compareLex; it reads nothing from it.
 */
final class SortNestedVars extends Copyable {

	public SortNestedVars() { }
}
