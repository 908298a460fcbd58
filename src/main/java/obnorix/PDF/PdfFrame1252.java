/*
 * Mutable holder for one TElPDFSecurityHandler reference, owner, which starts null.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

final class PdfFrame1252 extends Copyable
{
    public TElPDFSecurityHandler owner;

    public PdfFrame1252()
    {
    }
}
