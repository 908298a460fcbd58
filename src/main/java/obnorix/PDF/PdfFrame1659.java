package obnorix.PDF;

import app.crypto.support.Copyable;

/**
 * Both Include flags start false; owner starts null until set.
 */
final class PdfFrame1659 extends Copyable
{
    public TElPDFDocument owner;
    public boolean IncludeStrings;
    public boolean IncludeStreams;

    public PdfFrame1659()
    {
    }
}
