/*
 * Copyable holder pairing a TElXAdESProcessor, self, with an XML formatter, Formatter; it adds no
 * logic of its own.
 */
package obnorix.XML.Security;

import app.crypto.support.Copyable;

import obnorix.XML.TElXMLCustomFormatter;

final class AdesProcessorFormatterContext extends Copyable
{
    public TElXAdESProcessor self;
    public TElXMLCustomFormatter Formatter;

    public AdesProcessorFormatterContext()
    {
    }
}
