/*
 * Pairs an ID string with an attribute namespace URI; both start null.
 */
package obnorix.XML;

import app.crypto.support.Copyable;

final class IdNamespaceScope extends Copyable
{
   public String ID;
   public String IdAttrNamespaceURI;

   public IdNamespaceScope()
   {
   }
}
