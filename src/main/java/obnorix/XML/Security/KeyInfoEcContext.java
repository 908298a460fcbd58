package obnorix.XML.Security;

import app.crypto.support.Copyable;

import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;

/**
 * Carries a TElXMLKeyInfoECData owner, a TElXMLDOMDocument and a formatter.
 */
final class KeyInfoEcContext extends Copyable
{
    public TElXMLKeyInfoECData owner;
    public TElXMLDOMDocument Document;
    public TElXMLCustomFormatter Formatter;

    public KeyInfoEcContext()
    {
    }
}
