/*
 * Copyable subclass with no fields and a no-op constructor.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class X509ExtNestedVars534 extends Copyable
{
	public X509ExtNestedVars534()
	{
	}
}
