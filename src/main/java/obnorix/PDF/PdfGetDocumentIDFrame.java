/*
 * Mutable holder for one TElPDFDocument reference, owner, which starts null.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

final class PdfGetDocumentIDFrame extends Copyable
{
    public TElPDFDocument owner;

    public PdfGetDocumentIDFrame()
    {
    }
}
