/*
 * Holds a single element ID string, which is null until a caller sets it.
 */
package obnorix.XML;

import app.crypto.support.Copyable;

final class ElementIdScope extends Copyable
{
   public String aElementID;

   public ElementIdScope()
   {
   }
}
