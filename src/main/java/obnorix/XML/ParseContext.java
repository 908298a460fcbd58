package obnorix.XML;

import app.crypto.support.Copyable;

/**
 * Holds one TElXMLDOMDocumentType reference. The field stays null until assigned.
 */
final class ParseContext extends Copyable
{
   public TElXMLDOMDocumentType owner;

   public ParseContext()
   {
   }
}
