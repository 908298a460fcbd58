/*
 * Holds an XML DOM document and a custom XML formatter in public fields that start null and are
 * read and written directly.
 */
package obnorix.Office;

import app.crypto.support.Copyable;

import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;

// Local variables shared with nested routines.
final class SBOfficeXMLCoreNestedVars206 extends Copyable {
    public  TElXMLDOMDocument Document;
    public  TElXMLCustomFormatter Formatter;
    public SBOfficeXMLCoreNestedVars206() { super(); }
}
