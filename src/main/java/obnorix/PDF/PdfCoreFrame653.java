package obnorix.PDF;

import app.crypto.support.Copyable;

/**
 * No fields here; a copy of this frame holds nothing extra.
 */
final class PdfCoreFrame653 extends Copyable
{
    public PdfCoreFrame653()
    {
    }
}
