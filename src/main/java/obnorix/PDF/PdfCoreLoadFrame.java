/*
 * Mutable holder for one TElPDFFile reference, owner, which starts null.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

final class PdfCoreLoadFrame extends Copyable
{
    public TElPDFFile owner;

    public PdfCoreLoadFrame()
    {
    }
}
