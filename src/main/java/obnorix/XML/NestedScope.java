/*
 * Declares no fields or behaviour beyond what it inherits from Copyable.
 */
package obnorix.XML;

import app.crypto.support.Copyable;

final class NestedScope extends Copyable
{
   public NestedScope()
   {
   }
}
