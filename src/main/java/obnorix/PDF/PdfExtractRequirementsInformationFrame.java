/*
 * Mutable holder for one TElPDFDocument reference, owner, which starts null.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

final class PdfExtractRequirementsInformationFrame extends Copyable
{
    public TElPDFDocument owner;

    public PdfExtractRequirementsInformationFrame()
    {
    }
}
