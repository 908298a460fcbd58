/*
 * Field-less Copyable subclass whose constructor body is empty.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class ZUncompressNestedVars195 extends Copyable
{
	public ZUncompressNestedVars195()
	{
	}
}
