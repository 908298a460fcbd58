/*
 * Pairs an XML DOM document with an XML formatter in public fields, and both are null after
 * construction.
 */
package obnorix.Office;

import app.crypto.support.Copyable;

import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;

// Local variables shared with nested routines.
final class SaveContext extends Copyable {
    public  TElXMLDOMDocument Document;
    public  TElXMLCustomFormatter Formatter;
    public SaveContext() { super(); }
}
