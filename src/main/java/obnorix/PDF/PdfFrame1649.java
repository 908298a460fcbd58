package obnorix.PDF;

import app.crypto.support.Copyable;

import obnorix.Base.ArrayList;

/**
 * Both lists and Dictionary start null; nothing is created here.
 */
final class PdfFrame1649 extends Copyable
{
    public TElPDFDocument owner;
    public ArrayList Processed;
    public TElPDFDictionary Dictionary;
    public ArrayList hiddenProcessed;

    public PdfFrame1649()
    {
    }
}
