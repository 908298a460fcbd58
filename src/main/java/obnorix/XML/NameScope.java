/*
 * Pairs a name with a namespace URI; both start null until assigned.
 */
package obnorix.XML;

import app.crypto.support.Copyable;

final class NameScope extends Copyable
{
   public String Name;
   public String NamespaceURI;

   public NameScope()
   {
   }
}
