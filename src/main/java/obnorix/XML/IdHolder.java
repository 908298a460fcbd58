/*
 * Wraps a single ID string in a Copyable object; it is null until set.
 */
package obnorix.XML;

import app.crypto.support.Copyable;

final class IdHolder extends Copyable
{
   public String ID;

   public IdHolder()
   {
   }
}
