/*
 * Mutable holder for one TElPDFXRefs reference, owner, which starts null.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

final class PdfCoreFrame499 extends Copyable
{
    public TElPDFXRefs owner;

    public PdfCoreFrame499()
    {
    }
}
