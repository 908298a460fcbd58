/*
 * Carries one TElXMLDOMDocument reference as owner, which is null until assigned.
 */
package obnorix.XML;

import app.crypto.support.Copyable;

final class DocumentScope extends Copyable
{
   public TElXMLDOMDocument owner;

   public DocumentScope()
   {
   }
}
