/*
 * Declares an empty final Copyable subclass with no fields and a constructor that does nothing.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class DNSSECUtilsCompareDomainNamesNestedVars extends Copyable {

	public DNSSECUtilsCompareDomainNamesNestedVars() { }
}
