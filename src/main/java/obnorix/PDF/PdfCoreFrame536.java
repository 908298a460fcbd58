package obnorix.PDF;

import app.crypto.support.Copyable;

/**
 * Only field is the owning TElPDFFile, null until assigned.
 */
final class PdfCoreFrame536 extends Copyable
{
    public TElPDFFile owner;

    public PdfCoreFrame536()
    {
    }
}
