/*
 * Mutable holder for one TElPDFFile reference, owner, which starts null.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

final class PdfCoreReadRootObjsFrame extends Copyable
{
    public TElPDFFile owner;

    public PdfCoreReadRootObjsFrame()
    {
    }
}
