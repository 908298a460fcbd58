/*
 * Holds one TElXMLParser reference in owner, which is null until a caller sets it.
 */
package obnorix.XML;

import app.crypto.support.Copyable;

final class ParserScope extends Copyable
{
   public TElXMLParser owner;

   public ParserScope()
   {
   }
}
