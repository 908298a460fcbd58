/*
 * Holds one TElXMLDOMElement reference as owner, which is null until assigned.
 */
package obnorix.XML;

import app.crypto.support.Copyable;

final class ElementScope extends Copyable
{
   public TElXMLDOMElement owner;

   public ElementScope()
   {
   }
}
