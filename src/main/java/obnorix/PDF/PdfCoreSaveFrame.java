/*
 * Mutable holder for one TElPDFFile reference, owner, which starts null.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

final class PdfCoreSaveFrame extends Copyable
{
    public TElPDFFile owner;

    public PdfCoreSaveFrame()
    {
    }
}
