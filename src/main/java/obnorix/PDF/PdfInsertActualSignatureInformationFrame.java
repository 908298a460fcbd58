/*
 * Mutable holder for one TElPDFDocument reference, owner, which starts null until it is set.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

final class PdfInsertActualSignatureInformationFrame extends Copyable
{
    public TElPDFDocument owner;

    public PdfInsertActualSignatureInformationFrame()
    {
    }
}
