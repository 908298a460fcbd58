package obnorix.PDF;

import app.crypto.support.Copyable;

/**
 * parent links to a PdfFrame1662 instance and starts null.
 */
final class PdfFrame7407 extends Copyable
{
    public PdfFrame1662 parent;

    public PdfFrame7407()
    {
    }
}
