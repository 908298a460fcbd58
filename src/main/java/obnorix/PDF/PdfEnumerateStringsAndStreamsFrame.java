/*
 * Mutable holder for a TElPDFDocument owner and two flags, IncludeStrings and IncludeStreams,
 * which both start false.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

final class PdfEnumerateStringsAndStreamsFrame extends Copyable
{
    public TElPDFDocument owner;
    public boolean IncludeStrings;
    public boolean IncludeStreams;

    public PdfEnumerateStringsAndStreamsFrame()
    {
    }
}
