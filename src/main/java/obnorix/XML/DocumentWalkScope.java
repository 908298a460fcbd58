/*
 * Wraps one TElXMLDOMDocument reference, owner, which stays null until a caller assigns it.
 */
package obnorix.XML;

import app.crypto.support.Copyable;

final class DocumentWalkScope extends Copyable
{
   public TElXMLDOMDocument owner;

   public DocumentWalkScope()
   {
   }
}
