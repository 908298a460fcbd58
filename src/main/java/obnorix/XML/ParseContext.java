package obnorix.XML;

import app.crypto.support.Copyable;

/**
 * Holds the TElXMLDOMDocumentType that parses its internal subset, as self. The field stays null until assigned.
 */
final class ParseContext extends Copyable
{
   public TElXMLDOMDocumentType self;

   public ParseContext()
   {
   }
}
