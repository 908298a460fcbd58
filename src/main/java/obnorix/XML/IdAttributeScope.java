/*
 * Groups an ID value with the namespace URI and local names of its ID attribute; all four strings
 * start null.
 */
package obnorix.XML;

import app.crypto.support.Copyable;

final class IdAttributeScope extends Copyable
{
   public String hiddenIdLocalAttrName;
   public String ID;
   public String IdAttrNamespaceURI;
   public String IdLocalAttrName;

   public IdAttributeScope()
   {
   }
}
