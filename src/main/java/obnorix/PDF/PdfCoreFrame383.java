package obnorix.PDF;

import app.crypto.support.Copyable;

/**
 * owner is a TElPDFStream and stays null until assigned.
 */
final class PdfCoreFrame383 extends Copyable
{
    public TElPDFStream owner;

    public PdfCoreFrame383()
    {
    }
}
