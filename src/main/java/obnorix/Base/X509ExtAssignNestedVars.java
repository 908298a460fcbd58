/*
 * Empty Copyable subclass: no fields, and a constructor that does nothing.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class X509ExtAssignNestedVars extends Copyable
{
	public X509ExtAssignNestedVars()
	{
	}
}
