package obnorix.PDF;

import app.crypto.support.Copyable;

/**
 * Only field is the owning document, null until assigned.
 */
final class PdfFrame1711 extends Copyable
{
    public TElPDFDocument owner;

    public PdfFrame1711()
    {
    }
}
